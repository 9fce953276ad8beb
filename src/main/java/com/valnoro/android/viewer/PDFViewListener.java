/*
 * Callbacks for a long press on a PDF page and for opening a URL.
 */
package com.valnoro.android.viewer;

public interface PDFViewListener {

    void onPDFPageLongPress(ViewerInteractionEvent viewerInteractionEvent);

    void onOpenUrl(String url);
}
