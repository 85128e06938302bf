/*
 * Holds one menu entry read from a settings JSON object, with absent keys read as empty strings.
 * It is Serializable so that RecycleAdapter can pass it to ContentActivity as an Intent extra.
 */
package com.velmevex.mastercode23.model;

import org.json.JSONObject;

import java.io.Serializable;

public class MenuObject implements Serializable {
    String title, subtitle, icon, image, content;

    public MenuObject(JSONObject o) {
        title = o.optString("title");
        subtitle = o.optString("subtitle");
        icon = o.optString("icon");
        image = o.optString("image");
        content = o.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }
}
