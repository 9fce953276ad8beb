package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;

import java.util.Collection;

/**
 * Enables the annotation record list of {@link DocumentAnnotationsListJson} (the
 * {@code getAnnotationRecordJsons()} method) to be read from the cached attribute map.
 */
public class DocumentAnnotationsListJsonCached extends DocumentAnnotationsListJson {
    public
    @Override
    Collection<DocumentAnnotationsListRecordJson> getAnnotationRecordJsons() {
        // Unchecked cast: element types are not verified here, so a wrong element type fails only
        // when an element is used.
        return (Collection<DocumentAnnotationsListRecordJson>) this.getFromMapAndUpdateAttribute();
    }
}
