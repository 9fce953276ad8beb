// Stand-in for the container library's ContentPolicy: whether the container restricts text content (never here).
package com.solmetro.gd.content_Impl;

public final class ContentPolicy {
    private static final ContentPolicy INSTANCE = new ContentPolicy();

    public static ContentPolicy getInstance() {
        return INSTANCE;
    }



    public boolean isRestricted() {
        return false;
    }
}
