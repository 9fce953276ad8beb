/*
 * Write-only invitation request. Callers fill in the recipients (group guids, group names and
 * extra emails), the target folder uuid, and the email subject and body through setters. There are
 * no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class InviteJson extends BaseJson {
    private Set<String> activeDirectoryGroupsGuids;
    private Set<String> additionalEmails;
    private String emailMessage;
    private String emailSubject;
    private String folderUuid;
    private Set<String> groupNames;

    /**
     * Each set setter keeps the caller's own set, so later changes to that set also change this
     * request.
     */
    public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
        this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
    }

    public void setAdditionalEmails(Set<String> additionalEmails) {
        this.additionalEmails = additionalEmails;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }

    public void setGroupNames(Set<String> groupNames) {
        this.groupNames = groupNames;
    }
}
