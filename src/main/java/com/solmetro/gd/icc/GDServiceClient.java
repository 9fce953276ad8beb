/*
 * Static entry points that forward each call unchanged to the shared ServiceClientManager
 * instance, which does the actual request, bring-to-front or listener work.
 */
package com.solmetro.gd.icc;

import com.solmetro.gd.iccbridge.ServiceClientManager;

public final class GDServiceClient {

    public static String sendTo(String applicationID,
                                String serviceUUID,
                                String serviceVersion,
                                String mode,
                                Object contract,
                                String[] types,
                                GDICCForegroundOptions foregroundOptions
                                ) throws GDServiceException
    {
        return ServiceClientManager.getInstance().sendRequest(applicationID, serviceUUID, serviceVersion, mode, contract, types, foregroundOptions);
    }

    /**
     * Brings the target application forward by passing only its ID to the manager's sendMessage.
     */
    public static void bringToFront(String applicationID) throws GDServiceException {
        ServiceClientManager.getInstance().sendMessage(applicationID);
    }

    public static void setServiceClientListener(GDServiceClientListener listener) throws GDServiceException {
        ServiceClientManager.getInstance().setListener(listener);
    }


    /**
     * Private so the class is used only through its static methods.
     */
    private GDServiceClient() {}
}
