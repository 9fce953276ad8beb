/*
 * Default base for view tasks. It stores the status listener for subclasses and answers that every
 * task may run, is single-instance and needs no merging. Subclasses supply execute, getTaskType
 * and dump.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Rect;

public abstract class AbsPDFViewTask implements PDFViewTask {
    
    /**
     * Protected so subclasses can report progress and completion through it.
     */
    protected PDFViewTaskStatusListener mPDFViewTaskStatusListener;

    @Override
    public boolean setPDFViewTaskStatusListener(
            PDFViewTaskStatusListener pdfViewTaskStatusListener) {
        this.mPDFViewTaskStatusListener = pdfViewTaskStatusListener;
        return false;
    }

    @Override
    public boolean checkPreCondition(int pageNmber, int rotationAngle, Rect viewPort, float zoomFactor) {
        return true;
    }
    
    @Override
    public boolean isSingleInstance() {
        return true;
    }

    @Override
    public void mergeWithTaskIfNeeded(PDFViewTask pdfViewTaskToMergeTo) {
        
    }
  
}
