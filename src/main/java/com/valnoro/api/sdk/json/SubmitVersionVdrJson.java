/*
 * Request body holding the same fields as SubmitVersionSdsJson plus a roomId: content, document
 * and version guids, a device type, a mail subject and message, and a sendMail flag. Each is set
 * through a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class SubmitVersionVdrJson extends BaseJson {
    private String contentGuid;
    private DeviceType deviceType;
    private String docGuid;
    private String mailMessage;
    private String mailSubject;
    private Integer roomId;
    private boolean sendMail;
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

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    /**
     * Takes a primitive int. Before any call roomId is null; after one it holds a boxed value that
     * this setter cannot clear back to null.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public void setVersionGuid(String versionGuid) {
        this.versionGuid = versionGuid;
    }
}
