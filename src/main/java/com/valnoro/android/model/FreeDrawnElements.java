/*
 * Models one freehand annotation stroke as a list of points and answers whether an eraser segment
 * touches it. setStrokedPathPoints replaces the points and clears the cached bounding rectangle.
 * boundingRect then rebuilds that rectangle on the next hit test. didIntersaceLineFromPoint first
 * rejects segments outside that rectangle, then tests the segment against each consecutive pair of
 * stroke points. The erase-candidate flag is only stored here.
 */
package com.valnoro.android.model;

import android.graphics.Rect;

import com.valnoro.android.model.annotations.Point;

import java.util.List;

public class FreeDrawnElements extends BaseModel{

    private List<PointDto> strokedPathPoints;
    private boolean isEraseCandidate;
    /**
     * Cached bounds of the stroke; null means it must be recomputed from strokedPathPoints.
     */
    private  Rect mElementrect = null;

    public List<PointDto> getStrokedPathPoints() {
        return strokedPathPoints;
    }

    public void setStrokedPathPoints(List<PointDto> strokedPathPoints) {
        // Clearing the cache here is what keeps hit tests in step with the new points. Changing
        // the old list in place does not clear it.
        mElementrect = null;
        this.strokedPathPoints = strokedPathPoints;
    }

    public boolean isEraseCandidate() {
        return isEraseCandidate;
    }

    public void setEraseCandidate(boolean eraseCandidate) {
        isEraseCandidate = eraseCandidate;
    }

    /**
     * Takes the min and max of all points and truncates them to int. For example (1.7, 2.2) and
     * (5.9, 3.1) give Rect(1, 2, 5, 3). An empty point list throws on get(0).
     */
    private Rect boundingRect(){
        if(mElementrect != null)
            return mElementrect;
        float minX = strokedPathPoints.get(0).getX(),minY = strokedPathPoints.get(0).getY(),maxX = minX,maxY = minY;
        for(PointDto point:strokedPathPoints){
            float x = point.getX(),y = point.getY();
            if(x < minX) minX = x;
            if(x > maxX) maxX = x;
            if(y < minY) minY = y;
            if(y > maxY) maxY = y;
        }
        mElementrect =   new Rect((int)minX,(int)minY, (int)maxX, (int)maxY);
        return mElementrect;
    }

    /**
     * Euclidean distance between the two points.
     */
    private double distanceBetweenPoint(float x1,float y1,float x2, float y2){
        Float dx = x1 - x2;
        Float dy = y1 - y2;
        return  Math.sqrt(dx * dx + dy * dy);
    }

