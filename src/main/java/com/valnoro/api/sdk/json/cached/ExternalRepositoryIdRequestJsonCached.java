package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdRequestJson;

/**
 * Extends {@link ExternalRepositoryIdRequestJson} so that the external id and
 * external repository values are read from the cached attribute map.
 */
public class ExternalRepositoryIdRequestJsonCached extends ExternalRepositoryIdRequestJson {
    public
    @Override
    String getExternalId() {
        // A stored value of another type throws ClassCastException here; null passes through.
        return (String) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    ExternalRepositoryType getExternalRepository() {
        // Same rule as above, for the ExternalRepositoryType enum.
        return (ExternalRepositoryType) this.getFromMapAndUpdateAttribute();
    }
}
