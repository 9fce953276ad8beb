/*
 * Seven constants naming document kinds; the last marks an undefined secure-transfer kind.
 */
package com.valnoro.api.sdk.common;

public enum DocumentType {
    PDF,
    WORD,
    EXCEL,
    POWERPOINT,
    IMAGE,
    TEXT,
    UNDEFINED_SECURE_TRANSFER
}
