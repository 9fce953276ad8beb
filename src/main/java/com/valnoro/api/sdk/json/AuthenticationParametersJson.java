/*
 * Tells a client how to sign in: the method, the authorization, access token, account creation and
 * logout URIs, whether AD SSO is supported and whether OAuth is used. Only authorizationUri can be
 * set here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.connectors.common.BaseJson;

public class AuthenticationParametersJson extends BaseJson {
    private String accessTokenUri;
    private AuthenticationMethod authenticationMethod;
    private String authorizationUri;
    private String createAccountUri;
    private String logoutUri;
    /**
     * Boxed Boolean, so it can stay null, unlike the primitive isOauth, which defaults to false.
     */
    private Boolean supportsAdSso;
    private boolean isOauth;

    public String getAccessTokenUri() {
        return accessTokenUri;
    }

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getAuthorizationUri() {
        return authorizationUri;
    }

    public void setAuthorizationUri(String authorizationUri) {
        this.authorizationUri = authorizationUri;
    }

    public String getCreateAccountUri() {
        return createAccountUri;
    }

    public String getLogoutUri() {
        return logoutUri;
    }

    public Boolean getSupportsAdSso() {
        return supportsAdSso;
    }

    public boolean isIsOauth() {
        return isOauth;
    }
}
