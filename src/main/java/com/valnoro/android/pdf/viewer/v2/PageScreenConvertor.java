/*
 * Static helpers that move coordinates between page space and screen space by a single scale
 * factor. Multiplication goes through getCoordinateFromPageToScreen and division through
 * getCoordinateFromScreenToPage. Every int result truncates toward zero, and division by a zero
 * scale yields 0.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Point;
import android.graphics.Rect;

import com.valnoro.android.pdf.EMBJavaSupport;

/**
 * Convert the rectangle from Page coordinates to screen coordinates
 */
public class PageScreenConvertor {

  /**
   * Divides both coordinates by scale through getCoordinateFromScreenToPage;
   * getRectFromPageToScreen does the same for all four edges, while the ScreenToPage variants
   * multiply instead.
   */
  public static Point getPointFromPageToScreen(
      Point pagePoint, float scale) {
    Point newPoint = new Point();
    newPoint.set(
        getCoordinateFromScreenToPage(pagePoint.x, scale),
        getCoordinateFromScreenToPage(pagePoint.y, scale));
    return newPoint;
  }

  public static Point getPointFromScreenToPage(
      Point screenPoint, float scale) {
    Point newPoint = new Point();
    newPoint.set(
        getCoordinateFromPageToScreen(screenPoint.x, scale),
        getCoordinateFromPageToScreen(screenPoint.y, scale));
    return newPoint;
  }

  public static Rect getRectFromPageToScreen(
      Rect pageRect, float scale) {
    return new Rect(
        getCoordinateFromScreenToPage(pageRect.left, scale),
        getCoordinateFromScreenToPage(pageRect.top, scale),
        getCoordinateFromScreenToPage(pageRect.right, scale),
        getCoordinateFromScreenToPage(pageRect.bottom, scale));
  }

  public static Rect getRectFromScreenToPage(
      Rect screenRect, float scale) {
    return new Rect(
        getCoordinateFromPageToScreen(screenRect.left, scale),
        getCoordinateFromPageToScreen(screenRect.top, scale),
        getCoordinateFromPageToScreen(screenRect.right, scale),
        getCoordinateFromPageToScreen(screenRect.bottom, scale));
  }

  /**
   * Create a screen rectangle from a page bounding box
   * @param bbox
   * @param pTop
   * @param pageY
   * @param scale
   * @return
   */
  public static Rect getPageRectForScreen(
      EMBJavaSupport.RectangleF bbox, int pTop, float pageY, float scale) {
    Rect pageRectInScreen = new Rect();
    // Width and height are truncated to int before scaling, and the top edge is pTop plus the
    // scaled difference of pageY minus bbox.top.
    int width = (int) Math.abs(bbox.right - bbox.left);
    int height = (int) Math.abs(bbox.bottom - bbox.top);
    int startX = (int) (bbox.left * scale);
    // For bbox left 10, top 700, right 110, bottom 650, with pTop 40, pageY 792 and scale 2, width
    // 100 and height 50 give the rect (20,224,220,324).
    int startY = (int) (pTop + ((pageY - bbox.top) * scale));

    pageRectInScreen.set(
        startX,
        startY,
        startX + (int) (width * scale),
        startY + (int) (height * scale));

    return pageRectInScreen;

  }

  /**
   * @param sourceRect
   * @param targetRect
   * @param sourceScale
   * @param targetScale
   */
  public static void transformRectForScale(Rect sourceRect,
      Rect targetRect, float sourceScale, float targetScale) {
    // Leaves targetRect unchanged for a non-positive source scale or a null rect; otherwise,
    // scaling (10,20,30,40) from 1 to 2.5 gives (25,50,75,100).
    if(sourceScale <= 0 || sourceRect == null || targetRect == null)
      return;
    final float scale = targetScale/sourceScale;
    targetRect.set((int)(sourceRect.left*scale),
        (int)(sourceRect.top*scale),
        (int)(sourceRect.right*scale),
        (int)(sourceRect.bottom*scale));
  }

  public static int getCoordinateFromPageToScreen(int value, float scale) {
    return (int) (value * scale);
  }

  public static float getCoordinateFromScreenToPage(float value, float scale) {
    // A zero scale returns 0 instead of an infinite quotient.
    return scale != 0 ? value / scale : 0;
  }

  public static int getCoordinateFromScreenToPage(int value, float scale) {
    return scale != 0 ? (int) (value / scale) : 0;
  }
}
