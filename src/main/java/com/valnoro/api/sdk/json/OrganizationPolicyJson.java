/*
 * Holds one organization's policy settings as a mutable bean: nullable flags, three Integer values
 * and one URL string. Each value has its own getter and setter. No method checks or combines
 * values: every setter stores its argument as given, including null, and every getter returns the
 * stored field. Any rules that link one flag to another are left to callers. Because every field
 * is a wrapper type, null stands for a setting that was never given, except for four flags that
 * start at false.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * except the four initialized to false.
 */
public class OrganizationPolicyJson extends BaseJson {
    /**
     * Boolean rather than boolean, so an absent setting stays null and can be told apart from an
     * explicit false. The same holds for every flag below that has no initializer.
     */
    private Boolean enableWivi;
    private Boolean enableSalesForce;
    private Boolean allowDownloadProtected;
    private Boolean globalDownloadControlled;
    /**
     * Starts as false instead of null, so getUseAutoComplete returns false on a fresh instance. A
     * later setUseAutoComplete(null) still replaces it with null.
     */
    private Boolean useAutoComplete = false;
    /**
     * Also starts at false, and it is stored independently of useAutoComplete. Either can be true
     * while the other is false.
     */
    private Boolean autoCompleteAllowToAll = false;
    private Boolean enableBandwidthLimit;
    /**
     * Stored without range checks, so zero, negative or null values pass through
     * setLicenseHoursValid unchanged.
     */
    private Integer licenseHoursValid;
    private Boolean allowDownloadOriginal;
    /**
     * The download and upload limits are separate Integer fields, apart from the
     * enableBandwidthLimit flag. The class never consults that flag, so a limit may hold a value
     * while the flag is null or false.
     */
    private Integer downloadBandwidthLimit;
    private Integer uploadBandwidthLimit;
    /**
     * Eight flags follow, forming a grid of two subjects (documents, annotations) by four
     * audiences (all workspace groups, selected groups, users added manually, workspace admins).
     * Each is independent and may be null.
     */
    private Boolean isAllowedToShareDocumentsWithAllWorkspaceGroups;
    private Boolean isAllowedToShareDocumentsWithSelectedGroups;
    private Boolean isAllowedToShareDocumentsWithUsersManually;
    private Boolean isAllowedToShareDocumentsWithWorkspaceAdmins;
    private Boolean isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    private Boolean isAllowedToShareAnnotationsWithSelectedGroups;
    private Boolean isAllowedToShareAnnotationsWithUsersManually;
    private Boolean isAllowedToShareAnnotationsWithWorkspaceAdmins;
    /**
     * Second of the four flags initialized to false rather than left null.
     */
    private Boolean shareFilesWithNotificationByDefault = false;
    private Boolean enableWopi;
    private Boolean enableEditorApp;
    private Boolean enableMicrosoftOfficeInEditorApp;
    private Boolean enableLibreOfficeInEditorApp;
    private Boolean enableSREBroadcasting;
    /**
     * Marked deprecated, yet still backed by a working getter and setter, so callers can keep
     * reading and writing it.
     */
    @Deprecated
    private Boolean enableOnlineViewerForUnsupportedBrowsers;
    /**
     * The four per-platform mobile flags are separate; none implies another, and a platform never
     * set reads as null.
     */
    private Boolean allowMobileIos;
    private Boolean deleteFromDisk;
    private Boolean allowMobileBlackberry;
    private Boolean allowMobileWindowsMobile;
    private Boolean allowMobileAndroid;
    private Boolean blockNonProvisionedUsers;
    private Boolean allowOpenOriginalsInOtherApps;
    private Boolean enableRmsSealing;
    private Boolean allowTrackingFromMicrosoftOfficeDocuments;
    /**
     * The only String field. setWopiDiscoveryUrl stores it as given, so an empty, malformed or
     * null URL is accepted.
     */
    private String wopiDiscoveryUrl;
    /**
     * enableComments and commentsDefaultValue are stored separately, so a default may be recorded
     * even while comments are disabled or unset.
     */
    private Boolean enableComments;
    private Boolean commentsDefaultValue;
    private Boolean enableCloudStorageWorkspaces;
    private Boolean allowLockingDocuments;
    private Boolean enableEmailProtector;
    private Boolean enableEmailInjector;
    /**
     * Last of the four flags that start at false. It is stored independently of
     * shareFilesWithNotificationByDefault, so both may be true at once.
     */
    private Boolean enableSharingWithoutEmailNotification = false;
    private Boolean defaultChangeGroupsToAllDocs;
    private Boolean defaultAddGroupsAsDefaultEntity;
    private Boolean allowOpenUnsupportedInOtherApps;
    private Boolean forcePinWorkspaces;

