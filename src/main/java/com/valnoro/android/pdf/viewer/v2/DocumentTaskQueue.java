/*
 * Queue of page region tasks with the same list-plus-set layout as the region load queue, but it
 * always inserts at the head, so the most recently added task is polled first. All changes and
 * reads of the two collections lock on the queue object. The view is held only through a weak
 * reference, so the queue does not keep it alive.
 */
package com.valnoro.android.pdf.viewer.v2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DocumentTaskQueue {
    private List<PageBitmapRegion> mPageBitmapTaskList= new ArrayList<PageBitmapRegion>();
    private HashSet<PageBitmapRegion> mPageBitmapTaskHashSet= new HashSet<PageBitmapRegion>();
    /**
     * Because the reference is weak, the view can be garbage collected while the queue still
     * exists.
     */
    private WeakReference<ValnoRoPDFView> mPDFViewReference;
    private boolean scheduleNeeded;

    public DocumentTaskQueue(ValnoRoPDFView pdfView) {
        mPDFViewReference = new WeakReference<ValnoRoPDFView>(pdfView);
    }
    public boolean addTask(PageBitmapRegion pageBitmapTask){
        synchronized (this) {
            synchronized (this) {
                // Null and duplicate tasks, as judged by equals on the set, are rejected with
                // false.
                if(pageBitmapTask ==null || containsTask(pageBitmapTask)){
                    return false;
                }
                else{
                    // Adding A then B and polling yields B first.
                    mPageBitmapTaskList.add(0,pageBitmapTask);
                    mPageBitmapTaskHashSet.add(pageBitmapTask);

                }
            }
        }
        return true;
    }
    /**
     * Public so callers can check before adding, although addTask repeats the same check.
     */
    public synchronized boolean containsTask(PageBitmapRegion pageBitmapTask){
        return mPageBitmapTaskHashSet.contains(pageBitmapTask);
    }

    public void clear() {
        synchronized (this) {
            synchronized (this) {
                mPageBitmapTaskList.clear();
                mPageBitmapTaskHashSet.clear();
            }
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            synchronized (this) {

                return mPageBitmapTaskList.isEmpty();
            }
        }
    }

    public PageBitmapRegion poll() {
        synchronized (this) {
            synchronized (this) {
                PageBitmapRegion pageBitmapRegion = null;
                if(mPageBitmapTaskList.size() > 0) {
                    pageBitmapRegion = mPageBitmapTaskList.remove(0);
                    // Removing the task from the set too keeps it in step with the list, so an
                    // equal task can be queued again.
                    mPageBitmapTaskHashSet.remove(pageBitmapRegion);
                }
                return pageBitmapRegion;
            }
        }
    }

    public synchronized void requestSchedule() {
        scheduleNeeded = true;
    }

    /**
     * Returns null when the view has been collected. Callers must check for that.
     */
    private ValnoRoPDFView getPDFView() {

        ValnoRoPDFView pdfView = null;
        if(mPDFViewReference != null) {
            pdfView = mPDFViewReference.get();
        }
        return pdfView;
    }
}
