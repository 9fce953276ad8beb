/*
 * Loads the web apps shown in the launcher, first from the locally saved list and then from a
 * remote app store service, and turns each entry into a launcher item. loadWebApps creates the
 * icon cache, replays the saved list to the listener, then may post a getApps request carrying the
 * stored change key. When the reply's change key differs, the normalized list is saved and
 * replayed through the cache path, and a second request fetches icons for apps not in the
 * previously saved list. All requests share one retry policy, and conversions read the iconCache
 * field, which loadWebApps sets before anything else runs.
 */
package com.solmetro.launcher.webapps;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.request.RequestBody;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.storage3.BitmapStore;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.LauncherUtils;
import com.solmetro.launcher.webapps.model.AppInfo;
import com.solmetro.launcher.webapps.model.IntentWebApp;
import com.solmetro.launcher.webapps.model.UrlWebApp;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppsManager
{
    /**
     * The server is skipped while the last save is younger than four hours, unless manually
     * updated. For example, a save 3 hours ago gives 10,800,000 < 14,400,000 ms, so no request is
     * sent.
     */
    private static final long CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4);
    private static final WebAppsManager INSTANCE = new WebAppsManager();
    private static final String TAG = "WebApps";
    /**
     * Marks a user-triggered reload. handleServerResponse reads it back from the request to decide
     * whether to show the reload toast.
     */
    private static final String FORCE_RELOAD_HEADER = "X-ForceReload";
    /**
     * Shared by the getApps, getAppsIcon and token registration requests, with up to three
     * attempts each.
     */
    private final RetryPolicy<Response2> requestQueue = ApiRetryPolicy.<Response2>newBuilder()
            .setMaxAttempts(3)
            .setFilter(new Filter2<Response2>()
            {

                // every response is accepted
                @Override
                public boolean accept(Response2 object)
                {
                    return true;
                }
            }).build();
    /**
     * Replaced on each loadWebApps call and read by icon lookup and icon caching, so it is null
     * until loadWebApps first runs.
     */
    private BitmapStore iconCache;

    /**
     * Returns an empty header set unless force is true, in which case the reload header carries
     * "true".
     */
    private Request2.HeaderBuilder buildHeaders(boolean force)
    {
        Request2.HeaderBuilder headerBuilder = new Request2.HeaderBuilder();
        if (force)
        {
            headerBuilder.add(FORCE_RELOAD_HEADER, "true");
        }
        return headerBuilder;
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private WebAppsManager()
    {
    }

    public static WebAppsManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param webApps List of webApps to convert
     * @return List of LauncherItems
     */
    private List<LauncherItem> convertWebApps(List<WebApp> webApps, final List<AppInfo> appInfos)
    {
        // Maps entries in list order. A launch type of 1 asks for a URL app, and any other value
        // yields an intent app. appInfos is only passed on to the icon lookup.
        return CollectionUtils.map(webApps, new CollectionUtils.Function<WebApp, LauncherItem>()
        {
            @Override
            public LauncherItem apply(WebApp input)
            {
                boolean isUrlWebApp = (input.getExtras().getLaunchType() == 1);
                return createWebApp(input, appInfos, isUrlWebApp);
            }
        });
    }

    private LauncherItem createWebApp(WebApp webApp, List<AppInfo> appInfos, boolean isUrlWebApp)
    {
        // loadFromCache passes an empty appInfos list. fetchAppIcons passes the server's icon
        // reply.
        BitmapDrawable iconDrawable = LauncherUtils.getItemIcon(webApp, appInfos, iconCache);
        String name = webApp.getName();
        String id = webApp.getId();
        String appToLaunch = webApp.getExtras().getAppToLaunch();
        String url = webApp.getExtras().getUrl();
        boolean isHttpOrHttpsUrl = false;
        // A null or empty url leaves isHttpOrHttpsUrl false, so the entry becomes an IntentWebApp.
        if (!TextUtils.isEmpty(url))
        {
            String scheme = Uri.parse(url).getScheme();
            isHttpOrHttpsUrl = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        // A UrlWebApp needs both launch type 1 and an http or https scheme. For example, launch
        // type 1 with a "mailto:" url, or any launch type 2 entry, becomes an IntentWebApp
        // carrying appToLaunch.
        return isHttpOrHttpsUrl && isUrlWebApp ? new UrlWebApp(iconDrawable, name, url, id) : new IntentWebApp(iconDrawable, name, url, id, appToLaunch);
    }

    /**
     * Builds {"req":"registerForGNPNotifications","reqBody":{"token":...}}. On JSONException the
     * object is still returned, as far as it was filled.
     */
    private JSONObject buildRegisterGnpRequest(String gnpToken)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("req", "registerForGNPNotifications");
            JSONObject reqBodyJSONObject = new JSONObject();
            reqBodyJSONObject.put("token", gnpToken);
            jsonObject.put("reqBody", reqBodyJSONObject);
        }
        catch (JSONException e)
        {
            LauncherLog.infoTagged(this, TAG, "JSONException occured when registering gnp token with UEM");
        }
        return jsonObject;
    }

    /**
     * Builds {"req":"getAppsIcon","reqBody":{"Ids":[...]}} with the ids in the given order.
     */
    private JSONObject buildGetAppsIconRequest(String[] appIds)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("req", "getAppsIcon");
            JSONArray appIdsArray = new JSONArray();
            for (String appId : appIds)
            {
                appIdsArray.put(appId);
            }
            JSONObject reqBodyJSONObject = new JSONObject();
            reqBodyJSONObject.put("Ids", appIdsArray);
            jsonObject.put("reqBody", reqBodyJSONObject);
        }
        catch (JSONException e)
        {
            LauncherLog.infoTagged(this, TAG, "JSONException occured when updating presence subscription.");
        }
        return jsonObject;
    }

    /**
     * A body that does not parse into WebAppsResponse counts as failure. The reload toast is shown
     * before the failure return, so a forced reload reports both outcomes.
     */
    private void handleServerResponse(Response2 response, Request2 request, final WebAppsListener webAppsListener)
    {
        WebAppsResponse webAppsResponse = response.getBodyAs(WebAppsResponse.class);
        boolean success = webAppsResponse != null;
        if (isForceReload(request.getHeaders()))
        {
            LauncherUtils.showReloadToast(success);
        }
        if (!success)
        {
            LauncherLog.infoTagged(this, "webApps", "handleUEMServerResponse failed response");
            return;
        }

        // Saved only for a parsed reply, which restarts the four-hour window checked in
        // loadFromServer.
        LauncherUtils.saveTimestamp();

        String newChangeKey = webAppsResponse.getChangeKey();
        // Read before saveLabel below stores the new key, so the comparison uses the previous
        // value.
        String currentChangeKey = LauncherPrefs.getWebAppsChangeKey();
        // The unseen count and the store type's ordinal are handed to LauncherUtils on every
        // parsed reply, even when the list is unchanged.
        LauncherUtils.saveFlag(webAppsResponse.getUnseenAppsCount());
        LauncherUtils.saveIndex(webAppsResponse.getAppStoreType().ordinal());
        // an unchanged change key means the cached list is still current
        if (newChangeKey.equals(currentChangeKey))
        {
            LauncherLog.infoTagged(this, TAG, "handleUEMServerResponse Change key same");
            // Only the store type is sent again. Apps and the unseen count were already delivered
            // from cache by loadWebApps.
            webAppsListener.onAppStoreTypeReceived(WebAppsResponse.AppStoreType.fromOrdinal(LauncherPrefs.getAppStoreType()));

        }
        else
        {
            // Scheme-less urls get an http prefix before saving, so createWebApp later sees an
            // http scheme for them.
            List<WebApp> webApps = CollectionUtils.map(webAppsResponse.getWebApps(), new UrlNormalizer());
            // Started before saveItems, so collectIds compares against the previously saved list.
            if (!webApps.isEmpty())
            {
                fetchAppIcons(webApps, webAppsListener);
            }
            LauncherUtils.saveLabel(webAppsResponse.getChangeKey());
            LauncherUtils.saveItems(webApps);
            // Replays the newly saved list through the cache path, so the listener receives it
            // just as it would a cached load.
            loadFromCache(webAppsListener);
        }
    }

    /**
     * Always reports the store type, but reports apps and the unseen count only when a non-empty
     * list is saved. The empty appInfos list leaves icon lookup to the cache.
     */
    private void loadFromCache(WebAppsListener webAppsListener)
    {
        LauncherLog.infoTagged(this, "webApps", "loadFromCache type:" + LauncherPrefs.getAppStoreType());
        webAppsListener.onAppStoreTypeReceived(WebAppsResponse.AppStoreType.fromOrdinal(LauncherPrefs.getAppStoreType()));
        List<WebApp> webApps = LauncherUtils.getSavedItems();
        if ((webApps != null) && !webApps.isEmpty())
        {
            List<LauncherItem> savedItems = convertWebApps(webApps, Collections.<AppInfo>emptyList());
            webAppsListener.onAppsReceived(savedItems);
            webAppsListener.onUnseenAppsCountReceived(LauncherPrefs.getWebAppsUnseenCount());
        }
        else
        {
            LauncherLog.infoTagged(this, "webApps", "loadFromCache Empty web app list");
        }
    }

    /**
     * Requests icons for apps not in the saved list. On success it caches them and delivers the
     * whole list again with the server's icons. The reply is asynchronous, so this delivery may
     * come after the one from loadFromCache.
     */
    private void fetchAppIcons(final List<WebApp> webApps, final WebAppsListener listener)
    {
        String[] ids = collectIds(webApps);
        // Nothing is requested when every app already matches the saved list.
        if (ids.length == 0)
        {
            return;
        }

        JSONObject getAppsIconBody = buildGetAppsIconRequest(ids);
        // Sent with empty headers, so no reload header is attached.
        Request2 request = Request2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests", new Request2.HeaderBuilder(),
                                         new RequestBody(ContentType2.JSON, getAppsIconBody));

        HttpClientProvider.getInstance().execute(request, requestQueue, new ResponseCallback()
        {
            @Override
            public void onResponse(Response2 response, Request2 request)
            {
                // Unsuccessful or unparseable replies are dropped silently, and the listener keeps
                // the items it already has.
                if (!response.isSuccessful())
                {
                    return;
                }
                AppInfo[] appInfos = response.getBodyAs(AppInfo[].class);
                if (appInfos == null)
                {
                    return;
                }
                List<AppInfo> appInfoList = Arrays.asList(appInfos);
                List<LauncherItem> appItems = convertWebApps(webApps, appInfoList);
                // Icons are cached before the listener is notified.
                LauncherUtils.cacheIcons(iconCache, appInfoList);
                listener.onAppsReceived(appItems);
            }
        });
    }

    /**
     * manuallyUpdated bypasses the four-hour window, while force only adds the reload header.
     */
    private void loadFromServer(boolean manuallyUpdated, boolean force, final WebAppsListener webAppsListener)
    {
        if (!manuallyUpdated && (LauncherUtils.timeSinceSave() < CACHE_DURATION_MS))
        {
            LauncherLog.infoTagged(this, "webApps", "loadFromUEMServer return");
            return;
        }
        LauncherLog.infoTagged(this, "webApps", "loadFromUEMServer start loading");

        JSONObject getAppsBody = buildGetAppsRequest();

        // The body carries the stored change key, letting the server compare it with its own.
        Request2 request = Request2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests", buildHeaders(force),
                                         new RequestBody(ContentType2.JSON, getAppsBody));
        HttpClientProvider.getInstance().execute(request, requestQueue, new ResponseCallback()
        {
            @Override
            public void onResponse(Response2 response, Request2 request)
            {
                handleServerResponse(response, request, webAppsListener);
            }
        });
    }

    /**
     * Returns the parsed value of the first header whose name matches exactly. Any value other
     * than "true", ignoring case, gives false, and so does a missing header.
     */
    private boolean isForceReload(Request2.Header2[] headers)
    {
        for (Request2.Header2 header : headers)
        {
            if (header.name.equals(FORCE_RELOAD_HEADER))
            {
                return Boolean.parseBoolean(header.value);
            }
        }
        return false;
    }

    /**
     * Drops items matched by LauncherUtils.ItemMatcher against the saved list, then maps the rest
     * to their ids.
     */
    private String[] collectIds(List<WebApp> items)
    {
        items = CollectionUtils.filterNotList(items, new LauncherUtils.ItemMatcher(LauncherUtils.getSavedItems()));
        List<String> ids = CollectionUtils.map(items, new LauncherUtils.ItemIdMapper());
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Builds {"req":"getApps","reqBody":{"chKey":<stored change key>}}.
     */
    private JSONObject buildGetAppsRequest()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("req", "getApps");
            JSONObject reqBodyJSONObject = new JSONObject();
            reqBodyJSONObject.put("chKey", LauncherPrefs.getWebAppsChangeKey());
            jsonObject.put("reqBody", reqBodyJSONObject);
        }
        catch (JSONException e)
        {
            LauncherLog.infoTagged(this, TAG, "JSONException occured when updating presence subscription.");
        }
        return jsonObject;
    }

    /**
     * Public entry point. Each call replaces iconCache and delivers saved data to the listener
     * before any network work starts.
     */
    public void loadWebApps(WebAppsListener listener, boolean force)
    {
        LauncherLog.infoTagged(this, "loadWebApps", "force:" + force);
        iconCache = new BitmapStore(HostingApp.getInstance().getContext(), "webAppsIcons");
        // cached apps are delivered first, then the server is asked for updates
        loadFromCache(listener);
        // Passing the same flag twice means a forced call always contacts the server and shows the
        // reload toast when the reply arrives.
        loadFromServer(force, force, listener);
    }

    /**
     * Posts the token registration without the reload header, and the caller's callback receives
     * the raw response.
     */
    public void registerGnpToken(String gnpToken, ResponseCallback callback)
    {
        JSONObject getAppsBody = buildRegisterGnpRequest(gnpToken);
        Request2 request = Request2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests", buildHeaders(false),
                                         new RequestBody(ContentType2.JSON, getAppsBody));
        HttpClientProvider.getInstance().execute(request, requestQueue, callback);
    }

    // Prefixes urls that have no scheme with "http"
    private static class UrlNormalizer implements CollectionUtils.Function<WebApp, WebApp>
    {

        @Override
        public WebApp apply(WebApp input)
        {
            String url = input.getExtras().getUrl();
            try
            {
                String scheme = Uri.parse(url).getScheme();
                if (TextUtils.isEmpty(scheme))
                {
                    String newUrl = new URL("http", url, "").toString();
                    input.getExtras().setUrl(newUrl);
                }
            }
            catch (MalformedURLException e)
            {
                // url is left unchanged
            }
            catch (NullPointerException npe)
            {
                // url is left unchanged
            }
            return input;
        }
    }
}
