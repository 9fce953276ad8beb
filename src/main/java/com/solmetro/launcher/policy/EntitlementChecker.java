/*
 * Singleton cache of three feature entitlements, all starting false. requestEntitlements sends one
 * query per feature and records each returned request id against its feature;
 * onReceivedEntitlementVersions matches the reply by id, stores the outcome and notifies weakly
 * held listeners only when the value flips. Every method touching state is synchronized on the
 * instance, so listeners run while that lock is held.
 */
package com.solmetro.launcher.policy;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntitlementChecker implements GDEntitlementVersionsRequestCallback {

    public interface EntitlementListener {
        void onEntitlementChanged(String entitlement, boolean isEntitled);
    }

    /**
     * The nested holder defers building the instance until getInstance first runs, relying on
     * thread-safe class initialization.
     */
    private static final class EntitlementCheckerHolder {
        private static final EntitlementChecker INSTANCE = new EntitlementChecker();
    }

    private Map<String, Boolean> entitlements = new HashMap<String, Boolean>() {{
        put("com.solmetro.feature.appstore", false);
        put("com.garrobex.feature.appstore", false);
        put("com.garrobex.feature.validatebemscertificate", false);
    }};

    /**
     * Maps each outstanding request id to the feature it asked about; replies with an unknown id
     * are ignored.
     */
    private Map<Integer, String> pendingRequests = new HashMap<>();

    private List<WeakReference<EntitlementListener>> listeners = new ArrayList<>();

    public static EntitlementChecker getInstance() {
        return EntitlementCheckerHolder.INSTANCE;
    }

    private synchronized void notifyListeners(String entitlement, boolean isEntitled) {
        Iterator<WeakReference<EntitlementListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            EntitlementListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onEntitlementChanged(entitlement, isEntitled);
        }
    }

    public static void refresh() {
        getInstance().requestEntitlements();
    }

    public synchronized void addListener(EntitlementListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized boolean isEntitled(String feature) {
        // Precondition: feature must be one of the preset keys, since unboxing a missing entry
        // throws NullPointerException.
        return entitlements.get(feature);
    }

    public synchronized void requestEntitlements() {
        int requestId;
        // The callback is synchronized on this same lock, so a reply on another thread waits until
        // these ids are recorded.
        requestId = GDAndroid.getInstance().getEntitlementVersions("com.solmetro.feature.appstore", this);
        pendingRequests.put(requestId, "com.solmetro.feature.appstore");

        requestId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.appstore", this);
        pendingRequests.put(requestId, "com.garrobex.feature.appstore");

        requestId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.validatebemscertificate", this);
        pendingRequests.put(requestId, "com.garrobex.feature.validatebemscertificate");
    }

    @Override
    public synchronized void onReceivedEntitlementVersions(int requestId, int statusCode, List<GDVersion> list) {
        String entitlement = pendingRequests.get(requestId);
        if (entitlement != null) {
            pendingRequests.remove(requestId);
            // Entitled when the request succeeded and at least one version is granted
            boolean isEntitled = statusCode == 0 && !list.isEmpty();
            // put returns the previous value; e.g. stored false and a successful reply with
            // versions gives true != false, so listeners hear true, while an identical second
            // reply notifies nobody.
            if (isEntitled != entitlements.put(entitlement, isEntitled)) {
                notifyListeners(entitlement, isEntitled);
            }
        }
    }
}
