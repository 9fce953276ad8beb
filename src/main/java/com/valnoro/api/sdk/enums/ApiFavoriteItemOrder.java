/*
 * Favorite items sort by modified date, by name or by starred date.
 */
package com.valnoro.api.sdk.enums;

public enum ApiFavoriteItemOrder {
    MODIFIED_DATE,
    NAME,
    STARRED_DATE
}
