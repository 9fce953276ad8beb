/*
 * Six line-end shapes for annotations, with LE_NONE for no shape.
 */
package com.valnoro.api.sdk.enums;

public enum AnnotationLineEndStyle {
    LE_SQUARE,
    LE_CIRCLE,
    LE_DIAMOND,
    LE_OPEN_ARROW,
    LE_CLOSED_ARROW,
    LE_NONE
}
