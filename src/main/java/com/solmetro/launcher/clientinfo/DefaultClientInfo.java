/*
 * Supplies the fixed platform "android" and version "2.3". The token given to the constructor is
 * passed through AuthTokenHelper.fetchToken on every getToken call, not just once.
 */
package com.solmetro.launcher.clientinfo;

import com.solmetro.launcher.storage.AuthTokenHelper;

public class DefaultClientInfo implements ClientInfo {
    
    private final String token;
    
    public DefaultClientInfo(String token) { this.token = token; }
    
    @Override
    public String getPlatform() { return "android"; }
    
    @Override
    public String getVersion() { return "2.3"; }
    
    @Override
    public String getToken() { return AuthTokenHelper.fetchToken(token); }
}
