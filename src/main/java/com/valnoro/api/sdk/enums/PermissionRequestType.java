/*
 * Five kinds of permission request, with NONE for no request kind.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestType {
    COMMENT,
    NONE,
    PRINT,
    TIME_EXTENSION,
    VIEW
}
