/*
 * Write-only request for one page of a document's activity log, optionally limited to each user's
 * latest action.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetDocumentActivityLogRequestJson extends BaseJson {
    private String documentGuid;
    private boolean lastActionPerUser;
    private Integer pageNumber;
    private Integer pageSize;

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }

    public void setLastActionPerUser(boolean lastActionPerUser) {
        this.lastActionPerUser = lastActionPerUser;
    }

    /**
     * Page number and size are boxed from int, so they are null only until they are first set.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
