package com.solmetro.gd.ndkproxy;

/**
 * The reason for the wipe
 */
public final class WipeReason {

    /**
     * The Security Container password is incorrect.
     */
    public static final int WIPE_INCORRECT_AUTHDEL_PWD = 0;

    /**
     * The app has been blocked on this device by the administrator using the management console.
     */
    public static final int WIPE_ACCESS_DENIED = 1;

    /**
     * Admin denied access to the app on this Android device and the Security Container has been wiped.
     */
    public static final int WIPE_NEM_MODE = 2;

    /**
     * The version of the Android Runtime library is no longer supported.
     */
    public static final int WIPE_INCOMPLIANT_LIB_VERSION = 3;
    /**
     * The version of the Android operating system is no longer supported.
     */
    public static final int WIPE_INCOMPLIANT_OS_VERSION = 4;
    /**
     * The device model is no longer supported.
     */
    public static final int WIPE_INCOMPLIANT_DEVICE_MODEL = 5;
    /**
     * The device has been rooted.
     */
    public static final int WIPE_ROOTED = 6;
    /**
     * The Security Container has been wiped because the app has not been connected within the allowed period.
     */
    public static final int WIPE_CONNECTIVITY = 7;
    /**
     * The maximum number of consecutive incorrect password attempts has been reached.
     */
    public static final int WIPE_MAX_PWD_ATTEMPTS = 8;
    /**
     * The Security Container has been wiped because there is no container password (FIPS - 64 bit)
     */
    public static final int WIPE_FIPS_REQUIRED_64B = 9;
    /**
     * The Security Container has been wiped because there is no container password. NRK needs wrapping (FIPS - 64 bit)
     */
    public static final int WIPE_FIPS_REQUIRED_WRAPPED = 10;
    /**
     * The Security Container has been wiped because there is no container password and NRK wrapping failed (FIPS - 64 bit)
     */
    public static final int WIPE_FIPS_REQUIRED_FAILED = 11;
    /**
     * The app has been disabled on this device by the administrator using the management console.
     */
    public static final int WIPE_REMOTE_LOCKED = 12;
    /**
     * The management policy has been synchronized. Logging in again will initiate a wipe.
     */
    public static final int WIPE_MDM_REQUIRED = 13;
    /**
     * The Security Container has been wiped because of a device restriction.
     */
    public static final int WIPE_OTHER = 14;
    /**
     * The application is blocked because its version is not entitled.
     */
    public static final int BLOCK_VERSION_NOT_ENTITLED = 15;
    /**
     * The application is wiped because the application version is no longer supported.
     */
    public static final int WIPE_APP_VERSION_DENIED = 16;
    /**
     * MDC authentication failed too many times and the Security Container has been wiped.
     */
    public static final int WIPE_MDC_AUTH_FAILED = 17;
    /**
     * The container was wiped in response to an IT Policy GC_REASON_ACTION entry.
     */
    public static final int GC_ACTION = 18;
    /**
     * This application is blocked for security reasons. Tap OK to exit this app.
     */
    public static final int LOCAL_BLOCK = 24;

    /**
     * SecureAnalytics: This application is not secure. Tap OK to exit this app.
     */
    public static final int MTD_APK_SCAN_BLOCK = 26;

    /**
     * MTD: Warning. You are not connected to a secure wireless network. Would you like to continue to the wireless network?
     */
    public static final int MTD_INSECURE_WIFI = 29;

    /**
     * MTD: Warning. Additional permissions have been requested for application.
     */
    public static final int MTD_INSECURE_WIFI_PERMISSIONS = 30;

    /**
     * MTD: Warning. Application has network security issues.
     */
    public static final int BLOCK_MTD_NETWORK_SECURITY = 31;

    /**
     * Not intended for public use
     */
    public static native void initialize();
}
