/*
 * Write-only suggestion query made of a name prefix, the EntityType kinds to suggest, and whether
 * to limit results to the caller's organization.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListUserPermittedEntitiesSuggestionsJson extends BaseJson {
    private Set<EntityType> entityTypesToSuggest;
    private String prefix;
    /**
     * Primitive boolean, so the limit is off unless it is set to true.
     */
    private boolean showOnlyFromMyOrg;

    public void setEntityTypesToSuggest(Set<EntityType> entityTypesToSuggest) {
        this.entityTypesToSuggest = entityTypesToSuggest;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setShowOnlyFromMyOrg(boolean showOnlyFromMyOrg) {
        this.showOnlyFromMyOrg = showOnlyFromMyOrg;
    }
}
