package com.valnoro.android.pdf.viewer.v2;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.Iterator;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
    private PDFPage[] mPages;
    private FoxitDoc mPdfDocument;
    private float mScaleFactor = 1;
    /**
     * -1 marks that no range has been computed yet.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    private Bitmap mPageBitmap;
    private PageAnnotationCache mPageAnnotationsCache;
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;
    private boolean mPresentationMode = false;
    private Paint mBgPaint;
    private volatile boolean bInCachLoading = false;
    private int nEditedStraightLine = 0;
    private boolean mMoveStraighLineAnno;
    private final Rect mVisibleRect;

    private void loadPagesToCache() {
        synchronized (this) {
            if (bInCachLoading) {
                return;
            } else {
                bInCachLoading = true;
                int nRenderedPageStartIndex = mVisiblePageStartIndex;
                int nRenderedPageEndIndex = mVisiblePageEndIndex;
                float nScaleFactor = mScaleFactor;
                // Only one caching pass runs at a time, so a call made while a pass is pending
                // returns at once. The visible range and scale are captured here, and every load
                // compares them with the current values. A scroll or zoom therefore stops the pass
                // at its next page.
                final boolean bIsInPresentationZoom = mPresentationMode && isZoomed();
                WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache for pages: " + mVisiblePageStartIndex + "-" + mVisiblePageEndIndex);

                // The pass is posted to the Looper of the calling thread, so it runs after the
                // current call returns. Every exit path below clears the busy flag; an exit that
                // skips this would block all later passes.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache in post");
                        if (mPages == null) {
                            synchronized (this) {
                                bInCachLoading = false;
                            }
                            return;
                        }
                        // A single-page document only clears the flag.
                        if (mPages.length > 1) {
                            // Visible pages are loaded first, last to first. Then neighbours are
                            // loaded alternately ahead and behind, up to three pages on each side.
                            for (int i=mVisiblePageEndIndex; i>=mVisiblePageStartIndex; i--) {
                                if (!LoadPageToCache(i, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            // When zoomed in presentation mode, only the visible pages are cached.
                            if (bIsInPresentationZoom) {
                                synchronized (this) {
                                    bInCachLoading = false;
                                }
                                return;
                            }
                            if ((mVisiblePageEndIndex+1 <= mPages.length-1)) {
                                if(!LoadPageToCache(mVisiblePageEndIndex+1, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            if (mVisiblePageStartIndex-1 >=0) {
                                if (!LoadPageToCache(mVisiblePageStartIndex - 1,nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            if ((mVisiblePageEndIndex+2 <= mPages.length-1)) {
                                if(!LoadPageToCache(mVisiblePageEndIndex+2, nRenderedPageEndIndex, nRenderedPageStartIndex,nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            if (mVisiblePageStartIndex-2 >=0) {
                                if (!LoadPageToCache(mVisiblePageStartIndex-2, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache exit 6");
                                    return;
                                }
                            }
                            if ((mVisiblePageEndIndex+3 <= mPages.length-1)) {
                                if(!LoadPageToCache(mVisiblePageEndIndex+3, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            if (mVisiblePageStartIndex-3 >=0) {
                                if (!LoadPageToCache(mVisiblePageStartIndex - 3, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                        }
                        synchronized (this) {
                            bInCachLoading = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false when loading should stop. That happens when there are no pages, when the
     * visible range or scale differs from the snapshot, when the page size is zero in both
     * dimensions, or when rendering throws. mPageBitmap must be non-null, since it is the lock.
     */
    private boolean LoadPageToCache( int nPageToCache, int nRenderedPageEndIndex, int nRenderedPageStartIndex, float nScaleFactor ) {
        if (mPages == null) {
            return false;
        }
        if ((nRenderedPageEndIndex != mVisiblePageEndIndex) || (nRenderedPageStartIndex != mVisiblePageStartIndex)
                || nScaleFactor != mScaleFactor) {
            return false;
        }
        synchronized (mPageBitmap) {
            checkAndInitPage(mPdfDocument, nPageToCache, 0, 0);
            mPages[nPageToCache].loadPageDimensions(mPdfDocument);
            if (mPages[nPageToCache].getSizeX() == 0 && mPages[nPageToCache].getSizeY() == 0) {
                return false;
            }
            try {
                Canvas canvas = new Canvas();
                int saveCount = canvas.save();
                mPages[nPageToCache].render(canvas, new Rect(mPages[nPageToCache].getDisplayRect()), mScaleFactor, mPdfDocument, false, getResources(), this, true);
                canvas.restoreToCount(saveCount);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Paints mBgPaint over the area around each visible page. The visible indices must lie within
     * mPages. In presentation mode, this covers page-spacing strips beside the page and full-width
     * bands above and below it. Otherwise, it covers spacing strips above and below the page and
     * full-height bands left and right of it.
     */
    private void redrawBackground(Canvas canvas) {
        for (int i = mVisiblePageEndIndex; i >= mVisiblePageStartIndex; i--) {
            if (mPages[i] != null) {
                Rect rc = mPages[i].getDisplayRect();
                Rect coverT = new Rect();
                Rect coverB = new Rect();
                Rect coverL = new Rect();
                Rect coverR = new Rect();

                if (mPresentationMode) {
                    coverL.set(rc.left - getPageSpace(mPages[i]), rc.top, rc.left, rc.bottom);
                    coverR.set(rc.right, rc.top, rc.right + getPageSpace(mPages[i]), rc.bottom);
                    coverT.set(mVisibleRect.left, mVisibleRect.top, mVisibleRect.right, rc.top);
                    coverB.set(mVisibleRect.left, rc.bottom, mVisibleRect.right, mVisibleRect.bottom);
                } else {
                    coverL.set(rc.left, rc.top - (int) getPageSpacingForCurrentScale(), rc.right, rc.top);
                    coverR.set(rc.left, rc.bottom, rc.right, rc.bottom + (int) getPageSpacingForCurrentScale());
                    coverT.set(mVisibleRect.left, mVisibleRect.top, rc.left, mVisibleRect.bottom);
                    coverB.set(rc.right, mVisibleRect.top, mVisibleRect.right, mVisibleRect.bottom);
                }
                canvas.drawRect(coverL, mBgPaint);
                canvas.drawRect(coverR, mBgPaint);
                canvas.drawRect(coverT, mBgPaint);
                canvas.drawRect(coverB, mBgPaint);
            }
        }
    }

    @Override
    public void prepareForDocument(FoxitDoc doc) {
        // nothing to do
    }

    /**
     * Returns true on the first annotation not marked deleted after rendering processing. Every
     * cached annotation must be an AbsBaseAnnotation.
     */
    public boolean haveAnnotations() {
        if (mPages == null) {
            return false;
        }
        boolean bHaveAnnotations = false;
        for (int i=0; i<mPages.length; i++) {
            List<Annotation> annotations = mPageAnnotationsCache.getAnnotationsForPage(i);
            if (annotations != null && !annotations.isEmpty()) {
                for (Annotation it: AnnotationUtils.processAnnotationsForRendering(annotations)) {
                    if (!((AbsBaseAnnotation)it).isDelete()) {
                        bHaveAnnotations = true;
                        break;
                    }
                }
            }
            if (bHaveAnnotations) {
                break;
            }
        }
        return bHaveAnnotations;
    }

    public int getThumbSize(Context context) {
        return 1000;
    }

    private class CreateAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            ViewerInteractionEvent interactionEvent = translateEvent(event);
            boolean handled = false;

            if(interactionEvent != null && isStateCreate()) {
                if( mCreateAnnotationType == AnnotationType.ERASER) {
                    // The same event is passed as both arguments.
                    handled = eraseIfNeeded(interactionEvent, interactionEvent);
                }
                if( mCreateAnnotationType == AnnotationType.TEXT_COMMENT) {
                    // Uses raw view coordinates, then leaves create mode, so each tap makes one
                    // comment.
                    handled = onCreateAnnotation(AnnotationType.TEXT_COMMENT, event.getX(), event.getY());
                    setStateCreate(false, AnnotationType.NONE) ;
                }
            }

            // Only handled taps trigger a redraw.
            if (handled) {
                redrawScreenContent(false);
            }

            return handled;
        }
    }

    public class AnnotationReloader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if(mPageAnnotationsCache != null && mPages != null && mPages.length > 0) {
                mPageAnnotationsCache.reloadAnnotations();

                String uniqueID = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);

                for (int i=mVisiblePageStartIndex; i<=mVisiblePageEndIndex; i++) {
                    mPageAnnotationsCache.checkAndLoadAnnotations(mPages[i], uniqueID);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Redraws on the UI thread once the reload finishes.
            postInvalidate();
        }
    }

    public AnnotationLineEndStyle getBeginEdjeType() {
        return mStraightLineBeginEdjeType;
    }

    public AnnotationLineEndStyle getEndEdjeType() {
        return mStraightLineEndEdjeType;
    }

    /**
     * Sets the defaults for new lines, and applies them to anno when given. A given anno must be a
     * StraightLine. The defaults are stored per account as enum ordinals in float form, so
     * reordering AnnotationLineEndStyle changes what stored values mean. commit writes
     * synchronously.
     */
    public void setAnnotationEdjeTypes(Annotation anno, AnnotationLineEndStyle beginEdjeType, AnnotationLineEndStyle endEdjeType) {
        mStraightLineBeginEdjeType = beginEdjeType;
        mStraightLineEndEdjeType = endEdjeType;

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        if (anno != null) {
            ((StraightLine) anno).setBeginEdjeType(beginEdjeType);
            ((StraightLine) anno).setEndEdjeType(endEdjeType);
            invalidate();
        }
        editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje", getContext()), mStraightLineBeginEdjeType.ordinal());
        editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje", getContext()), mStraightLineEndEdjeType.ordinal());
        editor.commit();
    }

    /**
     * Fills result with two opposite vectors along the segment from point 0 to point 1, each
     * SchubHorn long. Index 0 points backward and index 1 points forward. For (0,0) to (3,4) with
     * SchubHorn 10, the length is 5, giving (-6,-8) and (6,8). With other than two points or a
     * zero length, both stay as constructed.
     */
    public static void getDeltas(List<PointDto> lstPoints, int SchubHorn, List<PointDto> result) {
        result.clear();
        PointDto point1 = new PointDto();
        PointDto point2 = new PointDto();
        result.add(point2);
        result.add(point1);

        if (lstPoints.size() == 2) {
            // The length is truncated to int before dividing.
            int length = (int) Math.sqrt((lstPoints.get(1).getX() - lstPoints.get(0).getX()) * (lstPoints.get(1).getX() - lstPoints.get(0).getX())
                    + (lstPoints.get(1).getY() - lstPoints.get(0).getY()) * (lstPoints.get(1).getY() - lstPoints.get(0).getY()));
            if(length > 0) {
                point1.setX( (lstPoints.get(1).getX() - lstPoints.get(0).getX()) * SchubHorn / length);
                point1.setY((lstPoints.get(1).getY() - lstPoints.get(0).getY()) * SchubHorn / length);
                point2.setX(-point1.getX());
                point2.setY(-point1.getY());
            }
        }
    }

    /**
     * Widens any side shorter than 50 by 50 at each end and keeps the corner order. X1=100, X2=120
     * gives 50, 170. X1=120, X2=100 gives 170, 50. Equal coordinates take the else branch, so they
     * come out reversed.
     */
    private Rectangle GetAnnotationMinRect(AbsBaseAnnotation baseAnno) {
        Rectangle rect = baseAnno.getRectangle();
        int nLineWidth = 50;
        if(Math.abs( rect.getX1() - rect.getX2() ) < nLineWidth) {
            if(rect.getX1() < rect.getX2()) {
                rect = new Rectangle(rect.getX1()-nLineWidth, rect.getY1(), rect.getX2()+nLineWidth, rect.getY2());
            }
            else {
                rect = new Rectangle(rect.getX1()+nLineWidth, rect.getY1(), rect.getX2()-nLineWidth, rect.getY2());
            }
        }
        if(Math.abs( rect.getY1() - rect.getY2() ) < nLineWidth) {
            if( rect.getY1() < rect.getY2() ) {
                rect = new Rectangle(rect.getX1(), rect.getY1()-nLineWidth, rect.getX2(), rect.getY2()+nLineWidth);
            }
            else {
                rect = new Rectangle(rect.getX1(), rect.getY1()+nLineWidth, rect.getX2(), rect.getY2()-nLineWidth);
            }
        }
        return rect;
    }

    public void onStraightLineTap(ViewerInteractionEvent interactionEvent, StraightLine straightLine, Rect rect) {
        getAnnotationListener().onStraightLineTap(interactionEvent, straightLine, rect);
        // The edited line is keyed by the negated sum of its truncated corners, and 0 means no
        // line is being edited. For example, corners 10, 30, 20, 40 give -100.
        nEditedStraightLine = (int)straightLine.getRectangle().getX1() + (int)straightLine.getRectangle().getX2()
                + (int)straightLine.getRectangle().getY1() + (int)straightLine.getRectangle().getY2();
        nEditedStraightLine *= (-1);
        mEditStraightLineState = 0;
        invalidate();
    }

    public int getnEditedStraightLine() {
        return nEditedStraightLine;
    }

    /**
     * The key is kept while a line is being moved.
     */
    public void resetnEditedStraightLine() {
        if (mMoveStraighLineAnno) {
            return;
        }
        nEditedStraightLine = 0;
        invalidate();
    }

    private int mEditStraightLineState = 0;

    /**
     * True only when the orientation flips. A square size before or after never counts.
     */
    private boolean isChangePortrateLandscape( int oldw, int oldh, int w, int h) {
        if((oldw > oldh && w < h) || (oldw < oldh && w > h)) return true;
        return false;
    }
}
