/*
 * Collects the watermark blocks of a license in the order their elements are added, building each
 * WatermarkItem from its element.
 */
package com.valnoro.android.model;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermark blocks of a document's license.
 */
public class WatermarkList {

    private final List<WatermarkItem> items = new ArrayList<>();

    public void addWaterMark(Element element) {
        items.add(new WatermarkItem(element));
    }

    public List<WatermarkItem> getItems() {
        return items;
    }
}
