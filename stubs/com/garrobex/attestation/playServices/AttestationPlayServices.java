// Stand-in for the container library's AttestationPlayServices (its real code is not part of this app).
package com.garrobex.attestation.playServices;

public interface AttestationPlayServices {
    Object isPlayServicesAvailable(Context p0);
}
