/*
 * Converts an app list response wrapped in "respBody" to and from a WebAppsResponse. Each element
 * of "apps" is a JSON string handed to the WebApp serializer from the registry. Parsing keeps only
 * some of the apps, while serialization writes every app in the list. Parse failures yield null.
 * Serialization ignores JSON errors and returns what was built.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.response.Serializer;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListSerializer implements Serializer {

    /**
     * Looked up once in the constructor, so the registry must already hold a JSON serializer for
     * WebApp when this class is created.
     */
    private final Serializer<WebApp> webAppSerializer;

    public AppListSerializer() {
        webAppSerializer = Serializer.REGISTRY.find(WebApp.class, ContentType2.JSON);
    }

    /**
     * "apps" and "chKey" are required and throw if absent. "unseenApps" defaults to 0 and
     * "appStore" to null.
     */
    private WebAppsResponse parseAppList(JSONObject obj) throws JSONException {
        final JSONObject respObj = obj.getJSONObject("respBody");
        final JSONArray appsArray = respObj.getJSONArray("apps");
        final String chKey = respObj.getString("chKey");
        final int unseenApps = respObj.optInt("unseenApps", 0);
        final String appstore = respObj.optString("appStore", null);
        return new WebAppsResponse(appstore, chKey, parseApps(appsArray), unseenApps);
    }

    private List<WebApp> parseApps(JSONArray jsonApps) throws JSONException {
        final List<WebApp> apps = new ArrayList<>();
        for (int i = 0; i < jsonApps.length(); i++) {
            // Elements are read as strings, matching toAppsJson, which puts each app as a
            // serialized string rather than a nested object.
            final String appData = jsonApps.getString(i);
            // A malformed element comes back null and is dropped below, instead of failing the
            // whole list.
            final WebApp app = webAppSerializer.deserialize(appData);
            // keep only apps of type 0 that are shown in the launcher
            if (app != null && app.getType() == 0 && app.getExtras().getFlags() == 1) {
                apps.add(app);
            }
        }
        return apps;
    }

    private JSONArray toAppsJson(List<WebApp> list) {
        final JSONArray result = new JSONArray();
        for (WebApp app : list) {
            final String appData = webAppSerializer.serialize(app);
            result.put(appData);
        }
        return result;
    }

    @Override
    public Object deserialize(final String data) {
        return parseAppListJson(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((WebAppsResponse) data);

    }

    public String serialize(WebAppsResponse obj) {
        final JSONObject mainObj = new JSONObject();
        final JSONObject respObj = new JSONObject();
        try {
            respObj.put("chKey", obj.getChangeKey());
            respObj.put("appStore", obj.getAppStoreType());
            respObj.put("apps", toAppsJson(obj.getWebApps()));
            respObj.put("unseenApps", obj.getUnseenAppsCount());
            mainObj.put("respBody", respObj);
        } catch (JSONException e) {
        }
        return mainObj.toString();
    }

    /**
     * Returns null for malformed JSON or a missing required field.
     */
    public WebAppsResponse parseAppListJson(String data) {
        try {
            return parseAppList(new JSONObject(data));
        } catch (JSONException e) {
        }
        return null;
    }
}
