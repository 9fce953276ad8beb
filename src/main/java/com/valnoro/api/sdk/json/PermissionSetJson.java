/*
 * Describes a permission change as one YesNoDefault value per action, plus an expiry choice and an
 * expiry date. SdsEditPermissionsJson carries one of these alongside its documents and entities.
 * Each field has a plain getter and setter pair, so the object is filled field by field and read
 * back unchanged.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionSetJson extends BaseJson {
    /**
     * Fields use the YesNoDefault enum instead of Boolean, and each may also be null when never
     * set, which is distinct from every constant of the enum.
     */
    private YesNoDefault comment;
    private YesNoDefault copy;
    private YesNoDefault downloadControlled;
    private YesNoDefault downloadOriginal;
    private YesNoDefault edit;
    /**
     * The expiration option and expirationDate are stored independently; setting one does not set,
     * clear or check the other, so any pairing between them is left to the caller.
     */
    private ExpirationOptions expiration;
    private Date expirationDate;
    private YesNoDefault print;
    private YesNoDefault programmaticAccess;
    private YesNoDefault spotlight;
    private YesNoDefault watermark;

    public YesNoDefault getComment() {
        return comment;
    }

    public void setComment(YesNoDefault comment) {
        this.comment = comment;
    }

    public YesNoDefault getCopy() {
        return copy;
    }

    public void setCopy(YesNoDefault copy) {
        this.copy = copy;
    }

    public YesNoDefault getDownloadControlled() {
        return downloadControlled;
    }

    public void setDownloadControlled(YesNoDefault downloadControlled) {
        this.downloadControlled = downloadControlled;
    }

    public YesNoDefault getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(YesNoDefault downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    public YesNoDefault getEdit() {
        return edit;
    }

    public void setEdit(YesNoDefault edit) {
        this.edit = edit;
    }

    public ExpirationOptions getExpiration() {
        return expiration;
    }

    public void setExpiration(ExpirationOptions expiration) {
        this.expiration = expiration;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public YesNoDefault getPrint() {
        return print;
    }

    public void setPrint(YesNoDefault print) {
        this.print = print;
    }

    public YesNoDefault getProgrammaticAccess() {
        return programmaticAccess;
    }

    public void setProgrammaticAccess(YesNoDefault programmaticAccess) {
        this.programmaticAccess = programmaticAccess;
    }

    public YesNoDefault getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(YesNoDefault spotlight) {
        this.spotlight = spotlight;
    }

    public YesNoDefault getWatermark() {
        return watermark;
    }

    public void setWatermark(YesNoDefault watermark) {
        this.watermark = watermark;
    }
}
