/*
 * Holds one Google Analytics tracker for the whole app and sends screen views and events through
 * it. getTracker builds the tracker on first use, and each send method reuses it.
 */
package com.velmevex.mastercode23;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    public static final String TRACKING_ID = "UA-00000000-0";
    private Tracker tracker;

    /**
     * Synchronized so that two first calls at the same time cannot create two trackers.
     */
    synchronized Tracker getTracker() {
        if (tracker == null) tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        return tracker;
    }

    public void sendScreen(String name) {
        // The hit carries no name of its own; it takes the screen name just set on the tracker.
        getTracker().setScreenName(name);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void sendEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
