// Stand-in for Google Analytics' Tracker: each hit goes to the device log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    final String trackingId;
    String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", trackingId + " screen=" + screenName + " " + hit);
    }
}
