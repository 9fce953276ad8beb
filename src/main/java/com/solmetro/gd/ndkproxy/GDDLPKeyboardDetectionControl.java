package com.solmetro.gd.ndkproxy;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.solmetro.gd.context.GDContext;
import com.solmetro.gd.logging.DebugLogBuilder;
import com.solmetro.gd.ndkproxy.ui.CoreUI;

/**
 * Provider of Android keyboard detection with DLP enabled.
 *
 */
public class GDDLPKeyboardDetectionControl {

    /**
     * Matched by exact package name and accepted without checking the system flags.
     */
    private static String gboardPackageName = "com.google.android.inputmethod.latin";
    private static String packageName;
    private static String latestKeyboardName;

    private static GDDLPKeyboardDetectionControl _instance = null;

    private boolean nonSystemKeyboardDetectionEnabled;

    private GDDLPKeyboardDetectionControl() {
    }

    /**
     * Gets the single instance of GDDLPKeyboardDetectionControl.
     *
     * @return single instance of GDDLPKeyboardDetectionControl
     */
    public static GDDLPKeyboardDetectionControl getInstance() {
        // initializeInstance must run first; each later call to it replaces the instance and
        // resets the detection flag to false.
        if (_instance == null) {
            throw new RuntimeException("GDDLPKeyboardDetectionControl not initialized");
        }
        return _instance;
    }

    /**
     * Not intended for public use.
     */
    public static void initializeInstance() throws Exception {
	    GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: initializeInstance\n");

	    _instance = new GDDLPKeyboardDetectionControl();
    }

    /**
     *
     * @return true, if detection is enabled.
     */
    public synchronized boolean isAndroid3rdPartyKeyboardDetectionEnabled() {
        return nonSystemKeyboardDetectionEnabled;
    }

    /**
     * Not intended for public use
     * @param state
     */
    public synchronized void setNonSystemKeyboardDetectionStatus(boolean state) {
        nonSystemKeyboardDetectionEnabled = state;
    }

    /**
     * Not intended for public use
     */
    public void checkSystemKeyboard() {
        // With detection off the block UI is closed, so an earlier block does not outlast the
        // flag.
        if (GDDLPControl.getInstance().getPreventAndroid3rdPartyKeyboards().isAndroid3rdPartyKeyboardDetectionEnabled()) {
            if (!checkIsSystemKeyboard()) {
                CoreUI.request3rdPartyKeyboardBlockUI();
            } else {
                CoreUI.close3rdPartyKeyboardBlockUI();
            }
        } else {
            GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: DLP flag is off, keyboard was not evaluated\n");
            CoreUI.close3rdPartyKeyboardBlockUI();
        }
    }

    /**
     * Checks the keyboard which is currently set as default on the device and remembers it as the latest processed one.
     * Any keyboard that is neither Gboard nor a system app is deemed a 3rd party keyboard.
     * @return true if Gboard or a system keyboard is set, or detection is disabled.
     */
    private boolean checkIsSystemKeyboard() {
        if (GDDLPControl.getInstance().getPreventAndroid3rdPartyKeyboards().isAndroid3rdPartyKeyboardDetectionEnabled()) {
            // Recorded before any check, so isCurrentKeyboardWasProcessed matches even for a
            // keyboard that ends up rejected or unresolved.
            latestKeyboardName = getCurrentKeyboardName();
            if (latestKeyboardName == null || latestKeyboardName.isEmpty()) {
                GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: Keyboard not set. Should never happen\n");
                return false;
            }

            // The setting reads "package/serviceClass", e.g. "com.example.kbd/.KbdService" gives
            // "com.example.kbd"; a value starting with "/" gives an empty package.
            packageName = latestKeyboardName.split("/")[0];
            if (packageName == null || packageName.isEmpty()) {
                GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: No Package Name. Should never happen\n");
                return false;
            }
	
	        if (packageName.equals(gboardPackageName)) {
	            // Gboard should be always allowed
	            GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: Gboard detected\n");
		        return true;
	        }

            // Consider other apps
            try {
                PackageManager pm = GDContext.getInstance().getApplicationContext().getPackageManager();
                ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
    
                if(packageInfo != null) {
                    int applicationFlags = packageInfo.flags;
                    // System if either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set; third party
                    // only when both bits are clear.
                    if (((applicationFlags & ApplicationInfo.FLAG_SYSTEM) | (applicationFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                        // Third-party keyboard found: [packageName]
                        DebugLogBuilder.log(new StringBuilder("GDDLPKeyboardDetectionControl: 3rd party keyboard DETECTED: "), packageName, "\n", 16);
                        return false;
                    }
                } else {
                    GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: Keyboard not found. Can happen in AfW Managed Profile\n");
                    return false;
                }
	   
            } catch (PackageManager.NameNotFoundException e) {
                GDLog.DBGPRINTF(16, "GDDLPKeyboardDetectionControl: Keyboard not found. Can happen in AfW Managed Profile\n");
                return false;
            }
        }
        // Also reached when detection is off, so a disabled flag always reports a system keyboard.
        return true;
    }

    private synchronized String getCurrentKeyboardName() {
        ContentResolver resolver = GDContext.getInstance().getApplicationContext().getContentResolver();
        return Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * True when the current default keyboard is the one last evaluated by checkIsSystemKeyboard.
     */
    public synchronized boolean isCurrentKeyboardWasProcessed() {
        return getCurrentKeyboardName().equals(latestKeyboardName);
    }

}
