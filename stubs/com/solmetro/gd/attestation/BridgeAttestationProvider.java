// Stand-in for the container library's BridgeAttestationProvider: an attestation provider whose work is done by a
// native utility (made by createUtility) that reports back through ResultCallback. The native side is not part of
// this app, so a request is answered at once with an empty result.
package com.solmetro.gd.attestation;

import android.os.Bundle;

import com.solmetro.gd.ndkproxy.utility.ResultCallback;

public class BridgeAttestationProvider extends AttestationProvider {
    protected ResultCallback createUtility() {
        return null;
    }

    @Override
    public void attest(String key) {
        ResultCallback utility = createUtility();
        if (utility != null) {
            Bundle result = new Bundle();
            result.putString("key", key);
            utility.onResult(result);
        }
    }
}
