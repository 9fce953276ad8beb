package com.valnoro.connectors.common;

/**
 * One message of a server error envelope.
 */
public class ExternalMessageJson extends BaseJson {
    private String action;
    private String text;
    private int code;
    private String severity;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }
}
