/*
 * Queries GoogleApiAvailability; the static method returns the raw status code, while the instance
 * method reduces it to available or not.
 */
package com.garrobex.attestation.playServices;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesAvailability implements AttestationPlayServices {
    public static int getPlayServicesStatus(@NonNull Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    @Override
    public boolean isPlayServicesAvailable(Context context) {
        // Only a status of exactly 0 counts as available; every other status returns false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

}
