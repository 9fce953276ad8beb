/*
 * Write-only suggestion query made of a partial name and a set of ADGroupType kinds. Both setters
 * store by reference, and there are no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ADGroupType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListActiveDirectoryGroupsSuggestionsJson extends BaseJson {
    private Set<ADGroupType> entityTypesToFind;
    private String partialName;

    public void setEntityTypesToFind(Set<ADGroupType> entityTypesToFind) {
        this.entityTypesToFind = entityTypesToFind;
    }

    public void setPartialName(String partialName) {
        this.partialName = partialName;
    }
}
