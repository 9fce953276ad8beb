/*
 * Describes how an admin resolves permission requests on one document: the action, the requesters
 * it applies to and how approval is granted. Every field has a getter and setter except
 * setNeverExpires. Approval can go through a group address, a PermissionsTemplateRequestJson,
 * adding requesters as direct users or sending a copy; each is stored separately, so choosing
 * among them is left to the caller.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class ResolveActionForDocumentPermissionRequestJson extends BaseJson {
    private PermissionRequestAdminAction action;
    /**
     * The approve flags and sendEmail are primitives defaulting to false, so any the caller leaves
     * unset read as false.
     */
    private boolean approveByAddingAsDirectUsers;
    private boolean approveBySendCopy;
    private String docUUID;
    /**
     * expirationDate and the nullable setNeverExpires flag are stored independently; for example,
     * setting a date and also true keeps both values as given.
     */
    private Date expirationDate;
    private String groupAddressToBeApprovedBy;
    private String messageToSend;
    private PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy;
    /**
     * requesters keeps the caller's Set reference without copying it, and duplicates are decided
     * by that Set's equality rules for its elements.
     */
    private Set<PermissionRequestUserAndTypeJson> requesters;
    private boolean sendEmail;
    private Boolean setNeverExpires;

    public PermissionRequestAdminAction getAction() {
        return action;
    }

    public void setAction(PermissionRequestAdminAction action) {
        this.action = action;
    }

    public boolean getApproveByAddingAsDirectUsers() {
        return approveByAddingAsDirectUsers;
    }

    public void setApproveByAddingAsDirectUsers(boolean approveByAddingAsDirectUsers) {
        this.approveByAddingAsDirectUsers = approveByAddingAsDirectUsers;
    }

    public boolean getApproveBySendCopy() {
        return approveBySendCopy;
    }

    public void setApproveBySendCopy(boolean approveBySendCopy) {
        this.approveBySendCopy = approveBySendCopy;
    }

    public String getDocUUID() {
        return docUUID;
    }

    public void setDocUUID(String docUUID) {
        this.docUUID = docUUID;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getGroupAddressToBeApprovedBy() {
        return groupAddressToBeApprovedBy;
    }

    public void setGroupAddressToBeApprovedBy(String groupAddressToBeApprovedBy) {
        this.groupAddressToBeApprovedBy = groupAddressToBeApprovedBy;
    }

    public String getMessageToSend() {
        return messageToSend;
    }

    public void setMessageToSend(String messageToSend) {
        this.messageToSend = messageToSend;
    }

    public PermissionsTemplateRequestJson getPermissionTemplateToBeApprovedBy() {
        return permissionTemplateToBeApprovedBy;
    }

    public void setPermissionTemplateToBeApprovedBy(PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy) {
        this.permissionTemplateToBeApprovedBy = permissionTemplateToBeApprovedBy;
    }

    public Set<PermissionRequestUserAndTypeJson> getRequesters() {
        return requesters;
    }

    public void setRequesters(Set<PermissionRequestUserAndTypeJson> requesters) {
        this.requesters = requesters;
    }

    public boolean getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    /**
     * This value has no getter in this class, so it can be written here but not read back through
     * it.
     */
    public void setSetNeverExpires(Boolean setNeverExpires) {
        this.setNeverExpires = setNeverExpires;
    }
}
