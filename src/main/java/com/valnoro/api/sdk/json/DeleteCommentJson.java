/*
 * Identifies one comment by its UUID together with the UUID of its document. Both fields have
 * getters and setters and are not checked.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeleteCommentJson extends BaseJson {
    private String commentUuid;
    private String documentUuid;

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }
}
