package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.ExchangesPolicy;

import org.json.JSONObject;

public class ExchangesPolicyParser {

    /**
     * Returns null only for null input. Every flag ends up set, so the result never depends on
     * ExchangesPolicy's own defaults. A present value that is neither a boolean nor a
     * "true"/"false" string throws JSONException, and no policy is returned.
     */
    public static ExchangesPolicy parse(String jsonStr)
            throws org.json.JSONException {
        if (jsonStr == null)
            return null;

        final JSONObject json = new JSONObject(jsonStr);

        ExchangesPolicy policy = new ExchangesPolicy();

        // Each key is read on its own, so their order does not matter. A new flag needs one more
        // has/else pair with the same false fallback.
        if (json.has("allowPrintingToPdf")) {
            policy.setAllowPrintingToPdf(json.getBoolean("allowPrintingToPdf"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setAllowPrintingToPdf(false);
        }

        if (json.has("disableCurtain")) {
            policy.setDisableCurtain(json.getBoolean("disableCurtain"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setDisableCurtain(false);
        }

        if (json.has("disablePasscodeLock")) {
            policy.setDisablePasscodeLock(json.getBoolean("disablePasscodeLock"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setDisablePasscodeLock(false);
        }

        if (json.has("allowNonControllableFileTypes")) {
            policy.setAllowNonControllableFileTypes(json.getBoolean("allowNonControllableFileTypes"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setAllowNonControllableFileTypes(false);
        }

        if (json.has("protectImagesInExchangeDocuments")) {
            policy.setProtectImagesInExchangeDocuments(json.getBoolean("protectImagesInExchangeDocuments"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setProtectImagesInExchangeDocuments(false);
        }

        if (json.has("useAutoComplete")) {
            policy.setUseAutoComplete(json.getBoolean("useAutoComplete"));
        } else {
            // if policy was not used it should be assumed to be false
            policy.setUseAutoComplete(false);
        }

        // enableSimpleSharing and simpleSharingDefault are read separately, and each falls back to
        // false independently.
        if (json.has("enableSimpleSharing")) {
            policy.setEnableSimpleSharing(json.getBoolean("enableSimpleSharing"));
        } else {
            // if policy was not used it should be assumed to be false

            policy.setEnableSimpleSharing(false);
        }

        if (json.has("simpleSharingDefault")) {
            policy.setSimpleSharingDefault(json.getBoolean("simpleSharingDefault"));
        } else {
            // if policy was not used it should be assumed to be false

            policy.setSimpleSharingDefault(false);
        }

        if (json.has("disableWdSentItems")) {
            policy.setDisableWdSentItems(json.getBoolean("disableWdSentItems"));
        } else {
            // if policy was not used it should be assumed to be false

            policy.setDisableWdSentItems(false);
        }

        return policy;

    }

}
