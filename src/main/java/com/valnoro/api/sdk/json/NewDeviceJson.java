/*
 * Read-only pair of a device string and a sync URL string, exposed only through getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class NewDeviceJson extends BaseJson {
    private String device;
    private String webappSyncUrl;

    public String getDevice() {
        return device;
    }

    public String getWebappSyncUrl() {
        return webappSyncUrl;
    }
}
