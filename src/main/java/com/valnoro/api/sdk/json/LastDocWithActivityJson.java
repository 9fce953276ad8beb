/*
 * Read-only record of the latest action on a document. It holds the action type and date, up to
 * three DocumentJson views, a transient flag and an error code, all reached through getters.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastDocWithActivityJson extends BaseJson {
    private String actionType;
    private DocumentJson documentJson;
    private DocumentJson imanageDocumentJson;
    private Date lastActionDate;
    /**
     * Maps the JSON key transient onto this field, because transient is a reserved word in Java
     * and cannot name a field. Being boxed, the value stays null when the key is absent.
     */
    @JsonProperty("transient")
    private Boolean transientValue;
    private DocumentJson transientDocumentJson;
    private Integer transientErrorCode;

    public String getActionType() {
        return actionType;
    }

    public DocumentJson getDocumentJson() {
        return documentJson;
    }

    public DocumentJson getImanageDocumentJson() {
        return imanageDocumentJson;
    }

    public Date getLastActionDate() {
        return lastActionDate;
    }

    public Boolean getTransient() {
        return transientValue;
    }

    public DocumentJson getTransientDocumentJson() {
        return transientDocumentJson;
    }

    public Integer getTransientErrorCode() {
        return transientErrorCode;
    }
}
