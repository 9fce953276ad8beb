/*
 * Read-only holder for whether OAuth is used and the authorization and access-token URIs. Nothing
 * here assigns the fields, so unless they are filled from outside they stay false and null.
 */
package com.valnoro.android.oauth2;

public class AuthenticationDetails {
    private boolean isOauth;
    private String authorizationUri;
    private String accessTokenUri;

    public boolean isIsOauth() {
        return isOauth;
    }

    public String getAuthorizationUri() {
        return authorizationUri;
    }
    public String getAccessTokenUri(){
        return accessTokenUri;
    }
}
