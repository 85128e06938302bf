/*
 * Gives page JavaScript two calls: one shows the activity's interstitial once it has finished
 * loading, and the other forwards an event to analytics. Events are ignored until setAnalytics has
 * supplied an analytics object.
 */
package com.velmevex.mastercode23.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.android.gms.ads.InterstitialAd;
import com.velmevex.mastercode23.AnalyticsApplication;

/**
 * The pages' JavaScript bridge "Android".
 */
public class WebApp {
    Activity activity;
    InterstitialAd interstitialAd;
    AnalyticsApplication analytics;

    public WebApp(Activity activity, InterstitialAd interstitialAd) {
        this.activity = activity;
        this.interstitialAd = interstitialAd;
    }

    public void setAnalytics(AnalyticsApplication analytics) {
        this.analytics = analytics;
    }

    @JavascriptInterface
    public void showInterstitial() {
        // Bridge calls arrive on a WebView background thread, but the ad must be shown on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) interstitialAd.show();
            }
        });
    }

    @JavascriptInterface
    public void sendEvent(String category, String action) {
        if (analytics != null) analytics.sendEvent(category, action);
    }
}
