/*
 * Shows the content URL of the first "menu" entry in a full-screen WebView and exposes two
 * JavaScript bridges to the page, "Android" and "Startapp". A WebViewClient shows a loading view
 * while a page loads and hides it when the page finishes, and it hands every navigation to
 * GLOBAL.redirectURL. The back key first walks the web history. At the root it shows the
 * interstitial and an exit dialog that holds a native ad. The dialog's Exit and Cancel buttons
 * only act once isQuitLoaded reports that the ad has either loaded or failed. The options menu
 * offers more apps, a reload, and the privacy page opened in ReviewActivity.
 */
package com.velmevex.mastercode23.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velmevex.mastercode23.AnalyticsApplication;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.MenuObject;
import com.velmevex.mastercode23.model.WebApp;
import com.velmevex.mastercode23.model.WebStartapp;

public class SingleActivity extends AppCompatActivity {

    WebView web;
    AnalyticsApplication analytics;
    GDObject gd;
    InterstitialAd interstitialAd;
    /**
     * Set false each time dialogNative builds a dialog, and set true by the ad listener on load or
     * on failure; until then the Exit and Cancel buttons ignore taps.
     */
    Boolean isQuitLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gd = new GDObject(this);
        setContentView(R.layout.activity_single);

        // Action bar;
        getSupportActionBar().setElevation(0);

        // Web view
        web = (WebView) findViewById(R.id.web);
        // JavaScript must be on for the page to reach the bridges added below; LOAD_NO_CACHE makes
        // every load, including reload, go to the network instead of the cache.
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // webViewClient is a field initializer, so it already exists by the time onCreate runs.
        web.setWebViewClient(webViewClient);

        // Web app;
        interstitialAd = GLOBAL.getInterstitialAd(this);
        // The bridge receives the same interstitial instance that the back-key exit path shows.
        WebApp ja = new WebApp(this,interstitialAd);
        web.addJavascriptInterface(ja, "Android");

        // Main url;
        String url = gd.getListMenuObject("menu").get(0).getContent();

        // Analytics;
        analytics = (AnalyticsApplication) getApplication();
        ja.setAnalytics(analytics);

        // StartApp
        web.addJavascriptInterface(new WebStartapp(this,web), "Startapp");

        // Runs last so that both bridges and the analytics link are in place before the page
        // loads. The URL comes from get(0) of the "menu" list, which throws if that list is empty.
        web.loadUrl(url);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading view that onPageStarted showed, so each page load shows the view
            // and then hides it again.
            findViewById(R.id.content_loading).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            findViewById(R.id.content_loading).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; returning false lets
            // the WebView navigate as usual.
            return GLOBAL.redirectURL(SingleActivity.this,url);
        }
    };

    /*
        Quit
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of BACK is handled here; every other key, and the release of BACK, falls
        // through to super.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (web.canGoBack()) {
                web.goBack();
            }
            else {
                // The interstitial is shown and the exit dialog is built straight after it; both
                // happen each time back is pressed at the root of the history.
                interstitialAd.show();
                // dialogNative has already shown the dialog, so getButton below returns the real
                // buttons: positive is "Exit" and neutral is "Rate".
                final AlertDialog dialog = dialogNative(getString(R.string.exit_title),"Exit","Rate");
                // Setting the button's own click listener replaces the dialog's auto-dismiss, so a
                // tap before isQuitLoaded becomes true does nothing.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isQuitLoaded) {
                            dialog.dismiss();
                            // Sends the task to the background, then ends the process and the VM,
                            // so the activity lifecycle callbacks do not run.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rate is not gated by isQuitLoaded; it closes the dialog and calls
                        // GLOBAL.rateApp at once.
                        dialog.dismiss();
                        GLOBAL.rateApp(SingleActivity.this);
                    }
                });
            }
            // The key is consumed on both branches, so the system never finishes the activity on
            // BACK.
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    // Actions
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content, menu);
        return true;
    }

    /**
     * Do an action depending on which menu item was selected.
     *
     * @param item The menu item that was selected by the user
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // More apps
        if (item.getItemId() == R.id.action_more) {
            GLOBAL.pubStore(SingleActivity.this);
        }

        // Reload
        if (item.getItemId() == R.id.action_reload) {
            web.reload();
        }

        // Privacy page
        if (item.getItemId() == R.id.action_privacy) {
            Intent intent = new Intent(SingleActivity.this, ReviewActivity.class);
            intent.putExtra("url", GLOBAL.PRIVACY_PAGE);
            startActivity(intent);
        }

        // The checks are separate ifs, and each selected item is also passed to super, whose
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a non-cancelable dialog with a native ad inside. A null yes or no label
     * leaves that button out; Cancel is always added. isQuitLoaded is reset to false here, before
     * anything can set it back to true.
     */
    AlertDialog dialogNative(String title, String yes,String no) {
        isQuitLoaded = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        // The row layout is inflated with no parent, and its padding and background are cleared so
        // that it fills the dialog body.
        final ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.rec_row_ads, null);
        dialogView.setPadding(0, 0, 0, 0);
        dialogView.setBackground(null);
        builder.setTitle(title);
        final NativeExpressAdView adn = new NativeExpressAdView(builder.getContext());
        adn.setAdUnitId(gd.getAds("admob_native"));
        dialogView.addView(adn);
        builder.setView(dialogView);
        if (yes != null) builder.setPositiveButton(yes, null);
        if (no != null) builder.setNeutralButton(no, null);
        builder.setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The ad size and load are deferred to onShow, so GLOBAL.getAdSize receives
                // dialogView once it belongs to a showing dialog.
                adn.setAdSize(GLOBAL.getAdSize(SingleActivity.this,dialogView));
                adn.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        isQuitLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        isQuitLoaded = true;
                        // On failure the buttons are unlocked all the same, and the ad view is
                        // removed, leaving the dialog with only its title and buttons.
                        dialogView.removeAllViews();
                    }
                });
                adn.loadAd(GLOBAL.getRequest(false));
            }
        });
        // With setCancelable(false), neither the back key nor an outside tap closes the dialog;
        // only the buttons can.
        dialog.setCancelable(false);
        dialog.show();

        // Cancel
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuitLoaded)
                    dialog.dismiss();
            }
        });
        return dialog;
    }
}
