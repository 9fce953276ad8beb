package com.valnoro.android.model;

import com.valnoro.api.sdk.json.OrganizationPolicyJson;

/**
 * The organization's limit on the files that may be kept offline or opened on the device: the
 * largest size in MB (policy attribute "maxSyncFileSizeMB", 0 or absent for no limit). It stands
 * where callers expect the organization's policy JSON.
 */
public class OrganizationSyncPolicy extends OrganizationPolicyJson {

    private int maxSizeMB;

    public OrganizationSyncPolicy(OrganizationPolicyJson policy) {
        Object max = policy == null ? null : policy.getMap().get("maxSyncFileSizeMB");
        if (max instanceof Number) {
            maxSizeMB = ((Number) max).intValue();
        }
    }

    public Integer getMaxSizeMB() {
        return maxSizeMB;
    }
}
