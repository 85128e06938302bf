/*
 * Serves the sample settings and runs InitActivity until it starts another screen. It then builds
 * that screen from the returned intent and prints its name and its first slide. The finally block
 * stops the stub server so that its fixed port is free for later tests.
 */
package com.velmevex.mastercode23;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velmevex.mastercode23.ui.InitActivity;
import com.velmevex.mastercode23.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the app against the stub server with the sample settings and prints the screen that opens. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        AppRun.serve(AppRun.sample());
        try {
            Intent next = AppRun.next(Robolectric.setupActivity(InitActivity.class));
            System.out.println("Opened: " + next.getComponent().getShortClassName());
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            // The slide title can be found only once the slider is filled, so the looper runs
            // until findViewById returns it.
            TextView title = AppRun.await(() -> welcome.findViewById(R.id.slider_title));
            TextView subtitle = welcome.findViewById(R.id.slider_subtitle);
            System.out.println("First slide: " + title.getText() + " / " + subtitle.getText());
        } finally {
            AppRun.stop();
        }
    }
}
