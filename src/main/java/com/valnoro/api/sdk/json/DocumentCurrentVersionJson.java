/*
 * Holds a document's current version UUID and that version's update date. The UUID has a getter
 * and a setter, but the date has only a getter, so it cannot be set through this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentCurrentVersionJson extends BaseJson {
    private Date currentDocVersionUpdateDate;
    private String currentVersionUuid;

    public String getCurrentVersionUuid() {
        return currentVersionUuid;
    }

    public void setCurrentVersionUuid(String currentVersionUuid) {
        this.currentVersionUuid = currentVersionUuid;
    }

    public Date getCurrentDocVersionUpdateDate() {
        return currentDocVersionUpdateDate;
    }
}
