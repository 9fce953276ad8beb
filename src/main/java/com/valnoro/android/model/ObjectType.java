/*
 * Two-value enum that tells a folder apart from a document.
 */
package com.valnoro.android.model;

public enum ObjectType {
    FOLDER, DOCUMENT
}
