/*
 * Names an item by its id in an external repository together with the repository type; both values
 * are read-only here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

public class ExternalRepositoryIdRequestJson extends BaseJson {
    private String externalId;
    private ExternalRepositoryType externalRepository;

    public String getExternalId() {
        return externalId;
    }

    public ExternalRepositoryType getExternalRepository() {
        return externalRepository;
    }
}
