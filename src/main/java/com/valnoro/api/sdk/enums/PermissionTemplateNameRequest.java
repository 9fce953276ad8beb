package com.valnoro.api.sdk.enums;

public enum PermissionTemplateNameRequest {
    ONLINE_VIEW
}
