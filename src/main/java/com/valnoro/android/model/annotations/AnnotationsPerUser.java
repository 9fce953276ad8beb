/*
 * Wraps a map keyed by user address, per the inline comments, to each user's DocumentAnnotations;
 * the map reference passed in is stored and returned as is, not copied.
 */
package com.valnoro.android.model.annotations;

import java.util.Map;

public class AnnotationsPerUser {

    private final Map<String /*user_address*/, DocumentAnnotations> mMap;

    public AnnotationsPerUser(final Map<String/*user_address*/, DocumentAnnotations> map) {
        mMap = map;
    }

    public Map<String/*user_address*/, DocumentAnnotations> getMap() {
        return mMap;
    }
}
