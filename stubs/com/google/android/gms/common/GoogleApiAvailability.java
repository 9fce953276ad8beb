// Stand-in for play-services-base's GoogleApiAvailability (not served): the availability check of the served
// GoogleApiAvailabilityLight.
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
