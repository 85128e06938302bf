/*
 * Downloads the settings JSON off the main thread and stores the raw text in private preferences,
 * where GDObject reads it. It then hands the parsed object to the callback on the main thread, or
 * null after any download or parse error.
 */
package com.velmevex.mastercode23.model;

import android.content.Context;
import android.os.AsyncTask;

import com.velmevex.mastercode23.GLOBAL;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Downloads the app's settings and keeps them for GDObject.
 */
public class GD extends AsyncTask<Void, Void, JSONObject> {
    static final String PREFS = "GD";
    static final String KEY = "data";

    public interface Respon {
        void Respon(JSONObject res);
    }

    Context context;
    String url;
    Respon respon;

    public GD(Context context, String url, Respon respon) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.respon = respon;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            String text = new String(GLOBAL.download(url), "UTF-8");
            JSONObject res = new JSONObject(text);
            // Saved only after parsing has succeeded, so a broken response never overwrites the
            // last good settings.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, text).commit();
            return res;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject res) {
        respon.Respon(res);
    }
}
