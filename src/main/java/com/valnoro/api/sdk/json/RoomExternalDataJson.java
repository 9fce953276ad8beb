/*
 * Read-only room id with a Set of external data items; either may be null, since nothing here
 * assigns them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class RoomExternalDataJson extends BaseJson {
    private Integer id;
    private Set<ExternalDataItemJson> items;

    public Integer getId() {
        return id;
    }

    public Set<ExternalDataItemJson> getItems() {
        return items;
    }
}
