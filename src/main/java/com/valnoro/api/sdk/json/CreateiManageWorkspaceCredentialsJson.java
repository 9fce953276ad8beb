/*
 * Holds an external repository UUID together with a user name and password. All three are plain
 * strings, written through setters and not readable back here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateiManageWorkspaceCredentialsJson extends BaseJson {
    private String externalRepositoryUuid;
    private String password;
    private String userName;

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
