package com.valnoro.android.model;

/**
 * One entry of a server error response: numeric code, text and the action the client should take.
 */
public class ErrorDetail extends BaseModel {

    private int code;
    private String text;
    private String action;

    public ErrorDetail() {
    }

    public ErrorDetail(int code, String text, String action) {
        this.code = code;
        this.text = text;
        this.action = action;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }
}
