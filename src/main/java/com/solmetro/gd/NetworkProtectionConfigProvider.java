package com.solmetro.gd;

/**
 * Represents the set of configuration items used by NetworkProtection to
 * make decisions. Makes it easier to make use of stuff in the GDApplication
 * And not let some other actor make decisions which can effect NetworkProtection
 * functionality.
 */
public interface NetworkProtectionConfigProvider {

    /**
     * Determine whether the outage is an unknown outage. I.e. the Genie isn't
     * working yet, but not determined to be a captive portal at this time.
     */
    boolean isUnknownOutage();

    /**
     * Whether or not the configuration wants the applet
     */
    boolean isCaptivePortal();

    /**
     * The intent to make the applet actually work after receiving the actions
     */
    String getConnectivityActionIntentAction();
}
