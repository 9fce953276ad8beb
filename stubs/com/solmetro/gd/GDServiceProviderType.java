// Stand-in for the secure-container platform's older name for the kind of service provider (a container app).
package com.solmetro.gd;

public enum GDServiceProviderType {
    GDSERVICEPROVIDERAPPLICATION
}
