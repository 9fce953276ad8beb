package com.valnoro.android.pdf.viewer.v2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import com.valnoro.android.R;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.EMBJavaSupport;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import java.util.List;

/**
 * Document view that handles scrolling, pinch zoom, flings, presentation-mode page turns, and the
 * creation, moving and erasing of annotations from one touch stream.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    private final Scroller mScroller;
    private final Rect mVisibleRect;
    private final GestureDetector mGestureDetector;
    private final GestureDetector mCreateAnnoGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private int mPageCount;
    private PageNumberWindow mPageNumberWindow;
    private float mScaleFactor = 1.f;
    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private float mPosX;
    private float mPosY;
    /**
     * -1 means no visible page has been recorded yet.
     */
    int mVisiblePageStartIndex = -1;
    private int mActivePointerId = -1;
    private PageAnnotationCache mPageAnnotationsCache;
    private int mCurrentPageNumber = -1;
    private boolean mReadConfirmationRequired = false;
    private ValnoRoAPIClient mAPIClient;
    private long mLastScaleEndTime;

    private boolean isAnnotationDetected = false;
    private Annotation mMovingAnnotation;
    private float mDownPosX;
    private float mDownPosY;

    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    /**
     * Counts skipped move events so that only every second point is stored for a stroke.
     */
    private int mStrokePointSkipCnt;
    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;
    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;
    private int mCreateHighlightPageIndex = -1;
    private int mCreateHighlightSelCharCount;
    private int mCreateHighlightCharStartIndex;
    private ViewerInteractionEvent mPrevEraseEvent = null;
    private Rectangle mBuildFreeDrawRectangle;

    //presentation mode
    private boolean mPresentationMode = false;
    private boolean isAnnoMoved = false;
    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    /**
     * 0 is the initial state. 3 is forced when the touch goes above the view. -1 blocks further
     * straight-line edits in the move handler.
     */
    private int mEditStraightLineState = 0;   //0:init

    private final int mTouchSlop;
    private boolean mMoveFreeDrawingAnno;
    private boolean mMoveStraighLineAnno;
    private boolean mPauseFreeDrawingAnno;
    private List<HighlightAnnotation> lsCreateHighlightAnnotations;
    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;
    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = super.onTouchEvent(ev);

        // With no document, no pages or a paused drawing, the gesture detectors and the tracker
        // never see the event, so gesture state does not build up.
        if (mPdfDocument == null || mPages == null || mPauseFreeDrawingAnno) {
            return result;
        }

        final int action = ev.getAction();
        final long eventTime = ev.getEventTime();

        // In create state only the creation detector gets events, so a drawing stroke can never
        // scroll or zoom the page.
        if(isStateCreate()) {
            mCreateAnnoGestureDetector.onTouchEvent(ev);
        }else {
            mScaleDetector.onTouchEvent(ev);
            mGestureDetector.onTouchEvent(ev);

            // The tracker is fed only outside a pinch. While scaling, the timestamp keeps
            // advancing, so the 200 ms guards below count from the last scaling event.
            if (!mScaleDetector.isInProgress()) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);
            } else {
                mLastScaleEndTime = ev.getEventTime();
            }
        }

        // Masking strips the pointer index, so secondary-pointer actions match their base
        // constants.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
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

                stopScroller();

                // Shows the read-confirmation view on any touch while the current page number
                // equals the page count.
                if (mCurrentPageNumber == mPageCount && mReadConfirmationRequired) {
                    Activity a = (Activity) getContext();
                    View vLayoutRoot = a.findViewById(R.id.read_confirmation_accept_view);
                    vLayoutRoot.setVisibility(VISIBLE);
                }

                if(isStateCreate()) {
                    if(mCreateAnnotationType != AnnotationType.TEXT_COMMENT) {
                        onCreateAnnotation(mCreateAnnotationType, x, y);
                    }
                }else {
                    if (mPageNumberWindow != null) {
                        mPageNumberWindow.showPageNumber(getContext(), mCurrentPageNumber, mPageCount, false);
                    }
                    if(ev.getPointerCount() ==  1) {
                        ViewerInteractionEvent event = translateEvent(ev);
                        if(event != null && !(mMoveFreeDrawingAnno || mMoveStraighLineAnno)) {
                            // The detected annotation is only looked up when no free drawing or
                            // straight line is currently being moved.
                            mMovingAnnotation = LayerManager.isAnnotationDetected(this,
                                    event,
                                    mPages[event.getPageIndex()],
                                    mScaleFactor,
                                    mPageAnnotationsCache, null, mPresentationMode);

                            if (mMovingAnnotation != null) {
                                // Free drawings and straight lines found under the finger are
                                // dropped, so in view mode a drag over them scrolls instead of
                                // moving them.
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
                if(!isStateCreate() && !mScaleDetector.isInProgress() ) {
                    // Delta since the previous event, positive when the finger moves left or up.
                    // For example, mPosX 300 and a new x of 280 give 20, which scrollBy turns into
                    // a scroll 20 px to the right.
                    final int x = (int) (mPosX - ev.getX());
                    final int y = (int) (mPosY - ev.getY());
                    if (isAnnotationDetected && mMovingAnnotation != null) {
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        // isAnnoMoved latches once either axis reaches the touch slop from the
                        // down point, so later small moves keep moving the annotation.
                        if(isAnnoMoved || Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop) {
                            isAnnoMoved = true;
                            // A second finger during a move commits the move instead of continuing
                            // it.
                            if (ev.getPointerCount() > 1) {
                                updateMoveAnnotation();
                            } else if (mMovingAnnotation instanceof TextCommentAnnotation) {
                                onMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation, x, y);
                            } else if (mMovingAnnotation instanceof FreeDrawing) {
                                onMoveFreeDrawingAnnotation((FreeDrawing) mMovingAnnotation, x, y);
                            }else if(mMovingAnnotation instanceof StraightLine) {
                                // A touch above the top edge forces state 3.
                                if(ev.getY()<0) {
                                    mEditStraightLineState = 3;
                                }
                                // The first state change away from 0 is adopted. Any later change
                                // commits the move and sets -1, which stops this branch.
                                if(mEditStraightLineState>=0) {
                                    ViewerInteractionEvent event = translateEvent(ev);
                                    // Page 0 is used when the touch maps to no page.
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
                        // Scrolling is held off for 200 ms after a pinch, so lifting the pinch
                        // fingers does not jerk the view.
                        if (eventTime - mLastScaleEndTime > 200L) {
                            scrollBy(x, y);
                        }
                    }
                    // Tracks the active pointer, so a secondary finger does not steer the scroll.
                    mPosX = ev.getX(pointerIndex);
                    mPosY = ev.getY(pointerIndex);
                }
                // In create state the active pointer is re-read on every move.
                if(isStateCreate() && ev.getPointerCount() ==  1) {
                    mActivePointerId = ev.getPointerId(0);
                    int pIndex = ev.findPointerIndex(mActivePointerId);
                    mPosX = ev.getX(pIndex);
                    mPosY = ev.getY(pIndex);
                    if (mCreateAnnotationType == AnnotationType.ERASER) {
                        ViewerInteractionEvent event = translateEvent(ev);
                        // The first eraser event is paired with itself, so the erased segment
                        // starts at the current point.
                        if(mPrevEraseEvent ==  null) {
                            mPrevEraseEvent = event;
                        }
                        eraseIfNeeded(mPrevEraseEvent, event);
                        redrawScreenContent(false, true);
                        mPrevEraseEvent = event;
                    }else if(mCreateAnnotationType ==  AnnotationType.FREE_DRAWING) {
                        int pageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        // The pending drawing is added to the cache only after the finger travels
                        // the touch slop, or 2 px in build mode, so a bare tap creates nothing.
                        // Clearing the reference afterwards means it is added only once.
                        if((!mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateFreeDrawingAnnotation && (Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop))
                        || (mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateFreeDrawingAnnotation && (Math.abs(offsetX) >= 2 || Math.abs(offsetY) >= 2))) {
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
                        // Points are appended only while the finger stays on the annotation's
                        // page. Page numbers are 1-based and indices are 0-based.
                        if(null!=mMovingAnnotation && ((AbsBaseAnnotation)mMovingAnnotation).getPageNumber()-1 == pageIndex && isAnnotationDetected) {
                            FreeDrawing annotation =(FreeDrawing) mMovingAnnotation;
                            List<FreeDrawnElements> freeDrawnElements = annotation.getFreeElements();
                            List<PointDto> pointDtoList = freeDrawnElements.get(freeDrawnElements.size()-1).getStrokedPathPoints();

                            // Outside build mode every other move is skipped. The break leaves the
                            // switch, so the skipped event still returns true.
                            if(! mBuildFreeDrawingOrStraightLineAnnotation && mStrokePointSkipCnt <1) {
                                ++mStrokePointSkipCnt;
                                break;
                            }
                            mStrokePointSkipCnt = 0;
                            PDFPage pPage = mPages[annotation.getPageNumber()-1];
                            Rect pageRect = pPage.getDisplayRect();
                            // X is measured from the page's left edge in content coordinates. Y is
                            // flipped to count from the page bottom, because page coordinates grow
                            // upward. With a page rect from 100 to 900 and mPosY + scrollY of 300,
                            // the value passed is 800 - 200 = 600.
                            final float pdfX = PageScreenConvertor.getCoordinateFromScreenToPage((mPosX + getScrollX() - (float)pageRect.left), mScaleFactor);
                            final float pdfY = PageScreenConvertor.getCoordinateFromScreenToPage(((float)pageRect.bottom- (float)pageRect.top) - (mPosY + getScrollY() - (float)pageRect.top), mScaleFactor);
                            PointDto pt = new PointDto();
                            pt.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            pt.setX((int)pdfX);pt.setY((int)pdfY);
                            pointDtoList.add(pt);
                            if(mBuildFreeDrawingOrStraightLineAnnotation) {
                                // The bounds only grow, one side per check. Y1 is the bottom and
                                // Y2 the top because of the flipped axis. Each change builds a new
                                // Rectangle, so the object type is set again below.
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
                                // Outside build mode the rectangle is recomputed from all stroke
                                // points on every stored point.
                                annotation.setRectangle(getRectforStrokePoints(freeDrawnElements));
                            }
                            invalidate();
                        }
                    }else if(mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        int currentPageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        // Highlight selection extends only while the finger stays on the page
                        // where it started.
                        if(-1!=mCreateHighlightPageIndex && mCreateHighlightPageIndex == currentPageIndex) {
                            PDFPage pPage = mPages[currentPageIndex];
                            Rect pageRect = pPage.getDisplayRect();
                            float pdfX = PageScreenConvertor.getCoordinateFromScreenToPage((mPosX + getScrollX() - (float)pageRect.left), mScaleFactor);
                            float pdfY = PageScreenConvertor.getCoordinateFromScreenToPage(((float)pageRect.bottom- (float)pageRect.top) - (mPosY + getScrollY() - (float)pageRect.top), mScaleFactor);

                            int currentCharIndex = mPdfDocument.getTextCharIndex(currentPageIndex, (int)pdfX, (int)pdfY);
                            if(-1 != currentCharIndex && mCreateHighlightCharStartIndex != -1) {
                                // The count is the distance between the two char indices, and one
                                // is added when requesting rects so both ends are included. Start
                                // 10 and current 14 give count 4 and 5 chars from 10. Current 6
                                // gives 5 chars from 6.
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
                                // When nothing is selected yet and no char was hit with a valid
                                // start, the start is re-seated at the char under the finger.
                                mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(currentPageIndex, (int)pdfX, (int)pdfY);
                                invalidate();
                            }
                        }
                    }else if(mCreateAnnotationType ==  AnnotationType.LINE) {
                        int pageIndex = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int offsetX = (int) (mDownPosX - ev.getX());
                        int offsetY = (int) (mDownPosY - ev.getY());
                        if((!mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateStraightLineAnnotation && (Math.abs(offsetX) >= mTouchSlop || Math.abs(offsetY) >= mTouchSlop))
                                || (mBuildFreeDrawingOrStraightLineAnnotation && null!=mCreateStraightLineAnnotation && (Math.abs(offsetX) >= 2 || Math.abs(offsetY) >= 2))) {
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
                                if (dist2First<20 || freeDrawnElements.get(0).isEraseCandidate()) {
                                    freeDrawnElements.remove(0);
                                }else {
                                    break;
                                }
                            }
                            // Returns before the point-skip logic when the line has no elements.
                            if(freeDrawnElements.size()==0) {
                                return true;
                            }

                            List<PointDto> pointDtoList = freeDrawnElements.get(freeDrawnElements.size() - 1).getStrokedPathPoints();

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
                            // A straight line keeps only its start point. Each move replaces the
                            // end point, so the list is always start plus current.
                            while(pointDtoList.size()>1) {
                                pointDtoList.remove(1);
                            }
                            pointDtoList.add(pt);

                            if (pointDtoList.size() > 1) {
                                int xS = pointDtoList.get(1).getX() - pointDtoList.get(0).getX();
                                int yS = pointDtoList.get(1).getY() - pointDtoList.get(0).getY();
                                int dist2First = (int) Math.sqrt(xS * xS + yS * yS);
                                // A line under 20 page units is marked as an erase candidate
                                // instead of being removed while the finger is still down.
                                if (dist2First < 20) {
                                    freeDrawnElements.get(freeDrawnElements.size() - 1).setEraseCandidate(true);
                                }else {
                                    freeDrawnElements.get(freeDrawnElements.size() - 1).setEraseCandidate(false);
                                }
                            }

                            // A line with only one point gets a second point one unit lower, or at
                            // y = 1 when pdfY is not positive, so it always has two points.
                            if(1==pointDtoList.size()) {
                                PointDto pt1 = new PointDto();
                                pt1.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                pt1.setX((int) pdfX);
                                pt1.setY((int)pdfY>0?((int)pdfY)-1:1);
                                pointDtoList.add(pt1);
                            }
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
                            // The computed rectangle is replaced by the minimum rectangle. In
                            // build mode the running bounds restart from it on the next move.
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
                mActivePointerId = -1;
                // Positive x means the finger ended left of where it went down, which the
                // presentation swipe below reads as next page.
                final int x = (int) (mDownPosX - ev.getX());
                final int y = (int) (mDownPosY - ev.getY());
                mDownPosX = 0;
                mDownPosY = 0;

                if(isStateCreate()) {
                    if(mCreateAnnotationType ==  AnnotationType.LINE && null!=mMovingAnnotation) {
                        StraightLine annotation = (StraightLine)mMovingAnnotation;
                        FreeDrawnElements lastFreeDrawnElement = (FreeDrawnElements) annotation.getFreeElements().get(0);

                        if (annotation.getFreeElements().size() > 0) {
                            if (lastFreeDrawnElement.getStrokedPathPoints().size() > 1) {
                                List<PointDto> dtoListToRemove = lastFreeDrawnElement.getStrokedPathPoints();
                                int xS = dtoListToRemove.get(1).getX()-dtoListToRemove.get(0).getX();
                                int yS = dtoListToRemove.get(1).getY()-dtoListToRemove.get(0).getY();
                                // A line shorter than 20 page units is discarded on lift.
                                if ((int)Math.sqrt(xS*xS+yS*yS) < 20) {
                                    annotation.getFreeElements().remove(0);
                                }
                            }
                            if (annotation.getFreeElements().size() > 0) {
                                FreeDrawnElements firstFreeDrawnElement = (FreeDrawnElements) annotation.getFreeElements().get(0);
                                if (firstFreeDrawnElement.getStrokedPathPoints().size() > 1) {
                                    List<PointDto> dtoList = firstFreeDrawnElement.getStrokedPathPoints();
                                    int xS = dtoList.get(1).getX()-dtoList.get(0).getX();
                                    int yS = dtoList.get(1).getY()-dtoList.get(0).getY();
                                    // A short remaining line stays an erase candidate and creation
                                    // continues. A long enough line is committed, create state is
                                    // left, and the rectangle is normalised so x1 <= x2 and y1 <=
                                    // y2.
                                    if ((int)Math.sqrt(xS*xS+yS*yS) < 20) {
                                        firstFreeDrawnElement.setEraseCandidate(true);
                                    } else {
                                        annotation.setDelete(false);
                                        ((ViewerFragment) getAnnotationListener()).mIsAnnotationDrawn = false;
                                        onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, true);
                                        setStateCreate(false, AnnotationType.NONE);
                                        mCreateAnnotationType = AnnotationType.NONE;

                                        Rectangle rect = annotation.getRectangle();
                                        float x1 = (float) Math.min(rect.getX1(), rect.getX2());
                                        float x2 = (float) Math.max(rect.getX1(), rect.getX2());
                                        float y1 = (float) Math.min(rect.getY1(), rect.getY2());
                                        float y2 = (float) Math.max(rect.getY1(), rect.getY2());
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
                    // The highlight is committed only if markers exist and a start page was set.
                    // The selection state is reset either way.
                    if(mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        List<MarkerInfo> markers = getMarkerInfoForHighlightRectangles();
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
                        mCreateHighlightPageIndex = -1;
                        mTextHighlightRectangles = null;
                        mMovingAnnotation = null;
                        isAnnotationDetected = false;
                        mCreateHighlightSelCharCount = 0;
                    }
                }else {
                    if (isAnnoMoved) {
                        updateMoveAnnotation();
                    }
                    // Velocity is in pixels per second. It is negated because the scroll moves
                    // opposite to the finger.
                    if (!mPresentationMode && !mScaleDetector.isInProgress() && mVelocityTracker != null) {
                        if (eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            mScroller.fling(getScrollX(), getScrollY(), (int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity(),
                                    getLeftLimit(), getRightLimit(), getTopLimit(), getBottomLimit());
                            postInvalidate();
                        }
                    }

                    // In presentation mode, when not zoomed and no annotation was moved, a lift
                    // may turn one page.
                    if(!isAnnoMoved && mPresentationMode && !isZoomed()) {
                        //presentation mode, swipe to turn to next or previous page
                        int vX = 0;
                        if( null != mVelocityTracker && (eventTime - mLastScaleEndTime > 200L)) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            vX = (int) mVelocityTracker.getXVelocity();
                        }

                        boolean turnNext = false;
                        boolean turnBefore = false;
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
                            // This range check keeps both +1 and +2 within the page array. When
                            // the next page's right edge already lies left of the visible right
                            // edge less the drag, the target moves one page further.
                            if(mScrollEndVisiblePage < mPageCount-2) {
                                Rect dRect = mPages[mScrollEndVisiblePage+1].getDisplayRect();

                                if(dRect.right < (getScrollX()+ mVisibleRect.width()-x)) {
                                    ++mScrollEndVisiblePage;
                                }
                            }
                            scrollSmoothlyX(mScrollEndVisiblePage+1);
                        }
                        if(turnBefore) {
                            scrollSmoothlyX(mScrollStartVisiblePage-1);
                        }
                        if(!turnNext && !turnBefore) {
                            // With no turn, both targets equal the page visible at touch down, so
                            // the view snaps back to it.
                            if(x>0) {
                                scrollSmoothlyX(mScrollEndVisiblePage);
                            }else {
                                scrollSmoothlyX(mScrollStartVisiblePage);
                            }
                        }
                    }
                    isAnnoMoved = false;
                    // The tracker is recycled on each view-mode lift and obtained again on the
                    // next event.
                    if(mVelocityTracker !=null ) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                // Clearing the previous erase point keeps the next eraser stroke from joining this
                // one.
                if(mCreateAnnotationType == AnnotationType.ERASER) {
                    mPrevEraseEvent = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if(!isStateCreate()) {
                    // Lifting any finger commits a pending move.
                    updateMoveAnnotation();
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    // When the active finger lifts, tracking switches to the other one and resets
                    // the last position, so the next move delta does not jump.
                    if (pointerId == mActivePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPosX = ev.getX(newPointerIndex);
                        mPosY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel drops the moving annotation without committing it.
                mActivePointerId = -1;
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                break;
            }
        }

        // Always true after the early return, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
