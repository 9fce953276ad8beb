package com.valnoro.api.sdk.enums;

public enum DeviceType {
    ANDROID_APP
}
