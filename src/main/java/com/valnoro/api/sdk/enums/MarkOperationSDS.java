/*
 * HIDE is the one mark operation offered for SDS items.
 */
package com.valnoro.api.sdk.enums;

public enum MarkOperationSDS {
    HIDE
}
