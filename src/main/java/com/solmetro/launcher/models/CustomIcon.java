package com.solmetro.launcher.models;

import com.solmetro.launcher.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One button icon of the server customization: {"name", "url", "timestamp", "image" (base64)}.
 * The density comes from the name, e.g. "launcher_xhdpi.png".
 */
public class CustomIcon {
    private final String name;
    private final String url;
    private final long timestamp;
    private final String base64Image;

    public CustomIcon(JSONObject json) throws JSONException {
        name = json.getString("name");
        url = json.optString("url", null);
        timestamp = json.optLong("timestamp", 0);
        base64Image = json.optString("image", null);
    }

    public UiUtils.Density getType() {
        return UiUtils.densityFromFileName(name);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBase64Image() {
        return base64Image;
    }
}
