/*
 * Holds the data for a certificate sharing screen: two strings given at construction, an accepted
 * flag and a credentials-ready flag, which the view built in createView reads and updates through
 * the accessors. A CertificateSharingCallback passed to setCallback is kept separately and
 * supplies the shared store session; any other callback goes to the base screen. Destroying the
 * screen unregisters the identity shared store callback.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.messaging.CertificateSharingCallback;
import com.solmetro.gd.messaging.UiCallback;
import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.CertificateSharingView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class CertificateSharingUI extends ViewScreen
{
    private CertificateSharingCallback sharingHandle;
    private String primaryToken;
    private String secondaryToken;
    private boolean accepted;
    /**
     * True only when both constructor strings are non-null; clearCredentialsReady sets it to
     * false, and nothing here sets it back.
     */
    private boolean credentialsReady = false;

    public CertificateSharingUI(final long handle, final String localeID, final String identity)
    {
        super(UiScreen.UI_CERTIFICATESHARING, handle);
        this.primaryToken = localeID;
        this.secondaryToken = identity;
        if (localeID != null && identity != null)
        {
            credentialsReady = true;
        }
    }

    @Override
    public final BaseUiView createView(Context context, final UiControlManager mgr)
    {
        return new CertificateSharingView(context, mgr, this);
    }

    @Override
    public final void setCallback(final UiCallback that)
    {
        // Only a CertificateSharingCallback is kept here, replacing any earlier one; every other
        // callback type is handed to the base class.
        if (that instanceof CertificateSharingCallback)
        {
            sharingHandle = (CertificateSharingCallback)that;
        }
        else
        {
            super.setCallback(that);
        }
    }

    @Override
    public final void onDestroyed()
    {
        super.onDestroyed();
        GDIdentitySharedStoreHandler.getInstance().unregisterCallback();
    }

    public final boolean hasSharingHandle()
    {
        return sharingHandle != null;
    }

    public final String getPrimaryToken()
    {
        return primaryToken;
    }

    public final String getSecondaryToken()
    {
        return secondaryToken;
    }

    public final void markAccepted()
    {
        // One-way: no method here resets it to false.
        accepted = true;
    }

    public final boolean isAccepted()
    {
        return accepted;
    }

    public final boolean isCredentialsReady()
    {
        return credentialsReady;
    }

    public final void clearCredentialsReady()
    {
        credentialsReady = false;
    }

    public final GDIdentitySharedStoreHandler.SharedStoreSession getSharedStoreHandler()
    {
        // Requires a CertificateSharingCallback to have been set; with none, sharingHandle is null
        // and this throws NullPointerException, so check hasSharingHandle first.
        return sharingHandle.getSession();
    }
}
