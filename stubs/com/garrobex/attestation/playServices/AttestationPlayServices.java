// Stand-in for the container library's AttestationPlayServices: tells whether Play services can attest.
package com.garrobex.attestation.playServices;

import android.content.Context;

public interface AttestationPlayServices {
    boolean isPlayServicesAvailable(Context context);
}
