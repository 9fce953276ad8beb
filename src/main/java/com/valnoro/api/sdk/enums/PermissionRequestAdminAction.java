/*
 * An admin's answer to a permission request: approve it or deny it.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestAdminAction {
    APPROVE,
    DENY
}
