/*
 * Read-only response listing subdomain names in a List, so both order and duplicates are kept.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ListUserAvailableSubdomainsResponseJson extends BaseJson {
    private List<String> subdomainNames;

    public List<String> getSubdomainNames() {
        return subdomainNames;
    }
}
