/*
 * Search results can sort by date, by name or by relevance.
 */
package com.valnoro.api.sdk.enums;

public enum SearchOrder {
    DATE,
    NAME,
    RELEVANCE
}
