/*
 * Receives policy sync results: fetched sets, upload outcomes and marker removals.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;

public interface PolicyHandler {
    void onPoliciesReceived(Policies result);

    void onPoliciesSynced(Policies policies, boolean success);

    void onMarkerRemoved(String key);
}
