/*
 * Contract for work the PDF view runs against the document. A task reports progress and completion
 * through a status listener, can be checked against page, rotation, viewport and zoom before it
 * runs, can be merged with another task, may be limited to a single instance, and names its kind
 * with a PDFViewTaskTypes value.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Rect;
import android.util.Printer;

import com.valnoro.android.pdf.FoxitDoc;

public interface PDFViewTask {
    public interface PDFViewTaskStatusListener {
        public void onTaskProgress(PDFViewTaskTypes taskType, int progressValue, Object... values);

        public void onTaskCompleted(PDFViewTaskTypes taskType, int result, Object... values);
    }


    boolean setPDFViewTaskStatusListener(PDFViewTaskStatusListener pdfViewTaskStatusListener);

    boolean checkPreCondition(int pageNmber, int rotationAngle, Rect viewPort, float zoomFactor);

    boolean execute(FoxitDoc pdfDocument, Object... parameters);

    void mergeWithTaskIfNeeded(PDFViewTask pdfViewTaskToMergeTo);

    boolean isSingleInstance();

    PDFViewTaskTypes getTaskType();

    void dump(Printer printer, String prefix);
}
