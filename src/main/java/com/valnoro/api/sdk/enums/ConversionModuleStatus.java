/*
 * Four states of a conversion: completed, error, still processing or skipped.
 */
package com.valnoro.api.sdk.enums;

public enum ConversionModuleStatus {
    COMPLETED,
    ERROR,
    PROCESSING,
    SKIPPED
}
