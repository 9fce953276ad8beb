// Stand-in for the container library's BridgeAttestationProvider (its real code is not part of this app).
package com.solmetro.gd.attestation;

import com.solmetro.gd.ndkproxy.utility.ResultCallback;

public class BridgeAttestationProvider {
    protected ResultCallback createUtility() { return null; }
}
