/*
 * Read-only wrapper around a list of LastDocWithActivityJson items; the getter returns the list as
 * held.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class LastDocsWithActivityJson extends BaseJson {
    private List<LastDocWithActivityJson> items;

    public List<LastDocWithActivityJson> getItems() {
        return items;
    }
}
