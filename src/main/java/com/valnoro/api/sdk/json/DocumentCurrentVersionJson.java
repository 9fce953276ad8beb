package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentCurrentVersionJson extends BaseJson {
    private String currentVersionUuid;

    public String getCurrentVersionUuid() {
        return currentVersionUuid;
    }

    public void setCurrentVersionUuid(String currentVersionUuid) {
        this.currentVersionUuid = currentVersionUuid;
    }
}
