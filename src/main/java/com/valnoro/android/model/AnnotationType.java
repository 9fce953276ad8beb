package com.valnoro.android.model;

/**
 * Kinds of annotation; the ordinal is what the local database stores.
 */
public enum AnnotationType {
    TEXT_COMMENT, HIGHLIGHT, FREE_DRAWING, LINE, ERASER, NONE
}
