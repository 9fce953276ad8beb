/*
 * Six places a search can run, from one folder to everywhere.
 */
package com.valnoro.api.sdk.enums;

public enum SearchContext {
    FOLDER,
    GLOBAL,
    INBOX,
    SENT_ITEMS,
    TRANSIENT,
    WORKSPACE
}
