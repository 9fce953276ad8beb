/*
 * Mutable holder of nine boolean switches from the organization's rules for exchange documents.
 * Every field is a primitive, so a switch that is never set reads as false. Each getter and setter
 * pair reads or writes one field directly, with no checks or side effects.
 */
package com.valnoro.android.model;

/**
 * The organization's rules for sent (exchange) documents.
 */
public class ExchangesPolicy extends BaseModel {

    private boolean allowPrintingToPdf;
    private boolean disableCurtain;
    private boolean disablePasscodeLock;
    private boolean disableWdSentItems;
    private boolean enableSimpleSharing;
    private boolean simpleSharingDefault;
    /**
     * Shares its name with OrganizationPolicy's useAutoComplete, but the defaults differ: this
     * field starts false, while that one starts true and is only switched off by an explicit
     * false.
     */
    private boolean useAutoComplete;
    private boolean allowNonControllableFileTypes;
    private boolean protectImagesInExchangeDocuments;

    /**
     * The accessors use the is/set prefix on the field name, which is the property form that
     * bean-based JSON mappers recognise.
     */
    public boolean isAllowPrintingToPdf() { return allowPrintingToPdf; }
    public void setAllowPrintingToPdf(boolean value) { allowPrintingToPdf = value; }
    public boolean isDisableCurtain() { return disableCurtain; }
    public void setDisableCurtain(boolean value) { disableCurtain = value; }
    public boolean isDisablePasscodeLock() { return disablePasscodeLock; }
    public void setDisablePasscodeLock(boolean value) { disablePasscodeLock = value; }
    public boolean isDisableWdSentItems() { return disableWdSentItems; }
    public void setDisableWdSentItems(boolean value) { disableWdSentItems = value; }
    public boolean isEnableSimpleSharing() { return enableSimpleSharing; }
    public void setEnableSimpleSharing(boolean value) { enableSimpleSharing = value; }
    public boolean isSimpleSharingDefault() { return simpleSharingDefault; }
    public void setSimpleSharingDefault(boolean value) { simpleSharingDefault = value; }
    public boolean isUseAutoComplete() { return useAutoComplete; }
    public void setUseAutoComplete(boolean value) { useAutoComplete = value; }
    public boolean isAllowNonControllableFileTypes() { return allowNonControllableFileTypes; }
    public void setAllowNonControllableFileTypes(boolean value) { allowNonControllableFileTypes = value; }
    public boolean isProtectImagesInExchangeDocuments() { return protectImagesInExchangeDocuments; }
    public void setProtectImagesInExchangeDocuments(boolean value) { protectImagesInExchangeDocuments = value; }
}
