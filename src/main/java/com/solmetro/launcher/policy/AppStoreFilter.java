/*
 * Gates app-store apps: a package name matching one of the patterns is allowed only while its
 * paired entitlement holds in the EntitlementChecker. Any entitlement change reported by the
 * checker is forwarded to one weakly held PolicyChangeListener, and refresh only starts a re-query
 * whose results arrive later through that callback.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.sections.AppIdentity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppStoreFilter implements EntitlementChecker.EntitlementListener {

    private static final Map<String, Pattern> APPSTORE_PATTERNS = new HashMap<String, Pattern>() {{
        put("com.solmetro.feature.appstore", Pattern.compile("com\\.good\\.(gdgma)?(goodaccess\\.enterprise)?(android\\.gdagent)?\\.appstore"));
        put("com.garrobex.feature.appstore", Pattern.compile("com\\.rim\\.mobilefusion\\.client(\\.dev)?\\.bbappStore"));
    }};


    private EntitlementChecker checker;
    private WeakReference<PolicyChangeListener> listener;

    public AppStoreFilter(EntitlementChecker checker) {
        this.checker = checker;
        // The checker holds listeners weakly, so this filter gets changes only while something
        // else keeps it alive.
        this.checker.addListener(this);
    }

    public void refresh() {
        checker.requestEntitlements();
    }

    public void setListener(PolicyChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onEntitlementChanged(String entitlement, boolean isEntitled) {
        notifyListener();
    }

    public synchronized boolean isAllowed(AppIdentity app) {
        for (String entitlement : APPSTORE_PATTERNS.keySet()) {
            if (APPSTORE_PATTERNS.get(entitlement).matcher(app.getPackageName()).matches()) {
                return checker.isEntitled(entitlement);
            }
        }
        // Apps matching no pattern are not gated by any entitlement.
        return true;
    }

    public void notifyListener() {
        PolicyChangeListener target = listener != null ? listener.get() : null;
        if (target != null) {
            target.onPoliciesChanged();
        }
    }
}
