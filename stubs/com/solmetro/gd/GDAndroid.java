// Stand-in for the secure-container platform's GDAndroid entry point. The real platform signs the user in to the
// enterprise container and then authorizes the app; this one authorizes at once, answers the app config and policy
// from maps a run or test fills in (seeded from the system properties gd.userId and gd.workspacesSite), hands
// preferences and receivers to Android (making its container store, a database file, once the app stores a value),
// and offers no other container apps, services or entitlements.
package com.solmetro.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class GDAndroid {

    private static final GDAndroid INSTANCE = new GDAndroid();

    private final Map<String, Object> config = new HashMap<>();
    private final Map<String, Object> policy = new HashMap<>();
    private Context context;
    private int lastRequestId;

    private GDAndroid() {
        config.put("userId", System.getProperty("gd.userId", ""));
        config.put("copyPasteOn", Boolean.FALSE);
        config.put("preventPasteFromNonGDApps", Boolean.FALSE);
        if (System.getProperty("gd.workspacesSite") != null) {
            policy.put("workspacesSite", System.getProperty("gd.workspacesSite"));
        }
        policy.put("update", new HashMap<String, Object>());
        policy.put("cameraAndGallery", Boolean.TRUE);
    }

    public static GDAndroid getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "0.0.0-standin";
    }

    /** The container is open at once: an activity that listens hears onAuthorized() from the main looper. */
    public void activityInit(Activity activity) {
        context = activity.getApplicationContext();
        if (activity instanceof GDStateListener) {
            authorize((GDStateListener) activity);
        }
    }

    public void setGDStateListener(GDStateListener listener) {
        if (listener instanceof Context) {
            context = ((Context) listener).getApplicationContext();
        }
        authorize(listener);
    }

    private void authorize(final GDStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthorized();
            }
        });
    }

    /** The live config map (keys userId, copyPasteOn, preventPasteFromNonGDApps); a run may change it. */
    public Map<String, Object> getApplicationConfig() {
        return config;
    }

    /** The live policy map (workspacesSite, update, cameraAndGallery); a run may change it. */
    public Map<String, Object> getApplicationPolicy() {
        return policy;
    }

    /** The policy as indented JSON text, as the platform hands it over. */
    public String getApplicationPolicyString() {
        try {
            return new JSONObject(policy).toString(2);
        } catch (JSONException e) {
            return "{}";
        }
    }

    public Vector<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceType type) {
        return new Vector<>();
    }

    public Vector<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceProviderType type) {
        return new Vector<>();
    }

    public Vector<GDServiceProvider> getServiceProviders() {
        return new Vector<>();
    }

    /** No entitlement is granted: the callback hears success with no versions. */
    public int getEntitlementVersions(String entitlementId, final GDEntitlementVersionsRequestCallback callback) {
        final int requestId = ++lastRequestId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceivedEntitlementVersions(requestId, 0, Collections.<GDVersion>emptyList());
            }
        });
        return requestId;
    }

    /** The container's preferences: the first value the app stores in them makes the platform's container store. */
    public SharedPreferences getGDSharedPreferences(String name, int mode) {
        SharedPreferences preferences = context.getSharedPreferences(name, mode);
        preferences.registerOnSharedPreferenceChangeListener(store);
        return preferences;
    }

    /** The platform keeps what the app stores in the container in a database of its own, in the app's databases folder. */
    private final SharedPreferences.OnSharedPreferenceChangeListener store = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            context.openOrCreateDatabase("gdcontainer.db", Context.MODE_PRIVATE, null).close();
        }
    };

    /** The platform's own broadcasts stay inside the app. */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The application context the stand-in was handed, or null before any init (used by the other stand-ins). */
    public Context getContext() {
        return context;
    }

    /** The app's id in the container: its package name. (Added by gdlib for the library's ActivationDelegate.) */
    public String getApplicationId() {
        return context == null ? null : context.getPackageName();
    }

    /** The app's version name from its package. (Added by gdlib for the library's ActivationDelegate.) */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
