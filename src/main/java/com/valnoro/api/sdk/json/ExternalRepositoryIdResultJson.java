/*
 * Result form of an external repository reference, all read-only. It holds the external id, the
 * repository as an ExternalRepositoryShowValue rather than an ExternalRepositoryType, and that
 * repository's UUID.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.connectors.common.BaseJson;

public class ExternalRepositoryIdResultJson extends BaseJson {
    private String externalId;
    private ExternalRepositoryShowValue externalRepository;
    private String externalRepositoryUuid;

    public String getExternalId() {
        return externalId;
    }

    public ExternalRepositoryShowValue getExternalRepository() {
        return externalRepository;
    }

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }
}
