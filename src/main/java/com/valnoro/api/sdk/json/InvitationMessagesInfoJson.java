/*
 * Read-only bundle of the parts of an invitation message (subject, body, link, the named object
 * and its workspace), offered only through getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class InvitationMessagesInfoJson extends BaseJson {
    private String link;
    private String message;
    private String objectName;
    private String objectType;
    private String subject;
    private String workspaceUuid;

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * The type is a plain string, so no set of allowed values is enforced here.
     */
    public String getObjectType() {
        return objectType;
    }

    public String getSubject() {
        return subject;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }
}
