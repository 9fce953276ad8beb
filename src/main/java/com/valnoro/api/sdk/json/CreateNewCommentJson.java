/*
 * Holds a comment to be created: its text, the UUID of the target document and a parent comment
 * UUID, each with a getter and a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateNewCommentJson extends BaseJson {
    private String data;
    private String documentUuid;
    /**
     * No field is validated here, so parentCommentUuid, like the others, may stay null.
     */
    private String parentCommentUuid;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }

    public String getParentCommentUuid() {
        return parentCommentUuid;
    }

    public void setParentCommentUuid(String parentCommentUuid) {
        this.parentCommentUuid = parentCommentUuid;
    }
}
