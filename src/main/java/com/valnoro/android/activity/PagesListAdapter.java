/*
 * Lists every page of a FoxitDoc as an item whose value is its page index, and creates a
 * PdfView_new for each page row. mVisible keeps the views bound to a page, keyed by page index, so
 * that every scale, resize and scroll change can be applied to all of them at once. They all share
 * the single Matrix mMatrix. updateScale and focusOnSearchResult rebuild the matrix from mScale
 * and mCurrentX through setImage. tempResize and move add to the matrix. While a fling is active,
 * getView skips setImage, and setFling(false) runs it later for views whose image is not shown.
 */
package com.valnoro.android.activity;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.common.collect.Maps;
import com.valnoro.android.R;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.PdfView_new;

import java.util.Map;

public class PagesListAdapter extends ArrayAdapter<Integer> {


    private final Activity mContext;
    private final FoxitDoc mDocument;
    /**
     * Maps a page index to the view now bound to it; getView drops a recycled view's old index
     * before rebinding, so no two pages share one view.
     */
    private final Map<Integer, PdfView_new> mVisible = Maps.newHashMap();
    private float mScale = 1.0f;
    private int mCurrentX;
    /**
     * One instance is handed to every visible view, so any change to it affects all pages
     * together.
     */
    private Matrix mMatrix = new Matrix();
    private boolean mFling;

    public PagesListAdapter(Activity activity, FoxitDoc document) {
        super(activity, R.layout.page_layout);
        mContext = activity;
        mDocument = document;
        // Item values equal their positions: a 3-page document holds 0, 1, 2.
        for (int i=0; i < document.CountPages(); i++)
            add(i);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view already bound to this position is returned as is, and convertView is left
        // untouched.
        View v = mVisible.get(position);
        if (v != null)
            return v;

        if (convertView != null) {
            PdfView_new prev = (PdfView_new) convertView;
            prev.setImageBitmap(null);
            // The old page's entry is removed before the view is reused, otherwise mVisible would
            // still map that page to a view now showing another page.
            mVisible.remove(prev.getPageIndex());
            prev.recycle();
        } else {
            convertView = new PdfView_new(mContext);
        }

        PdfView_new pdf = (PdfView_new)convertView;
        pdf.setPageIndex(position);
        mVisible.put(position, pdf);

        int w = (int)mDocument.GetPageSizeX(position);
        int h = (int)mDocument.GetPageSizeY(position);

        pdf.setMinimumWidth(w);
        pdf.setMinimumHeight(h);


        // During a fling the matrix and height setup is skipped; setFling(false) runs it for views
        // whose image is not shown.
        if (!mFling) {
            setImage(pdf);
        }

        return convertView;
    }

    public void updateScale(float scale) {
        mScale = scale;
        for (PdfView_new v : mVisible.values()) {
            setImage(v);
        }
    }

    public void tempResize(float factor) {
        // postScale compounds: two calls with 1.1 multiply the current matrix by 1.21. The next
        // setImage discards this.
        mMatrix.postScale(factor, factor);

        for (PdfView_new v : mVisible.values()) {
            v.setImageMatrix(mMatrix);
        }
    }


    public void setFling(boolean fling) {
        // Only the change from flinging to not flinging triggers the catch-up pass.
        if (mFling && !fling) {
            for (PdfView_new v : mVisible.values()) {
                if (!v.isImageShown()) {
                    setImage(v);
                }
            }
        }
        mFling = fling;
    }


    public void clearSearch() {
        for (PdfView_new v : mVisible.values()) {
            v.restoreOriginalImageBitmap();
        }

    }

    private void setImage(PdfView_new pdf) {
        int pageid = pdf.getPageIndex();

        // The matrix is rebuilt from mScale and mCurrentX and applied to every visible page. Any
        // accumulated tempResize and vertical move transforms are discarded.
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mCurrentX, 0f);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Height keeps the page's aspect ratio at screen width, e.g. an 800x600 page on a
        // 1080-wide screen gives 800 / 600 * 1080 = 1440.
        int height = (int)(mDocument.GetPageSizeY(pageid) / mDocument.GetPageSizeX(pageid) * screenWidth);

        pdf.setAdjustViewBounds(true);
        pdf.setMinimumHeight(height);
        pdf.setMaxHeight(height);
        for (PdfView_new v : mVisible.values()) {
            v.setImageMatrix(mMatrix);
        }
    }

    public void focusOnSearchResult() {
        clearSearch();
        PdfView_new pdf = mVisible.get(mDocument.getCurrentPageIndex());
        if (pdf != null)
            setImage(pdf);
    }

    public boolean move(int dx, int dy) {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();

        // False tells the caller nothing moved.
        if (dx == 0 && dy == 0)
            return false;

        // Horizontal movement is dropped when it would scroll past the page edges
        if ((dx < 0 && mCurrentX + mScale * screenWidth + dx < screenWidth) || (dx > 0 && mCurrentX + dx > 0)) {
            // Example with screenWidth 1000 and mScale 2: at mCurrentX -900 a dx of -200 gives
            // -900 + 2000 - 200 = 900 < 1000, so it is dropped. At mCurrentX -50 a dx of 100 gives
            // 50 > 0, also dropped.
            dx = 0;
        } else {
            mCurrentX += dx;
        }
        // dy is always applied, but only dx is recorded in mCurrentX, so the next setImage resets
        // any vertical offset.
        mMatrix.postTranslate(dx, dy);

        for (PdfView_new v: mVisible.values()) {
            v.setImageMatrix(mMatrix);
        }

        return true;
    }

}
