package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.RoomExternalDataJson;
import com.valnoro.api.sdk.json.RoomExternalRepositoryDataJson;

/**
 * <p>Enables the external identifier and room external data fields of {@link RoomExternalRepositoryDataJson}
 * to be read from the cached attribute map.</p>
 */
public class RoomExternalRepositoryDataJsonCached extends RoomExternalRepositoryDataJson {
    public
    @Override
    ExternalRepositoryIdResultJson getExternalIdentifier() {
        // Values of another type throw ClassCastException here; null is returned unchanged.
        return (ExternalRepositoryIdResultJson) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    RoomExternalDataJson getRoomExternalData() {
        // Same rule as above, for RoomExternalDataJson.
        return (RoomExternalDataJson) this.getFromMapAndUpdateAttribute();
    }
}
