package com.valnoro.mime;

/**
 * <p>An enumeration of general Multi-Purpose Internet Mail Extension (MIME) type file groupings.</p>
 */
public enum MimeGroup {
    /**
     * DEFAULT is declared first, so its ordinal() is 0.
     */
    DEFAULT,
    DOCUMENT,
    SPREADSHEET,
    PRESENTATION,
    AUDIO,
    ARCHIVE,
    IMAGE,
    VIDEO,
    PDF,
    TEXT
}
