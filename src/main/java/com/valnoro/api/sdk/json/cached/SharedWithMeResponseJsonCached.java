/*
 * Each of the four overridden getters returns getFromMapAndUpdateAttribute's result cast to its
 * declared type, so the notification, item and transient error values come from that call rather
 * than the parent's fields.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.connectors.common.BaseJson;

/**
 * Provides the fields of a {@link SharedWithMeResponseJson} response object
 * from the cached attribute map.
 */
public class SharedWithMeResponseJsonCached extends SharedWithMeResponseJson {
    public
    @Override
    EmbeddedNotificationJson getEmbeddedNotificationJson() {
        return (EmbeddedNotificationJson) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    BaseJson getItemJson() {
        return (BaseJson) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    String getTransientError() {
        return (String) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    Integer getTransientErrorCode() {
        // The boxed Integer return lets a missing code come back as null instead of failing on
        // unboxing.
        return (Integer) this.getFromMapAndUpdateAttribute();
    }
}
