// Stand-in for StartApp's ads: no ad server here, so they show nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {
    public static void showAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public static void disableAutoInterstitial() {
    }
}
