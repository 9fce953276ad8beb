/*
 * FULL is the only success level, as BulkOperationResultJson reports it.
 */
package com.valnoro.api.sdk.enums;

public enum SuccessLevel {
    FULL
}
