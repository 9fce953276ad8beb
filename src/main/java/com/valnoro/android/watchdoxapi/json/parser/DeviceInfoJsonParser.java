package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJsonParser {

    /**
     * parse json string to DeviceInfo Object
     * @param jsonStr json string to parse
     * @return DeviceInfo object
     * @throws JSONException
     */
    public static DeviceInfo parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return  null;

        final JSONObject json = new JSONObject(jsonStr);

        DeviceInfo info = new DeviceInfo();
        // Both keys are optional. A missing key leaves that DeviceInfo field unset, and an empty
        // object still yields a DeviceInfo.
        if (json.has("device"))
            info.setDevice(json.getString("device"));

        if (json.has("webappSyncUrl"))
            info.setWebappSyncUrl(json.getString("webappSyncUrl"));

        return info;
    }

}
