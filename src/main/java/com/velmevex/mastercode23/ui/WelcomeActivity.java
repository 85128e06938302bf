/*
 * Shows onboarding slides built from the "splash" list in a ViewPager, with a TabLayout indicator.
 * The Next button moves one slide forward; on the last slide it opens the next screen and finishes
 * this one. In review mode the next screen is ReviewActivity and no ads are set up or shown.
 * Otherwise StartApp is initialised and its splash shown in onCreate, and leaving opens
 * MainActivity, or SingleActivity when "menu" has exactly one entry, followed by the interstitial
 * and a StartApp ad.
 */
package com.velmevex.mastercode23.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.model.MenuObject;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private Button btnNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Replaced in onCreate by the "splash" list; the adapter holds the same list object.
     */
    List<MenuObject> list = new ArrayList<>();
    GDObject gd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gd.isReview decides three things: whether the StartApp SDK is initialised, whether its
        // splash is shown, and whether mInterstitialAd is ever assigned.
        gd = new GDObject(this);

        // Start app;
        if (!gd.isReview)
            StartAppSDK.init(this, gd.getAds("startapps_id"), false);

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnNext = (Button) findViewById(R.id.btn_next);

        // getting list of content;
        list = gd.getListMenuObject("splash");

        myViewPagerAdapter = new MyViewPagerAdapter(list);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Tabs;
        TabLayout indicator = (TabLayout) findViewById(R.id.splash_indi);
        // Creates one indicator tab per adapter page and keeps the selected tab in step with
        // swipes.
        indicator.setupWithViewPager(viewPager);

        btnNext.setOnClickListener(this);

        // Start app -> show
        if (!gd.isReview) {
            // Shows the StartApp splash and turns off its automatic interstitials, so StartApp ads
            // appear only where showAd is called.
            StartAppAd.showSplash(this, savedInstanceState);
            StartAppAd.disableAutoInterstitial();

            // Interstitial
            mInterstitialAd = GLOBAL.getInterstitialAd(this);
        }
    }

    @Override
    public void onClick(View v) {
        // current is the index of the next slide. With 3 slides, a tap on index 1 gives 2 < 3 and
        // moves forward; a tap on index 2 gives 3, which leaves the screen.
        int current = viewPager.getCurrentItem() + 1;
        if (current < list.size()) {
            // move to next screen
            viewPager.setCurrentItem(current);
        } else {
            Intent intent;

            if (gd.isReview) {
                intent = new Intent(this, ReviewActivity.class);
                startActivity(intent);
            }
            else {
                intent = new Intent(WelcomeActivity.this, MainActivity.class);

                // A single menu entry goes to the WebView screen that loads that entry's content
                // directly.
                if (gd.getListMenuObject("menu").size() == 1) {
                    intent = new Intent(WelcomeActivity.this, SingleActivity.class);
                }

                // Main activity;
                startActivity(intent);

                // Interstitial show
                if (mInterstitialAd.isLoaded()) mInterstitialAd.show();

                // Start App -> Show
                StartAppAd.showAd(this);
            }

            // Finishing after the fade transition removes the welcome screen from the back stack.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets the button label for each selected page: with 3 slides, position 2 gives "GOT IT", and
     * swiping back to position 1 gives "NEXT" again.
     */
    @Override
    public void onPageSelected(int position) {
        // changing the next button text 'NEXT' / 'GOT IT'
        btnNext.setText(list.size() == (position + 1) ? "GOT IT" : "NEXT");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * View pager adapter
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        List<MenuObject> list;

        MyViewPagerAdapter(List<MenuObject> list) {
            this.list = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for each page, and the inflated view is not attached
            // until addView below.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.welcome_slide, container, false);

            ImageView icon = (ImageView) view.findViewById(R.id.slider_icon);
            TextView title = (TextView) view.findViewById(R.id.slider_title);
            TextView subtitle = (TextView) view.findViewById(R.id.slider_subtitle);
            MenuObject object = list.get(position);
            title.setText(object.getTitle());
            subtitle.setText(object.getSubtitle());
            GLOBAL.loadImage(object.getIcon(), icon);

            // The pager expects instantiateItem to add the view itself; the view is also returned
            // as the page's key object.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their own view, so a plain identity comparison is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The key object is the page view, so removing it from the container undoes
            // instantiateItem.
            container.removeView(view);
        }
    }
}
