package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * The organization subdomain that holds a document or workspace.
 */
public class SubdomainNameJson extends BaseJson {
    private String subdomainName;

    public String getSubdomainName() {
        return subdomainName;
    }

    public void setSubdomainName(String subdomainName) {
        this.subdomainName = subdomainName;
    }
}
