/*
 * Shows one page in a WebView: the url extra when one is given, or else the bundled review page.
 * Link clicks go through GLOBAL.redirectURL, so video, image and non-web links leave the page.
 */
package com.velmevex.mastercode23.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;

public class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        // The shared layout's loading view is hidden at once; nothing here shows it again.
        findViewById(R.id.content_loading).setVisibility(View.GONE);

        WebView web = (WebView) findViewById(R.id.web);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return GLOBAL.redirectURL(ReviewActivity.this, url);
            }
        });

        String url = getIntent().getStringExtra("url");
        web.loadUrl(url != null ? url : GLOBAL.REVIEW_PAGE);
    }
}
