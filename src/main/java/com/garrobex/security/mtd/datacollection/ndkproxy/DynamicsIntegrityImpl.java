/*
 * Wraps native routines inherited from WindowControl, running each one under
 * NativeExecutionHandler.nativeLockApi. init rethrows any failure and finish logs Exceptions and
 * drops them. The two self-test methods return the native boolean result, or false if an Exception
 * is thrown.
 */
package com.garrobex.security.mtd.datacollection.ndkproxy;

import com.solmetro.gd.debug.DebugLog;
import com.solmetro.gd.error.GDError;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gd.ndkproxy.util.WindowControl;
import com.solmetro.gd.trace.TraceLog;

public class DynamicsIntegrityImpl extends WindowControl {
    private static final String TAG = "DCDI";

    /**
     * Callers must handle the declared Exception even though this body does nothing beyond the
     * implicit superclass constructor call.
     */
    public DynamicsIntegrityImpl() throws Exception {
    }

    /**
     * A GDError is rethrown after logging; every other Throwable is logged and rethrown (wrapped
     * in an Exception if it is neither an Exception nor an Error).
     */
    public void init() throws Exception {
        try {
            synchronized(NativeExecutionHandler.nativeLockApi) {
                ndkInit();
            }
        } catch (GDError pass) {
            // Unlike in AnalyticsIdentityImpl, a GDError here is logged at error level before it
            // is rethrown.
            DebugLog.error(TAG, "", pass);
            throw pass;
        } catch (Throwable t) {
            DebugLog.error(TAG, "", t);
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw (t instanceof Exception) ? (Exception) t : new Exception(t);
        }
    }

    public void finish() {
        TraceLog.trace(TAG, "");
        try {
            synchronized (NativeExecutionHandler.nativeLockApi) {
                finishNative();
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }
    }

    public boolean runSecureFileStoageSelfTest() {
        TraceLog.trace(TAG, "");
        try {
            synchronized(NativeExecutionHandler.nativeLockApi) {
                DebugLog.debug(TAG, "", new Throwable());

                // Returning from inside the synchronized block releases the lock on the way out.
                // Because an Exception becomes false, false can mean either a failed check or an
                // error.
                return switchWindow1();
            }
        } catch (Exception ex){
            DebugLog.error(TAG, "", ex);
            return false;
        }
    }

    public boolean runSecureDBStorageSelfTest(){
        TraceLog.trace(TAG, "");
        try{
            synchronized (NativeExecutionHandler.nativeLockApi) {
                DebugLog.debug(TAG, "", new Throwable());

                // Follows the same pattern as the file test but returns the result of
                // switchWindow2.
                return switchWindow2();
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
            return false;
        }
    }
}
