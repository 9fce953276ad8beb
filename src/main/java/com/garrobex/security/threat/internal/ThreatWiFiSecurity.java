/*
 * WiFiSecurity threat whose getSsid reads the SSID from native nSs.
 */
package com.garrobex.security.threat.internal;

import com.solmetro.gt.ndkproxy.util.GTLog;

public class ThreatWiFiSecurity extends Threat {

    private static final String TAG = "t.TWF";

    public ThreatWiFiSecurity() {
        super(ThreatType.WiFiSecurity);
    }

    public String getSsid() {
        try {
            String ret = nSs();
            // Null, an empty string and any thrown error all give the caller null.
            if (ret == null || ret.isEmpty()) {
                return null;
            }
            return ret;
        } catch (Throwable e) {
            GTLog.DBGPRINTF(12, TAG + e.getStackTrace()[0].getMethodName() + " error:" + e);
        }
        return null;
    }

    private native String nSs();
}
