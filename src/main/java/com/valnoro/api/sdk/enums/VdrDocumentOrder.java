/*
 * VDR documents sort by document name, last update or modified date.
 */
package com.valnoro.api.sdk.enums;

public enum VdrDocumentOrder {
    DOCUMENT_NAME,
    LAST_UPDATED,
    MODIFIED_DATE
}
