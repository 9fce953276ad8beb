/*
 * Draws a PDF page's overlay layer and resolves touches against it. render paints watermark text
 * first, then the page's cached highlights, text-comment icons, free drawings and straight lines;
 * onTap, isAnnotationDetected and eraseCandidate find and update annotations from touch events.
 * Drawing and hit testing map stored coordinates through PageScreenConvertor, then through the
 * same rotation switch: page y is subtracted from the display rect's bottom at rotation 0 or added
 * to its top at 90, and x is mirrored from the rect's right at 180 and 270. When isScrolling is
 * set, the display-rect left is added to screen x, or subtracted from touch x before comparing.
 * All changing state lives in the annotations, the page cache and the view passed in; the class
 * keeps none of its own.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.WatermarkItem;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static methods and two constants, so callers use it without creating an instance.
 */
public class LayerManager {

    private static final String TAG = LayerManager.class.getSimpleName();
    /**
     * Used in two ways. In onTap and isAnnotationDetected it is the smallest width and height of a
     * text-comment icon's hit box after conversion. In onTap it is also the largest touch
     * distance, in page units after dividing by zoom, that still counts as a tap on the icon.
     */
    private static final int ANNOTATION_TAP_PADDING = 60;

    /**
     * Draws the watermark, then each annotation of pageIndex in the order
     * processAnnotationsForRendering returns, so later ones paint over earlier ones. The watermark
     * is drawn before the cache is checked, so it appears even when pageCache is null or the page
     * has no annotations. Only the four annotation classes tested below are drawn; any other kind
     * is passed over.
     */
    public static void render(int pageIndex, Canvas canvas, float zoom, PDFPage page, Rect clipRect, ValnoRoPDFView pdfView,
                              PageAnnotationCache pageCache, List<WatermarkItem> watermarkItems, boolean isScrolling, float density)
    {
        // Reads the default display's metrics on every call, only to get densityDpi for scaling
        // the watermark text.
        WindowManager windowManager = (WindowManager) pdfView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        // densityScale is densityDpi divided by 480: 240 dpi gives 0.5 and 480 gives 1.0. A
        // reported density of 0 falls back to 1, so the text size never collapses to 0.
        float densityScale = (densityDpi != 0) ? (float) (densityDpi * 1.0 / 480.0) : 1f;
        renderWatermark(canvas, page, zoom, watermarkItems, isScrolling, density, densityScale);

        if (pageCache == null || pageCache.getAnnotationsForPage(pageIndex) == null)
        {
            return;
        }

        List<Annotation> annotationsForPage = pageCache.getAnnotationsForPage(pageIndex);

        if (annotationsForPage == null || annotationsForPage.isEmpty())
        {
            return;
        }

        for (Annotation annotation : AnnotationUtils.processAnnotationsForRendering(annotationsForPage))
        {
            // The cast requires every cached annotation to extend AbsBaseAnnotation; any other
            // type throws ClassCastException here.
            AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation)annotation;
            // Drawings and straight lines are always passed on, because their erase state is kept
            // per element and checked inside their renderers. Highlights and text comments
            // disappear as a whole while they are flagged as erase candidates.
            if (annotation instanceof FreeDrawing || annotation instanceof StraightLine || !baseAnnotation.isEraseCandidate())
            {
                if (annotation instanceof HighlightAnnotation)
                {
                    renderHighlight(canvas, (HighlightAnnotation) annotation, zoom, page, clipRect, pdfView, isScrolling);
                }
                else if (annotation instanceof TextCommentAnnotation)
                {
                    renderTextComment(canvas, (TextCommentAnnotation) annotation, zoom, page, clipRect, isScrolling);
                }
                else if (annotation instanceof FreeDrawing)
                {
                    renderFreeDrawnElements(canvas, (FreeDrawing) annotation, zoom, page, clipRect, pdfView, isScrolling);
                }
                else if (annotation instanceof StraightLine)
                {
                    renderStraightLineElements(canvas, (StraightLine) annotation, zoom, page, clipRect, pdfView, isScrolling);
                }
            }
        }
    }

    /**
     * Places each item at the top, bottom or middle of the page according to getPosition. Middle
     * items are rotated, and a middle item with font size 12 is instead tiled over the page as a
     * rotated grid. One Paint is shared by all items, so color, text size and alpha are set again
     * for each item.
     */
    private static void renderWatermark(Canvas canvas, PDFPage page, float zoom, List<WatermarkItem> watermarkItems, boolean isScrolling, float density, float densityScale)
    {
        // A null list draws nothing; an empty list leaves the loop without drawing.
        if (watermarkItems == null)
            return;

        Paint paint = new Paint();
        // The width used for horizontal centering is the page width plus 24, in page units; it is
        // multiplied by zoom wherever it is used.
        float pageWidth = page.getSizeX() + 24;

        for (WatermarkItem watermarkItem : watermarkItems)
        {
            // The font size is cut to its int value, so a size such as 12.5 becomes 12 and then
            // takes the tiled diagonal path below.
            float fontSize = watermarkItem.getFontSize().intValue();
            float textTop;
            boolean isDiagonal;
            boolean isCentered;

            if ("TOP".equals(watermarkItem.getPosition()))
            {
                // TOP puts the first baseline one and a half font heights below the display top:
                // font size 20 at zoom 2 gives top + 60.
                textTop = (float) (page.getDisplayRect().top + (fontSize * 1.5) * zoom);
                isCentered = false;
                isDiagonal = false;
            }
            else if ("BOTTOM".equals(watermarkItem.getPosition()))
            {
                // BOTTOM leaves room for every line above the page bottom: 2 lines of size 20 on a
                // 792-high page at zoom 1 give top + 752.
                textTop = page.getDisplayRect().top + (page.getSizeY() - watermarkItem.lineCount() * fontSize) * zoom;
                isCentered = false;
                isDiagonal = false;
            }
            else
            {
                // Any position other than TOP or BOTTOM, null included, is a centered watermark.
                // Only a size of exactly 12 is doubled to 24 and tiled; any other size is scaled
                // by 1.8 (20 becomes 36) and drawn once, rotated.
                if (fontSize == 12)
                {
                    fontSize *= 2;
                    isDiagonal = true;
                }
                else
                {
                    fontSize = (float) (fontSize * 1.8);
                    isDiagonal = false;
                }

                // The centered watermark starts at the vertical middle of the page: a 792-high
                // page at zoom 1.5 puts textTop at top + 594.
                textTop = page.getDisplayRect().top + page.getSizeY() / 2f * zoom;
                isCentered = true;
            }

            int color;

            // Maps the item's color to an opaque ARGB value. Any color not listed is drawn black.
            switch (watermarkItem.getColor())
            {
                case GRAY:
                    color = 0xFF888888;
                    break;
                case WHITE:
                    color = 0xFFFFFFFF;
                    break;
                case RED:
                    color = 0xFFFF0000;
                    break;
                case BLUE:
                    color = 0xFF0000FF;
                    break;
                default:
                    color = 0xFF000000;
                    break;
            }

            paint.setColor(color);
            // Text size scales with zoom and densityScale: size 36 at zoom 1 with a scale of 0.5
            // gives 18.
            paint.setTextSize(fontSize * zoom * densityScale);

            // An opacity of 0.5 gives 127 after truncation. It is applied after the color because
            // Paint.setColor also replaces alpha.
            int alpha = (int) (watermarkItem.getOpacity() * 255);

            paint.setAlpha(alpha);

            // lineIndex counts the lines drawn so far and moves each following line down by 1.2
            // font heights.
            int lineIndex = 0;

            // Lines are fetched by 1-based number, from 1 through lineCount().
            for (int nLine = 1; nLine <= watermarkItem.lineCount(); nLine++)
            {
                String text = watermarkItem.getLine(nLine);

                // This is the left x that centers the line in the widened page
                // width.
                float textX = (pageWidth * zoom - paint.measureText(text)) / 2f;
                // For the third line (lineIndex 2) at size 20 and zoom 1, lineOffset is 40 and
                // lineShift is 48.
                float lineOffset = lineIndex * fontSize;
                double lineShift = lineOffset * 1.2 * zoom;
                float textY = (float) (textTop + lineShift);

                if (isDiagonal)
                {
                    // the text is repeated in a grid of rotated tiles over the page
                    paint.setTextSize(fontSize * densityScale * zoom / density);

                    // Tiles are square, a third of the shorter of the widened width and the page
                    // height. A 612 x 792 page, widened to 636, gives tileHeight 212 at zoom 1,
                    // and rows are tileStep 159 apart.
                    float tileHeight = (pageWidth < page.getSizeY() ? pageWidth : page.getSizeY()) * zoom / 3f;
                    double tileStep = 0.75 * tileHeight;
                    float tileTop = (float) (page.getDisplayRect().top + tileStep + lineShift);
                    // tileLeft centers the text inside the first tile. Text wider than the tile
                    // gives a negative value, so that text starts left of the page.
                    float tileLeft = (tileHeight - paint.measureText(text)) / 2f;

                    if (isScrolling)
                    {
                        tileLeft += (float) page.getDisplayRect().left;
                    }

                    // A page wider than tall gets 4 columns by 3 rows; any other page gets 3
                    // columns by 4 rows, so each line has 12 tiles either way.
                    int iterationsY = 3;
                    int iterationsX = 4;
                    if (!(pageWidth > page.getSizeY()))
                    {
                        iterationsX = 3;
                        iterationsY = 4;
                    }

                    for (int i = 0; i < iterationsY; i++)
                    {
                        float verticalCoefficient = lineOffset * zoom;
                        // Each row moves down by tileStep. Each later line of the same item moves
                        // its tiles up by half of lineOffset*zoom here, and right by
                        // lineOffset*zoom/1.7 below. For lineIndex 1 at size 24 and zoom 1, that
                        // is 12 up and about 14.1 right.
                        float offsetY = (float) (tileTop + i * tileStep - verticalCoefficient / 2f);

                        // While scrolling, the first row whose baseline lies more than 200 below
                        // the zoomed page height ends the row loop. offsetY only grows from row to
                        // row, so every later row would be lower still.
                        if (isScrolling && offsetY > page.getSizeY() * zoom + 200)
                        {
                            break;
                        }

                        for (int j = 0; j < iterationsX; j++)
                        {
                            // Columns are 0.9 tile heights apart: 190.8 for the 212 tile above.
                            float offsetX = (float) (tileLeft + 0.9 * tileHeight * j + verticalCoefficient / 1.7);

                            canvas.save();
                            Rect bounds = new Rect();
                            // The bounds are measured around the text's baseline origin. Adding
                            // offsetX and offsetY to their center gives the pivot on the canvas
                            // for the rotation.
                            paint.getTextBounds(text, 0, text.length(), bounds);

                            paint.setStyle(Paint.Style.FILL);
                            paint.setAlpha(0);
                            canvas.drawRect(bounds, paint);

                            paint.setAlpha(alpha);

                            int rotationAngle = -60;
                            // The restore after drawing undoes this rotation, so each tile turns
                            // about its own center and the rotations do not add up.
                            canvas.rotate(rotationAngle, offsetX + bounds.exactCenterX(), bounds.exactCenterY() + offsetY);

                            canvas.drawText(text, offsetX, offsetY, paint);

                            canvas.restore();
                        }
                    }
                    lineIndex++;
                }
                else
                {
                    // Centered, non-tiled lines are each rotated about their own text center; TOP
                    // and BOTTOM lines are drawn level.
                    if (isCentered)
                    {
                        float lineHeight = lineOffset * zoom;

                        // As with the tiles, each later line moves right by lineOffset*zoom/1.7
                        // and up by half of lineOffset*zoom, on top of the lineShift already in
                        // textY.
                        textX = (float) (textX + lineHeight / 1.7);

                        if (isScrolling)
                            textX += (float) page.getDisplayRect().left;

                        textY -= lineHeight / 2f;

                        canvas.save();
                        Rect bounds = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setAlpha(0);
                        canvas.drawRect(bounds, paint);

                        paint.setAlpha(alpha);

                        // Pages no taller than they are wide turn the text by -30 degrees; taller
                        // pages turn it by -60.
                        int rotationAngle = page.getSizeY() <= page.getSizeX() ? -30 : -60;

                        canvas.rotate(rotationAngle, bounds.exactCenterX() + textX, bounds.exactCenterY() + textY);
                    }
                    else if (isScrolling)
                    {
                        textX += (float) page.getDisplayRect().left;
                    }

                    // When isCentered is set the canvas is still rotated at this draw. The restore
                    // below must follow the draw and pair with the save above.
                    canvas.drawText(text, textX, textY, paint);
                    lineIndex++;

                    if (isCentered)
                    {
                        canvas.restore();
                    }
                }
            }
        }
    }

	/**
	 * Fills one translucent rectangle for each marker, in the highlight's color. The clip is
	 * applied straight to the canvas with no save or restore, so it stays in force for whatever is
	 * drawn on this canvas afterwards.
	 */
	private static void renderHighlight(Canvas canvas, HighlightAnnotation highlightAnnotation, float zoom, PDFPage page, Rect clipRect, ValnoRoPDFView context, boolean isScrolling)
	{
		int angle = page.getRotationAngle();
		Paint paint = new Paint();
		int color = AnnotationUtils.getColorForHighlight(context.getContext(), highlightAnnotation.getAnnotationColor());

		paint.setColor(color);

		// Alpha 50 of 255 makes the fill about 20% opaque. It must come after setColor, which
		// would otherwise reset it.
		paint.setAlpha(50);

		// getMarkers must return a list here; onTap and isAnnotationDetected test for null, but
		// this loop does not.
		List<MarkerInfo> markers = highlightAnnotation.getMarkers();

		for (MarkerInfo markerInfo : markers)
		{
			canvas.clipRect(clipRect);
			// The rotated marker rectangle carries no scroll offset; it is shifted by the
			// display-rect left only while scrolling.
			Rect rect = getRotatedRectForSingleHighlightMarker(page, markerInfo, zoom, angle);

			if (isScrolling)
			{
				rect.left += page.getDisplayRect().left;
				rect.right += page.getDisplayRect().left;
			}

			canvas.drawRect(rect, paint);
		}
	}
	
	/**
	 * Draws the comment's icon bitmap, chosen by color code, centered on the middle of the
	 * annotation rectangle and placed according to the page rotation. Nothing is drawn when the
	 * icon store has no bitmap for that color code.
	 */
	private static void renderTextComment(Canvas canvas, TextCommentAnnotation textCommentAnnotation, float zoom, PDFPage page, Rect clipRect, boolean isScrolling)
	{
		int angle = page.getRotationAngle();
		Rectangle rectangle = textCommentAnnotation.getRectangle();
		int colorCode = AnnotationColor.getColorCode(textCommentAnnotation.getAnnotationColor());
		float left = rectangle.getX1();
		float top = rectangle.getY1();
		// w and h hold the rectangle's second corner, not a width and height, so the center is the
		// midpoint of the two corners: X1 100 and X2 140 give centerX 120.
		float w = rectangle.getX2();
		float h = rectangle.getY2();
		int centerX = (int) (left + (w - left) / 2f);
		int centerY = (int) (top + (h - top) / 2f);
		Point topLeftPointCenterIcon = new Point(centerX, centerY);

		topLeftPointCenterIcon = PageScreenConvertor.getPointFromScreenToPage(topLeftPointCenterIcon, zoom);

		Bitmap bmIcon = AnnotationColor.TextCommentIconStore.getIcon(colorCode);

		if (bmIcon == null)
		{
			return;
		}

		int iconWidth = bmIcon.getWidth();
		int iconHeight = bmIcon.getHeight();

		// The icon size is converted with the zoom only to offset the draw position by half of it.
		// The bitmap itself is drawn at a fixed scale further down.
		iconWidth = PageScreenConvertor.getCoordinateFromPageToScreen(iconWidth, zoom);
		iconHeight = PageScreenConvertor.getCoordinateFromPageToScreen(iconHeight, zoom);

		Paint paint = new Paint();
		float leftOnScreen = 0;
		float topOnScreen = 0;

		// At rotation 0 (the default) page y is measured up from the display rect's bottom. At 90
		// it is added to the top. At 180 x is mirrored from the right edge and y is added to the
		// top. At 270 x is mirrored and y is subtracted from the bottom. Any angle not listed
		// takes the rotation-0 case.
		switch (angle)
		{
			case 90:
			case -270:
			{
				// Example for rotation 90: a center x of 120 and a converted icon width of 40 give
				// leftOnScreen 100.
				leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
				topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
				break;
			}
			case -180:
			case 180:
			{
				// Example for rotation 180: display right 600, center x 120 and icon width 40 give
				// leftOnScreen 460, so the icon is mirrored across the page.
				leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x + ((1 * iconWidth / 2)));
				topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
				break;
			}
			case 270:
			case -90:
			{
				leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x + ((1 * iconWidth / 2)));
				topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
				break;
			}
			default:
			{
				leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
				topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
				break;
			}
		}

		if (isScrolling)
		{
			leftOnScreen += page.getDisplayRect().left;
		}

		Matrix matrix = new Matrix();
		// The bitmap is drawn at twice its pixel size at every zoom, with its top-left corner at
		// the computed position. The scale is set before the translate is appended, so the
		// position itself is not doubled.
		float scale = 2;

		matrix.setScale(scale, scale);
		matrix.postTranslate(leftOnScreen, topOnScreen);

		// As in renderHighlight, this clip has no save or restore and stays on the canvas.
		canvas.clipRect(clipRect);
		canvas.drawBitmap(bmIcon, matrix, paint);
	}

    /**
     * Draws a straight-line annotation from the first two stroked points of each unerased element,
     * shortened at any end that carries a decoration. It then draws the decorations, the tap and
     * selection frames, and calls the listener callbacks. getnEditedStraightLine on the view
     * decides whether end marks or a dashed border are drawn.
     */
    private static void renderStraightLineElements(Canvas canvas, StraightLine straightLine, float zoom,
                                                   PDFPage page, Rect clipRect, ValnoRoPDFView pdfView, boolean isScrolling)
    {
        if (straightLine.getFreeElements().size() > 0)
        {
            // nothing is drawn unless some element is longer than 20 points
            int i = 0;
            // The search ends, with nothing drawn, at the first element holding fewer than two
            // points, even if a later element is long enough. Points (0,0) and (12,16) are exactly
            // 20 apart, which is not more than 20, so such an element lets the search move on.
            for (; i < straightLine.getFreeElements().size(); i++)
            {
                FreeDrawnElements element = straightLine.getFreeElements().get(i);
                if (element.getStrokedPathPoints().size() <= 1)
                {
                    // Setting i to the size makes the check below treat this element like finding
                    // no long element.
                    i = straightLine.getFreeElements().size();
                    break;
                }
                List<PointDto> points = element.getStrokedPathPoints();
                int deltaX = points.get(1).getX() - points.get(0).getX();
                int deltaY = points.get(1).getY() - points.get(0).getY();
                if ((int) Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 20)
                {
                    break;
                }
            }
            if (i == straightLine.getFreeElements().size())
            {
                return;
            }
            int angle = page.getRotationAngle();
            float resultFromX = 0;
            float resultFromY = 0;
            float resultNewPointX = 0;
            float resultNewPointY = 0;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeJoin(Paint.Join.BEVEL);
            if (straightLine.getLineWidth() > 0)
            {
                // A positive line width is converted with the zoom and widened by 1; zero or a
                // negative width gives a fixed 2-pixel stroke.
                paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(straightLine.getLineWidth(), zoom) + 1);
            }
            else
                paint.setStrokeWidth(2);

            paint.setColor(AnnotationUtils.getColorForFreeDrawing(pdfView.getContext(), straightLine.getAnnotationColor()));
            // Alpha is set after the color because setColor resets it.
            paint.setAlpha(AnnotationUtils.getAlpha(straightLine.getLineOpacity()));
            Path path = new Path();
            // points outlives the element loop. After the loop it holds the shortened endpoints of
            // the last element that had two or more points, and the border drawing below reads
            // them.
            List<PointDto> points = new ArrayList<PointDto>();
            List<FreeDrawnElements> elements = straightLine.getFreeElements();
            // positive holds when getnEditedStraightLine equals the sum of the four rectangle
            // coordinates, each truncated to int; negative holds when it equals that sum negated.
            // For a rectangle (10, 20, 30, 40) the sum is 100: a value of 100 sets positive and
            // draws the end marks, and -100 sets negative and draws the dashed border. A sum of 0
            // with a value of 0 sets both.
            boolean positive = pdfView.getnEditedStraightLine() == (int)straightLine.getRectangle().getX1() + (int)straightLine.getRectangle().getX2() +
                    (int)straightLine.getRectangle().getY1() + (int)straightLine.getRectangle().getY2() ? true : false;
            boolean negative = (pdfView.getnEditedStraightLine() * -1) == ((int)straightLine.getRectangle().getX1() + (int)straightLine.getRectangle().getX2() +
                    (int)straightLine.getRectangle().getY1() + (int)straightLine.getRectangle().getY2()) ? true : false;
            for (int j = 0; j < elements.size(); j++)
            {
                if(!elements.get(j).isEraseCandidate())
                {
                    path = new Path();
                    List<PointDto> pointsFree = elements.get(j).getStrokedPathPoints();
                    if(pointsFree == null || pointsFree.isEmpty())
                    {
                        continue;
                    }

                    Point fromPoint = new Point(pointsFree.get(0).getX(), pointsFree.get(0).getY());
                    // The first point is converted and rotated once, before the loop, and
                    // resultFromX/Y then stay fixed as the start of the line.
                    fromPoint = PageScreenConvertor.getPointFromScreenToPage(fromPoint, zoom);

                    switch (angle)
                    {
                        case 90:
                        case -270:
                        {
                            resultFromX = fromPoint.x;
                            resultFromY = page.getDisplayRect().top + fromPoint.y;
                            break;
                        }
                        case -180:
                        case 180:
                        {
                            resultFromX = page.getDisplayRect().right - fromPoint.x;
                            resultFromY = page.getDisplayRect().top + fromPoint.y;
                            break;
                        }
                        case 270:
                        case -90:
                        {
                            resultFromX = page.getDisplayRect().right - fromPoint.x;
                            resultFromY = page.getDisplayRect().bottom - fromPoint.y;
                            break;
                        }
                        default:
                        {
                            resultFromX = fromPoint.x;
                            resultFromY = page.getDisplayRect().bottom - fromPoint.y;
                            break;
                        }
                    }
                    if (isScrolling) {
                        resultFromX += page.getDisplayRect().left;
                    }

                    Point newPoint;
                    Point oldPoint = null;
                    Point previousOldPoint = null;
                    // Only the first two points are used. previousOldPoint is still null at i1 0
                    // and 1 and is set from i1 2 onward, so later points are converted but skip
                    // the block below. At i1 0 the result is computed but not yet used.
                    for (int i1 = 0; i1 < pointsFree.size(); i1++)
                    {
                        newPoint = new Point(pointsFree.get(i1).getX(), pointsFree.get(i1).getY());
                        newPoint = PageScreenConvertor.getPointFromScreenToPage(newPoint, zoom);

                        if (previousOldPoint == null)
                        {
                            switch (angle)
                            {
                                case 90:
                                case -270:
                                {
                                    resultNewPointX = newPoint.x;
                                    resultNewPointY = page.getDisplayRect().top + newPoint.y;
                                    break;
                                }
                                case -180:
                                case 180:
                                {
                                    resultNewPointX = page.getDisplayRect().right - newPoint.x;
                                    resultNewPointY = page.getDisplayRect().top + newPoint.y;
                                    break;
                                }
                                case 270:
                                case -90:
                                {
                                    resultNewPointX = page.getDisplayRect().right - newPoint.x;
                                    resultNewPointY = page.getDisplayRect().bottom - newPoint.y;
                                    break;
                                }
                                default:
                                {
                                    resultNewPointX = newPoint.x;
                                    resultNewPointY = page.getDisplayRect().bottom - newPoint.y;
                                    break;
                                }
                            }
                            if (isScrolling)
                            {
                                resultNewPointX += page.getDisplayRect().left;
                            }

                            // the line runs between the first two points, shortened for the end decorations
                            if (i1 == 1)
                            {
                                List<PointDto> delta = new ArrayList<PointDto>();
                                PointDto pointDto = new PointDto();
                                pointDto.setX((int) resultFromX);
                                pointDto.setY((int) resultFromY);

                                PointDto pointDto1 = new PointDto();
                                pointDto1.setX((int) resultNewPointX);
                                pointDto1.setY((int) resultNewPointY);

                                points.add(pointDto);
                                points.add(pointDto1);

                                // devision uses integer arithmetic before the zoom is applied:
                                // line width 3 gives 96/9 = 10, plus 3 is 13, and times zoom 2 is
                                // 26. getDeltas fills delta from the two points and this value.
                                // Index 0 is taken off the start and index 1 off the end, each
                                // only when that end has a decoration.
                                int devision = (int) ((straightLine.getLineWidth() * 32 / 9 + straightLine.getLineWidth()) * zoom);
                                ValnoRoPDFView.getDeltas(points, devision, delta);

                                // The list is cleared and refilled with the shortened endpoints,
                                // which both the path and the decoration drawing use.
                                points.clear();
                                pointDto = new PointDto();
                                pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                pointDto.setX((int) resultFromX - (straightLine.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE ? delta.get(0).getX() : 0));
                                pointDto.setY((int) resultFromY - (straightLine.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE ? delta.get(0).getY() : 0));

                                points.add(pointDto);

                                pointDto = new PointDto();
                                pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                pointDto.setX((int) resultNewPointX - (straightLine.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE ? delta.get(1).getX() : 0));
                                pointDto.setY((int) resultNewPointY - (straightLine.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE ? delta.get(1).getY() : 0));
                                points.add(pointDto);
                                path.moveTo(points.get(0).getX(), points.get(0).getY());
                                path.lineTo(points.get(1).getX(), points.get(1).getY());
                            }
                        }

                        previousOldPoint = oldPoint;
                        oldPoint = fromPoint;
                        fromPoint = newPoint;
                    }

                    // restoreToCount undoes the clip to the page's display rect, so the clip does
                    // not carry over to the frames drawn after the loop.
                    int save = canvas.save();
                    canvas.clipRect(page.getDisplayRect());
                    canvas.drawPath(path, paint);
                    // Decorations need both endpoints in points.
                    if (points.size() == 2)
                    {
                        addStraightLineEdjes(canvas, paint, straightLine, points, zoom, positive);
                    }

                    canvas.restoreToCount(save);
                }
            }
            // This runs on every render while isTap() holds and the line is neither an erase
            // candidate nor deleted, so the view's onStraightLineTap is called on each such
            // render.
            if(straightLine.isTap() && !straightLine.isEraseCandidate() && !straightLine.isDelete())
            {
                // The dashed frame grows the line's outer rectangle by 5 page units converted with
                // the zoom. The rectangle reported to the view shrinks it by the same amount and
                // subtracts the view's scroll. With offset 10, outer (100,200,300,400) and no
                // scroll, the frame is (90,190,310,410) and the report is (110,210,290,390).
                int offset = PageScreenConvertor.getCoordinateFromPageToScreen(5, zoom);
                Rect rect = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom);
                int left = rect.left - offset;
                int right = rect.right + offset;
                int top = rect.top - offset;
                int bottom = rect.bottom + offset;
                rect = new Rect(left, top, right, bottom);
                paint.setStrokeWidth(2);
                paint.setColor(Color.LTGRAY);
                paint.setStyle(Paint.Style.STROKE);
                // The dashed effect stays on the paint after this block; drawStraightLineBorder
                // saves and restores the paint's effect around its own drawing.
                paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
                left = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).left + offset - pdfView.getScrollX();
                right = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).right - offset - pdfView.getScrollX();
                top = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).top + offset - pdfView.getScrollY();
                bottom = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).bottom - offset - pdfView.getScrollY();
                Rect rect_2 = new Rect(left, top, right, bottom);
                if(straightLine.isTap())
                    pdfView.onStraightLineTap(null, straightLine, rect_2);
            }
            // The border is drawn when the annotation asks for it or when negative matched. It
            // reads points, so at least one element must have produced a line.
            if ((straightLine.isDisplayBorderRect()) || negative)
            {
                drawStraightLineBorder(canvas, paint, straightLine, points);
            }
            if(straightLine.isDisplayBorderRect())
            {
                int offset = PageScreenConvertor.getCoordinateFromPageToScreen(5, zoom);
                Rect rect = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom);
                int left = rect.left - offset;
                int right = rect.right + offset;
                int top = rect.top - offset;
                int bottom = rect.bottom + offset;
                rect = new Rect(left, top, right, bottom);
                // The reported rectangle puts the outer rectangle's bottom in top and its top in
                // bottom, widens x by offset, and shifts everything by the view's scroll.
                left = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).left - offset - pdfView.getScrollX();
                right = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).right + offset - pdfView.getScrollX();
                top = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).bottom + 0 - pdfView.getScrollY();
                bottom = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom).top - 0 - pdfView.getScrollY();
                Rect rect_2 = new Rect(left, top, right, bottom);
                pdfView.getAnnotationListener().onDispRectDrawForStraightLine(straightLine, rect_2);
            }
        }
    }

    /**
     * Draws a dashed light-gray outline around the segment from points[0] to points[1], then puts
     * back the paint's color, width, style and path effect, leaving the caller's paint as it was.
     * The outline's half-width comes from getDeltas with a fixed 32.
     */
    private static void drawStraightLineBorder(Canvas canvas, Paint canvasPaint, StraightLine straightLine, List<PointDto> points)
    {
        int color = 0;
        PathEffect pathEffect = null;
        float width = 5;
        Paint.Style style = null;
        List<PointDto> delta = new ArrayList<PointDto>();
        ValnoRoPDFView.getDeltas(points, 32, delta);
        // (x, y) is the first delta turned a quarter turn, (-dy, dx), so it points across the
        // segment: a delta of (10, 0) gives (0, 10). The path goes from the start out to one side,
        // along to the end, across to the other side, back beside the start, and closes at the
        // start.
        int x = -delta.get(0).getY();
        int y = delta.get(0).getX();
        color = canvasPaint.getColor();
        pathEffect = canvasPaint.getPathEffect();
        width = canvasPaint.getStrokeWidth();
        style = canvasPaint.getStyle();

        canvas.save();
        Path path = new Path();
        canvasPaint.setStrokeWidth(2);
        canvasPaint.setColor(Color.LTGRAY);
        canvasPaint.setStyle(Paint.Style.STROKE);
        canvasPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        path.lineTo(points.get(0).getX() + x, points.get(0).getY() + y);
        path.lineTo(points.get(1).getX() + x, points.get(1).getY() + y);
        path.lineTo(points.get(1).getX() - x, points.get(1).getY() - y);
        path.lineTo(points.get(0).getX() - x, points.get(0).getY() - y);
        path.lineTo(points.get(0).getX(), points.get(0).getY());
        canvas.drawPath(path, canvasPaint);
        canvas.restore();
        canvasPaint.setColor(color);
        canvasPaint.setStrokeWidth(width);
        canvasPaint.setStyle(style);
        canvasPaint.setPathEffect(pathEffect);
    }

    /**
     * Draws the begin and end decorations for the segment in points and, when positive is set, a
     * round mark near each end. It works on the caller's paint and restores all six properties it
     * may change before returning.
     */
    private static void addStraightLineEdjes(Canvas canvas, Paint paint, StraightLine straightLine, List<PointDto> points,
                                             float zoom, boolean positive)
    {
        int paintColor = paint.getColor();
        float paintstroke = paint.getStrokeWidth();
        Paint.Style paintStyle = paint.getStyle();
        Paint.Cap paintCup = paint.getStrokeCap();
        Paint.Join paintJoin = paint.getStrokeJoin();
        int paintAlpha = paint.getAlpha();
        int lineWidth = straightLine.getLineWidth();
        // paintstroke keeps the caller's width, which was the converted line width plus 1; the
        // decorations use the converted width without the extra pixel.
        paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(lineWidth, zoom));
        paint.setStrokeCap(Paint.Cap.SQUARE);
        boolean isEndEdje =  straightLine.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE ? true : false;
        boolean isBeginEdje =  straightLine.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE ? true : false;
        List<PointDto> pointsForRect = new ArrayList<PointDto>();
        List<PointDto> pointsForText = new ArrayList<PointDto>();
        List<PointDto> pointsForTextEndOnly = new ArrayList<PointDto>();
        List<PointDto> pointsForMarkes = new ArrayList<PointDto>();

        // Computes four getDeltas results for the same segment. pointsForRect, sized from 32/9 of
        // the stroke width, is passed as each decoration's axis vector. pointsForMarkes, at half
        // the line width, moves each decoration's base off the endpoint. pointsForText, at 30, and
        // pointsForTextEndOnly place the marks. A stroke of 7 gives 32*7/9 = 24.9, truncated to
        // 24.
        ValnoRoPDFView.getDeltas(points, (int)(32 * paintstroke / 9), pointsForRect);
        ValnoRoPDFView.getDeltas(points, 30, pointsForText);
        ValnoRoPDFView.getDeltas(points, (int)(32 * paintstroke / 9 + lineWidth), pointsForTextEndOnly);
        ValnoRoPDFView.getDeltas(points, lineWidth/2, pointsForMarkes);

        // In every delta list, index 1 belongs to the end point and index 0 to the start point.
        int x1 = points.get(1).getX() + pointsForMarkes.get(1).getX();
        int y1 = points.get(1).getY() + pointsForMarkes.get(1).getY();

        int xText = pointsForRect.get(1).getX();
        int yText = pointsForRect.get(1).getY();

        drawEgjeRect(canvas, paint, x1, y1, xText, yText, straightLine.getEndEdjeType());

		x1 = points.get(0).getX() + pointsForMarkes.get(0).getX();
        y1 = points.get(0).getY() + pointsForMarkes.get(0).getY();

		xText = pointsForRect.get(0).getX();
		yText = pointsForRect.get(0).getY();

		drawEgjeRect(canvas, paint, x1,
				y1,
                xText, yText, straightLine.getBeginEdjeType());

        // With positive set, each end gets a mark, moved further by pointsForTextEndOnly when that
        // end has a decoration.
        if(positive)
        {
            x1 = points.get(1).getX() + pointsForText.get(1).getX() + (isEndEdje ? pointsForTextEndOnly.get(1).getX() : 0);
            y1 = points.get(1).getY() + pointsForText.get(1).getY() + (isEndEdje ? pointsForTextEndOnly.get(1).getY() : 0);
            drawMark(canvas, paint, x1, y1);

            x1 = points.get(0).getX() + pointsForText.get(0).getX() + (isBeginEdje ? pointsForTextEndOnly.get(0).getX() : 0);
            y1 = points.get(0).getY() + pointsForText.get(0).getY() + (isBeginEdje ? pointsForTextEndOnly.get(0).getY() : 0);
            drawMark(canvas, paint, x1, y1);
        }
        paint.setColor(paintColor);
        paint.setStrokeWidth(paintstroke);
        paint.setStyle(paintStyle);
        paint.setStrokeCap(paintCup);
        paint.setStrokeJoin(paintJoin);
        paint.setAlpha(paintAlpha);
    }

    /**
     * Draws one line-end shape with its base at (x1, y1) and its axis along the vector (xText,
     * yText). (yNormal, xText) is that vector turned a quarter turn, and half of it is used on
     * either side of the base. The join is set to MITER for sharp corners and restored afterwards.
     * LE_NONE and any unlisted style draw nothing, and every shape uses whatever style the paint
     * carries.
     */
    private static void drawEgjeRect(Canvas canvas, Paint paint, int x1, int y1, int xText, int yText, AnnotationLineEndStyle style)
    {
        // x component of the direction perpendicular to (xText, yText)
        int yNormal = -yText;
        Paint.Join styleJoin = paint.getStrokeJoin();
        paint.setStrokeJoin(Paint.Join.MITER);
        switch (style)
		{
			// The closed arrow is a triangle with its base across (x1, y1), as wide as the axis is
			// long, and its tip at the axis end. Axis (20, 0) gives corners (x1, y1+10), (x1+20,
			// y1) and (x1, y1-10).
			case LE_CLOSED_ARROW:
			{
                Path path_ = new Path();
                path_.moveTo(x1, y1);
                path_.lineTo(x1 + yNormal/2, y1 + xText/2);
                path_.lineTo(x1 + xText, y1 + yText);
                path_.lineTo(x1 - yNormal/2, y1 - xText/2);
                path_.lineTo(x1, y1);
                canvas.drawPath(path_, paint);
                break;
			}
			case LE_CIRCLE:
                // The circle spans the axis: axis (20, 0) gives radius 10, centered at (x1+10,
                // y1).
                int radius = (int) Math.sqrt(xText * xText + yText * yText) / 2;
                canvas.drawCircle(x1 + xText/2, y1 + yText/2, radius, paint);
                break;
			case LE_NONE:
				break;
			case LE_OPEN_ARROW:
                // The shaft stops one stroke width short of the tip along the axis: stroke 4 with
                // axis (20, 0) ends it at x1+16. A zero-length axis makes both steps 0 instead of
                // dividing by zero.
                int joinToCenterX_ = (int)Math.sqrt(xText * xText + yText * yText);
                int delatX_ = joinToCenterX_ == 0 ? 0 : (int)paint.getStrokeWidth() * xText / joinToCenterX_;
                int delatY_ = joinToCenterX_ != 0 ? (int)paint.getStrokeWidth() * yText / joinToCenterX_ : 0;
                Paint.Style styleS = paint.getStyle();
                // The style is forced to STROKE so the open arrow is drawn as lines only; the
                // caller's style is put back afterwards.
                paint.setStyle(Paint.Style.STROKE);
                Path path_S = new Path();
                path_S.moveTo(x1, y1);
                path_S.lineTo(x1 + xText - delatX_, y1 + yText - delatY_);
                path_S.moveTo(x1 + yNormal/2, y1 + xText/2);
                path_S.lineTo(x1 + xText, y1 + yText);
                path_S.lineTo(x1 - yNormal/2, y1 - xText/2);
                canvas.drawPath(path_S, paint);
                paint.setStyle(styleS);
				break;
			case LE_DIAMOND:
                // The diamond's side corners sit at the axis midpoint plus and minus half of the
                // turned vector, and its ends are the base and the tip.
                Path diamondPath = new Path();
                diamondPath.moveTo(x1, y1);
                diamondPath.lineTo(x1 + yNormal/2 + xText/2, y1 + xText/2 + yText/2);
                diamondPath.lineTo(x1 + xText, y1 + yText);
                diamondPath.lineTo(x1 - yNormal/2 + xText/2, y1 + yText/2 - xText/2);
                diamondPath.lineTo(x1, y1);
                canvas.drawPath(diamondPath, paint);
				break;
			case LE_SQUARE:
                // The square runs from an edge across (x1, y1) to a parallel edge at the axis end;
                // both edges are as wide as the axis is long.
                Path path = new Path();
                path.moveTo(x1, y1);
                path.lineTo(x1 + yNormal/2, y1 + xText/2);
                path.lineTo(x1 + yNormal/2 + xText, y1 + xText/2 + yText);
                path.lineTo(x1 - yNormal/2 + xText, y1 - xText/2 + yText);
                path.lineTo(x1 - yNormal/2, y1 - xText/2);
                path.lineTo(x1, y1);
                canvas.drawPath(path, paint);
				break;
			default:
				break;
		}
        paint.setStrokeJoin(styleJoin);
    }

    /**
     * Draws a white dot with a 5-pixel ring of the paint's color: a filled circle of radius 30,
     * covered by a white circle of radius 25. The radii are not scaled by zoom. Color and style
     * are restored afterwards.
     */
    private static void drawMark(Canvas canvas, Paint paint, int x, int y)
    {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        int color = paint.getColor();
        canvas.drawCircle(x, y, 30, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, 25, paint);
        paint.setColor(color);
        paint.setStyle(style);
    }

    /**
     * Draws each unerased element of a free drawing as one smoothed path, then the dashed tap and
     * selection frames, and calls the matching listener callbacks. Each point is converted and
     * rotated the same way as in the other renderers.
     */
    private static void renderFreeDrawnElements(Canvas canvas, FreeDrawing freeDrawing, float zoom,
                                                PDFPage page, Rect clipRect, ValnoRoPDFView pdfView, boolean isScrolling)
    {
        int angle = page.getRotationAngle();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Round caps and joins smooth the stroke ends. The width follows the same rule as for
        // straight lines: the converted width plus 1, or 2 when the width is not positive.
        if (freeDrawing.getLineWidth() > 0)
            paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(freeDrawing.getLineWidth(), zoom) + 1);
        else
            paint.setStrokeWidth(2);

        paint.setColor(AnnotationUtils.getColorForFreeDrawing(pdfView.getContext(), freeDrawing.getAnnotationColor()));
        paint.setAlpha(AnnotationUtils.getAlpha(freeDrawing.getLineOpacity()));
        Path path = new Path();
        List<FreeDrawnElements> elements = freeDrawing.getFreeElements();
        for (int j = 0; j < elements.size(); j++)
        {
            if(!elements.get(j).isEraseCandidate())
            {
                path = new Path();
                List<PointDto> pointsFree = elements.get(j).getStrokedPathPoints();
                if(pointsFree == null || pointsFree.isEmpty())
				{
					continue;
				}
				Point fromPoint;
				Point newPoint = null;
				Point oldPoint = null;
				Point previousPoint = null;
                // The path starts at the first point after rotation and, while scrolling, after
                // the shift by the display-rect left.
                fromPoint = new Point(pointsFree.get(0).getX(), pointsFree.get(0).getY());
                fromPoint = PageScreenConvertor.getPointFromScreenToPage(fromPoint, zoom);
                float resultFromX = 0;
                float resultFromY = 0;
                float resultNewPointX = 0;
                float resultNewPointY = 0;
                switch (angle)
                {
                    case 90:
                    case -270:
                    {
                        resultFromX = fromPoint.x;
                        resultFromY = page.getDisplayRect().top + fromPoint.y;
                        break;
                    }
                    case -180:
                    case 180:
                    {
                        resultFromX = page.getDisplayRect().right - fromPoint.x;
                        resultFromY = page.getDisplayRect().top + fromPoint.y;
                        break;
                    }
                    case 270:
                    case -90:
                    {
                        resultFromX = page.getDisplayRect().right - fromPoint.x;
                        resultFromY = page.getDisplayRect().bottom - fromPoint.y;
                        break;
                    }
                    default:
                    {
                        resultFromX = fromPoint.x;
                        resultFromY = page.getDisplayRect().bottom - fromPoint.y;
                        break;
                    }
                }
                if (isScrolling) {
                    resultFromX += page.getDisplayRect().left;
                }
                path.moveTo(resultFromX, resultFromY);

                // the first two points are joined by lines, the rest by curves through the last four points
                for (int i = 0; i < pointsFree.size(); i ++)
                {
                    newPoint = new Point(pointsFree.get(i).getX(), pointsFree.get(i).getY());
                    newPoint = PageScreenConvertor.getPointFromScreenToPage(newPoint, zoom);

                    if (oldPoint != null)
                    {
                        addCurveToPath(page, angle, path, oldPoint, previousPoint, fromPoint, newPoint, isScrolling);
                    }
                    else
                    {
                        switch (angle)
                        {
                            case 90:
                            case -270:
                            {
                                resultNewPointX = newPoint.x;
                                resultNewPointY = page.getDisplayRect().top + newPoint.y;
                                break;
                            }
                            case -180:
                            case 180:
                            {
                                resultNewPointX = page.getDisplayRect().right - newPoint.x;
                                resultNewPointY = page.getDisplayRect().top + newPoint.y;
                                break;
                            }
                            case 270:
                            case -90:
                            {
                                resultNewPointX = page.getDisplayRect().right - newPoint.x;
                                resultNewPointY = page.getDisplayRect().bottom - newPoint.y;
                                break;
                            }
                            default:
                            {
                                resultNewPointX = newPoint.x;
                                resultNewPointY = page.getDisplayRect().bottom - newPoint.y;
                                break;
                            }
                        }
                        if (isScrolling) {
                            resultNewPointX += page.getDisplayRect().left;
                        }
                        path.lineTo(resultNewPointX, resultNewPointY);
                    }

                    // The points shift by one place each iteration, so at the next step oldPoint,
                    // previousPoint and fromPoint hold the three points before the new one, oldest
                    // first.
                    oldPoint = previousPoint;
                    previousPoint = fromPoint;
                    fromPoint = newPoint;

                }
                // This clip has no save or restore and persists on the canvas after the method
                // returns.
                canvas.clipRect(clipRect);
                canvas.drawPath(path, paint);
            }
        }

        // Uses the same frame pattern as for straight lines: the frame grows the outer rectangle
        // by the converted 5 units, and the rectangle sent to onFreeDrawingTap shrinks it by the
        // same amount and subtracts the scroll. It runs on each render while isTap() holds.
        if (freeDrawing.isTap() && !freeDrawing.isEraseCandidate() && !freeDrawing.isDelete())
        {
            int offset = PageScreenConvertor.getCoordinateFromPageToScreen(5, zoom);
            Rect rect = LayerManager.getRotatedOuterRectForFreeDrawing(page, freeDrawing, zoom);
            int left = rect.left - offset;
            int right = rect.right + offset;
            int top = rect.top - offset;
            int bottom = rect.bottom + offset;
            Rect borderRect = new Rect(left, top, right, bottom);
            paint.setStrokeWidth(2);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            canvas.drawRect(borderRect.left, borderRect.top, borderRect.right, borderRect.bottom, paint);
            left = rect.left + offset - pdfView.getScrollX();
            right = rect.right - offset - pdfView.getScrollX();
            top = rect.top + offset - pdfView.getScrollY();
            bottom = rect.bottom - offset - pdfView.getScrollY();
            Rect rect_2 = new Rect(left, top, right, bottom);
            pdfView.getAnnotationListener().onFreeDrawingTap(null, freeDrawing, rect_2);
        }
        // The selection frame sends onDispRectDrawForFreeDrawing a rectangle widened in x, with
        // the outer rectangle's bottom as top and its top as bottom, shifted by the scroll.
        if (freeDrawing.isDisplayBorderRect())
        {
            int offset = PageScreenConvertor.getCoordinateFromPageToScreen(5, zoom);
            Rect rect = LayerManager.getRotatedOuterRectForFreeDrawing(page, freeDrawing, zoom);
            int left = rect.left - offset;
            int right = rect.right + offset;
            int top = rect.top - offset;
            int bottom = rect.bottom + offset;
            Rect borderRect = new Rect(left, top, right, bottom);
            paint.setStrokeWidth(2);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            canvas.drawRect(borderRect.left, borderRect.top, borderRect.right, borderRect.bottom, paint);
            left = rect.left - offset - pdfView.getScrollX();
            right = rect.right + offset - pdfView.getScrollX();
            top = rect.bottom + 0 - pdfView.getScrollY();
            bottom = rect.top + 0 - pdfView.getScrollY();
            Rect rect_2 = new Rect(left, top, right, bottom);
            pdfView.getAnnotationListener().onDispRectDrawForFreeDrawing(freeDrawing, rect_2);
        }
    }

    /**
     * Adds one cubic segment to pointC, with control points derived from the four points A, B, C
     * and D, then maps the controls and the end point through the page rotation. leftBCX/Y is the
     * midpoint of A and B, midBCX/Y of B and C, and rightBCX/Y of C and D. Each weight is one
     * segment's share of its pair's total length. Evenly spaced points on a line keep the curve
     * straight: A(0,0), B(10,0), C(20,0), D(30,0) put the controls at x 12.5 and 17.5.
     */
    private static void addCurveToPath(PDFPage page, int angle, Path path, Point pointA, Point pointB, Point pointC, Point pointD, boolean isScrolling) {
	    double leftBCX = (pointA.x + pointB.x) / 2d;
	    double leftBCY = (pointA.y + pointB.y) / 2d;
	    double midBCX = (pointB.x + pointC.x) / 2d;
	    double midBCY = (pointB.y + pointC.y) / 2d;
	    double rightBCX = (pointC.x + pointD.x) / 2d;
	    double rightBCY = (pointC.y + pointD.y) / 2d;

        double abX = pointB.x - pointA.x;
        double abY = pointB.y - pointA.y;
        double bcX = pointC.x - pointB.x;
        double bcY = pointC.y - pointB.y;
        double cdX = pointD.x - pointC.x;
        double cdY = pointD.y - pointC.y;

        double abLength = Math.sqrt(abX * abX + abY * abY);
        double bcLength = Math.sqrt(bcX * bcX + bcY * bcY);
        double cdLength = Math.sqrt(cdX * cdX + cdY * cdY);

        // When A, B and C coincide, both lengths are 0 and 0/0 gives NaN; rightWeight does the
        // same when B, C and D coincide. The NaN test below then skips the segment, so repeated
        // points add nothing to the path.
        double leftWeight = abLength / (abLength + bcLength);
        double rightWeight = bcLength / (cdLength + bcLength);

        double middleBCX = leftBCX + (midBCX - leftBCX) * leftWeight;
        double middleBCY = leftBCY + (midBCY - leftBCY) * leftWeight;

        double multiplier = 0.5;

        // control points of the cubic segment from pointB to pointC
        double targetBX = (midBCX - middleBCX) * multiplier + pointB.x;
        double targetBY = (midBCY - middleBCY) * multiplier + pointB.y;
        // targetC works out to pointC minus half of rightWeight times the step from midBC to
        // rightBC.
        double targetCX = (midBCX - (midBCX + (rightBCX - midBCX) * rightWeight)) * multiplier + pointC.x;
        double targetCY = (midBCY - (midBCY + (rightBCY - midBCY) * rightWeight)) * multiplier + pointC.y;

        if (!Double.isNaN(targetBX) && !Double.isNaN(targetBY) && !Double.isNaN(targetCX) && !Double.isNaN(targetCY))
		{
            double updatedTargetBX = targetBX;
            double updatedTargetCX = targetCX;
            double updatedTargetBY, updatedTargetCY, updatedPointCX, updatedPointCY;
			switch (angle)
			{
                case 90:
                case -270:
                {
                    updatedTargetBY = page.getDisplayRect().top + targetBY;
                    updatedTargetCY = page.getDisplayRect().top + targetCY;
                    updatedPointCX = pointC.x;
                    // In the 90 case x keeps its page value; only y is moved to the display rect's
                    // top.
                    updatedPointCY = page.getDisplayRect().top + pointC.y;
                    break;
                }
                case -180:
                case 180:
                {
                    updatedTargetBX = page.getDisplayRect().right - targetBX;
                    updatedTargetBY = page.getDisplayRect().top + targetBY;
                    updatedTargetCX = page.getDisplayRect().right - targetCX;
                    updatedTargetCY = page.getDisplayRect().top + targetCY;
                    updatedPointCX = page.getDisplayRect().right - pointC.x;
                    updatedPointCY = page.getDisplayRect().top + pointC.y;
                    break;
                }
                case 270:
                case -90:
                {
                    updatedTargetBX = page.getDisplayRect().right - targetBX;
                    updatedTargetBY = page.getDisplayRect().bottom - targetBY;
                    updatedTargetCX = page.getDisplayRect().right - targetCX;
                    updatedTargetCY = page.getDisplayRect().bottom - targetCY;
                    updatedPointCX = page.getDisplayRect().right - pointC.x;
                    updatedPointCY = page.getDisplayRect().bottom - pointC.y;
                    break;
                }
                default:
                {
                    updatedTargetBY = page.getDisplayRect().bottom - targetBY;
                    updatedTargetCY = page.getDisplayRect().bottom - targetCY;
                    updatedPointCX = pointC.x;
                    updatedPointCY = page.getDisplayRect().bottom - pointC.y;
                    break;
                }
            }
            if (isScrolling)
            {
                updatedTargetBX += page.getDisplayRect().left;
                updatedTargetCX += page.getDisplayRect().left;
                updatedPointCX += page.getDisplayRect().left;
            }
            // The end point is cast to int before being widened back to float, so it lands on
            // whole pixels while the controls keep their fractions.
            path.cubicTo((float) updatedTargetBX, (float) updatedTargetBY, (float) updatedTargetCX, (float) updatedTargetCY, (int) updatedPointCX, (int) updatedPointCY);
        }
    }

    /**
     * Finds the first annotation the touch hits, in processAnnotationsForTap order, and reacts to
     * it. A text comment calls onTextCommentTap, a highlight calls onHighLightTextTap, and a free
     * drawing or straight line is marked through its own onTap(true). Returns true as soon as one
     * is handled; returns false for null input, an empty page or no hit.
     */
    public static boolean onTap(ValnoRoPDFView pdfView, ViewerInteractionEvent event, PDFPage page, float zoom, PageAnnotationCache pageCache, boolean isScrolling)
	{
        if (pageCache == null || event == null || pdfView == null || page == null)
        {
            return false;
        }

        List<Annotation> annotationsForPage = pageCache.getAnnotationsForPage(event.getPageIndex());

        int angle = page.getRotationAngle();
        boolean isTapHandled = false;
        if (annotationsForPage == null || annotationsForPage.isEmpty())
        {
            return false;
        }

        for (Annotation annotation : AnnotationUtils.processAnnotationsForTap(annotationsForPage))
        {
            // touchedPoint is rebuilt for each annotation because the drawing and line branches
            // shift it in place.
            Point touchedPoint = new Point();
            touchedPoint.x = event.getScreenCoordinates().x;
            touchedPoint.y = event.getScreenCoordinates().y;
            if (annotation instanceof TextCommentAnnotation)
            {
                TextCommentAnnotation textCommentAnnotation = (TextCommentAnnotation) annotation;
                Rectangle rectangle = textCommentAnnotation.getRectangle();
                float left = rectangle.getX1();
                float top = rectangle.getY1();
                float w = rectangle.getX2();
                float h = rectangle.getY2();
                int centerX = (int) (left + (w - left) / 2f);
                int centerY = (int) (top + (h - top) / 2f);

                Point topLeftPointCenterIcon = new Point(centerX, centerY);

                topLeftPointCenterIcon = PageScreenConvertor.getPointFromScreenToPage(topLeftPointCenterIcon, zoom);

                Bitmap bmIcon = AnnotationColor.TextCommentIconStore.getIcon(AnnotationColor.getColorCode(textCommentAnnotation.getAnnotationColor()));

                if (bmIcon == null) {
                    continue;
                }

                int iconWidth = bmIcon.getWidth();
                int iconHeight = bmIcon.getHeight();

                iconWidth = PageScreenConvertor.getCoordinateFromPageToScreen(iconWidth, zoom);
                iconHeight = PageScreenConvertor.getCoordinateFromPageToScreen(iconHeight, zoom);

                // Icons smaller than 60 screen pixels get a 60-pixel hit box. Only the box's
                // center is used below, so its size does not move that center.
                iconWidth = Math.max(iconWidth, ANNOTATION_TAP_PADDING);
                iconHeight = Math.max(iconHeight, ANNOTATION_TAP_PADDING);

                int leftOnScreen = 0;
                int rightOnScreen = 0;
                int topOnScreen = 0;
                int bottomOnScreen = 0;

                switch (angle) {
                    case 90:
                    case -270: {
                        leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
                        rightOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2)) + iconWidth;
                        topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
                        bottomOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
                        break;
                    }
                    case -180:
                    case 180: {
                        leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2))) - iconWidth;
                        rightOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2)));
                        topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
                        bottomOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
                        break;
                    }
                    case 270:
                    case -90: {
                        leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2))) - iconWidth;
                        rightOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2)));
                        topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
                        bottomOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
                        break;
                    }
                    default: {
                        leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
                        rightOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2)) + iconWidth;
                        topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
                        bottomOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
                        break;
                    }
                }

                if (isScrolling)
                {
                    leftOnScreen += page.getDisplayRect().left;
                    rightOnScreen += page.getDisplayRect().left;
                }

                int iconCenterX = (leftOnScreen + rightOnScreen) / 2;
                int iconCenterY = (topOnScreen + bottomOnScreen) / 2;

                int distanceToCenterX = iconCenterX - touchedPoint.x;
                int distanceToCenterY = iconCenterY - touchedPoint.y;

                double distance = Math.sqrt(distanceToCenterX * distanceToCenterX + distanceToCenterY * distanceToCenterY);
                // distance to the touch in page units, not screen pixels
                int distanceInInches = (int) (distance / zoom);

                int nRes = distanceInInches;
                // A touch closer than 60 page units to the icon center counts as a hit: at zoom 2,
                // a touch 100 pixels away gives 50 and hits, and 130 pixels gives 65 and misses.
                // With no annotation listener, the comment is passed over.
                if (nRes >= ANNOTATION_TAP_PADDING || pdfView.getAnnotationListener() == null)
                {
                    continue;
                }
                pdfView.getAnnotationListener().onTextCommentTap(textCommentAnnotation, false);
                return true;
            }
            else if (annotation instanceof FreeDrawing)
            {

                FreeDrawing freeDrawing = (FreeDrawing) annotation;
                Rect outerBoundingRect = LayerManager.getRotatedOuterRectForFreeDrawing(page, freeDrawing, zoom);
                int padding = 0;
                // A stroke whose outer rectangle has zero width or height, such as a perfectly
                // horizontal one, gets 30 converted page units of padding on every side; otherwise
                // only touches exactly on that line would fall inside.
                if(outerBoundingRect.left == outerBoundingRect.right || outerBoundingRect.top == outerBoundingRect.bottom)
                {
                    padding = PageScreenConvertor.getCoordinateFromPageToScreen(30, zoom);
                }
                Rect paddedRect = new Rect(outerBoundingRect.left - padding, outerBoundingRect.top - padding, outerBoundingRect.right + padding, outerBoundingRect.bottom + padding);
                // The rotated rectangle has no scroll shift, so while scrolling the touch is moved
                // into the same space instead.
                if (isScrolling)
				{
					touchedPoint.x -= page.getDisplayRect().left;
				}

                // The listener must exist but is not called here; the drawing itself is flagged
                // through onTap(true).
                if (touchedPoint.y >= paddedRect.top && touchedPoint.y <= paddedRect.bottom
                        && touchedPoint.x >= paddedRect.left && touchedPoint.x <= paddedRect.right
                        && pdfView.getAnnotationListener() != null)
                {
                    // touch is inside the freeDrawingRect to be highlighted
                    freeDrawing.onTap(true);
                    return true;
                }
            }
            else if (annotation instanceof HighlightAnnotation)
            {
                HighlightAnnotation highlightAnnotation = (HighlightAnnotation) annotation;

                List<MarkerInfo> markers = highlightAnnotation.getMarkers();

				if (markers == null || markers.isEmpty())
				{
					continue;
				}

				boolean innerHandled = false;

                // The first marker containing the touch wins. The rectangle passed to the listener
                // is moved by the view's scroll; the touch is passed unchanged.
                for (int i = 0; i < markers.size(); i++)
                {
                    Rect rect = getRotatedRectForSingleHighlightMarker(page, markers.get(i), zoom, angle);

                    if (touchedPoint.y >= rect.top && touchedPoint.y <= rect.bottom && touchedPoint.x >= rect.left
                            && touchedPoint.x <= rect.right && pdfView.getAnnotationListener() != null)
                    {
                        // touch is inside the rect to be highlighted
                        pdfView.getAnnotationListener().onHighLightTextTap(event, highlightAnnotation,
                                new Rect(rect.left - pdfView.getScrollX(), rect.top - pdfView.getScrollY(),
                                        rect.right - pdfView.getScrollX(), rect.bottom - pdfView.getScrollY()), touchedPoint);
                        innerHandled = true;
                        break;
                    }
                }

				if (innerHandled)
				{
					return true;
				}
            }
            else if (annotation instanceof StraightLine)
			{
				StraightLine straightLine = (StraightLine) annotation;

				Rect outerBoundingRect = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom);

				int padding = 0;

				if (outerBoundingRect.left == outerBoundingRect.right || outerBoundingRect.top == outerBoundingRect.bottom)
				{
					padding = PageScreenConvertor.getCoordinateFromPageToScreen(30, zoom);
				}

				if (isScrolling)
				{
					touchedPoint.x -= page.getDisplayRect().left;
				}

				// Only the first element is hit-tested; an erased or empty first element skips the
				// whole line.
				FreeDrawnElements element = straightLine.getFreeElements().get(0);
				if (element.isEraseCandidate())
					continue;
				List<PointDto> pointDtos = element.getStrokedPathPoints();
				if (pointDtos == null || pointDtos.isEmpty())
					continue;
				// mPageDisplayRect is read directly from the view; when it is null the touch keeps
				// its screen y here.
				if (pdfView.mPageDisplayRect != null)
					touchedPoint.y += pdfView.mPageDisplayRect.top;
				// x took the page's left offset above. y takes the page's top twice: once for the
				// mPageDisplayRect.top just added, and once to put the point on the page.
				if (isScrolling)
				{
					touchedPoint.y -= page.getDisplayRect().top;
					touchedPoint.y -= page.getDisplayRect().top;
				}

				// While scrolling, the line's rectangle is moved by the visible rect's left. It
				// must overlap the visible rect, so lines scrolled out of view cannot be tapped.
				Rect visibleBoundingRect = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom);
				if (isScrolling)
				{
					visibleBoundingRect.left += pdfView.getVisibleRect().left;
					visibleBoundingRect.right += pdfView.getVisibleRect().left;
				}
				if (!Rect.intersects(pdfView.getVisibleRect(), visibleBoundingRect))
					continue;

				// The touch is converted to page units. Outside scrolling mode, the heights of all
				// earlier pages are then subtracted so y is relative to this page: for page index
				// 2 with two 792-unit pages before it, 1584 is subtracted.
				int modifiedTouchedX = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.x, zoom);
				int modifiedTouchedY = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.y, zoom);
				int pageIndex = page.getPageNumber();

				if (pageIndex > 0)
				{
					// Summing the earlier pages' heights asks the document once for each earlier
					// page, on every tap.
					FoxitDoc doc = pdfView.getPdfDocument();
					int height = 0;

					for (int i = 0; i < pageIndex; i++)
					{
						height += doc.GetPageSizeY(i);
					}

					// While scrolling no heights are subtracted, since the touch was already moved
					// by the page's display top above.
					if (! isScrolling)
					{
						modifiedTouchedY -= height;
					}
				}
				// page coordinates have their origin at the bottom
				modifiedTouchedY = (int) (page.getSizeY() - modifiedTouchedY);

				// The touch is passed as both ends of a zero-length segment, so the test is
				// whether the point itself meets the element's line.
				if (element.didIntersaceLineFromPoint(modifiedTouchedX, modifiedTouchedY, modifiedTouchedX, modifiedTouchedY)
						&& pdfView.getAnnotationListener() != null)
				{
					straightLine.onTap(true);
					return true;
				}
			}
		}

		// Reached only when no annotation handled the touch.
		return isTapHandled;
	}

	/**
	 * Maps a marker's two corners to a screen rectangle for the page's rotation, read from the
	 * page rather than the angle argument. Every edge is shifted by one page unit converted with
	 * the zoom: right in x and up in y. At rotation 0, with display bottom 800, converted corners
	 * (50,700) and (150,680) and an offset of 1, the rectangle is (51, 99, 151, 119).
	 */
	private static Rect getRotatedRectForSingleHighlightMarker(PDFPage page, MarkerInfo markerInfo, float zoom, int angle)
    {
        int rotationAngle = page.getRotationAngle();
        int resultFromX = 0;
        int resultFromY = 0;
        int resultToX = 0;
        int resultToY = 0;

        Rect rect;
        int offsetX = PageScreenConvertor.getCoordinateFromPageToScreen(1, zoom);
        int offsetY = PageScreenConvertor.getCoordinateFromPageToScreen(1, zoom);

        Point fromPoint = new Point(markerInfo.getTopLeftPoint().getX().intValue(),
                markerInfo.getTopLeftPoint().getY().intValue());
        fromPoint = PageScreenConvertor.getPointFromScreenToPage(fromPoint, zoom);

        Point toPoint = new Point(markerInfo.getBottomRightPoint().getX().intValue(),
                markerInfo.getBottomRightPoint().getY().intValue());
        toPoint = PageScreenConvertor.getPointFromScreenToPage(toPoint, zoom);

        switch (rotationAngle)
        {
            case 90:
            case -270:
            {
                resultFromX = toPoint.x + offsetX;
                resultToX = fromPoint.x + offsetX;
                resultFromY = page.getDisplayRect().top + fromPoint.y - offsetY;
                resultToY = page.getDisplayRect().top + toPoint.y - offsetY;
                break;
            }
            case -180:
            case 180:
            {
                resultFromX = page.getDisplayRect().right - toPoint.x + offsetX;
                resultToX = page.getDisplayRect().right - fromPoint.x + offsetX;
                resultFromY = page.getDisplayRect().top + toPoint.y - offsetY;
                resultToY = page.getDisplayRect().top + fromPoint.y - offsetY;
                break;
            }
            case 270:
            case -90:
            {
                resultFromX = page.getDisplayRect().right - fromPoint.x + offsetX;
                resultToX = page.getDisplayRect().right - toPoint.x + offsetX;
                resultFromY = page.getDisplayRect().bottom - toPoint.y - offsetY;
                resultToY = page.getDisplayRect().bottom - fromPoint.y - offsetY;
                break;
            }
            default:
            {
                resultFromX = fromPoint.x + offsetX;
                resultFromY = page.getDisplayRect().bottom - fromPoint.y - offsetY;
                resultToX = toPoint.x + offsetX;
                resultToY = page.getDisplayRect().bottom - toPoint.y - offsetY;
                break;
            }
        }

        rect = new Rect(resultFromX, resultFromY, resultToX, resultToY);

        return rect;
    }

    /**
     * Maps the drawing's stored rectangle to screen edges for the page rotation, with no scroll
     * shift; callers add the display-rect left or shift the touch instead. At rotation 0 the top
     * edge comes from the second corner's y and the bottom edge from the first corner's, since y
     * is measured up from the display bottom.
     */
    private static Rect getRotatedOuterRectForFreeDrawing(PDFPage page, FreeDrawing freeDr, float zoom){
        int angle = page.getRotationAngle();
        int resultFromX = 0;
        int resultFromY = 0;
        int resultToX = 0;
        int resultToY = 0;

        Rectangle rect = freeDr.getRectangle();
        float left = rect.getX1();
        float top = rect.getY1();
        float right = rect.getX2();
        float bottom = rect.getY2();

        Point fromPoint = new Point((int)left, (int)top);
        Point toPoint = new Point((int)right, (int)bottom);
        fromPoint = PageScreenConvertor.getPointFromScreenToPage(fromPoint, zoom);
        toPoint = PageScreenConvertor.getPointFromScreenToPage(toPoint, zoom);
        switch (angle)
        {
            case 90:
            case -270:
            {
                resultFromX = fromPoint.x;
                resultToX = toPoint.x;
                resultFromY = page.getDisplayRect().top + fromPoint.y;
                resultToY = page.getDisplayRect().top + toPoint.y;
                break;
            }
            case -180:
            case 180:
            {
                resultFromX = page.getDisplayRect().right - toPoint.x;
                resultToX = page.getDisplayRect().right - fromPoint.x;
                resultFromY = page.getDisplayRect().top + fromPoint.y;
                resultToY = page.getDisplayRect().top + toPoint.y;
                break;
            }
            case 270:
            case -90:
            {
                resultFromX = page.getDisplayRect().right - toPoint.x;
                resultToX = page.getDisplayRect().right - fromPoint.x;
                resultFromY = page.getDisplayRect().bottom - toPoint.y;
                resultToY = page.getDisplayRect().bottom - fromPoint.y;
                break;
            }
            default:
            {
                resultFromX = fromPoint.x;
                resultFromY = page.getDisplayRect().bottom - toPoint.y;
                resultToX = toPoint.x;
                resultToY = page.getDisplayRect().bottom - fromPoint.y;
                break;
            }
        }
        Rect rotatedRect = new Rect(resultFromX, resultFromY, resultToX, resultToY);
        return rotatedRect;
    }

    /**
     * Uses the same mapping as for free drawings, but the corners are the first two stroked points
     * of the first element. That element needs at least two points, or List.get throws. The
     * corners are taken in drawing order and are not sorted.
     */
    public static Rect getRotatedOuterRectForStraightLine(PDFPage page, StraightLine freeDr, float zoom){
        int angle = page.getRotationAngle();
        int resultFromX = 0;
        int resultFromY = 0;
        int resultToX = 0;
        int resultToY = 0;

        List<PointDto> points = freeDr.getFreeElements().get(0).getStrokedPathPoints();

        Rectangle rect = new Rectangle(points.get(0).getX(), points.get(0).getY(), points.get(1).getX(), points.get(1).getY());
        float left = rect.getX1();
        float top = rect.getY1();
        float right = rect.getX2();
        float bottom = rect.getY2();

        Point fromPoint = new Point((int)left, (int)top);
        Point toPoint = new Point((int)right, (int)bottom);
        fromPoint = PageScreenConvertor.getPointFromScreenToPage(fromPoint, zoom);
        toPoint = PageScreenConvertor.getPointFromScreenToPage(toPoint, zoom);
        switch (angle)
        {
            case 90:
            case -270:
            {
                resultFromX = fromPoint.x;
                resultToX = toPoint.x;
                resultFromY = page.getDisplayRect().top + fromPoint.y;
                resultToY = page.getDisplayRect().top + toPoint.y;
                break;
            }
            case -180:
            case 180:
            {
                resultFromX = page.getDisplayRect().right - toPoint.x;
                resultToX = page.getDisplayRect().right - fromPoint.x;
                resultFromY = page.getDisplayRect().top + fromPoint.y;
                resultToY = page.getDisplayRect().top + toPoint.y;
                break;
            }
            case 270:
            case -90:
            {
                resultFromX = page.getDisplayRect().right - toPoint.x;
                resultToX = page.getDisplayRect().right - fromPoint.x;
                resultFromY = page.getDisplayRect().bottom - toPoint.y;
                resultToY = page.getDisplayRect().bottom - fromPoint.y;
                break;
            }
            default:
            {
                resultFromX = fromPoint.x;
                resultFromY = page.getDisplayRect().bottom - toPoint.y;
                resultToX = toPoint.x;
                resultToY = page.getDisplayRect().bottom - fromPoint.y;
                break;
            }
        }
        Rect rotatedRect = new Rect(resultFromX, resultFromY, resultToX, resultToY);
        return rotatedRect;
    }

    /**
     * Returns the first editable annotation on the event's page that the touch, or the stroke from
     * fromEvent to event, meets. Without fromEvent, only text comments and highlights can match.
     * With fromEvent, text comments are skipped, and free drawings and straight lines are tested
     * by segment intersection: the first element crossed is flagged as an erase candidate and its
     * annotation returned. Annotations are walked in cache order, not through
     * processAnnotationsForTap.
     */
    public static Annotation isAnnotationDetected(ValnoRoPDFView pdfView, ViewerInteractionEvent event, PDFPage page, float zoom, PageAnnotationCache pageCache,
                                                  ViewerInteractionEvent fromEvent, boolean isScrolling)
	{
		if (pageCache == null || event == null || pdfView == null || page == null)
		{
			return null;
		}

		List<Annotation> annotationsForPage = pageCache.getAnnotationsForPage(event.getPageIndex());

		if (annotationsForPage == null)
		{
			return null;
		}

		int angle = page.getRotationAngle();
		Rect rect = null;
		Point touchedPoint = event.getScreenCoordinates();
		for (Annotation annotation : annotationsForPage)
		{
			// A fresh copy is made for each annotation because the drawing and line branches shift
			// it in place.
			touchedPoint = new Point(event.getScreenCoordinates());
			AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation)annotation;
			if(!baseAnnotation.isEditable())
			{
				continue;
			}
			// Skips a StraightLine that is not also a FreeDrawing and is already an erase
			// candidate as a whole; other flagged annotations can still be tested.
			if (!(annotation instanceof FreeDrawing) && annotation instanceof StraightLine && baseAnnotation.isEraseCandidate())
			{
				continue;
			}
			if (annotation instanceof TextCommentAnnotation)
			{
				if(fromEvent != null)
					continue;
				TextCommentAnnotation textCommentAnnotation = (TextCommentAnnotation) annotation;
				Rectangle annRect = textCommentAnnotation.getRectangle();
				float left = annRect.getX1();
				float top = annRect.getY1();
				float w = annRect.getX2();
				float h = annRect.getY2();
				float centerX = left + (w - left) / 2f;
				float centerY = top + (h - top) / 2f;

				Point topLeftPointCenterIcon = new Point((int)centerX, (int)centerY);

				topLeftPointCenterIcon = PageScreenConvertor.getPointFromScreenToPage(topLeftPointCenterIcon, zoom);

				Bitmap bmIcon = AnnotationColor.TextCommentIconStore.getIcon(AnnotationColor.getColorCode(textCommentAnnotation.getAnnotationColor()));

				if (bmIcon == null)
				{
					continue;
				}

				int iconWidth = bmIcon.getWidth();
				int iconHeight = bmIcon.getHeight();

				iconWidth = PageScreenConvertor.getCoordinateFromPageToScreen(iconWidth, zoom);
				iconHeight = PageScreenConvertor.getCoordinateFromPageToScreen(iconHeight, zoom);

				iconWidth = Math.max(iconWidth, ANNOTATION_TAP_PADDING);
				iconHeight = Math.max(iconHeight, ANNOTATION_TAP_PADDING);

				int leftOnScreen = 0;
				int rightOnScreen = 0;
				int topOnScreen = 0;
				int bottomOnScreen = 0;

				switch (angle)
				{
					case 90:
					case -270:
					{
						leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
						rightOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2)) + iconWidth;
						topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
						bottomOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
						break;
					}
					case -180:
					case 180:
					{
						leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2))) - iconWidth;
						rightOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2)));
						topOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
						bottomOnScreen = page.getDisplayRect().top + topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
						break;
					}
					case 270:
					case -90:
					{
						leftOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2))) - iconWidth;
						rightOnScreen = page.getDisplayRect().right - (topLeftPointCenterIcon.x - ((1 * iconWidth / 2)));
						topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
						bottomOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
						break;
					}
					default:
					{
						leftOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2));
						rightOnScreen = topLeftPointCenterIcon.x - ((1 * iconWidth / 2)) + iconWidth;
						topOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2));
						bottomOnScreen = page.getDisplayRect().bottom - topLeftPointCenterIcon.y - ((1 * iconHeight / 2)) + iconHeight;
						break;
					}
				}

				rect = new Rect(leftOnScreen, topOnScreen, rightOnScreen, bottomOnScreen);

				// Unlike onTap, a text comment matches here only when the touch lies inside the
				// icon box, which is at least 60 pixels on each side, and no scroll shift is
				// applied.
				if (rect.contains(touchedPoint.x, touchedPoint.y))
				{
					return annotation;
				}
			}

			else if (annotation instanceof FreeDrawing && fromEvent != null)
			{
				Point fromPointS = new Point(fromEvent.getScreenCoordinates());

				// While scrolling, both ends are moved by the display-rect left and top, putting
				// them on the page before conversion.
				if (isScrolling) {
					fromPointS.x -= page.getDisplayRect().left;
					touchedPoint.x -= page.getDisplayRect().left;

					fromPointS.y -= page.getDisplayRect().top;
					touchedPoint.y -= page.getDisplayRect().top;
				}

				FreeDrawing freeDrawing = (FreeDrawing) annotation;

				Rect outerBoundingRect = LayerManager.getRotatedOuterRectForFreeDrawing(page, freeDrawing, zoom);
				if (isScrolling) {
					outerBoundingRect.left += pdfView.getVisibleRect().left;
					outerBoundingRect.right += pdfView.getVisibleRect().left;
				}
				if (!Rect.intersects(pdfView.getVisibleRect(), outerBoundingRect))
				{
					continue;
				}

				int modifiedFromX, modifiedFromY, modifiedToX, modifiedToY;

				// modifiedFrom* come from the current touch and modifiedTo* from fromEvent. The
				// intersection test below receives them as (to, from), so the earlier point comes
				// first.
				modifiedFromX = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.x, zoom);
				modifiedFromY = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.y, zoom);
				modifiedToX = PageScreenConvertor.getCoordinateFromScreenToPage(fromPointS.x, zoom);
				modifiedToY = PageScreenConvertor.getCoordinateFromScreenToPage(fromPointS.y, zoom);

				int pageIndex = page.getPageNumber();

				if (pageIndex > 0)
				{
					FoxitDoc doc = pdfView.getPdfDocument();
					int height = 0;

					for (int i = 0; i < pageIndex; i++)
					{
						height += doc.GetPageSizeY(i);
					}

					if (! isScrolling)
					{
						modifiedFromY -= height;
						modifiedToY -= height;
					}
				}
				// y is flipped after the page-height subtraction, so it counts up from the page
				// bottom like the page coordinates elsewhere.
				modifiedFromY = (int) (page.getSizeY() - modifiedFromY);
				modifiedToY = (int) (page.getSizeY() - modifiedToY);

				List<FreeDrawnElements> elements = freeDrawing.getFreeElements();
				for(FreeDrawnElements element : elements)
				{
					if(element.isEraseCandidate())
					{
						continue;
					}
					List<PointDto> pointDtos = element.getStrokedPathPoints();
					if (pointDtos != null && !pointDtos.isEmpty())
					{
						if(element.didIntersaceLineFromPoint(modifiedToX, modifiedToY, modifiedFromX, modifiedFromY))

						{
							// Only the crossed element is flagged, and render leaves that element
							// out from then on.
							element.setEraseCandidate(true);
							return freeDrawing;
						}
					}
				}

			} else if (annotation instanceof HighlightAnnotation) {
				HighlightAnnotation highlightAnnotation = (HighlightAnnotation) annotation;

				List<MarkerInfo> markers = highlightAnnotation.getMarkers();

				if (markers == null || markers.isEmpty()) {
					continue;
				}

				for (int i = 0; i < markers.size(); i++) {
					rect = getRotatedRectForSingleHighlightMarker(page, markers.get(i), zoom, angle);

					if (touchedPoint.y >= rect.top && touchedPoint.y <= rect.bottom
							&& touchedPoint.x >= rect.left && touchedPoint.x <= rect.right) {
						// Highlights match a single touch in every mode, even when fromEvent is
						// set.
						return annotation;
					}
				}
			}
			else if (annotation instanceof StraightLine && fromEvent != null)
			{
				Point fromPointS = new Point(fromEvent.getScreenCoordinates());

				if (isScrolling)
				{
					fromPointS.x -= page.getDisplayRect().left;
					touchedPoint.x -= page.getDisplayRect().left;

					fromPointS.y -= page.getDisplayRect().top;
					touchedPoint.y -= page.getDisplayRect().top;
				}

				StraightLine straightLine = (StraightLine) annotation;

				Rect outerBoundingRect = LayerManager.getRotatedOuterRectForStraightLine(page, straightLine, zoom);
				if (isScrolling)
				{
					outerBoundingRect.left += pdfView.getVisibleRect().left;
					outerBoundingRect.right += pdfView.getVisibleRect().left;
				}
				if (!Rect.intersects(pdfView.getVisibleRect(), outerBoundingRect))
				{
					continue;
				}

				int modifiedFromX, modifiedFromY, modifiedToX, modifiedToY;

				modifiedFromX = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.x, zoom);
				modifiedFromY = PageScreenConvertor.getCoordinateFromScreenToPage(touchedPoint.y, zoom);
				modifiedToX = PageScreenConvertor.getCoordinateFromScreenToPage(fromPointS.x, zoom);
				modifiedToY = PageScreenConvertor.getCoordinateFromScreenToPage(fromPointS.y, zoom);

				int pageIndex = page.getPageNumber();

				if (pageIndex > 0)
				{
					FoxitDoc doc = pdfView.getPdfDocument();
					int height = 0;

					for (int i = 0; i < pageIndex; i++)
					{
						height += doc.GetPageSizeY(i);
					}

					if (!isScrolling)
					{
						modifiedFromY -= height;
						modifiedToY -= height;
					}
				}
				modifiedFromY = (int) (page.getSizeY() - modifiedFromY);
				modifiedToY = (int) (page.getSizeY() - modifiedToY);
				List<FreeDrawnElements> elements = straightLine.getFreeElements();
				for(FreeDrawnElements element : elements)
				{
					if(element.isEraseCandidate())
					{
						continue;
					}
					List<PointDto> pointDtos = element.getStrokedPathPoints();
					if (pointDtos != null && !pointDtos.isEmpty())
					{
						if(element.didIntersaceLineFromPoint(modifiedToX, modifiedToY, modifiedFromX, modifiedFromY))
						{
							element.setEraseCandidate(true);
							return straightLine;
						}
					}
				}
			}
		}

		return null;
	}

    /**
     * Finishes or cancels erasing on a page for each annotation whose own erase flag is set. With
     * isScrolling true it commits: erased elements are removed, and the annotation is marked
     * deleted when nothing of it remains (always for non-drawings); otherwise its flag is cleared.
     * With isScrolling false it cancels: all element and annotation flags are cleared and the
     * cache is not told. Returns true only if something was committed.
     */
    public static boolean eraseCandidate(int pageIndex, PageAnnotationCache pageCache, boolean isScrolling) {
        if (pageCache == null || pageCache.getAnnotationsForPage(pageIndex) == null) {
            return false;
        }

        List<Annotation> annotationsForPage = pageCache.getAnnotationsForPage(pageIndex);
        if (annotationsForPage == null || annotationsForPage.isEmpty()) {
            return false;
        }

        boolean res = false;

        for (Annotation annotation : AnnotationUtils.processAnnotationsForRendering(annotationsForPage))
        {
            AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation)annotation;
            if (baseAnnotation.isEraseCandidate()) {
                if(isScrolling)
                {
                    if (RemoveAnnotationEraseCandidats(annotation))
                        baseAnnotation.setDelete(true);
                    else
                        baseAnnotation.setEraseCandidate(false);
                    // updateAnnotationToCache runs for both outcomes, whether the annotation was
                    // deleted or only partly erased.
                    pageCache.updateAnnotationToCache(annotation, true);
                    res = true;
                }
                else
                {
                    if(annotation instanceof FreeDrawing)
                    {
                        List<FreeDrawnElements> data = ((FreeDrawing) annotation).getFreeElements();
                        for (FreeDrawnElements element : data) {
                            if (element.isEraseCandidate()) {
                                element.setEraseCandidate(false);
                            }
                        }
                    }
                    if(annotation instanceof StraightLine)
                    {
                        List<FreeDrawnElements> data = ((StraightLine) annotation).getFreeElements();
                        for (FreeDrawnElements element : data) {
                            if (element.isEraseCandidate()) {
                                element.setEraseCandidate(false);
                            }
                        }
                    }
                    baseAnnotation.setEraseCandidate(false);
                }
            }
        }

        return res;
    }

    /**
     * A true result is what makes eraseCandidate mark the annotation deleted. It is always true
     * for anything but a FreeDrawing, and for a FreeDrawing when every element is flagged,
     * including when there are no elements. Flagged elements are then removed from the list
     * getFreeElements returned. Three elements with one flagged return false and leave two.
     */
    private static boolean RemoveAnnotationEraseCandidats(Annotation annotation) {
        boolean res = true;
        if (annotation instanceof FreeDrawing) {
            FreeDrawing drawingAnnotation = (FreeDrawing) annotation;
            List<FreeDrawnElements> data = drawingAnnotation.getFreeElements();
            // Flagged elements are collected first and removed afterwards, because removing them
            // inside the for-each loop would throw ConcurrentModificationException for the
            // standard list types.
            List<FreeDrawnElements> eraseElemnts = new LinkedList<FreeDrawnElements>();
            for (FreeDrawnElements element : data) {
                if (element.isEraseCandidate()) {
                    eraseElemnts.add(element);
                }
            }
            if (data.size() == eraseElemnts.size())
                res = true;
            else
                res = false;
            data.removeAll(eraseElemnts);
        }
        return res;
    }

    public static void cleanUp() {

    }
}
