/*
 * Request body for submitting a version identified by content, document and version guids. It is
 * addressed to a room by guid and to a folder by string, and carries a document name, a device
 * type and a mail flag. Every field is set through a setter and none is read back here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class SubmitTransientVersionVdrJson extends BaseJson {
    private String contentGuid;
    private DeviceType deviceType;
    private String docGuid;
    private String documentName;
    private String folder;
    /**
     * This is a primitive, so the mail flag is false unless setIsSendMail is called.
     */
    private boolean isSendMail;
    private String roomGuid;
    private String versionGuid;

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

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public void setVersionGuid(String versionGuid) {
        this.versionGuid = versionGuid;
    }
}
