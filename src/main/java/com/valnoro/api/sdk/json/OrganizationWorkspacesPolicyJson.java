/*
 * Carries workspace-level policy settings as a mutable bean, with a plain getter and setter for
 * each field. Most flags are primitive booleans with fixed defaults, so they are never null. Two
 * settings are Boolean and stay null until set, and the supported types are a string set that
 * starts empty.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class OrganizationWorkspacesPolicyJson extends BaseJson {
    /**
     * Primitive boolean, so it cannot hold null; a value never set reads as this initializer's
     * false.
     */
    private boolean useAutoComplete = false;
    /**
     * The only flag here that starts true. A fresh instance reports images as protected until
     * setProtectImagesInWorkspaces(false) is called.
     */
    private boolean protectImagesInWorkspaces = true;
    private boolean disablePasscodeLock = false;
    /**
     * Boxed, unlike its neighbours, so null can mean not set; getLogAccessActionsToFiles returns
     * that null.
     */
    private Boolean logAccessActionsToFiles;
    private boolean allowNonControllableFileTypes = false;
    private boolean readConfirmByDefault = false;
    private boolean disableCurtain = false;
    private boolean allowPrintingToPdf = false;
    private boolean enableReadConfirmation = false;
    private Boolean allowEditDescription;
    /**
     * Starts as an empty HashSet, so getSupportedTypes returns a usable set on a fresh instance.
     * Duplicate strings collapse to one entry.
     */
    private Set<String> supportedTypes = new HashSet<>();

    public boolean isUseAutoComplete() {
        return useAutoComplete;
    }

    public void setUseAutoComplete(boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public boolean isProtectImagesInWorkspaces() {
        return protectImagesInWorkspaces;
    }

    public void setProtectImagesInWorkspaces(boolean protectImagesInWorkspaces) {
        this.protectImagesInWorkspaces = protectImagesInWorkspaces;
    }

    public boolean isDisablePasscodeLock() {
        return this.disablePasscodeLock;
    }

    public void setDisablePasscodeLock(boolean disablePasscodeLock) {
        this.disablePasscodeLock = disablePasscodeLock;
    }

    public Boolean getLogAccessActionsToFiles() {
        return this.logAccessActionsToFiles;
    }

    public void setLogAccessActionsToFiles(Boolean logAccessActionsToFiles) {
        this.logAccessActionsToFiles = logAccessActionsToFiles;
    }

    public boolean isAllowNonControllableFileTypes() {
        return allowNonControllableFileTypes;
    }

    public void setAllowNonControllableFileTypes(boolean allowNonControllableFileTypes) {
        this.allowNonControllableFileTypes = allowNonControllableFileTypes;
    }

    public boolean isReadConfirmByDefault() {
        return readConfirmByDefault;
    }

    public void setReadConfirmByDefault(boolean readConfirmByDefault) {
        this.readConfirmByDefault = readConfirmByDefault;
    }

    public boolean isDisableCurtain() {
        return disableCurtain;
    }

    public void setDisableCurtain(boolean disableCurtain) {
        this.disableCurtain = disableCurtain;
    }

    public boolean isAllowPrintingToPdf() {
        return allowPrintingToPdf;
    }

    public void setAllowPrintingToPdf(boolean allowPrintingToPdf) {
        this.allowPrintingToPdf = allowPrintingToPdf;
    }

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public void setEnableReadConfirmation(boolean enableReadConfirmation) {
        this.enableReadConfirmation = enableReadConfirmation;
    }

    /**
     * Returns the stored set itself, not a copy, so adding or removing through the result changes
     * this object.
     */
    public Set<String> getSupportedTypes() {
        return this.supportedTypes;
    }

    /**
     * Stores the reference as given; passing null makes getSupportedTypes return null afterwards.
     */
    public void setSupportedTypes(Set<String> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    public Boolean getAllowEditDescription() {
        return this.allowEditDescription;
    }

    public void setAllowEditDescription(Boolean allowEditDescription) {
        this.allowEditDescription = allowEditDescription;
    }
}
