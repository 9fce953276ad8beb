// Stand-in for the container library's UtilityAA: hands key attestation results of one provider (by prefix) to
// the container's native side, which is not part of this app; here the last result is only kept.
package com.solmetro.gd.ndkproxy.utility;

import com.solmetro.gd.attestation.AttestationProvider;

public final class UtilityAA {
    private static volatile boolean enabled;
    private final AttestationProvider provider;
    private final String prefix;
    private String attestationResult;

    public UtilityAA(AttestationProvider provider, String prefix) {
        this.provider = provider;
        this.prefix = prefix;
    }

    /** Whether key attestation is set up for this app (meta-data present and the library found). */
    public static void UtilC(boolean available) {
        enabled = available;
    }

    public void setAttestationResult(String result) {
        attestationResult = enabled ? result : null;
    }
}
