/*
 * Keeps one device id in a private app file, appending an asterisk once the device is
 * authenticated and reading it back with or without that mark. Each save replaces the file's
 * contents. getDeviceId strips a trailing mark, isDeviceAuthenticated looks for it, and
 * deleteDeviceId removes the file so no id is pending.
 */
package com.valnoro.android.authenticator.email;

import android.content.Context;
import android.text.TextUtils;

import com.valnoro.android.WDLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DeviceIdUtils {

    /**
     * With the marker, a saved id "abc" is stored as "abc*", and getDeviceId later reads it back
     * as "abc".
     */
    private static final String AUTHENTICATED_SUFFIX = "*";
    private static final String TOKEN_FILE = "wd.tkn";

    /**
     * save device id
     *
     * @param val           device id
     * @param authenticated is the device authenticated - if true "*" is added to the id
     * @return true if saved successfully to the token file
     */
    public static boolean saveDeviceId(Context context, String val, boolean authenticated) {
        // A null context or an empty id writes nothing and returns false, so any id already stored
        // stays as it was.
        if (TextUtils.isEmpty(val) || context == null)
            return false;
        FileOutputStream fos = null;
        if (authenticated)
            val = val + AUTHENTICATED_SUFFIX;
        try {
            // MODE_PRIVATE truncates the file, so a new save replaces the earlier id instead of
            // adding to it.
            fos = context.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE);
            fos.write(val.getBytes());
            fos.close();
            return true;
        } catch (IOException e) {
        } finally {
            // This also runs after the close on the success path. The second close only matters
            // when write threw before the first close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * get device id
     *
     * @return device id, non authenticated if retrieved from this method
     */
    public static byte[] getDeviceId(Context context) {
        // A marked value such as "abc*" comes back as the bytes of "abc". An unmarked value, null
        // or an empty array is returned as it is.
        byte[] deviceId = getStoredDeviceId(context);
        if (deviceId != null && deviceId.length > 0) {
            String id = new String(deviceId);
            if (id.endsWith(AUTHENTICATED_SUFFIX))
                return id.substring(0, (deviceId.length - 1)).getBytes();
        }
        return deviceId;
    }

    /**
     * retrieve the stored device id
     *
     * @return the stored device id
     */
    private static byte[] getStoredDeviceId(Context context) {
        if (context == null)
            return null;
        try {
            FileInputStream fis = context.openFileInput(TOKEN_FILE);
            // An empty file returns null, the same as a missing file, so callers see both as
            // having no id.
            if (fis.available() > 0) {
                byte[] deviceId = new byte[fis.available()];
                try {
                    // One read call is expected to fill the buffer. A read error is swallowed and
                    // the buffer is still returned.
                    fis.read(deviceId);
                    fis.close();
                } catch (Exception e) {
                }
                return deviceId;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isDeviceIdExist(Context context) {
        try {
            // Checking existence first lets a missing file return false without going through the
            // exception from openFileInput.
            if (context.getFileStreamPath(TOKEN_FILE).exists()) {
                FileInputStream fis = context.openFileInput(TOKEN_FILE);
                if (fis.available() > 0) {
                    fis.close();
                    return true;
                }
            }
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return false;
    }

    public static boolean deleteDeviceId(Context context) {
        try {
            return context.deleteFile(TOKEN_FILE);
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isDeviceAuthenticated(Context context) {
        // The short-circuit means the stored bytes are read only when a non-empty file exists. The
        // asterisk is searched anywhere in the value, not only at its end.
        return isDeviceIdExist(context) && new String(getStoredDeviceId(context)).contains("*");
    }
}
