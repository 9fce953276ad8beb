// Stand-in for the secure-container platform's record of one service a provider offers.
package com.solmetro.gd;

public class GDServiceDetail {

    private final String identifier;
    private final GDServiceType serviceType;

    public GDServiceDetail(String identifier, GDServiceType serviceType) {
        this.identifier = identifier;
        this.serviceType = serviceType;
    }

    public String getIdentifier() { return identifier; }

    public GDServiceType getServiceType() { return serviceType; }
}
