/*
 * Shows one menu entry passed in the intent as "data": its content goes into a WebView and its
 * image into the collapsing header's cover. onCreate sets up the toolbar, the WebView settings,
 * the two JavaScript bridges and the page client, then starts the load. After that the client
 * drives the loading indicator and, when native ads are enabled, re-inserts native ad views around
 * the page after every finished load. Link taps go through GLOBAL.redirectURL, and the last tapped
 * URL is kept so a later permission grant can pass it to GLOBAL.setAs. The back key steps back
 * through WebView history before closing the screen.
 */
package com.velmevex.mastercode23.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velmevex.mastercode23.AnalyticsApplication;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.MenuObject;
import com.velmevex.mastercode23.model.WebApp;
import com.velmevex.mastercode23.model.WebStartapp;

public class ContentActivity extends AppCompatActivity {

    MenuObject o;
    WebView web;
    WebSettings ws;
    ImageView cover;
    AnalyticsApplication analytics;
    /**
     * Last URL seen by shouldOverrideUrlLoading; it is read only when a permission result arrives.
     */
    String url_tmp;
    InterstitialAd interstitialAd;
    /**
     * Each posted addNative run replaces this, so it refers to the most recently inserted native
     * ad.
     */
    NativeExpressAdView adn;
    GDObject gd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        adn = new NativeExpressAdView(this);
        gd = new GDObject(this);

        CollapsingToolbarLayout collapsing = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsing.setTitle(" ");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        cover = (ImageView) findViewById(R.id.content_cover);
        web = (WebView) findViewById(R.id.content_web);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        collapsingMod();

        // The client is set before the first load so that onPageStarted and onPageFinished fire
        // for that page too.
        web.setWebViewClient(wvc);
        ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        o = (MenuObject) getIntent().getSerializableExtra("data");

        interstitialAd = GLOBAL.getInterstitialAd(this);
        // The bridges are registered before loadUrls so the first page loaded can already call
        // them under the names Android and Startapp.
        web.addJavascriptInterface(new WebApp(this, interstitialAd), "Android");
        web.addJavascriptInterface(new WebStartapp(this, web), "Startapp");

        loadUrls(o);
        GLOBAL.loadImage(o.getImage(), cover, true);

        analytics = (AnalyticsApplication) getApplication();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed here; returning true blocks the default
        // handling, which would close the activity even when the page still has history.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (web.canGoBack()) {
                web.goBack();
            } else {
                web.loadUrl("");
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void loadUrls(MenuObject o) {
        if (o.getContent().startsWith("http")) {
            web.loadUrl(o.getContent());
        } else {
            if (o.getContent().endsWith("html")) {
                web.loadUrl("file:///android_asset/" + o.getContent());
            } else {
                web.loadData(o.getContent(), "text/html", "UTF-8");
            }
        }

    }

    /**
     * Does nothing when offline or when native ads are disabled. The insertion is posted, so it
     * runs on the UI thread after pending work, and posted runs execute in call order, which
     * onPageFinished relies on.
     */
    void addNative(final ViewGroup linear, final int index) {
        if (GLOBAL.isNetworkConnected(this) && GLOBAL.USE_NATIVE_IN_CONTENT) {
            linear.post(new Runnable() {
                @Override
                public void run() {
                    adn = new NativeExpressAdView(ContentActivity.this);
                    adn.setAdSize(GLOBAL.getAdSize(linear.getContext(), linear));
                    adn.setAdUnitId(gd.getAds("admob_native"));
                    linear.addView(adn, index);
                    adn.loadAd(GLOBAL.getRequest(false));
                }
            });
        }
    }

    /**
     * Shows the loading view when a page starts and hides it when the page finishes, so every
     * navigation, history steps included, toggles it.
     */
    WebViewClient wvc = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            findViewById(R.id.content_loading).setVisibility(View.GONE);
            final LinearLayout linear = (LinearLayout) findViewById(R.id.content_page);

            if (GLOBAL.USE_NATIVE_IN_CONTENT) {
                // A count above one means ads from an earlier load are still present. Index 2 is
                // removed before index 0 because removing the first one would shift the second ad
                // down to index 1.
                if (linear.getChildCount() > 1) {
                    linear.removeViewAt(2);
                    linear.removeViewAt(0);
                }
                // The run for index 0 executes first and pushes the existing children down one
                // place, so index 2 is counted after that new ad.
                addNative(linear, 0);
                addNative(linear, 2);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            findViewById(R.id.content_loading).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When GLOBAL.redirectURL returns true, the WebView does not load the URL itself; when
            // it returns false, the WebView loads it in place.
            url_tmp = url;
            return GLOBAL.redirectURL(ContentActivity.this, url);
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked, and url_tmp still holds the last link
        // tapped before the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GLOBAL.setAs(this, url_tmp);
        }
    }

    /**
     * Shows the entry title only while the header is fully collapsed, and a blank title otherwise.
     */
    void collapsingMod() {
        final CollapsingToolbarLayout col = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout bar = (AppBarLayout) findViewById(R.id.app_bar);

        bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, at the first callback, and then reused. With a
                // range of 300, the title appears at offset -300, where the sum is 0.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    col.setTitle(o.getTitle());
                    isShow = true;
                } else if (isShow) {
                    col.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

}
