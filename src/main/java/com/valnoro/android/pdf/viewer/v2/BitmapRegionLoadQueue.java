/*
 * Queue of page tile regions waiting to be loaded. A list keeps their order and a hash set gives
 * fast duplicate checks, and both are changed together under the object's lock so they always hold
 * the same entries. In advance-cache mode new regions go to the tail, so preloading is first-in
 * first-out. Otherwise they go to the head, so the most recent request is loaded first. poll
 * always takes from the head.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BitmapRegionLoadQueue {
    private List<PageBitmapRegion> mPageBitmapTaskList= new ArrayList<PageBitmapRegion>();
    /**
     * Mirrors the list for membership tests. It relies on PageBitmapRegion's equals and hashCode,
     * so two regions that compare equal count as the same task.
     */
    private HashSet<PageBitmapRegion> mPageBitmapTaskHashSet= new HashSet<PageBitmapRegion>();
    /**
     * Fixed at construction and decides where addTask inserts.
     */
    private boolean mbInAdvanceCache;
    private boolean scheduleNeeded;

    public BitmapRegionLoadQueue(ValnoRoPDFView pdfView, boolean isInAdvanceCache) {
        mbInAdvanceCache = isInAdvanceCache;
    }
    public boolean addTask(PageBitmapRegion pageBitmapTask){
        synchronized (this) {
            synchronized (this) {
                // Null and duplicate regions are rejected with false, so callers can tell whether
                // anything new was queued. For example, adding a region equal to one already
                // queued leaves the count unchanged.
                if(pageBitmapTask ==null || containsTask(pageBitmapTask)){
                    return false;
                } else{
                    if (mbInAdvanceCache) {
                        // Tail insertion: adding A then B and polling yields A first.
                        mPageBitmapTaskList.add(pageBitmapTask);
                    } else {
                        // Head insertion: adding A then B and polling yields B first.
                        mPageBitmapTaskList.add(0,pageBitmapTask);
                    }
                    mPageBitmapTaskHashSet.add(pageBitmapTask);

                }
            }
        }
        return true;
    }
    private synchronized boolean containsTask(PageBitmapRegion pageBitmapTask){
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
                    // Removing from the set as well keeps the two collections in step and lets an
                    // equal region be queued again later.
                    mPageBitmapTaskHashSet.remove(pageBitmapRegion);
                }
                return pageBitmapRegion;
            }
        }
    }

    public synchronized void requestSchedule() {
        scheduleNeeded = true;
    }
    public void dump(Printer printer, String prefix) {
        printer.println(prefix + this + " @ " + SystemClock.uptimeMillis());
        if (mPageBitmapTaskList != null) {
            PageBitmapRegion[] pageBitmapRegionTasks;
            synchronized (this) {
                // Snapshot under the lock, then print outside it, so printing does not hold the
                // queue locked.
                pageBitmapRegionTasks = mPageBitmapTaskList.toArray(new PageBitmapRegion[mPageBitmapTaskList.size()]);
            }
            printer.println("Bitmap Region for Load Size:" + pageBitmapRegionTasks.length);
            for (int i = 0; i < pageBitmapRegionTasks.length; ++i) {
                printer.println(pageBitmapRegionTasks[i].toString());
            }
        }
    }

    public int getCount() {
        // Reads the size without locking, so the value may change as soon as it is returned.
        return mPageBitmapTaskList.size();
    }
}
