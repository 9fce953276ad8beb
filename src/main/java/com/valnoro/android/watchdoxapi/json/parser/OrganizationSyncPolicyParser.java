/*
 * Returns null for every input: a null string returns early, and any other string is never read.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.OrganizationSyncPolicy;

public class OrganizationSyncPolicyParser {

    public static OrganizationSyncPolicy parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return null;

        OrganizationSyncPolicy policy = null;

        return policy;

    }
}
