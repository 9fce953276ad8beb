/*
 * Its one constant limits a filter's scope to a specific folder.
 */
package com.valnoro.api.sdk.enums;

public enum ApiFilterScope {
    SPECIFIC_FOLDER
}
