/*
 * Parses server properties JSON into a ServerProperties object, setting the appliance flag,
 * revision and version only when each key is present. JSON errors are logged and not thrown.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.WDLog;
import com.valnoro.android.model.ServerProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPropertiesJsonParser {
    public static ServerProperties parse(String jsonStr)  {
        if (jsonStr == null)
            return null;

        ServerProperties serverProperties = null;
        try {
            serverProperties = new ServerProperties();
            final JSONObject json = new JSONObject(jsonStr);
            //Parse the serverProperties
            if (json.has("isAppliance"))
                serverProperties.setAppliance(json.getBoolean("isAppliance"));

            if(json.has("serverRevision"))
                serverProperties.setServerRevision(json.getInt("serverRevision"));
			if (json.has("serverVersion"))
				serverProperties.setServerVersion(json.getString("serverVersion"));
			
        } catch (JSONException e) {
			WDLog.getLog().printStackTrace(e);
        }

        // After a parse failure this still returns the object created before parsing, empty or
        // partly filled, and not null.
        return serverProperties;
    }
}
