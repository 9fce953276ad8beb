/*
 * Pairs an optional id with a map of boolean section policies and a map of string markers; the
 * getters return the maps that were passed in.
 */
package com.solmetro.launcher.models;

import java.util.Collections;
import java.util.Map;

/**
 * Section policies of one app (id = its package) or, with a null id, stored markers.
 */
public class Policies {
    /**
     * Shared empty instance with a null id; its maps are immutable, so putting into them throws.
     */
    public static final Policies EMPTY = new Policies(null, Collections.<String, Boolean>emptyMap(),
            Collections.<String, String>emptyMap());

    private final String id;
    private final Map<String, Boolean> policies;
    private final Map<String, String> markers;

    public Policies(String id, Map<String, Boolean> policies, Map<String, String> markers) {
        this.id = id;
        this.policies = policies;
        this.markers = markers;
    }

    public String getId() {
        return id;
    }

    public Map<String, Boolean> getPolicies() {
        return policies;
    }

    public Map<String, String> getMarkers() {
        return markers;
    }
}
