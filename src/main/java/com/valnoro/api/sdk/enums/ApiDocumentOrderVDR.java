/*
 * Three sort keys for VDR document lists: update time, name, score.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentOrderVDR {
    LAST_UPDATED,
    NAME,
    SCORE
}
