/*
 * Maps a raw content-type header value to a known media type by substring match, falling back to
 * UNKNOWN.
 */
package com.solmetro.launcher.request;

public enum ContentType2 {
    JSON("application/json"),
    IMAGE("image/png"),
    UNKNOWN("unknown"),
    ;

    private final String mimeType;

    ContentType2(String mime) {
        this.mimeType = mime;
    }

    public static ContentType2 parse(String s) {
        if(s == null){
            return ContentType2.UNKNOWN;
        }
        for(ContentType2 ct : ContentType2.values()) {
            // Checked in declaration order, so "application/json; charset=utf-8" yields JSON.
            if (s.contains(ct.mimeType)) {
                return ct;
            }
        }
        return UNKNOWN;
    }

    public String getMimeType(){
        return this.mimeType;
    }
}
