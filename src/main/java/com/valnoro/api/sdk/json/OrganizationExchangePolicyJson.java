/*
 * Read-only policy object made of seven boolean switches, each with its own is-getter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class OrganizationExchangePolicyJson extends BaseJson {
    /**
     * All the switches are primitive booleans, so any switch that is not filled reads as false;
     * there is no unset state.
     */
    private boolean readConfirmByDefault;
    /**
     * Default switches such as readConfirmByDefault and simpleSharingDefault are stored beside
     * their enable switches. Nothing here stops a default from being true while its enable switch
     * is false.
     */
    private boolean allowNonControllableFileTypes;
    private boolean enableReadConfirmation;
    private boolean enableSimpleSharing;
    private boolean protectImagesInExchangeDocuments;
    private boolean simpleSharingDefault;
    private boolean useAutoComplete;

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public boolean isEnableSimpleSharing() {
        return enableSimpleSharing;
    }

    public boolean isProtectImagesInExchangeDocuments() {
        return protectImagesInExchangeDocuments;
    }

    public boolean isSimpleSharingDefault() {
        return simpleSharingDefault;
    }

    public boolean isUseAutoComplete() {
        return useAutoComplete;
    }

    public boolean isAllowNonControllableFileTypes() {
        return allowNonControllableFileTypes;
    }

    public boolean isReadConfirmByDefault() {
        return readConfirmByDefault;
    }
}
