/*
 * Serializable record of what the current user may do: whether a PIN is required and whether the
 * inbox is available. It also carries exchange and workspace policy objects. The inbox flag is
 * stored in sdsTab but is read and written through hasInbox and setHasInbox.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import java.io.Serializable;

public class UserAbilities extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8849600969401270717L;

    private boolean pinRequired;
    /**
     * Backs hasInbox and setHasInbox; it is false until set.
     */
    private boolean sdsTab;

    /**
     * Both policy objects are null until their setters run.
     */
    private ExchangesPolicy exchangesPolicy;
    private OrganizationWorkspacesPolicyJson workspacesPolicy;

    public boolean isPinRequired() {
        return pinRequired;
    }

    public boolean hasInbox() {
        return sdsTab;
    }

    public ExchangesPolicy getExchangesPolicy() {
        return exchangesPolicy;
    }

    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return workspacesPolicy;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public void setHasInbox(boolean sdsTab) {
        this.sdsTab = sdsTab;
    }

    public void setExchangesPolicy(ExchangesPolicy exchangesPolicy) {
        this.exchangesPolicy = exchangesPolicy;
    }

    public void setWorkspacesPolicy(OrganizationWorkspacesPolicyJson workspacesPolicy) {
        this.workspacesPolicy = workspacesPolicy;
    }
}
