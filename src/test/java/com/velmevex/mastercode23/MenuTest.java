/*
 * Checks MainActivity after start-up has run against the stub server with the sample settings. The
 * tests cover the menu list with its ad slots and item clicks, the exit dialog with its ad and
 * rate button, the toolbar options, the recommended dialog and a sub-menu. Each test starts the
 * app in @Before and stops the server in @After, so the next test can take the same port.
 */
package com.velmevex.mastercode23;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.velmevex.mastercode23.model.MenuObject;
import com.velmevex.mastercode23.ui.ContentActivity;
import com.velmevex.mastercode23.ui.MainActivity;
import com.velmevex.mastercode23.ui.ReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    Activity main;

    @Before
    public void start() throws Exception {
        AppRun.startApp(AppRun.sample());
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void listHasAdSlotsAndOpensItems() throws Exception {
        RecyclerView rec = main.findViewById(R.id.main_rec);
        // The sample yields nine rows: ads at positions 3 and 7, and the seven menu items around
        // them, one ad after every three items.
        assertEquals(9, rec.getAdapter().getItemCount());
        assertEquals("[0, 0, 0, 1, 0, 0, 0, 1, 0]", viewTypes(rec));
        // Waits until no row still shows native_loading. After 10 s await gives null, which fails
        // assertNotNull.
        assertNotNull(AppRun.await(() -> main.findViewById(R.id.native_loading) == null));

        // Position 4 is the first row after the first ad, i.e. the fourth item, which the sample
        // titles Codes.
        rec.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Codes", ((MenuObject) open.getSerializableExtra("data")).getTitle());
    }

    /**
     * Renders each row's view type as text in the form [0, 0, 1], so the whole layout is compared
     * in one assertion.
     */
    String viewTypes(RecyclerView rec) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < rec.getAdapter().getItemCount(); i++) types.append(i == 0 ? "[" : ", ").append(rec.getAdapter().getItemViewType(i));
        return types.append("]").toString();
    }

    @Test
    public void exitWaitsForTheDialogAdAndRateOpensTheStore() throws Exception {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button does not finish the activity while the dialog's ad is still loading.
        // Once native_loading is gone, the same button finishes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(main.isFinishing());
        AppRun.await(() -> dialog.findViewById(R.id.native_loading) == null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("market://details?id=com.velmevex.mastercode23", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsAndRecommendedButton() throws Exception {
        // The reload item is hidden on the main screen. await retries until the toolbar menu is
        // inflated and findItem stops returning null.
        assertFalse(AppRun.await(() -> toolbarMenu(main).findItem(R.id.action_reload)).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertEquals("market://search?q=pub:" + GLOBAL.PUBLISHER, shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(GLOBAL.PRIVACY_PAGE, privacy.getStringExtra("url"));

        main.findViewById(R.id.main_redeem).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Recommended for you", title.getText().toString());
    }

    Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void subMenuShowsItsTitleAndClosesOnBack() throws Exception {
        // Opening MainActivity with a menu entry as its data makes a sub-menu. It takes its title
        // from the entry, has no toolbar items once the looper has idled, and finishes at once on
        // back instead of asking.
        MenuObject item = new com.velmevex.mastercode23.model.GDObject(main).getListMenuObject("menu").get(0);
        MainActivity sub = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("data", item)).setup().get();
        assertEquals("Guide", sub.getSupportActionBar().getTitle().toString());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, toolbarMenu(sub).size());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }
}