    /**
     * Like every getter here, returns the wrapper itself. Assigning the result to a primitive
     * boolean throws NullPointerException when the setting was never set.
     */
    public Boolean getEnableLibreOfficeInEditorApp() {
        return this.enableLibreOfficeInEditorApp;
    }

    /**
     * Like every setter here, assigns without validation or side effects, so the last call wins,
     * including one passing null.
     */
    public void setEnableLibreOfficeInEditorApp(final Boolean enableLibreOfficeInEditorApp) {
        this.enableLibreOfficeInEditorApp = enableLibreOfficeInEditorApp;
    }

    public Boolean getAllowOpenOriginalsInOtherApps() {
        return this.allowOpenOriginalsInOtherApps;
    }

    public void setAllowOpenOriginalsInOtherApps(final Boolean allowOpenOriginalsInOtherApps) {
        this.allowOpenOriginalsInOtherApps = allowOpenOriginalsInOtherApps;
    }

    public Boolean getAllowMobileAndroid() {
        return this.allowMobileAndroid;
    }

    public void setAllowMobileAndroid(final Boolean allowMobileAndroid) {
        this.allowMobileAndroid = allowMobileAndroid;
    }

    public Boolean getBlockNonProvisionedUsers() {
        return this.blockNonProvisionedUsers;
    }

    public void setBlockNonProvisionedUsers(final Boolean blockNonProvisionedUsers) {
        this.blockNonProvisionedUsers = blockNonProvisionedUsers;
    }

    /**
     * Under JavaBeans naming, each getIsAllowed.../setIsAllowed... pair exposes a property named
     * isAllowed..., which matches the field name.
     */
    public Boolean getIsAllowedToShareAnnotationsWithWorkspaceAdmins() {
        return this.isAllowedToShareAnnotationsWithWorkspaceAdmins;
    }

    public void setIsAllowedToShareAnnotationsWithWorkspaceAdmins(
            final Boolean isAllowedToShareAnnotationsWithWorkspaceAdmins) {
        this.isAllowedToShareAnnotationsWithWorkspaceAdmins = isAllowedToShareAnnotationsWithWorkspaceAdmins;
    }

    /**
     * Accessor for the deprecated field; the method itself carries no deprecation marker.
     */
    public Boolean getEnableOnlineViewerForUnsupportedBrowsers() {
        return this.enableOnlineViewerForUnsupportedBrowsers;
    }

    public void setEnableOnlineViewerForUnsupportedBrowsers(final Boolean enableOnlineViewerForUnsupportedBrowsers) {
        this.enableOnlineViewerForUnsupportedBrowsers = enableOnlineViewerForUnsupportedBrowsers;
    }

    public Boolean getIsAllowedToShareAnnotationsWithUsersManually() {
        return this.isAllowedToShareAnnotationsWithUsersManually;
    }

    public void setIsAllowedToShareAnnotationsWithUsersManually(final Boolean isAllowedToShareAnnotationsWithUsersManually) {
        this.isAllowedToShareAnnotationsWithUsersManually = isAllowedToShareAnnotationsWithUsersManually;
    }

    public Boolean getEnableCloudStorageWorkspaces() {
        return this.enableCloudStorageWorkspaces;
    }

    public void setEnableCloudStorageWorkspaces(final Boolean enableCloudStorageWorkspaces) {
        this.enableCloudStorageWorkspaces = enableCloudStorageWorkspaces;
    }

