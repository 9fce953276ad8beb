/*
 * Write-only request naming external repository types, both as a single ExternalRepositoryType and
 * as a set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListSimpleDataExternalRepositoriesSettingsJson extends BaseJson {
    private ExternalRepositoryType externalRepositoryType;
    /**
     * The single value and the set are independent fields; nothing here keeps them consistent or
     * merges one into the other.
     */
    private Set<ExternalRepositoryType> externalRepositoryTypes;

    public void setExternalRepositoryType(ExternalRepositoryType externalRepositoryType) {
        this.externalRepositoryType = externalRepositoryType;
    }

    public void setExternalRepositoryTypes(Set<ExternalRepositoryType> externalRepositoryTypes) {
        this.externalRepositoryTypes = externalRepositoryTypes;
    }
}
