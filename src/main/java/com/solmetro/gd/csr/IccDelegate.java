/*
 * Maps the ICC client interface onto an ICC manager and an inter-device manager, both given to the
 * constructor. Requests go to the ICC manager only, while a request listener is registered with
 * both managers. The bridge service name is set through the shared ICC manager instance.
 */
package com.solmetro.gd.csr;

import android.os.Bundle;

import com.solmetro.gt.icc.IccOptionConverter;

public final class IccDelegate implements com.solmetro.gt.icc.IccServiceClient
{
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager;
    private com.solmetro.gt.interdevice_icc.InterDeviceManager interDeviceManager;
    public IccDelegate(com.solmetro.gt.ndkproxy.icc.IccManager iccManager, com.solmetro.gt.interdevice_icc.InterDeviceManager interDeviceManager)
    {
        this.iccManager = iccManager;
        this.interDeviceManager = interDeviceManager;
    }

    @Override
    public final String sendRequest(String action, String category, String mimeType, String data,
            Bundle extras, String[] componentNames, IccOptionConverter.ForegroundOptionMapper options)
            throws com.solmetro.gt.icc.IccException
    {
        // The manager's result is returned unchanged, and any IccException it throws reaches the
        // caller.
        return iccManager.sendRequest(action, category, mimeType, data, extras, componentNames, options);
    }

    @Override
    public final void setBridgeServiceName(String bridgeServiceName) throws com.solmetro.gt.icc.IccException
    {
        // goes through the shared manager instance, not the injected one
        com.solmetro.gt.ndkproxy.icc.IccManager.getInstance().setBridgeServiceName(bridgeServiceName);
    }

    @Override
    public final void setRequestListener(com.solmetro.gt.icc.IccRequestListener requestListener) throws com.solmetro.gt.icc.IccListenerException
    {
        // The ICC manager is called first. If it throws, the exception propagates and the
        // inter-device manager is never given the listener.
        iccManager.setRequestListener(requestListener);
        interDeviceManager.setRequestListener(requestListener);
    }
}
