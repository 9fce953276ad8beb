// Stand-in for the secure-container platform's service provider record (another container app or server offering
// a service). The stand-in platform offers none, so nothing creates one; the type carries what callers read.
package com.solmetro.gd;

import java.util.Vector;

public class GDServiceProvider {

    private final String identifier;
    private final String name;
    private final String address;
    private final Vector<GDServiceDetail> services;
    private final Vector<GDAppServer> serverCluster;

    public GDServiceProvider(String identifier, String name, String address, Vector<GDServiceDetail> services, Vector<GDAppServer> serverCluster) {
        this.identifier = identifier;
        this.name = name;
        this.address = address;
        this.services = services;
        this.serverCluster = serverCluster;
    }

    public String getIdentifier() { return identifier; }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public Vector<GDServiceDetail> getServices() { return services; }

    public Vector<GDAppServer> getServerCluster() { return serverCluster; }
}
