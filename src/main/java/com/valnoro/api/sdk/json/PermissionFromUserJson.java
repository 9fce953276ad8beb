/*
 * Collects the permissions a caller grants, written through setters only: yes/no flags for actions
 * such as commenting, copying, downloading, editing and printing, plus expiry settings.
 * PermittedEntityWithPermissionsFromUserJson holds one of these as its permissions part.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionFromUserJson extends BaseJson {
    /**
     * Each flag is a Boolean wrapper with three states: null when never set, true or false; the
     * class never turns null into false.
     */
    private Boolean comment;
    private Boolean copy;
    /**
     * Expiry can be given as a day count, a fixed date or the never-expires flag; none of these
     * setters clears or checks the others, so all three may be set at once.
     */
    private Integer defaultExpirationDays;
    private Boolean download;
    private Boolean downloadOriginal;
    private Boolean edit;
    private Date expirationDate;
    private Boolean neverExpires;
    private Boolean print;
    private Boolean progAccess;
    private Boolean spotlight;
    private Boolean watermark;

    public void setComment(Boolean comment) {
        this.comment = comment;
    }

    public void setCopy(Boolean copy) {
        this.copy = copy;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    public void setDownload(Boolean download) {
        this.download = download;
    }

    public void setDownloadOriginal(Boolean downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setNeverExpires(Boolean neverExpires) {
        this.neverExpires = neverExpires;
    }

    public void setPrint(Boolean print) {
        this.print = print;
    }

    public void setProgAccess(Boolean progAccess) {
        this.progAccess = progAccess;
    }

    public void setSpotlight(Boolean spotlight) {
        this.spotlight = spotlight;
    }

    public void setWatermark(Boolean watermark) {
        this.watermark = watermark;
    }
}
