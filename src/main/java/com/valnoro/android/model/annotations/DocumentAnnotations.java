/*
 * Groups annotations in a map from an Integer key, by the field name a page, to that page's
 * annotation list; the caller's map is kept and returned directly.
 */
package com.valnoro.android.model.annotations;

import java.util.List;
import java.util.Map;

public class DocumentAnnotations {

    /**
     * Package-private, so classes in this package can read or replace the map without the getter.
     */
    Map<Integer, List<Annotation>> pageAnnotations;

    public DocumentAnnotations(final Map<Integer, List<Annotation>> map) {
        pageAnnotations = map;
    }

    public Map<Integer, List<Annotation>> getPageAnnotations() {
        return pageAnnotations;
    }
}
