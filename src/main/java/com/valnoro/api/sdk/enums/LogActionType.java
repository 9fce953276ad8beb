package com.valnoro.api.sdk.enums;

public enum LogActionType {
    VIEW
}
