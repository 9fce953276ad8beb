/*
 * Callback told when the effective set of policies has changed.
 */
package com.solmetro.launcher.policy;

public interface PolicyChangeListener {
    void onPoliciesChanged();
}
