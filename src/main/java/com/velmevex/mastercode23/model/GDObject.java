/*
 * Reads the settings text that GD saved and answers lookups on it. The snapshot is taken in the
 * constructor, so a new instance is needed to see newer settings.
 */
package com.velmevex.mastercode23.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings that GD downloaded last.
 */
public class GDObject {
    public boolean isReview;
    JSONObject data;

    public GDObject(Context context) {
        try {
            data = new JSONObject(context.getSharedPreferences(GD.PREFS, Context.MODE_PRIVATE).getString(GD.KEY, "{}"));
        } catch (JSONException e) {
            // With nothing saved, the default {} applies; unreadable text gives an empty object.
            // Either way the getters always have data to query, and isReview is then false.
            data = new JSONObject();
        }
        isReview = data.optBoolean("review");
    }

    public List<MenuObject> getListMenuObject(String key) {
        List<MenuObject> list = new ArrayList<>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new MenuObject(array.optJSONObject(i)));
        }
        return list;
    }

    public String getAds(String key) {
        JSONObject ads = data.optJSONObject("ads");
        return ads == null ? "" : ads.optString(key);
    }
}
