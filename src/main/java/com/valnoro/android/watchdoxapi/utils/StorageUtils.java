/*
 * Decides whether the app's cache or the device is running out of space, working in whole
 * megabytes through convertToMB, and provides stream copy helpers and a filename sanitizer.
 * isStorageLimitReached compares the secure cache size for an account with the user's limit minus
 * a 50 MB margin. isTotalAvailableMemoryExhausted checks free space on the volume where the APK is
 * installed. copy and copyWithProgressUpdate both close the streams they are given, so callers
 * must not reuse them.
 */
package com.valnoro.android.watchdoxapi.utils;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.utils.ValnoroSDKUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    /**
     * Megabyte margin, used both below the user's limit and as the minimum free space on the
     * device.
     */
    private static final long LOW_STORAGE_THRESHOLD = 50;
    // number of bytes in 1 mb
    private static final int MBVAL = 1024*1024;
    private static final int BUFFER_SIZE = 8192;
    
    public static String specialCharsPattern = "[\\*?<>%|:\"#]";

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * A stored limit of 0 always counts as reached. Otherwise, with a limit of 1000 MB, a usage of
     * 960 MB gives 960 >= 950 and returns true, while 900 MB returns false.
     */
    public static boolean isStorageLimitReached(Context context, Account account ) {
        long totalAppUsedSpace = getApplicationUsedSpace(context, account);
        long usedSpace = (int) convertToMB(totalAppUsedSpace);
        long userStorageSetting = getStorageLimitSetByUser(context);
        if (userStorageSetting == 0) {
            // show clear cache screen first time,  limit will soon be set
            return true;
        }
        if (usedSpace >= (userStorageSetting - LOW_STORAGE_THRESHOLD)) {
            return true;
        }
        return false;
    }

    public static long getStorageLimitSetByUser(Context context) {
        int totalStorageSize = (int) convertToMB(CacheStorageUtils.getTotalStorageSize(context));
        return getStorageLimitSetByUser(context, totalStorageSize);
    }
    /**
     * The stored int preference wins when present. For the default, a total of 8000 MB gives
     * min(3000, 4000) = 3000, and a total of 2000 MB gives 1000.
     */
    public static long getStorageLimitSetByUser(Context context, int totalStorageSize) {

        // default is half of the total storage in MB, capped at 3000 MB
        int defaultSize = Math.min(3000,totalStorageSize/2);
        return ValnoroSDKUtils.getSharedPreferences(context)
                .getInt("storage_size_for_valnoro",
                        defaultSize);
    }

    /**
     * An unknown install location (null) is treated as not exhausted.
     */
    public static boolean isTotalAvailableMemoryExhausted(Context context) {
        String installLocation = getApplicationInstalledLocation(context);
        if (INTERNAL.equalsIgnoreCase(installLocation)) {
            return convertToMB(CacheStorageUtils.getAvailableInternalStorageSize()) <= LOW_STORAGE_THRESHOLD;
        } else if (EXTERNAL.equalsIgnoreCase(installLocation)) {
            return convertToMB(CacheStorageUtils.getAvailableExternalStorageSize()) <= LOW_STORAGE_THRESHOLD;
        }
        return false;
    }

    public static long getApplicationUsedSpace(Context context, Account account) {

        return SecureStorageManager.getLocalCacheSize(context, account);
    }

    /**
     * Returns null when the package lookup fails or when the APK path starts with neither data nor
     * mnt.
     */
    public static String getApplicationInstalledLocation(Context context) {
        PackageManager pkgMngr = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo pkgInfo;
        try {
            pkgInfo = pkgMngr.getPackageInfo(packageName, 0);
            return getInstalledLocation(pkgInfo.applicationInfo.sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    static final String EXTERNAL = "mnt";
    static final String INTERNAL = "Data";

    /**
     * Expects an absolute path. For example, "/data/app/x.apk" splits into "", "data", "app",
     * "x.apk", and parts[1] matches "Data" ignoring case. A path with no "/" leaves parts[1] out
     * of range.
     */
    private static String getInstalledLocation(String location) {
        // /mnt/asec/com.valnoro.android-2
        // /data/app/com.valnoro.android-1.apk
        String[] parts = location.split("/", location.length());
        if (parts[1].equalsIgnoreCase(INTERNAL)) {
            return INTERNAL;
        } else if (parts[1].equalsIgnoreCase(EXTERNAL)) {
            return EXTERNAL;
        } else {
            return null;
        }
    }

    /**
     * Returns the number of bytes copied, or -1 when reading or writing throws or the count
     * exceeds Integer.MAX_VALUE. Both streams are closed afterwards in every case, and errors
     * while closing are dropped.
     */
    public static long copy(InputStream input, OutputStream output) {
        long count=-1;
        try {
            try {
                count=copyLarge(input, output);
            } catch (IOException e) {
            	LogConfig.logCacheDoc(true, "copy :: failed :"+e.toString());
                return (int) count;
            }
            
            if (count > Integer.MAX_VALUE) {				
                return -1;
            }
            return (int) count;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {

            }
        }
    }
    /**
     * Reads 4 KB at a time until read returns -1 and closes nothing; the caller owns both streams.
     */
    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
    	LogConfig.logCacheDoc(false, "copyLarge :: ");
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

	/**
	 * Appends after the existing file content and returns the bytes copied in this call. It
	 * returns -1 for a null argument, a cancelled copy or any exception. For example, 20000 bytes
	 * read in 8192-byte chunks are written as 8192, 8192 and 3616; the listener sees 8192, 16384
	 * and 20000, and the method returns 20000.
	 */
	public static int copyWithProgressUpdate(InputStream inputStream, ProgressReportingRAF out) throws IOException {
        if (null == inputStream || null == out){
            return -1;
        }
        byte[] data = new byte[BUFFER_SIZE];
        int total = -1;
        BufferedInputStream bufIn = new BufferedInputStream(inputStream, BUFFER_SIZE);
        try {
            // Seeking to the current length lets an interrupted download resume rather than
            // overwrite what is already saved.
            out.seek(out.length());
            int copied = 0;
            int count;
            while ((count = bufIn.read(data, 0, BUFFER_SIZE)) != -1) {
                if (!out.isOperationCancelled()) {
                    out.write(data, 0, count);
                    copied += count;
                } else {
                    // a cancelled copy reports -1
                    return total;
                }
            }
            total = copied;
        }catch (Exception e){
            // errors are ignored, -1 is returned
        }
        finally {
            // All three streams are closed whatever the outcome, so the ProgressReportingRAF
            // cannot be written to after this call.
            try{bufIn.close(); inputStream.close(); out.close();}catch (Exception e){}
        }
        return total;
	}

    /**
     * Replaces each character in specialCharsPattern with "_". For example, "a:b?.txt" becomes
     * "a_b_.txt". A null or empty input returns null, and a result that is only whitespace becomes
     * "_".
     */
    public static String escapeSpecialChars(String originalString) {
    	String formattedString = null;
    	if(!TextUtils.isEmpty(originalString))
    	{    		
    		formattedString =originalString.replaceAll(specialCharsPattern, "_");
    		if(TextUtils.isEmpty(formattedString.trim())){
    			formattedString="_";
    		}
    	}
    	return formattedString;
    }

    /**
     * Truncates to whole megabytes, but any positive size under 1 MB rounds up to 1, so non-zero
     * usage never reads as 0. For example, 1,572,864 bytes gives 1, 500 bytes gives 1, and 0 gives
     * 0.
     */
    public static long convertToMB(double size)
    {
        long result = (long) (size / MBVAL);

        if (result < 1)
        {
            if (size > 0) {
                result = 1;
            }
        }
        return result;
    }
}
