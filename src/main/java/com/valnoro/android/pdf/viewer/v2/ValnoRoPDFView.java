/*
 * Shows a paged document in a scrolling Android view and turns touches into scrolls, pinch zooms,
 * flings, page turns, link taps and annotation edits. In scroll mode the pages form a vertical
 * column; in presentation mode they form a horizontal row. Layout starts from a reference page
 * anchored at the origin, and layoutVisiblePages walks outward from it to find the visible index
 * range. Rendering, hit testing, preloading, search highlighting and erasing all read that range.
 * Pages are drawn into an off-screen bitmap that onDraw copies at the scroll offset, with
 * annotation layers, search rectangles and the highlight selection drawn on top. A background
 * PageTaskWorker loads regions, thumbnails, annotations and search results and reports through a
 * listener that posts layout or redraw runnables; in-progress annotation state lives in shared
 * fields that touch handling, menu done/cancel and host callbacks read and reset.
 */
package com.valnoro.android.pdf.viewer.v2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;
import com.valnoro.android.R;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.WatermarkItem;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.pdf.EMBJavaSupport;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.List;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import ch.boye.httpclientandroidlib.conn.util.InetAddressUtils;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceProviderType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.good.GDUtils;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Document view that handles scrolling, pinch zoom, flings, presentation-mode page turns, and the
 * creation, moving and erasing of annotations from one touch stream.
 *
 * PDF viewer that lets annotations be created, moved and edited on its pages, keeping a page
 * annotation cache in step with local storage.
 *
 * A class that displays PDF files.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer{

    private static final String TAG = ValnoRoPDFView.class.getName();
    /**
     * Value stored in mActivePointerId on up and cancel, when no finger is being tracked.
     */
    private static final int INVALID_POINTER_ID = -1;
    boolean bNeedRelayout = true;
    /**
     * Null before prepareForDocument and after cleanup; most entry points test it and return
     * early.
     */
    private FoxitDoc mPdfDocument;
    /**
     * One slot per page, filled lazily by checkAndInitPage. Slots stay null until a page is
     * reached by layout, goto, preloading or a spacing lookup, so readers test each slot before
     * use.
     */
    private PDFPage[] mPages;
    private ValnoRoAPIClient mAPIClient;

    /**
     * Public constants; EDJE_RADIUS works out to 32.
     */
    public static final int EDJE_MARK_RADIUS    = 30;
    public static final int EDJE_RADIUS    = EDJE_MARK_RADIUS+2;
    public static final int LINK_TAP_RADIUS           = 50;
    public static final int MIN_SRAIGHT_LINE          = 20;

    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_X  = 1;
    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_Y  = 1;

    /**
     * Sum of the four rectangle coordinates of the line being edited, truncated to int. It is
     * positive when set by setMoveAnnotationMode, negated by onStraightLineTap, and 0 once
     * cleared.
     */
    private int nEditedStraightLine = 0;

    /**
     * Platform distance a touch must travel before it counts as a drag; annotation moves and new
     * drawings wait for it.
     */
    private final int mTouchSlop;
    /**
     * Id of the finger whose position drives drag deltas; replaced when that finger lifts while
     * another stays down.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Obtained lazily on the first touch outside a pinch, and recycled on ACTION_UP and in
     * cancelTouch.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Visible area in scroll coordinates, refreshed by updateVisibleRect and shared with the
     * worker.
     */
    private final Rect mVisibleRect;
    /**
     * Copy of mVisibleRect taken with the pinch snapshot, used to turn scroll coordinates into
     * snapshot bitmap coordinates.
     */
    private final Rect mScaleBitmapVisibleRegion;
    /**
     * Reset to null on size change and then taken from the first matching region that loads.
     */
    public Rect   mPageDisplayRect = null;

    //  default page original size
    private float mScaleFactor                  = 1.0f;
    /**
     * Focus of the current pinch step in view coordinates; zeroed once a scale or size change has
     * been applied.
     */
    private float mZoomPivotX;
    private float mZoomPivotY;
    /**
     * Scale at which the pivot was recorded; mScaleFactor divided by it gives the growth since the
     * last step.
     */
    private float mZoomPivotScaleFactor;
    /**
     * Fit scale from setScaleToFitPage; pinching cannot zoom out below it.
     */
    private float mMinimumScaleFactor           = 1.0f;

    private int mPageCount;
    /**
     * One-based page shown by the page number window, or -1 before the first renderPageNumber. A
     * touch down compares it with mPageCount to show the read confirmation.
     */
    private int mCurrentPageNumber              = -1;
    /**
     * Sized in bytes from the device memory class; see getCacheSize.
     */
    private PageRegionCache mPageRegionCache;
    private PageAnnotationCache mPageAnnotationsCache;

    /**
     * Last pointer position; each move scrolls by the difference from it.
     */
    private float mPosX;
    private float mPosY;

    /**
     * -1 means no layout has completed. Redraw and onDraw bail out until it is set.
     * -1 means no visible page has been recorded yet.
     * -1 in both marks that no visible page range is known yet.
     * -1 marks that no range has been computed yet.
     */
    int mVisiblePageStartIndex                  = -1;
    int mVisiblePageEndIndex                    = -1;
    /**
     * Scroll-mode right scroll limit: how far the widest visible page sticks out past the visible
     * width.
     */
    private int mMaxRightScrollLimit = 0;
    /**
     * Presentation-mode bottom scroll limit: how far the tallest visible page sticks out below the
     * view.
     */
    private int mMaxBottomScrollLimit = 0;
    /**
     * Draws into the current mPageBitmap; its bitmap is swapped in onSizeChanged.
     */
    private final Canvas mPageCanvas;
    private final Scroller mScroller;
    /**
     * Page whose display rect is anchored at the origin; every other page is laid out relative to
     * it.
     */
    private int mLastReferencePage;
    private Paint mPaintWithFilterFlag;
    private TextPaint mTextPaint;
    private Paint mBorderPaint;
    /**
     * Alpha 50 paint whose colour is reset from the annotation colour before each highlight
     * selection draw.
     */
    private Paint mAnotationsPaint;
    private Paint mBgPaint;
    private Paint mSearchHighlightPaint;
    /**
     * When true, reaching the last page shows the read confirmation view.
     */
    private boolean mReadConfirmationRequired = false;
    /**
     * Ids for new annotations count down from -1, so the first created gets -1 and the next -2.
     */
    private int mNewAnnoVrtualIdx = -1;
    /**
     * True while touches create annotations instead of scrolling; set through setStateCreate.
     */
    private boolean isState_Create;
    /**
     * True while mMovingAnnotation is a live target for moving, extending or drawing.
     */
    private boolean isAnnotationDetected;
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    /**
     * Style values loaded from preferences by initAnnotationParams and applied to new annotations.
     */
    private int mAnnotationColor;
    private int mAnnotationLineWidth;
    private float mAnnotationLineOpacity;
    private int mAnnotationStraightLineWidth;
    private float mAnnotationStraightLineOpacity;
    // StraightLine annotation
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;
    /**
     * When true, redrawScreenContent takes the snapshot path even with no pinch in progress.
     */
    private boolean mForceScaledRedendering;

    /**
     * Page where the highlight drag began, or -1 when no highlight is being selected.
     */
    private int mCreateHighlightPageIndex = -1;

    /**
     * Character under the touch-down point, or -1 when no text is there.
     */
    private int mCreateHighlightCharStartIndex;
    /**
     * Number of characters between the start character and the one under the finger, always
     * non-negative.
     */
    private int mCreateHighlightSelCharCount;

    private PageNumberWindow mPageNumberWindow;

    // set when build the free hand drawing annotation
    // the entire area of the strokes
    private Rectangle mBuildFreeDrawRectangle;
    /**
     * When strokes are added to an existing drawing or line, every other move event is skipped;
     * this counts the skip.
     */
    private int mStrokePointSkipCnt;

    /**
     * Move-mode flags set by setMoveAnnotationMode; while either is on, touch down detects no
     * other annotation.
     */
    private boolean mMoveStraighLineAnno;
    private boolean mMoveFreeDrawingAnno;

    /**
     * Position of the touch down; drag offsets from it are compared with the touch slop and
     * page-turn distance. Zeroed on ACTION_UP.
     */
    private float mDownPosX;
    private float mDownPosY;

    /**
     * The annotation being moved, extended or built; shared by touch handling, menu done/cancel
     * and the colour, width and opacity setters.
     */
    private Annotation mMovingAnnotation;

    /**
     * Turns true once a drag passes the touch slop and stays true for the rest of the gesture.
     */
    private boolean isAnnoMoved;

    private StraightLine mAnnoStraightLinegInitialMvValues;       // snapshot of annotation values before moving the annotation
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;          // snapshot of annotation values before moving the annotation

    /**
     * True after a moved drawing or line is handed to the host listener; onTouchEvent ignores
     * touches until setMoveAnnotationMode clears it.
     */
    private boolean mPauseFreeDrawingAnno;
    /**
     * New annotations not yet in the cache; they are added only once the finger moves far enough.
     */
    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;

    /**
     * Watermark items whose placeholder lines setWatermarks fills in place.
     */
    private List<WatermarkItem> mWatermarkList = null;

    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    /**
     * Eraser event from the previous move; erasing spans from it to the current event.
     */
    private ViewerInteractionEvent mPrevEraseEvent = null;

    private PageTaskWorker mPageRegionTaskWorker;
    /**
     * True while a fresh drawing or line is being built. Points then grow mBuildFreeDrawRectangle,
     * and onDraw skips search results, highlight and page number.
     */
    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

    /**
     * Set by setPdfDocument; the post helpers queue nothing until then.
     */
    private boolean mDocumentReady;

    private Toast mAlertToast;
    //presentation mode
    private boolean mPresentationMode = false;
    /**
     * Scale from the last setScaleToFitPage; isZoomed compares the current scale with it.
     */
    private float mOrigScaleFactor = 1.0f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = Color.GRAY;
    /**
     * Set on size change and when entering presentation mode; the next presentation layout of the
     * reference page clears it.
     */
    private boolean mStartPresentation = false;

    /**
     * Visible start page at touch down in presentation mode; page turns count from it.
     */
    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    /**
     * True while a tap has made the presentation full screen; layer taps are skipped and size
     * changes keep the page.
     */
    private boolean mInPresentationTap = false;
    /**
     * Page to return to after a presentation size change or tap.
     */
    private int mSizeChangePage = -1;
    /**
     * Countdown set to 2 on entering full screen and lowered by size-change handling; relayout
     * waits until it reaches 0.
     */
    private int mInTapEnlargeScrren = 0;


    /**
     * Time of the last event during a pinch; scrolls and flings within 200 ms of it are ignored.
     */
    private long mLastScaleEndTime;
    /**
     * Kept so removeCallbacksAndMessages can cancel a goto still pending from an earlier size
     * change.
     */
    private Handler mGotoPageHandler = null;

    /**
     * Thumbnail size passed to the worker; getThumbSize always returns 1000.
     */
    private int mThumbSize = 1000;
    /**
     * Keeps one preloading pass in flight at a time; every exit of the pass clears it.
     */
    private volatile boolean bInCachLoading = false;

    /**
     * Hooks used for communicating with the search implementation.
     */
    public interface OnSearchActionHooks{
        /**
         * Gets the raw result from onSearchResult: 0 for no match, -1 for cancelled, a positive
         * value otherwise.
         */
        void onSearchResult(int totalCount);
        /**
         * Gets the value from onFindNextResults: 0 at the end of results, -1 for cancelled.
         */
        void onSearchNextResult(int totalCount);
        void onSearchPreviousResult(int totalCount);
        void onSearchCancel();
        void hideKeyboard();
    }

    /**
     * The view calls each method with the edited annotation first and the snapshot taken when the
     * move began second, then ignores touches until setMoveAnnotationMode runs again.
     */
    public interface OnMoveAnnotationHostListener {
        void onActionUpForFreeDrawingAnno(FreeDrawing oldAnno, FreeDrawing newAnno);
        void onActionUpForStraitLineAnno(StraightLine oldAnno, StraightLine newAnno);
    }

    private OnSearchActionHooks mOnSearchActionHooks;
    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;

    /**
     * Scroll-mode taps: links, layer taps, full-screen toggling and double-tap refit.
     */
    private DocumentGestureListener mTouchGestureListener = new DocumentGestureListener();

    /**
     * Pinch handling: onScaleBegin takes a snapshot and anchors at the start page, onScale zooms
     * around the focus step by step, and onScaleEnd queues a relayout.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                // Keeps the stretched snapshot on screen until fresh regions replace it, then
                // redraws.
                postHandlePageScaleCompleted(true);
                post(mRedrawScreen);
            } catch (Exception e) {
                // scaling errors are ignored
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            try {
                // Queued layouts and redraws would otherwise run mid-gesture with the scale from
                // before the pinch.
                clearPendingCallbacks();
                cancelTouch();
                mZoomPivotX = 0;
                mZoomPivotY = 0;
                // The same starting scale serves the pivot ratio and the snapshot's scale mapping.
                mZoomPivotScaleFactor = mScaleFactor;
                mScaleBitmapScaleFactor = mScaleFactor;
                mZoomPivotX = detector.getFocusX();
                mZoomPivotY = detector.getFocusY();
                // Unzoomed presentation mode first corrects the start page, so the right page is
                // anchored.
                if (mPresentationMode && !isZoomed()) {
                    setPresentationPage();
                }
                // Anchoring the visible start page at the origin keeps the pivot arithmetic
                // relative to that page.
                changeReferencePage(mVisiblePageStartIndex);
                // renderDuringScale stretches this copy of the current image until pages render at
                // the new scale.
                setupScaleBitmap();
            } catch (Exception e) {
                // scaling errors are ignored
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                // round the requested scale to two decimals
                float newScale = (float) (Math.round(mScaleFactor * detector.getScaleFactor() * 100.0f) / 100.0);
                // Returning false for smaller steps lets the detector keep accumulating the span
                // change until it reaches 0.015.
                if (Math.abs(mScaleFactor - newScale) >= 0.015f) {
                    // limit the change per step to +25% / -20%
                    float stepScale = newScale > mScaleFactor
                            ? Math.min(newScale, mScaleFactor * 1.25f)
                            : Math.max(newScale, mScaleFactor * 0.8f);
                    // The change per step is clamped first, then the absolute bounds apply. At
                    // scale 2.0 a request for 3.0 gives 2.5 and a request for 1.0 gives 1.6, and
                    // neither can pass the fit minimum or 10.
                    float boundedScale = Math.max(mMinimumScaleFactor, Math.min(stepScale, 10.0f));
                    setScaleFactor(boundedScale);
                    float pivotX = mZoomPivotX;
                    float pivotY = mZoomPivotY;
                    // Keeps the content point under the focus fixed. With scroll 100, pivot 200
                    // and ratio 1.25, the content point 300 moves to 375, and 175 + 200 = 375, so
                    // scroll becomes 100 × 1.25 + 200 × 0.25 = 175.
                    float ratio = mScaleFactor / mZoomPivotScaleFactor;
                    float scaledScrollX = getScrollX() * ratio;
                    float ratioDelta = ratio - 1.0f;
                    float newPosY = getScrollY() * ratio + pivotY * ratioDelta;
                    // X never goes left of the left limit; Y is clamped only in presentation mode,
                    // whose top limit is 0.
                    float newPosX = Math.max(getLeftLimit(), scaledScrollX + pivotX * ratioDelta);
                    if (mPresentationMode) {
                        newPosY = Math.max(getTopLimit(), newPosY);
                    }
                    // One-shot flag so the next redraw draws over the current image instead of
                    // erasing it.
                    mKeepExistingBackground = true;
                    // An unchanged position fires no onScrollChanged, so layout is run directly.
                    if (newPosX == getScrollX() && newPosY == getScrollY()) {
                        layoutVisiblePages(true, false);
                    } else {
                        // super.scrollTo skips this class's clamping, whose limits still come from
                        // the old scale; onScrollChanged then relays out.
                        ValnoRoPDFView.super.scrollTo((int) newPosX, (int) newPosY);
                    }
                    // Resetting pivot and scale makes the next onScale step relative to this one.
                    mZoomPivotScaleFactor = mScaleFactor;
                    mZoomPivotX = detector.getFocusX();
                    mZoomPivotY = detector.getFocusY();
                    return true;
                }
            } catch (Exception e) {
                // scaling errors are ignored
            }
            // Small changes report unhandled.
            return false;
        }
    };

    /**
     * Redraw that keeps the existing background, so newly loaded regions land on top of what is
     * shown.
     */
    private Runnable mRedrawDirtyRegion = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(true);
        }
    };

    /**
     * Full redraw that first erases the bitmap to the background colour.
     */
    private Runnable mRedrawScreen = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(false);
        }
    };

    /**
     * Reapplies the pivot zoom formula after a size change and handles the full-screen tap
     * countdown.
     */
    private Runnable mHandleSizechanged = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                float pivotX = mZoomPivotX;
                float pivotY = mZoomPivotY;
                float newPosX = getScrollX() * (mScaleFactor / mZoomPivotScaleFactor)
                        + pivotX * (mScaleFactor / mZoomPivotScaleFactor - 1.0f);
                float newPosY = getScrollY() * (mScaleFactor / mZoomPivotScaleFactor)
                        + pivotY * (mScaleFactor / mZoomPivotScaleFactor - 1.0f);
                // As in onScale, X is limited by the left limit and Y only in presentation mode.
                float limitedPosX = Math.max(getLeftLimit(), newPosX);
                if (mPresentationMode) {
                    newPosY = Math.max(getTopLimit(), newPosY);
                }
                // In presentation mode the countdown ends at once; in scroll mode each size change
                // takes one off and clears the pivot.
                if (mInTapEnlargeScrren > 0) {
                    if (mPresentationMode) {
                        mInTapEnlargeScrren = 0;
                    } else {
                        mInTapEnlargeScrren--;
                        mZoomPivotX = 0;
                        mZoomPivotY = 0;
                    }
                    if (!mPresentationMode && mInTapEnlargeScrren == 0) {
                        // Once the scroll-mode countdown ends, waits 200 ms, clears the bitmap and
                        // relays out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPageCanvas.drawColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
                                layoutVisiblePages(true, false);
                                invalidate();
                            }
                        }, 200L);
                    }
                }
                // Same rule as onScale: an unchanged position gets an explicit layout instead of a
                // scroll.
                if (limitedPosX == getScrollX() && newPosY == getScrollY()) {
                    layoutVisiblePages(true, false);
                } else {
                    ValnoRoPDFView.super.scrollTo((int) limitedPosX, (int) newPosY);
                }
                // Unzoomed presentation mode snaps back to the page recorded before the size
                // change.
                if (mPresentationMode && !isZoomed()) {
                    gotoPage(mSizeChangePage, 0, 0);
                }
                // Cleared pivots make a later pass with no pinch reduce to scroll × ratio.
                mZoomPivotX = 0;
                mZoomPivotY = 0;
            }
        }
    };

    /**
     * Relayout after a pinch ends; the flag set by postHandlePageScaleCompleted keeps the
     * stretched image until regions arrive.
     */
    private Runnable mHandlePageScaleCompleted = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
                mZoomPivotX = 0;
                mZoomPivotY = 0;
            }
        }
    };

    /**
     * Relayout queued by postLayoutScreenContent.
     */
    private Runnable mLayoutVisiblePages = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
            }
        }
    };

    /**
     * Worker callbacks; onSearchResultListener may run off the UI thread, so it posts its work.
     */
    private PageTaskWorker.TaskStatusListener mPDFPageTaskCompletionListener = new PageTaskWorker.TaskStatusListener() {
        @Override
        public void onPageRegionLoaded(PageBitmapRegion region) {
            // Regions are accepted only if they still meet the visible area and were rendered at
            // the current scale; stale regions from before a zoom are dropped.
            if (new Rect(region.regionRect).intersect(mVisibleRect) && region.scaleFactor == mScaleFactor) {
                markPageRegionDirty(region);
                // Only the first region after a size change sets the shared page display rect.
                if (mPageDisplayRect == null) {
                    mPageDisplayRect = region.pageDisplayRect;
                }
            }
        }

        @Override
        public void onPageDimensionLoaded(int pageIndex, boolean loaded) {
            // A page's size decides where the pages after it go, so a relayout is queued.
            postLayoutScreenContent();
        }

        @Override
        public void onSearchResultListener(final int searchOPCode, final int resultCount,
                final List<EMBJavaSupport.RectangleF> resultRectangles) {
            // Search handling changes views and toasts, so it runs on the UI thread.
            ValnoRoPDFView.this.post(new Runnable() {
                @Override
                public void run() {
                    handleSearchResult(searchOPCode, resultCount, resultRectangles);
                }
            });
        }

        @Override
        public void onPageLoadedToCache() {
            // A finished preload lets the next preloading pass start.
            loadPagesToCache();
        }
    };

    private CreateAnnotationGestureListener mTouchCreateAnnoGestureListener = new CreateAnnotationGestureListener();

    public void setOnSearchActionHooks(OnSearchActionHooks onSearchActionHooks){
        mOnSearchActionHooks = onSearchActionHooks;
    }

    public void setOnMoveAnnotationHostListener(OnMoveAnnotationHostListener mOnMoveAnnotationHostListener) {
        this.mOnMoveAnnotationHostListener = mOnMoveAnnotationHostListener;
    }

    public ValnoRoPDFView(final Context context, final AttributeSet attrs, boolean presentationMode) {
        this(context, attrs, 0, presentationMode);
    }

    public ValnoRoPDFView(final Context context, boolean presentationMode) {
        this(context, null, presentationMode);
    }

    /**
     * The thumb size and presentation flag are set before init(), which reads the flag for the
     * background paint. The detectors, caches and page canvas are created here because
     * onTouchEvent and layout use them unchecked.
     */
    public ValnoRoPDFView(final Context context, final AttributeSet attrs, final int defStyle, boolean presentationMode) {
        super(context, attrs, defStyle);
        mThumbSize = getThumbSize(context);
        mPresentationMode = presentationMode;
        mVisibleRect = new Rect();
        mScroller = new Scroller(getContext());
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mGestureDetector = new GestureDetector(getContext(), mTouchGestureListener);
        mCreateAnnoGestureDetector = new GestureDetector(getContext(), mTouchCreateAnnoGestureListener);
        // Both caches get the memory class in bytes; a class of 64 gives 67,108,864.
        mPageRegionCache = new PageRegionCache(getCacheSize());
        mPageAnnotationsCache = new PageAnnotationCache(getCacheSize());
        mPageCanvas = new Canvas();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mPageNumberWindow = new PageNumberWindow(context);

        // False so the first redraw erases the bitmap.
        mKeepExistingBackground = false;
        mScaledBitmapPageRegions = new SparseArray<>();
        this.mScaleBitmapVisibleRegion = new Rect();

        // One reused toast, so each setText and show replaces the last message instead of
        // stacking.
        mAlertToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);

        lsCreateHighlightAnnotations = new ArrayList<>();

        init();
    }

    /**
     * Builds the paints; it needs mPresentationMode already set for the background colour.
     */
    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        // 14 sp text size.
        mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14.0f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.GREEN);

        mPaintWithFilterFlag = new Paint();
        mPaintWithFilterFlag.setAntiAlias(true);
        mPaintWithFilterFlag.setFilterBitmap(true);
        mPaintWithFilterFlag.setDither(true);

        mAnotationsPaint = new Paint();
        // Placeholder alpha 50 blue; renderHighlightAnnotation resets the colour before drawing.
        mAnotationsPaint.setARGB(50, 0, 0, 255);

        mSearchHighlightPaint = new Paint();
        mSearchHighlightPaint.setColor(getContext().getResources().getColor(R.color.highlight_search_result2));

        mDonotLayoutOnScroll = false;
        mBgPaint = new Paint();
        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
    }

    /**
     * Creates the page only when its slot is empty, using the width and height the caller passes
     * (taken from a neighbouring page, or 0). Callers pass an index inside the array.
     */
    private PDFPage checkAndInitPage(FoxitDoc pdfDocument, int nPageIdx, float pageW, float pageH) {
        if (mPages != null && mPages.length > nPageIdx && mPages[nPageIdx] == null) {
            mPages[nPageIdx] = new PDFPage(nPageIdx, pageW, pageH, mPageRegionCache, mPageRegionTaskWorker, mPdfDocument.getRotationAngle(nPageIdx));
        }
        return mPages[nPageIdx];
    }

    /**
     * Takes a new document: counts its pages, resets scroll and scale, and for a non-empty
     * document builds the page array and replaces the worker. It then loads the neighbourhood of
     * page 0.
     */
    @Override
    public void prepareForDocument(FoxitDoc pdfDocument, boolean continueWithPreviousCache) {
        mPdfDocument = pdfDocument;
        mPageCount = pdfDocument.CountPages();
        reset();
        // With zero pages only the reset happens; pages and worker stay as they were.
        if(mPageCount > 0) {
            mPages = new PDFPage[mPageCount];
            // The old worker is cleaned up before a new one is handed the new page array.
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.cleanup();
            }
            // The active account's mail tags annotation loads.
            String docAccountEmailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);
            mPageRegionTaskWorker = new PageTaskWorker(this, mPageRegionCache, mPageAnnotationsCache, mPDFPageTaskCompletionListener, mPages, docAccountEmailAddress ,mThumbSize);
            mPageRegionTaskWorker.setPDFDocument(pdfDocument, continueWithPreviousCache);
            setInitialPage(0);
        }
    }

    /**
     * The document was already taken by prepareForDocument. This marks the view ready, so the post
     * helpers start queueing, then queues a layout.
     */
    @Override
    public void setPdfDocument(FoxitDoc pdfDocument){
        mDocumentReady = true;
        postLayoutScreenContent();
    }

    @Override
    public FoxitDoc getPdfDocument(){
        return mPdfDocument;
    }

    /**
     * Clamps the requested page, loads dimensions, thumbnails and annotations for it and its
     * direct neighbours, and fits the scale to it.
     */
    private void setInitialPage(int initialPage) {
        // Example: with 10 pages, a request of 0 gives reference 0, left 0 and right 1.
        mLastReferencePage = Math.max(0, Math.min(initialPage, mPageCount - 1));

        final int leftPage = Math.max(0, mLastReferencePage - 1);
        final int rightPage = Math.min(mPageCount - 1, mLastReferencePage + 1);

        final String docAccountEmailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);

        // The neighbours are prepared too, so the first layout can place pages on both sides.
        for (int i = leftPage; i <= rightPage; i++) {
            checkAndInitPage(mPdfDocument, i, 0, 0);
            mPages[i].loadPageDimensions(mPdfDocument);
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.checkAndLoadPageThumb(i);
                mPageRegionTaskWorker.checkAndLoadAnnotations(i, docAccountEmailAddress);
            }
        }
        // The fit is taken from the reference page once its dimensions are loaded.
        setScaleToFitPage(mPages[mLastReferencePage]);
    }

    /**
     * The fit scale becomes the current, original and minimum scale, so isZoomed is false
     * afterwards.
     */
    public void setScaleToFitPage(PDFPage page) {
        float scaleW = getPageScale(page.getPageNumber());
        setScaleFactor(scaleW);
        mOrigScaleFactor = mScaleFactor;
        mMinimumScaleFactor = scaleW;
    }

    /**
     * Leaves the original and minimum scales as they are; both callers follow with setInitialPage,
     * which refits them.
     */
    public void reset(){
        mScaleFactor = 1.0f;
        mPosX = 0;
        mPosY = 0;
    }

    /**
     * Copy of the page bitmap taken at pinch start and stretched while the pinch runs.
     */
    private Bitmap mScaledBitmap;
    /**
     * Scale at which mScaledBitmap was captured.
     */
    private float mScaleBitmapScaleFactor;
    /**
     * One-shot flag consumed by the next redrawScreenContent, which then draws without erasing.
     */
    private boolean mKeepExistingBackground;
    /**
     * Visible part of each page at snapshot time, in scroll coordinates, keyed by page index.
     */
    private final SparseArray<Rect> mScaledBitmapPageRegions;
    /**
     * Suppresses the relayout in onScrollChanged while changeReferencePage re-anchors.
     */
    private boolean mDonotLayoutOnScroll;
    /**
     * View-sized bitmap holding only the visible area; replaced in onSizeChanged and also used as
     * the lock for drawing into it.
     */
    private Bitmap mPageBitmap;


    /**
     * Highlights created in the current session; done saves them and cancel marks them deleted.
     */
    private List<HighlightAnnotation> lsCreateHighlightAnnotations;

    private final GestureDetector mCreateAnnoGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;



    /**
     * Search hits in page coordinates for the document's current search page.
     */
    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;
    /**
     * Page-coordinate rectangles of the characters currently selected for a highlight.
     */
    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;

    /**
     * 0 is the initial state. 3 is forced when the touch goes above the view. -1 blocks further
     * straight-line edits in the move handler.
     */
    //0:init
    private int mEditStraightLineState = 0;

	/**
	 * Anchors the reference page, then walks forward and backward placing pages until they leave
	 * the visible area, collecting the visible index range. When the view has scrolled past the
	 * first or last page, or past a page's overflow, it scrolls back and returns; that scroll
	 * re-enters this method through onScrollChanged. Otherwise it stores the range and scroll
	 * limits, and unless suppressPageUpdate is set, asks the worker for the pages and redraws.
	 */
	private synchronized void layoutVisiblePages(boolean callLayoutAgain,boolean suppressPageUpdate){
		
		
		Rect visibleRect = new Rect();
		
		// Nothing is placed before the view has a size and the reference page exists.
		if(mPdfDocument == null || getWidth()==0 || getHeight()==0 || mPages == null || mPages[mLastReferencePage] == null)
			return;

		boolean drawNext = false;
		boolean drawPrevious = false;
		
		int addedPreviousPageXOffset=0;
		int addedPreviousPageYOffset=0;
		
		// Sentinels, so the final check can tell whether any page was visible.
		int startIndex = Integer.MAX_VALUE, endIndex = -1;
		
		updateVisibleRect();
		// Scroll-mode pages all sit at x 0, so the test rect spans x 0 to width and only vertical
		// overlap counts. Presentation mode does the reverse.
		visibleRect.set(0,mVisibleRect.top, mVisibleRect.width(),mVisibleRect.bottom);
		if(mPresentationMode)
			visibleRect.set(mVisibleRect.left, 0, mVisibleRect.right, mVisibleRect.height());
		PDFPage lastRefPage = mPages[mLastReferencePage];
		// Re-anchors the reference page at the origin so the walk starts from a known position.
		adjustPageDisplayRect(0, 0, lastRefPage, true);
		Rect bottomPageDisplayRect =lastRefPage.getDisplayRect();
		
        // A visible reference page means pages on both sides may be visible; its overflow starts
        // the scroll limit.
        if(Rect.intersects(bottomPageDisplayRect, visibleRect)){
			drawNext = true;
			drawPrevious = true;
			startIndex = mLastReferencePage;
			endIndex = mLastReferencePage;
			if(mPresentationMode){
				int bottomOverflow = bottomPageDisplayRect.bottom-visibleRect.bottom;
				// Example: a page bottom at 1300 with the visible bottom at 1000 allows 300 more
				// vertical scroll.
				addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
			}
			else{
				int rightOverflow = bottomPageDisplayRect.right-visibleRect.right;
				addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
			}
		}
		else if(mPresentationMode){
			// When the reference page is off screen, its side tells the walk direction. A page
			// lying left of the view means the view is further along, so later pages are searched.
			if(bottomPageDisplayRect.left < visibleRect.left){
				drawNext = true;
			}
			else
			{
				drawPrevious = true;
			}
		}
		else
		{
			// In scroll mode, a reference page above the view means later pages are searched.
			if(bottomPageDisplayRect.top < visibleRect.top){
				drawNext = true;
			}
			else
			{
				drawPrevious = true;
			}
		}
	
        Rect lastPageDisplayRect = lastRefPage.getDisplayRect();
        Rect pageDisplayRect;
        // Size hints handed to pages not yet created, taken from the last page placed.
        float nextPageSizeX = lastRefPage.getSizeX();
        float nextPageSizeY = lastRefPage.getSizeY();
        
		if(drawNext)
		{
			boolean takePage = false;
			pageDisplayRect = lastPageDisplayRect;
			// Each page is placed after the right or bottom edge of the previous one.
			for (int i = mLastReferencePage+1; i < mPages.length; i++ ){
				checkAndInitPage(mPdfDocument,i,nextPageSizeX,nextPageSizeY);
				adjustPageDisplayRect(pageDisplayRect.right, pageDisplayRect.bottom, mPages[i],true);
				pageDisplayRect = mPages[i].getDisplayRect();
				nextPageSizeX = mPages[i].getSizeX();
				nextPageSizeY = mPages[i].getSizeY();
				
				// Leaving the loop early means the last page was not reached
				if(mPresentationMode){
					// Once a page starts beyond the visible edge, so do all later ones.
					if(visibleRect.right <= pageDisplayRect.left) {
						takePage = false;
						break;
					}
				}else{
					if(visibleRect.bottom <= pageDisplayRect.top) {
						takePage = false;
						break;
					}
				}
				
				if(Rect.intersects(visibleRect, pageDisplayRect)){
					// A zoomed presentation shows one page. When a neighbour comes into view, the
					// view scrolls back by the overlap (page left 1000 with visible right 1040
					// gives -40) and this layout is abandoned.
					if(mPresentationMode && isZoomed())
					{
						int extraXScroll = 0;
						extraXScroll = pageDisplayRect.left - visibleRect.right;
						stopScroller();
						final int extraXScrollTemp = extraXScroll;
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								scrollBy(extraXScrollTemp, 0);
					          }
						});
							
						return;
					}
					takePage = true;
					startIndex = (i<startIndex)?i:startIndex;
					endIndex = (i>endIndex)?i:endIndex;
					
					if(mPresentationMode){
						int bottomOverflow = pageDisplayRect.bottom-visibleRect.bottom;
						addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
					}else{
						int rightOverflow = pageDisplayRect.right-visibleRect.right;
						addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
					}
				}else if(takePage){
					takePage = false;
					break;
				}
				
			}
			if(mPresentationMode){
				// Past the last page in presentation mode, scrolls back so the last page and its
				// side space end at the right edge.
				if(takePage && mPages.length > 0 && mPages[mPages.length -1] != null && mPages[mPages.length-1].getDisplayRect().right + getPageSpace(mPages[mPages.length-1]) < visibleRect.right){
					scrollTo(mPages[mPages.length -1].getDisplayRect().right - getWidth() + getPageSpace(mPages[mPages.length-1]), getScrollY());
					return;
				}
			}else{
				// Past the last page in scroll mode, scrolls so it ends at the bottom edge. This
				// applies only when the document is taller than the view.
				if(takePage && mPages.length > 0 && mPages[mPages.length -1] != null && mPages[mPages.length-1].getDisplayRect().bottom < visibleRect.bottom && mPages[mPages.length-1].getDisplayRect().bottom-getHeight() >= mPages[0].getDisplayRect().top){
					scrollTo(getScrollX(), mPages[mPages.length-1].getDisplayRect().bottom - getHeight());
					
					return;
				}
			}
		}
		
		if(drawPrevious){
			boolean takePage = false;
			pageDisplayRect = lastPageDisplayRect;
			
			// Each page is placed before the left or top edge of the page after it.
			for (int i = mLastReferencePage-1; i >= 0; i--  ){
				checkAndInitPage(mPdfDocument,i,nextPageSizeX,nextPageSizeY);
				adjustPageDisplayRect(pageDisplayRect.left, pageDisplayRect.top, mPages[i],false);
				pageDisplayRect = mPages[i].getDisplayRect();
				nextPageSizeX = mPages[i].getSizeX();
				nextPageSizeY = mPages[i].getSizeY();
				
				// Leaving the loop early means the first page was not reached
				if(mPresentationMode){
					if(visibleRect.left >= pageDisplayRect.right) {
						takePage = false;
						break;
					}
				}else{ 
					if(visibleRect.top >= pageDisplayRect.bottom) {
						takePage = false;
						break;
					}
				}
				if(Rect.intersects(visibleRect, pageDisplayRect)){
					if(mPresentationMode && isZoomed())
					{
						int extraXScroll = 0;
						// Here the overlap is positive, so the view scrolls forward past the
						// previous page.
						extraXScroll = pageDisplayRect.right - visibleRect.left;
						stopScroller();
						final int extraXScrollTemp = extraXScroll;
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								scrollBy(extraXScrollTemp, 0);
					          }
						});
							
						return;
					}
					takePage = true;
					
					startIndex = (i<startIndex)?i:startIndex;
					endIndex = (i>endIndex)?i:endIndex;
					
					if(mPresentationMode){
						int bottomOverflow = pageDisplayRect.bottom-visibleRect.bottom;
						addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
					}else{
						int rightOverflow = pageDisplayRect.right-visibleRect.right;
						addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
					}
				}else if(takePage){
					takePage = false;
					break;
				}
			}
			
			if(mPresentationMode){
				// Scrolled before the first page in presentation mode: scroll back to its left
				// edge minus its side space.
				if(takePage && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().left - getPageLeftSpace(0) > visibleRect.left){
					scrollTo(mPages[0].getDisplayRect().left - getPageLeftSpace(0), getScrollY());
					return;
				}
			}else{
				// Scrolled above the first page in scroll mode: scroll back to its top.
				if(takePage && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().top > visibleRect.top){
					scrollTo(getScrollX(),mPages[0].getDisplayRect().top );
					return;
				}
			}	
		}
		
		if(startIndex < Integer.MAX_VALUE && endIndex > -1){
			 
			if(mPresentationMode){
				// If the view has scrolled further down than height plus overflow allows, scroll
				// back so the offset equals the overflow. With height 1000, overflow 300 and
				// scrollY 500, the visible bottom is 1500, so the view scrolls to 300.
				if(visibleRect.height()+addedPreviousPageYOffset < mVisibleRect.bottom){
					int newBottomOffset = visibleRect.height() + addedPreviousPageYOffset;
				    
				    int yOffset = (int) (newBottomOffset - getBaseHeight());
				    scrollTo(getScrollX(), yOffset);
					return;
				}
				else{
					mMaxBottomScrollLimit = addedPreviousPageYOffset;
				}
			}
			else{
				// Same rule across: with a visible width of 1000, overflow 200 and a visible right
				// edge of 1300, the view scrolls to x 200.
				if(visibleRect.width() + addedPreviousPageXOffset < mVisibleRect.right){
					int newRightOffset = visibleRect.width() + addedPreviousPageXOffset;
				    
				    int xOffset = (int) (newRightOffset - getBaseWidth());
				    
				    scrollTo(xOffset, getScrollY());
					return;
				}
				else{
					// Otherwise the overflow becomes the right scroll limit.
					mMaxRightScrollLimit = addedPreviousPageXOffset;
				}
			}
		
			// Rendering, hit testing and preloading read this published range.
			mVisiblePageStartIndex = startIndex;
			mVisiblePageEndIndex = endIndex;
			
			// Callers that need positions only can skip the load request and redraw.
			if(!suppressPageUpdate)
			{
				sendPageUpdated(startIndex, endIndex);
				redrawScreenContent(false);
			}
			
		}
	}

	/**
	 * Asks the worker to load the given pages; the worker must exist.
	 */
	private void sendPageUpdated(int fromIndex, int toIndex) {
		mPageRegionTaskWorker.sendPageUpdateRequest(fromIndex, toIndex);
		
	}

	/**
	 * Scroll mode leaves 24 px of width unused and uses the full height. Presentation uses the
	 * full width and getBaseHeight, which there is the full height.
	 */
	private void updateVisibleRect() {
		
		if(mPresentationMode){
			mVisibleRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), (int) (getScrollY() + getBaseHeight()));
		}else{
			mVisibleRect.set(getScrollX(), getScrollY(), (int)(getScrollX() + getBaseWidth()), getScrollY() + getHeight());
		}
	
		if(mPageRegionTaskWorker!= null){
			mPageRegionTaskWorker.setVisibleRect(mVisibleRect);
		}
	}

	/**
	 * 24 px of margin; onDraw shifts scroll-mode content 12 px right, leaving 12 px on each side.
	 */
	private float getBaseWidth(){
		return getWidth() - 24.0f;
	}

	/**
	 * Scroll mode keeps 24 px of vertical margin; presentation uses the whole height.
	 */
	private float getBaseHeight(){
		if(mPresentationMode){
			return getHeight();
		}else{
			return getHeight() - 24;
		}
		
	}

	/**
	 * Places a page next to the previous page's edge. In presentation mode pages sit side by side,
	 * centred vertically, sized at their own fit scale unless zoomed. In scroll mode they stack at
	 * x 0 with 12 × scale spacing. The reference page takes the given position without spacing.
	 */
	private void adjustPageDisplayRect(int prevHorizontalPosition, int prevVerticalPosition, PDFPage page, boolean isPositionForward){
		
		int horizontalOffset = 0;
		Rect pageDispRect = page.getDisplayRect();
		// Scroll-mode example: at scale 1.0, a reference page at top 0 and 800 high puts the next
		// page at 812.
		int pageHeight =  (int) (page.getSizeY()*mScaleFactor);
		int pageWidth = (int) (page.getSizeX() * mScaleFactor);
		
		if(mPresentationMode)
		{                                                             
			// Unzoomed presentation pages use their own fit scale, so every page fills the view
			// whatever mScaleFactor is.
			if(!isZoomed())
			{	
				float scaleFactor = getPageScale(page.getPageNumber());
				pageHeight = (int) (page.getSizeY()*scaleFactor);
				pageWidth = (int) (page.getSizeX() * scaleFactor);
			}
				
			int yOffset = 0;
			int pageOffset = getPageLeftSpace(page.getPageNumber());
			// Example: a visible height of 1000 and a page 800 high give a top offset of 100.
			if(mVisibleRect.height() > pageHeight){
				yOffset = (mVisibleRect.height() - pageHeight)/2;
			}
			
			// Backward placement subtracts the page width and the space before the following page.
			// A previous left of 50, width 600 and space 30 give a left edge of -580.
			if(!isPositionForward){
				prevHorizontalPosition = prevHorizontalPosition - pageWidth - getPageLeftSpace(page.getPageNumber()+1);
			}
			else{
				// Forward pages other than the reference page are moved right by their left space.
				if( page.getPageNumber() != mLastReferencePage)
					prevHorizontalPosition = prevHorizontalPosition + pageOffset; 
				else{
					// The first presentation layout of page 0 scrolls left by its side space so
					// the page appears centred; the flag is cleared just below, so this happens
					// once.
					if(mLastReferencePage == 0  && prevHorizontalPosition == 0 && prevVerticalPosition == 0 && mStartPresentation && !isZoomed() && !mInPresentationTap){
						super.scrollTo(pageOffset * -1 , 0);
					}
				}
			}
			mStartPresentation = false;
			horizontalOffset = prevHorizontalPosition;
			prevVerticalPosition = yOffset;
		}
		else
		{
			// Backward placement moves up by the page height plus spacing, or by the height alone
			// for the reference page.
			if(!isPositionForward){
				if(page.getPageNumber()!=this.mLastReferencePage){
					prevVerticalPosition -= (pageHeight + getPageSpacingForCurrentScale());
				}else{
					prevVerticalPosition -= (pageHeight);
				}
				
			}else if(page.getPageNumber()!=this.mLastReferencePage){	
				prevVerticalPosition += getPageSpacingForCurrentScale();
			}
		}

		
		// The page's existing rect is reused when there is one.
		if(pageDispRect == null){
			pageDispRect = new Rect();
		}
		
		int left = horizontalOffset;
		pageDispRect.set(left, prevVerticalPosition, left + pageWidth, prevVerticalPosition + pageHeight);
		
		page.setDisplayRect(pageDispRect);
	}

	/**
	 * Redraws without the layer refresh.
	 */
	private synchronized void redrawScreenContent(boolean keepExistingBackground) {
		redrawScreenContent(keepExistingBackground, false);
	}

	/**
	 * With a pinch in progress or forced scaling, draws from the snapshot. Otherwise renders the
	 * visible pages into mPageBitmap under its lock, adds layers, search hits and highlight when
	 * refreshWatermarkAndSearchResults is set, and starts preloading once the worker's queue is
	 * empty.
	 */
	private synchronized void redrawScreenContent(boolean keepExistingBackground, boolean refreshWatermarkAndSearchResults) {
	
		Canvas pageCanvas = mPageCanvas;

		// Nothing to draw before layout has set the visible range.
		if (mPages == null || mVisiblePageStartIndex == -1)
			return;
		
		// Without a document or bitmap it still invalidates, so onDraw runs.
		if (mPdfDocument == null || mPageBitmap == null) {
			postInvalidate();
			return;
		}
		if (mScaleDetector != null && mScaleDetector.isInProgress() || mForceScaledRedendering) {
			renderDuringScale(pageCanvas);
		}
		else{
			
			synchronized(mPageBitmap){
				// The one-shot flag from a pinch or size change overrides the argument once.
				if(mKeepExistingBackground){
					mKeepExistingBackground = false;
					keepExistingBackground = true;
				}
				
				// Erasing clears regions left from other positions; keeping it lets newly loaded
				// regions draw over the current image.
				if(!keepExistingBackground)
					mPageBitmap.eraseColor( mPresentationMode?PDF_PRESENTACION_VIEW_BACKGROUND:Color.GRAY);
				
				final int SAVE = pageCanvas.save();
				
				// Pages use scroll coordinates while the bitmap covers only the view, so drawing
				// is shifted back by the scroll.
				pageCanvas.translate(-getScrollX(),
						-getScrollY());

				// Pages are drawn from the last visible to the first.
				int startFrom = mVisiblePageEndIndex;
				for (int i = startFrom; i >= mVisiblePageStartIndex; i--) {
					if(mPages[i]!=null)
						mPages[i].render(pageCanvas, mVisibleRect,mScaleFactor, mPdfDocument, keepExistingBackground, getResources(),this,false);
				}
				
				// The refresh flag draws layers into the bitmap; annotation create and erase use
				// it.
				if(refreshWatermarkAndSearchResults){	
					renderLayers( pageCanvas);
					renderSearchresults(pageCanvas);
					renderHighlightAnnotation(pageCanvas);
				}
				else{
					// Gap covering is skipped in zoomed presentation mode.
					if(!mPresentationMode || !isZoomed())
						redrawBackground(pageCanvas);
		
				}
				pageCanvas.restoreToCount(SAVE);
			}
			
			// Preloading starts only when no visible-page requests are waiting.
			if(mPageRegionTaskWorker.isEmptyQueue())
			{
				loadPagesToCache();
			}
		}

		// May be called off the UI thread, so the view invalidates through postInvalidate.
		postInvalidate();
	}

	/**
	 * Paints each visible page's thumbnail, or white, and stretches the snapshot over it. It
	 * returns at once when there is no snapshot.
	 */
	protected void renderDuringScale(Canvas canvas) {

		Rect clipRect = new Rect();

		if (mScaledBitmap == null || mScaledBitmap.isRecycled() || mScaledBitmapPageRegions == null || mScaledBitmapPageRegions.size() <= 0)
			return;
		
		// Clears to the background and rebinds the canvas to the current page bitmap.
		mPageBitmap.eraseColor(mPresentationMode?PDF_PRESENTACION_VIEW_BACKGROUND:Color.GRAY);
		mPageCanvas.setBitmap(mPageBitmap);
		int SAVE = canvas.save();

		canvas.translate(-getScrollX(),
				-getScrollY());

		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			if(mPages[i]==null)
				continue;
			
			// Only the part of each page inside the visible area is drawn.
			clipRect.set(mPages[i].getDisplayRect());
			if (clipRect.intersect(mVisibleRect) && clipRect.height() > 0) {
				canvas.clipRect(clipRect);

				// The thumbnail fills parts the snapshot lacks; with no thumbnail white is used.
				boolean rendered = mPages[i].renderThumbnail(canvas, clipRect);

				if (!rendered)
					canvas.drawColor(Color.WHITE);

				renderUsingScaledBitmapRegions(canvas, clipRect, i);
			}
		}
		canvas.restoreToCount(SAVE);
	}

	/**
	 * Copies one page's part of the snapshot to where it now falls after the scale change.
	 */
	private void renderUsingScaledBitmapRegions(Canvas canvas, Rect clipRect, int i) {

		Rect scaledBitmapClip = new Rect();
		Rect scaledBitmapSrc = new Rect();

		Rect rect = mScaledBitmapPageRegions.get(i);
		if (rect == null || rect.isEmpty())
			return;

		// The destination is the region scaled from the snapshot's scale to the current one.
		PageScreenConvertor.transformRectForScale(rect, scaledBitmapClip, mScaleBitmapScaleFactor, mScaleFactor);

		scaledBitmapSrc.set(rect);

		// The source is made relative to the snapshot's visible origin. Region (0,500,1000,1300)
		// with a visible top of 400 becomes (0,100,1000,900).
		scaledBitmapSrc.offset(-mScaleBitmapVisibleRegion.left, -mScaleBitmapVisibleRegion.top);

		canvas.drawBitmap(mScaledBitmap, scaledBitmapSrc, scaledBitmapClip, null);
	}

	/**
	 * Copies the current image and records the visible area and each visible page's part of it;
	 * renderDuringScale reads these during the pinch.
	 */
	protected void setupScaleBitmap() {
		if (mScaledBitmap != null && !mScaledBitmap.isRecycled())
			mScaledBitmap.recycle();

		// The copy keeps the pinch independent of later drawing into mPageBitmap.
		mScaledBitmap = Bitmap.createBitmap(mPageBitmap);
		mScaleBitmapVisibleRegion.set(mVisibleRect);

		mScaledBitmapPageRegions.clear();

		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			Rect regionInVisibleSpace = new Rect(mPages[i].getDisplayRect());

			if (!regionInVisibleSpace.intersect(mVisibleRect)) {
				continue;
			}

			mScaledBitmapPageRegions.put(i, regionInVisibleSpace);
		}
	}

	/**
	 * Makes another page the layout anchor without moving content on screen: scroll shifts by that
	 * page's current offset, so after relayout the same content stays in place.
	 */
	protected void changeReferencePage(int toPageNumber) {

		if(this.mLastReferencePage==toPageNumber)
			return;
		
		this.mLastReferencePage = toPageNumber;
		// This internal scroll must not trigger layout while positions are still the old ones.
		mDonotLayoutOnScroll = true;
		if(mPages[this.mLastReferencePage] == null)
			checkAndInitPage(mPdfDocument, this.mLastReferencePage, 0, 0);
		// Example: a new reference page at top 1624 with scroll 1700 gives scroll 76. Once the
		// page is laid out at 0, that shows the same spot.
		super.scrollTo(getScrollX() - mPages[this.mLastReferencePage].getDisplayRect().left, getScrollY() - mPages[this.mLastReferencePage].getDisplayRect().top);
		mDonotLayoutOnScroll = false;
		// Cached regions are tied to the old anchor, so they are dropped.
		if(mPageRegionCache!=null)
			mPageRegionCache.clearRegionCache();
	}

	/**
	 * Covers page gaps, copies the page bitmap at the scroll offset, then draws layers, search
	 * hits, highlight selection and the page number.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Before the first layout there is no range to draw.
		if (mPages == null || mPages.length == 0
				|| mVisiblePageStartIndex == -1 || mVisiblePageEndIndex == -1) {
			canvas.drawText("Return from Draw", getScrollX(), getScrollY(), mTextPaint);
			return;
		}
		canvas.save();
		redrawBackground(canvas);
	
		// Scroll-mode pages are shifted 12 px to centre them within the 24 px margin.
		if(!mPresentationMode)
		{
			canvas.translate(12, 0);
		}
		
		if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
			synchronized(mPageBitmap){
				// The bitmap holds only the visible area, so it goes at the scroll offset.
				canvas.drawBitmap(mPageBitmap, getScrollX(), getScrollY(), null);
			}
		}		
		renderLayers(canvas);
		canvas.restore();
		// While a drawing or line is built, overlays and the page number window are skipped.
		if(!mBuildFreeDrawingOrStraightLineAnnotation){
			
			renderSearchresults(canvas);
			renderHighlightAnnotation(canvas);
		    renderPageNumber();
		}
	}

	/**
	 * Draws annotations and watermarks through LayerManager for each visible page, then covers the
	 * gaps again so layer drawing outside pages is hidden.
	 */
	private void renderLayers(Canvas canvas) {
		
		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			if(mPages[i]!=null)
				LayerManager.render(i, canvas, mScaleFactor, mPages[i], mVisibleRect, this,mPageAnnotationsCache,mWatermarkList,mPresentationMode,mOrigScaleFactor);			
		}
		redrawBackground(canvas);
	}

	/**
	 * Draws bitmap pool and page cache sizes at the view centre.
	 */
	private void renderDebugInfo(Canvas canvas) {
		String debugInfo = "";
		if(mPageRegionCache!=null){
			debugInfo = "Bitmap Pool Size:"+mPageRegionCache.getBitmaPool().getSize();
			debugInfo+= "\n PageCache Pool Size:"+mPageRegionCache.getSize();
		}
		if(!TextUtils.isEmpty(debugInfo))
			canvas.drawText(debugInfo, getScrollX() + getWidth()/2, getScrollY() + getHeight()/2, mTextPaint);
	}

	/**
	 * Finds the page under the view centre (horizontal centre in presentation mode, vertical
	 * centre in scroll mode), records it as one-based and shows it.
	 */
	private void renderPageNumber() {
		
	
		if(mPageNumberWindow==null || mVisiblePageStartIndex < 0  )
			return;
		
		  // Defaults to the first visible page. Example: visible pages 3 to 4 with the centre
		  // inside page 4 show 5.
		  int currentPageNumber=mVisiblePageStartIndex+1; 
		  int yPosition = getScrollY() + getHeight()/2; 
		  int xPosition=getScrollX()+getWidth()/2;
		    for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) { 
		          if(mPages[i].getDisplayRect()!= null && (mPresentationMode && mPages[i].getDisplayRect().contains(xPosition, 0) || !mPresentationMode && mPages[i].getDisplayRect().contains(0,yPosition))){ 
		           currentPageNumber=i+1; 
		           break; 
		           } 
		      } 
		    
		    mCurrentPageNumber=currentPageNumber;
			mPageNumberWindow.showPageNumber(getContext(), currentPageNumber, mPageCount, true);
		
		
	}

	/**
	 * Draws search hits only on the document's current search page, shifted 1 px right, and in
	 * presentation mode also by the page's left edge, since pages there do not sit at x 0.
	 */
	private void renderSearchresults(Canvas canvas) {
		
		canvas.save();
	
		if(!mPresentationMode)
		{
			canvas.translate(12, 0);
		}

		
		// The search page must lie in the visible range to be drawn.
		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			//Render search rectangles
			if(mPdfDocument.getCurrentPageIndex() == i)
			{
				if(mSearchResultRectangles == null)
					continue;
				
				for(EMBJavaSupport.RectangleF search : mSearchResultRectangles){
					// Page rect converted to screen space against the page top and height.
					Rect rect = PageScreenConvertor.getPageRectForScreen(search, mPages[i].getDisplayRect().top, mPages[i].getSizeY(), mScaleFactor);
					rect.left = rect.left+1;
					rect.right = rect.right+1;
					
					if(mPresentationMode){
						rect.left = rect.left + mPages[i].getDisplayRect().left;
						rect.right = rect.right + mPages[i].getDisplayRect().left;
					}
					
					canvas.drawRect(rect, mSearchHighlightPaint);
				}
			}
		}
		
		canvas.restore();
	}

    /**
     * Ignores touches without a document or while a move is paused. In create mode only the create
     * detector sees events; otherwise the scale and tap detectors run and velocity is tracked. The
     * action switch then handles scrolling, annotation moves, drawing, highlighting, erasing,
     * flings and page turns, and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = super.onTouchEvent(ev);

        // After a move is handed to the host, touches stay ignored until setMoveAnnotationMode
        // resumes them.
        if (mPdfDocument == null || mPages == null || mPauseFreeDrawingAnno) {
            return result;
        }

        final int action = ev.getAction();
        final long eventTime = ev.getEventTime();

        if(isStateCreate()) {
            mCreateAnnoGestureDetector.onTouchEvent(ev);
        }else {
            mScaleDetector.onTouchEvent(ev);
            mGestureDetector.onTouchEvent(ev);

            // Velocity is tracked only outside a pinch, so pinch movement does not feed flings.
            if (!mScaleDetector.isInProgress()) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);
            } else {
                // Recorded so scrolls and flings right after a pinch can be ignored.
                mLastScaleEndTime = ev.getEventTime();
            }
        }

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // Page turns are measured from the page visible when the finger went down.
                if (mPresentationMode) {
                    mScrollStartVisiblePage = mVisiblePageStartIndex;
                }

                final float x = ev.getX();
                final float y = ev.getY();
                mPosX = x;
                mPosY = y;
                mDownPosX = x;
                mDownPosY = y;
                mActivePointerId = ev.getPointerId(0);

                // Stops any fling before the new gesture starts.
                stopScroller();

                // Touching while the last page is shown brings up the accept view when
                // confirmation is required.
                if (mCurrentPageNumber == mPageCount && mReadConfirmationRequired) {
                    Activity a = (Activity) getContext();
                    View vLayoutRoot = a.findViewById(R.id.read_confirmation_accept_view);
                    vLayoutRoot.setVisibility(VISIBLE);
                }

                if(isStateCreate()) {
                    // Text comments are created on a confirmed single tap, not on touch down.
                    if(mCreateAnnotationType != AnnotationType.TEXT_COMMENT) {
                        onCreateAnnotation(mCreateAnnotationType, x, y);
                    }
                }else {
                    if (mPageNumberWindow != null) {
                        mPageNumberWindow.showPageNumber(getContext(), mCurrentPageNumber, mPageCount, false);
                    }
                    // A single finger may pick an annotation to drag.
                    if(ev.getPointerCount() ==  1) {
                        ViewerInteractionEvent event = translateEvent(ev);
                        // While a drawing or line is in move mode, its target must not be
                        // replaced.
                        if(event != null && !(mMoveFreeDrawingAnno || mMoveStraighLineAnno)) {
                            mMovingAnnotation = LayerManager.isAnnotationDetected(this,
                                    event,
                                    mPages[event.getPageIndex()],
                                    mScaleFactor,
                                    mPageAnnotationsCache, null, mPresentationMode);

                            if (mMovingAnnotation != null) {
                                // Drawings and lines are not dragged directly; they move only
                                // through setMoveAnnotationMode.
                                if((mMovingAnnotation instanceof FreeDrawing)||(mMovingAnnotation instanceof StraightLine)) {
                                    mMovingAnnotation = null;
                                    isAnnotationDetected = false;
                                }else {
                                    isAnnotationDetected = true;
                                }
                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // Scrolling and moving run only outside create mode and pinches.
                if(!isStateCreate() && !mScaleDetector.isInProgress() ) {
                    // Positive when the finger moves left or up, matching the direction scrollBy
                    // expects.
                    final int x = (int) (mPosX - ev.getX());
                    final int y = (int) (mPosY - ev.getY());
                    if (isAnnotationDetected && mMovingAnnotation != null) {
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        // Once past the slop, the move continues for every later event.
                        if(isAnnoMoved || Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop) {
                            isAnnoMoved = true;
                            // A second finger ends the move and saves it.
                            if (ev.getPointerCount() > 1) {
                                updateMoveAnnotation();
                            } else if (mMovingAnnotation instanceof TextCommentAnnotation) {
                                onMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation, x, y);
                            } else if (mMovingAnnotation instanceof FreeDrawing) {
                                onMoveFreeDrawingAnnotation((FreeDrawing) mMovingAnnotation, x, y);
                            }else if(mMovingAnnotation instanceof StraightLine) {
                                // A touch above the view forces state 3. That differs from any
                                // value the move returns, so the next step saves the line and
                                // locks it.
                                if(ev.getY()<0) {
                                    mEditStraightLineState = 3;
                                }
                                // State machine: 0 is fresh, the first move result (1 for an end
                                // point, 2 for the whole line) is recorded, and a later different
                                // result saves and sets -1 to stop further edits.
                                if(mEditStraightLineState>=0) {
                                    ViewerInteractionEvent event = translateEvent(ev);
                                    int pi = 0;
                                    if (event != null) {
                                        pi = event.getPageIndex();
                                    }
                                    int state = onMoveStraightLineAnnotation((StraightLine) mMovingAnnotation, x, y, ev.getX(), ev.getY(), pi);
                                    if (mEditStraightLineState != state) {
                                        if (mEditStraightLineState == 0) {
                                            mEditStraightLineState = state;
                                        } else {
                                            updateMoveAnnotation();
                                            mEditStraightLineState = -1;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Drags within 200 ms of a pinch do not scroll.
                        if (eventTime - mLastScaleEndTime > 200L) {
                            scrollBy(x, y);
                        }
                    }
                    // The next delta is measured from this position.
                    mPosX = ev.getX(pointerIndex);
                    mPosY = ev.getY(pointerIndex);
                }
                // Create-mode moves with one finger.
                if(isStateCreate() && ev.getPointerCount() ==  1) {
                    mActivePointerId = ev.getPointerId(0);
                    int pIndex = ev.findPointerIndex(mActivePointerId);
                    mPosX = ev.getX(pIndex);
                    mPosY = ev.getY(pIndex);
                    // The first eraser event pairs with itself; each later one spans from the
                    // previous event. The redraw includes layers so marked candidates show.
                    if (mCreateAnnotationType == AnnotationType.ERASER) {
                        ViewerInteractionEvent event = translateEvent(ev);
                        if(mPrevEraseEvent ==  null) {
                            mPrevEraseEvent = event;
                        }
                        eraseIfNeeded(mPrevEraseEvent, event);
                        redrawScreenContent(false, true);
                        mPrevEraseEvent = event;
                    }else if(mCreateAnnotationType ==  AnnotationType.FREE_DRAWING) {
                        // Free drawing: pending annotations join the cache once the finger moves,
                        // and points are added while the finger stays on the annotation's page.
                        int pageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        // A new drawing needs a move past the touch slop, or 2 units while
                        // building, so a tap with no movement adds nothing to the cache.
                        if((!mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateFreeDrawingAnnotation && (Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop))
                        || (mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateFreeDrawingAnnotation && (Math.abs(offsetX) >= 2 || Math.abs(offsetY) >= 2))) {
                            // Once in the cache, the drawing becomes the target that later points
                            // extend.
                            boolean is_added = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), mCreateFreeDrawingAnnotation);
                            if (is_added) {
                                mMovingAnnotation = mCreateFreeDrawingAnnotation;
                                isAnnotationDetected = true;
                                if(getAnnotationListener() !=null) {
                                    getAnnotationListener().onStartCreateAnnotation();
                                }
                            }
                            mCreateFreeDrawingAnnotation = null;
                        }
                        // Page numbers are one-based, so 1 is subtracted to compare with the
                        // touched page.
                        if(null!=mMovingAnnotation && ((AbsBaseAnnotation)mMovingAnnotation).getPageNumber()-1 == pageIndex && isAnnotationDetected) {
                            FreeDrawing annotation =(FreeDrawing) mMovingAnnotation;
                            List<FreeDrawnElements> freeDrawnElements = annotation.getFreeElements();
                            List<PointDto> pointDtoList = freeDrawnElements.get(freeDrawnElements.size()-1).getStrokedPathPoints();

                            // Extending an existing drawing keeps only every second move point.
                            if(! mBuildFreeDrawingOrStraightLineAnnotation && mStrokePointSkipCnt <1) {
                                ++mStrokePointSkipCnt;
                                break;
                            }
                            mStrokePointSkipCnt = 0;
                            PDFPage pPage = mPages[annotation.getPageNumber()-1];
                            Rect pageRect = pPage.getDisplayRect();
                            // Touch position made relative to the page, with y flipped to count
                            // from the page bottom, then converted by the scale. A point 400 px
                            // below the top of a 1600 px page becomes 1200 before scaling.
                            final float pdfX = PageScreenConvertor.getCoordinateFromScreenToPage((mPosX + getScrollX() - (float)pageRect.left), mScaleFactor);
                            final float pdfY = PageScreenConvertor.getCoordinateFromScreenToPage(((float)pageRect.bottom- (float)pageRect.top) - (mPosY + getScrollY() - (float)pageRect.top), mScaleFactor);
                            PointDto pt = new PointDto();
                            pt.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            pt.setX((int)pdfX);pt.setY((int)pdfY);
                            pointDtoList.add(pt);
                            // While building, the bounds grow one point at a time; otherwise they
                            // are recomputed from every point.
                            if(mBuildFreeDrawingOrStraightLineAnnotation) {
                                if(mBuildFreeDrawRectangle.getX1()>pt.getX()) {//left
                                    mBuildFreeDrawRectangle = new Rectangle(pt.getX(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if(mBuildFreeDrawRectangle.getX2()<pt.getX()) {//right
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), pt.getX(), mBuildFreeDrawRectangle.getY2());
                                }
                                if(mBuildFreeDrawRectangle.getY1()>pt.getY()) {//bottom
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), pt.getY(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if(mBuildFreeDrawRectangle.getY2()<pt.getY()) {//top
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), pt.getY());
                                }
                                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                annotation.setRectangle(mBuildFreeDrawRectangle);
                            } else {
                                // Recomputing walks all strokes.
                                annotation.setRectangle(getRectforStrokePoints(freeDrawnElements));
                            }
                            invalidate();
                        }
                    }else if(mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        // Highlight: selection spans from the start character to the one under the
                        // finger, on the start page only.
                        int currentPageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        // Leaving the start page pauses the selection.
                        if(-1!=mCreateHighlightPageIndex && mCreateHighlightPageIndex == currentPageIndex) {
                            PDFPage pPage = mPages[currentPageIndex];
                            Rect pageRect = pPage.getDisplayRect();
                            float pdfX = PageScreenConvertor.getCoordinateFromScreenToPage((mPosX + getScrollX() - (float)pageRect.left), mScaleFactor);
                            float pdfY = PageScreenConvertor.getCoordinateFromScreenToPage(((float)pageRect.bottom- (float)pageRect.top) - (mPosY + getScrollY() - (float)pageRect.top), mScaleFactor);

                            int currentCharIndex = mPdfDocument.getTextCharIndex(currentPageIndex, (int)pdfX, (int)pdfY);
                            if(-1 != currentCharIndex && mCreateHighlightCharStartIndex != -1) {
                                // Distance between the characters; the range is inclusive, hence
                                // the +1 below. A start of 10 and current 4 give count 6 and a
                                // request for 7 characters from 4.
                                mCreateHighlightSelCharCount = (currentCharIndex> mCreateHighlightCharStartIndex)?(currentCharIndex-mCreateHighlightCharStartIndex):(mCreateHighlightCharStartIndex-currentCharIndex);
                                if(currentCharIndex< mCreateHighlightCharStartIndex) {
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(currentPageIndex, currentCharIndex, mCreateHighlightSelCharCount+1);
                                }else {
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(currentPageIndex, mCreateHighlightCharStartIndex, mCreateHighlightSelCharCount+1);
                                }
                                invalidate();
                            }else if(mCreateHighlightSelCharCount==0){
                                if(mCreateHighlightCharStartIndex>-1) {
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(currentPageIndex, mCreateHighlightCharStartIndex, 0);
                                }
                                mTextHighlightRectangles = null;
                                // With nothing selected yet, the start is picked again under the
                                // finger, so a drag that began off text can start once it reaches
                                // text.
                                mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(currentPageIndex, (int)pdfX, (int)pdfY);
                                invalidate();
                            }
                        }
                    }else if(mCreateAnnotationType ==  AnnotationType.LINE) {
                        // Straight line: same join rule as drawing, but each element keeps only
                        // its first point and the latest end point.
                        int pageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        if((!mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateStraightLineAnnotation && (Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop))
                                || (mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateStraightLineAnnotation && (Math.abs(offsetX) >= 2 || Math.abs(offsetY) >= 2))) {
                            // Once in the cache, the line becomes the target.
                            boolean is_added = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), mCreateStraightLineAnnotation);
                            if (is_added) {
                                mMovingAnnotation = mCreateStraightLineAnnotation;
                                isAnnotationDetected = true;
                                if(getAnnotationListener() !=null) {
                                    getAnnotationListener().onStartCreateAnnotation();
                                }
                            }
                            mCreateStraightLineAnnotation = null;
                        }

                        if (null != mMovingAnnotation && ((AbsBaseAnnotation) mMovingAnnotation).getPageNumber() - 1 == pageIndex && isAnnotationDetected) {
                            List<FreeDrawnElements> freeDrawnElements = null;
                            // Only lines supply elements here.
                            if (mMovingAnnotation instanceof StraightLine) {
                                StraightLine annotation = (StraightLine) mMovingAnnotation;
                                freeDrawnElements = annotation.getFreeElements();
                            }
                            AbsBaseAnnotation annotation = (AbsBaseAnnotation)mMovingAnnotation;
                            // drop leading elements that are too short or marked for erasing
                            while(freeDrawnElements.size()>1) {
                                List<PointDto> dtoListToRemove =  freeDrawnElements.get(0).getStrokedPathPoints();
                                int dist2First = 0;
                                if(dtoListToRemove.size()>1) {
                                    int xS = dtoListToRemove.get(1).getX() - dtoListToRemove.get(0).getX();
                                    int yS = dtoListToRemove.get(1).getY() - dtoListToRemove.get(0).getY();
                                    dist2First = (int) Math.sqrt(xS * xS + yS * yS);
                                }
                                // Leading elements shorter than 20 or already marked are dropped,
                                // keeping at least the last one.
                                if (dist2First<20 || freeDrawnElements.get(0).isEraseCandidate()) {
                                    freeDrawnElements.remove(0);
                                }else {
                                    break;
                                }
                            }
                            // An empty line consumes the event without further work.
                            if(freeDrawnElements.size()==0) {
                                return true;
                            }

                            List<PointDto> pointDtoList = freeDrawnElements.get(freeDrawnElements.size() - 1).getStrokedPathPoints();

                            // Extending an existing line skips every second move.
                            if (!mBuildFreeDrawingOrStraightLineAnnotation && mStrokePointSkipCnt < 1) {
                                ++mStrokePointSkipCnt;
                                break;
                            }
                            mStrokePointSkipCnt = 0;
                            PDFPage pPage = mPages[annotation.getPageNumber() - 1];
                            Rect pageRect = pPage.getDisplayRect();
                            final float pdfX = PageScreenConvertor.getCoordinateFromScreenToPage((mPosX + getScrollX() - (float) pageRect.left), mScaleFactor);
                            final float pdfY = PageScreenConvertor.getCoordinateFromScreenToPage(((float) pageRect.bottom - (float) pageRect.top) - (mPosY + getScrollY() - (float) pageRect.top), mScaleFactor);
                            PointDto pt = new PointDto();
                            pt.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            pt.setX((int) pdfX);
                            pt.setY((int) pdfY);
                            // Only the first point stays; the new point becomes the end.
                            while(pointDtoList.size()>1) {
                                pointDtoList.remove(1);
                            }
                            pointDtoList.add(pt);

                            if (pointDtoList.size() > 1) {
                                int xS = pointDtoList.get(1).getX() - pointDtoList.get(0).getX();
                                int yS = pointDtoList.get(1).getY() - pointDtoList.get(0).getY();
                                int dist2First = (int) Math.sqrt(xS * xS + yS * yS);
                                // Lines shorter than 20 are marked erase candidates and saved only
                                // if they grow.
                                if (dist2First < 20) {
                                    freeDrawnElements.get(freeDrawnElements.size() - 1).setEraseCandidate(true);
                                }else {
                                    freeDrawnElements.get(freeDrawnElements.size() - 1).setEraseCandidate(false);
                                }
                            }

                            // A lone point gets a second point one unit away, so there is always a
                            // segment; y 0 becomes 1.
                            if(1==pointDtoList.size()) {
                                PointDto pt1 = new PointDto();
                                pt1.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                pt1.setX((int) pdfX);
                                // Example: a pdfY of 40 gives 39, and 0 gives 1.
                                pt1.setY((int)pdfY>0?((int)pdfY)-1:1);
                                pointDtoList.add(pt1);
                            }
                            // Bounds are tracked as for drawings.
                            if (mBuildFreeDrawingOrStraightLineAnnotation) {
                                if (mBuildFreeDrawRectangle.getX1() > pt.getX()) {//left
                                    mBuildFreeDrawRectangle = new Rectangle(pt.getX(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getX2() < pt.getX()) {//right
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), pt.getX(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getY1() > pt.getY()) {//bottom
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), pt.getY(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getY2() < pt.getY()) {//top
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), pt.getY());
                                }
                                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                annotation.setRectangle(mBuildFreeDrawRectangle);
                            } else {
                                annotation.setRectangle(getRectforStrokePoints(freeDrawnElements));
                            }
                            // Thin rectangles are widened so the line stays easy to hit.
                            Rectangle startRect = GetAnnotationMinRect(annotation);
                            if(mBuildFreeDrawingOrStraightLineAnnotation) {
                                mBuildFreeDrawRectangle = startRect;
                            }
                            annotation.setRectangle(startRect);
                            invalidate();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // No finger is tracked after lifting.
                mActivePointerId = INVALID_POINTER_ID;
                // Total drag distance for the whole gesture; page turns use it.
                final int x = (int) (mDownPosX - ev.getX());
                final int y = (int) (mDownPosY - ev.getY());
                mDownPosX = 0;
                mDownPosY = 0;

                if(isStateCreate()) {
                    // Ends a new line: a first segment shorter than 20 is dropped, and a long
                    // enough remaining segment finishes creation and normalises the rectangle.
                    // Short or empty lines are marked or deleted.
                    if(mCreateAnnotationType ==  AnnotationType.LINE && null!=mMovingAnnotation) {
                        StraightLine annotation = (StraightLine)mMovingAnnotation;
                        FreeDrawnElements lastFreeDrawnElement = annotation.getFreeElements().isEmpty() ? null : annotation.getFreeElements().get(0);

                        if (annotation.getFreeElements().size() > 0) {
                            // The short-segment check needs two points.
                            if (lastFreeDrawnElement.getStrokedPathPoints().size() > 1) {
                                List<PointDto> dtoListToRemove = lastFreeDrawnElement.getStrokedPathPoints();
                                int xS = dtoListToRemove.get(1).getX()-dtoListToRemove.get(0).getX();
                                int yS = dtoListToRemove.get(1).getY()-dtoListToRemove.get(0).getY();
                                if ((int)Math.sqrt(xS*xS+yS*yS) < 20) {
                                    annotation.getFreeElements().remove(0);
                                }
                            }
                            // The annotation listener must be a ViewerFragment on this path.
                            if (annotation.getFreeElements().size() > 0) {
                                FreeDrawnElements firstFreeDrawnElement = annotation.getFreeElements().get(0);
                                if (firstFreeDrawnElement.getStrokedPathPoints().size() > 1) {
                                    List<PointDto> dtoList = firstFreeDrawnElement.getStrokedPathPoints();
                                    int xS = dtoList.get(1).getX()-dtoList.get(0).getX();
                                    int yS = dtoList.get(1).getY()-dtoList.get(0).getY();
                                    if ((int)Math.sqrt(xS*xS+yS*yS) < 20) {
                                        firstFreeDrawnElement.setEraseCandidate(true);
                                    } else {
                                        annotation.setDelete(false);
                                        ((ViewerFragment) getAnnotationListener()).mIsAnnotationDrawn = false;
                                        // Saving also ends create mode here, without a menu press.
                                        onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, true);
                                        setStateCreate(false, AnnotationType.NONE);
                                        mCreateAnnotationType = AnnotationType.NONE;

                                        Rectangle rect = annotation.getRectangle();
                                        // Corners are sorted so x1 ≤ x2 and y1 ≤ y2.
                                        float x1 = Math.min(rect.getX1(), rect.getX2());
                                        float x2 = Math.max(rect.getX1(), rect.getX2());
                                        float y1 = Math.min(rect.getY1(), rect.getY2());
                                        float y2 = Math.max(rect.getY1(), rect.getY2());
                                        Rectangle r = new Rectangle(x1, y1, x2, y2);
                                        annotation.setRectangle(r);
                                    }
                                } else {
                                    ((StraightLine)mMovingAnnotation).setDelete(true);
                                }
                            }
                        }else {
                            ((StraightLine)mMovingAnnotation).setDelete(true);
                        }
                    }
                    // Turns the selected characters into one highlight, caches it and remembers it
                    // for done or cancel. Selection state resets either way.
                    if(mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        List<MarkerInfo> markers = getMarkerInfoForHighlightRectangles();
                        // No selection or no start page means nothing is created.
                        if (markers != null && mCreateHighlightPageIndex != -1) {
                            HighlightAnnotation highlightAnnotation = initHighLightAnnotationObj(markers, mCreateHighlightPageIndex);
                            if (highlightAnnotation != null && mPageAnnotationsCache != null
                                    && mPageAnnotationsCache.addAnnotationToCache(this.getContext(), mAPIClient.getAccount(), highlightAnnotation)) {
                                if(getAnnotationListener() !=null) {
                                    getAnnotationListener().onStartCreateAnnotation();
                                }
                                lsCreateHighlightAnnotations.add(highlightAnnotation);
                                postInvalidate();
                            }
                        }
                        // Cleared so the next drag starts a new highlight.
                        mCreateHighlightPageIndex = -1;
                        mTextHighlightRectangles = null;
                        mMovingAnnotation = null;
                        isAnnotationDetected = false;
                        mCreateHighlightSelCharCount = 0;
                    }
                }else {
                    // Outside create mode: save a moved annotation, fling in scroll mode, turn
                    // pages in presentation mode.
                    if (isAnnoMoved) {
                        updateMoveAnnotation();
                    }
                    // Presentation mode never flings; pages are turned instead.
                    if (!mPresentationMode && !mScaleDetector.isInProgress() && mVelocityTracker != null) {
                        if (eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            // Velocity is negated because scrolling moves opposite to the finger;
                            // the fling stays inside the scroll limits.
                            mScroller.fling(getScrollX(), getScrollY(), (int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity(),
                                    getLeftLimit(), getRightLimit(), getTopLimit(), getBottomLimit());
                            postInvalidate();
                        }
                    }

                    // Page turns only when no annotation moved and the view is not zoomed.
                    if(!isAnnoMoved && mPresentationMode && !isZoomed()) {
                        //presentation mode, swipe to turn to next or previous page
                        int vX = 0;
                        if( null != mVelocityTracker && (eventTime - mLastScaleEndTime > 200L)) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            vX = (int) mVelocityTracker.getXVelocity();
                        }

                        // A fling faster than 3000 px/s turns first; otherwise a drag longer than
                        // 70 px does. A leftward finger (negative velocity, positive x) goes
                        // forward.
                        boolean turnNext = false;
                        boolean turnBefore = false;
                        // The end page starts at the page where the touch began.
                        mScrollEndVisiblePage = mScrollStartVisiblePage;
                        //fling, turn to next page
                        if(mScrollEndVisiblePage < mPageCount-1 && vX < -3000) {
                            turnNext = true;
                        }else if(mScrollStartVisiblePage >= 1 && vX > 3000) { //fling, turn to before page
                            turnBefore = true;
                        } else if (mScrollEndVisiblePage < mPageCount-1 && x > 70) { //swipe to next page
                            turnNext = true;
                        }else if(mScrollStartVisiblePage >= 1 && x < -70) { //swipe to before page
                            turnBefore = true;
                        }

                        if(turnNext) {
                            // If the next page was already fully on screen when the drag began,
                            // the turn skips one page further.
                            if(mScrollEndVisiblePage < mPageCount-2) {
                                Rect dRect = mPages[mScrollEndVisiblePage+1].getDisplayRect();

                                if(dRect.right < (getScrollX()+ mVisibleRect.width()-x)) {
                                    ++mScrollEndVisiblePage;
                                }
                            }
                            // Scrolls to the page after the end page.
                            scrollSmoothlyX(mScrollEndVisiblePage+1);
                        }
                        if(turnBefore) {
                            scrollSmoothlyX(mScrollStartVisiblePage-1);
                        }
                        // Without a turn the view snaps back to the start page, or to the end page
                        // when the drag went left.
                        if(!turnNext && !turnBefore) {
                            if(x>0) {
                                scrollSmoothlyX(mScrollEndVisiblePage);
                            }else {
                                scrollSmoothlyX(mScrollStartVisiblePage);
                            }
                        }
                    }
                    // Reset for the next gesture.
                    isAnnoMoved = false;
                    // The tracker is released at the end of each gesture.
                    if(mVelocityTracker !=null ) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                // The eraser's chain ends with the gesture.
                if(mCreateAnnotationType == AnnotationType.ERASER) {
                    mPrevEraseEvent = null;
                }
                break;
            }

            // Lifting one finger of several saves any move, and if the tracked finger lifted,
            // tracking switches to the other.
            case MotionEvent.ACTION_POINTER_UP: {
                if(!isStateCreate()) {
                    updateMoveAnnotation();
                    // Example: if index 0 lifts, index 1 takes over, and the reverse.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPosX = ev.getX(newPointerIndex);
                        mPosY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                }
                break;
            }

            // A cancelled gesture drops the move target without saving.
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                break;
            }
        }

        // Events are always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

	/**
	 * Every scroll relays out, except the one changeReferencePage suppresses; the flag is cleared
	 * after each call.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mPdfDocument != null && !mDonotLayoutOnScroll)
			layoutVisiblePages(false, false);

		mDonotLayoutOnScroll = false;
	}

	/**
	 * Advances a running fling or smooth scroll through the clamping scrollTo.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		}
	}

	/**
	 * Clamps to the scroll limits, and stops a fling whose request went past a limit so it does
	 * not keep pressing the edge.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(getLeftLimit(), Math.min(x, getRightLimit())),
				Math.max(getTopLimit(), Math.min(y, getBottomLimit())));

		if (x < getLeftLimit() || x > getRightLimit() || y < getTopLimit()
				|| y > getBottomLimit()) {
			stopScroller();
		}
	}

	private void stopScroller() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			postRedrawScreenContent();
		}
	}

	/**
	 * Presentation mode has a top limit of 0. Scroll mode uses the first page's top only once that
	 * page is in the visible range; otherwise it is unlimited, because that rect may be stale.
	 */
	private int getTopLimit() {
		if (mPresentationMode) {
			return 0;
		}
		return mPages != null && mVisiblePageStartIndex <= 0
				&& mVisiblePageEndIndex >= 0 ? mPages[0].getDisplayRect().top
				: Integer.MIN_VALUE;
	}

	/**
	 * Example: at scale 2.0 the gap is 24.
	 */
	private float getPageSpacingForCurrentScale() {
		return mScaleFactor * 12.0f;
	}

	/**
	 * Scroll mode has a left limit of 0; presentation mode uses the first page's left edge minus
	 * its space, once that page is visible.
	 */
	private int getLeftLimit() {
		if (!mPresentationMode) {
			return 0;
		}
		return mPages != null && mVisiblePageStartIndex <= 0
				&& mVisiblePageEndIndex >= 0 ? mPages[0].getDisplayRect().left
				- getPageLeftSpace(0) : Integer.MIN_VALUE;
	}

	/**
	 * Presentation mode uses the overflow found by layout. Scroll mode uses the last page's bottom
	 * minus the view height, never above the first page's top, once the last page is visible.
	 */
	private int getBottomLimit() {
		
		if (mPresentationMode) {
			return mMaxBottomScrollLimit;
		}
		final int lastPage = mPageCount - 1;
		// Example: a last bottom of 800, view height 1000 and first top 0 give max(-200, 0) = 0,
		// so a short document does not scroll.
		return (mPages != null && lastPage >= mVisiblePageStartIndex && lastPage <= mVisiblePageEndIndex) ? Math
				.max(mPages[lastPage].getDisplayRect().bottom - getHeight(),
						mPages[0].getDisplayRect().top) : Integer.MAX_VALUE;
	}

	/**
	 * Scroll mode uses the overflow found by layout; presentation mode lets the last page end at
	 * the right edge plus its side space.
	 */
	private int getRightLimit() {

		if (!mPresentationMode) {
			return mMaxRightScrollLimit;
		}
		final int lastPage = mPageCount - 1;

		return mPages != null && lastPage >= mVisiblePageStartIndex
				&& lastPage <= mVisiblePageEndIndex ? mPages[lastPage]
				.getDisplayRect().right
				- getWidth()
				+ getPageSpace(mPages[lastPage]) : Integer.MAX_VALUE;
	}

	/**
	 * Drops queued redraw, layout and scale-completion runnables.
	 */
	private void clearPendingCallbacks() {
		final Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(mRedrawScreen);
			handler.removeCallbacks(mLayoutVisiblePages);
			handler.removeCallbacks(mHandlePageScaleCompleted);
		}
	}

	/**
	 * Ends velocity tracking and any fling.
	 */
	private void cancelTouch() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		stopScroller();
	}

	/**
	 * Search commands go to the worker, whose results come back through onSearchResultListener.
	 */
	@Override
	public void findNext() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.findNext();
		}
	}

	@Override
	public void findPrevious() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.findPrevious();
		}
	}

	/**
	 * Also hides any pending search toast.
	 */
	@Override
	public void clearSearch() {
		mAlertToast.cancel();
		if (mPageRegionTaskWorker != null)
			mPageRegionTaskWorker.clearSearch();
	}

	/**
	 * The progress bar is shown until a result arrives.
	 */
	@Override
	public void search(String searchString) {
		if (mPageRegionTaskWorker != null) {
			toggleSearchingMode(true);
			mPageRegionTaskWorker.search(searchString);
		}
	}

	/**
	 * The context must be an Activity whose layout has these two views.
	 */
	private void toggleSearchingMode(boolean searching) {
		((Activity) getContext()).findViewById(R.id.btngo)
				.setVisibility(searching ? GONE : VISIBLE);
		((Activity) getContext()).findViewById(R.id.searchProgressBar)
				.setVisibility(searching ? VISIBLE : GONE);
	}

	/**
	 * 0 means no match and -1 cancelled, each with a toast; a positive value scrolls to the first
	 * hit. The raw value is passed to the hooks.
	 */
	public void onSearchResult(int result) {
		if (result == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.no_match_found));
			mAlertToast.show();
		} else if (result == -1) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.search_cancelled));
			mAlertToast.show();
		} else if (result > 0) {
			// Moves to the first hit on the current search page.
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchResult(result);
		}
	}

	/**
	 * 0 means the end of results and -1 cancelled; anything else scrolls to the hit.
	 */
	public void onFindNextResults(int nextOrPrev) {
		if (nextOrPrev == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.reached_end_of_results));
			mAlertToast.show();
		} else if (nextOrPrev == -1) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.search_cancelled));
			mAlertToast.show();
		} else {
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchNextResult(nextOrPrev);
		}
	}

	/**
	 * 0 means the start of results; anything else scrolls to the hit.
	 */
	public void onFindPreviousResults(int nextOrPrev) {
		if (nextOrPrev == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.reached_start_of_results));
			mAlertToast.show();
		} else {
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchPreviousResult(nextOrPrev);
		}
	}

	/**
	 * Forwards a cleared search to the hooks.
	 */
	public void onSearchClearResult() {
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchCancel();
		}
	}

	/**
	 * Tells the worker too, so new region requests render at this scale.
	 */
	private void setScaleFactor(float newScaleFactor) {
		mScaleFactor = newScaleFactor;
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.setScaleFactor(newScaleFactor);
		}
	}

	/**
	 * Marks a fresh region dirty and coalesces a redraw.
	 */
	private synchronized void markPageRegionDirty(PageBitmapRegion aRegion) {
		if (aRegion != null) {
			aRegion.markDirty();
			postDrawDirtyRegions();
		}
	}

	/**
	 * Removing before posting leaves at most one queued dirty redraw, however many regions arrive.
	 */
	private synchronized void postDrawDirtyRegions() {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			handler.removeCallbacks(mRedrawDirtyRegion);
			post(mRedrawDirtyRegion);
		}
	}

	/**
	 * Drops queued redraws once the document is ready.
	 */
	private synchronized void clearRedrawScreen(Handler handler) {
		if (handler != null && mDocumentReady) {
			handler.removeCallbacks(mRedrawDirtyRegion);
			handler.removeCallbacks(mRedrawScreen);
		}
	}

	/**
	 * Queues one full redraw, replacing queued redraws.
	 */
	private synchronized void postRedrawScreenContent() {
		final Handler handler = getHandler();
		if (handler != null) {
			clearRedrawScreen(handler);
			post(mRedrawScreen);
		}
	}

	/**
	 * A layout ends with a redraw, so queued redraws are dropped along with queued layouts.
	 */
	private synchronized void clearLayoutScreen(Handler handler) {
		if (handler != null && mDocumentReady) {
			clearRedrawScreen(handler);
			handler.removeCallbacks(mLayoutVisiblePages);
		}
	}

	/**
	 * Queues one layout once the document is ready.
	 */
	private synchronized void postLayoutScreenContent() {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			clearLayoutScreen(handler);
			post(mLayoutVisiblePages);
		}
	}

	/**
	 * Replaces queued layout and scale work with one scale-completion pass.
	 */
	private synchronized void postHandlePageScaleCompleted(
			boolean keepExistingBackground) {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			clearLayoutScreen(handler);
			handler.removeCallbacks(mHandlePageScaleCompleted);
			// The flag is set just before posting, so the pass triggered here reads it.
			mKeepExistingBackground = keepExistingBackground;
			post(mHandlePageScaleCompleted);
		}
	}

	/**
	 * Same as postHandlePageScaleCompleted, but runs the size-change pass that applies the pivot
	 * formula.
	 */
	private synchronized void postHandleSizeChanged(
			boolean keepExistingBackground) {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			clearLayoutScreen(handler);
			handler.removeCallbacks(mHandlePageScaleCompleted);
			handler.removeCallbacks(mHandleSizechanged);
			mKeepExistingBackground = keepExistingBackground;
			post(mHandleSizechanged);
		}
	}

	// taskType: 0 = search, 1 = find next, 2 = find previous, 3 = clear search
	private void handleSearchResult(int taskType, final int pageIndex,
			final List<EMBJavaSupport.RectangleF> rectangles) {
		// The second argument is the result value handed to the onSearch and onFind handlers.
		mSearchResultRectangles = rectangles;
		switch (taskType) {
		case PageTaskWorker.OP_SEARCH:
			onSearchResult(pageIndex);
			break;

		case PageTaskWorker.OP_SEARCH_NEXT:
			toggleSearchingMode(true);
			onFindNextResults(pageIndex);
			break;

		case PageTaskWorker.OP_SEARCH_PREVIOUS:
			toggleSearchingMode(true);
			onFindPreviousResults(pageIndex);
			break;

		case PageTaskWorker.OP_SEARCH_CLEAR:
			onSearchClearResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Presentation mode refits to the current page before jumping.
	 */
	@Override
	public void gotoPage(int pageIndex) {
		if (mPresentationMode) {
			if (mPages != null && mPages.length > mVisiblePageStartIndex
					&& mVisiblePageStartIndex >= 0) {
				setScaleToFitPage(mPages[mVisiblePageStartIndex]);
			}
		}
		gotoPage(pageIndex, 0, 0);
	}

	// Iterate through the pages and figure out what the new scroll location
	// will be without actually doing the scroll and draw.
	public void gotoPage(int pageIndex, float screenX, float screenTop) {
		// Walks from the reference page to the target one page at a time, placing each so the
		// target has a display rect, then scrolls without drawing. Callers pass an index inside
		// the document.
		final boolean directionForward = pageIndex > mLastReferencePage;
		int startPage = mLastReferencePage;
		// Nothing is laid out before a document is prepared.
		if (mPages == null) {
			return;
		}

		PDFPage page = mPages[mLastReferencePage];
		// The walk starts from the anchored reference page.
		adjustPageDisplayRect(0, 0, page, true);

		Rect pageRect = page.getDisplayRect();
		float definedWidth = page.getSizeX();
		float definedHeight = page.getSizeY();

		while (startPage != pageIndex) {
			// Each step stays inside the array.
			startPage = Math.max(
					Math.min(startPage + (directionForward ? 1 : -1),
							mPages.length - 1), 0);
			checkAndInitPage(mPdfDocument, startPage, definedWidth,
					definedHeight);
			if (directionForward) {
				adjustPageDisplayRect(pageRect.right, pageRect.bottom,
						mPages[startPage], directionForward);
			} else {
				adjustPageDisplayRect(pageRect.left, pageRect.top,
						mPages[startPage], directionForward);
			}

			pageRect = mPages[startPage].getDisplayRect();
			definedWidth = mPages[startPage].getSizeX();
			definedHeight = mPages[startPage].getSizeY();
		}

		// Presentation mode puts the page's left edge minus its space at the view's left, records
		// it as visible, and refits unless in full-screen tap mode.
		if (mPresentationMode) {
			super.scrollTo(mPages[pageIndex].getDisplayRect().left
					- getPageSpace(mPages[pageIndex]), getScrollY());
			mScrollEndVisiblePage = pageIndex;
			mVisiblePageStartIndex = pageIndex;
			showConfirmationIfNeeded(mScrollEndVisiblePage);
			if (!mInPresentationTap) {
				setScaleToFitPage(mPages[mVisiblePageStartIndex]);
			}
		} else {
			// Scroll mode scrolls to the offset within the page, through the clamping scrollTo.
			scrollTo((int) screenX, (int) (mPages[pageIndex].getDisplayRect().top + screenTop));
		}
	}

	/**
	 * Releases the worker, caches, toast and bitmaps and clears the document and pages, so later
	 * callbacks see null and return. The worker goes first, while the cache it uses still exists.
	 */
	@Override
	public void cleanup() {
		if (mPageRegionTaskWorker != null) {

			mPageRegionTaskWorker.cleanup();

			mPageRegionTaskWorker = null;
		}

		if (mPageRegionCache != null) {

			mPageRegionCache.cleanup();

			mPageRegionCache = null;
		}

		if (mAlertToast != null) {
			mAlertToast.cancel();
			mAlertToast = null;
		}

		// Restores the search button in case a search was running.
		toggleSearchingMode(false);
		clearPendingCallbacks();
		if (mPages != null) {
			mPages = null;
		}
		if (mPdfDocument != null) {
			mPdfDocument = null;
		}
		if (mPageNumberWindow != null) {
			mPageNumberWindow.destroy();
		}
		if (mPageBitmap != null) {
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
		if (mScaledBitmap != null) {
			if (!mScaledBitmap.isRecycled()) {
				mScaledBitmap.recycle();
				mScaledBitmap = null;
			}
		}
	}

	/**
	 * Makes a new view-sized bitmap and stretches the old image into it so something shows at
	 * once. On a real size change it refits the scale, then picks how to relayout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cleared so the first region loaded at the new size sets it again.
		mPageDisplayRect = null;
		boolean cleanup = false;
		// Presentation mode remembers the page to keep, unless in full-screen tap mode without
		// rotation.
		if (mPresentationMode) {
			mStartPresentation = true;
			if ((!mInPresentationTap || isChangePortrateLandscape(w, h, oldw,
					oldh))) {
				setPresentationPage(oldw);
				mSizeChangePage = mVisiblePageStartIndex;
			}
		}
		// ARGB_8888 uses 4 bytes per pixel; 1080 × 1920 takes about 8.3 MB.
		final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mPageCanvas.setBitmap(b);
		// No usable old image means a plain relayout below.
		if (mPageBitmap == null || mPageBitmap.isRecycled()) {
			cleanup = true;
		} else {
			if (mPages != null && mVisiblePageStartIndex >= 0
					&& mPages[mVisiblePageStartIndex] != null) {
				final Rect src = new Rect(0, 0, mPageBitmap.getWidth(),
						mPageBitmap.getHeight());
				final Rect dst = new Rect(0, 0, b.getWidth(), b.getHeight());
				// The old image is stretched to the new size until pages render again.
				mPageCanvas.drawBitmap(mPageBitmap, src, dst, null);
				// Zero pivot plus the current scale makes the size-change pass keep scroll × 1.
				mZoomPivotX = 0;
				mZoomPivotY = 0;
				mZoomPivotScaleFactor = mScaleFactor;
				// Only a dimension that changed to a positive value counts.
				if (((oldw != w) && (w > 0)) || ((oldh != h) && (h > 0))) {
					if (mPresentationMode) {
						if (!mInPresentationTap
								|| isChangePortrateLandscape(w, h, oldw, oldh)) {
							// Presentation refits when not zoomed, or when both dimensions
							// changed.
							if (!isZoomed()
									|| ((oldh != h) && (h > 0))
									&& ((oldw != w) && (w > 0))) {
								setScaleToFitPage(mPages[mVisiblePageStartIndex]);
							}
						}
					} else if (mInPresentationTap
							&& !isChangePortrateLandscape(w, h, oldw, oldh)) {
						// A scroll-mode full-screen toggle without rotation scrolls by the size
						// difference divided by the scale instead of refitting.
						scrollBy((int) ((oldw - w) / mScaleFactor),
								(int) ((oldh - h) / mScaleFactor));
					} else {
						// Any other scroll-mode change refits to the width.
						setScaleToFitPage(mPages[mVisiblePageStartIndex]);
					}
				}
				// A gesture in progress is meaningless at the new size.
				cancelTouch();
			} else {
				cleanup = true;
			}
			// The old bitmap is recycled only after it has been copied.
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
		mPageBitmap = b;

		// Recreated so the window is rebuilt for the new size.
		if (mPageNumberWindow != null) {
			mPageNumberWindow.destroy();
			mPageNumberWindow = new PageNumberWindow(getContext());
		}
		// A first bitmap, or a missing visible page, gets a plain layout when no tap countdown is
		// running.
		if (mInTapEnlargeScrren == 0 && cleanup && mPdfDocument != null
				&& mPages != null) {

			postLayoutScreenContent();
		} else if (mInPresentationTap && mPresentationMode) {

			// Full-screen tap in presentation mode: relayout now, and once the countdown ends,
			// return to the saved page.
			postLayoutScreenContent();

			if (mPresentationMode && !isZoomed()) {
				if (mGotoPageHandler == null) {
					mGotoPageHandler = new Handler();
				}
				// Each size change lowers the countdown.
				if (mInTapEnlargeScrren > 0)
					mInTapEnlargeScrren--;

				if (mInTapEnlargeScrren == 0) {
					layoutVisiblePages(true, false);
					// Puts the saved page at the left edge at once.
					super.scrollTo(mPages[mSizeChangePage].getDisplayRect().left
							- getPageSpace(mPages[mSizeChangePage]),
							getScrollY());
					// Cancels a goto still pending from an earlier size change.
					mGotoPageHandler.removeCallbacksAndMessages(null);
					// After 200 ms the goto runs again with settled positions, and 100 ms later a
					// redraw follows.
					mGotoPageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							gotoPage(mSizeChangePage, 0, 0);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									redrawScreenContent(false, false);
								}
							}, 100);
						}
					}, 200);
				}
			}
		} else {
			// Any other size change applies the pivot zoom pass.
			postHandleSizeChanged(false);
		}
	}

	/**
	 * Memory class is in megabytes; the result is in bytes.
	 */
	private int getCacheSize() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		return 1024 * 1024 * memoryClass;
	}

	/**
	 * Scrolls to the first hit on the current search page, taking the page height from that page
	 * or, failing that, from the reference page.
	 */
	@Override
	public void focusSearch() {
		final int currentPageIndex = mPdfDocument.getCurrentPageIndex();
		// No current page or no hits leaves the view where it is.
		if (currentPageIndex < 0 || mSearchResultRectangles == null) {
			return;
		}
		// go to the first result only
		Iterator<EMBJavaSupport.RectangleF> iterator = mSearchResultRectangles.iterator();
		if (iterator.hasNext()) {
			EMBJavaSupport.RectangleF rect = iterator.next();
			if (mPages != null && rect != null) {
				float definedHeight = 0;

				if (mPages[currentPageIndex] != null
						&& mPages[currentPageIndex].getSizeY() > 0) {
					definedHeight = mPages[currentPageIndex].getSizeY();
				} else if (mPages[mLastReferencePage] != null) {
					definedHeight = mPages[mLastReferencePage].getSizeY();
				}
				// Presentation mode refits to the page where the last touch began.
				if (mPresentationMode) {
					setScaleToFitPage(mPages[Math.max(0,
							mScrollStartVisiblePage)]);
				}
				// The hit rect is mapped with a page top of 0, so it gives an offset within the
				// page for gotoPage.
				final Rect mappedRect = PageScreenConvertor
						.getPageRectForScreen(rect, 0, definedHeight,
								mScaleFactor);

				gotoPage(currentPageIndex, mappedRect.left, mappedRect.top);
			}
		}
		postInvalidate();
	}

	/**
	 * True whenever the document reports a current search page.
	 */
	@Override
	public boolean isSearchinProgress() {
		return mPdfDocument == null || mPdfDocument.getCurrentPageIndex() < 0 ? false
				: true;
	}

	/**
	 * Pause and resume pass straight to the worker.
	 */
	public void pause() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.pause();
		}
	}

	public void resume() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.resume();
		}
	}

	/**
	 * The flag is passed on as keepExistingBackground.
	 */
	public void refresh(boolean reloadFromSource) {
		redrawScreenContent(reloadFromSource);
	}

	/**
	 * The cache needs the client and file id to load and save annotations.
	 */
	public void setAPIClient(ValnoRoAPIClient apiClient, String fileId) {
		this.mAPIClient = apiClient;
		if (mPageAnnotationsCache != null) {
			mPageAnnotationsCache.setAPIClient(mAPIClient, fileId);
		}
	}

	public void reloadAnnotationsFromLocal() {
		// Started on the UI thread, where the reloader reads the visible pages; the sync's refresh
		// calls this from its own thread.
		post(new Runnable() {
			@Override
			public void run() {
				new AnnotationReloader().execute();
			}
		});
	}

	/**
	 * Go to a specific annotation
	 * 
	 * @param pageIndex
	 *            Which page has this annotation
	 * @param rectangle
	 *            Rectangle of the annotation to go to
	 * @param duration
	 *            not used here
	 */
	public void gotoAnnotation(int pageIndex, Rectangle rectangle, int duration) {
		// Turns a page-space rectangle into a scroll offset within the page for the page's
		// rotation, then jumps there.
		final float x1 = rectangle.getX1();
		final float y1 = rectangle.getY1();
		final float x2 = rectangle.getX2();
		final float y2 = rectangle.getY2();

		int modifiedX = 0;
		int modifiedY = 0;

		// Page size comes from the target page, or from the reference page when the target has not
		// loaded.
		float definedWidth = 0, definedHeight = 0;
		if (mPages != null) {
			if (mPages[pageIndex] != null && mPages[pageIndex].getSizeY() > 0) {
				definedHeight = mPages[pageIndex].getSizeY();
				definedWidth = mPages[pageIndex].getSizeX();
			} else if (mPages[mLastReferencePage] != null) {
				definedHeight = mPages[mLastReferencePage].getSizeY();
				definedWidth = mPages[mLastReferencePage].getSizeX();
			}
		}

		if (mPages != null && mPages.length > pageIndex
				&& mPages[pageIndex] != null) {
			// The offset counts from the top-left of the displayed page.
			switch (mPages[pageIndex].getRotationAngle()) {
			case 90:
			case -270:
				// 90 degrees: x comes from y2 and y from x1.
				modifiedX = (int) (y2);
				modifiedY = (int) (x1);
				break;

			case 180:
			case -180:
				// 180 degrees: x is mirrored across the width.
				modifiedX = (int) (definedWidth - x2);
				modifiedY = (int) (y1);
				break;

			case 270:
			case -90:
				// 270 degrees: both axes are mirrored after the swap.
				modifiedX = (int) (definedWidth - y2);
				modifiedY = (int) (definedHeight - x1);
				break;

			default:
				// No rotation: y counts down from the top, so a page height of 800 and y2 of 700
				// give 100.
				modifiedX = (int) x1;
				modifiedY = (int) (definedHeight - y2);
				break;
			}
		} else {
			modifiedX = (int) x1;
			modifiedY = (int) (definedHeight - y2);
		}

		// Both offsets are converted to screen units at the current scale.
		final float screenX = PageScreenConvertor.getCoordinateFromPageToScreen(modifiedX, mScaleFactor);
		final float screenTop = PageScreenConvertor.getCoordinateFromPageToScreen(modifiedY, mScaleFactor);

		gotoPage(pageIndex, screenX, screenTop);
	}

    /**
     * Writes cached annotation changes locally, and to the server when sendToServer is set.
     */
    public void updateAnnotationsToLocal(Context context, Account account, boolean sendToServer){
        if(null != mPageAnnotationsCache){
            mPageAnnotationsCache.updateAnnotationToLocal(context, account, sendToServer);
        }
    }

    /**
     * Applies an edit from the comment editor. A delete is marked and saved at once; otherwise
     * text, date and colour change and the colour becomes the new default. The cache entry is
     * updated either way.
     */
    public void updateAndRefreshTextCommentAnnotation(Bundle annotationChangeInfo) {
        if (null != annotationChangeInfo) {
            int pageIndex = annotationChangeInfo.getInt("annotation_page_index");
            boolean isInsert = annotationChangeInfo.getBoolean("annotation_is_insert");

            // Saved annotations carry one-based page numbers and new ones zero-based, so only
            // saved ones are shifted.
            if(!isInsert){
                pageIndex = pageIndex - 1;
            }

            // Lookup key in the page's cache.
            long localDbId = annotationChangeInfo.getLong("annotation_local_db_id");
            boolean deleteState = annotationChangeInfo.getBoolean("delete_state");

            if (null != mPageAnnotationsCache) {
                final Annotation targetAnnotation = mPageAnnotationsCache.getAnnotationForId(pageIndex, localDbId);

                if (null != targetAnnotation) {
                    TextCommentAnnotation textAnno = (TextCommentAnnotation) targetAnnotation;

                    // A delete is saved immediately.
                    if(deleteState){
                        textAnno.setDelete(deleteState);
                        //save the change to local DB.
                        updateAnnotationsToLocal(this.getContext(),mAPIClient.getAccount(), true);
                    }else {
                        // New text, a new modified date and the chosen colour.
                        String comment = annotationChangeInfo.getString("annotation_comment_text");
                        textAnno.setText(comment);

                        //update modified date
                        textAnno.setLastModifiedDate(new Date());

                        //update new color
                        final ColorDto selectedColor = new ColorDto();
                        selectedColor.setRed(annotationChangeInfo.getFloat("color_red"));
                        selectedColor.setGreen(annotationChangeInfo.getFloat("color_green"));
                        selectedColor.setBlue(annotationChangeInfo.getFloat("color_blue"));
                        // The new colour keeps the object type of the old one.
                        selectedColor.setObjType(textAnno.getAnnotationColor().getObjType());
                        textAnno.setAnnotationColor(selectedColor);
                        // The chosen colour also becomes the default for the next comment.
                        setAnnotationColor(AnnotationType.TEXT_COMMENT, AnnotationUtils.getColorForTextComment(getContext(), selectedColor));
                    }

                    // The screen is redrawn only when the cache accepted the update.
                    if (mPageAnnotationsCache.updateAnnotationToCache(targetAnnotation, true)) {
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Optionally stamps the time, saves all cached changes locally and remotely, updates the
     * cache, and redraws after 500 ms.
     */
    public void updateAndRefreshFreeDrawingAnnotation(Annotation annotation, boolean updateTime) {
        if(null != annotation && null != mPageAnnotationsCache){

            if(updateTime){
                //update modified date
                ((AbsBaseAnnotation) annotation).setLastModifiedDate(new Date());
            }

            //save to local DB
            updateAnnotationsToLocal(this.getContext(),mAPIClient.getAccount(), true);

            // The delayed redraw runs only when the cache accepted the update.
            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, updateTime)){
                // redraw after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                }, 500);
            }
        }
    }

    /**
     * Stamps the time and updates the cache, redrawing when it accepts.
     */
    public void updateAndRefreshHighlightAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){

            //update modified date
            ((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }

    }

    /**
     * Same as the highlight update, used when a dragged comment is dropped.
     */
    private void updateAndRefreshTextCommentAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){

            //update modified date
            ((AbsBaseAnnotation) annotation).setLastModifiedDate(new Date());

            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }
    }

    /**
     * Same pattern for straight lines.
     */
    public void updateAndRefreshStraightLineAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){
            //update modified date
            ((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());

            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }

    }

    /**
     * Shifts a comment by a screen delta converted to page units. x subtracts the delta and y adds
     * it, because the delta is positive for a move left or up and page y counts upward. A move
     * that would touch or cross a page edge is ignored.
     */
    private void onMoveTextCommentAnnotation(TextCommentAnnotation annotation, float deltaX, float deltaY){
        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        // Saved comments use one-based page numbers and inserted ones zero-based.
        int pageIndex = annotation.getPageNumber();
        if(!annotation.isInsert()){
            pageIndex = pageIndex-1;
        }

        final PDFPage page = mPages[pageIndex];
        // Example: a finger moving right gives a negative deltaX, so x grows.
        float newX1 = annotation.getRectangle().getX1() -delX;
        float newY1 = annotation.getRectangle().getY1()+ delY;
        float newX2 = annotation.getRectangle().getX2()-delX;
        float newY2 = annotation.getRectangle().getY2()+delY;

        // Any edge reaching the page border rejects the whole step; the comment stays where it
        // was.
        if(newY1 <= 0  ){
            return;
        }
        if(newY2 >= page.getSizeY() ){
            return;
        }
        if(newX1 <= 0 ){
            return;
        }
        if(newX2 >= page.getSizeX()){
            return;
        }

        Rectangle newRectangle = new Rectangle(newX1, newY1, newX2, newY2);
        newRectangle.setObjType(annotation.getRectangle().getObjType());
        annotation.setRectangle(newRectangle);
        postInvalidate();
    }

    /**
     * Shifts every point of a drawing and its rectangle by the converted delta. A step that would
     * reach a page edge is ignored.
     */
    private void onMoveFreeDrawingAnnotation(FreeDrawing annotation, final float deltaX, final float deltaY){
        //update the point coordinate in the annotation

        List<FreeDrawnElements> freeDrawnElementsList = annotation.getFreeElements();

        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        // Drawings always store one-based page numbers.
        int pageIndex = annotation.getPageNumber()-1;
        final PDFPage page = mPages[pageIndex];
        Rectangle rectangle = annotation.getRectangle();

        // Bounds are tested before any point moves, so a rejected step changes nothing.
        int newX1 = (int)(rectangle.getX1() -delX);
        int newY1 = (int)(rectangle.getY1()+ delY);
        int newX2 = (int)(rectangle.getX2()-delX);
        int newY2 = (int)(rectangle.getY2()+delY);

        // Limit the drawing value on the specified page.
        if(newY1 <= 0  ){
            return;
        }
        if(newY2 >= page.getSizeY() ){
            return;
        }
        if(newX1 <= 0 ){
            return;
        }
        if(newX2 >= page.getSizeX()){
            return;
        }

        //For the new deltas, Re-calculate the coordinate for the point in the annotation
        for(FreeDrawnElements drawnElements : freeDrawnElementsList){
            List<PointDto> strokedPathPoints = drawnElements.getStrokedPathPoints();
            if(null != strokedPathPoints && !strokedPathPoints.isEmpty()){
                for(PointDto point : strokedPathPoints){
                    // the converted result may not sync as same as the result  in  real screen, but should not matter.
                    int newPx = (int) (point.getX() - delX);
                    int newPy = (int)(point.getY() + delY);
                    point.setX(newPx);
                    point.setY(newPy);
                }
            }
        }

        Rectangle newRectangle = new Rectangle(newX1, newY1, newX2, newY2);
        newRectangle.setObjType(annotation.getRectangle().getObjType());
        annotation.setRectangle(newRectangle);
        postInvalidate();
    }

    /**
     * Moves a straight line annotation. When the touch is near one of the line's end points,
     * only that end point is dragged; otherwise the whole line is moved.
     * Returns -1 when the move would leave the page, 1 when an end point was moved,
     * and 2 when the whole line was moved.
     */
    private int onMoveStraightLineAnnotation(StraightLine annotation, final float deltaX, final float deltaY,float tempX,float tempY,int touchPageIndex){

        //update the point coordinate in the annotation
        List<FreeDrawnElements> freeDrawnElementsList = annotation.getFreeElements();

        // Same delta conversion as the other moves.
        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        // Lines always store one-based page numbers.
        int pageIndex = annotation.getPageNumber()-1;
        final PDFPage page = mPages[pageIndex];
        Rectangle rectangle = annotation.getRectangle();

        // The bounds check uses the whole-line move; an end-point drag is checked against it too.
        int newX1 = (int)(rectangle.getX1() -delX);
        int newY1 = (int)(rectangle.getY1()+ delY);
        int newX2 = (int)(rectangle.getX2()-delX);
        int newY2 = (int)(rectangle.getY2()+delY);

        // Limit the drawing value on the specified page.

        if(newY1 <= 0  ){
            return -1;
        }
        if(newY2 >= page.getSizeY() ){
            return -1;
        }
        if(newX1 <= 0 ){
            return -1;
        }
        if(newX2 >= page.getSizeX()){
            return -1;
        }
        // Grab radius around each end handle, in page units.
        int offset=50;
        if(mPages[mLastReferencePage]!=null)
        {
            // Touch point on the touched page, with y counted from the page bottom, converted to
            // page units.
            float newEx = tempX- mPages[touchPageIndex].getDisplayRect().left+ getScrollX();
            float newEy= mPages[touchPageIndex].getDisplayRect().bottom - tempY - getScrollY();
            newEx = PageScreenConvertor.getCoordinateFromScreenToPage(newEx, scaleFactor);
            newEy = PageScreenConvertor.getCoordinateFromScreenToPage(newEy, scaleFactor);
            for(FreeDrawnElements freeDrawnElements : freeDrawnElementsList){
                List<PointDto> strokedPathPoints = freeDrawnElements.getStrokedPathPoints();
                if(null != strokedPathPoints && !strokedPathPoints.isEmpty()){

                    // Check whether the touch is close to one of the two end points of the line
                    if(strokedPathPoints.size()>=2)
                    {
                        List<PointDto> strokedPathDeltas = new ArrayList<>();
                        // The handles sit 30 units beyond each end along the line: index 0 behind
                        // the start, index 1 past the end.
                        getDeltas(strokedPathPoints, 30, strokedPathDeltas);
                        PointDto mPoint2;

                        // Point i is tested against its own handle; the other point is read but
                        // not moved.
                        for(int i=0;i<2;i++)
                        {
                            PointDto mPoint=strokedPathPoints.get(i);
                            int m=(i+1)%2;
                            mPoint2=strokedPathPoints.get(m);
                            // Distance components from the touch to the handle of point i.
                            int newPx = (mPoint.getX()+(int)(strokedPathDeltas.get(i).getX()/scaleFactor)) - (int)newEx;
                            int newPy = (mPoint.getY()+(int)(strokedPathDeltas.get(i).getY()/scaleFactor)) - (int)newEy;

                            int mCalibrateX=mPoint2.getX();
                            int mCalibrateY =mPoint2.getY();
                            Log.d("---11211---","onMoveStraightLineAnnotation deltaX:"+newPx+ "   ,   DeltaY:"+newPy);
                            if((float)Math.sqrt((newPx)*(newPx)+(newPy)*(newPy))<(offset)) {
                                // The end point is placed so its handle lands under the finger:
                                // touch minus the handle offset.
                                float mDeltaX = newEx - (int) (strokedPathDeltas.get(i).getX() / scaleFactor);
                                float mDeltaY = newEy - (int) (strokedPathDeltas.get(i).getY() / scaleFactor);
                                newPx = (int) mDeltaX - mPoint.getX();
                                newPy = (int) mDeltaY - mPoint.getY();

                                mPoint.setX((mPoint.getX()+newPx));
                                mPoint.setY((mPoint.getY()+newPy));
                                // Bounds are recomputed from the points, then padded so a thin
                                // line stays hittable.
                                annotation.setRectangle(getRectforStrokePoints(annotation.getFreeElements()));
                                //update the undrlying boundary rect for annotation
                                annotation.setRectangle(GetAnnotationMinRect(annotation));
                                postInvalidate();
                                // 1 reports that an end point moved.
                                return 1;
                            }
                        }
                    }

                }
            }
        }
        // No handle was grabbed, so the whole line shifts.
        for(FreeDrawnElements freeDrawnElements : freeDrawnElementsList){
            List<PointDto> strokedPathPoints = freeDrawnElements.getStrokedPathPoints();
            if(null != strokedPathPoints && !strokedPathPoints.isEmpty()){
                for(PointDto point : strokedPathPoints){
                    // the converted result may not sync as same as the result  in  real screen, but should not matter.
                    int newPx = (int) (point.getX() - delX);
                    int newPy = (int)(point.getY() + delY);
                    point.setX(newPx);
                    point.setY(newPy);
                }
            }
        }

        // The rectangle moves with the points, then is padded.
        Rectangle newRectangle = new Rectangle(newX1, newY1, newX2, newY2);
        newRectangle.setObjType(annotation.getRectangle().getObjType());
        annotation.setRectangle(newRectangle);

        //update the undrlying boundary rect for annotation
        annotation.setRectangle(GetAnnotationMinRect(annotation));

        postInvalidate();
        // 2 reports that the whole line moved.
        return 2;

    }

    /**
     * Finds the first visible page containing the touch in scroll coordinates. Returns null
     * between pages or outside them.
     */
    private ViewerInteractionEvent translateEvent(MotionEvent event) {
        // Find the relevant page by converting touch event coordinates into page coordinates.
        Point viewCoordinate = new Point(
                getScrollX() + (int)event.getX(),
                getScrollY() + (int)event.getY());
        // Only the visible range is searched.
        for (int page = mVisiblePageStartIndex; page <= mVisiblePageEndIndex; ++page) {
            if (mPages == null
                    || page < 0
                    || page >= mPages.length
                    || mPages[page] == null
                    || !new Rect(mPages[page].getDisplayRect()).contains(viewCoordinate.x, viewCoordinate.y)) {
                continue;
            }
            return new ViewerInteractionEvent(page, viewCoordinate,
                    new Point((int) event.getX(), (int) event.getY()));
        }
        return null;
    }

    /**
     * Ends a move. A comment is saved and released at once. A drawing or line in move mode is
     * handed to the host, which pauses touches until it decides.
     */
    private void updateMoveAnnotation(){
        if(isAnnotationDetected && null != mMovingAnnotation){
            if(mMovingAnnotation instanceof TextCommentAnnotation){
                updateMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
            }else if(mMovingAnnotation instanceof FreeDrawing && mMoveFreeDrawingAnno){
                // Drawings and lines are handed over only in move mode.
                updateMoveFreeDrawingAnnotation((FreeDrawing)mMovingAnnotation);
            }else if(mMovingAnnotation instanceof StraightLine && mMoveStraighLineAnno){
                updateMoveStraightLineAnnotation((StraightLine)mMovingAnnotation);
            }
        }
    }

    /**
     * Saves the moved comment and clears the target.
     */
    private void updateMoveTextCommentAnnotation(TextCommentAnnotation annotation){
        if(isAnnotationDetected && null != annotation){

            updateAndRefreshTextCommentAnnotation(annotation);
            mMovingAnnotation = null;
            isAnnotationDetected = false;
        }
    }

    /**
     * Pauses touches, then hands the drawing and its snapshot to the host; the host listener must
     * be set.
     */
    private void updateMoveFreeDrawingAnnotation(FreeDrawing annotation){
        if(isAnnotationDetected && null != annotation){
            mPauseFreeDrawingAnno = true;
            mOnMoveAnnotationHostListener.onActionUpForFreeDrawingAnno(annotation, mAnnoFreeDrawingInitialMvValues);
        }
    }

    /**
     * Pauses touches, then hands the line and its snapshot to the host; the host listener must be
     * set.
     */
    private void updateMoveStraightLineAnnotation(StraightLine annotation){
        if(isAnnotationDetected && null != annotation){
            mPauseFreeDrawingAnno = true;
            mOnMoveAnnotationHostListener.onActionUpForStraitLineAnno(annotation, mAnnoStraightLinegInitialMvValues);
        }
    }

    /**
     * Returns the live rect, which later layouts overwrite.
     */
    public Rect getVisibleRect(){
        return mVisibleRect;
    }

    public boolean isStateCreate(){
        return isState_Create;
    }

    /**
     * Switches create mode, ends any build, and loads the stored style for the type.
     */
    public void setStateCreate(boolean stateCreate, AnnotationType type){
        mBuildFreeDrawingOrStraightLineAnnotation = false;
        isState_Create = stateCreate;
        mCreateAnnotationType = type;
        initAnnotationParams(mCreateAnnotationType);
    }

	/**
	 * Starts an annotation at a touch. Text comments are created and cached at once. Drawings and
	 * lines either extend the current target on the same page or prepare a pending new one.
	 * Highlights record the start character. Returns true only for a cached comment or a prepared
	 * pending drawing or line.
	 */
	private boolean onCreateAnnotation(AnnotationType createType, float x, float y){
		int pageIndex  = getPageIndexforTouchCoordinates(x,y);
		// A touch outside every visible page does nothing.
		if(pageIndex == -1){
			return false;
		}
		if (AnnotationType.TEXT_COMMENT == createType){
			ColorDto colorDto = AnnotationUtils.getColorDtoForTextComment(getContext(),
					this.mAnnotationColor);

			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			
			// Touch made relative to the page, with y flipped to count from the bottom.
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
							
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			// A 10 × 10 box in page units around the tap.
			Rectangle rect = new Rectangle(xCoordinate-5,yCoordinate-5,
					xCoordinate+5,yCoordinate+5);
			rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			// Post-decrement: this comment takes the current id and the next one gets one less.
			TextCommentAnnotation newAnnotation = new TextCommentAnnotation(colorDto,
					rect, mNewAnnoVrtualIdx--, pageIndex);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			// Tagged with the mail of the account behind the API client.
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
			
			
			// Without a cache nothing is created.
			if (mPageAnnotationsCache == null) return false;
			boolean insertResult = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount() , newAnnotation);
			if(!insertResult) return false;
			
			this.postInvalidate();
			// The annotation listener must be set; it opens the comment editor for the new
			// annotation.
			this.getAnnotationListener().invalidateOptionsMenu();
			this.getAnnotationListener().onTextCommentTap(newAnnotation, true);			
		}else if(AnnotationType.FREE_DRAWING == createType){
			// Tapping again while a drawing is the target adds a stroke, but only on that
			// drawing's page.
			if(mMovingAnnotation != null){
				if(((AbsBaseAnnotation)mMovingAnnotation).getPageNumber() - 1 != pageIndex){
					isAnnotationDetected = false;
					return false;
				}
				isAnnotationDetected = true;
				
				List<FreeDrawnElements> elements = ((FreeDrawing)mMovingAnnotation).getFreeElements();
				
				PointDto pointDto = new PointDto();
				pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
				
				List<PointDto> pointDtos = new ArrayList<PointDto>();
				pointDtos.add(pointDto);
				
				FreeDrawnElements pointDtos1 = new FreeDrawnElements();
				pointDtos1.setStrokedPathPoints(pointDtos);
				
				// A new stroke starts with the touch point.
				elements.add(pointDtos1);
				
				Rect offsetRect = mPages[pageIndex].getDisplayRect();
				float xCoordinate = x + getScrollX() - offsetRect.left;
				float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
				
				xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
				yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
								
				pointDto.setX((int)xCoordinate);
				pointDto.setY((int)yCoordinate);
				
				
				
				// Saved with a new time; false because no new annotation was made.
				updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);
				return false;
			}
			
			// Any earlier pending drawing is dropped.
			mCreateFreeDrawingAnnotation = null;
			ColorDto colorDto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(),
					this.mAnnotationColor);
			
			// Draws existing layers into the bitmap with building off, then turns building on, so
			// the frozen image shows other annotations while the new one is drawn on top.
			mBuildFreeDrawingOrStraightLineAnnotation = false;
			redrawScreenContent(false, true);			
			mBuildFreeDrawingOrStraightLineAnnotation = true;

			
			List<FreeDrawnElements> elements = new ArrayList<FreeDrawnElements>();
			
			PointDto pointDto = new PointDto();
			pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			List<PointDto> pointDtos = new ArrayList<PointDto>();
			pointDtos.add(pointDto);
			
			FreeDrawnElements pointDtos1 = new FreeDrawnElements();
			pointDtos1.setStrokedPathPoints(pointDtos);
			
			elements.add(pointDtos1);
			
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			pointDto.setX((int)xCoordinate);
			pointDto.setY((int)yCoordinate);
			
			// Bounds start as the single touch point and grow with each move.
			mBuildFreeDrawRectangle = new Rectangle(pointDto.getX(),pointDto.getY(),
					pointDto.getX(),pointDto.getY());
			mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			// Initial rectangle a few units around the point.
			Rectangle rectangle = new Rectangle(xCoordinate-1,yCoordinate-1,
					xCoordinate+2,yCoordinate+1);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			FreeDrawing newAnnotation = new FreeDrawing(colorDto,
					rectangle, mAnnotationLineWidth, elements, mNewAnnoVrtualIdx--, pageIndex);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
									
			newAnnotation.setLineOpacity(mAnnotationLineOpacity);
			
			if (mPageAnnotationsCache == null) return false;
			
			// Pending; it joins the cache once the finger moves far enough.
			mCreateFreeDrawingAnnotation = newAnnotation;
			
			
		}else if(AnnotationType.HIGHLIGHT == createType){
			// The start character is looked up in page coordinates; -1 when no text is there.
			mCreateHighlightSelCharCount = 0;
			mCreateHighlightPageIndex = pageIndex;
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(pageIndex, (int)xCoordinate, (int)yCoordinate);
			return false;
		}else if (AnnotationType.LINE == createType){
			// Same as drawing: tapping again adds a segment to the current line on its page.
			if(mMovingAnnotation != null){
				if(((AbsBaseAnnotation)mMovingAnnotation).getPageNumber() - 1 != pageIndex){
					isAnnotationDetected = false;
					return false;
				}
				isAnnotationDetected = true;
				
				List<FreeDrawnElements> elements = ((StraightLine)mMovingAnnotation).getFreeElements();
				
				PointDto pointDto = new PointDto();
				pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
				
				List<PointDto> pointDtos = new ArrayList<PointDto>();
				pointDtos.add(pointDto);
				
				FreeDrawnElements pointDtos1 = new FreeDrawnElements();
				pointDtos1.setStrokedPathPoints(pointDtos);
				
				elements.add(pointDtos1);
				
				Rect offsetRect = mPages[pageIndex].getDisplayRect();
				float xCoordinate = x + getScrollX() - offsetRect.left;
				float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
				
				xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
				yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
								
				pointDto.setX((int)xCoordinate);
				pointDto.setY((int)yCoordinate);
				
				// Saved with a new time; false because no new annotation was made.
				updateAndRefreshStraightLineAnnotation(mMovingAnnotation);
				return false;
			}
			
			// Clears the pending drawing, not a pending line.
			mCreateFreeDrawingAnnotation = null;
			ColorDto colorDto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(),
					this.mAnnotationColor);
			
			// Same freeze-then-build order as for drawings.
			mBuildFreeDrawingOrStraightLineAnnotation = false;
			redrawScreenContent(false, true);			
			mBuildFreeDrawingOrStraightLineAnnotation = true;

			
			List<FreeDrawnElements> elements = new ArrayList<FreeDrawnElements>();
			
			PointDto pointDto = new PointDto();
			pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			List<PointDto> pointDtos = new ArrayList<PointDto>();
			pointDtos.add(pointDto);
			
			FreeDrawnElements pointDtos1 = new FreeDrawnElements();
			pointDtos1.setStrokedPathPoints(pointDtos);
			
			elements.add(pointDtos1);
			
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			pointDto.setX((int)xCoordinate);
			pointDto.setY((int)yCoordinate);
			
			mBuildFreeDrawRectangle = new Rectangle(pointDto.getX(),pointDto.getY(),
					pointDto.getX(),pointDto.getY());
			mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			Rectangle rectangle = new Rectangle(xCoordinate-1,yCoordinate-1,
					xCoordinate+2,yCoordinate+1);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			// The line also takes the current width and end styles.
			StraightLine newAnnotation = new StraightLine(colorDto,
					rectangle, mAnnotationStraightLineWidth, elements, mNewAnnoVrtualIdx--, pageIndex, mStraightLineBeginEdjeType, mStraightLineEndEdjeType);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
									
			newAnnotation.setLineOpacity(mAnnotationStraightLineOpacity);
			newAnnotation.setBeginEdjeType(mStraightLineBeginEdjeType);
			newAnnotation.setEndEdjeType(mStraightLineEndEdjeType);
			
			
			if (mPageAnnotationsCache == null) return false;
			
			// Pending; it joins the cache once the finger moves far enough.
			mCreateStraightLineAnnotation = newAnnotation;						
		}else{
			// Other types create nothing.
			return false;
		}
		
		return true;
	}

	/**
	 * Adds the scroll to a view position and returns the first visible page containing it, or -1.
	 */
	private int getPageIndexforTouchCoordinates(float x, float y) {
		x = x+getScrollX();
		y = y+getScrollY();
		int retVal = -1;
		// Pages outside the visible range are never matched.
		for (int n =mVisiblePageStartIndex;n<=mVisiblePageEndIndex;n++){
			if(mPages!=null && mPages[n] != null){
				Rect pageRect=  mPages[n].getDisplayRect();
				if(pageRect.contains((int)x, (int)y)){
					retVal=n;
					break;
				}
			}
		}
		return retVal;

	}

	/**
	 * Bounding box of every stroke point, or null when there are no elements or no points.
	 */
	private Rectangle getRectforStrokePoints(List<FreeDrawnElements> elements){
		if (elements == null || elements.isEmpty()) return null;
		Rectangle rectangle = null;
		// bounding box of the points of all drawn elements
		int minX = -1;
		int minY = -1;
		int maxX = -1;
		int maxY = -1;
		// The first point of the first non-empty stroke seeds all four bounds.
		for (int k =0;k<elements.size();k++){
			List<PointDto> drawnElement = elements.get(k).getStrokedPathPoints();
			if(drawnElement != null && !drawnElement.isEmpty()){
				//initialization
				if(minX == -1){
					// Example: points (5,5), (2,9) and (7,1) give (2,1,7,9).
					minX = drawnElement.get(0).getX();
					minY = drawnElement.get(0).getY();
					maxX = drawnElement.get(0).getX();
					maxY = drawnElement.get(0).getY();
				}
				for(int j=0;j<drawnElement.size();j++){
					PointDto pointDto = drawnElement.get(j);
					//looking for max min point coordinates
					if(pointDto.getX() > maxX){
						maxX = pointDto.getX();
					}else if (pointDto.getX() < minX) {
						minX = pointDto.getX();
					}
					
					if(pointDto.getY() > maxY){
						maxY = pointDto.getY();
					}else if (pointDto.getY() < minY) {
						minY = pointDto.getY();
					}
				}
			}
		}
		
		// -1 here means no stroke had points.
		if(minX != -1){
			rectangle = new Rectangle(minX,minY,
					maxX,maxY);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
		}
		return rectangle;
	}

	/**
	 * Cancels creation: clears erase marks without erasing, marks an unfinished drawing or line
	 * deleted, and marks every highlight from this session deleted.
	 */
	public void onMenuOptionItemCancel(AnnotationType annotationType){
		// false keeps candidates instead of erasing them.
		eraseCandidats(false);
		if (mPageAnnotationsCache != null) {
			if (AnnotationType.FREE_DRAWING == annotationType
					|| AnnotationType.LINE == annotationType) {
				if(mMovingAnnotation != null){
					((AbsBaseAnnotation)mMovingAnnotation).setDelete(true);
					mPageAnnotationsCache.updateAnnotationToCache(mMovingAnnotation, false);
				}
				
			}else if(AnnotationType.HIGHLIGHT == annotationType && !lsCreateHighlightAnnotations.isEmpty()){
				// Each highlight from the session is marked deleted in the cache.
				int size = lsCreateHighlightAnnotations.size();
				int cnt = 0;
				for(cnt=0;cnt < size; cnt++){
					lsCreateHighlightAnnotations.get(cnt).setDelete(true);
					mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(cnt), false);
				}
				// The next session starts empty.
				lsCreateHighlightAnnotations.clear();
			}
		}
		
		// The target is released whatever the type.
		mMovingAnnotation = null;
		isAnnotationDetected = false;
		
		postInvalidate();
	}

	/**
	 * Finishes creation: erases marked candidates, saves the drawing, line or highlights, leaves
	 * create mode and saves to storage.
	 */
	public void onMenuOptionItemDone(Account account, AnnotationType annotationType, boolean invalidate){
		// true performs the erase.
		eraseCandidats(true);
		if (mPageAnnotationsCache != null) {
		    if(AnnotationType.FREE_DRAWING == annotationType){
				if(mMovingAnnotation != null){
					// Saves with a new time, leaves create mode, then writes locally and to the
					// server.
					updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);
					
					this.setStateCreate(false, AnnotationType.NONE);
					// Writes all cached changes.
					updateAnnotationsToLocal(getContext(), account, true);
				}
			}else if(AnnotationType.LINE == annotationType){
				if(mMovingAnnotation != null){
					updateAndRefreshStraightLineAnnotation(mMovingAnnotation);
					//finish create strait line annotation status
					this.setStateCreate(false, AnnotationType.NONE);
					updateAnnotationsToLocal(getContext(), account, true);
				}
			}else if(AnnotationType.HIGHLIGHT == annotationType){
				// Each session highlight is confirmed in the cache.
				if(!lsCreateHighlightAnnotations.isEmpty()){
					int size = lsCreateHighlightAnnotations.size();
					int cnt = 0;
					for(cnt=0;cnt < size; cnt++){
						mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(cnt), true);
					}
				}
				lsCreateHighlightAnnotations.clear();
				//finish create highlight annotation status
				setStateCreate(false, AnnotationType.NONE);
			}
		}
		// Released for every type.
		mMovingAnnotation = null;
		isAnnotationDetected = false;
		postInvalidate();
	}

	public int getAnnotationColor(){
		return mAnnotationColor;
	}

	/**
	 * Any type other than free drawing reads the straight-line width.
	 */
	public int getAnnotationLineWidth(AnnotationType annotationType){
		if(annotationType == AnnotationType.FREE_DRAWING){
			return mAnnotationLineWidth;
		}else{
			return mAnnotationStraightLineWidth;
		}
	}

	/**
	 * Stores the colour as the default for the type under an account-specific key. A drawing or
	 * line being built is recoloured at once.
	 */
	public void setAnnotationColor(AnnotationType annotationType,int color){
		mAnnotationColor = color;
		SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
		ColorDto colorDto = null;
		
		// Only drawings and lines recolour the target; highlights and comments only store the
		// default.
		if (AnnotationType.FREE_DRAWING == annotationType) {
			if (mMovingAnnotation != null) {
				colorDto = AnnotationUtils.getColorDtoForFreeDrawing(
						getContext(), mAnnotationColor);
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"line_color", getContext()),
					mAnnotationColor);
		} else if(AnnotationType.LINE == annotationType){
			if (mMovingAnnotation != null) {
				colorDto = AnnotationUtils.getColorDtoForFreeDrawing(
						getContext(), mAnnotationColor);
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"straight_line_color", getContext()),
					mAnnotationColor);
		} else if (AnnotationType.HIGHLIGHT == annotationType) {
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"highlight_color", getContext()),
					mAnnotationColor);
		} else if(AnnotationType.TEXT_COMMENT == annotationType){
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"text_comment_color",
					getContext()), mAnnotationColor);
		}
		// The target takes the new colour only when one was built above.
		if (colorDto != null) {
			AbsBaseAnnotation absBaseAnnotation = (AbsBaseAnnotation)mMovingAnnotation;
			absBaseAnnotation.setAnnotationColor(colorDto);
			invalidate();
		}
		// commit writes synchronously.
		edit.commit();

	}

	/**
	 * Sets a line width on the given drawing or line, or, without one, as the default for the
	 * type, and stores it per account.
	 */
	public void setAnnotationLineWidth(Annotation annotation,int lineWidth, AnnotationType annotationType){
		// Assigned first, so the stored value below is always lineWidth.
		mAnnotationLineWidth = lineWidth;
		SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
		// With an annotation, its class decides the kind instead of the type argument.
		if(annotation != null){
			
			boolean isFreeDrawing = true;
			if(annotation instanceof FreeDrawing){
				((FreeDrawing)annotation).setLineWidth(mAnnotationLineWidth);
				isFreeDrawing = true;
			}else{
				((StraightLine)annotation).setLineWidth(mAnnotationLineWidth);
				isFreeDrawing = false;
			}
			
			invalidate();
			
			// The matching default takes the width.
			if(isFreeDrawing){
				mAnnotationLineWidth = lineWidth;
			}else{
				mAnnotationStraightLineWidth = lineWidth;
			}
						
			// The key follows the annotation's kind.
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					( isFreeDrawing ? "line_width"	: "straight_line_width" ), getContext()), mAnnotationLineWidth);
			
			
		}else{
			// Without an annotation, the type decides which default changes.
			if(annotationType == AnnotationType.FREE_DRAWING){
				mAnnotationLineWidth = lineWidth;
			}else{
				mAnnotationStraightLineWidth = lineWidth;
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					(annotationType == AnnotationType.FREE_DRAWING ? "line_width" : "straight_line_width"), getContext()), mAnnotationLineWidth);
		}
		// Written synchronously.
		edit.commit();
	}

    /**
     * Sets opacity on a drawing or line, or as the default for the type, and stores it per
     * account.
     */
    public void setAnnotationLineOpacity(Annotation mAnnotation, float value, AnnotationType annotationType) {
        SharedPreferences sharedPref = ValnoroSDKUtils.getSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Any annotation that is not a drawing is treated as a line.
        if (mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing) {
                ((FreeDrawing) mAnnotation).setLineOpacity(value);
            } else {
                ((StraightLine) mAnnotation).setLineOpacity(value);
            }

            invalidate();

            if (mAnnotation instanceof FreeDrawing) {
                mAnnotationLineOpacity = value;
            } else {
                mAnnotationStraightLineOpacity = value;
            }

            // The key follows the annotation's kind.
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey(mAnnotation instanceof FreeDrawing ? "line_opacity" : "straight_line_opacity", getContext()), value);
        } else if (annotationType == AnnotationType.FREE_DRAWING) {
            mAnnotationLineOpacity = value;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity", getContext()), value);
        } else {
            mAnnotationStraightLineOpacity = value;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity", getContext()), value);

        }
        editor.commit();

    }

    /**
     * Any type other than free drawing reads the line opacity.
     */
    public float getLineOpacity(AnnotationType annotationType) {
        return annotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineOpacity : mAnnotationStraightLineOpacity;
    }

    /**
     * Loads the stored style for the type: colour for every type, plus width and opacity for
     * drawings and lines, plus end styles for lines. Width defaults to 5 and opacity to 1, or 0
     * when opacity is not supported.
     */
    private void initAnnotationParams(AnnotationType annotationType) {
        SharedPreferences sharedPref = ValnoroSDKUtils.getSharedPreferences(getContext());
        Resources resources = getContext().getResources();
        if (AnnotationType.FREE_DRAWING == annotationType) {
            mAnnotationColor = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_color", getContext()), resources.getColor(R.color.annotation_color_black));
            mAnnotationLineWidth = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_width", getContext()), 5);
            // Opacity comes from preferences only when the SDK supports it.
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity){
                mAnnotationLineOpacity = sharedPref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity", getContext()), 1f);
            }
            else{
                mAnnotationLineOpacity = 0;
            }
        } else if (AnnotationType.HIGHLIGHT == annotationType) {
            mAnnotationColor = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("highlight_color", getContext()), resources.getColor(R.color.highlight_yellow));
        } else if (AnnotationType.TEXT_COMMENT == annotationType) {
            mAnnotationColor = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color", getContext()), resources.getColor(R.color.gradient_end_color_yellow));
        } else if (AnnotationType.LINE == annotationType) {
            mAnnotationColor = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color", getContext()), resources.getColor(R.color.annotation_color_black));
            mAnnotationStraightLineWidth = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width", getContext()), 5);
            // End styles are stored as float ordinals; the default 5.0 selects ordinal 5.
            mStraightLineBeginEdjeType = AnnotationLineEndStyle.values()[(int) sharedPref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje", getContext()), 5.0f)];
            mStraightLineEndEdjeType = AnnotationLineEndStyle.values()[(int) sharedPref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje", getContext()), 5.0f)];
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity){
                mAnnotationStraightLineOpacity = sharedPref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity", getContext()), 1f);
            }
            else{
                mAnnotationStraightLineOpacity = 0;
            }
        }
    }

    /**
     * Checks whether this user's annotations are shown for the document; if not, turns them on and
     * reloads. Returns the stored result.
     */
    public boolean checkUserAnnotationVisibility() {
        boolean ret = false;
        if (mPageAnnotationsCache != null) {
            try {
                // Without a document id there is nothing to check.
                String guid = mPageAnnotationsCache.getGuid();
                if (!TextUtils.isEmpty(guid)) {
                    String mailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount()));
                    ret = checkAnnoterVisibilityForDocument(getContext(), mailAddress, guid);
                    // Hidden annotations are turned on and the cache is reloaded to show them.
                    if (!ret) {
                        ret = setAnnoterVisibilityForDocument(getContext(), guid, mailAddress, true);
                        reloadAnnotationsFromLocal();
                    }
                }
            } catch (ValnoRoAccountException e) {
                // visibility stays as far as it was determined
            }
        }
        return ret;
    }

    /**
     * Draws the live highlight selection on the start page, shifted 12 px in scroll mode like the
     * page image.
     */
    private void renderHighlightAnnotation(Canvas canvas) {
        canvas.save();
        if (!mPresentationMode) {
            canvas.translate(12, 0);
        }
        if (mTextHighlightRectangles != null) {
            // Alpha 50 over the chosen highlight colour.
            ColorDto color = AnnotationColor.getRGBColorForHighlight(mAnnotationColor);
            mAnotationsPaint.setARGB(50, (int) color.getRed(), (int) color.getGreen(), (int) color.getBlue());
            for (EMBJavaSupport.RectangleF rect : mTextHighlightRectangles) {
                // Rects are in page space and mapped against the start page's top and height.
                canvas.drawRect(PageScreenConvertor.getPageRectForScreen(rect, mPages[mCreateHighlightPageIndex].getDisplayRect().top, mPages[mCreateHighlightPageIndex].getSizeY(), mScaleFactor), mAnotationsPaint);
            }
        }
        canvas.restore();
    }

    /**
     * One marker per selected rectangle, or null with no selection.
     */
    private List<MarkerInfo> getMarkerInfoForHighlightRectangles() {
        List<MarkerInfo> markerInfoList = null;
        if (mTextHighlightRectangles != null && !mTextHighlightRectangles.isEmpty()) {
            markerInfoList = new ArrayList<>();
            if (mTextHighlightRectangles != null) {
                for (int i = 0; i < mTextHighlightRectangles.size(); i++) {
                    MarkerInfo info = convertRectToMarketInfo(mTextHighlightRectangles.get(i));
                    markerInfoList.add(info);
                }
            }
        }
        return markerInfoList;
    }

    /**
     * Turns a selection rectangle into a marker from its four corners; null yields null.
     */
    private MarkerInfo convertRectToMarketInfo(EMBJavaSupport.RectangleF rect) {
        MarkerInfo markerInfo = null;
        if (rect != null) {
            com.valnoro.android.model.annotations.Point leftBottomPoint = new com.valnoro.android.model.annotations.Point(rect.left, rect.bottom);
            leftBottomPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.valnoro.android.model.annotations.Point rightBottomPoint = new com.valnoro.android.model.annotations.Point(rect.right, rect.bottom);
            rightBottomPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.valnoro.android.model.annotations.Point leftTopPoint = new com.valnoro.android.model.annotations.Point(rect.left, rect.top);
            leftTopPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.valnoro.android.model.annotations.Point rightTopPoint = new com.valnoro.android.model.annotations.Point(rect.right, rect.top);
            rightTopPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");

            markerInfo = new MarkerInfo(leftBottomPoint, rightBottomPoint, leftTopPoint, rightTopPoint);
            markerInfo.setObjType("DOCUMENT_ANNOTATION_FIELD");
        }
        return markerInfo;
    }

    /**
     * Union of the markers: smallest bottom-left and largest top-right. Markers (10,20)-(50,30)
     * and (5,40)-(60,50) give (5,20,60,50).
     */
    private Rectangle getRectforMarkerInfo(List<MarkerInfo> markerInfoList) {
        Rectangle rectangle = null;
        if (markerInfoList != null && !markerInfoList.isEmpty()) {
            float bottomLeftPointX = 0, bottomLeftPointY = 0, topRightPointX = 0, topRightPointY = 0;
            for (int i = 0; i < markerInfoList.size(); i++) {
                MarkerInfo info = markerInfoList.get(i);
                com.valnoro.android.model.annotations.Point BottomLeft = info.getBottomLeftPoint();
                com.valnoro.android.model.annotations.Point TopRight = info.getTopRightPoint();

                // The first marker seeds all four values.
                if (i == 0) {
                    bottomLeftPointX = BottomLeft.getX();
                    topRightPointY = TopRight.getY();

                    topRightPointX = TopRight.getX();
                    bottomLeftPointY = BottomLeft.getY();
                } else {
                    if (BottomLeft.getX() < bottomLeftPointX) {
                        bottomLeftPointX = BottomLeft.getX();
                    }
                    if (TopRight.getY() > topRightPointY) {
                        topRightPointY = TopRight.getY();
                    }

                    if (TopRight.getX() > topRightPointX) {
                        topRightPointX = TopRight.getX();
                    }
                    if (BottomLeft.getY() < bottomLeftPointY) {
                        bottomLeftPointY = BottomLeft.getY();
                    }
                }
            }
            // Null when there are no markers.
            rectangle = new Rectangle(bottomLeftPointX, bottomLeftPointY, topRightPointX, topRightPointY);
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
        }
        return rectangle;
    }

    /**
     * Builds a new highlight with the current colour, id -1 and the markers' union as its
     * rectangle.
     */
    private HighlightAnnotation initHighLightAnnotationObj(List<MarkerInfo> markerInfoList, int pageNumber) {
        HighlightAnnotation highlightAnnotation = null;
        if (markerInfoList != null && !markerInfoList.isEmpty()) {
            ColorDto colorDto = AnnotationUtils.getHighlightColorDtoForUpload(getContext(), mAnnotationColor);
            Rectangle rect = getRectforMarkerInfo(markerInfoList);
            if (rect != null) {
                // A fixed id of -1.
                highlightAnnotation = new HighlightAnnotation(colorDto, rect, markerInfoList, -1L, pageNumber);
                highlightAnnotation.setInsert(true);
                highlightAnnotation.setEditable(true);
                highlightAnnotation.setLastModifiedDate(new Date());
                highlightAnnotation.setObjType("DOCUMENT_ANNOTATION");
                highlightAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));

            }
        }
        return highlightAnnotation;
    }

    /**
     * Removes stored colours, widths and opacities for all types; the line end styles stay.
     */
    private void clearAnnotationColors() {
        SharedPreferences sharedPref = ValnoroSDKUtils.getSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("highlight_color", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_color", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_width", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_opacity", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width", getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity", getContext()));
        editor.commit();
    }

    /**
     * Turns move mode on or off for a drawing or line. On, it becomes the target and a deep copy
     * is kept for cancel. Off, the copy is dropped. Touches resume either way.
     */
    public void setMoveAnnotationMode(Annotation mAnnotation, boolean isSetMvAnno) {

        // Clearing the pause lets touches flow again after a host decision.
        mPauseFreeDrawingAnno = false;
        if (mAnnotation instanceof FreeDrawing) {
            if (isSetMvAnno) {
                mMoveFreeDrawingAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = mAnnotation;
                // The copy lets cancel restore the original points.
                mAnnoFreeDrawingInitialMvValues = (FreeDrawing) cloneAnnotation(mAnnotation);
            } else {
                mMoveFreeDrawingAnno = false;
                mAnnoFreeDrawingInitialMvValues = null;
            }
        }

        if (mAnnotation instanceof StraightLine) {
            if (isSetMvAnno) {
                mMoveStraighLineAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = mAnnotation;
                // Same copy for lines.
                mAnnoStraightLinegInitialMvValues = (StraightLine) cloneAnnotation(mAnnotation);
            } else {
                mMoveStraighLineAnno = false;
                mAnnoStraightLinegInitialMvValues = null;
            }
            if (mAnnotation instanceof AbsBaseAnnotation) {
                if (isSetMvAnno) {
                    AbsBaseAnnotation absAnno = (AbsBaseAnnotation) mAnnotation;
                    // The positive sum marks the line as in move mode.
                    nEditedStraightLine = (int) absAnno.getRectangle().getX1() + (int) absAnno.getRectangle().getX2() + (int) absAnno.getRectangle().getY1() + (int) absAnno.getRectangle().getY2();
                } else {
                    // 0 clears the mark.
                    nEditedStraightLine = 0;
                }

                invalidate();
            }
        }
    }

    /**
     * Leaves move mode, restores the snapshot and saves it without changing the time.
     */
    public void onAnnoMvPopupCancel(Annotation mAnnotation, AbsBaseAnnotation initialMvValues) {
        // Only drawings and lines are handled.
        if (mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing) {
                setMoveAnnotationMode(mAnnotation, false);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                // The restored points come from initialMvValues.
                restoreInitialValuesForAnnotation(mAnnotation, initialMvValues);
                // Saved without updating the modified time.
                updateAndRefreshFreeDrawingAnnotation(mAnnotation, false);
            }
            if (mAnnotation instanceof StraightLine) {
                // Set moveStraighLineAnno=false
                setMoveAnnotationMode(mAnnotation, false);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                // restore initial values
                restoreInitialValuesForAnnotation(mAnnotation, initialMvValues);
                // Update free drawing annotation
                updateAndRefreshFreeDrawingAnnotation(mAnnotation, false);
            }
        }
    }

    /**
     * Puts back the snapshot's rectangle and element list; the annotation then holds the
     * snapshot's lists.
     */
    private void restoreInitialValuesForAnnotation(Annotation mAnnotation, AbsBaseAnnotation initialMvValues) {
        if (mAnnotation != null && initialMvValues != null) {
            if (initialMvValues instanceof FreeDrawing) {
                ((FreeDrawing) mAnnotation).setRectangle(initialMvValues.getRectangle());
                ((FreeDrawing) mAnnotation).setFreeElements(((FreeDrawing) initialMvValues).getFreeElements());
            }
            if (initialMvValues instanceof StraightLine) {
                ((StraightLine) mAnnotation).setRectangle(initialMvValues.getRectangle());
                ((StraightLine) mAnnotation).setFreeElements(((StraightLine) initialMvValues).getFreeElements());
            }
        }
    }

    /**
     * Leaves move mode and saves the moved annotation with a new time.
     */
    public void onAnnoMvPopupDoneClick(Annotation mAnnotation) {
        setMoveAnnotationMode(mAnnotation, false);
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        // Lines take this path too.
        updateAndRefreshFreeDrawingAnnotation(mAnnotation, true);
    }

    /**
     * Deep-copies a drawing or line: new rectangle, stroke lists and points, with the same id,
     * page, colour and width. Other types give null.
     */
    private Annotation cloneAnnotation(Annotation mAnnotation) {
        if (mAnnotation != null && mAnnotation instanceof FreeDrawing) {
            FreeDrawing mFreeDrawing = (FreeDrawing) mAnnotation;
            Rectangle rectangle = new Rectangle(mFreeDrawing.getRectangle().getX1(), mFreeDrawing.getRectangle().getY1(), mFreeDrawing.getRectangle().getX2(), mFreeDrawing.getRectangle().getY2());
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

            // Null elements are skipped.
            List<FreeDrawnElements> freeDrawnElementsList = new ArrayList<FreeDrawnElements>();
            if (mFreeDrawing.getFreeElements() != null && !mFreeDrawing.getFreeElements().isEmpty()) {
                for (int i = 0; i < mFreeDrawing.getFreeElements().size(); i++) {
                    FreeDrawnElements freeDrawnElements = mFreeDrawing.getFreeElements().get(i);
                    if (freeDrawnElements != null) {
                        FreeDrawnElements freeElement = new FreeDrawnElements();
                        List<PointDto> strokedPathPointsList = freeDrawnElements.getStrokedPathPoints();
                        // Elements without points become empty elements.
                        if (strokedPathPointsList != null && !strokedPathPointsList.isEmpty()) {
                            List<PointDto> mStrokedPathPoints = new ArrayList<>();
                            for (int j = 0; j < strokedPathPointsList.size(); j++) {
                                PointDto pointDto = strokedPathPointsList.get(j);
                                if (pointDto != null) {
                                    PointDto miPointDto = new PointDto();
                                    miPointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                    miPointDto.setX(pointDto.getX());
                                    miPointDto.setY(pointDto.getY());
                                    mStrokedPathPoints.add(miPointDto);
                                }
                            }
                            // Every point is a new object, so moving the original leaves the copy
                            // intact.
                            freeElement.setStrokedPathPoints(mStrokedPathPoints);
                        }
                        freeDrawnElementsList.add(freeElement);
                    }
                }
            }

            FreeDrawing mNewAnno = new FreeDrawing(
                    mFreeDrawing.getAnnotationColor(),
                    rectangle,
                    mFreeDrawing.getLineWidth(),
                    freeDrawnElementsList,
                    mFreeDrawing.getAnnotationLocalId(), mFreeDrawing.getPageNumber());

            // flag to indicate that this annotation can be edited
            mNewAnno.setEditable(true);
            mNewAnno.setLastModifiedDate(mFreeDrawing.getLastModifiedDate());
            mNewAnno.setObjType("DOCUMENT_ANNOTATION");
            mNewAnno.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            // The copy is flagged as insert.
            mNewAnno.setInsert(true);
            return mNewAnno;
        } else if (mAnnotation instanceof StraightLine) {
            StraightLine straightLine = (StraightLine) mAnnotation;
            Rectangle rectangle = new Rectangle(straightLine.getRectangle().getX1(), straightLine.getRectangle().getY1(), straightLine.getRectangle().getX2(), straightLine.getRectangle().getY2());
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

            List<FreeDrawnElements> freeDrawnElementsList = new ArrayList<FreeDrawnElements>();
            if (straightLine.getFreeElements() != null && !straightLine.getFreeElements().isEmpty()) {
                for (int i = 0; i < straightLine.getFreeElements().size(); i++) {
                    FreeDrawnElements freeDrawnElements = straightLine.getFreeElements().get(i);
                    if (freeDrawnElements != null) {
                        FreeDrawnElements freeElement = new FreeDrawnElements();
                        List<PointDto> strokedPathPointsList = freeDrawnElements.getStrokedPathPoints();
                        if (strokedPathPointsList != null && !strokedPathPointsList.isEmpty()) {
                            List<PointDto> mStrokedPathPoints = new ArrayList<>();
                            for (int j = 0; j < strokedPathPointsList.size(); j++) {
                                PointDto pointDto = strokedPathPointsList.get(j);
                                if (pointDto != null) {
                                    PointDto miPointDto = new PointDto();
                                    miPointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                    miPointDto.setX(pointDto.getX());
                                    miPointDto.setY(pointDto.getY());
                                    mStrokedPathPoints.add(miPointDto);
                                }
                            }
                            freeElement.setStrokedPathPoints(mStrokedPathPoints);
                        }
                        freeDrawnElementsList.add(freeElement);
                    }
                }
            }
            // Lines also copy their end styles.
            StraightLine mNewAnno = new StraightLine(
                    straightLine.getAnnotationColor(),
                    rectangle,
                    straightLine.getLineWidth(),
                    freeDrawnElementsList,
                    straightLine.getAnnotationLocalId(), straightLine.getPageNumber(), straightLine.getBeginEdjeType(), straightLine.getEndEdjeType());

            // flag to indicate that this annotation can be edited
            mNewAnno.setEditable(true);
            mNewAnno.setLastModifiedDate(straightLine.getLastModifiedDate());
            mNewAnno.setObjType("DOCUMENT_ANNOTATION");
            mNewAnno.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            mNewAnno.setInsert(true);
            return mNewAnno;
        }
        return null;
    }

    /**
     * Fills watermark placeholders in place with the user's mail, the current time, the device
     * IPv4 address or the user's name. A null list clears watermarks.
     */
    @Override 
    public void setWatermarks(WatermarkList watermarkList, String userEmail, String userName) {
        if (watermarkList == null) {
            mWatermarkList = null;
        } else {
            // Items are taken from the list and edited in place.
            mWatermarkList = watermarkList.getItems();
            for (WatermarkItem WMItem : mWatermarkList) {
                // Line numbers start at 1.
                for (int i=1; i <= WMItem.lineCount(); i++) {
                    String line = null;

                    if ("{UserEmail}".equals(WMItem.getLine(i))) {
                        line = userEmail;
                    }

                    if ("{datetime}".equals(WMItem.getLine(i))) {
                        Calendar cal = Calendar.getInstance();
                        // Current time, then "UTC", then the local offset unless it is zero.
                        line = new SimpleDateFormat(DATE_FORMAT_NOW).format(cal.getTime()) + " UTC";
                        String displayName = new SimpleDateFormat("ZZZZZ").format(cal.getTime());
                        // A five-character offset such as +0530 becomes +05:30.
                        if (displayName.length() == 5) {
                            displayName = displayName.substring(0,3) + ":" + displayName.substring(3);
                        }
                        // A +00:00 offset adds nothing after "UTC".
                        if (!displayName.contains("00:00")) {
                            line += " " + displayName;
                        }
                    }

                    if ("{ipAddress}".equals(WMItem.getLine(i))) {
                        line = getLocalIpAddress();
                        if (line.equals("")) {
                            line = "127.0.0.1";
                        }
                    }

                    if ("{UserName}".equals(WMItem.getLine(i))) {
                        // Falls back to the mail when the name is null or empty.
                        line = ((userName == null) || userName.equals("")) ? userEmail : userName;
                    }

                    // Lines that are not placeholders stay as they are.
                    if (line != null) {
                        WMItem.setLine(i, line);
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address across interfaces, or an empty string when there
     * is none or listing fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback is skipped.
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        // IPv6 addresses are skipped.
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // no address available, fall through
        }
        return "";
    }

    /**
     * Erases marked annotations on visible pages when performErase is set, or clears their marks
     * otherwise. Returns whether any page reported a candidate.
     */
    private boolean eraseCandidats(boolean performErase) {
        boolean erase = false;
        if (mPages != null && mVisiblePageStartIndex >= 0) {
            for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
                if (mPages[i] != null) {
                    // Only visible pages are checked.
                    if (LayerManager.eraseCandidate(i, mPageAnnotationsCache, performErase)) {
                        erase = true;
                    }
                }
            }
        }
        return erase;
    }

    /**
     * Asks LayerManager for an annotation at the second event's page, passing the first event too,
     * and marks a hit for erasing. Skipped while a drawing or line is in move mode.
     */
    private boolean eraseIfNeeded(ViewerInteractionEvent event, ViewerInteractionEvent previousEvent) {
        if (previousEvent != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
            // The page comes from the second argument's page index.
            final Annotation detectedAnnotation = LayerManager.isAnnotationDetected(this, previousEvent, mPages[previousEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache, event, mPresentationMode);
            if (detectedAnnotation != null) {
                ((AbsBaseAnnotation) detectedAnnotation).setEraseCandidate(true);
                if (getAnnotationListener() != null) {
                    getAnnotationListener().onStartCreateAnnotation();
                }
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Stores whether the user's annotations are shown for the document; empty arguments are
     * rejected.
     */
    public boolean setAnnoterVisibilityForDocument(Context context, String documentGuid, String annoterEmail, boolean visible) {
        ParameterVerifier.verifyNonEmptyString(annoterEmail, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document guid cannot be null or empty");
        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(context, documentGuid, annoterEmail, visible);
    }

    /**
     *  Check if annotations of user should be visible or not.
     * @param context activities or service context
     * @param annoterEmail
     * @param documentGuid
     * @return true if the annotations should be visible
     */
    public boolean checkAnnoterVisibilityForDocument(Context context, String annoterEmail, String documentGuid) throws ValnoRoAccountException {
        // Both arguments must be non-empty.
        ParameterVerifier.verifyNonEmptyString(annoterEmail, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document guid cannot be null or empty");
        return DocumentAnnotationsDataHelper.getAnnoterVisibilityForDocument(context, annoterEmail, documentGuid);
    }

    /**
     * Get the number of pages included in the opened PDF document
     */
    public int getPageCount() {
        // Set in prepareForDocument.
        return mPageCount;
    }

    public void setReadConfirmationRequired(boolean required) {
       mReadConfirmationRequired = required;
    }

    public PageAnnotationCache getPageAnnotationsCache() {
        return mPageAnnotationsCache;
    }

    /**
     * Switches between scroll and presentation layout. It resets scale, relays out from page 0 and
     * lays out every page by walking to the last one, then returns to the page shown before. A
     * single-page document always uses presentation mode.
     */
    public void setPresentationMode(boolean presentation) {
        mPresentationMode = (mPageCount == 1) || presentation;
        // The current page is kept to return to after the reset.
        final int nCurrentPage = mVisiblePageStartIndex;
        reset();

        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);

        if (mPresentationMode) {
            mStartPresentation = true;
        } 

        // Rebuilds the start of the layout from page 0.
        setInitialPage(0);
        mVisiblePageStartIndex = 0;


        // Walking to the last page gives every page a display rect in the new layout.
        gotoPage(mPageCount-1, 0, 0);
        // Then returns to the page shown before.
        gotoPage(nCurrentPage, 0, 0);

        Activity activity = (Activity)getContext();
        // The confirmation is hidden and shown again below only when that page needs it.
        activity.findViewById(R.id.read_confirmation_accept_view).setVisibility(View.GONE);

        // Flashes the refresh overlay while the layout changes.
        hardRefresh();
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                showConfirmationIfNeeded(nCurrentPage);

            }
        });
    }

    /**
     * Exact comparison, so any scale change away from the fit counts as zoomed.
     */
    private boolean isZoomed() {
        return mOrigScaleFactor != mScaleFactor;
    }

    /**
     * Scrolls horizontally to a page over 750 ms. After 800 ms it records the page as visible,
     * refits to it, shows the page number and any confirmation. It does nothing while a scroll is
     * running.
     */
    private void scrollSmoothlyX(final int pageIndex) {
        // Out of range or not laid out means no scroll.
        if (pageIndex > mPageCount-1 || pageIndex < 0 || mPages[pageIndex] == null || mPages[pageIndex].getDisplayRect() == null) {
            return;
        }

        // Target is the page's left edge minus its side space, plus 1 px.
        final int dstX = mPages[pageIndex].getDisplayRect().left - getPageSpace(mPages[pageIndex]) + 1;
        if (mScroller.isFinished()) {
            mScroller.startScroll(getScrollX(), getScrollY(), dstX - getScrollX(), 0, 750);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPages == null) {
                        return;
                    }
                    showConfirmationIfNeeded(pageIndex);

                    // Set after the scroll finishes, so the page number and fit follow the new
                    // page.
                    mVisiblePageStartIndex = pageIndex;

                    setScaleToFitPage(mPages[pageIndex]);
                    renderPageNumber();
                }
            }, 800);
        }
    }

    /**
     * Space before a page: the larger of its centring space and the previous page's, so neighbours
     * never overlap. Missing pages are created first.
     */
    private int getPageLeftSpace(int pageIndex) {

        PDFPage page = mPages[pageIndex];
        if (page == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0,
                    0);
            page = mPages[pageIndex];
        }
        // The first page has no previous page.
        if (pageIndex == 0) {
            return getPageSpace(page);
        } else {
            PDFPage prevPage = mPages[pageIndex - 1];
            if (prevPage == null) {
                checkAndInitPage(mPdfDocument, pageIndex - 1, 0,
                        0);
                prevPage = mPages[pageIndex - 1];
            }

            return Math.max(getPageSpace(page),
                    getPageSpace(prevPage));
        }
    }

    /**
     * Half the width left over when the page is at its fit scale, plus 1, but at least 12 × that
     * scale. A visible width of 1000 and fitted page width 800 at scale 1 give 101.
     */
    private int getPageSpace(PDFPage page) {
        final float scale = getPageScale(page.getPageNumber());
        final int SPACE = (int) (12.f * scale);
        final int pageWidthWithScale = (int) (page.getSizeX() * scale);
        return (mVisibleRect.width() - pageWidthWithScale) / 2 > SPACE ? (mVisibleRect.width() - pageWidthWithScale) / 2 + 1
                : SPACE;
    }

    private void setPresentationPage() {
        setPresentationPage(this.getWidth());
    }

    /**
     * Corrects the visible start page by one using the page centre: a centre left of the scroll
     * moves forward, a centre past the view moves back. The index is then clamped.
     */
    private void setPresentationPage(int width) {
        if (mVisiblePageStartIndex < 0) {
            return;
        }
        // Horizontal centre of the current start page.
        final int x = (mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2;

        if (x < getScrollX() && mVisiblePageStartIndex < mPages.length - 1) {
            mVisiblePageStartIndex++;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----" + " Corrected 1 mVisiblePageStartIndex left:" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().left) + "   right=" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().right));
        } else if (x > getScrollX() + width
                && mVisiblePageStartIndex > 0) {
            mVisiblePageStartIndex--;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----" + "  Corrected 2 mVisiblePageStartIndex left:" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().left) + "   right=" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().right));
        }

        // Kept inside the array.
        mVisiblePageStartIndex = Math.min(mVisiblePageStartIndex, mPages.length - 1);
        mVisiblePageStartIndex = Math.max(mVisiblePageStartIndex, 0);
    }

    /**
     * Shows the accept view on the last page when confirmation is required; the context must be an
     * Activity with that view.
     */
    private void showConfirmationIfNeeded(int pageIndex) {
        if (pageIndex == mPageCount - 1 && mReadConfirmationRequired) {
            Activity activity = (Activity)getContext();
            activity.findViewById(R.id.read_confirmation_accept_view).setVisibility(View.VISIBLE);
        }
    }

    /** Get page and auto get width and height to calculate zoom ratio.
     *  @param pageIndex Page index.
     *  @return Zoom ratio.
     */
    private float getPageScale(int pageIndex) {

        // Creates the page when missing.
        PDFPage page = mPages[pageIndex];

        if (page == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0, 0);
            page = mPages[pageIndex];
        }

        // Scroll mode fits the width; presentation mode fits the whole page. A base of 1000 × 1500
        // and a page of 500 × 800 give 2 for scroll and 1.875 for presentation.
        float ratioW = getBaseWidth() / page.getSizeX();
        float ratioH = getBaseHeight() / page.getSizeY();
        return (mPresentationMode? Math.min(ratioW, ratioH): ratioW);
    }

    /**
     * Finds a link under the touch, trying the point and then points 50 screen px left, right,
     * below and above in page units. It jumps to an inner page, or asks before opening an outer
     * URL. Returns true when a link was handled.
     */
    private boolean handleLink(MotionEvent event) {
        if (mPdfDocument == null) {
            return false;
        }
        // Off-page taps fall back to the first visible page.
        int linkPage = getPageIndexforTouchCoordinates(event.getX(), event.getY());
        if (linkPage < 0) {
            linkPage = mVisiblePageStartIndex;
        }
        Rect displayRect = mPages[linkPage].getDisplayRect();
        float offsetX = event.getX() + getScrollX() - displayRect.left;
        // Page coordinates with y counted from the page bottom.
        float offsetY = displayRect.bottom  - displayRect.top - (event.getY() + getScrollY() - displayRect.top);
        float x = PageScreenConvertor.getCoordinateFromScreenToPage(offsetX, mScaleFactor);
        float y = PageScreenConvertor.getCoordinateFromScreenToPage(offsetY, mScaleFactor);

        // 0 means no link at that point.
        long linkInfo = mPdfDocument.getLinkAtPoint(linkPage, (int)x, (int)y);

        if (linkInfo == 0) {
            // 50 screen px in page units; at scale 2 that is 25.
            int offX = (int) (50/mScaleFactor);
            linkInfo = mPdfDocument.getLinkAtPoint(linkPage, Math.max(0, (int)x - offX), (int)y);
            if (linkInfo == 0) {
                linkInfo = mPdfDocument.getLinkAtPoint(linkPage, (int)x + offX, (int)y);
                if (linkInfo == 0) {
                    linkInfo = mPdfDocument.getLinkAtPoint(linkPage, (int)x, Math.max(0, (int)y - offX));
                    if (linkInfo == 0) {
                        linkInfo = mPdfDocument.getLinkAtPoint(linkPage, (int)x, (int)y + offX);
                        if (linkInfo == 0) {
                            return false;
                        }
                    }
                }
            }
        }

        long linkDest = mPdfDocument.getLinkDest(linkInfo);
        // 1: link to a page of this document
        if (linkDest == 1) {
            // Target page index for an inner link.
            final int nPage = mPdfDocument.getLinkInnerPage(linkInfo);
            // The scale goes back to the fit before the jump.
            mScaleFactor = mOrigScaleFactor;
            boolean isPresentation = mPresentationMode;
            // Scroll mode passes through presentation mode and back, which lays out every page
            // before the jump.
            if (!isPresentation) {
                setPresentationMode(true);
            }
            // A running page turn is stopped first.
            if (isPresentation && !isZoomed()) {
                stopScroller();
            }
            gotoPage(nPage, 0, 0);
            // After 1 s the visible range is pinned to the target page and its number shown.
            if (isPresentation && !isZoomed()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVisiblePageEndIndex = mVisiblePageStartIndex = nPage;
                        mPageNumberWindow
                                .showPageNumber(getContext(), nPage + 1, mPageCount, true);

                    }
                }, 1000);
            }
            if (!isPresentation) {
                setPresentationMode(false);
            }


            // Inner links are always handled.
            return true;
        } else if (linkDest == 3) {
            // 3: link to an outer URL
            if (GDUtils.isFenveRaApp(getContext())) {
                // In this app variant, a provider of the open-url service is needed; without one a
                // toast is shown and the tap is consumed.
                Vector<GDServiceProvider> svcs = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                if (svcs == null || svcs.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            // Outer URL of the link.
            final String url = mPdfDocument.getLinkOuterDest(linkInfo);

            // The user must confirm or cancel; the dialog cannot be dismissed otherwise.
            new AlertDialog.Builder((Activity)getContext())
                    .setTitle(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_title_txt))
                    .setMessage(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_message_txt, url))
                    .setPositiveButton(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_positive_button_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The provider is looked up again at click time.
                                    if (GDUtils.isFenveRaApp(getContext())) {
                                        Vector<GDServiceProvider> svcs = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                                        if (svcs == null || svcs.isEmpty()) {
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // The URL is sent to the first provider found.
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("url", url);
                                        try {
                                            // Asks for the peer to come to the foreground.
                                            GDServiceClient.sendTo(svcs.get(0).getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0", "open", params, null, GDICCForegroundOptions.PreferPeerInForeground);

                                        } catch (GDServiceException e) {
                                            WDLog.getLog().printStackTrace(e);
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Other variants open the URL with an ACTION_VIEW intent;
                                        // failures show a toast.
                                        try{
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            ((Activity)getContext()).startActivity(i);
                                        }catch (Exception e){
                                            WDLog.getLog().printStackTrace(e);
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }).setNegativeButton(((Activity)getContext()).getString(R.string.cancel), null)
                    .setCancelable(false)
                    .show();

            // Outer links are always handled.
            return true;
        }

        // Other link kinds are not handled.
        return false;
    }

    /**
     * Refresh with no delay.
     */
    public void forceRefresh() {
        forceRefresh(0);
    }

    /**
     * After the delay, clears the bitmap, relays out and invalidates.
     */
    public void forceRefresh(long delayMili) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageCanvas.drawColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
                layoutVisiblePages(true, false);
                invalidate();
            }
        }, delayMili);
    }

    /**
     * Shows the refresh overlay and hides it on the next message, which covers work done in
     * between.
     */
    private void hardRefresh() {
        Activity activity = (Activity)getContext();
        activity.findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                Activity activity = (Activity)getContext();
                activity.findViewById(R.id.refresh_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts one preloading pass unless one is running. It records the visible range and scale,
     * then renders visible pages from last to first and neighbours in the order +1, -1, +2, -2,
     * +3, -3. The pass stops at the first failure or when range or scale change, and clears the
     * guard on every exit.
     */
    private void loadPagesToCache() {
        synchronized (this) {
            // A running pass makes this call return at once.
            if (bInCachLoading) {
                return;
            } else {
                bInCachLoading = true;
                // Snapshot compared by LoadPageToCache to detect a scroll or zoom.
                int nRenderedPageStartIndex = mVisiblePageStartIndex;
                int nRenderedPageEndIndex = mVisiblePageEndIndex;
                float nScaleFactor = mScaleFactor;
                // Zoomed presentation preloads only visible pages.
                final boolean bIsInPresentationZoom = mPresentationMode && isZoomed();
                WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache for pages: " + mVisiblePageStartIndex + "-" + mVisiblePageEndIndex);

                // Runs on the next message, after the current draw.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache in post");
                        // Pages are gone after cleanup.
                        if (mPages == null) {
                            synchronized (this) {
                                bInCachLoading = false;
                            }
                            return;
                        }
                        // Single-page documents skip preloading.
                        if (mPages.length > 1) {
                            for (int i=mVisiblePageEndIndex; i>=mVisiblePageStartIndex; i--) {
                                if (!LoadPageToCache(i, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor)) {
                                    synchronized (this) {
                                        bInCachLoading = false;
                                    }
                                    return;
                                }
                            }
                            // Neighbours are skipped when zoomed in presentation mode.
                            if (bIsInPresentationZoom) {
                                synchronized (this) {
                                    bInCachLoading = false;
                                }
                                return;
                            }
                            // Pages are loaded alternately after and before the visible range, up
                            // to three each way.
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
                        // Every path clears the guard so the next pass can start.
                        synchronized (this) {
                            bInCachLoading = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Renders one page at the current scale for preloading. Returns false when pages are gone, the
     * visible range or scale changed since the pass began, the page has zero size, or rendering
     * throws.
     */
    private boolean LoadPageToCache( int nPageToCache, int nRenderedPageEndIndex, int nRenderedPageStartIndex, float nScaleFactor ) {
        if (mPages == null) {
            return false;
        }
        // Any change since the pass began ends it.
        if ((nRenderedPageEndIndex != mVisiblePageEndIndex) || (nRenderedPageStartIndex != mVisiblePageStartIndex)
                || nScaleFactor != mScaleFactor) {
            return false;
        }
        // Holds the page bitmap's lock, as drawing does.
        synchronized (mPageBitmap) {
            checkAndInitPage(mPdfDocument, nPageToCache, 0, 0);
            mPages[nPageToCache].loadPageDimensions(mPdfDocument);
            // A 0 × 0 page has not loaded its dimensions.
            if (mPages[nPageToCache].getSizeX() == 0 && mPages[nPageToCache].getSizeY() == 0) {
                return false;
            }
            try {
                Canvas canvas = new Canvas();
                int saveCount = canvas.save();
                // Renders the page's whole display rect.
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
     * Paints the background over the bands around each visible page. In presentation mode these
     * are the side spaces and the areas above and below. In scroll mode they are the spacing above
     * and below and the strips left and right.
     */
    private void redrawBackground(Canvas canvas) {
        for (int i = mVisiblePageEndIndex; i >= mVisiblePageStartIndex; i--) {
            if (mPages[i] != null) {
                Rect rc = mPages[i].getDisplayRect();
                Rect coverT = new Rect();
                Rect coverB = new Rect();
                Rect coverL = new Rect();
                Rect coverR = new Rect();

                // Presentation: side spaces, plus everything above and below the page.
                if (mPresentationMode) {
                    coverL.set(rc.left - getPageSpace(mPages[i]), rc.top, rc.left, rc.bottom);
                    coverR.set(rc.right, rc.top, rc.right + getPageSpace(mPages[i]), rc.bottom);
                    coverT.set(mVisibleRect.left, mVisibleRect.top, mVisibleRect.right, rc.top);
                    coverB.set(mVisibleRect.left, rc.bottom, mVisibleRect.right, mVisibleRect.bottom);
                } else {
                    // Scroll mode: spacing above and below the page.
                    coverL.set(rc.left, rc.top - (int) getPageSpacingForCurrentScale(), rc.right, rc.top);
                    coverR.set(rc.left, rc.bottom, rc.right, rc.bottom + (int) getPageSpacingForCurrentScale());
                    // Scroll mode: visible area left and right of the page.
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

    /**
     * The two-argument prepareForDocument does the work.
     */
    @Override
    public void prepareForDocument(FoxitDoc doc) {
        // nothing to do
    }

    /**
     * True when any page has an annotation, after processing for rendering, that is not marked
     * deleted.
     */
    public boolean haveAnnotations() {
        if (mPages == null) {
            return false;
        }
        boolean bHaveAnnotations = false;
        for (int i=0; i<mPages.length; i++) {
            List<Annotation> annotations = mPageAnnotationsCache.getAnnotationsForPage(i);
            if (annotations != null && !annotations.isEmpty()) {
                // Annotations are filtered the same way as for drawing.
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

    /**
     * Ignores the context and returns 1000.
     */
    public int getThumbSize(Context context) {
        return 1000;
    }

    /**
     * Taps in create mode: the eraser erases at the tap, and text comment creates a comment, then
     * leaves create mode.
     */
    private class CreateAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Taps between pages are ignored.
            ViewerInteractionEvent interactionEvent = translateEvent(event);
            boolean handled = false;

            if(interactionEvent != null && isStateCreate()) {
                // The tap pairs with itself as a one-point erase.
                if( mCreateAnnotationType == AnnotationType.ERASER) {
                    handled = eraseIfNeeded(interactionEvent, interactionEvent);
                }
                if( mCreateAnnotationType == AnnotationType.TEXT_COMMENT) {
                    handled = onCreateAnnotation(AnnotationType.TEXT_COMMENT, event.getX(), event.getY());
                    // Create mode ends even when creation fails.
                    setStateCreate(false, AnnotationType.NONE) ;
                }
            }

            // Redraws only when something changed.
            if (handled) {
                redrawScreenContent(false);
            }

            return handled;
        }
    }

    /**
     * Reloads the annotation cache in the background, then loads annotations for the pages visible
     * at start and redraws.
     */
    public class AnnotationReloader extends AsyncTask<Void, Void, Void> {
        /**
         * Pages captured on the UI thread; the background step never reads mPages.
         */
        private final List<PDFPage> mReloadPages = new ArrayList<>();
        private boolean mHasPages;

        @Override
        protected void onPreExecute() {
            // The visible pages are captured on the UI thread before the background work starts.
            mHasPages = mPages != null && mPages.length > 0;
            // The range is read only when pages exist.
            if (mHasPages) {
                // The start is clamped to 0, and the end to the array.
                for (int i = Math.max(0, mVisiblePageStartIndex); i <= mVisiblePageEndIndex && i < mPages.length; i++) {
                    mReloadPages.add(mPages[i]);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skipped when the cache or pages are missing.
            if(mPageAnnotationsCache != null && mHasPages) {
                // Reloads from storage first, then loads each captured page.
                mPageAnnotationsCache.reloadAnnotations();

                // Annotation loads are keyed by the active account's mail.
                String uniqueID = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);

                for (PDFPage page : mReloadPages) {
                    mPageAnnotationsCache.checkAndLoadAnnotations(page, uniqueID);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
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
     * Sets line end styles on the given line, when there is one, and as defaults. Ordinals are
     * stored as floats to match how initAnnotationParams reads them.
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
        // Ordinals stored as floats.
        editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje", getContext()), mStraightLineBeginEdjeType.ordinal());
        editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje", getContext()), mStraightLineEndEdjeType.ordinal());
        editor.commit();
    }

    /**
     * Fills result with two opposite vectors along the segment from point 0 to point 1, each
     * deltaLength long. Index 0 points backward and index 1 points forward. For (0,0) to (3,4) with
     * deltaLength 10, the length is 5, giving (-6,-8) and (6,8). With other than two points or a
     * zero length, both stay as constructed.
     */
    public static void getDeltas(List<PointDto> lstPoints, int deltaLength, List<PointDto> result) {
        // Any earlier content is cleared.
        result.clear();
        PointDto point1 = new PointDto();
        PointDto point2 = new PointDto();
        // Index 0 is the backward vector and index 1 the forward one.
        result.add(point2);
        result.add(point1);

        if (lstPoints.size() == 2) {
            int length = (int) Math.sqrt((lstPoints.get(1).getX() - lstPoints.get(0).getX()) * (lstPoints.get(1).getX() - lstPoints.get(0).getX())
                    + (lstPoints.get(1).getY() - lstPoints.get(0).getY()) * (lstPoints.get(1).getY() - lstPoints.get(0).getY()));
            if(length > 0) {
                // Integer arithmetic truncates: (0,0) to (1,2) has length sqrt(5), cut to 2, so a
                // length of 30 gives (15,30).
                point1.setX( (lstPoints.get(1).getX() - lstPoints.get(0).getX()) * deltaLength / length);
                point1.setY((lstPoints.get(1).getY() - lstPoints.get(0).getY()) * deltaLength / length);
                point2.setX(-point1.getX());
                point2.setY(-point1.getY());
            }
        }
    }

    /**
     * Pads each axis by 50 on both sides when it is narrower than 50, keeping the corner order. x1
     * 100 and x2 120 become 50 and 170.
     */
    private Rectangle GetAnnotationMinRect(AbsBaseAnnotation baseAnno) {
        Rectangle rect = baseAnno.getRectangle();
        int nLineWidth = 50;
        // Width under 50 is padded.
        if(Math.abs( rect.getX1() - rect.getX2() ) < nLineWidth) {
            if(rect.getX1() < rect.getX2()) {
                rect = new Rectangle(rect.getX1()-nLineWidth, rect.getY1(), rect.getX2()+nLineWidth, rect.getY2());
            }
            else {
                rect = new Rectangle(rect.getX1()+nLineWidth, rect.getY1(), rect.getX2()-nLineWidth, rect.getY2());
            }
        }
        // Height under 50 is padded the same way.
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

    /**
     * Tells the listener, then marks the tapped line with a negative sum to show selection rather
     * than move mode; the edit state starts fresh.
     */
    public void onStraightLineTap(ViewerInteractionEvent interactionEvent, StraightLine straightLine, Rect rect) {
        getAnnotationListener().onStraightLineTap(interactionEvent, straightLine, rect);
        nEditedStraightLine = (int)straightLine.getRectangle().getX1() + (int)straightLine.getRectangle().getX2()
                + (int)straightLine.getRectangle().getY1() + (int)straightLine.getRectangle().getY2();
        // Negative marks a tapped line; setMoveAnnotationMode uses a positive sum.
        nEditedStraightLine *= (-1);
        mEditStraightLineState = 0;
        invalidate();
    }

    public int getnEditedStraightLine() {
        return nEditedStraightLine;
    }

    /**
     * Clears the mark and redraws, except while a line is in move mode.
     */
    public void resetnEditedStraightLine() {
        if (mMoveStraighLineAnno) {
            return;
        }
        nEditedStraightLine = 0;
        invalidate();
    }

    /**
     * True when the orientation flipped between the two sizes; equal sides count as neither.
     */
    private boolean isChangePortrateLandscape( int oldw, int oldh, int w, int h) {
        if((oldw > oldh && w < h) || (oldw < oldh && w > h)) return true;
        return false;
    }

    /**
     * Scroll and presentation taps.
     */
    private class DocumentGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 1. handles a tapped link
         * 2. lets the layers handle the tap
         * 3. otherwise toggles the menu and action bar visibility
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Links are checked before layers.
            ViewerInteractionEvent interactionEvent = translateEvent(e);
            if (handleLink(e)) {
                return true;
            }

            boolean layerHandledTap = false;

            if (null != interactionEvent) {
                // In full-screen tap mode, layers get no taps.
                if (!mInPresentationTap) {
                    layerHandledTap = LayerManager.onTap(ValnoRoPDFView.this, interactionEvent,
                                                         mPages[interactionEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache,
                                                         mPresentationMode);
                }
                // A tap handled by a layer also sets the full-screen tap flag.
                if (layerHandledTap) {
                    // A layer handled the tap, so redraw the screen content to show its changes
                    redrawScreenContent(false);
                    mInPresentationTap = true;
                } else {
                    // No layer handled the tap: toggle the menu bars and, in presentation mode,
                    // settle on the current presentation page.
                    ((Activity) getContext()).findViewById(R.id.layout_menu_bars).setVisibility(mInPresentationTap ? VISIBLE : GONE);

                    // Unzoomed presentation settles on one page: scroll past the previous page if
                    // it still shows, fix the start index and record it.
                    if (mPresentationMode && !isZoomed()) {

                        // scroll past the previous page if it is still visible
                        if (mVisiblePageStartIndex > 0
                                && mPages[mVisiblePageStartIndex - 1].getDisplayRect().right >= getScrollX()) {
                            // Scrolls 1 px past the previous page's right edge.
                            ValnoRoPDFView.super.scrollBy(mPages[mVisiblePageStartIndex - 1].getDisplayRect().right - getScrollX() + 1, 0);
                            WDLog.getLog().debug(ValnoRoPDFView.class, "----- after scrollSmoothlyX page=" + mVisiblePageStartIndex);
                        }
                        setPresentationPage();
                        mSizeChangePage = mVisiblePageStartIndex;
                    }


                    // Already full screen: show the bars and system UI, then clear the flag after
                    // the current message.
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
                        // Entering full screen re-anchors at the settled page and records it.
                        if (mPresentationMode && !isZoomed()) {
                            setPresentationPage();
                            changeReferencePage(mVisiblePageStartIndex);
                            mSizeChangePage = mVisiblePageStartIndex;
                        }
                        
                        if(mOnSearchActionHooks!= null)
                            mOnSearchActionHooks.hideKeyboard();

                        ((AbstractBaseRoboSherlockFragmentActivity) getContext()).getSupportActionBar().hide();
                        View decorView = ((Activity) getContext()).getWindow().getDecorView();
                        // The flag is set before the size changes the UI switch causes.
                        mInPresentationTap = true;
                        decorView.setBackgroundColor(Color.GRAY);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // The size-change handlers count this down before relaying out.
                        mInTapEnlargeScrren = 2;
                    }
                }
            }
            // True only when a layer handled the tap.
            return layerHandledTap;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When zoomed, scale back to fit the reference page.
            if (isZoomed() && mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {

                // Refits to the reference page, then returns to the visible start page with the
                // new fit.
                setScaleToFitPage(mPages[mLastReferencePage]);
                gotoPage(mVisiblePageStartIndex, 0.0F, 0.0F);
                hardRefresh();
            }
            // Returns false after any refit too.
            return false;
        }
    }
}
