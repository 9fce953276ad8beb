/*
 * Registers named request listeners with the InterDeviceManager instance, which the constructor
 * obtains once.
 */
package com.solmetro.gd.csr;

public class UserPromptDelegate implements com.solmetro.gt.icc.RequestListenerRegistry
{
    private static final String tag = "pjskk";
    private com.solmetro.gt.interdevice_icc.InterDeviceManager interDeviceManager;

    public UserPromptDelegate( )
    {
        this.interDeviceManager = com.solmetro.gt.interdevice_icc.InterDeviceManager.getInstance();
    }

    @Override
    public final void registerRequestListener(String serviceName, com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener requestListener)
    {
        // The service name and listener are passed through unchanged, and this class does no
        // duplicate check of its own.
        this.interDeviceManager.registerRequestListener( serviceName, requestListener );
    }
}
