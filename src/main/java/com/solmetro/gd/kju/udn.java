/*
 * Looks up service providers by ID, version and type by passing the query straight to the
 * GDAndroid singleton, and offers that lookup through the aqvd interface.
 */
package com.solmetro.gd.kju;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.utils.aqvd;

import java.util.List;

public final class udn implements aqvd {

    @Override
    public final List<GDServiceProvider> zdxmr(String serviceID, String serviceVersion, GDServiceType type) throws GDNotAuthorizedError {
        // Any GDNotAuthorizedError from the lookup passes to the caller unchanged.
        return GDAndroid.getInstance().getServiceProvidersFor(serviceID, serviceVersion, type);
    }

}
