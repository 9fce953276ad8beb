/*
 * Six capabilities an organization may hold, such as room creation and editing.
 */
package com.valnoro.api.sdk.enums;

public enum OrgCapabilityType {
    CREATE_INBOUND_TRANSIENT_ROOM,
    CREATE_ROOM_VDR,
    EDIT_APP_MAY_USE_LIBRE_OFFICE,
    EDIT_APP_MAY_USE_MS_OFFICE,
    MOBILE_EDITING,
    POST_DOC_SDS
}
