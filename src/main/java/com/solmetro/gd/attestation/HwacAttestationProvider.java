/*
 * Reuses the bridge provider and only overrides createUtility, so that it returns a UtilityHWAC
 * bound to this provider.
 */
package com.solmetro.gd.attestation;

import com.solmetro.gd.ndkproxy.utility.ResultCallback;
import com.solmetro.gd.ndkproxy.utility.UtilityHWAC;

public final class HwacAttestationProvider extends BridgeAttestationProvider {

    @Override
    protected final ResultCallback createUtility() {
        return new UtilityHWAC(this);
    }
}
