/*
 * Parses the icon list response into an AppInfo array, one entry per element of respBody.icons,
 * each built from its "Id" and "icon" strings. Serialization is not supported and throws.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.response.Serializer;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.webapps.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconArraySerializer implements Serializer<AppInfo[]> {

    private AppInfo parseIcon(final JSONObject obj) throws JSONException {
        final String id = obj.getString("Id");
        final String iconChKey = obj.getString("icon");
        return new AppInfo(id, iconChKey);
    }

    @Override
    public AppInfo[] deserialize(final String data) {
        return parseIcons(data);
    }

    @Override
    public String serialize(final AppInfo[] icons) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    /**
     * A JSON error is logged at debug level, and the result depends on where it happened. If
     * respBody or icons is missing, the result is null. Otherwise the array is partly filled and
     * later slots stay null: three icons with the second lacking "icon" give [app, null, null].
     */
    public AppInfo[] parseIcons(String data) {
        AppInfo[] result = null;
        try {
            final JSONObject mainObj = new JSONObject(data);
            final JSONObject respObj = mainObj.getJSONObject("respBody");
            final JSONArray iconsArray = respObj.getJSONArray("icons");
            result = new AppInfo[iconsArray.length()];
            for (int i = 0; i < iconsArray.length(); i++) {
                result[i] = parseIcon(iconsArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            LauncherLog.debugWithThrowable(IconArraySerializer.class, "LAUNCHER_LIB", "Error parsing icon data", e);
        }
        return result;
    }
}
