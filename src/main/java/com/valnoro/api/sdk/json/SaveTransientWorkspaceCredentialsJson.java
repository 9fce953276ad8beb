/*
 * Collects a domain, user name and password for the workspace named by workspaceGuid through
 * setters only; none of the four fields can be read back through this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SaveTransientWorkspaceCredentialsJson extends BaseJson {
    private String domain;
    private String password;
    private String userName;
    private String workspaceGuid;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
