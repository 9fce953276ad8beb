// Stand-in for the container library's GDUtilServiceListener: the inter-app service listener of
// GDUtilApplication. No other container app can reach this one, so it only logs what it is told.
package com.solmetro.gd.valnoro.util;

import android.util.Log;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceListener;

public final class GDUtilServiceListener implements GDServiceClientListener, GDServiceListener {
    private static final GDUtilServiceListener INSTANCE = new GDUtilServiceListener();

    public static GDUtilServiceListener getInstance() {
        return INSTANCE;
    }



    @Override
    public void onMessageSent(String uniqueId, String appId, String[] invalidParameters) {
        Log.i("AppKinetics", "message " + uniqueId + " sent to " + appId);
    }

    @Override
    public void onReceiveMessage(String serviceType, Object message, String[] attachments, String attachmentsFolder) {
        Log.i("AppKinetics", "service reply received: " + serviceType);
    }

    @Override
    public void onReceiveMessage(String uniqueId, String action, String serviceId, String source, Object message,
                                 String[] attachments, String attachmentsFolder) {
        Log.i("AppKinetics", "service request " + serviceId + " " + action + " from " + source);
    }

    @Override
    public void onReceivingAttachments(String uniqueId, int count, String attachmentsFolder) {
    }

    @Override
    public void onReceivingAttachmentFile(String path, String mimeType, long receivedBytes, String uniqueId) {
    }
}
