/*
 * The only constant, ALL_SECURITY_GROUPS, is this type's one non-null value.
 */
package com.valnoro.api.sdk.enums;

public enum ADGroupType {
    ALL_SECURITY_GROUPS
}
