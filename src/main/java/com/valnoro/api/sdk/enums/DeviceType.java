package com.valnoro.api.sdk.enums;

/**
 * App names the server knows (ServerDependentValues API_APP_NAME).
 */
public enum DeviceType {
    ANDROID_APP,
    IOS_APP
}
