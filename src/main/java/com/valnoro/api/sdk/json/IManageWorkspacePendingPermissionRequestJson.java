/*
 * Read-only record of one pending permission request, holding when it was made, its kind as a
 * PermissionRequestType value, who asked and their message. It defines getters and no setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class IManageWorkspacePendingPermissionRequestJson extends BaseJson {
    private Date requestDate;
    private PermissionRequestType requestType;
    private String requesterEmail;
    private String userMessage;

    public Date getRequestDate() {
        return requestDate;
    }

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
