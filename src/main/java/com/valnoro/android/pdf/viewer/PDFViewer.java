/*
 * Contract a PDF viewer offers its host: attaching and preparing a document, watermarks, page
 * navigation, cleanup and text search, plus a callback the viewer uses to ask the host to refresh
 * its menu options.
 */
package com.valnoro.android.pdf.viewer;

import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.pdf.FoxitDoc;

public interface PDFViewer{
    public interface PDFViewHostListener{
        public void refreshMenuOptions();
    }
    public void setPdfDocument(FoxitDoc pdfDocument);
    public FoxitDoc getPdfDocument();
    public void prepareForDocument(FoxitDoc pdfDocument);
    /**
     * The extra flag tells the viewer whether this preparation follows a page orientation change.
     */
    public void prepareForDocument(FoxitDoc pdfDocument,boolean isPageOrientationChange);
    public void setWatermarks(WatermarkList watermarks, String currentUserEmail, String deviceId);
    public PDFViewHostListener getPDFViewHostListener();
    public void cleanup();
    public void setPDFViewHostListener(PDFViewHostListener pdfViewHostListener);
    public void gotoPage(final int pageNumber);

    public void search(String searchPattern);
    public void findNext();
    public void findPrevious();
    public void clearSearch();
    public boolean isSearchinProgress();
    public void focusSearch();
}
