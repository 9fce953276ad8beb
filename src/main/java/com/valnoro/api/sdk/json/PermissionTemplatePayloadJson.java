/*
 * Holds a permission template's flags and expiry values, read through getters whose is-prefixed
 * names return Boolean wrappers; only the comment flag has a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionTemplatePayloadJson extends BaseJson {
    private Integer defaultExpirationDays;
    private Date expirationDate;
    private Boolean canCopy;
    private Boolean canDownloadOriginal;
    private Boolean canDownloadProtected;
    private Boolean canEdit;
    private Boolean canPrint;
    private Boolean comment;
    private Boolean programmaticAccess;
    private Boolean spotlight;
    private Boolean watermark;

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns the wrapper as stored, so the result may be null; testing it in an if or assigning
     * it to a boolean unboxes it and throws NullPointerException when it is null.
     */
    public Boolean isCanCopy() {
        return canCopy;
    }

    public Boolean isCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public Boolean isCanDownloadProtected() {
        return canDownloadProtected;
    }

    public Boolean isCanEdit() {
        return canEdit;
    }

    public Boolean isCanPrint() {
        return canPrint;
    }

    public Boolean isComment() {
        return comment;
    }

    /**
     * Takes a primitive boolean and autoboxes it, so after this call comment is never null, and
     * this setter cannot reset it to null.
     */
    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public Boolean isProgrammaticAccess() {
        return programmaticAccess;
    }

    public Boolean isSpotlight() {
        return spotlight;
    }

    public Boolean isWatermark() {
        return watermark;
    }
}
