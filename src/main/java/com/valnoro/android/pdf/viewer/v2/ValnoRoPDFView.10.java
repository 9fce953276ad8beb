package com.valnoro.android.pdf.viewer.v2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
    private OnSearchActionHooks mOnSearchActionHooks;
    private PDFPage[] mPages;
    private float mScaleFactor = 1.0f;
    private int mLastReferencePage;
    private boolean mPresentationMode = false;
    private PageAnnotationCache mPageAnnotationsCache;
    int mVisiblePageStartIndex = -1;
    private boolean mInPresentationTap = false;

    private int mSizeChangePage = -1;

    private int mInTapEnlargeScrren = 0;

    private class DocumentGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 1. handles a tapped link
         * 2. lets the layers handle the tap
         * 3. otherwise toggles the menu and action bar visibility
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ViewerInteractionEvent interactionEvent = translateEvent(e);
            // Links take priority: a tapped link returns true at once, before any layer sees the
            // event.
            if (handleLink(e)) {
                return true;
            }

            boolean layerHandledTap = false;

            // A tap that cannot be translated to a page does nothing and reports the tap as
            // unhandled.
            if (null != interactionEvent) {
                // While the flag is set, layers are skipped so the next tap restores the menu bars
                // and action bar instead.
                if (!mInPresentationTap) {
                    // The event's page index must be a valid index into mPages.
                    layerHandledTap = LayerManager.onTap(ValnoRoPDFView.this, interactionEvent,
                                                         mPages[interactionEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache,
                                                         mPresentationMode);
                }
                if (layerHandledTap) {
                    // A layer handled the tap, so redraw the screen content to show its changes
                    redrawScreenContent(false);
                    // Marks the tap so the following one brings the chrome back rather than going
                    // to the layers.
                    mInPresentationTap = true;
                } else {
                    // No layer handled the tap: toggle the menu bars and, in presentation mode,
                    // settle on the current presentation page.
                    ((Activity) getContext()).findViewById(R.id.layout_menu_bars).setVisibility(mInPresentationTap ? VISIBLE : GONE);

                    if (mPresentationMode && !isZoomed()) {

                        // scroll past the previous page if it is still visible
                        if (mVisiblePageStartIndex > 0
                                && mPages[mVisiblePageStartIndex - 1].getDisplayRect().right >= getScrollX()) {
                            // The extra 1 pixel puts the previous page's right edge just left of
                            // the scroll position. For example, right 1000 and scrollX 980 scroll
                            // by 21 to scrollX 1001.
                            ValnoRoPDFView.super.scrollBy(mPages[mVisiblePageStartIndex - 1].getDisplayRect().right - getScrollX() + 1, 0);
                            WDLog.getLog().debug(ValnoRoPDFView.class, "----- after scrollSmoothlyX page=" + mVisiblePageStartIndex);
                        }
                        setPresentationPage();
                        // Remembers the settled page for later size changes.
                        mSizeChangePage = mVisiblePageStartIndex;
                    }


                    if (mInPresentationTap) {
                        ((AbstractBaseRoboSherlockFragmentActivity) getContext()).getSupportActionBar().show();
                        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                        redrawScreenContent(false);
                        // Reset the tap flag once the current message cycle is done.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mInPresentationTap = false;
                            }
                        });
                    } else { // enter full screen
                        if (mPresentationMode && !isZoomed()) {
                            setPresentationPage();
                            changeReferencePage(mVisiblePageStartIndex);
                            mSizeChangePage = mVisiblePageStartIndex;
                        }
                        
                        if(mOnSearchActionHooks!= null)
                            mOnSearchActionHooks.hideKeyboard();

                        ((AbstractBaseRoboSherlockFragmentActivity) getContext()).getSupportActionBar().hide();
                        View decorView = ((Activity) getContext()).getWindow().getDecorView();
                        // Set so the next unhandled tap leaves full screen.
                        mInPresentationTap = true;
                        decorView.setBackgroundColor(Color.GRAY);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        mInTapEnlargeScrren = 2;
                    }
                }
            }
            // Toggling the menu bars returns false; only a layer-handled tap returns true.
            return layerHandledTap;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When zoomed, scale back to fit the reference page.
            if (isZoomed() && mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {

                setScaleToFitPage(mPages[mLastReferencePage]);
                gotoPage(mVisiblePageStartIndex, 0.0F, 0.0F);
                hardRefresh();
            }
            // The double tap is never reported as consumed, even after rescaling.
            return false;
        }
    }

    /**
     * Hooks used for communicating with the search implementation.
     */
    public interface OnSearchActionHooks {
        public void onSearchResult(int currentResult);
        public void onSearchCancel();
        public void onSearchNextResult(int currentResult);
        public void onSearchPreviousResult(int currentResult);
        public void hideKeyboard();
    }
    
    
    public interface OnMoveAnnotationHostListener {

        public void onActionUpForFreeDrawingAnno(FreeDrawing freeDrawingAno,FreeDrawing newFreeDrawingAno);

        public void onActionUpForStraitLineAnno(StraightLine straightLineAno,StraightLine newStraightLineAno);

    }
}