    public boolean didIntersaceLineFromPoint(float p1x,float p1y,float p2x, float p2y){
        int deltaLinepoint = 60;
        Rect elementRect = boundingRect();
        int boardingRectSize = elementRect.width() * elementRect.height();
        float minX,maxX,minY,maxY,elementMaxX,elementMinX,elementMaxY,elementMinY;

        // A very small stroke, for example 3 by 3 with area 9, also counts as hit when either
        // eraser endpoint is within 7 of the rectangle's centre. A perfectly horizontal or
        // vertical stroke has area 0 and passes through here as well, then goes on to the full
        // test.
        if(boardingRectSize < 10){
            Point centerPoint = new Point(elementRect.left + elementRect.width()/2, elementRect.top + elementRect.height()/2);
            double distance = distanceBetweenPoint(centerPoint.getX(), centerPoint.getY(),p1x,p1y);
            if(distance < 7){ // margin for error
                return true;
            }
            distance = distanceBetweenPoint(centerPoint.getX(), centerPoint.getY(),p2x,p2y);
            if(distance < 7){ // margin for error
                return true;
            }
        }

        // A tap has no direction, so it is widened into four segments reaching 60 to each side:
        // horizontal, vertical and both diagonals. Those segments have distinct endpoints, so each
        // recursive call goes straight to the line tests.
        if(p1x == p2x && p1y == p2y){
            if(didIntersaceLineFromPoint(p1x - deltaLinepoint,p1y,p2x + deltaLinepoint,p2y)){
                return true;
            }
            else if(didIntersaceLineFromPoint(p1x,p1y - deltaLinepoint,p2x,p2y + deltaLinepoint)){
                return true;
            }
            else if(didIntersaceLineFromPoint(p1x - deltaLinepoint,p1y - deltaLinepoint,p2x + deltaLinepoint,p2y + deltaLinepoint)){
                return true;
            }
            else if(didIntersaceLineFromPoint(p1x - deltaLinepoint,p1y  + deltaLinepoint,p2x + deltaLinepoint,p2y - deltaLinepoint)){
                return true;
            }
            else{
                return false;
            }
        }

        maxX = Math.max(p1x, p2x);
        minX = Math.min(p1x, p2x);
        maxY = Math.max(p1y, p2y);
        minY = Math.min(p1y, p2y);

        // Stops here when the eraser segment's box lies fully outside the stroke's bounds.
        if( !(maxX < elementRect.left) && !(minX > elementRect.left + elementRect.width()) &&
            !(maxY < elementRect.top) && !(minY > elementRect.top + elementRect.height())) {

            Float a = 0f;
            Float b = 0f;

            // The eraser line is y = a*x + b. A vertical eraser leaves a and b at 0 and is handled
            // by the maxX == minX branches instead.
            if(maxX != minX){
                a = (p2y - p1y)/(p2x-p1x);
                b = p1y - a*p1x;
            }


            // Float.MAX_VALUE marks that no previous point exists yet, so the first point only
            // seeds the first segment.
            float currentPointX = Float.MAX_VALUE, currentPointY = 0;

            for( PointDto pointDto: strokedPathPoints )  {
                if(currentPointX == Float.MAX_VALUE){
                    currentPointX = pointDto.getX();
                    currentPointY = pointDto.getY();
                    continue;
                }

                float nextPointX = pointDto.getX(),nextPointY =  pointDto.getY();
                elementMaxX = Math.max(currentPointX, nextPointX);
                elementMinX = Math.min(currentPointX, nextPointX);
                elementMaxY = Math.max(currentPointY, nextPointY);
                elementMinY = Math.min(currentPointY, nextPointY);

                Float a2 = 0f;
                Float b2 = 0f;

                // Skips a stroke segment whose x or y range does not overlap the eraser's.
                if(Math.max(minY,elementMinY) > Math.min(maxY,elementMaxY) || Math.max(elementMinX,minX) > Math.min(elementMaxX,maxX)){
                    currentPointX = nextPointX;
                    currentPointY = nextPointY;
                    continue;
                }
                if(elementMaxX != elementMinX){
                    a2 = (nextPointY - currentPointY)/(nextPointX-currentPointX);
                }

                b2 = currentPointY - a2*currentPointX;

                // Four cases: both segments vertical, only the eraser vertical, only the stroke
                // segment vertical, or both sloped. For example, eraser (0,0)-(10,10) gives a=1,
                // b=0 and segment (0,10)-(10,0) gives a2=-1, b2=10. Then tempX = 10/2 = 5 and tmpY
                // = 5, which lie inside both ranges, so the result is true.
                if(maxX == minX){
                    if(elementMaxX == elementMinX){
                        if(elementMaxX == maxX && elementMaxY >= minY && elementMinY <= maxY){
                            return true;
                        }
                    }
                    else{
                        Float tempY = a2*maxX + b2;
                        if(tempY >= Math.max(minY, elementMinY) && tempY <= Math.min(maxY,elementMaxY)){
                            return true;
                        }
                    }
                }
                else{
                    if(elementMaxX == elementMinX){
                        Float tempY = a*elementMaxX + b;
                        if(tempY >= Math.max(minY, elementMinY) && tempY <= Math.min(maxY,elementMaxY)){
                            return true;
                        }
                    }
                    else{
                        // Parallel lines count as touching only when they share an intercept and
                        // their x ranges overlap by more than a single point.
                        if(a2.floatValue() == a.floatValue()){
                            if(b.floatValue() == b2.floatValue()){
                                if(Math.max(minX, elementMinX) < Math.min(maxX,elementMaxX)){
                                    return true;
                                }
                            }
                        }
                        else{
                            Float tempX   = (b2-b)/(a-a2);
                            // For a horizontal stroke segment its own y is exactly the crossing
                            // height, so it is used instead of recomputing it from the eraser
                            // line.
                            Float tmpY = (elementMaxY == elementMinY) ? elementMinY : a*tempX + b;

                            if( (Math.max(elementMinX, minX) <= tempX) &&
                                (Math.min(elementMaxX,maxX) >= tempX) &&
                                ((tmpY >= Math.max(minY, elementMinY) && tmpY <= Math.min(maxY,elementMaxY)))){
                                return true;
                            }
                        }
                    }
                }

                // The current end point becomes the start of the next segment.
                currentPointX = nextPointX;
                currentPointY = nextPointY;
            }
        }

        return false;
    }
}
