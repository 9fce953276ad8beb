/*
 * Read-only room record with a creation date, id, name and uuid; id and uuid are both strings, and
 * nothing here relates one to the other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class RoomJson extends BaseJson {
    private Date creationDate;
    private String id;
    private String name;
    private String uuid;

    public Date getCreationDate() {
        return creationDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }
}
