// Stand-in for the container library's UtilityHAA: base of the hardware attestation utilities, bound to the
// provider that made them. Its native peer is not part of this app.
package com.solmetro.gd.ndkproxy.utility;

import com.solmetro.gd.attestation.AttestationProvider;

public abstract class UtilityHAA implements ResultCallback {
    protected final AttestationProvider attestationProvider;

    protected UtilityHAA(AttestationProvider attestationProvider) {
        this.attestationProvider = attestationProvider;
    }

    protected abstract void ndkInit();
}
