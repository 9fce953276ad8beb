/*
 * Holds one message of an error response; Jackson fills the private fields directly because the
 * shared mapper treats fields of any visibility as properties.
 */
package com.valnoro.connectors.common;

/**
 * One message of a server error envelope.
 */
public class ExternalMessageJson extends BaseJson {
    private String action;
    private String text;
    /**
     * Primitive, so a message without a code reads as 0.
     */
    private int code;

    public String getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }
}
