/*
 * Request body for the encrypted download: the uuid of the item and the kind of device asking.
 * Both values are filled by setters before the body is sent.
 */
package com.valnoro.android.model;

/**
 * Body of the encrypted download call.
 */
public class DownloadEncryptedJson extends BaseModel {

    /**
     * Device type string for this Android client, for use with setDeviceType.
     */
    public static final String ANDROID_DEVICE_TYPE = "ANDROID";

    private String uuid;
    private String deviceType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
