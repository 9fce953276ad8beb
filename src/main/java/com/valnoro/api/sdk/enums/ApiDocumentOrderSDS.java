/*
 * Eight sort keys for SDS document lists, from file name to type.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentOrderSDS {
    FILE_NAME,
    LAST_UPDATED,
    LAST_VIEWED,
    MODIFIED_DATE,
    NAME,
    SCORE,
    SENDER,
    TYPE
}
