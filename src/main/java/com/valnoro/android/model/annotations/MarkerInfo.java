package com.valnoro.android.model.annotations;

/**
 * Only the object type can change after construction. It stays null until setObjType is called.
 */
public class MarkerInfo {

    private final Point mBottomLeftPoint;
    private final Point mBottomRightPoint;
    private final Point mTopRightPoint;
    private final Point mTopLeftPoint;

    private String mObjType;

    /**
     * The parameter order is bottom-left, bottom-right, top-left, top-right. The getters and
     * fields list top-right before top-left, so match arguments by name.
     */
    public MarkerInfo(Point bottomLeft, Point bottomRight, Point topLeft, Point topRight) {
        mBottomLeftPoint = bottomLeft;
        mBottomRightPoint = bottomRight;
        mTopLeftPoint = topLeft;
        mTopRightPoint = topRight;
    }

    public Point getBottomLeftPoint() {
        return mBottomLeftPoint;
    }

    public Point getBottomRightPoint() {
        return mBottomRightPoint;
    }

    public Point getTopRightPoint() {
        return mTopRightPoint;
    }

    public Point getTopLeftPoint() {
        return mTopLeftPoint;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }
}
