/*
 * Model carrying two strings, a device and a web app sync URL, through plain getters and setters.
 * Nothing checks them or fills them in here.
 */
package com.valnoro.android.model;

public class DeviceInfo extends BaseModel {

    private String device;
    private String webappSyncUrl;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getWebappSyncUrl() {
        return webappSyncUrl;
    }

    public void setWebappSyncUrl(String webappSyncUrl) {
        this.webappSyncUrl = webappSyncUrl;
    }
}
