/*
 * Startup screen that requests GLOBAL.SERVER_URL through GD and waits for the Respon callback. A
 * null result shows the error page with its retry button and sends an analytics event; any other
 * result opens WelcomeActivity and closes this screen. Retry hides the error page and starts a
 * fresh GD request.
 */
package com.velmevex.mastercode23.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velmevex.mastercode23.AnalyticsApplication;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.model.GD;

import org.json.JSONObject;

public class InitActivity extends AppCompatActivity implements View.OnClickListener, GD.Respon {
    GD gd;
    AnalyticsApplication analyticsApplication;
    View error_page, loading_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        analyticsApplication = (AnalyticsApplication) getApplication();
        error_page = findViewById(R.id.init_error);
        loading_page = findViewById(R.id.init_loading);

        findViewById(R.id.init_retry).setOnClickListener(this);

        gd = new GD(this, GLOBAL.SERVER_URL, this);
        gd.execute();

    }


    @Override
    public void onClick(View v) {
        error_page.setVisibility(View.GONE);
        // A new GD is built for each attempt rather than running the first one again.
        gd = new GD(this, GLOBAL.SERVER_URL, this);
        gd.execute();
    }

    @Override
    public void Respon(JSONObject res) {
        // The JSON content is not read here; only whether it is null decides which path runs.
        if (res == null) {
            error_page.setVisibility(View.VISIBLE);
            analyticsApplication.sendEvent("error", GLOBAL.SERVER_URL);
        } else {
            startActivity(new Intent(InitActivity.this, WelcomeActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing takes this screen off the back stack, so pressing back on the welcome
            // screen does not return here.
            finish();
        }
    }

}
