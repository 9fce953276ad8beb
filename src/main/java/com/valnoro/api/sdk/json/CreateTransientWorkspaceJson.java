/*
 * Holds the data for a workspace over an external repository: a name, a description, a path, and
 * the domain, user name and password to use with it. It has setters only, so no value can be read
 * back through this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateTransientWorkspaceJson extends BaseJson {
    private String description;
    private String domain;
    private String externalRepositoryGuid;
    private String name;
    /**
     * The password is held as a plain String field for as long as this object lives.
     */
    private String password;
    private String path;
    private String userName;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
