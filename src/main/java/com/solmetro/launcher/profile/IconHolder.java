/*
 * Pairs a profile icon Drawable with a label. recycleIcon frees the bitmap behind the icon when
 * the icon is a CircleDrawable.
 */
package com.solmetro.launcher.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.util.CircleDrawable;

public class IconHolder {

    private Drawable icon;
    private String label;

    public IconHolder(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Recycle icon if it is a CircleDrawable.
     */
    public void recycleIcon() {
        if (icon instanceof CircleDrawable) {
            Bitmap iconBmp = ((CircleDrawable) icon).getBitmap();
            // The null and isRecycled checks make repeated calls harmless. Afterwards getIcon
            // still returns the drawable, which now holds a recycled bitmap.
            if ((iconBmp != null) && !iconBmp.isRecycled()) {
                iconBmp.recycle();
            }
        }
    }

}
