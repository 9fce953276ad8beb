/*
 * Holds a workspace's default permission settings: flags for copy, download, edit, print, comment
 * and the other permissions, a default expiration in days, and a room role. Every field is a
 * wrapper type with a getter and a setter. Each setting can therefore be unset (null) as distinct
 * from false or zero.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DefaultWorkspacePermissionsJson extends BaseJson {
    /**
     * The getters return Boolean, not boolean. Code such as if (json.getCanCopy()) throws
     * NullPointerException when the value was never set, so compare with Boolean.TRUE or check for
     * null first.
     */
    private Boolean canCopy;
    private Boolean canDownloadOriginal;
    private Boolean canDownloadProtected;
    private Boolean canEdit;
    private Boolean canPrint;
    /**
     * This is null when no default was given. The setter accepts any Integer, including zero or a
     * negative number, without checks.
     */
    private Integer defaultExpirationDays;
    private Boolean isComment;
    private Boolean isProgrammaticAccess;
    private Boolean isSpotlight;
    private Boolean isWatermark;
    /**
     * The room role is free text; no enum or check limits its values.
     */
    private String roomRole;

    public Boolean getCanCopy() {
        return canCopy;
    }

    public void setCanCopy(Boolean canCopy) {
        this.canCopy = canCopy;
    }

    public Boolean getCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public void setCanDownloadOriginal(Boolean canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    public Boolean getCanDownloadProtected() {
        return canDownloadProtected;
    }

    public void setCanDownloadProtected(Boolean canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    public Boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    public Boolean getCanPrint() {
        return canPrint;
    }

    public void setCanPrint(Boolean canPrint) {
        this.canPrint = canPrint;
    }

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    public Boolean getIsComment() {
        return isComment;
    }

    public void setIsComment(Boolean isComment) {
        this.isComment = isComment;
    }

    public Boolean getIsProgrammaticAccess() {
        return isProgrammaticAccess;
    }

    public void setIsProgrammaticAccess(Boolean isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }

    public Boolean getIsSpotlight() {
        return isSpotlight;
    }

    public void setIsSpotlight(Boolean isSpotlight) {
        this.isSpotlight = isSpotlight;
    }

    public Boolean getIsWatermark() {
        return isWatermark;
    }

    public void setIsWatermark(Boolean isWatermark) {
        this.isWatermark = isWatermark;
    }

    public String getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(String roomRole) {
        this.roomRole = roomRole;
    }
}
