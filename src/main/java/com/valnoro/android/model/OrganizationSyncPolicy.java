package com.valnoro.android.model;

import com.valnoro.api.sdk.json.OrganizationPolicyJson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The organization's limit on the files that may be kept offline or opened on the device: the
 * largest size in MB (policy attribute "maxSyncFileSizeMB", 0 or absent for no limit). It stands
 * where callers expect the organization's policy JSON.
 */
public class OrganizationSyncPolicy extends OrganizationPolicyJson {

    private int maxSizeMB;

    public OrganizationSyncPolicy(OrganizationPolicyJson policy) {
        if (policy != null) {
            // The policy's rules are its fields, so each one is copied.
            for (Field field : OrganizationPolicyJson.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(this, field.get(policy));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Object max = policy == null ? null : policy.getMap().get("maxSyncFileSizeMB");
        if (max instanceof Number) {
            maxSizeMB = ((Number) max).intValue();
        }
    }

    public Integer getMaxSizeMB() {
        return maxSizeMB;
    }
}
