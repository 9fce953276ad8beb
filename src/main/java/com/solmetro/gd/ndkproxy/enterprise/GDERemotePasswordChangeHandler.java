package com.solmetro.gd.ndkproxy.enterprise;

import android.os.Handler;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ui_control.UniversalActivityController;
import com.solmetro.gt.icc.GTServicesException;
import com.solmetro.gt.ndkproxy.icc.IccManager;

/**
 * Singleton that handles requests from other apps to launch the change password UI.
 */
public final class GDERemotePasswordChangeHandler {
    private static final int DELAY_BEFORE_BACKGROUND_TO_ALLOW_FOR_APP_SWITCH_MS = 100;
    private String senderAppPackage;
    private static GDERemotePasswordChangeHandler _instance;

    private void bringRequestingAppToFront() {
        GDLog.DBGPRINTF(16, "GDERemotePasswordChangeHandler.bringRequestingAppToFront\n");
        if (senderAppPackage != null) {
            try {
                IccManager.getInstance().bringToFront(senderAppPackage);
            } catch (GTServicesException e) {
                // A failure to bring the sender forward is only logged. The task is still moved
                // back.
                GDLog.DBGPRINTF(16, "GDERemotePasswordChangeHandler.bringRequestingAppToFront: " + e + "\n");
            }
            // Cleared so a later call does not bring the same app forward again.
            senderAppPackage = null;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The delay gives the requesting app time to come to the front before
        // this task goes to the background. This step runs even when no sender is stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UniversalActivityController.getInstance().moveTaskToBack(true);
            }
        }, DELAY_BEFORE_BACKGROUND_TO_ALLOW_FOR_APP_SWITCH_MS);
    }

    /**
     * Get the singleton instance of GDERemotePasswordChangeHandler.
     *
     * @return Instance of GDERemotePasswordChangeHandler.
     */
    public synchronized static GDERemotePasswordChangeHandler getInstance() {
        // Lazy creation under the class lock gives concurrent callers one shared instance.
        if (null == _instance) {
            _instance = new GDERemotePasswordChangeHandler();
        }
        return _instance;
    }

    /**
     * Determines whether to open the change password UI from delegated service.
     *
     * @return Whether to open the change password UI.
     */
    public static boolean shouldOpenChangePasswordUIFromDelegate() {
        // Both must hold: changing the password is allowed, and it was not changed recently.
        return GDAuthManager.getInstance().isChangePasswordAllowed() && !GDAuthManager.passwordChangedRecently();
    }

    /**
     * Launches the change password UI.
     *
     * @param senderAppPackage Sender app package.
     */
    public void requestChangePasswordUIfromDelegate(String senderAppPackage) {
        // A new request replaces any sender stored by an earlier one.
        this.senderAppPackage = senderAppPackage;
        boolean returnValue = requestChangePasswordFromOtherApp();
        GDLog.DBGPRINTF(16, "GDERemotePasswordChangeHandler.requestChangePasswordUIfromDelegate: " + "return value " + returnValue + "\n");
    }

    private native boolean requestChangePasswordFromOtherApp();
}
