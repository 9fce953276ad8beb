/*
 * Holds the base URL, client id and redirect URI for Dropbox OAuth, exposed through getters only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DropboxOAuthParamsJson extends BaseJson {
    private String baseUrl;
    private String clientId;
    private String redirectUri;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
