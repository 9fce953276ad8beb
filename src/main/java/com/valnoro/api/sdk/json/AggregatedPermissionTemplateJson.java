/*
 * A permissions template's abilities held as strings: copy, download original or protected, edit,
 * print, programmatic access and spotlight, plus comment and the template name. Each ability has a
 * setter and a getter, while templateName and isComment only have getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AggregatedPermissionTemplateJson extends BaseJson {
    /**
     * No setter exists, so a template built with the setters here leaves this null; isComment
     * behaves the same way.
     */
    private String templateName;
    private String isComment;
    /**
     * Flags are Strings rather than booleans, so a caller comparing them must handle null and the
     * exact text used.
     */
    private String canCopy;
    private String canDownloadOriginal;
    private String canDownloadProtected;
    private String canEdit;
    private String canPrint;
    private String isProgrammaticAccess;
    private String isSpotlight;

    public void setCanCopy(String canCopy) {
        this.canCopy = canCopy;
    }

    public void setCanDownloadOriginal(String canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    public void setCanDownloadProtected(String canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanPrint(String canPrint) {
        this.canPrint = canPrint;
    }

    public void setIsProgrammaticAccess(String isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }

    public void setIsSpotlight(String isSpotlight) {
        this.isSpotlight = isSpotlight;
    }

    public String getCanCopy() {
        return canCopy;
    }

    public String getCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public String getCanDownloadProtected() {
        return canDownloadProtected;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public String getCanPrint() {
        return canPrint;
    }

    public String getIsProgrammaticAccess() {
        return isProgrammaticAccess;
    }

    public String getIsSpotlight() {
        return isSpotlight;
    }

    public String getIsComment() {
        return isComment;
    }

    public String getTemplateName() {
        return templateName;
    }
}
