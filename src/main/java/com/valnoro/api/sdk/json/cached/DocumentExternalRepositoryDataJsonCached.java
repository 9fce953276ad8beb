package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;

/**
 * <p>Enables the external identifier object of
 * {@link DocumentExternalRepositoryDataJson} to be read from the cached attribute map.</p>
 */
public class DocumentExternalRepositoryDataJsonCached extends DocumentExternalRepositoryDataJson {
    public
    @Override
    ExternalRepositoryIdResultJson getExternalIdentifier() {
        // A stored value of another type throws ClassCastException here; null is returned as null.
        return (ExternalRepositoryIdResultJson) this.getFromMapAndUpdateAttribute();
    }
}
