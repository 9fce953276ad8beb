/*
 * Exposes native feature switches keyed by threat type. Loading the class runs NDKInit once,
 * before either native status method can be called on an instance.
 */
package com.garrobex.security.config.internal;

import com.garrobex.security.threat.internal.ThreatType;

public class ManageFeatures {

    private native synchronized FeatureStatus getFeatureStatus(ThreatType feature);
    private native synchronized boolean setFeatureStatus(ThreatType feature, boolean status);

    private static native void NDKInit();

    static {
        NDKInit();
    }

    public enum FeatureStatus {
        ENABLED,
        DISABLED,
        UNAVAILABLE
    }

}