    public Boolean getIsAllowedToShareDocumentsWithSelectedGroups() {
        return this.isAllowedToShareDocumentsWithSelectedGroups;
    }

    public void setIsAllowedToShareDocumentsWithSelectedGroups(final Boolean isAllowedToShareDocumentsWithSelectedGroups) {
        this.isAllowedToShareDocumentsWithSelectedGroups = isAllowedToShareDocumentsWithSelectedGroups;
    }

    public Boolean getEnableMicrosoftOfficeInEditorApp() {
        return this.enableMicrosoftOfficeInEditorApp;
    }

    /**
     * The parameter name is shorter than the field, but the value lands in
     * enableMicrosoftOfficeInEditorApp.
     */
    public void setEnableMicrosoftOfficeInEditorApp(final Boolean enableOfficeInEditorApp) {
        this.enableMicrosoftOfficeInEditorApp = enableOfficeInEditorApp;
    }

    public Boolean getAllowMobileWindowsMobile() {
        return this.allowMobileWindowsMobile;
    }

    public void setAllowMobileWindowsMobile(final Boolean allowMobileWindowsMobile) {
        this.allowMobileWindowsMobile = allowMobileWindowsMobile;
    }

    public String getWopiDiscoveryUrl() {
        return this.wopiDiscoveryUrl;
    }

    public void setWopiDiscoveryUrl(final String wopiDiscoveryUrl) {
        this.wopiDiscoveryUrl = wopiDiscoveryUrl;
    }

    public Boolean getEnableEmailProtector() {
        return this.enableEmailProtector;
    }

    public void setEnableEmailProtector(final Boolean enableEmailProtector) {
        this.enableEmailProtector = enableEmailProtector;
    }

    public Boolean getDeleteFromDisk() {
        return this.deleteFromDisk;
    }

    /**
     * Only records the flag; nothing is deleted by this call.
     */
    public void setDeleteFromDisk(final Boolean deleteFromDisk) {
        this.deleteFromDisk = deleteFromDisk;
    }

    public Boolean getAllowDownloadProtected() {
        return this.allowDownloadProtected;
    }

    public void setAllowDownloadProtected(final Boolean allowDownloadProtected) {
        this.allowDownloadProtected = allowDownloadProtected;
    }

    public Boolean getAllowMobileBlackberry() {
        return this.allowMobileBlackberry;
    }

    public void setAllowMobileBlackberry(final Boolean allowMobileBlackberry) {
        this.allowMobileBlackberry = allowMobileBlackberry;
    }

    /**
     * Returns null when no value was set, so arithmetic on the result needs a null check first.
     */
    public Integer getLicenseHoursValid() {
        return this.licenseHoursValid;
    }

    public void setLicenseHoursValid(final Integer licenseHoursValid) {
        this.licenseHoursValid = licenseHoursValid;
    }

    public Boolean getIsAllowedToShareAnnotationsWithAllWorkspaceGroups() {
        return this.isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    }

    public void setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(
            final Boolean isAllowedToShareAnnotationsWithAllWorkspaceGroups) {
        this.isAllowedToShareAnnotationsWithAllWorkspaceGroups = isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    }

    public Boolean getDefaultAddGroupsAsDefaultEntity() {
        return this.defaultAddGroupsAsDefaultEntity;
    }

    public void setDefaultAddGroupsAsDefaultEntity(final Boolean defaultAddGroupsAsDefaultEntity) {
        this.defaultAddGroupsAsDefaultEntity = defaultAddGroupsAsDefaultEntity;
    }

    public Boolean getAllowOpenUnsupportedInOtherApps() {
        return this.allowOpenUnsupportedInOtherApps;
    }

    public void setAllowOpenUnsupportedInOtherApps(final Boolean allowOpenUnsupportedInOtherApps) {
        this.allowOpenUnsupportedInOtherApps = allowOpenUnsupportedInOtherApps;
    }

