/*
 * Holds the settings for copying a set of documents to a list of recipients: who receives it, the
 * mail subject and message, permissions, viewing scope and several flags. It has setters but no
 * getters, so code here cannot read a value back once it is set. Each setter stores the reference
 * it is given without copying or checking it. A set passed in and later changed by the caller
 * therefore shows the change here too.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class CopyMultipleDocumentsToExchangeAsyncJson extends BaseJson {
    /**
     * Being Sets, each recipient field holds a value at most once by that value's own equality.
     * The three recipient sets are separate fields, and nothing here merges them or checks them
     * for overlap.
     */
    private Set<String> activeDirectoryGroupsRecipients;
    private DeviceType deviceType;
    /**
     * These four flags are primitive booleans, so a flag that was never set reads false, never
     * null.
     */
    private boolean isCollaboration;
    private boolean isCopyAnnotations;
    private boolean isOpenToAnyone;
    private boolean isSendEmail;
    private Set<DocumentIdentifierJson> listDocumentIdentifiersJson;
    private Set<String> listRecipients;
    private String mailMessage;
    private String mailSubject;
    private PermissionFromUserJson permission;
    /**
     * Unlike the flags above, readConfirmation is a Boolean and so has three states: null when
     * never set, true, or false.
     */
    private Boolean readConfirmation;
    private Set<String> userRecipients;
    private WhoCanView whoCanView;

    public void setActiveDirectoryGroupsRecipients(Set<String> activeDirectoryGroupsRecipients) {
        this.activeDirectoryGroupsRecipients = activeDirectoryGroupsRecipients;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsCollaboration(boolean isCollaboration) {
        this.isCollaboration = isCollaboration;
    }

    public void setIsCopyAnnotations(boolean isCopyAnnotations) {
        this.isCopyAnnotations = isCopyAnnotations;
    }

    public void setIsOpenToAnyone(boolean isOpenToAnyone) {
        this.isOpenToAnyone = isOpenToAnyone;
    }

    public void setIsSendEmail(boolean isSendEmail) {
        this.isSendEmail = isSendEmail;
    }

    public void setListDocumentIdentifiersJson(Set<DocumentIdentifierJson> listDocumentIdentifiersJson) {
        this.listDocumentIdentifiersJson = listDocumentIdentifiersJson;
    }

    public void setListRecipients(Set<String> listRecipients) {
        this.listRecipients = listRecipients;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setPermission(PermissionFromUserJson permission) {
        this.permission = permission;
    }

    public void setReadConfirmation(Boolean readConfirmation) {
        this.readConfirmation = readConfirmation;
    }

    public void setUserRecipients(Set<String> userRecipients) {
        this.userRecipients = userRecipients;
    }

    public void setWhoCanView(WhoCanView whoCanView) {
        this.whoCanView = whoCanView;
    }
}
