/*
 * Pairs an external repository identifier result with a RoomExternalDataJson; both are read-only
 * here and null until assigned from outside.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class RoomExternalRepositoryDataJson extends BaseJson {
    private ExternalRepositoryIdResultJson externalIdentifier;
    private RoomExternalDataJson roomExternalData;

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public RoomExternalDataJson getRoomExternalData() {
        return roomExternalData;
    }
}
