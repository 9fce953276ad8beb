/*
 * Server description as read back: whether it is an appliance, a revision number and a version
 * string. Each is nullable and exposed only through a getter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SystemPropertiesJson extends BaseJson {
    private Boolean isAppliance;
    private Integer serverRevision;
    private String serverVersion;

    public Boolean getIsAppliance() {
        return isAppliance;
    }

    public Integer getServerRevision() {
        return serverRevision;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
