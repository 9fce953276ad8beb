/*
 * ERROR is the only PDF conversion status this enum can hold.
 */
package com.valnoro.api.sdk.enums;

public enum PdfConversionStatus {
    ERROR
}
