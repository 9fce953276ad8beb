/*
 * ALL is the only filter offered for VDR document lists.
 */
package com.valnoro.api.sdk.enums;

public enum VdrDocumentFilter {
    ALL
}
