/*
 * Sends a request through GDServiceClient.sendTo. The address comes from the stored provider, and
 * the payload is the stored request's two fields. The provider and its nested info are checked for
 * null first. The callback-based entry point is unsupported.
 */
package com.solmetro.gd.kju;

import android.content.Context;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.yjh.xamlz;

final class rynez implements xamlz<Void> {
    final com.solmetro.gd.yjh.udn.udn_2 zdxmr;
    final com.solmetro.gd.yjh.udn.mxs wel;

    rynez(com.solmetro.gd.yjh.udn.udn_2 provider, com.solmetro.gd.yjh.udn.mxs request) {
        this.zdxmr = provider;
        this.wel = request;
    }

    public final void zdxmr() throws GDServiceException {
        // The checks run before any dereference, so a missing provider or nested info raises
        // IllegalStateException instead of a NullPointerException while the arguments are built.
        wel();

        // The peer is preferred in the foreground, and any GDServiceException from sendTo reaches
        // the caller unchanged.
        GDServiceClient
                .sendTo(zdxmr.wel, zdxmr
                        .zdxmr.zdxmr.getIdentifier(), zdxmr.zdxmr.zdxmr.getVersion(), zdxmr
                        .zdxmr.wel, wel.zdxmr, wel.wel, GDICCForegroundOptions.PreferPeerInForeground);
    }

    private void wel() {
        if (zdxmr == null)
            throw new IllegalStateException("GDServiceProviderInfo is null");
        if (zdxmr.zdxmr == null)
            throw new IllegalStateException("ServiceInfo is null");
    }

    @Override
    public final void zdxmr(hkk<Void> callback, Context context) {
        // Only the no-argument zdxmr() path works, so this overload always throws.
        throw new UnsupportedOperationException();
    }
}
