/*
 * Gathers device, OS, package and network details. Sources are Android Build constants, the
 * application context's PackageManager and TelephonyManager, and a DeviceInfoNetworkStateMonitor.
 * A lazily created singleton holds the monitor, so network tracking starts as soon as an instance
 * is constructed. init hands control to the native initializeDeviceInfo. The private getters
 * return plain values, several of them fixed strings such as "" or "Android".
 */
package com.solmetro.gd.ndkproxy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.ndkproxy.util.GTUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public class GDDeviceInfo {

    /**
     * Created in the constructor, so its receivers are registered from the moment this object
     * exists.
     */
    private final DeviceInfoNetworkStateMonitor networkStateMonitor;
    public GDDeviceInfo() {
        networkStateMonitor = new DeviceInfoNetworkStateMonitor();
    }

    private static GDDeviceInfo instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static GDDeviceInfo getInstance() {
        if (instance == null) {
            instance = new GDDeviceInfo();
        }

        return instance;
    }

    private String getDeviceModel() {
        // On a simulator the model is "emulator-" followed by the release string, e.g.
        // "emulator-14" for release 14. Otherwise it is Build.MODEL.
        return GTUtils.isSimulator() ?
                "emulator-" + Build.VERSION.RELEASE :
                Build.MODEL;
    }

    private boolean isSimulator() {
        return GTUtils.isSimulator();
    }

    private String getCpuArchitecture() {
        // System.getProperty returns null when the property is not set.
        return System.getProperty("os.arch");
    }

    private String getDeviceHardware() {
        return Build.DEVICE;
    }
    private String getNetworkType() {
        return networkStateMonitor.getConnectionType();
    }

    private boolean isWiFiConnected() {
        return networkStateMonitor.isWiFiConnected();
    }

    private String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    private PackageInfo getPackageInfo() {
        final PackageManager packageManager = GTBaseContext.getInstance().getApplicationContext().getPackageManager();
        final String packageName = GTBaseContext.getInstance().getApplicationContext().getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic package information about this app's own package.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package becomes an unchecked RuntimeException with a fixed message.
            throw new RuntimeException("Util library initialization error");
        }
        return packageInfo;
    }
    private String getNativeBundleVersion() {
        // A null versionName is returned as "".
        var result = getPackageInfo().versionName;
        return result == null ? "" : result;
    }

    private String getNativeBundleVersionCode() {
        // The int versionCode is turned into decimal text, e.g. 42 becomes "42".
        return String.valueOf(getPackageInfo().versionCode);
    }

    private String getNativeBundleDisplayName() {
        final PackageManager packageManager = GTBaseContext.getInstance().getApplicationContext().getPackageManager();
        final String packageName = GTBaseContext.getInstance().getApplicationContext().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Util library initialization error");
        }
        // The name is the application label as loaded through the package manager.
        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    private String getSystemName() {
        return "Android";
    }

    private String getDeviceName() {
        return "Android Device";
    }

    private String getTime() {
        return "";
    }

    private String getNetworkCarrier() {
        final var tm = (TelephonyManager) GTBaseContext.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        var result = tm.getSimOperatorName();

        // Fall back to the network operator when no SIM operator is known and not roaming
        if (result == null || result.length() == 0) {
            // While roaming, an empty or null SIM operator name is kept, and the return below maps
            // null to "".
            if (!tm.isNetworkRoaming()) {
                result = tm.getNetworkOperatorName();
            }
        }

        return result == null ? "" : result;
    }

    private String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    private String getDeviceLocale() {
        return "";
    }

    private String getClientLibraryType() {
        return "NativeContainer";
    }

    private String getClientBundleId() {
        return GTBaseContext.getInstance().getApplicationContext().getPackageName();
    }

    private String getClientLocale() {
        return "";
    }

    private String getLocalDeviceId() {
        return "";
    }

    private boolean isICCSupported() {
        return false;
    }

    private boolean hasSystemFeature(String feature) {
        // Passes the feature name straight to PackageManager.hasSystemFeature.
        return GTBaseContext.getInstance().getApplicationContext().getPackageManager().hasSystemFeature(feature);
    }

    private String getLocalizedFormattedMonthDate(long timestamp) {
        // Uses the first locale in the application's current configuration.
        var locale = GTBaseContext.getInstance().getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        var formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale);

        // The date is taken in UTC, so a timestamp of 0 is January 1, 1970 whatever the device
        // zone. It is then formatted in the locale's medium date style.
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.from(ZoneOffset.UTC)).toLocalDate().format(formatter);
    }

    private String getSecurityPatch() {
        return Build.VERSION.SECURITY_PATCH;
    }

    private String getBuildNumber() {
        // Returns the build fingerprint string, not a numeric value.
        return Build.FINGERPRINT;
    }

    private String getApplicationCacheDir() {
        return "";
    }

    private String getApplicationDataDir() {
        return "";
    }

    private String getApplicationSaveDir() {
        return "";
    }

    private String getMemoryInfo() {
        return "";
    }


    /**
     * A JNI method: its native library must already be loaded, or the call throws
     * UnsatisfiedLinkError.
     */
    private native void initializeDeviceInfo();

    // Starts the native device info initialization
    public void init() {
        initializeDeviceInfo();
    }
}
