/*
 * Sort choices, each pairing a server field name with a direction flag; the getters return both as
 * strings.
 */
package com.valnoro.android.watchdoxapi;

public enum Sort {
    BY_NAME("NAME", false),
    BY_NAME_DEC("NAME", true),
    BY_DATE("LAST_UPDATED", true),
    BY_DATE_DEC("LAST_UPDATED", false),
    BY_MODIFIED_DATE("MODIFIED_DATE", true),
    BY_SCORE("SCORE", false),
    BY_STARRED_DATE("STARRED_DATE", true),
    BY_STARRED_DATE_DEC("STARRED_DATE", false);

    final String field;
    final boolean ascending;

    Sort(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    public String getField() {
        return field;
    }

    /**
     * Boolean.toString gives "true" or "false". BY_NAME carries false and BY_NAME_DEC carries
     * true, so read the flag from the constructor arguments, not from the suffix.
     */
    public String getAscending() {
        return Boolean.toString(ascending);
    }
}
