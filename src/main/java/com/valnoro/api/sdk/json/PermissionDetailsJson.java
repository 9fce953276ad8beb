/*
 * Wraps a single list of aggregated permission detail entries.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class PermissionDetailsJson extends BaseJson {
    private List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList;

    public List<AggregatedPermissionDetailsResponseJson> getAggregatedPermissionDetailsList() {
        return aggregatedPermissionDetailsList;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through the
     * getter; null is accepted and returned as is.
     */
    public void setAggregatedPermissionDetailsList(List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList) {
        this.aggregatedPermissionDetailsList = aggregatedPermissionDetailsList;
    }
}
