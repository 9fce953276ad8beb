/*
 * Holds four strings given at construction (eidHostDiscovery, clientId, redirectUri and scope) and
 * returns them through getters. The fields are final, and the constructor stores the values as
 * given, with no null or format checks.
 */
package com.solmetro.gd.webauth;

public class EidConfig {
    private final String eidHostDiscovery;
    private final String clientId;
    private final String redirectUri;
    private final String scope;

    public EidConfig(String eidHostDiscovery, String clientId, String redirectUri, String scope) {
        this.eidHostDiscovery = eidHostDiscovery;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    public String getClientId() { return clientId; }
    public String getEidHostDiscovery() { return eidHostDiscovery; }
    public String getRedirectUri() { return redirectUri; }
    public String getScope() { return scope; }
}
