/*
 * Converts density-independent pixels to pixels by scaling with the display's dpi over the 160 dpi
 * baseline: 10 dp at 320 dpi gives 20 px.
 */
package com.solmetro.launcher.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimenUtils {

    public static float dpToPx(float dp, Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
