/*
 * One shared-with-me entry, pairing an EmbeddedNotificationJson with an item typed only as
 * BaseJson, plus an error code and message. Callers must cast itemJson to reach members of a
 * concrete type.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SharedWithMeResponseJson extends BaseJson {
    private EmbeddedNotificationJson embeddedNotificationJson;
    private BaseJson itemJson;
    private Integer transientErrorCode;
    private String transientError;

    public EmbeddedNotificationJson getEmbeddedNotificationJson() {
        return embeddedNotificationJson;
    }

    public BaseJson getItemJson() {
        return itemJson;
    }

    public Integer getTransientErrorCode() {
        return transientErrorCode;
    }

    public String getTransientError() {
        return transientError;
    }
}
