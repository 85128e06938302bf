// Stand-in for AdMob's AdSize (no ad server here).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Width and height are dropped here, unlike AdMob's AdSize, which keeps them.
     */
    public AdSize(int width, int height) {
    }
}
