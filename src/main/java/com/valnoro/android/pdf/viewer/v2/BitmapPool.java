/*
 * Keeps bitmaps handed back for reuse in a list, locking on that list for each change. getBitmap
 * returns the oldest pooled bitmap, or null when the pool is empty, in which case the caller must
 * allocate one itself. cleanup recycles every pooled bitmap and empties the pool.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
    private List<Bitmap> mResuableBitmapList = new ArrayList<Bitmap>();

    public Bitmap getBitmap() {
        synchronized (mResuableBitmapList) {
            // remove(0) hands out the bitmap that was added earliest, so reuse is first-in
            // first-out.
            return (mResuableBitmapList.size() > 0) ? mResuableBitmapList.remove(0) : null;
        }
    }

    public void addBitmapForReuse(Bitmap bitmap) {
        synchronized (mResuableBitmapList) {
            mResuableBitmapList.add(bitmap);
        }
    }

    public int getSize() {
        return mResuableBitmapList.size();
    }

    public void cleanup() {
        synchronized (mResuableBitmapList) {
            for (Bitmap bitmap : mResuableBitmapList) {
                // Only bitmaps still in the list are recycled. Those already taken through
                // getBitmap are left alone.
                bitmap.recycle();
            }
            mResuableBitmapList.clear();
        }
    }

    public void dump(Printer printer, String prefix) {
        printer.println(prefix + this + " @ " + SystemClock.uptimeMillis());
        if (mResuableBitmapList != null) {
            synchronized (mResuableBitmapList) {
                printer.println("Bimtap Pool size:" + mResuableBitmapList.size());
            }
        }
    }
    
}
