package com.valnoro.android.model;

/**
 * State of a folder or document as the server reports it.
 */
public enum Status {
    ACTIVE, DELETED
}
