/*
 * Wraps the error envelope's message list; its elements are declared as ExternalMessageJson, not
 * BaseJson, so they need no "@class" property.
 */
package com.valnoro.connectors.common;

import java.util.List;

/**
 * Server error envelope: {"messages":[{"action":..,"text":..,"code":..}]}.
 */
public class ExternalMessagesJson extends BaseJson {
    private List<ExternalMessageJson> messages;

    public List<ExternalMessageJson> getMessages() {
        return messages;
    }
}
