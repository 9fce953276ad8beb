/*
 * Six search filters: item kinds file, folder, workspace, and from, to, by.
 */
package com.valnoro.api.sdk.enums;

public enum SearchFilter {
    FILE,
    FOLDER,
    WORKSPACE,
    FROM,
    TO,
    BY
}
