package com.valnoro.api.sdk.enums;

/**
 * Names of the permission templates, as the server names them.
 */
public enum PermissionTemplateNameRequest {
    FULL_ACCESS,
    CONTROLLED_FULL,
    CONTROLLED_PRINT_EDIT,
    CONTROLLED_EDIT,
    CONTROLLED_PRINT,
    CONTROLLED,
    PRINT,
    ONLINE_VIEW,
    SPOTLIGHT_VIEW
}
