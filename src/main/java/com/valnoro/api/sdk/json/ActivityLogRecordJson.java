/*
 * One activity log entry: what was done (action type, activity, details), who and where (email,
 * ip, location, device), when, and on which document and version. Every field has a getter and
 * none has a setter, so the class itself offers no way to fill them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class ActivityLogRecordJson extends BaseJson {
    private String actionType;
    private String activity;
    private String details;
    private String device;
    private String documentUuid;
    private String email;
    private String ip;
    private String location;
    /**
     * The getter hands back this same mutable Date, so a caller that changes it changes the
     * record.
     */
    private Date time;
    private String versionUuid;

    public String getActionType() {
        return actionType;
    }

    public String getActivity() {
        return activity;
    }

    public String getDetails() {
        return details;
    }

    public String getDevice() {
        return device;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public String getEmail() {
        return email;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public Date getTime() {
        return time;
    }

    public String getVersionUuid() {
        return versionUuid;
    }
}
