/*
 * Parses a JSON string into a KeysWrapper, whose nested userKeys object supplies the private key
 * string. Missing keys are skipped, and a null string yields null.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.KeysWrapper;

import org.json.JSONObject;

public class KeysWrapperJsonParser {

    public static KeysWrapper parse(String jsonStr) throws org.json.JSONException{
        if (jsonStr == null)
            return  null;

        KeysWrapper keysWrapper = new KeysWrapper();

        final JSONObject json = new JSONObject(jsonStr);

        if (json.has("userKeys"))
            keysWrapper.setUserKeys(parseUserKey(json.getJSONObject("userKeys")));

        return keysWrapper;
    }

    private static KeysWrapper.UserKeys parseUserKey(JSONObject json)  throws org.json.JSONException{
        KeysWrapper.UserKeys userKey = null;
        // getJSONObject throws instead of returning null, so this check only matters for a caller
        // that passes null directly.
        if (json != null) {
            userKey = new KeysWrapper.UserKeys();
            if(json.has("privateKey"))
                userKey.setPrivateKey(json.getString("privateKey"));
        }
        return userKey;
    }
}
