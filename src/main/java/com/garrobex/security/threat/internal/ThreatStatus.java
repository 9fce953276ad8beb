/*
 * Process-wide singleton bridging Java and native threat checks. Its constructor finds the method
 * carrying the runtime annotation and hands that method's name to native nI, so native code can
 * call onThreatStateChanged. That callback logs the change and sends a local broadcast with the
 * threat type. Queries first check whether the SDK is wiped, then ask native nO or nP. They fall
 * back to Low or null on a wipe or on any native error. If registration fails, getInstance returns
 * null and retries on its next call.
 */
package com.garrobex.security.threat.internal;

import android.content.Intent;

import com.garrobex.security.threat.internal.util.ThreatStatusLog;
import com.solmetro.gd.GDLocalBroadcastManager;
import com.solmetro.gd.utils.GDSDKState;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Vector;

public class ThreatStatus {

    public static final String THREAT_TYPE = "type";
    public static final String ACTION_THREAT_STATE_NOTIFICATION = "BBDThreatStatusNotification";

    private static final String TAG = "threat.ThreatStatus";

    /**
     * Runtime retention is needed because the constructor reads this annotation through reflection
     * while the app runs.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MethodOfonThreatStateChanged {
    }

    // Invoked from native code; its name is found via the annotation above
    @MethodOfonThreatStateChanged
    private void onThreatStateChanged(ThreatType threatType) {
        // threatType must not be null, because name() is called on it before the broadcast is
        // built.
        ThreatStatusLog.logInfo(TAG, "Threat state has been changed to " + threatType.name());

        Intent intent = new Intent(ACTION_THREAT_STATE_NOTIFICATION);
        intent.putExtra(THREAT_TYPE, threatType);
        GDLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }

    private static ThreatStatus sInstance = null;

    /**
     * The method is synchronized so two threads cannot both build an instance. A failed
     * constructor leaves sInstance null, so the next call tries again.
     */
    public static synchronized ThreatStatus getInstance() {
        if (null == sInstance) {
            try {
                sInstance = new ThreatStatus();
            } catch (ExceptionInInitializerError e) {
                sInstance = null;
            }
        }

        return sInstance;
    }

    private ThreatStatus() {
        Method [] methods = getClass().getDeclaredMethods();
        Method callback = null;
        // If several methods carried the annotation, the last one found would win. If none does,
        // callback stays null and the call below throws, which ends up as
        // ExceptionInInitializerError.
        for (Method m : methods) {
            if (null != m.getAnnotation(MethodOfonThreatStateChanged.class)) {
                callback = m;
            }
        }

        try {
            nI(callback.getName());
        } catch (Throwable e) {
            ThreatStatusLog.logErrorWithThrowable(TAG, e);
            // This error is the signal getInstance catches to leave the singleton unset.
            throw new ExceptionInInitializerError();
        }
    }

    public ThreatLevel getOverallThreatLevel() {
        // A wiped SDK never reaches native code and reports Low.
        if (GDSDKState.getInstance().isWiped()) {
            return ThreatLevel.Low;
        }

        try {
            return nO();
        } catch (Throwable e) {
            ThreatStatusLog.logErrorWithThrowable(TAG, e);
        }
        return ThreatLevel.Low;
    }

    public Threat getThreat(ThreatType type) {
        if (GDSDKState.getInstance().isWiped()) {
            return null;
        }

        try {
            // Only a true result from nP leads on to building a Threat object. False gives null.
            if (!nP(type)) {
                return null;
            }
        } catch (Throwable e) {
            ThreatStatusLog.logErrorWithThrowable(TAG, e);
            return null;
        }

        Threat threat = ThreatCreator.createThreatObject(type);

        return threat;
    }

    /**
     * This method returns null when the SDK is wiped, but an empty vector when no type has a
     * threat. Each type is queried separately through getThreat.
     */
    public Vector<Threat> getThreat() {
        Vector<Threat> result = new Vector<>();

        if (GDSDKState.getInstance().isWiped()) {
            return null;
        }

        for (ThreatType type : ThreatType.values()) {
            Threat threat = getThreat(type);
            if (null != threat) {
                result.add(threat);
            }
        }

        return result;
    }

    private native boolean nI(String callback);
    private native ThreatLevel nO();
    private native boolean nP(ThreatType threatType);
}
