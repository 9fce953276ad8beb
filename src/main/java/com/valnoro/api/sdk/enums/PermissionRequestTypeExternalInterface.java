/*
 * Subset of PermissionRequestType used by both add-permission request classes here.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestTypeExternalInterface {
    COMMENT,
    TIME_EXTENSION,
    VIEW
}
