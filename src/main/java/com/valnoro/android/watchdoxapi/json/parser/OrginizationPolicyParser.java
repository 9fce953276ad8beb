package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.OrganizationPolicy;

import org.json.JSONObject;

public class OrginizationPolicyParser {

    /**
     * Returns null only for null input. All five flags are always set, and a missing key becomes
     * false. An empty object therefore denies every annotation-sharing option and opening
     * originals in other apps. A present non-boolean value throws JSONException.
     */
    public static OrganizationPolicy parse(String jsonStr)
            throws org.json.JSONException {
        if (jsonStr == null)
            return null;

        final JSONObject json = new JSONObject(jsonStr);

        OrganizationPolicy policy = new OrganizationPolicy();

        if(json.has("isAllowedToShareAnnotationsWithWorkspaceAdmins")) {
            policy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(json
                    .getBoolean("isAllowedToShareAnnotationsWithWorkspaceAdmins"));
        }
        else {
            // if policy was not used it should be assumed to be false
            policy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(false);
        }

        if(json.has("isAllowedToShareAnnotationsWithAllWorkspaceGroups")) {
            policy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(json
                    .getBoolean("isAllowedToShareAnnotationsWithAllWorkspaceGroups"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(false);
        }

        if(json.has("isAllowedToShareAnnotationsWithSelectedGroups")) {
            policy.setIsAllowedToShareAnnotationsWithSelectedGroups(json
                    .getBoolean("isAllowedToShareAnnotationsWithSelectedGroups"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setIsAllowedToShareAnnotationsWithSelectedGroups(false);
        }

        // The four annotation-sharing targets are independent flags; one being true implies
        // nothing about the others.
        if(json.has("isAllowedToShareAnnotationsWithUsersManually"))
            policy.setIsAllowedToShareAnnotationsWithUsersManually(json.getBoolean("isAllowedToShareAnnotationsWithUsersManually"));
        else
            // if policy was not used it should be assumed to be false
             policy.setIsAllowedToShareAnnotationsWithUsersManually(false);

        if(json.has("allowOpenOriginalsInOtherApps"))
            policy.setAllowOpenOriginalsInOtherApps(json.getBoolean("allowOpenOriginalsInOtherApps"));
        else
            // if policy was not used it should be assumed to be false
            policy.setAllowOpenOriginalsInOtherApps(false);

        return policy;

    }

}
