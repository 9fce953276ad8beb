// Stand-in for the container library's AttestationPlayServices (its real code is not part of this app).
package com.garrobex.attestation.playServices;

import android.content.Context;

public interface AttestationPlayServices {
    Object isPlayServicesAvailable(Context p0);
    boolean isPlayServicesAvailable(Context context);
}
