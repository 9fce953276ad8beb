/*
 * Turns the organization's policy JSON into flags for sharing annotations, sharing documents and
 * handling originals, then answers questions from those flags. The JSON constructor enables a rule
 * only on an explicit true, except auto-complete, which stays on unless the JSON says false.
 * getShareState picks one composer mode from the document flags, and isAllowedToShare ORs the
 * annotation flags together. getAdminPolicy turns on every sharing and download flag.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.json.OrganizationPolicyJson;

/**
 * The organization's sharing and download rules as they apply in a workspace. A rule the server
 * does not send counts as not allowed.
 */
public class OrganizationPolicy extends BaseModel {

    /**
     * Who a document may be shared with, as the composer offers it.
     */
    public enum ShareState {
        NONE, SELECTED_USERS, SELECTED_GROUPS, SELECTED_GROUPS_USERS, TEXT_ONLY_ADMIN, TEXT_ONLY_ALL_PERMITTED,
        MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED, SEND_MESSAGE
    }

    private boolean annotationsWithAdmins;
    private boolean annotationsWithAllGroups;
    private boolean annotationsWithSelectedGroups;
    /**
     * Boxed, unlike its neighbours, so the no-argument constructor leaves it null.
     * isAllowedToShare treats null as false, while its getter returns the null as is.
     */
    private Boolean annotationsWithUsersManually;
    private boolean documentsWithAdmins;
    private boolean documentsWithAllGroups;
    private boolean documentsWithSelectedGroups;
    /**
     * Boxed and null by default; getShareState reads null as false.
     */
    private Boolean documentsWithUsersManually;
    private boolean allowOpenOriginalsInOtherApps;
    private boolean allowDownloadOriginal;
    /**
     * Starts true, so instances from the no-argument constructor, getAdminPolicy's included, keep
     * auto-complete on.
     */
    private boolean useAutoComplete = true;

    public OrganizationPolicy() {
    }

    public OrganizationPolicy(OrganizationPolicyJson json) {
        // A null policy keeps every default: sharing and download off, auto-complete on, and the
        // two boxed flags null.
        if (json == null) {
            return;
        }
        // Boolean.TRUE.equals gives true only for true; false and null both give false, so a rule
        // the server leaves out is denied.
        annotationsWithAdmins = Boolean.TRUE.equals(json.getIsAllowedToShareAnnotationsWithWorkspaceAdmins());
        annotationsWithAllGroups = Boolean.TRUE.equals(json.getIsAllowedToShareAnnotationsWithAllWorkspaceGroups());
        annotationsWithSelectedGroups = Boolean.TRUE.equals(json.getIsAllowedToShareAnnotationsWithSelectedGroups());
        // Autoboxed, so after this constructor the boxed fields hold TRUE or FALSE, never null.
        annotationsWithUsersManually = Boolean.TRUE.equals(json.getIsAllowedToShareAnnotationsWithUsersManually());
        documentsWithAdmins = Boolean.TRUE.equals(json.getIsAllowedToShareDocumentsWithWorkspaceAdmins());
        documentsWithAllGroups = Boolean.TRUE.equals(json.getIsAllowedToShareDocumentsWithAllWorkspaceGroups());
        documentsWithSelectedGroups = Boolean.TRUE.equals(json.getIsAllowedToShareDocumentsWithSelectedGroups());
        documentsWithUsersManually = Boolean.TRUE.equals(json.getIsAllowedToShareDocumentsWithUsersManually());
        allowOpenOriginalsInOtherApps = Boolean.TRUE.equals(json.getAllowOpenOriginalsInOtherApps());
        allowDownloadOriginal = Boolean.TRUE.equals(json.getAllowDownloadOriginal());
        // Reversed default: null or true gives true, and only an explicit false turns
        // auto-complete off.
        useAutoComplete = !Boolean.FALSE.equals(json.getUseAutoComplete());
    }

    /**
     * A policy that allows every kind of sharing and download.
     */
    public static OrganizationPolicy getAdminPolicy() {
        OrganizationPolicy policy = new OrganizationPolicy();
        policy.annotationsWithAdmins = policy.annotationsWithAllGroups = policy.annotationsWithSelectedGroups = true;
        policy.annotationsWithUsersManually = Boolean.TRUE;
        policy.documentsWithAdmins = policy.documentsWithAllGroups = policy.documentsWithSelectedGroups = true;
        policy.documentsWithUsersManually = Boolean.TRUE;
        // useAutoComplete is left at its initial true.
        policy.allowOpenOriginalsInOtherApps = policy.allowDownloadOriginal = true;
        return policy;
    }

    /**
     * The checks run in order, so the first match wins. Selected groups plus manual users give
     * SELECTED_GROUPS_USERS even when admins and all groups are also allowed. Admins plus all
     * groups, without either of those, give MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED. No document flag
     * at all gives NONE.
     */
    public ShareState getShareState() {
        boolean users = Boolean.TRUE.equals(documentsWithUsersManually);
        if (documentsWithSelectedGroups && users) {
            return ShareState.SELECTED_GROUPS_USERS;
        } else if (users) {
            return ShareState.SELECTED_USERS;
        } else if (documentsWithSelectedGroups) {
            return ShareState.SELECTED_GROUPS;
        } else if (documentsWithAdmins && documentsWithAllGroups) {
            return ShareState.MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED;
        } else if (documentsWithAdmins) {
            return ShareState.TEXT_ONLY_ADMIN;
        } else if (documentsWithAllGroups) {
            return ShareState.TEXT_ONLY_ALL_PERMITTED;
        }
        return ShareState.NONE;
    }

    /**
     * Whether annotations may be shared with anyone.
     */
    public boolean isAllowedToShare() {
        // Reads only the annotation flags, so a policy that allows document sharing but no
        // annotation sharing returns false.
        return annotationsWithAdmins || annotationsWithAllGroups || annotationsWithSelectedGroups
                || Boolean.TRUE.equals(annotationsWithUsersManually);
    }

    public boolean hasNoAutoComplete() {
        return !useAutoComplete;
    }

    public boolean getAllowDownloadOriginal() {
        return allowDownloadOriginal;
    }

    public boolean getAllowOpenOriginalsInOtherApps() {
        return allowOpenOriginalsInOtherApps;
    }

    public void setAllowOpenOriginalsInOtherApps(boolean value) {
        allowOpenOriginalsInOtherApps = value;
    }

    public Boolean getIsAllowedToShareAnnotationsWithUsersManually() {
        return annotationsWithUsersManually;
    }

    public void setIsAllowedToShareAnnotationsWithUsersManually(Boolean value) {
        annotationsWithUsersManually = value;
    }

    public void setIsAllowedToShareAnnotationsWithWorkspaceAdmins(boolean value) {
        annotationsWithAdmins = value;
    }

    public void setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(boolean value) {
        annotationsWithAllGroups = value;
    }

    public void setIsAllowedToShareAnnotationsWithSelectedGroups(boolean value) {
        annotationsWithSelectedGroups = value;
    }

    public void setIsAllowedToShareDocumentsWithUsersManually(Boolean value) {
        documentsWithUsersManually = value;
    }
}
