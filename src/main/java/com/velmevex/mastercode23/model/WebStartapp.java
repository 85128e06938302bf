/*
 * Lets page JavaScript show a StartApp ad. The call is posted through the WebView so that the ad
 * starts on the UI thread, not the bridge thread.
 */
package com.velmevex.mastercode23.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * The pages' JavaScript bridge "Startapp".
 */
public class WebStartapp {
    Activity activity;
    WebView web;

    public WebStartapp(Activity activity, WebView web) {
        this.activity = activity;
        this.web = web;
    }

    @JavascriptInterface
    public void showAd() {
        web.post(new Runnable() {
            @Override
            public void run() {
                StartAppAd.showAd(activity);
            }
        });
    }
}
