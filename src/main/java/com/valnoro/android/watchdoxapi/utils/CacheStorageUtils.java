/*
 * Reports free and total bytes of the data partition, external storage and the partition holding
 * the app's files through StatFs. It sums the bytes under the app's files and cache directories by
 * walking them, and turns byte counts into short display text. A missing directory or unmounted
 * external storage counts as 0 rather than failing.
 */
package com.valnoro.android.watchdoxapi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Sizes of the storage the offline cache uses, and their display text.
 */
public class CacheStorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long available(File dir) {
        // A missing directory is reported as 0 bytes before any StatFs is built for it.
        return dir == null || !dir.exists() ? 0 : new StatFs(dir.getPath()).getAvailableBytes();
    }

    private static long total(File dir) {
        return dir == null || !dir.exists() ? 0 : new StatFs(dir.getPath()).getTotalBytes();
    }

    public static long getAvailableInternalStorageSize() {
        return available(Environment.getDataDirectory());
    }

    public static long getTotalInternalStorageSize() {
        return total(Environment.getDataDirectory());
    }

    public static long getAvailableExternalStorageSize() {
        // Unmounted external storage reports 0, the same as an empty volume.
        return isExternalStorageAvailable() ? available(Environment.getExternalStorageDirectory()) : 0;
    }

    public static long getTotalExternalStorageSize() {
        return isExternalStorageAvailable() ? total(Environment.getExternalStorageDirectory()) : 0;
    }

    /** Size of the storage that holds the app's files. */
    public static long getTotalStorageSize(Context context) {
        return total(context.getFilesDir());
    }

    /** Bytes the app's files and cache take. */
    public static long getAppUsedMemorySize(Context context) {
        return sizeOf(context.getFilesDir()) + sizeOf(context.getCacheDir());
    }

    /**
     * Recurses through directories adding file lengths; listFiles gives null for an unreadable
     * directory, which then counts as 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            size += sizeOf(children[i]);
        }
        return size;
    }

    public static String getSizeInString(long bytes) {
        // Units step by 1024: 1536 bytes prints as 1.5 KB, 1048576 as 1.0 MB; the default locale
        // picks the decimal mark, so some show 1,5 KB. Negative counts take this branch.
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    public static String getMBSizeInString(int megabytes) {
        // The long factors keep the product from overflowing int: 4096 MB is 4294967296 bytes,
        // shown as 4.0 GB.
        return getSizeInString(megabytes * 1024L * 1024L);
    }
}
