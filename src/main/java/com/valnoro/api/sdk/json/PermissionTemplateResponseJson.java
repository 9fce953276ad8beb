/*
 * Holds a template's name, displayed name and permission flags; only the two names have setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PermissionTemplateResponseJson extends BaseJson {
    private String displayedName;
    private String name;
    /**
     * The flags are primitive booleans, so any flag never assigned reads as false rather than
     * null, and a caller cannot tell an unset flag from an explicit false.
     */
    private boolean canCopy;
    private boolean canDownloadOriginal;
    private boolean canDownloadProtected;
    private boolean canEdit;
    private boolean canPrint;
    private boolean programmaticAccess;
    private boolean spotlight;

    /**
     * name and displayedName are separate strings; setting one leaves the other unchanged.
     */
    public String getDisplayedName() {
        return displayedName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanCopy() {
        return canCopy;
    }

    public boolean isCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public boolean isCanDownloadProtected() {
        return canDownloadProtected;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanPrint() {
        return canPrint;
    }

    public boolean isProgrammaticAccess() {
        return programmaticAccess;
    }

    public boolean isSpotlight() {
        return spotlight;
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }
}
