package com.valnoro.android.pdf.viewer.v2;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PDF viewer that lets annotations be created, moved and edited on its pages, keeping a page
 * annotation cache in step with local storage.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer{

    private float mScaleFactor = 1.0f; //  default page original size
    private ValnoRoAPIClient mAPIClient;
    /**
     * -1 in both marks that no visible page range is known yet.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    private PageAnnotationCache mPageAnnotationsCache;
    private PDFPage[] mPages;
    private final Rect mVisibleRect;

    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;

    private boolean isState_Create;

    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;

    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

    private Annotation mMovingAnnotation;

    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLinegInitialMvValues;

    private boolean mMoveFreeDrawingAnno = false;

    private boolean mPauseFreeDrawingAnno = false;
    private boolean mMoveStraighLineAnno = false;

    private boolean isAnnotationDetected;

    private int mLastReferencePage;

    /**
     * Does nothing until the annotation cache exists.
     */
    public void updateAnnotationsToLocal(Context context, Account account, boolean sendToServer){
        if(null != mPageAnnotationsCache){
            mPageAnnotationsCache.updateAnnotationToLocal(context, account, sendToServer);
        }
    }

    public void updateAndRefreshTextCommentAnnotation(Bundle annotationChangeInfo) {
        if (null != annotationChangeInfo) {
            int pageIndex = annotationChangeInfo.getInt("annotation_page_index");
            boolean isInsert = annotationChangeInfo.getBoolean("annotation_is_insert");

            // Non-inserted annotations carry a page number one above the cache index; inserted
            // ones are used as they are.
            if(!isInsert){
                pageIndex = pageIndex - 1;
            }

            long localDbId = annotationChangeInfo.getLong("annotation_local_db_id");
            boolean deleteState = annotationChangeInfo.getBoolean("delete_state");

            if (null != mPageAnnotationsCache) {
                final Annotation targetAnnotation = mPageAnnotationsCache.getAnnotationForId(pageIndex, localDbId);

                if (null != targetAnnotation) {
                    // The cast assumes the id belongs to a text comment; any other type throws
                    // ClassCastException.
                    TextCommentAnnotation textAnno = (TextCommentAnnotation) targetAnnotation;

                    // A delete is saved and sent at once; an edit is only written to the cache
                    // here.
                    if(deleteState){
                        textAnno.setDelete(deleteState);
                        //save the change to local DB.
                        updateAnnotationsToLocal(this.getContext(),mAPIClient.getAccount(), true);
                    }else {
                        String comment = annotationChangeInfo.getString("annotation_comment_text");
                        textAnno.setText(comment);

                        //update modified date
                        textAnno.setLastModifiedDate(new Date());

                        //update new color
                        final ColorDto selectedColor = new ColorDto();
                        selectedColor.setRed(annotationChangeInfo.getFloat("color_red"));
                        selectedColor.setGreen(annotationChangeInfo.getFloat("color_green"));
                        selectedColor.setBlue(annotationChangeInfo.getFloat("color_blue"));
                        // Keeps the object type of the old color; only the RGB parts come from the
                        // bundle.
                        selectedColor.setObjType(textAnno.getAnnotationColor().getObjType());
                        textAnno.setAnnotationColor(selectedColor);
                        setAnnotationColor(AnnotationType.TEXT_COMMENT, AnnotationUtils.getColorForTextComment(getContext(), selectedColor));
                    }

                    // Redraws only when the cache reports the annotation was updated.
                    if (mPageAnnotationsCache.updateAnnotationToCache(targetAnnotation, true)) {
                        postInvalidate();
                    }
                }
            }
        }
    }


    public void updateAndRefreshFreeDrawingAnnotation(Annotation annotation, boolean updateTime) {
        if(null != annotation && null != mPageAnnotationsCache){

            if(updateTime){
                //update modified date
                ((AbsBaseAnnotation) annotation).setLastModifiedDate(new Date());
            }

            //save to local DB
            updateAnnotationsToLocal(this.getContext(),mAPIClient.getAccount(), true);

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

    public void updateAndRefreshHighlightAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){

            //update modified date
            ((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }

    }

    private void updateAndRefreshTextCommentAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){

            //update modified date
            ((AbsBaseAnnotation) annotation).setLastModifiedDate(new Date());

            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }
    }

    public void updateAndRefreshStraightLineAnnotation(Annotation annotation) {
        if(null != annotation && null != mPageAnnotationsCache){
            //update modified date
            ((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());

            if(mPageAnnotationsCache.updateAnnotationToCache(annotation, true)){
                postInvalidate();
            }
        }

    }


    private void onMoveTextCommentAnnotation(TextCommentAnnotation annotation, float deltaX, float deltaY){
        // Screen deltas are converted with the current zoom so the move is applied in page units.
        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        int pageIndex = annotation.getPageNumber();
        // Same page numbering rule as for the bundle: only non-inserted annotations are shifted
        // down by one.
        if(!annotation.isInsert()){
            pageIndex = pageIndex-1;
        }

        final PDFPage page = mPages[pageIndex];
        // Page Y grows upward, as the bottom-minus-touch conversion in the straight line move
        // shows, so the screen delta is subtracted on X but added on Y.
        float newX1 = annotation.getRectangle().getX1() -delX;
        float newY1 = annotation.getRectangle().getY1()+ delY;
        float newX2 = annotation.getRectangle().getX2()-delX;
        float newY2 = annotation.getRectangle().getY2()+delY;

        // A move that would put any edge on or past the page border is dropped whole, not clamped,
        // so the annotation stays where it was.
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

    private void onMoveFreeDrawingAnnotation(FreeDrawing annotation, final float deltaX, final float deltaY){
        //update the point coordinate in the annotation

        List<FreeDrawnElements> freeDrawnElementsList = annotation.getFreeElements();

        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        // Unlike text comments, the page number is always shifted down by one here, whether the
        // annotation is inserted or not.
        int pageIndex = annotation.getPageNumber()-1;
        final PDFPage page = mPages[pageIndex];
        Rectangle rectangle = annotation.getRectangle();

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

        float scaleFactor = mScaleFactor;
        float delX = PageScreenConvertor.getCoordinateFromScreenToPage(deltaX, scaleFactor);
        float delY = PageScreenConvertor.getCoordinateFromScreenToPage(deltaY, scaleFactor);

        int pageIndex = annotation.getPageNumber()-1;
        final PDFPage page = mPages[pageIndex];
        Rectangle rectangle = annotation.getRectangle();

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
        // Radius, in page units, within which a touch grabs an end point instead of the whole
        // line.
        int offset=50;
        if(mPages[mLastReferencePage]!=null)
        {
            // Converts the touch to page units measured from the page's left edge and from its
            // bottom edge.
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
                        getDeltas(strokedPathPoints, 30, strokedPathDeltas);
                        PointDto mPoint2;

                        // Only the first two stroke points are treated as the line's end points; m
                        // is the index of the other one.
                        for(int i=0;i<2;i++)
                        {
                            PointDto mPoint=strokedPathPoints.get(i);
                            int m=(i+1)%2;
                            mPoint2=strokedPathPoints.get(m);
                            int newPx = (mPoint.getX()+(int)(strokedPathDeltas.get(i).getX()/scaleFactor)) - (int)newEx;
                            int newPy = (mPoint.getY()+(int)(strokedPathDeltas.get(i).getY()/scaleFactor)) - (int)newEy;

                            int mCalibrateX=mPoint2.getX();
                            int mCalibrateY =mPoint2.getY();
                            Log.d("---11211---","onMoveStraightLineAnnotation deltaX:"+newPx+ "   ,   DeltaY:"+newPy);
                            // The grab test is a Euclidean distance below offset, e.g. 30 and 40
                            // give exactly 50, which does not count.
                            if((float)Math.sqrt((newPx)*(newPx)+(newPy)*(newPy))<(offset)) {
                                float mDeltaX = newEx - (int) (strokedPathDeltas.get(i).getX() / scaleFactor);
                                float mDeltaY = newEy - (int) (strokedPathDeltas.get(i).getY() / scaleFactor);
                                newPx = (int) mDeltaX - mPoint.getX();
                                newPy = (int) mDeltaY - mPoint.getY();

                                // The end point lands on the touch position minus its delta, and
                                // returning here means only the first close end point is moved,
                                // index 0 if both are close.
                                mPoint.setX((mPoint.getX()+newPx));
                                mPoint.setY((mPoint.getY()+newPy));
                                annotation.setRectangle(getRectforStrokePoints(annotation.getFreeElements()));
                                //update the undrlying boundary rect for annotation
                                annotation.setRectangle(GetAnnotationMinRect(annotation));
                                postInvalidate();
                                return 1;
                            }
                        }
                    }

                }
            }
        }
        // No end point was close enough, so the whole line is translated by the same delta.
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

        Rectangle newRectangle = new Rectangle(newX1, newY1, newX2, newY2);
        newRectangle.setObjType(annotation.getRectangle().getObjType());
        annotation.setRectangle(newRectangle);

        //update the undrlying boundary rect for annotation
        annotation.setRectangle(GetAnnotationMinRect(annotation));

        postInvalidate();
        return 2;

    }

    /**
     * Adds the scroll offset to get content coordinates and returns the first visible page whose
     * display rect holds them; null when none does, the pages array is null, or no range is set.
     */
    private ViewerInteractionEvent translateEvent(MotionEvent event) {
        // Find the relevant page by converting touch event coordinates into page coordinates.
        Point viewCoordinate = new Point(
                getScrollX() + (int)event.getX(),
                getScrollY() + (int)event.getY());
        // With both indices at -1 the loop runs once for page -1, which the bounds check skips.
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
     * Move state is cleared here only for text comments; free drawings and lines are handed to the
     * listener with mMovingAnnotation and isAnnotationDetected left set.
     */
    private void updateMoveAnnotation(){
        if(isAnnotationDetected && null != mMovingAnnotation){
            if(mMovingAnnotation instanceof TextCommentAnnotation){
                updateMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
            }else if(mMovingAnnotation instanceof FreeDrawing && mMoveFreeDrawingAnno){
                updateMoveFreeDrawingAnnotation((FreeDrawing)mMovingAnnotation);
            }else if(mMovingAnnotation instanceof StraightLine && mMoveStraighLineAnno){
                updateMoveStraightLineAnnotation((StraightLine)mMovingAnnotation);
            }
        }
    }

    private void updateMoveTextCommentAnnotation(TextCommentAnnotation annotation){
        if(isAnnotationDetected && null != annotation){

            updateAndRefreshTextCommentAnnotation(annotation);
            mMovingAnnotation = null;
            isAnnotationDetected = false;
        }
    }

    private void updateMoveFreeDrawingAnnotation(FreeDrawing annotation){
        if(isAnnotationDetected && null != annotation){
            mPauseFreeDrawingAnno = true;
            // The listener must be set; it gets the moved annotation plus
            // mAnnoFreeDrawingInitialMvValues.
            mOnMoveAnnotationHostListener.onActionUpForFreeDrawingAnno(annotation, mAnnoFreeDrawingInitialMvValues);
        }
    }
    private void updateMoveStraightLineAnnotation(StraightLine annotation){
        if(isAnnotationDetected && null != annotation){
            // Sets the same pause flag that free drawings use.
            mPauseFreeDrawingAnno = true;
            mOnMoveAnnotationHostListener.onActionUpForStraitLineAnno(annotation, mAnnoStraightLinegInitialMvValues);
        }
    }



    /**
     * Returns the view's own Rect, so changes made by the caller affect this view.
     */
    public Rect getVisibleRect(){
        return mVisibleRect;
    }

    public boolean isStateCreate(){
        return isState_Create;
    }

    /**
     * The free drawing or straight line build flag is reset before switching mode.
     */
    public void setStateCreate(boolean stateCreate, AnnotationType type){
        mBuildFreeDrawingOrStraightLineAnnotation = false;
        isState_Create = stateCreate;
        mCreateAnnotationType = type;
        initAnnotationParams(mCreateAnnotationType);
    }

}
