/*
 * Reads the license string from a JSON object into a LicenseWrapper and leaves it unset when the
 * key is absent. Null input returns null, and bad JSON throws.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.LicenseWrapper;

import org.json.JSONObject;

public class LicenseWrapperJsonParser {

    public static LicenseWrapper parse(String jsonStr) throws org.json.JSONException{
        if (jsonStr == null)
            return  null;

        final JSONObject json = new JSONObject(jsonStr);
        LicenseWrapper license = new LicenseWrapper();

        if (json.has("license"))
            license.setLicense(json.getString("license"));

        return license;
    }
}
