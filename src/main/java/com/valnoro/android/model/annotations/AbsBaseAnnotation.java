/*
 * Holds the state shared by the annotation types in this package: colour, bounding rectangle,
 * local entity id and page number from the constructor, plus object type, user address,
 * last-modified date and several flags set afterwards. Fields without a constructor argument keep
 * Java defaults (null or false) until their setter runs. The delete, insert and erase-candidate
 * flags are plain stored booleans with no logic here, so whatever reads them gives them meaning.
 * FreeDrawing, StraightLine, HighlightAnnotation and TextCommentAnnotation extend it.
 */
package com.valnoro.android.model.annotations;

import com.valnoro.android.model.ColorDto;

import java.util.Date;

public abstract class AbsBaseAnnotation implements Annotation {

    private ColorDto mAnnotationColor;
    private Rectangle mRectangle;
    /**
     * Set by the constructor, replaceable later through setLocalEntityId, and read back through
     * getAnnotationLocalId.
     */
    private long mLocalEntityId;
    /**
     * Starts false, so an annotation is not editable until setEditable(true) is called.
     */
    private boolean isEditable;
    private int mPageNumber;
    private String mObjType;
    private String mUserAddress;
    /**
     * Null until setLastModifiedDate is called; the constructor does not stamp it.
     */
    private Date mLastModifiedDate;
    private boolean isDelete;
    private boolean isInsert;
    private boolean isEraseCandidate;

    public AbsBaseAnnotation(ColorDto annotationColor, Rectangle rectangle, long localEntityId, int pageNumber) {
        mAnnotationColor = annotationColor;
        mRectangle = rectangle;
        mLocalEntityId = localEntityId;
        mPageNumber = pageNumber;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }

    public boolean isEditable(){
        return isEditable;
    }

    public void setEditable(boolean editable){
        isEditable = editable;
    }

    public String getUserAddress() {
        return mUserAddress;
    }

    public void setUserAddress(String userAddress) {
        mUserAddress = userAddress;
    }

    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

    public ColorDto getAnnotationColor() {
        return mAnnotationColor;
    }

    public void setAnnotationColor(final ColorDto annotationColor) {
        mAnnotationColor = annotationColor;
    }

    public Rectangle getRectangle() {
        return mRectangle;
    }

    public void setRectangle(final Rectangle rectangle) {
        mRectangle = rectangle;
    }

    public long getAnnotationLocalId() {
        return mLocalEntityId;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public void setInsert(boolean insert) {
        isInsert = insert;
    }

    public void setLocalEntityId(long localEntityId) {
        mLocalEntityId = localEntityId;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public boolean isEraseCandidate() {
        return isEraseCandidate;
    }

    public void setEraseCandidate(boolean eraseCandidate) {
        isEraseCandidate = eraseCandidate;
    }
}
