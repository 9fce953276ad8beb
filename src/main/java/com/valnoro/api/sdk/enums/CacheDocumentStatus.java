/*
 * Its only constant, NOT_EXIST, marks a document absent from the cache.
 */
package com.valnoro.api.sdk.enums;

public enum CacheDocumentStatus {
    NOT_EXIST
}
