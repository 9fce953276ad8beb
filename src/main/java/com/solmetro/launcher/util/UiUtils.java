/*
 * Small UI helpers: mapping display density to a density bucket, reading a bucket out of an image
 * file name, showing toasts, hiding or toggling the soft keyboard, and querying device traits such
 * as tablet layout, orientation, layout direction and the PC feature. Density values from both
 * getDensity and densityFromFileName go through the Density enum, where anything unrecognized
 * becomes UNKNOWN rather than an error.
 */
package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solmetro.launcher.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {

    private static String TAG = "UiUtils";
    /**
     * Matches names ending in "_<letters>dpi.png" and captures the letters together with "dpi";
     * for example, "icon_xhdpi.png" gives "xhdpi".
     */
    private static Pattern DPI_PATTERN = Pattern.compile(".*_(\\p{Alpha}+dpi)\\.png");

    public static Density getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Only exact bucket values match, so in-between densities such as 420 or 560 dpi return
        // UNKNOWN.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return Density.LDPI;
            case DisplayMetrics.DENSITY_MEDIUM:
                return Density.MDPI;
            case DisplayMetrics.DENSITY_HIGH:
                return Density.HDPI;
            case DisplayMetrics.DENSITY_XHIGH:
                return Density.XHDPI;
            case DisplayMetrics.DENSITY_XXHIGH:
                return Density.XXHDPI;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return Density.XXXHDPI;
            default:
                return Density.UNKNOWN;
        }
    }

    public static Density densityFromFileName(String str) {
        Matcher matcher = DPI_PATTERN.matcher(str);
        String result = null;
        // When there is no match, result stays null, and fromName turns that into UNKNOWN.
        if(matcher.find()) {
            result = matcher.group(1);
        }
        Density density = Density.fromName(result);
        return density;
    }

    public static void showToast(Activity context, int resId) {
        String str;
        Resources r = context.getResources();
        str = r.getString(resId);
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context mContext, EditText mEdit) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, the call does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isRightToLeft(View view) {
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPortrait(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static void toggleKeyboard(Context c) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null ) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public static boolean isChromeOs(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Reports whether the device declares the PC system feature, and logs the result on every
        // call.
        boolean isChromeOs = packageManager.hasSystemFeature(PackageManager.FEATURE_PC);
        LauncherLog.infoTagged("LAUNCHER_LIB", TAG, "ChromeOS=" + isChromeOs);
        return isChromeOs;
    }

    public enum Density {
        /** 120 dpi */
        LDPI,
        /** 160 dpi */
        MDPI,
        /** 240 dpi */
        HDPI,
        /** 320 dpi */
        XHDPI,
        /** 480 dpi */
        XXHDPI,
        /** 640 dpi */
        XXXHDPI,

        /** Unknown */
        UNKNOWN;

        public static Density fromName(String resName) {
            try {
                // Upper-cases with Locale.ROOT so locale rules such as the Turkish dotted i cannot
                // change names. A null name throws NullPointerException and an unlisted one throws
                // IllegalArgumentException, and both give UNKNOWN; for example, "tvdpi" maps to
                // UNKNOWN.
                return valueOf(resName.toUpperCase(Locale.ROOT));
            } catch(NullPointerException ex) {
                return UNKNOWN;
            }
            catch(IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
    }
}
