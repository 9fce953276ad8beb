/*
 * Routes debug, info and error messages to one of two backends chosen by a static flag. When the
 * flag is set, messages go to a container logger named workspaces; otherwise they go to Android's
 * Log, tagged with the caller's class name. All callers share the single instance returned by
 * getLog, and changing the flag affects every later call.
 */
package com.valnoro.android;

import android.util.Log;

import com.solmetro.gd.apache.commons.logging.impl.Jdk14Logger;

public class WDLog {
    private static WDLog wdLog = new WDLog();

    /**
     * The flag defaults to false, so messages go to Android's Log until setDynamicsApp(true) is
     * called.
     */
    private static boolean isDynamicsApp = false;
    private static Jdk14Logger gdLog = new Jdk14Logger("workspaces");

    public static void setDynamicsApp(boolean isDynamics){
        isDynamicsApp = isDynamics;
    }

    public static WDLog getLog(){
        return wdLog;
    }

    public void debug(Class clazz, String message){
        debug(clazz, message, null);
    }

    public void debug(Class clazz, String message, Throwable throwable) {
        if(isDynamicsApp){
            // Level checks apply only on the container path; on the Android path, every call is
            // passed straight to Log.
            if(gdLog.isDebugEnabled()){
                gdLog.debug(message, throwable);
            }
        }else{
            Log.d(clazz.getName(), message, throwable);
        }
    }

    public void info(Class clazz, String message){
        info(clazz, message, null);
    }

    public void info(Class clazz, String message, Throwable throwable) {
        if(isDynamicsApp){
            if(gdLog.isInfoEnabled()){
                gdLog.info(message, throwable);
            }
        }else{
            Log.i(clazz.getName(), message, throwable);
        }
    }

    public void error(Class clazz, String message) {
        error(clazz, message, null);
    }

    public void error(Class clazz, String message, Throwable throwable) {
        if(isDynamicsApp){
            if(gdLog.isErrorEnabled()){
                gdLog.error(message, throwable);
            }
        }else{
            Log.e(clazz.getName(), message, throwable);
        }
    }

    public void printStackTrace(Throwable e) {
        if(isDynamicsApp){
            if(gdLog.isErrorEnabled()){
                gdLog.error("Exception", e);
            }
        }else{
            // Uses a fixed Exception tag and an empty message, so the stack trace alone carries
            // the detail.
            Log.e("Exception", "", e);
        }
    }

}
