/*
 * Holds the parameters of a document-listing request for a folder: which folder, paging, whether
 * folders and external repository items are included, sort order and direction, filter, scope and
 * mode. Each field starts with a default, so a freshly built instance already describes a full
 * request. The getters and setters only store values; the Jackson annotations on
 * includeExternalRepository choose which of its two getters is serialized.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.ApiFilterScope;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.connectors.common.BaseJson;

public class ListDocumentsVdrJson extends BaseJson {
    private String folderPath;
    private String folderGuid;
    private Integer folderId;
    private Boolean includeExternalRepository = false;
    private Boolean shortJson = false;
    /**
     * Together with pageNumber, the defaults ask for page 0 with 25 items per page.
     */
    private Integer pageSize = 25;
    private boolean folders = true;
    /**
     * Sorted by last update, ascending, unless set; ValnoroSdkCmis.getOrderVdr converts this order
     * into an ApiDocumentOrderVDR.
     */
    private VdrDocumentOrder documentOrder = VdrDocumentOrder.LAST_UPDATED;
    private boolean orderAscending = true;
    /**
     * The defaults are all documents and the specific-folder scope, with admin mode on and noTags
     * off.
     */
    private VdrDocumentFilter documentFilter = VdrDocumentFilter.ALL;
    private boolean noTags = false;
    private Integer pageNumber = 0;
    private boolean adminMode = true;
    private ApiFilterScope filterScope = ApiFilterScope.SPECIFIC_FOLDER;

    public ListDocumentsVdrJson() {
    }

    /**
     * Ignored by Jackson, so this accessor produces no JSON property; the deprecated getter below,
     * marked JsonProperty, is the one serialized.
     */
    @JsonIgnore
    public Boolean isIncludeExternalRepository() {
        return includeExternalRepository;
    }

    /**
     * Use {@link #isIncludeExternalRepository()}
     */
    @Deprecated
    @JsonProperty
    public Boolean getIncludeExternalRepository() {
        return includeExternalRepository;
    }

    /**
     * Sets the single field behind both getters, so JSON readers and callers of
     * isIncludeExternalRepository see the same value.
     */
    public void setIncludeExternalRepository(Boolean includeExternalRepository) {
        this.includeExternalRepository = includeExternalRepository;
    }

    public Boolean isShortJson() {
        return shortJson;
    }

    public void setShortJson(Boolean shortJson) {
        this.shortJson = shortJson;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isFolders() {
        return folders;
    }

    public void setFolders(boolean folders) {
        this.folders = folders;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public VdrDocumentOrder getDocumentOrder() {
        return documentOrder;
    }

    public void setDocumentOrder(VdrDocumentOrder documentOrder) {
        this.documentOrder = documentOrder;
    }

    public boolean isOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public VdrDocumentFilter getDocumentFilter() {
        return documentFilter;
    }

    public void setDocumentFilter(VdrDocumentFilter documentFilter) {
        this.documentFilter = documentFilter;
    }

    public boolean isNoTags() {
        return noTags;
    }

    public void setNoTags(boolean noTags) {
        this.noTags = noTags;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public ApiFilterScope getFilterScope() {
        return filterScope;
    }

    public void setFilterScope(ApiFilterScope filterScope) {
        this.filterScope = filterScope;
    }
}
