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

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer{

    private static final String TAG = ValnoRoPDFView.class.getName();
    private static final int INVALID_POINTER_ID = -1;
    boolean bNeedRelayout = true;
    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private ValnoRoAPIClient mAPIClient;

    public static final int EDJE_MARK_RADIUS    = 30;
    /**
     * This is two pixels wider than the edge mark radius, 30 + 2 = 32.
     */
    public static final int EDJE_RADIUS    = EDJE_MARK_RADIUS+2;
    public static final int LINK_TAP_RADIUS           = 50;
    public static final int MIN_SRAIGHT_LINE          = 20;

    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_X  = 1;
    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_Y  = 1;

    private int nEditedStraightLine = 0;

    private final int mTouchSlop;
    private int mActivePointerId = INVALID_POINTER_ID;

    private VelocityTracker mVelocityTracker;

    private final Rect mVisibleRect;
    private final Rect mScaleBitmapVisibleRegion;
    public Rect   mPageDisplayRect = null;

    private float mScaleFactor                  = 1.0f;
    private float mZoomPivotX;
    private float mZoomPivotY;
    private float mZoomPivotScaleFactor;
    private float mMinimumScaleFactor           = 1.0f;

    private int mPageCount;
    private int mCurrentPageNumber              = -1;
    private PageRegionCache mPageRegionCache;
    private PageAnnotationCache mPageAnnotationsCache;

    private float mPosX;
    private float mPosY;

    int mVisiblePageStartIndex                  = -1;
    int mVisiblePageEndIndex                    = -1;
    private int mMaxRightScrollLimit = 0;
    private int mMaxBottomScrollLimit = 0;
    private final Canvas mPageCanvas;
    private final Scroller mScroller;
    private int mLastReferencePage;
    private Paint mPaintWithFilterFlag;
    private TextPaint mTextPaint;
    private Paint mBorderPaint;
    private Paint mAnotationsPaint;
    private Paint mBgPaint;
    private Paint mSearchHighlightPaint;
    private boolean mReadConfirmationRequired = false;
    private int mNewAnnoVrtualIdx = -1;
    private boolean isState_Create;
    private boolean isAnnotationDetected;
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private int mAnnotationColor;
    private int mAnnotationLineWidth;
    private float mAnnotationLineOpacity;
    private int mAnnotationStraightLineWidth;
    private float mAnnotationStraightLineOpacity;
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;
    private boolean mForceScaledRedendering;

    private int mCreateHighlightPageIndex = -1;

    private int mCreateHighlightCharStartIndex;
    private int mCreateHighlightSelCharCount;

    private PageNumberWindow mPageNumberWindow;

    private Rectangle mBuildFreeDrawRectangle;
    private int mStrokePointSkipCnt;

    private boolean mMoveStraighLineAnno;
    private boolean mMoveFreeDrawingAnno;

    private float mDownPosX;
    private float mDownPosY;

    private Annotation mMovingAnnotation;

    private boolean isAnnoMoved;

    private StraightLine mAnnoStraightLinegInitialMvValues;       // snapshot of annotation values before moving the annotation
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;          // snapshot of annotation values before moving the annotation

    private boolean mPauseFreeDrawingAnno;
    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;

    private List<WatermarkItem> mWatermarkList = null;

    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    private ViewerInteractionEvent mPrevEraseEvent = null;

    private PageTaskWorker mPageRegionTaskWorker;
    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

    private boolean mDocumentReady;

    private Toast mAlertToast;
    private boolean mPresentationMode = false;
    private float mOrigScaleFactor = 1.0f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = Color.GRAY;
    private boolean mStartPresentation = false;

    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    private boolean mInPresentationTap = false;
    private int mSizeChangePage = -1;
    private int mInTapEnlargeScrren = 0;


    private long mLastScaleEndTime;
    private Handler mGotoPageHandler = null;

    private int mThumbSize = 1000;
    /**
     * Volatile makes a write to this flag visible to any thread that reads it.
     */
    private volatile boolean bInCachLoading = false;

    public interface OnSearchActionHooks{
        void onSearchResult(int totalCount);
        void onSearchNextResult(int totalCount);
        void onSearchPreviousResult(int totalCount);
        void onSearchCancel();
        void hideKeyboard();
    }

    public interface OnMoveAnnotationHostListener {
        void onActionUpForFreeDrawingAnno(FreeDrawing oldAnno, FreeDrawing newAnno);
        void onActionUpForStraitLineAnno(StraightLine oldAnno, StraightLine newAnno);
    }

    private OnSearchActionHooks mOnSearchActionHooks;
    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;

    private DocumentGestureListener mTouchGestureListener = new DocumentGestureListener();

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                postHandlePageScaleCompleted(true);
                post(mRedrawScreen);
            } catch (Exception e) {
                // scaling errors are ignored
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            try {
                float previousScaleFactor = mScaleFactor;
                clearPendingCallbacks();
                cancelTouch();
                mZoomPivotX = 0;
                mZoomPivotY = 0;
                // The scale at gesture start is the base for the first onScale ratio.
                mZoomPivotScaleFactor = mScaleFactor;
                mScaleBitmapScaleFactor = mScaleFactor;
                mZoomPivotX = detector.getFocusX();
                mZoomPivotY = detector.getFocusY();
                // In presentation mode, snap to the presentation page before zooming in from the
                // unzoomed state.
                if (mPresentationMode && !isZoomed()) {
                    setPresentationPage();
                }
                // Zooming is anchored to the first visible page.
                changeReferencePage(mVisiblePageStartIndex);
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
                // Steps under 0.015 are dropped and onScale returns false, so ScaleGestureDetector
                // keeps accumulating the pinch until the change is large enough to apply.
                if (Math.abs(mScaleFactor - newScale) >= 0.015f) {
                    // limit the change per step to +25% / -20%
                    float stepScale = newScale > mScaleFactor
                            ? Math.min(newScale, mScaleFactor * 1.25f)
                            : Math.max(newScale, mScaleFactor * 0.8f);
                    // The result always stays between the fit-to-page minimum and 10. For example,
                    // at 2.0 a request for 3.0 becomes 2.5 after the 25% step cap.
                    float boundedScale = Math.max(mMinimumScaleFactor, Math.min(stepScale, 10.0f));
                    setScaleFactor(boundedScale);
                    float pivotX = mZoomPivotX;
                    float pivotY = mZoomPivotY;
                    // The ratio is taken against mZoomPivotScaleFactor, which is rebased after
                    // every applied step, so each step scales only by its own increment.
                    float ratio = mScaleFactor / mZoomPivotScaleFactor;
                    float scaledScrollX = getScrollX() * ratio;
                    float ratioDelta = ratio - 1.0f;
                    // This keeps the content under the focus point fixed on screen. With scrollX
                    // 100, pivot 200 and ratio 1.25, the new x is 100*1.25 + 200*0.25 = 175, and
                    // the point that sat at 200 on screen is still at 200.
                    float newPosY = getScrollY() * ratio + pivotY * ratioDelta;
                    // X is always clamped to the left limit. Y is clamped to the top limit only in
                    // presentation mode.
                    float newPosX = Math.max(getLeftLimit(), scaledScrollX + pivotX * ratioDelta);
                    if (mPresentationMode) {
                        newPosY = Math.max(getTopLimit(), newPosY);
                    }
                    mKeepExistingBackground = true;
                    // An unchanged position produces no scroll, so the visible pages are laid out
                    // here directly.
                    if (newPosX == getScrollX() && newPosY == getScrollY()) {
                        layoutVisiblePages(true, false);
                    } else {
                        // This calls the superclass scrollTo directly, bypassing any override of
                        // scrollTo in this class.
                        ValnoRoPDFView.super.scrollTo((int) newPosX, (int) newPosY);
                    }
                    // Rebase the pivot onto the applied scale and the current focus, so the next
                    // step is relative to this one.
                    mZoomPivotScaleFactor = mScaleFactor;
                    mZoomPivotX = detector.getFocusX();
                    mZoomPivotY = detector.getFocusY();
                    return true;
                }
            } catch (Exception e) {
                // scaling errors are ignored
            }
            return false;
        }
    };

    private Runnable mRedrawDirtyRegion = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(true);
        }
    };

    private Runnable mRedrawScreen = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(false);
        }
    };

    private Runnable mHandleSizechanged = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                float pivotX = mZoomPivotX;
                float pivotY = mZoomPivotY;
                // This uses the same focus-preserving formula as onScale, applied once with the
                // accumulated ratio since mZoomPivotScaleFactor.
                float newPosX = getScrollX() * (mScaleFactor / mZoomPivotScaleFactor)
                        + pivotX * (mScaleFactor / mZoomPivotScaleFactor - 1.0f);
                float newPosY = getScrollY() * (mScaleFactor / mZoomPivotScaleFactor)
                        + pivotY * (mScaleFactor / mZoomPivotScaleFactor - 1.0f);
                float limitedPosX = Math.max(getLeftLimit(), newPosX);
                if (mPresentationMode) {
                    newPosY = Math.max(getTopLimit(), newPosY);
                }
                // Outside presentation mode, each size-change pass decrements mInTapEnlargeScrren.
                // Only when it reaches 0 is the background repainted and the layout redone 200 ms
                // later. Presentation mode clears the counter at once and schedules nothing.
                if (mInTapEnlargeScrren > 0) {
                    if (mPresentationMode) {
                        mInTapEnlargeScrren = 0;
                    } else {
                        mInTapEnlargeScrren--;
                        mZoomPivotX = 0;
                        mZoomPivotY = 0;
                    }
                    if (!mPresentationMode && mInTapEnlargeScrren == 0) {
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
                if (limitedPosX == getScrollX() && newPosY == getScrollY()) {
                    layoutVisiblePages(true, false);
                } else {
                    ValnoRoPDFView.super.scrollTo((int) limitedPosX, (int) newPosY);
                }
                // After a resize in unzoomed presentation mode, return to the page recorded in
                // mSizeChangePage.
                if (mPresentationMode && !isZoomed()) {
                    gotoPage(mSizeChangePage, 0, 0);
                }
                // Clear the pivot so a later pass does not reuse this focus point.
                mZoomPivotX = 0;
                mZoomPivotY = 0;
            }
        }
    };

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

    private Runnable mLayoutVisiblePages = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
            }
        }
    };

    private PageTaskWorker.TaskStatusListener mPDFPageTaskCompletionListener = new PageTaskWorker.TaskStatusListener() {
        @Override
        public void onPageRegionLoaded(PageBitmapRegion region) {
            // The copy is needed because Rect.intersect modifies its receiver. Regions rendered at
            // a different scale, or lying off screen, are ignored, so stale tiles from an earlier
            // zoom level are never marked dirty.
            if (new Rect(region.regionRect).intersect(mVisibleRect) && region.scaleFactor == mScaleFactor) {
                markPageRegionDirty(region);
                // Only the first accepted region sets mPageDisplayRect. Later regions leave it
                // unchanged.
                if (mPageDisplayRect == null) {
                    mPageDisplayRect = region.pageDisplayRect;
                }
            }
        }

        @Override
        public void onPageDimensionLoaded(int pageIndex, boolean loaded) {
            postLayoutScreenContent();
        }

        @Override
        public void onSearchResultListener(final int searchOPCode, final int resultCount,
                final List<EMBJavaSupport.RectangleF> resultRectangles) {
            // View.post moves result handling onto the UI thread, whichever thread delivers the
            // callback.
            ValnoRoPDFView.this.post(new Runnable() {
                @Override
                public void run() {
                    handleSearchResult(searchOPCode, resultCount, resultRectangles);
                }
            });
        }

        @Override
        public void onPageLoadedToCache() {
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

    public ValnoRoPDFView(final Context context, final AttributeSet attrs, final int defStyle, boolean presentationMode) {
        super(context, attrs, defStyle);
        mThumbSize = getThumbSize(context);
        mPresentationMode = presentationMode;
        mVisibleRect = new Rect();
        mScroller = new Scroller(getContext());
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mGestureDetector = new GestureDetector(getContext(), mTouchGestureListener);
        mCreateAnnoGestureDetector = new GestureDetector(getContext(), mTouchCreateAnnoGestureListener);
        // The region cache and the annotation cache share the same size from getCacheSize().
        mPageRegionCache = new PageRegionCache(getCacheSize());
        mPageAnnotationsCache = new PageAnnotationCache(getCacheSize());
        mPageCanvas = new Canvas();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mPageNumberWindow = new PageNumberWindow(context);

        mKeepExistingBackground = false;
        mScaledBitmapPageRegions = new SparseArray<>();
        this.mScaleBitmapVisibleRegion = new Rect();

        // A single Toast instance is created here and kept for reuse.
        mAlertToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);

        lsCreateHighlightAnnotations = new ArrayList<>();

        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14.0f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.GREEN);

        mPaintWithFilterFlag = new Paint();
        mPaintWithFilterFlag.setAntiAlias(true);
        mPaintWithFilterFlag.setFilterBitmap(true);
        mPaintWithFilterFlag.setDither(true);

        mAnotationsPaint = new Paint();
        mAnotationsPaint.setARGB(50, 0, 0, 255);

        mSearchHighlightPaint = new Paint();
        mSearchHighlightPaint.setColor(getContext().getResources().getColor(R.color.highlight_search_result2));

        mDonotLayoutOnScroll = false;
        mBgPaint = new Paint();
        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
    }

    /**
     * A page is created only when its slot is empty, so pageW and pageH are ignored for a page
     * that already exists. nPageIdx must be a valid index into mPages.
     */
    private PDFPage checkAndInitPage(FoxitDoc pdfDocument, int nPageIdx, float pageW, float pageH) {
        if (mPages != null && mPages.length > nPageIdx && mPages[nPageIdx] == null) {
            mPages[nPageIdx] = new PDFPage(nPageIdx, pageW, pageH, mPageRegionCache, mPageRegionTaskWorker, mPdfDocument.getRotationAngle(nPageIdx));
        }
        return mPages[nPageIdx];
    }

    @Override
    public void prepareForDocument(FoxitDoc pdfDocument, boolean continueWithPreviousCache) {
        mPdfDocument = pdfDocument;
        mPageCount = pdfDocument.CountPages();
        reset();
        if(mPageCount > 0) {
            mPages = new PDFPage[mPageCount];
            // The previous worker is cleaned up before being replaced, so it does not keep working
            // for the old document.
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.cleanup();
            }
            String docAccountEmailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);
            mPageRegionTaskWorker = new PageTaskWorker(this, mPageRegionCache, mPageAnnotationsCache, mPDFPageTaskCompletionListener, mPages, docAccountEmailAddress ,mThumbSize);
            mPageRegionTaskWorker.setPDFDocument(pdfDocument, continueWithPreviousCache);
            setInitialPage(0);
        }
    }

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
     * The reference page is clamped to [0, mPageCount - 1], and that page plus one neighbour on
     * each side is prepared. With 5 pages, an initial page of 9 gives reference page 4 and loads
     * pages 3 to 4. This requires mPageCount > 0.
     */
    private void setInitialPage(int initialPage) {
        mLastReferencePage = Math.max(0, Math.min(initialPage, mPageCount - 1));

        final int leftPage = Math.max(0, mLastReferencePage - 1);
        final int rightPage = Math.min(mPageCount - 1, mLastReferencePage + 1);

        final String docAccountEmailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);

        for (int i = leftPage; i <= rightPage; i++) {
            checkAndInitPage(mPdfDocument, i, 0, 0);
            mPages[i].loadPageDimensions(mPdfDocument);
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.checkAndLoadPageThumb(i);
                mPageRegionTaskWorker.checkAndLoadAnnotations(i, docAccountEmailAddress);
            }
        }
        setScaleToFitPage(mPages[mLastReferencePage]);
    }

    /**
     * The fit scale also becomes the minimum scale, so pinching can never zoom out beyond the
     * fitted page. mOrigScaleFactor records the value actually set by setScaleFactor.
     */
    public void setScaleToFitPage(PDFPage page) {
        float scaleW = getPageScale(page.getPageNumber());
        setScaleFactor(scaleW);
        mOrigScaleFactor = mScaleFactor;
        mMinimumScaleFactor = scaleW;
    }

    /**
     * Only scale and position are reset. The minimum scale, pages and caches are left as they are.
     */
    public void reset(){
        mScaleFactor = 1.0f;
        mPosX = 0;
        mPosY = 0;
    }

    private Bitmap mScaledBitmap;
    private float mScaleBitmapScaleFactor;
    private boolean mKeepExistingBackground;
    private final SparseArray<Rect> mScaledBitmapPageRegions;
    private boolean mDonotLayoutOnScroll;
    private Bitmap mPageBitmap;


    private List<HighlightAnnotation> lsCreateHighlightAnnotations;

    private final GestureDetector mCreateAnnoGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;



    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;
    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;

    private int mEditStraightLineState = 0;
}
