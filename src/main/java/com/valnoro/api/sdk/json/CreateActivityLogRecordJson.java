/*
 * Holds one activity log record, made of an application name, an action type and two timestamps,
 * written through setters only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class CreateActivityLogRecordJson extends BaseJson {
    private String application;
    /**
     * clientDate and date are separate fields, and nothing here derives one from the other.
     */
    private Date clientDate;
    private Date date;
    private LogActionType type;

    public void setApplication(String application) {
        this.application = application;
    }

    public void setClientDate(Date clientDate) {
        this.clientDate = clientDate;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setType(LogActionType type) {
        this.type = type;
    }
}
