// Stand-in for the container library's BridgeAttestationProvider (its real code is not part of this app).
package com.solmetro.gd.attestation;

public class BridgeAttestationProvider {
}
