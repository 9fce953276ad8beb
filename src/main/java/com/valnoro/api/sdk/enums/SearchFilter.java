package com.valnoro.api.sdk.enums;

public enum SearchFilter {
    BY,
    FILE,
    FOLDER,
    FROM,
    TO,
    WORKSPACE
}
