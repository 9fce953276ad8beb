/*
 * Serves the id and items through getFromMapAndUpdateAttribute, casting each result to the
 * inherited getter's declared type instead of reading parent fields.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalDataItemJson;
import com.valnoro.api.sdk.json.RoomExternalDataJson;

import java.util.Set;

/**
 * Reads {@link RoomExternalDataJson} fields from the cached attribute map.
 */
public class RoomExternalDataJsonCached extends RoomExternalDataJson {
    public
    @Override
    Integer getId() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    Set<ExternalDataItemJson> getItems() {
        // The Set cast is unchecked, so a wrong element type only fails when an element is read.
        return (Set<ExternalDataItemJson>) this.getFromMapAndUpdateAttribute();
    }
}
