/*
 * Request body for submitting one document to a folder. The folder is given both as a string and
 * as an id, along with a document guid and name, a device type, a send-to-default-entities flag
 * and a string for name conflicts. The class has only setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class SubmitDocumentVdrJson extends BaseJson {
    private DeviceType deviceType;
    private String documentGuid;
    private String documentName;
    private String folder;
    private Integer folderId;
    /**
     * This is a primitive, so it stays false unless setSendToDefaultEntities(true) is called.
     */
    private boolean sendToDefaultEntities;
    /**
     * This is typed as String rather than boolean, so callers pass text here, not a flag.
     */
    private String suggestNewNameWhenAlreadyExists;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public void setSendToDefaultEntities(boolean sendToDefaultEntities) {
        this.sendToDefaultEntities = sendToDefaultEntities;
    }

    public void setSuggestNewNameWhenAlreadyExists(String suggestNewNameWhenAlreadyExists) {
        this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists;
    }
}
