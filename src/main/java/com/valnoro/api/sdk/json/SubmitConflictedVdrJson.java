/*
 * Request body for submitting a conflicted document: content and document guids, a name, a room
 * id, a device type and a mail flag, each set through a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class SubmitConflictedVdrJson extends BaseJson {
    private String contentGuid;
    private DeviceType deviceType;
    private String docGuid;
    private String documentName;
    private Integer roomId;
    private boolean sendMail;

    public void setContentGuid(String contentGuid) {
        this.contentGuid = contentGuid;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDocGuid(String docGuid) {
        this.docGuid = docGuid;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * Takes a primitive int and boxes it into the Integer field. roomId is therefore null until
     * this is called, and this setter cannot reset it to null.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }
}
