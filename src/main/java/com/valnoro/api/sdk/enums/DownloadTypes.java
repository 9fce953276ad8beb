/*
 * Two download forms: the original file or a protected copy.
 */
package com.valnoro.api.sdk.enums;

public enum DownloadTypes {
    ORIGINAL,
    PROTECTED
}
