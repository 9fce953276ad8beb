// Stand-in for the secure-container platform's callback for entitlement version look-ups.
package com.solmetro.gd;

import java.util.List;

public interface GDEntitlementVersionsRequestCallback {
    void onReceivedEntitlementVersions(int requestId, int statusCode, List<GDVersion> versions);
}
