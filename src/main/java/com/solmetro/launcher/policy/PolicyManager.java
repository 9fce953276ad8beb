/*
 * Singleton that decides whether apps are restricted, keyed by "prefix.name", from two maps:
 * internal policies supplied by the hosting app and external ones fetched through PolicySync, plus
 * a cache of marker strings, all mirrored in preferences. Construction fixes the package name,
 * loads the cached maps and subscribes to policy-update events; each event copies the hosting
 * app's policies into the internal map, saves and uploads them, then tells the listener. sync,
 * removeMarker and uploadMarker start store work whose results return through the three
 * PolicyHandler callbacks.
 */
package com.solmetro.launcher.policy;

import android.text.TextUtils;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherButton;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.sections.AppIdentity;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PolicyManager implements PolicyHandler {

    private static final class PolicyManagerHolder {
        private static final PolicyManager INSTANCE = new PolicyManager();
    }

    private static final PolicyInterceptor STUB_INTERCEPTOR = new PolicyInterceptor() {
        @Override
        public void intercept(Policies policies) {
            LauncherLog.verbose(PolicyInterceptor.class, "stub interceptor was called.");
        }
    };

    /**
     * Defaults to a stub that only logs, so onPoliciesSynced can call intercept without a null
     * check.
     */
    private PolicyInterceptor interceptor = STUB_INTERCEPTOR;
    private String packageName;
    private WeakReference<PolicyChangeListener> listener;

    /**
     * Hosting-app policies, replaced wholesale on each refresh; the external map holds fetched
     * policies whose keys do not start with this package's prefix.
     */
    private HashMap<String, Boolean> internalPolicies;
    private HashMap<String, Boolean> externalPolicies;

    private Map<String, String> markers;

    private PolicySync sync;

    private PolicyManager() {
        resolvePackageName();
        // Created before refreshFromHostingApp below, which uploads through it.
        sync = new PolicySync(this);

        // When the hosting app already has policies, an empty map is made for
        // refreshFromHostingApp to fill, since it skips a null map; otherwise the cached set is
        // loaded.
        if (HostingApp.getInstance().getSectionPolicies() != null) {
            if (internalPolicies == null) {
                internalPolicies = new HashMap<>();
            }

            refreshFromHostingApp();
        } else {
            this.internalPolicies = loadPolicies(LauncherPrefs.PolicySection.INTERNAL);
        }
        this.externalPolicies = loadPolicies(LauncherPrefs.PolicySection.EXTERNAL);
        this.markers = loadMarkers();

        // From here on, each gd_policy_update event reruns refreshFromHostingApp.
        Observable.subscribe(policyObserver, Observable.Event.class, "gd_policy_update");
    }

    public static PolicyManager getInstance() {
        return PolicyManagerHolder.INSTANCE;
    }

    private static Policies buildPolicies(String packageName, Map<String, Boolean> policies) {
        return new Policies(packageName, policies, Collections.<String, String>emptyMap());
    }

    private HashMap<String, Boolean> loadPolicies(LauncherPrefs.PolicySection section) {
        HashMap<String, Boolean> policies = LauncherPrefs.getSectionPolicies(section);
        // A missing cache yields an empty mutable map, so later clear and put calls work.
        return policies == null ? new HashMap<String, Boolean>() : policies;
    }

    private void saveMarkers(Map<String, String> markers) {
        this.markers.clear();
        this.markers.putAll(markers);
        LauncherPrefs.setMarkerServiceCache(this.markers);
    }

    private static Policies buildMarkerPolicies(String id, String key) {
        Map<String, String> markers = new HashMap<>();
        markers.put(id, key);
        return new Policies(null, Collections.<String, Boolean>emptyMap(), markers);
    }

    private String markerKey(AppIdentity identity) {
        // e.g. prefix "com.app" and name "mail" give "com.app.mail", the key looked up in both
        // policy maps.
        return String.format("%s.%s", identity.getPolicyPrefix(), identity.getPolicyName());
    }

    private void saveExternalPolicies(Map<String, Boolean> dmPolicies) {
        externalPolicies.clear();
        // Policies of this app itself are kept in the internal set
        String prefix = packageName + ".";
        for (Map.Entry<String, Boolean> policy : dmPolicies.entrySet()) {
            if (policy.getKey().startsWith(prefix)) {
                continue;
            }
            externalPolicies.put(policy.getKey(), policy.getValue());
        }
        LauncherPrefs.setSectionPolicies(LauncherPrefs.PolicySection.EXTERNAL, externalPolicies);
    }

    private void resolvePackageName() {
        try {
            packageName = HostingApp.getInstance().getContext().getPackageName();
        } catch (HostingApp.UninitializedException e) {
            LauncherLog.debug(PolicyManager.class, e.getMessage());
            // Falls back to the name LauncherButton supplies when the hosting app is not
            // initialized.
            packageName = LauncherButton.getPackageName();
        }
        // An empty or null name is fatal, since policy keys and uploads depend on it.
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("Package name is not set. Launcher is not initialized properly.");
        }
    }

    private Map<String, String> loadMarkers() {
        Map<String, String> cache = LauncherPrefs.getMarkerServiceCache();
        return cache == null ? new HashMap<String, String>() : cache;
    }

    private final Observable.Observer<Observable.Event> policyObserver = new Observable.Observer<Observable.Event>() {
        @Override
        public void notifyObserver(Observable.Event e) {
            refreshFromHostingApp();
        }
    };

    private void notifyListener() {
        PolicyChangeListener changeListener = listener == null ? null : listener.get();
        if (changeListener != null) {
            LauncherLog.verbose(PolicyManager.class, "Notify listener about policies update");
            changeListener.onPoliciesChanged();
        }
    }

    private synchronized void refreshFromHostingApp() {

        LauncherLog.info(PolicyManager.class, "Getting policies from HostingApp");
        Map<String, Boolean> m = HostingApp.getInstance().getSectionPolicies();

        // Without hosting-app policies the cached internal set is left as it is.
        if (m == null || internalPolicies == null) {
            LauncherLog.info(PolicyManager.class, "HostingApp didn't provide policies. Skip update.");
            return;
        }

        // Replaces the whole internal set, then persists it and uploads it under this package's id
        // before notifying.
        internalPolicies.clear();
        internalPolicies.putAll(m);
        LauncherPrefs.setSectionPolicies(LauncherPrefs.PolicySection.INTERNAL, internalPolicies);
        sync.uploadPolicies(buildPolicies(packageName, internalPolicies));

        if (listener != null) {
            PolicyChangeListener changeListener = listener.get();
            if (changeListener != null) {
                LauncherLog.info(PolicyManager.class, "Policies updating... Notifying listener.");
                changeListener.onPoliciesChanged();
            }
        }
    }

    public void setInterceptor(PolicyInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setListener(PolicyChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public synchronized void onPoliciesReceived(Policies result) {
        if (result == null) {
            return;
        }

        LauncherLog.info(PolicyManager.class, "Policies set received from GEMS server");

        saveExternalPolicies(result.getPolicies());

        saveMarkers(result.getMarkers());

        notifyListener();

    }

    @Override
    public void onPoliciesSynced(Policies policies, boolean success) {
        if (success) {
            interceptor.intercept(policies);
        } else {
            // Marker uploads are built with a null id, which is how a failure gets labelled marker
            // or policies.
            boolean isMarker = policies.getId() == null;
            LauncherLog.info(PolicyManager.class, "Failed to update " + (isMarker ? "marker" : "policies") + "data");
        }
    }

    public void removeMarker(String key) {
        // Remove markers for App
        sync.deleteMarker(key);
    }

    public void uploadMarker(String id, String key) {
        // Sent as a policy set with no id, no policies and a single marker entry.
        sync.uploadPolicies(buildMarkerPolicies(id, key));
    }

    /**
     * True for apps outside policy control; otherwise true only when either map holds true for the
     * app's key, so an absent key means not restricted.
     */
    public synchronized boolean isRestricted(AppIdentity app) {
        if (!app.isPolicyControlled()) {
            return true;
        }

        String key = markerKey(app);
        // && binds tighter than ||, so each map is checked on its own, and containsKey guards the
        // unboxing of get.
        return internalPolicies != null && internalPolicies.containsKey(key) && internalPolicies.get(key)
                || externalPolicies != null && externalPolicies.containsKey(key) && externalPolicies.get(key);
    }

    public String getMarker(String key) {
        return markers.get(key);
    }

    public void sync() {
        sync.requestPolicies();
    }

    @Override
    public void onMarkerRemoved(String key) {
        // Called from PolicySync once the store reports the removal; the local cache and
        // preferences follow.
        markers.remove(key);
        LauncherPrefs.setMarkerServiceCache(markers);
    }

}
