/*
 * Write-only token request covering both getting a new access token from a code and refreshing
 * one. It carries the client id and secret, code, device id, grant type, redirect URI, refresh
 * token and scope.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetOrRefreshAccessTokenJson extends BaseJson {
    private String clientId;
    private String clientSecret;
    private String code;
    private String deviceId;
    /**
     * Free text, not an enum, so no grant type value is checked here.
     */
    private String grantType;
    private String redirectUri;
    private String refreshToken;
    private String scope;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
