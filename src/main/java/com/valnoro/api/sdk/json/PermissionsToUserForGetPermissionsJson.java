/*
 * Holds the permissions a user has on an item as nullable flags, together with expiry and
 * revocation state, each with a setter and a getter. It has the same fields as
 * PermissionFromUserJson plus a revoked flag, and it adds getters, so values can be both set and
 * read back.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsToUserForGetPermissionsJson extends BaseJson {
    /**
     * Every field is a wrapper type, so any of them can be null; unboxing a null value into a
     * primitive throws NullPointerException.
     */
    private Boolean copy;
    private Boolean download;
    private Boolean downloadOriginal;
    private Boolean edit;
    private Boolean print;
    private Boolean progAccess;
    private Boolean spotlight;
    private Boolean comment;
    /**
     * defaultExpirationDays, expirationDate and neverExpires are set independently and no setter
     * reconciles them; for example, neverExpires true with a non-null expirationDate is stored
     * exactly as given.
     */
    private Integer defaultExpirationDays;
    private Date expirationDate;
    private Boolean neverExpires;
    /**
     * Like the other flags, revoked is null until assigned; null here only means that no value was
     * set.
     */
    private Boolean revoked;
    private Boolean watermark;

    public Boolean getCopy() {
        return copy;
    }

    public void setCopy(Boolean copy) {
        this.copy = copy;
    }

    public Boolean getDownload() {
        return download;
    }

    public void setDownload(Boolean download) {
        this.download = download;
    }

    public Boolean getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(Boolean downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Boolean getPrint() {
        return print;
    }

    public void setPrint(Boolean print) {
        this.print = print;
    }

    public Boolean getProgAccess() {
        return progAccess;
    }

    public void setProgAccess(Boolean progAccess) {
        this.progAccess = progAccess;
    }

    public Boolean getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(Boolean spotlight) {
        this.spotlight = spotlight;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setNeverExpires(Boolean neverExpires) {
        this.neverExpires = neverExpires;
    }

    public void setRevoked(Boolean revoked) {
        this.revoked = revoked;
    }

    public void setWatermark(Boolean watermark) {
        this.watermark = watermark;
    }

    public Boolean isComment() {
        return comment;
    }

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Boolean getNeverExpires() {
        return neverExpires;
    }

    public Boolean getRevoked() {
        return revoked;
    }

    public Boolean getWatermark() {
        return watermark;
    }
}
