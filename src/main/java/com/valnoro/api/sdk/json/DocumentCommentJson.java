/*
 * Represents one comment on a document: its author, text, read state, timestamps, room id and
 * nested replies. The replies are themselves DocumentCommentJson objects, so a thread forms a tree
 * of any depth. A reply's parentCommentUuid is a separate field, and nothing here keeps it
 * matching the list the reply sits in.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class DocumentCommentJson extends BaseJson {
    private String commentUuid;
    private String creatingUserAddress;
    private String creatingUserName;
    private String data;
    private String documentUuid;
    /**
     * isRead and roomId have getters but no setter. creationDate has a setter but no getter, so
     * code here can set a comment's creation date but cannot read it back.
     */
    private Boolean isRead;
    private String parentCommentUuid;
    /**
     * To walk a thread, recurse into each reply's own list. A list may be null as well as empty,
     * so check for both before iterating.
     */
    private List<DocumentCommentJson> replyCommentsList;
    private Integer roomId;
    private Date updateDate;
    private Date creationDate;

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }

    public String getCreatingUserAddress() {
        return creatingUserAddress;
    }

    public void setCreatingUserAddress(String creatingUserAddress) {
        this.creatingUserAddress = creatingUserAddress;
    }

    public String getCreatingUserName() {
        return creatingUserName;
    }

    public void setCreatingUserName(String creatingUserName) {
        this.creatingUserName = creatingUserName;
    }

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

    public Boolean getIsRead() {
        return isRead;
    }

    public String getParentCommentUuid() {
        return parentCommentUuid;
    }

    public void setParentCommentUuid(String parentCommentUuid) {
        this.parentCommentUuid = parentCommentUuid;
    }

    public List<DocumentCommentJson> getReplyCommentsList() {
        return replyCommentsList;
    }

    public void setReplyCommentsList(List<DocumentCommentJson> replyCommentsList) {
        this.replyCommentsList = replyCommentsList;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
