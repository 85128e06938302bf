/*
 * Lists the menu entries from GDObject in a RecyclerView and, when online, mixes
 * NativeExpressAdView slots into the same list, sizes them after layout and loads them one at a
 * time. The same screen acts as a submenu when started with a "data" extra; that extra sets its
 * title, hides the options menu and makes back simply close it. At the top level, the back key and
 * the floating button show interstitials and a dialog carrying a native ad. The dialog's buttons
 * do nothing until that ad loads or fails, which is tracked by the shared isQuitLoaded flag.
 */
package com.velmevex.mastercode23.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velmevex.mastercode23.AnalyticsApplication;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.MenuObject;
import com.velmevex.mastercode23.model.RecycleAdapter;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    GDObject gd;
    int intshow = 0;
    /**
     * Set when a "data" extra is present; it decides whether the options menu is shown and how
     * back behaves.
     */
    Boolean isSubmenu = false;
    /**
     * Holds both menu entries and NativeExpressAdView items; setUpAds and loadAds tell them apart
     * with instanceof.
     */
    List<Object> list = new ArrayList<>();
    InterstitialAd interstitialAd;
    RecyclerView rec;
    AnalyticsApplication analytics;
    FloatingActionButton floating;
    /**
     * True once the current dialog's native ad has loaded or failed; dialogNative resets it to
     * false for each new dialog.
     */
    Boolean isQuitLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gd = new GDObject(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsing = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsing.setTitle(" ");

        setSupportActionBar(toolbar);
        collapsingMod();

        // A missing extra means the top-level menu. Entries are read from "menu" in either case;
        // only the title changes.
        MenuObject mo = (MenuObject) getIntent().getSerializableExtra("data");
        if (mo != null) {
            isSubmenu = true;
            getSupportActionBar().setTitle(mo.getTitle());
        }

        // LISTING MENU
        list.addAll(gd.getListMenuObject("menu"));

        // ADAPTER
        rec = (RecyclerView) findViewById(R.id.main_rec);
        rec.setNestedScrollingEnabled(false);
        rec.setLayoutManager(new LinearLayoutManager(this));
        final RecycleAdapter rad = new RecycleAdapter(this, list);
        rec.setAdapter(rad);

        floating = (FloatingActionButton) findViewById(R.id.main_redeem);
        floating.setOnClickListener(this);
        // The button stays visible only when GLOBAL.USE_RECOMMENDED_APP is set.
        if (!GLOBAL.USE_RECOMMENDED_APP) {
            floating.setVisibility(View.GONE);
        }

        interstitialAd = GLOBAL.getInterstitialAd(this);

        // NATIVE
        if (GLOBAL.isNetworkConnected(this)) {
            // Ad slots are inserted only when a network is available, so offline the list holds
            // menu entries only.
            insertAd();
        }

        // ANALYTICS
        analytics = (AnalyticsApplication) getApplication();
        analytics.sendScreen("");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!isSubmenu) {
            // In a submenu the method returns false, so no options menu is shown. At the top
            // level, the reload item from the shared menu resource is hidden.
            getMenuInflater().inflate(R.menu.menu_content, menu);
            MenuItem mi = menu.findItem(R.id.action_reload);
            mi.setVisible(false);
            return true;
        }

        return false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than action_more opens ReviewActivity; only action_privacy adds the
        // privacy page URL as its "url" extra.
        if (item.getItemId() == R.id.action_more) {
            GLOBAL.pubStore(this);
        } else {
            Intent i = new Intent(this, ReviewActivity.class);
            if (item.getItemId() == R.id.action_privacy) {
                i.putExtra("url", GLOBAL.PRIVACY_PAGE);
            }
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a StartApp ad on every call, and the AdMob interstitial only if it has already loaded.
     * A new AdMob load is then requested either way, so a later call may find one ready.
     */
    public void showInterstitial() {

        StartAppAd.showAd(this);

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            interstitialAd.loadAd(GLOBAL.getRequest(true));
        }
    }

    @Override
    public void onBackPressed() {

        // In a submenu, back just closes the screen; at the top level, it goes through the exit
        // dialog first.
        if (isSubmenu) {
            finish();
        } else {
            showInterstitial();
            final AlertDialog dialog = dialogNative(getString(R.string.exit_title), "Exit", "Rate");
            // The listeners are attached after dialogNative has shown the dialog, because
            // getButton returns the buttons only once the dialog is showing. Replacing the
            // listeners this way also stops a tap from dismissing the dialog automatically.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit does nothing until the dialog's native ad has loaded or failed.
                    if (isQuitLoaded) {
                        dialog.dismiss();
                        finish();
                    }

                }
            });

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GLOBAL.rateApp(MainActivity.this);
                }
            });
        }
    }


    /**
     * The loop step is ITEMS_PER_AD + 1 because each insert shifts the later entries. With
     * ITEMS_PER_AD set to 3 and seven entries, ads go to indices 3 and 7, and the loop stops at 11
     * once the size is 9. An exact multiple, such as six entries, also puts an ad at the end,
     * since the condition allows i equal to the size.
     */
    void insertAd() {
        // Insert a native ad slot after every ITEMS_PER_AD menu items
        for (int i = GLOBAL.ITEMS_PER_AD; i <= list.size(); i += GLOBAL.ITEMS_PER_AD + 1) {
            final NativeExpressAdView adView = new NativeExpressAdView(this);
            list.add(i, adView);
        }

        setUpAds();
    }

    void setUpAds() {
        // Posted to the RecyclerView so that sizing runs after the pending layout pass. Every ad
        // view gets its size and unit id before any load starts.
        rec.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof NativeExpressAdView) {
                        NativeExpressAdView adView = (NativeExpressAdView) item;
                        // The size comes from the first ad_card_view found in the activity's view
                        // tree, so every slot gets the same size.
                        ViewGroup cardView = (ViewGroup) findViewById(R.id.ad_card_view);

                        adView.setAdSize(GLOBAL.getAdSize(MainActivity.this, cardView));
                        adView.setAdUnitId(gd.getAds("admob_native"));

                    }
                }

                loadAds(0);
            }
        });

    }

    /**
     * Loads the ad views one at a time from index onward. A non-ad item is skipped by recursing at
     * once, and an ad's load or failure callback moves on to the next index, so at most one load
     * is in progress. The recursion stops when index reaches the list size.
     */
    void loadAds(final int index) {
        if (index < list.size()) {
            final Object item = list.get(index);
            if (item instanceof NativeExpressAdView) {
                final NativeExpressAdView adView = (NativeExpressAdView) item;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        loadAds(index + 1);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        // On failure, the loading indicator is removed from the ad's parent, but
                        // only if the ad is attached and the parent contains one.
                        ViewGroup g = (ViewGroup) adView.getParent();
                        View loading = g == null ? null : g.findViewById(R.id.native_loading);
                        if (loading != null) {
                            g.removeView(loading);
                        }

                        loadAds(index + 1);
                    }
                });

                adView.loadAd(GLOBAL.getRequest(false));
            } else {
                loadAds(index + 1);
            }
        }
    }

    /**
     * Builds and shows a non-cancelable dialog that holds a native ad. A null yes or no leaves
     * that button out, and Cancel is always added. Buttons get null listeners at build time and
     * real ones after show, so a tap does not close the dialog before the ad has loaded or failed.
     */
    AlertDialog dialogNative(String title, String yes, String no) {
        isQuitLoaded = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        final ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.rec_row_ads, null);

        dialogView.setPadding(0, 0, 0, 0);
        dialogView.setBackground(null);
        builder.setTitle(title);

        final NativeExpressAdView adn = new NativeExpressAdView(builder.getContext());
        adn.setAdUnitId(gd.getAds("admob_native"));

        dialogView.addView(adn);
        builder.setView(dialogView);

        if(yes!=null) builder.setPositiveButton(yes,null);
        if(no!=null) builder.setNeutralButton(no,null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The ad is sized once the dialog is showing, against dialogView. A load or a
                // failure both set isQuitLoaded, and a failure also empties the container.
                adn.setAdSize(GLOBAL.getAdSize(MainActivity.this, dialogView));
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
                        dialogView.removeAllViews();

                    }
                });

                adn.loadAd(GLOBAL.getRequest(false));
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Like Exit, Cancel dismisses only after isQuitLoaded is set, and because the dialog is
        // not cancelable, the back key cannot close it either.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuitLoaded) {
                    alertDialog.dismiss();
                }
            }
        });
        return alertDialog;

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.main_redeem){
            showInterstitial();
            // Both yes and no are null here, so this recommended-apps dialog has only the Cancel
            // button.
            dialogNative("Recommended for you", null, null);
        }
    }


    /**
     * Shows the app name only while the header is fully collapsed, using the scroll range cached
     * from the first callback, and a blank title otherwise.
     */
    void collapsingMod() {
        final CollapsingToolbarLayout col = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout bar = (AppBarLayout) findViewById(R.id.app_bar);

        bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    col.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    col.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }
}
