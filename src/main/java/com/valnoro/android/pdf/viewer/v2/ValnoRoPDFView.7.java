package com.valnoro.android.pdf.viewer.v2;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import com.valnoro.android.R;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.pdf.EMBJavaSupport;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;

    private int mAnnotationColor;
    private int mAnnotationStraightLineWidth;
    private int mAnnotationLineWidth;
    private float mAnnotationLineOpacity;
    private float mAnnotationStraightLineOpacity;

    private Annotation mMovingAnnotation;
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLinegInitialMvValues;
    private PDFPage[] mPages;
    private float mScaleFactor = 1;
    private boolean mMoveFreeDrawingAnno;
    private boolean mPauseFreeDrawingAnno;

    private boolean mMoveStraighLineAnno;
    private Paint mAnotationsPaint;
    // StraightLine annotation
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;

    private boolean isAnnotationDetected;

    /**
     * Stays -1 until a page is chosen for a new highlight.
     */
    private int mCreateHighlightPageIndex = -1;

    private ValnoRoAPIClient mAPIClient;

    private boolean mPresentationMode = false;
    /**
     * Stays 0 whenever no straight line is in move mode.
     */
    private int nEditedStraightLine = 0;


    private PageAnnotationCache mPageAnnotationsCache;

    /**
     * When an annotation is given, annotationType is ignored. Anything that is not a FreeDrawing
     * is cast to StraightLine, so the annotation must be one of those two types. The preference
     * key is chosen from the annotation's class.
     */
    public void setAnnotationLineOpacity(Annotation mAnnotation, float value, AnnotationType annotationType) {
        SharedPreferences sharedPref = ValnoroSDKUtils.getSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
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

            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey(mAnnotation instanceof FreeDrawing ? "line_opacity" : "straight_line_opacity", getContext()), value);
        } else if (annotationType == AnnotationType.FREE_DRAWING) {
            mAnnotationLineOpacity = value;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity", getContext()), value);
        } else {
            mAnnotationStraightLineOpacity = value;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity", getContext()), value);

        }
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();

    }

    /**
     * Every type other than FREE_DRAWING reads the straight line opacity.
     */
    public float getLineOpacity(AnnotationType annotationType) {
        return annotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineOpacity : mAnnotationStraightLineOpacity;
    }

    /**
     * Reads the per-account saved style for the given type, with resource or literal defaults.
     * HIGHLIGHT and TEXT_COMMENT set only the color. Types not listed leave every field unchanged.
     */
    private void initAnnotationParams(AnnotationType annotationType) {
        SharedPreferences sharedPref = ValnoroSDKUtils.getSharedPreferences(getContext());
        Resources resources = getContext().getResources();
        if (AnnotationType.FREE_DRAWING == annotationType) {
            mAnnotationColor = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_color", getContext()), resources.getColor(R.color.annotation_color_black));
            mAnnotationLineWidth = sharedPref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_width", getContext()), 5);
            // Without opacity support, the saved value is ignored and 0 is used.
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
            // The stored float is truncated to an int and used as an ordinal of
            // AnnotationLineEndStyle, so any saved value must stay within values(). With no saved
            // value, ordinal 5 is used. The end style on the next line follows the same rule.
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
     * If the current user's annotations are hidden for this document, they are made visible and
     * reloaded. The return value is then the result of setting visibility. Returns false when
     * there is no cache or the guid is empty.
     */
    public boolean checkUserAnnotationVisibility() {
        boolean ret = false;
        if (mPageAnnotationsCache != null) {
            try {
                String guid = mPageAnnotationsCache.getGuid();
                if (!TextUtils.isEmpty(guid)) {
                    String mailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount()));
                    ret = checkAnnoterVisibilityForDocument(getContext(), mailAddress, guid);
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


    private void renderHighlightAnnotation(Canvas canvas) {
        // The save pairs with the restore below, so the offset never leaks into later drawing on
        // the same canvas.
        canvas.save();
        if (!mPresentationMode) {
            // The horizontal offset applies only outside presentation mode.
            canvas.translate(12, 0);
        }
        if (mTextHighlightRectangles != null) {
            ColorDto color = AnnotationColor.getRGBColorForHighlight(mAnnotationColor);
            // Alpha 50 of 255 makes the highlight fill about 20% opaque.
            mAnotationsPaint.setARGB(50, (int) color.getRed(), (int) color.getGreen(), (int) color.getBlue());
            for (EMBJavaSupport.RectangleF rect : mTextHighlightRectangles) {
                // Every rectangle is mapped with the page at mCreateHighlightPageIndex. That index
                // must point into mPages whenever mTextHighlightRectangles is non-null.
                canvas.drawRect(PageScreenConvertor.getPageRectForScreen(rect, mPages[mCreateHighlightPageIndex].getDisplayRect().top, mPages[mCreateHighlightPageIndex].getSizeY(), mScaleFactor), mAnotationsPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Returns null, not an empty list, when there are no highlight rectangles. The result has one
     * MarkerInfo per rectangle, in the same order.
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
     * Builds the four corners directly from the rectangle's left, right, top and bottom, without
     * converting coordinates. Returns null for a null rectangle.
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
     * Computes the bounding box of all markers from the lowest bottom-left X and Y and the highest
     * top-right X and Y. For example, markers (10,100)-(50,120) and (5,80)-(40,95) give (5, 80,
     * 50, 120). Returns null for a null or empty list.
     */
    private Rectangle getRectforMarkerInfo(List<MarkerInfo> markerInfoList) {
        Rectangle rectangle = null;
        if (markerInfoList != null && !markerInfoList.isEmpty()) {
            float bottomLeftPointX = 0, bottomLeftPointY = 0, topRightPointX = 0, topRightPointY = 0;
            for (int i = 0; i < markerInfoList.size(); i++) {
                MarkerInfo info = markerInfoList.get(i);
                com.valnoro.android.model.annotations.Point BottomLeft = info.getBottomLeftPoint();
                com.valnoro.android.model.annotations.Point TopRight = info.getTopRightPoint();

                // The first marker seeds all four bounds, so the initial zeros never take part in
                // the comparisons.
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
            rectangle = new Rectangle(bottomLeftPointX, bottomLeftPointY, topRightPointX, topRightPointY);
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
        }
        return rectangle;
    }

    /**
     * Returns null when the list is null or empty. The annotation is built as a new insert with
     * local id -1L and the current account's mail address.
     */
    private HighlightAnnotation initHighLightAnnotationObj(List<MarkerInfo> markerInfoList, int pageNumber) {
        HighlightAnnotation highlightAnnotation = null;
        if (markerInfoList != null && !markerInfoList.isEmpty()) {
            ColorDto colorDto = AnnotationUtils.getHighlightColorDtoForUpload(getContext(), mAnnotationColor);
            Rectangle rect = getRectforMarkerInfo(markerInfoList);
            if (rect != null) {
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
     * Removes color, width and opacity for every type, so the next initAnnotationParams falls back
     * to defaults. The line end styles are kept.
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
     * Always clears the paused state. Entering move mode takes a deep copy of the annotation
     * before any movement, so a cancel can restore it. Leaving move mode does not clear
     * mMovingAnnotation or isAnnotationDetected; the callers below do that.
     */
    public void setMoveAnnotationMode(Annotation mAnnotation, boolean isSetMvAnno) {

        mPauseFreeDrawingAnno = false;
        if (mAnnotation instanceof FreeDrawing) {
            if (isSetMvAnno) {
                mMoveFreeDrawingAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = mAnnotation;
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
                mAnnoStraightLinegInitialMvValues = (StraightLine) cloneAnnotation(mAnnotation);
            } else {
                mMoveStraighLineAnno = false;
                mAnnoStraightLinegInitialMvValues = null;
            }
            // Nested inside the StraightLine branch, so the redraw here happens only for straight
            // lines. A free drawing entering or leaving move mode is not invalidated by this
            // method.
            if (mAnnotation instanceof AbsBaseAnnotation) {
                if (isSetMvAnno) {
                    AbsBaseAnnotation absAnno = (AbsBaseAnnotation) mAnnotation;
                    // Holds the sum of the four rectangle coordinates, each truncated separately.
                    // For example, (10.7, 20.2, 30.9, 40.5) gives 10 + 30 + 20 + 40 = 100. It is
                    // reset to 0 when move mode is turned off.
                    nEditedStraightLine = (int) absAnno.getRectangle().getX1() + (int) absAnno.getRectangle().getX2() + (int) absAnno.getRectangle().getY1() + (int) absAnno.getRectangle().getY2();
                } else {
                    nEditedStraightLine = 0;
                }

                invalidate();
            }
        }
    }

    /**
     * The order matters. Leaving move mode nulls the stored snapshot fields, so the snapshot to
     * restore from must be passed in by the caller rather than read from those fields. Restoring
     * comes before the refresh so the refresh sees the original geometry.
     */
    public void onAnnoMvPopupCancel(Annotation mAnnotation, AbsBaseAnnotation initialMvValues) {
        if (mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing) {
                setMoveAnnotationMode(mAnnotation, false);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                restoreInitialValuesForAnnotation(mAnnotation, initialMvValues);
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
     * Dispatches on the snapshot's type and casts the target to the same type, so the two must
     * match. The rectangle and element list are assigned from the snapshot as they are. Does
     * nothing if either argument is null.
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
     * Unlike cancel, nothing is restored, and the refresh is told to keep the moved geometry.
     */
    public void onAnnoMvPopupDoneClick(Annotation mAnnotation) {
        setMoveAnnotationMode(mAnnotation, false);
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        updateAndRefreshFreeDrawingAnnotation(mAnnotation, true);
    }

    /**
     * Makes a deep copy of the rectangle, the drawn elements and their points, so moving the
     * original leaves the copy unchanged. Null elements and null points are skipped. An element
     * with no points is still added, without a point list. Returns null for any other type or for
     * null.
     */
    private Annotation cloneAnnotation(Annotation mAnnotation) {
        if (mAnnotation != null && mAnnotation instanceof FreeDrawing) {
            FreeDrawing mFreeDrawing = (FreeDrawing) mAnnotation;
            Rectangle rectangle = new Rectangle(mFreeDrawing.getRectangle().getX1(), mFreeDrawing.getRectangle().getY1(), mFreeDrawing.getRectangle().getX2(), mFreeDrawing.getRectangle().getY2());
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

            List<FreeDrawnElements> freeDrawnElementsList = new ArrayList<FreeDrawnElements>();
            if (mFreeDrawing.getFreeElements() != null && !mFreeDrawing.getFreeElements().isEmpty()) {
                for (int i = 0; i < mFreeDrawing.getFreeElements().size(); i++) {
                    FreeDrawnElements freeDrawnElements = (FreeDrawnElements) mFreeDrawing.getFreeElements().get(i);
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

            // Keeps the local id, page, color and width of the source. The owner address is taken
            // from the current account, not from the source.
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
            // The copy is always flagged as an insert, whatever the source's state.
            mNewAnno.setInsert(true);
            return mNewAnno;
        } else if (mAnnotation instanceof StraightLine) {
            StraightLine straightLine = (StraightLine) mAnnotation;
            Rectangle rectangle = new Rectangle(straightLine.getRectangle().getX1(), straightLine.getRectangle().getY1(), straightLine.getRectangle().getX2(), straightLine.getRectangle().getY2());
            rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

            List<FreeDrawnElements> freeDrawnElementsList = new ArrayList<FreeDrawnElements>();
            if (straightLine.getFreeElements() != null && !straightLine.getFreeElements().isEmpty()) {
                for (int i = 0; i < straightLine.getFreeElements().size(); i++) {
                    FreeDrawnElements freeDrawnElements = (FreeDrawnElements) straightLine.getFreeElements().get(i);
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
}
