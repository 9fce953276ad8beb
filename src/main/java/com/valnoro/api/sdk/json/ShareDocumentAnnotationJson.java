/*
 * Request body for sharing an annotation. Recipients come as three string sets (directory group
 * guids, groups and user addresses), next to a mail subject and body. Every field is set through a
 * setter, and none is read back here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ShareDocumentAnnotationJson extends BaseJson {
    /**
     * A Set holds each recipient value at most once, and the setters keep the caller's set itself
     * rather than a copy.
     */
    private Set<String> activeDirectoryGroupsGuids;
    private Set<String> groupsToShareWith;
    private String mailBody;
    private String mailSubject;
    private Set<String> userAddressesToShareWith;

    public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
        this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
    }

    public void setGroupsToShareWith(Set<String> groupsToShareWith) {
        this.groupsToShareWith = groupsToShareWith;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setUserAddressesToShareWith(Set<String> userAddressesToShareWith) {
        this.userAddressesToShareWith = userAddressesToShareWith;
    }
}
