/*
 * Pairs an external repository identifier with an OAuth code; both are plain strings set through
 * setters and cannot be read back here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateDropboxWorkspaceJson extends BaseJson {
    private String externalRepositoryGuid;
    private String oauthCode;

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }
}
