/*
 * Builds and sends an activation request: requestActivation collects the app ID and version, the
 * package's display label and the current activation info. It passes these, with the message's
 * activation code and device name, to the request sender. It returns quietly if the package lookup
 * fails or the send throws. getInstance lazily creates one shared instance, though the static
 * requestActivation never uses it.
 */
package com.solmetro.gd.ndkproxy.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.activation.ActivationRequestSender;
import com.solmetro.gd.core.ServiceRegistry;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.messages.ActivationMsg;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;

public final class ActivationDelegate {
    
    private static ActivationDelegate instance;
    
    public static void requestActivation(ActivationMsg arguments) {
        String gdAppId = GDAndroid.getInstance().getApplicationId();
        String gdAppVer = GDAndroid.getInstance().getAppVersion();
        PackageManager pm = ServiceRegistry.getInstance().getContext().getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(ServiceRegistry.getInstance().getContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, no request is sent and nothing is logged.
            return;
        }
        // The cast to String on the next call requires this label to be a String instance.
        CharSequence appName = pi.applicationInfo.loadLabel(pm);
        try {
            GDLog.log(16,"GDActivationDelegateView.: calling sendActivationRequest: \n");
            ActivationRequestSender.getInstance().sendActivationRequest(arguments.activationCode, gdAppId, (String) appName, gdAppVer, GDEActivationManager.getInstance().getActivationInfo(), arguments.deviceName);
        } 
        catch (GDServiceException e) {
            // A failed send is logged here; requestActivation does not report failure to its
            // caller.
            GDLog.log(16, "GDActivationDelegateView.: sendActivationRequest failed: " + e + "\n");
            return;
        }
    }
    
    public static synchronized ActivationDelegate getInstance() {
        // Both the check and the creation run under the class lock, so concurrent first calls get
        // the same instance.
        if (instance == null) {
            instance = new ActivationDelegate();
        }
        return instance;
    }
}
