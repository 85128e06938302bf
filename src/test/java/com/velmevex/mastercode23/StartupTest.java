/*
 * Robolectric tests of app start-up. The sample settings lead to the three welcome slides, whose
 * button steps through them and then opens the menu, a single page or the review page, depending
 * on the settings. An unreachable server shows an error view until a retry succeeds. Each test
 * starts its own run through AppRun, so a test that starts twice calls stop between runs.
 */
package com.velmevex.mastercode23;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.mastercode23.ui.InitActivity;
import com.velmevex.mastercode23.ui.MainActivity;
import com.velmevex.mastercode23.ui.ReviewActivity;
import com.velmevex.mastercode23.ui.SingleActivity;
import com.velmevex.mastercode23.ui.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void stop() {
        // JUnit runs this after every test, failed ones included, so each test begins without a
        // run left from the one before.
        AppRun.stop();
    }

    @Test
    public void settingsOpenWelcomeSlidesThenMenu() throws Exception {
        // startApp returns the Intent the start-up ends on, and with the sample settings that
        // Intent names WelcomeActivity.
        Intent next = AppRun.startApp(AppRun.sample());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        // setup takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button button = welcome.findViewById(R.id.btn_next);
        // The pager holds three slides, and the indicator must show one tab for each of them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) welcome.findViewById(R.id.splash_indi)).getTabCount());
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.slider_title)).getText().toString());
        ImageView icon = welcome.findViewById(R.id.slider_icon);
        // The icon's drawable is read through AppRun.await rather than at once, as it may not be
        // set when setup returns.
        assertNotNull(AppRun.await(icon::getDrawable));

        // The first click goes to slide 1, which is not the last, so the label stays NEXT. The
        // second click reaches index 2, the last of three, and the label turns to GOT IT.
        button.performClick();
        assertEquals("NEXT", button.getText().toString());
        button.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("GOT IT", button.getText().toString());
        // A click on the last slide starts MainActivity and finishes the welcome screen.
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /**
     * Starts the app with the given settings, clicks through slides 0, 1 and 2, and returns the
     * class name of the activity the third click launched.
     */
    String screenAfterSlides(JSONObject settings) throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, AppRun.startApp(settings)).setup().get();
        for (int i = 0; i < 3; i++) welcome.findViewById(R.id.btn_next).performClick();
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void oneItemOpensSinglePageAndReviewModeTheReviewPage() throws Exception {
        JSONObject settings = AppRun.sample();
        // Replaces the menu with one holding only its first entry.
        settings.put("menu", new JSONArray().put(settings.getJSONArray("menu").get(0)));
        assertEquals(SingleActivity.class.getName(), screenAfterSlides(settings));
        // Stops the first run, since screenAfterSlides starts the app again.
        AppRun.stop();
        assertEquals(ReviewActivity.class.getName(), screenAfterSlides(AppRun.sample().put("review", true)));
    }

    @Test
    public void unreachableServerShowsErrorPageUntilRetrySucceeds() throws Exception {
        // Started before any serve call, so the settings request has nothing to answer it.
        Activity init = Robolectric.setupActivity(InitActivity.class);
        View error = init.findViewById(R.id.init_error);
        assertNotNull(AppRun.await(() -> error.getVisibility() == View.VISIBLE));
        // The first GAv4 line must be an error event whose action is GLOBAL.SERVER_URL, written in
        // the Tracker's map form.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("category=error, action=" + GLOBAL.SERVER_URL));

        // Once the sample is served, retry must hide the error at once and then lead to
        // WelcomeActivity.
        AppRun.serve(AppRun.sample());
        init.findViewById(R.id.init_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(WelcomeActivity.class.getName(), AppRun.next(init).getComponent().getClassName());
    }
}
