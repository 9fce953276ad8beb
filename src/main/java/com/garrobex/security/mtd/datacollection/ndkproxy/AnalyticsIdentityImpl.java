/*
 * Passes device and app identity values to native code and starts and stops the native side. Every
 * native call runs while holding NativeExecutionHandler.nativeLockApi, so it cannot overlap other
 * code that locks the same object. initializeDeviceInfo and finish log Exceptions and drop them,
 * while init passes failures on to its caller.
 */
package com.garrobex.security.mtd.datacollection.ndkproxy;

import com.solmetro.gd.debug.DebugLog;
import com.solmetro.gd.error.GDError;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gd.ndkproxy.util.PrefsConfig;
import com.solmetro.gd.trace.TraceLog;

public class AnalyticsIdentityImpl extends PrefsConfig {
    private static final String TAG = "DCAI";

    public static void initializeDeviceInfo(String deviceID,String deviceName,String deviceManufacturer,String deviceModel,
                                            String deviceBrand,String deviceProduct,int deviceSdkVersion,String deviceOSVersion,
                                            String deviceSerialNumber,String deviceLanguage,String deviceTimezone,String deviceCarrier,
                                            String deviceNetwork,String appVersion,String bundleIdentifier,String simCountry,boolean rootedDevice) {
        TraceLog.trace(TAG, "");
        try {
            // The shared lock keeps this native call from running at the same time as any other
            // call guarded by nativeLockApi.
            synchronized (NativeExecutionHandler.nativeLockApi) {

                initDeviceInfo(deviceID, deviceName,deviceManufacturer,deviceModel,deviceBrand,deviceProduct,deviceSdkVersion,deviceOSVersion,deviceSerialNumber,deviceLanguage,deviceTimezone,deviceCarrier,deviceNetwork,appVersion,bundleIdentifier,simCountry,rootedDevice);
                // These values are logged only after initDeviceInfo returns. If it throws, the
                // debug lines are skipped and only the error below is logged.
                DebugLog.debug(TAG, " " + deviceID,new Throwable());
                DebugLog.debug(TAG, " " + deviceName,new Throwable());
                DebugLog.debug(TAG, " " + deviceManufacturer,new Throwable());
                DebugLog.debug(TAG, " " + simCountry,new Throwable());
                DebugLog.debug(TAG, " " + rootedDevice,new Throwable());

                DebugLog.debug(TAG, " " + deviceModel,new Throwable());
                DebugLog.debug(TAG, " " + deviceBrand,new Throwable());
                DebugLog.debug(TAG, " " + deviceProduct,new Throwable());
                DebugLog.debug(TAG, " " + deviceSdkVersion,new Throwable());

                DebugLog.debug(TAG, " " + deviceSerialNumber,new Throwable());
                DebugLog.debug(TAG, " " + deviceLanguage,new Throwable());
                DebugLog.debug(TAG, " " + deviceTimezone,new Throwable());
                DebugLog.debug(TAG, " " + deviceCarrier,new Throwable());
                DebugLog.debug(TAG, " " + deviceNetwork,new Throwable());

            }
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown, so the caller cannot tell whether
            // initDeviceInfo succeeded. Errors are not caught and still propagate.
            DebugLog.error(TAG, "", ex);
        }
    }

    /**
     * A GDError is logged and rethrown; any other Throwable, Errors included, is logged and
     * rethrown (wrapped in an Exception if it is neither an Exception nor an Error).
     */
    public void init() throws Exception {
        try {
            synchronized (NativeExecutionHandler.nativeLockApi) {
                ndkInit();
            }
        } catch (GDError pass) {
            // This clause must stay before the Throwable clause; with the broader clause first,
            // this one would be unreachable and fail to compile.
            DebugLog.debugMessage(pass + "",new Throwable());
            throw pass;
        } catch (Throwable t) {
            DebugLog.error(TAG, "", t);
            if (t instanceof Error) {
                throw (Error) t;
            }
            // Wrapping lets a Throwable that is neither an Exception nor an Error fit the method's
            // throws Exception clause.
            throw (t instanceof Exception) ? (Exception) t : new Exception(t);
        }
    }

    /**
     * Runs finishNative under the same lock. Exceptions are logged and dropped, while Errors still
     * reach the caller.
     */
    public void finish() {
        try {
            synchronized (NativeExecutionHandler.nativeLockApi) {
                finishNative();
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }
    }

}
