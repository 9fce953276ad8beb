// Stand-in for the secure-container platform's sample helpers that list the container apps offering one service
// (shared part of SendEmailService and FileTransferService); the list comes from GDAndroid.
package com.solmetro.gd.valnoro.util;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;

import java.util.List;

abstract class ServiceProviderList {

    private final String serviceId;

    ServiceProviderList(String serviceId) {
        this.serviceId = serviceId;
    }

    /** The container apps offering the service. */
    public List<GDServiceProvider> getList() {
        return GDAndroid.getInstance().getServiceProvidersFor(serviceId, "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
    }

    /** The address of the provider with the given name, or null. */
    public String addressLookup(String name) {
        for (GDServiceProvider provider : getList()) {
            if (provider.getName().equals(name)) {
                return provider.getAddress();
            }
        }
        return null;
    }
}
