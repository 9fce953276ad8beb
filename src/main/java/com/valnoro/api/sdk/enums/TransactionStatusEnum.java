/*
 * Two transaction states, STARTED and SUCCESS, in that declared order.
 */
package com.valnoro.api.sdk.enums;

public enum TransactionStatusEnum {
    STARTED,
    SUCCESS
}
