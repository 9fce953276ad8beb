/*
 * Exposes a user's permission flags and their expiry and latest change dates through getters only;
 * no setter or constructor here assigns any field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsToUserJson extends BaseJson {
    private Boolean comment;
    private Boolean copy;
    private Boolean download;
    private Boolean downloadOriginal;
    private Boolean edit;
    private Date expirationDate;
    private Date latestChangeDate;
    private Boolean spotlight;
    private Boolean watermark;
    /**
     * pinRequired is the only primitive field, so it reads false when never assigned, while every
     * other field reads null in that case.
     */
    private boolean pinRequired;

    public Boolean getComment() {
        return comment;
    }

    public Boolean getCopy() {
        return copy;
    }

    public Boolean getDownload() {
        return download;
    }

    public Boolean getDownloadOriginal() {
        return downloadOriginal;
    }

    public Boolean getEdit() {
        return edit;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getLatestChangeDate() {
        return latestChangeDate;
    }

    public Boolean getSpotlight() {
        return spotlight;
    }

    public Boolean getWatermark() {
        return watermark;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }
}
