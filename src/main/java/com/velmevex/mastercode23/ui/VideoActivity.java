/*
 * Plays the video named by the "url" intent extra, passing the VideoView and URL to a GDYT task.
 * Once the player is prepared, a big play button appears. Tapping it starts playback, shows the
 * controls and puts a native ad at index 1 of the ads panel, which becomes visible when that ad
 * loads. Hiding the panel, by its close button or by back, schedules the runnable to swap in a
 * fresh ad after delay. Pausing posts the runnable at once and, outside review mode, shows
 * interstitial and StartApp ads. onStop drops any pending refresh, and a playback error logs an
 * event and closes the screen.
 */
package com.velmevex.mastercode23.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velmevex.mastercode23.AnalyticsApplication;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.GDYT;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    VideoView video;
    LinearLayout ads;
    NativeExpressAdView adn;
    View close;
    ImageView media_play;
    InterstitialAd interstitialAd;
    Handler handler;
    Runnable runnable;
    String url = "";
    AnalyticsApplication analytics;
    /**
     * 60 * 1000 = 60000 ms, so the ad panel is refreshed one minute after it is hidden.
     */
    int delay = 60*1000;
    GDObject gd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The same string goes to GDYT and serves as the label of each analytics event sent from
        // this screen.
        url = getIntent().getStringExtra("url");
        gd = new GDObject(this);

        // Toolbar;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        // Video content;
        video = (VideoView) findViewById(R.id.videoView);

        // Video ads;
        ads = (LinearLayout) findViewById(R.id.video_ads);
        close= findViewById(R.id.video_ads_close);
        media_play = (ImageView) findViewById(R.id.video_play);
        close.setOnClickListener(this);
        media_play.setOnClickListener(this);
        findViewById(R.id.video_play_big).setOnClickListener(this);
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        video.setKeepScreenOn(true);

        // Get video url;
        new GDYT(video).execute(url);

        // Created on the UI thread, so the runnable runs there and may touch views directly.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Keeps a single ad slot at index 1. If the panel holds [child0, oldAd],
                // removeViewAt(1) leaves [child0], then addNative inserts the new ad back at index
                // 1. In review mode nothing changes.
                if (!gd.isReview) {
                    if (ads.getChildAt(1) != null) ads.removeViewAt(1);
                    addNative(ads, 1);
                }
            }
        };

        // Analytics;
        analytics = (AnalyticsApplication) getApplication();

        // Ads;
        interstitialAd = GLOBAL.getInterstitialAd(this);
        // Requested at start-up so that isLoaded() may already be true at the first pause.
        interstitialAd.loadAd(GLOBAL.getRequest(true));
    }

    @Override
    protected void onStop() {
        // Removes any pending refresh so that no new ad is added while the activity is stopped.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // While the ad panel is visible, back only hides it and schedules a refresh; a second
            // back then finishes the activity.
            if (ads.getVisibility() == View.VISIBLE) {
                handler.removeCallbacks(runnable);
                // Removing first keeps at most one refresh pending, so repeated closes restart the
                // one-minute wait instead of stacking runs.
                handler.postDelayed(runnable, delay);
                ads.setVisibility(View.GONE);
            }
            else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this,"error",Toast.LENGTH_SHORT).show();
        analytics.sendEvent("video",url,"error");
        finish();
        // Returning false means the player also calls its completion listener, if one is set; the
        // activity has already been asked to finish.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        analytics.sendEvent("video",url,"ok");
        // The big play button stays hidden until the player is prepared, so playback cannot be
        // started before the source is ready.
        findViewById(R.id.video_play_big).setVisibility(View.VISIBLE);
        findViewById(R.id.video_loading).setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_ads_close) {
            // Schedule ads
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
            ads.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.video_play) {
            if (video.isPlaying()) {
                video.pause();
                media_play.setImageResource(R.drawable.ic_media_play);
                handler.removeCallbacks(runnable);
                // A 1 ms delay refreshes the ad panel almost at once on pause; as in every other
                // path, the panel only becomes visible when the new ad loads.
                handler.postDelayed(runnable,1);
                // In review mode the pause stops here, after the ad refresh is posted and before
                // any interstitial or StartApp ad is shown.
                if (gd.isReview) return;
                // Shows the interstitial only if it is ready, then requests the next one, so a
                // later pause may have one loaded.
                if (interstitialAd.isLoaded()) interstitialAd.show();
                interstitialAd.loadAd(GLOBAL.getRequest(true));
                StartAppAd.showAd(this);
            }
            else {
                video.start();
                media_play.setImageResource(R.drawable.ic_media_pause);
            }
        }
        if (v.getId() == R.id.video_play_big) {
            video.start();
            findViewById(R.id.video_ctrl).setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            // Only reached once, because the big button hides itself; later ads at index 1 come
            // from the runnable, which removes the old one first.
            addNative(ads,1);
        }
    }

    /**
     * Inserts a 300-wide native ad into linear at pos and makes the ads panel visible once the ad
     * loads. In review mode it does nothing. adn always refers to the ad added most recently.
     */
    void addNative(ViewGroup linear,int pos) {
        if (!gd.isReview) {
            adn = new NativeExpressAdView(VideoActivity.this);
            adn.setAdSize(new AdSize(300, GLOBAL.NATIVE_HEIGHT));
            adn.setAdUnitId(gd.getAds("admob_native"));
            linear.addView(adn,pos);
            adn.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A failed load leaves the panel hidden, because only onAdLoaded makes it
                    // visible.
                    ads.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            adn.loadAd(GLOBAL.getRequest(false));
        }
    }
}
