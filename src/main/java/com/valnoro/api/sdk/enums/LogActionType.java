package com.valnoro.api.sdk.enums;

/**
 * Shares its constant names with CreateActivityLogRecord.LogActionType, which is mapped by name.
 */
public enum LogActionType {
    VIEW,
    OPENED_ON_EXTENAL_APP,
    CREATED_ANNOTATED_VERSION,
    UPDATED_ANNOTATED_VERSION
}
