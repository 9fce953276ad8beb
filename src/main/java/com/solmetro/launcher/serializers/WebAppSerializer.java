/*
 * Converts a WebApp to and from JSON. The top-level object holds type, name, id and icon change
 * key, all required, plus an "extra" value. That value holds either a URL or an app to launch, a
 * launch type and a show-in-launcher flag. Parse failures are logged at info level and
 * parseWebAppJson returns null, which AppListSerializer uses to skip the app.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.response.Serializer;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppExtras;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppSerializer implements Serializer {

    private WebApp parseWebApp(JSONObject obj) throws JSONException {
        final int type = obj.getInt("type");
        final String name = obj.getString("name");
        final String id = obj.getString("id");
        final String iconChKey = obj.getString("iconChKey");
        // "extra" is read with getString and parsed again as a separate JSONObject. A failure
        // there rejects the whole app.
        final WebAppExtras extra = parseExtra(obj.getString("extra"));
        return new WebApp(type, id, name, iconChKey, extra);
    }

    /**
     * Writes the same keys parseExtra reads, with getFlags() under "showInLauncher" and
     * getLaunchType() under "launchWithGA".
     */
    private JSONObject extraToJson(WebAppExtras extras) {
        final JSONObject json = new JSONObject();
        try {
            json.put("URL", extras.getUrl());
            json.put("showInLauncher", extras.getFlags());
            json.put("appToLaunch", extras.getAppToLaunch());
            json.put("launchWithGA", extras.getLaunchType());
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * The extras go in as a nested object under "extra". A JSONException leaves the fields written
     * so far.
     */
    private String toJsonString(WebApp webApp) {
        final JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("type", webApp.getType());
            mainObj.put("name", webApp.getName());
            mainObj.put("id", webApp.getId());
            mainObj.put("iconChKey", webApp.getIconChangeKey());
            mainObj.put("extra", extraToJson(webApp.getExtras()));
        } catch (JSONException e) {
        }
        return mainObj.toString();
    }

    /**
     * An app launched through appToLaunch always gets launch type 0, even if launchWithGA is
     * present. Only URL shortcuts read that field.
     */
    private WebAppExtras parseExtra(String data) throws JSONException {
        final JSONObject extra = new JSONObject(data);

        String url;
        String appToLaunch = null;
        final int launchType;
        final int inLauncher;
        // A URL takes priority, and appToLaunch is read only when URL is missing. With neither
        // field, the exception is rethrown after logging, so the app is rejected.
        try {
            url = extra.getString("URL");
        } catch (JSONException e) {
            // try to parse appToLaunch
            try {
                appToLaunch = extra.getString("appToLaunch");
                url = null;
            } catch (JSONException e1) {
                LauncherLog.debugTagged(WebAppSerializer.class, "LAUNCHER_LIB",
                        "Neither url nor appToLaunch fields are found for this shortcut, ignore...");
                throw e1;
            }
        }

        // launch type is read only for URL shortcuts
        launchType = appToLaunch != null ? 0 : parseOptionalField(extra, "launchWithGA", "launchWithGA is not specified, " +
                "defaulting to open in native browser");

        inLauncher = parseOptionalField(extra, "showInLauncher", "showinLauncher is not specified, " +
                "defaulting not to show in launcher");

        return new WebAppExtras(url, launchType, appToLaunch, inLauncher);
    }

    /**
     * Reads the field as a string and parses it as a decimal integer, so "1" gives 1. A missing
     * field logs warnMsg and gives 0.
     */
    private int parseOptionalField(JSONObject extra, String field, String warnMsg) {
        int result = 0;
        try {
            result = Integer.parseInt(extra.getString(field));
        } catch (JSONException e) {
            LauncherLog.infoTagged(WebAppSerializer.class, "LAUNCHER_LIB", warnMsg);
        }
        return result;
    }

    @Override
    public Object deserialize(final String data) {
        return parseWebAppJson(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((WebApp) data);
    }

    public String serialize(WebApp obj) {
        return toJsonString(obj);
    }

    /**
     * Any JSONException, including the one rethrown from parseExtra, is logged and leaves the
     * result null.
     */
    public WebApp parseWebAppJson(String data) {
        WebApp webApp = null;
        try {
            webApp = parseWebApp(new JSONObject(data));
        } catch (JSONException e) {
            LauncherLog.infoTagged(WebAppSerializer.class, "LAUNCHER_LIB", "Failed to extract webapp. is json wrong?");
        }
        return webApp;
    }
}
