/*
 * Wraps the external repository identifier of a document; it is exposed through a getter only and
 * is null until filled.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentExternalRepositoryDataJson extends BaseJson {
    private ExternalRepositoryIdResultJson externalIdentifier;

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }
}
