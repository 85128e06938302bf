/*
 * Checks the web-page screens against the stub server: ContentActivity for each kind of menu
 * entry, with its link routing and back handling; SingleActivity with the menu cut to one entry;
 * and ReviewActivity's default and given page. Tests that build ContentActivity must run startApp
 * first, because content reads the saved settings.
 */
package com.velmevex.mastercode23;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.WebApp;
import com.velmevex.mastercode23.ui.ContentActivity;
import com.velmevex.mastercode23.ui.ReviewActivity;
import com.velmevex.mastercode23.ui.SingleActivity;
import com.velmevex.mastercode23.ui.VideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @After
    public void stop() {
        AppRun.stop();
    }

    Activity content(int item) {
        // GDObject needs only a Context to read the saved settings, so any activity will do; item
        // is the index into the menu array.
        Intent intent = new Intent().putExtra("data", new GDObject(Robolectric.setupActivity(Activity.class)).getListMenuObject("menu").get(item));
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    @Test
    public void contentShowsEachKindOfPageWithCoverAndAds() throws Exception {
        AppRun.startApp(AppRun.sample());
        Activity page = content(0);
        // Entry 0 is a URL page on the stub server with a cover image. Picasso loads the image
        // asynchronously, so getDrawable is polled until it is non-null.
        assertEquals("http://localhost:8023/page.html", web(page, R.id.content_web).getLastLoadedUrl());
        assertNotNull(AppRun.await(((ImageView) page.findViewById(R.id.content_cover))::getDrawable));

        LinearLayout linear = page.findViewById(R.id.content_page);
        WebView view = page.findViewById(R.id.content_web);
        // Firing onPageFinished twice checks that the layout stays at three children, with the
        // WebView second, rather than growing with each load.
        for (int load = 0; load < 2; load++) {
            shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost:8023/page.html");
            assertNotNull(AppRun.await(() -> linear.getChildCount() == 3));
            assertTrue(linear.getChildAt(1) instanceof WebView);
        }

        // Entry 1 loads a bundled asset page; entry 2 carries inline HTML that is given to
        // loadData.
        assertEquals("file:///android_asset/privacy.html", web(content(1), R.id.content_web).getLastLoadedUrl());
        assertEquals("<h1>Tips</h1><p>Read the guide first.</p>", web(content(2), R.id.content_web).getLastLoadData().data);
    }

    @Test
    public void contentLinksOpenVideoSetAsAndOtherAppsAndBackWalksHistory() throws Exception {
        AppRun.startApp(AppRun.sample());
        Activity page = content(0);
        WebView view = page.findViewById(R.id.content_web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The plain http page returns false, so the web view loads it. The YouTube and mailto
        // links return true after starting VideoActivity and an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost:8023/page.html"));
        String youtube = "https://www.youtube.com/watch?v=mastercode1";
        assertTrue(client.shouldOverrideUrlLoading(view, youtube));
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(youtube, video.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:support@example.com"));
        assertEquals("mailto:support@example.com", shadowOf(page).getNextStartedActivity().getDataString());

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // An image link without the storage permission only requests the permission.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost:8023/cover.png"));
        assertEquals(permission, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Drains any activity started so far, so that AppRun.next afterwards sees only the
        // chooser.
        shadowOf(page).getNextStartedActivity();
        page.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting with request code 1 starts the download, then a chooser whose EXTRA_INTENT is
        // the attach-data intent.
        Intent setAs = AppRun.next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());

        // Back steps through the web history while any exists and finishes the activity only when
        // none is left.
        shadowOf(view).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(view).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
    }

    @Test
    public void singlePageReloadsBridgesAnalyticsAndAsksToExitAfterHistory() throws Exception {
        JSONObject settings = AppRun.sample();
        // put returns the same object, so the served settings keep only the first menu entry.
        AppRun.startApp(settings.put("menu", new JSONArray().put(settings.getJSONArray("menu").get(0))));
        Activity single = Robolectric.setupActivity(SingleActivity.class);
        ShadowWebView web = web(single, R.id.web);
        assertEquals("http://localhost:8023/page.html", web.getLastLoadedUrl());
        shadowOf(single).clickMenuItem(R.id.action_reload);
        assertEquals(1, web.getReloadInvocations());

        ((WebApp) web.getJavascriptInterface("Android")).sendEvent("page", "guide");
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertTrue(hits.get(hits.size() - 1).msg.contains("category=page, action=guide"));

        // While history remains, back stays inside the page and opens no dialog. Without history,
        // SingleActivity asks to exit in a dialog instead of finishing.
        web.setCanGoBack(true);
        single.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertNull(ShadowDialog.getLatestDialog());
        web.setCanGoBack(false);
        single.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewShowsItsOwnPageOrTheGivenOne() {
        // With no extra the review page loads; a url extra replaces it.
        assertEquals(GLOBAL.REVIEW_PAGE, web(Robolectric.setupActivity(ReviewActivity.class), R.id.web).getLastLoadedUrl());
        Intent privacy = new Intent().putExtra("url", GLOBAL.PRIVACY_PAGE);
        assertEquals(GLOBAL.PRIVACY_PAGE, web(Robolectric.buildActivity(ReviewActivity.class, privacy).setup().get(), R.id.web).getLastLoadedUrl());
    }
}
