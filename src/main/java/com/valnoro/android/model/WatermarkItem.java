/*
 * Reads one watermark element of a license into a position, font size, color, opacity and text
 * lines. Any missing or unreadable attribute is replaced by a default, so a bad attribute never
 * stops construction. Lines keep document order and are addressed by 1-based number.
 */
package com.valnoro.android.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * One watermark block of a license: {@code <topWatermark fontSize="24" color="GRAY" opacity="0.3">
 * <line>{UserEmail}</line>...</topWatermark>} (also middleWatermark, bottomWatermark). Lines are
 * numbered from 1; placeholder lines ({UserEmail}, {UserName}, {datetime}, {ipAddress}) are filled
 * in by the viewer.
 */
public class WatermarkItem {

    public enum WatermarkColor {
        BLACK, GRAY, WHITE, RED, BLUE
    }

    private final String position;
    private final Integer fontSize;
    private final WatermarkColor color;
    private final float opacity;
    private final List<String> lines = new ArrayList<>();

    public WatermarkItem(Element element) {
        String tag = element.getTagName();
        // Only the tag prefix counts: "topWatermark" gives TOP, "bottomWatermark" gives BOTTOM,
        // and any other tag gives MIDDLE.
        position = tag.startsWith("top") ? "TOP" : tag.startsWith("bottom") ? "BOTTOM" : "MIDDLE";
        // An absent attribute reads as an empty string, which fails parsing and gives 24.
        fontSize = parseInt(element.getAttribute("fontSize"), 24);
        WatermarkColor parsedColor;
        try {
            // Case and surrounding spaces are ignored, so " gray " gives GRAY; an empty or
            // unlisted name falls back to BLACK.
            parsedColor = WatermarkColor.valueOf(element.getAttribute("color").trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            parsedColor = WatermarkColor.BLACK;
        }
        color = parsedColor;
        float parsedOpacity;
        try {
            // A missing or non-numeric opacity falls back to 0.5; a parsed value is kept as is,
            // with no clamping.
            parsedOpacity = Float.parseFloat(element.getAttribute("opacity"));
        } catch (NumberFormatException e) {
            parsedOpacity = 0.5f;
        }
        opacity = parsedOpacity;
        // Collects line elements at any depth below this element, in document order.
        NodeList lineNodes = element.getElementsByTagName("line");
        for (int i = 0; i < lineNodes.getLength(); i++) {
            lines.add(lineNodes.item(i).getTextContent());
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "TOP", "MIDDLE" or "BOTTOM". */
    public String getPosition() {
        return position;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public WatermarkColor getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }

    public int lineCount() {
        return lines.size();
    }

    /**
     * Number 1 is the first line; 0 or anything above lineCount() throws
     * IndexOutOfBoundsException.
     */
    public String getLine(int number) {
        return lines.get(number - 1);
    }

    /**
     * Replaces an existing line within the same 1-based range as getLine; it cannot add a line.
     */
    public void setLine(int number, String text) {
        lines.set(number - 1, text);
    }
}
