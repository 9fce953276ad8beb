/*
 * Request model for logging an action on a document in a transient workspace. The document is
 * named by the room guid plus its path, not by an id. Unlike the other log records, it has no
 * client date.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.enums.LogActionType;

/**
 * Body of the logAction call for a document of an external (transient) workspace.
 */
public class CreateTransientActivityLogRecordJson extends BaseModel {

    private String roomGuid;
    /**
     * Together with roomGuid, this path is the only thing that identifies the document.
     */
    private String documentPath;
    private LogActionType type;
    private String application;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public LogActionType getType() {
        return type;
    }

    public void setType(LogActionType type) {
        this.type = type;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
