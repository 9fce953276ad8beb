/*
 * Request body for a search. It can be scoped by connector, workspace, folder and location
 * context, sorted, paginated with a PaginationJson, and narrowed by a list of SearchFilterJson
 * pairs. Every field is filled through a setter, and the class has no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchOrder;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SearchRequestJson extends BaseJson {
    private String connectorUuid;
    private SearchOrder documentOrder;
    private Integer folderId;
    private SearchContext locationContext;
    /**
     * This is a primitive, so it is false until setOrderAscending is called, unlike the nullable
     * fields around it.
     */
    private boolean orderAscending;
    private PaginationJson pagination;
    private List<SearchFilterJson> searchFilters;
    private String searchString;
    private Integer workspaceId;

    public void setConnectorUuid(String connectorUuid) {
        this.connectorUuid = connectorUuid;
    }

    public void setDocumentOrder(SearchOrder documentOrder) {
        this.documentOrder = documentOrder;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public void setLocationContext(SearchContext locationContext) {
        this.locationContext = locationContext;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public void setPagination(PaginationJson pagination) {
        this.pagination = pagination;
    }

    /**
     * Stores the caller's list reference rather than a copy, so adding to that list after this
     * call still changes this request.
     */
    public void setSearchFilters(List<SearchFilterJson> searchFilters) {
        this.searchFilters = searchFilters;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setWorkspaceId(Integer workspaceId) {
        this.workspaceId = workspaceId;
    }
}
