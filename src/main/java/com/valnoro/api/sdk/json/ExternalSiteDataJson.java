package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Account data of an external site that a workspace is connected to.
 */
public class ExternalSiteDataJson extends BaseJson {
    private String name;
    private String userName;

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }
}
