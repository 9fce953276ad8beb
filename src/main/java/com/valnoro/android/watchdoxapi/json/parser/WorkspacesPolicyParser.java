/*
 * Reads workspace policy flags from JSON into an OrganizationWorkspacesPolicyJson. Each of the six
 * flags is set explicitly to false when its key is missing, so none keeps its initial value. A
 * null string returns null, and malformed JSON or a non-boolean flag value throws JSONException.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkspacesPolicyParser {
    public static OrganizationWorkspacesPolicyJson parse(String jsonStr) throws JSONException {
        if(jsonStr == null)
            return null;

        final JSONObject json = new JSONObject(jsonStr);
        OrganizationWorkspacesPolicyJson orgWorkspacePolicy = new OrganizationWorkspacesPolicyJson();

        if (json.has("allowPrintingToPdf")) {
            orgWorkspacePolicy.setAllowPrintingToPdf(json.getBoolean("allowPrintingToPdf"));
        }
        else {
            // if policy was not used it should be assumed to be false
            orgWorkspacePolicy.setAllowPrintingToPdf(false);
        }

        if (json.has("disableCurtain"))
            orgWorkspacePolicy.setDisableCurtain(json.getBoolean("disableCurtain"));
        else {
            // if policy was not used it should be assumed to be false
            orgWorkspacePolicy.setDisableCurtain(false);
        }

        if (json.has("disablePasscodeLock"))
            orgWorkspacePolicy.setDisablePasscodeLock(json.getBoolean("disablePasscodeLock"));
        else {
            // if policy was not used it should be assumed to be false
            orgWorkspacePolicy.setDisablePasscodeLock(false);
        }

        // getBoolean also accepts the strings "true" and "false" in any case, so a flag sent as
        // text parses instead of throwing.
        if(json.has("allowNonControllableFileTypes"))
            orgWorkspacePolicy.setAllowNonControllableFileTypes(json.getBoolean("allowNonControllableFileTypes"));
        else
            orgWorkspacePolicy.setAllowNonControllableFileTypes(false);

        // The image flag here comes from protectImagesInWorkspaces, whereas the exchange policy
        // parser reads protectImagesInExchangeDocuments.
        if(json.has("protectImagesInWorkspaces"))
            orgWorkspacePolicy.setProtectImagesInWorkspaces(json.getBoolean("protectImagesInWorkspaces"));
        else
            orgWorkspacePolicy.setProtectImagesInWorkspaces(false);

        if(json.has("useAutoComplete"))
            orgWorkspacePolicy.setUseAutoComplete(json.getBoolean("useAutoComplete"));
        else
            orgWorkspacePolicy.setUseAutoComplete(false);

        return orgWorkspacePolicy;
    }
}
