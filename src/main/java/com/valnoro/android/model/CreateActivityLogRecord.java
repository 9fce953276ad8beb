/*
 * Request model for logging a document action. Each getter becomes a body field: the action type,
 * the application, and two dates kept as strings. Their format is whatever the caller supplies.
 */
package com.valnoro.android.model;

/**
 * Body of a document's logAction call.
 */
public class CreateActivityLogRecord extends BaseModel {

    /**
     * Names must match com.valnoro.api.sdk.enums.LogActionType (looked up by name).
     */
    public enum LogActionType {
        VIEW, OPENED_ON_EXTENAL_APP, CREATED_ANNOTATED_VERSION, UPDATED_ANNOTATED_VERSION
    }

    /**
     * Uses the nested enum, so the name written is one of the four constants above.
     */
    private LogActionType type;
    private String application;
    /**
     * Both dates are plain strings; nothing here parses or checks them.
     */
    private String clientDate;
    private String date;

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

    public String getClientDate() {
        return clientDate;
    }

    public void setClientDate(String clientDate) {
        this.clientDate = clientDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