    /**
     * Returns false on a fresh instance because of the field initializer, unlike most getters
     * here, which start at null.
     */
    public Boolean getUseAutoComplete() {
        return this.useAutoComplete;
    }

    /**
     * Accepts null, which replaces the false default; from then on the getter returns null too.
     */
    public void setUseAutoComplete(final Boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public Boolean getAllowLockingDocuments() {
        return this.allowLockingDocuments;
    }

    public void setAllowLockingDocuments(final Boolean allowLockingDocuments) {
        this.allowLockingDocuments = allowLockingDocuments;
    }

    public Boolean getShareFilesWithNotificationByDefault() {
        return this.shareFilesWithNotificationByDefault;
    }

    public void setShareFilesWithNotificationByDefault(final Boolean shareFilesWithNotificationByDefault) {
        this.shareFilesWithNotificationByDefault = shareFilesWithNotificationByDefault;
    }

    public Boolean getEnableEditorApp() {
        return this.enableEditorApp;
    }

    public void setEnableEditorApp(final Boolean enableEditorApp) {
        this.enableEditorApp = enableEditorApp;
    }

    public Boolean getEnableBandwidthLimit() {
        return this.enableBandwidthLimit;
    }

    /**
     * Changing this flag neither clears nor alters the stored upload or download limits.
     */
    public void setEnableBandwidthLimit(final Boolean enableBandwidthLimit) {
        this.enableBandwidthLimit = enableBandwidthLimit;
    }

    public Boolean getGlobalDownloadControlled() {
        return this.globalDownloadControlled;
    }

    public void setGlobalDownloadControlled(final Boolean globalDownloadControlled) {
        this.globalDownloadControlled = globalDownloadControlled;
    }

    public Boolean getEnableEmailInjector() {
        return this.enableEmailInjector;
    }

    public void setEnableEmailInjector(final Boolean enableEmailInjector) {
        this.enableEmailInjector = enableEmailInjector;
    }

    /**
     * Returns the raw stored value; no default limit is substituted when it is null.
     */
    public Integer getUploadBandwidthLimit() {
        return this.uploadBandwidthLimit;
    }

    public void setUploadBandwidthLimit(final Integer uploadBandwidthLimit) {
        this.uploadBandwidthLimit = uploadBandwidthLimit;
    }

    public Boolean getAutoCompleteAllowToAll() {
        return this.autoCompleteAllowToAll;
    }

    public void setAutoCompleteAllowToAll(final Boolean autoCompleteAllowToAll) {
        this.autoCompleteAllowToAll = autoCompleteAllowToAll;
    }

    public Boolean getIsAllowedToShareDocumentsWithWorkspaceAdmins() {
        return this.isAllowedToShareDocumentsWithWorkspaceAdmins;
    }

    public void setIsAllowedToShareDocumentsWithWorkspaceAdmins(
            final Boolean isAllowedToShareDocumentsWithWorkspaceAdmins) {
        this.isAllowedToShareDocumentsWithWorkspaceAdmins = isAllowedToShareDocumentsWithWorkspaceAdmins;
    }

    public Boolean getEnableWopi() {
        return this.enableWopi;
    }

    public void setEnableWopi(final Boolean enableWopi) {
        this.enableWopi = enableWopi;
    }

    public Boolean getAllowTrackingFromMicrosoftOfficeDocuments() {
        return this.allowTrackingFromMicrosoftOfficeDocuments;
    }

    public void setAllowTrackingFromMicrosoftOfficeDocuments(final Boolean allowTrackingFromMicrosoftOfficeDocuments) {
        this.allowTrackingFromMicrosoftOfficeDocuments = allowTrackingFromMicrosoftOfficeDocuments;
    }

    public Boolean getIsAllowedToShareDocumentsWithUsersManually() {
        return this.isAllowedToShareDocumentsWithUsersManually;
    }

    public void setIsAllowedToShareDocumentsWithUsersManually(final Boolean isAllowedToShareDocumentsWithUsersManually) {
        this.isAllowedToShareDocumentsWithUsersManually = isAllowedToShareDocumentsWithUsersManually;
    }

    public Boolean getAllowDownloadOriginal() {
        return this.allowDownloadOriginal;
    }

    public void setAllowDownloadOriginal(final Boolean allowDownloadOriginal) {
        this.allowDownloadOriginal = allowDownloadOriginal;
    }

    public Boolean getEnableWivi() {
        return this.enableWivi;
    }

    public void setEnableWivi(final Boolean enableWivi) {
        this.enableWivi = enableWivi;
    }

    public Boolean getEnableSalesForce() {
        return this.enableSalesForce;
    }

    public void setEnableSalesForce(final Boolean enableSalesForce) {
        this.enableSalesForce = enableSalesForce;
    }

    public Integer getDownloadBandwidthLimit() {
        return this.downloadBandwidthLimit;
    }

    public void setDownloadBandwidthLimit(final Integer downloadBandwidthLimit) {
        this.downloadBandwidthLimit = downloadBandwidthLimit;
    }

    public Boolean getIsAllowedToShareAnnotationsWithSelectedGroups() {
        return this.isAllowedToShareAnnotationsWithSelectedGroups;
    }

    public void setIsAllowedToShareAnnotationsWithSelectedGroups(
            final Boolean isAllowedToShareAnnotationsWithSelectedGroups) {
        this.isAllowedToShareAnnotationsWithSelectedGroups = isAllowedToShareAnnotationsWithSelectedGroups;
    }

    public Boolean getAllowMobileIos() {
        return this.allowMobileIos;
    }

    public void setAllowMobileIos(final Boolean allowMobileIos) {
        this.allowMobileIos = allowMobileIos;
    }

    public Boolean getEnableSharingWithoutEmailNotification() {
        return this.enableSharingWithoutEmailNotification;
    }

    public void setEnableSharingWithoutEmailNotification(final Boolean enableSharingWithoutEmailNotification) {
        this.enableSharingWithoutEmailNotification = enableSharingWithoutEmailNotification;
    }

    public Boolean getIsAllowedToShareDocumentsWithAllWorkspaceGroups() {
        return this.isAllowedToShareDocumentsWithAllWorkspaceGroups;
    }

    public void setIsAllowedToShareDocumentsWithAllWorkspaceGroups(
            final Boolean isAllowedToShareDocumentsWithAllWorkspaceGroups) {
        this.isAllowedToShareDocumentsWithAllWorkspaceGroups = isAllowedToShareDocumentsWithAllWorkspaceGroups;
    }

    public Boolean getEnableRmsSealing() {
        return this.enableRmsSealing;
    }

    public void setEnableRmsSealing(final Boolean enableRmsSealing) {
        this.enableRmsSealing = enableRmsSealing;
    }

    public Boolean getEnableSREBroadcasting() {
        return this.enableSREBroadcasting;
    }

    public void setEnableSREBroadcasting(final Boolean enableSREBroadcasting) {
        this.enableSREBroadcasting = enableSREBroadcasting;
    }

    public Boolean getDefaultChangeGroupsToAllDocs() {
        return this.defaultChangeGroupsToAllDocs;
    }

    public void setDefaultChangeGroupsToAllDocs(final Boolean defaultChangeGroupsToAllDocs) {
        this.defaultChangeGroupsToAllDocs = defaultChangeGroupsToAllDocs;
    }

    public Boolean getCommentsDefaultValue() {
        return this.commentsDefaultValue;
    }

    public void setCommentsDefaultValue(final Boolean commentsDefaultValue) {
        this.commentsDefaultValue = commentsDefaultValue;
    }

    public Boolean getEnableComments() {
        return this.enableComments;
    }

    public void setEnableComments(final Boolean enableComments) {
        this.enableComments = enableComments;
    }

    /**
     * forcePinWorkspaces has no initializer, so this returns null until the setter is called.
     */
    public Boolean getForcePinWorkspaces() {
        return this.forcePinWorkspaces;
    }

    public void setForcePinWorkspaces(final Boolean forcePinWorkspaces) {
        this.forcePinWorkspaces = forcePinWorkspaces;
    }
}
