/*
 * Produces a device identifier string for the app, choosing its source by user and platform level.
 * getDeviceId first asks isPrimaryUser: secondary users get the ANDROID_ID setting directly, while
 * the primary user goes to one of two level-specific routines. Each routine tries the telephony
 * device ID, then the hardware serial, then ANDROID_ID, and takes the first that passes
 * isValidImei or isValidSerial, throwing when none does. Both validators rely on isAllSameChar,
 * which needs a non-empty string that they ensure before calling it.
 */
package com.solmetro.gd.cpo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.regex.Pattern;

public final class DeviceIdHelper {
    /**
     * Get stable device (app-instance) ID.
     *
     * @param context current application context
     * @return device ID
     * @throws Exception if unable to construct device ID
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String getDeviceId(Context context) throws Exception {
        // Check if we belong to user 0 or not.
        if (!isPrimaryUser(context)) {
            GTLog.log(14, "GTDeviceID", "initDeviceId Non User0 deviceID used\n");
            return getAndroidId(context);
        }
        // This is primary user.
        GTLog.log(14, "GTDeviceID", "initDeviceId User0 deviceID used API level = "+Build.VERSION.SDK_INT+"\n");
        // Levels up to 25 read the serial through the Build.SERIAL field and levels 26 to 28
        // through Build.getSerial(); above 28 neither branch runs and an empty string is returned.
        if (Build.VERSION.SDK_INT <= 25) {
            return getDeviceIdNougat(context);
        } else if (Build.VERSION.SDK_INT <= 28) {
            return getDeviceIdOreo(context);
        }
        return "";


    }

    /**
     * On level 23 and up the answer is UserManager.isSystemUser(); below that, a user whose serial
     * number is 0 counts as primary.
     */
    public static boolean isPrimaryUser(Context context) {
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        long serialNumber = userManager.getSerialNumberForUser(android.os.Process.myUserHandle());


        if (Build.VERSION.SDK_INT >= 23) {
            final boolean isUserAdmin = userManager.isSystemUser();

            if (isUserAdmin) {
                return true;
            } else {
                return false;
            }
        } else {
            if (serialNumber == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.O)
    private static String getDeviceIdOreo(Context context) throws SecurityException, Exception {
        // PERMISSIONS: READ_PHONE_STATE
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A valid telephony ID is returned at once, so the serial and ANDROID_ID are consulted
        // only as fallbacks; the phone type is read just for logging.
        String deviceId = telephonyManager.getDeviceId();
        if (isValidImei(deviceId)) {
            GTLog.log(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from TelephonyID\n");
            return deviceId;
        }

        final String serialNo = Build.getSerial();
        int phoneType = telephonyManager.getPhoneType();
        GTLog.log(16, "GTDeviceIDO_AND_ABOVE", "Device Phone Type = " + phoneType + "\n");
        // The fallbacks are checked with isValidSerial, which has no length or hex rule; when
        // ANDROID_ID also fails, the call throws instead of returning null.
        if (isValidSerial(serialNo)) {
            GTLog.log(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from SerialNo\n");
            deviceId = serialNo;
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (isValidSerial(androidId)) {
                GTLog.log(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from AndroidID\n");
                deviceId = androidId;
            } else {
                throw new Exception("Error Cannot create unique DeviceID");
            }
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceIdNougat(Context context) throws SecurityException, Exception {
        // PERMISSIONS: READ_PHONE_STATE
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (isValidImei(deviceId)) {
            GTLog.log(16, "GTDeviceIDM_AND_N", "DeviceID derived from TelephonyID\n");
            return deviceId;
        }

        final String serialNo = Build.SERIAL;
        int phoneType = telephonyManager.getPhoneType();
        GTLog.log(16, "GTDeviceIDM_AND_N", "Device Phone Type = " + phoneType + "\n");
        if (isValidSerial(serialNo)) {
            GTLog.log(16, "GTDeviceIDM_AND_N", "DeviceID derived from SerialNo\n");
            deviceId = serialNo;
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (isValidSerial(androidId)) {
                GTLog.log(16, "GTDeviceIDM_AND_N", "DeviceID derived from AndroidID\n");
                deviceId = androidId;
            } else {
                throw new Exception("Error Cannot create unique DeviceID");
            }
        }
        return deviceId;
    }

    /**
     * Accepts only strings of at least 14 hex digits in either case that are not one repeated
     * character and not the single listed constant. Example: fourteen zeros match the pattern but
     * fail isAllSameChar, so the result is false; a 13-character string is rejected before the
     * regex runs.
     */
    private static boolean isValidImei(String imei) {
        int minLength = 14; // minimum accepted length
        if (imei == null || imei.length() < minLength) {
            return false;
        }

        String imeiRegex = "[0-9a-fA-F]{" + minLength + ",}";
        return Pattern.matches(imeiRegex, imei)
                && !isAllSameChar(imei)
                && !imei.equals("358240051111110");
    }

    /**
     * Rejects null, empty, one repeated character, the literal unknown and anything starting with
     * EMULATOR in any case; the length test must come before isAllSameChar, which reads index 0.
     */
    private static boolean isValidSerial(String serial) {
        return serial != null
                && serial.length() != 0
                && !isAllSameChar(serial)
                && !"unknown".equals(serial)
                && !serial.toUpperCase().startsWith("EMULATOR");
    }

    /**
     * Precondition: non-empty input, or charAt(0) throws. The loop stops at the first character
     * that differs from the first one, so idx equals the length only when all match; for aab it
     * breaks at idx 2 and returns false, while a one-character string returns true.
     */
    private static boolean isAllSameChar(String serial) {
        final char first = serial.charAt(0);

        final int length = serial.length();
        int idx = 1;
        for (; idx < length; idx++) {
            if (serial.charAt(idx) != first)
                break;
        }
        return idx == length;
    }
}
