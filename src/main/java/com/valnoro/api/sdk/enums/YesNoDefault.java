/*
 * Holds just two constants, NO and YES, in that order.
 */
package com.valnoro.api.sdk.enums;

public enum YesNoDefault {
    NO,
    YES
}
