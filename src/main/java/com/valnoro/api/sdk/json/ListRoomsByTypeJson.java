/*
 * Mutable request holder for a single external repository uuid, with one getter and one setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListRoomsByTypeJson extends BaseJson {
    private String externalRepositoryUuid;

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }
}
