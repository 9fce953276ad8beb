/*
 * Read-only per-user switches (pinRequired, enableComments, enableReadConfirmation and sendFlavor)
 * plus the organization's exchange and workspace policy objects. The four switches are primitives,
 * so an unset one reads as false, while an unset policy reads as null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserAbilitiesJson extends BaseJson {
    private boolean pinRequired;
    private boolean enableComments;
    private boolean enableReadConfirmation;
    private boolean sendFlavor;
    private OrganizationExchangePolicyJson exchangesPolicy;
    private OrganizationWorkspacesPolicyJson workspacesPolicy;

    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return workspacesPolicy;
    }

    public OrganizationExchangePolicyJson getExchangesPolicy() {
        return exchangesPolicy;
    }

    public boolean isSendFlavor() {
        return sendFlavor;
    }

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public boolean isEnableComments() {
        return enableComments;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }
}
