/*
 * Declares an empty class with no fields or methods.
 */
package com.valnoro.connectors.common.enums;

public class DefaultEnum {
}
