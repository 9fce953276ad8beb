/*
 * Mutable description of one external connector with a name, an ExternalRepositoryType, a uuid and
 * an inbound flag. It has the same four fields as ListExternalRepositorySimpleDataResultJson, but
 * its inbound getter behaves differently.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

public class ListExternalConnectorsResultJson extends BaseJson {
    private String externalRepositoryName;
    private ExternalRepositoryType externalRepositoryType;
    private String externalRepositoryUuid;
    /**
     * Stored exactly as given, so null is kept here; only the getter folds null into false.
     */
    private Boolean isInbound;

    public String getExternalRepositoryName() {
        return externalRepositoryName;
    }

    public void setExternalRepositoryName(String externalRepositoryName) {
        this.externalRepositoryName = externalRepositoryName;
    }

    public ExternalRepositoryType getExternalRepositoryType() {
        return externalRepositoryType;
    }

    public void setExternalRepositoryType(ExternalRepositoryType externalRepositoryType) {
        this.externalRepositoryType = externalRepositoryType;
    }

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }

    /** False when the flag was not given. */
    public Boolean getIsInbound() {
        // Boolean.TRUE.equals avoids unboxing null. If isInbound is null or false the result is
        // false, if it is true the result is true, so this getter never returns null.
        return Boolean.TRUE.equals(isInbound);
    }

    public void setIsInbound(Boolean isInbound) {
        this.isInbound = isInbound;
    }
}
