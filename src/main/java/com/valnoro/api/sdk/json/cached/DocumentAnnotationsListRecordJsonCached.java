/*
 * Overrides two record getters so each value comes from getFromMapAndUpdateAttribute instead of
 * the inherited field, cast to the getter's declared type.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;

import java.util.Date;

/**
 * Enhances the {@link DocumentAnnotationsListRecordJson} JSON POJO object for caching.
 */
public class DocumentAnnotationsListRecordJsonCached extends DocumentAnnotationsListRecordJson {
    public
    @Override
    String getAnnotatingUserAddress() {
        return (String) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    Date getAnnotationUpdateDate() {
        // A null result passes the cast, but a stored value of another type throws
        // ClassCastException.
        return (Date) this.getFromMapAndUpdateAttribute();
    }
}
