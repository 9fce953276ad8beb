/*
 * Serves the attributes of an IManageDocumentJson from the attribute map through
 * getFromMapAndUpdateAttribute. That method takes the key from the calling getter's name
 * (getParentItemId reads "parentItemId"), returns a non-null field first, and otherwise converts
 * and stores the map entry.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.IManageDocumentJson;

import java.util.Date;

/**
 * Reads the attributes of an {@link IManageDocumentJson} from the cached attribute map.
 */
public class IManageDocumentJsonCached extends IManageDocumentJson {
    @Override
    public String getItemId() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getParentItemId() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getWorkspaceUuid() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getModifiedDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getSize() {
        // Numeric entries of any width are converted with longValue, so an Integer 2048 gives
        // 2048L.
        return (Long) this.getFromMapAndUpdateAttribute();
    }
}
