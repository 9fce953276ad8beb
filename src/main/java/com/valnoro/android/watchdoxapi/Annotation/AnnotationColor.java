/*
 * Builds the annotation palette as ColorDto factories and converts their 0-to-1 channels to packed
 * Android colors. Free drawing, highlight and text comments all reuse one set of red, green, blue
 * and yellow values. The icon enum derives its codes from the same conversion, so a stored comment
 * color finds its icon by comparing packed ints. Each getter builds a new ColorDto, so a caller
 * can change what it gets without touching the palette.
 */
package com.valnoro.android.watchdoxapi.Annotation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valnoro.android.model.ColorDto;

/**
 * The annotation palette (channels from 0 to 1, as stored with annotations) and conversions to
 * Android colors. The "Old" colors are those older clients stored; they are still recognised.
 */
public class AnnotationColor {

    /** Icons of text comments, one per palette color; the viewer loads the bitmaps. */
    public enum TextCommentIconStore {
        /**
         * Codes are computed when the enum loads: red becomes rgb(255, 59, 48), yellow rgb(255,
         * 204, 0), blue rgb(0, 122, 255) and green rgb(76, 217, 100), so the four codes are
         * distinct.
         */
        RED(getColorCode(getColorIOSRedForTextComment())),
        YELLOW(getColorCode(getColorIOSYellowForTextComment())),
        BLUE(getColorCode(getColorIOSBlueForTextComment())),
        GREEN(getColorCode(getColorIOSGreenForTextComment()));

        private final int code;
        /**
         * Null until setCorrColorBitmaps is called, so getIcon returns null for an icon that was
         * never loaded.
         */
        private Bitmap corrColorBitmap;

        TextCommentIconStore(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCorrColorBitmaps(Bitmap bitmap) {
            corrColorBitmap = bitmap;
        }

        /** The icon for the color code; yellow's for a color outside the palette. */
        public static Bitmap getIcon(int code) {
            // Matching is by exact packed value, so a color that rounds even one step differently,
            // such as old red rgb(255, 0, 0), gets the yellow icon.
            for (TextCommentIconStore icon : values()) {
                if (icon.code == code) {
                    return icon.corrColorBitmap;
                }
            }
            return YELLOW.corrColorBitmap;
        }
    }

    private static ColorDto color(float red, float green, float blue) {
        ColorDto dto = new ColorDto();
        dto.setRed(red);
        dto.setGreen(green);
        dto.setBlue(blue);
        return dto;
    }

    /**
     * The current palette; each kind's getter returns a fresh copy of one of these, so all three
     * kinds agree.
     */
    private static ColorDto red() { return color(1f, 0.231f, 0.188f); }
    private static ColorDto green() { return color(0.298f, 0.851f, 0.392f); }
    private static ColorDto blue() { return color(0f, 0.478f, 1f); }
    private static ColorDto yellow() { return color(1f, 0.8f, 0f); }

    public static ColorDto getColorIOSRedForFreeDrawing() { return red(); }
    public static ColorDto getColorIOSGreenForFreeDrawing() { return green(); }
    public static ColorDto getColorIOSBlueForFreeDrawing() { return blue(); }
    public static ColorDto getColorIOSYellowForFreeDrawing() { return yellow(); }
    public static ColorDto getColorIOSBlackForFreeDrawing() { return color(0f, 0f, 0f); }
    public static ColorDto getColorIOSWhiteForFreeDrawing() { return color(1f, 1f, 1f); }

    public static ColorDto getColorIOSRedForHighlight() { return red(); }
    public static ColorDto getColorIOSGreenForHighlight() { return green(); }
    public static ColorDto getColorIOSBlueForHighlight() { return blue(); }
    public static ColorDto getColorIOSYellowForHighlight() { return yellow(); }

    public static ColorDto getColorIOSRedForTextComment() { return red(); }
    public static ColorDto getColorIOSGreenForTextComment() { return green(); }
    public static ColorDto getColorIOSBlueForTextComment() { return blue(); }
    public static ColorDto getColorIOSYellowForTextComment() { return yellow(); }

    /**
     * Old colors use only full or empty channels; old black and white equal the current ones.
     */
    public static ColorDto getColorIOSOldRedForFreeDrawing() { return color(1f, 0f, 0f); }
    public static ColorDto getColorIOSOldGreenForFreeDrawing() { return color(0f, 1f, 0f); }
    public static ColorDto getColorIOSOldBlueForFreeDrawing() { return color(0f, 0f, 1f); }
    public static ColorDto getColorIOSOldYellowForFreeDrawing() { return color(1f, 1f, 0f); }
    public static ColorDto getColorIOSOldBlackForFreeDrawing() { return color(0f, 0f, 0f); }
    public static ColorDto getColorIOSOldWhiteForFreeDrawing() { return color(1f, 1f, 1f); }

    public static ColorDto getColorIOSOldRedForHighlight() { return color(1f, 0f, 0f); }
    public static ColorDto getColorIOSOldGreenForHighlight() { return color(0f, 1f, 0f); }
    public static ColorDto getColorIOSOldBlueForHighlight() { return color(0f, 0f, 1f); }
    public static ColorDto getColorIOSOldYellowForHighlight() { return color(1f, 1f, 0f); }

    /** The opaque Android color of the annotation color. */
    public static int getColorCode(ColorDto color) {
        // A missing color draws as opaque black rather than failing.
        if (color == null) {
            return Color.BLACK;
        }
        // Each channel is scaled to 0..255 and rounded to nearest, e.g. 0.478 * 255 = 121.89
        // becomes 122; values outside 0 to 1 are not clamped here.
        return Color.rgb(Math.round(color.getRed() * 255), Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255));
    }

    public static int getColor(ColorDto color) {
        return getColorCode(color);
    }

    /** The channels (0 to 255) of an Android color. */
    public static ColorDto getRGBColorForHighlight(int colorCode) {
        return color(Color.red(colorCode), Color.green(colorCode), Color.blue(colorCode));
    }
}
