/*
 * Two document filters: items the user shared, or items shared with them.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentFilter {
    SHARED_BY_ME,
    SHARED_WITH_ME
}
