/*
 * Maps one annotation's JSON to the viewer's annotation classes and back. Reading parses the
 * shared color and rectangle first, branches on the type string to build the matching class, then
 * sets author, editability and date. Writing puts the shared fields, adds the type-specific ones
 * and stamps the current time. Both directions log any JSON or runtime failure and return null
 * instead of throwing; an unknown type also gives null. Private helpers pair up, one reading and
 * one writing each part, with the same keys.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.Point;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converts one annotation between its JSON form (as the server sends and takes it, and as the
 * local database keeps it) and the viewer's annotation objects. The JSON holds "annotationType"
 * (TEXT_COMMENT, HIGHLIGHT, FREE_DRAWING, LINE), "lastModificationDate", "userAddress",
 * "color" {red, green, blue} (0 to 1), "rectangle" {lowerLeftCorner, upperRightCorner} with points
 * {x, y}, and per type "text"; "markupLocations" [{lowerLeftCorner, lowerRightCorner,
 * upperLeftCorner, upperRightCorner}]; "lineWidth", "lineOpacity", "freeDrawnElements"
 * [{strokedPathPoints: [{x, y}]}] and, for lines, "beginEdgeType"/"endEdgeType".
 */
public class DocumentAnnotationParser {

    /**
     * The annotation, or null when the JSON is not a known annotation. It is editable when it is
     * the user's own (or has no author yet).
     */
    public static Annotation parseAnnotationJS(String json, String userEmail, long localId, int pageNo) {
        // Bad text, a markup location that is not an object, or any runtime failure ends in the
        // catch below, so callers get null for corrupt JSON as for unknown types.
        try {
            JSONObject o = new JSONObject(json);
            ColorDto color = parseColor(o.optJSONObject("color"));
            Rectangle rectangle = parseRectangle(o.optJSONObject("rectangle"));
            AbsBaseAnnotation annotation;
            // A missing annotationType reads as the empty string, which falls to default and
            // returns null.
            switch (o.optString("annotationType")) {
                case "TEXT_COMMENT":
                    TextCommentAnnotation comment = new TextCommentAnnotation(color, rectangle, localId, pageNo);
                    // Missing text gives an empty comment; since put drops a key given null, a
                    // comment saved with null text also reads back as "".
                    comment.setText(o.optString("text", ""));
                    annotation = comment;
                    break;
                case "HIGHLIGHT":
                    List<MarkerInfo> markers = new ArrayList<>();
                    JSONArray locations = o.optJSONArray("markupLocations");
                    // A missing markupLocations array gives a highlight with no markers rather
                    // than an error.
                    for (int i = 0; locations != null && i < locations.length(); i++) {
                        JSONObject l = locations.getJSONObject(i);
                        // A missing corner object becomes a default Point; a corner present but
                        // lacking x or y gets NaN, since optDouble without a fallback returns NaN.
                        markers.add(new MarkerInfo(parsePoint(l.optJSONObject("lowerLeftCorner")), parsePoint(l.optJSONObject("lowerRightCorner")),
                                parsePoint(l.optJSONObject("upperLeftCorner")), parsePoint(l.optJSONObject("upperRightCorner"))));
                    }
                    annotation = new HighlightAnnotation(color, rectangle, markers, localId, pageNo);
                    break;
                case "FREE_DRAWING":
                    // Width and opacity default to 1 when absent; strokes come from parseElements.
                    FreeDrawing drawing = new FreeDrawing(color, rectangle, o.optInt("lineWidth", 1), parseElements(o), localId, pageNo);
                    drawing.setLineOpacity((float) o.optDouble("lineOpacity", 1));
                    annotation = drawing;
                    break;
                case "LINE":
                    StraightLine line = new StraightLine(color, rectangle, o.optInt("lineWidth", 1), parseElements(o), localId, pageNo,
                            parseEdge(o.optString("beginEdgeType")), parseEdge(o.optString("endEdgeType")));
                    line.setLineOpacity((float) o.optDouble("lineOpacity", 1));
                    annotation = line;
                    break;
                default:
                    return null;
            }
            // The null fallback keeps a missing author null instead of the empty string optString
            // gives by default.
            String author = o.optString("userAddress", null);
            annotation.setUserAddress(author);
            // Editable when there is no author or it equals the user's email ignoring case; with a
            // null userEmail only author-less annotations are editable.
            annotation.setEditable(TextUtils.isEmpty(author) || author.equalsIgnoreCase(userEmail));
            // Set only when the key is present, so a missing date leaves what the constructor set.
            if (o.has("lastModificationDate")) {
                annotation.setLastModifiedDate(ValnoroSDKUtils.getDateFromString(o.getString("lastModificationDate")));
            }
            return annotation;
        } catch (JSONException | RuntimeException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * The JSON of the annotation, stamped with the current time; null for an unknown kind.
     */
    public static String getJSONforAnnotation(Annotation annotation) {
        try {
            // Anything that is not an AbsBaseAnnotation fails this cast and, through the catch,
            // yields null.
            AbsBaseAnnotation base = (AbsBaseAnnotation) annotation;
            JSONObject o = new JSONObject();
            // Every save stamps the present time, overwriting any date the object holds.
            o.put("lastModificationDate", ValnoroSDKUtils.getStringFromDate(new Date()));
            // Leaving out a null author means parseAnnotationJS reads it back as null and treats
            // the annotation as editable.
            if (base.getUserAddress() != null) {
                o.put("userAddress", base.getUserAddress());
            }
            o.put("color", colorJson(base.getAnnotationColor()));
            o.put("rectangle", rectangleJson(base.getRectangle()));
            if (annotation instanceof TextCommentAnnotation) {
                o.put("annotationType", "TEXT_COMMENT");
                o.put("text", ((TextCommentAnnotation) annotation).getText());
            } else if (annotation instanceof HighlightAnnotation) {
                o.put("annotationType", "HIGHLIGHT");
                JSONArray locations = new JSONArray();
                for (MarkerInfo marker : ((HighlightAnnotation) annotation).getMarkers()) {
                    locations.put(new JSONObject().put("lowerLeftCorner", pointJson(marker.getBottomLeftPoint()))
                            .put("lowerRightCorner", pointJson(marker.getBottomRightPoint()))
                            .put("upperLeftCorner", pointJson(marker.getTopLeftPoint()))
                            .put("upperRightCorner", pointJson(marker.getTopRightPoint())));
                }
                o.put("markupLocations", locations);
            } else if (annotation instanceof FreeDrawing) {
                FreeDrawing drawing = (FreeDrawing) annotation;
                o.put("annotationType", "FREE_DRAWING");
                putStroke(o, drawing.getLineWidth(), drawing.getLineOpacity(), drawing.getFreeElements());
            } else if (annotation instanceof StraightLine) {
                StraightLine line = (StraightLine) annotation;
                o.put("annotationType", "LINE");
                putStroke(o, line.getLineWidth(), line.getLineOpacity(), line.getFreeElements());
                // put with a null value removes the key, so a null edge type is written as absent
                // and reads back as LE_NONE.
                o.put("beginEdgeType", line.getBeginEdjeType() == null ? null : line.getBeginEdjeType().name());
                o.put("endEdgeType", line.getEndEdjeType() == null ? null : line.getEndEdjeType().name());
            } else {
                return null;
            }
            return o.toString();
        } catch (JSONException | RuntimeException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * The stored JSON as the upload sends it: without the author, which the server takes from the
     * signed-in user.
     */
    public static String parseAnnotationForUpload(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Removing a missing key does nothing, so JSON without an author passes through with
            // only re-serialization.
            o.remove("userAddress");
            return o.toString();
        } catch (JSONException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    private static void putStroke(JSONObject o, int lineWidth, float lineOpacity, List<FreeDrawnElements> elements) throws JSONException {
        o.put("lineWidth", lineWidth);
        // Widening keeps float error: 0.5f stays 0.5, but 0.3f is written as 0.30000001192092896.
        o.put("lineOpacity", (double) lineOpacity);
        JSONArray array = new JSONArray();
        // A null element list is written as an empty array, which reads back as no strokes.
        for (int i = 0; elements != null && i < elements.size(); i++) {
            JSONArray points = new JSONArray();
            for (PointDto point : elements.get(i).getStrokedPathPoints()) {
                points.put(new JSONObject().put("x", point.getX()).put("y", point.getY()));
            }
            array.put(new JSONObject().put("strokedPathPoints", points));
        }
        o.put("freeDrawnElements", array);
    }

    private static List<FreeDrawnElements> parseElements(JSONObject o) throws JSONException {
        List<FreeDrawnElements> elements = new ArrayList<>();
        JSONArray array = o.optJSONArray("freeDrawnElements");
        for (int i = 0; array != null && i < array.length(); i++) {
            // A stroke without strokedPathPoints still yields an element, with an empty path.
            JSONArray points = array.getJSONObject(i).optJSONArray("strokedPathPoints");
            List<PointDto> path = new ArrayList<>();
            for (int j = 0; points != null && j < points.length(); j++) {
                PointDto point = new PointDto();
                // optInt truncates toward zero and gives 0 for a missing or non-numeric value, so
                // a stored x of 12.7 reads as 12 and an absent x as 0.
                point.setX(points.getJSONObject(j).optInt("x"));
                point.setY(points.getJSONObject(j).optInt("y"));
                path.add(point);
            }
            FreeDrawnElements element = new FreeDrawnElements();
            element.setStrokedPathPoints(path);
            elements.add(element);
        }
        return elements;
    }

    private static AnnotationLineEndStyle parseEdge(String name) {
        try {
            // valueOf needs the exact constant name; the empty string from a missing key throws
            // IllegalArgumentException, and that or a null name falls back to LE_NONE.
            return AnnotationLineEndStyle.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return AnnotationLineEndStyle.LE_NONE;
        }
    }

    private static ColorDto parseColor(JSONObject o) {
        ColorDto color = new ColorDto();
        // Without a color object the ColorDto keeps its default fields; with one, each missing
        // channel is 0.
        if (o != null) {
            color.setRed((float) o.optDouble("red", 0));
            color.setGreen((float) o.optDouble("green", 0));
            color.setBlue((float) o.optDouble("blue", 0));
        }
        return color;
    }

    private static JSONObject colorJson(ColorDto color) throws JSONException {
        JSONObject o = new JSONObject();
        // A null color is written as an empty object, which parseColor reads back as all channels
        // 0.
        if (color != null) {
            o.put("red", (double) color.getRed()).put("green", (double) color.getGreen()).put("blue", (double) color.getBlue());
        }
        return o;
    }

    private static Point parsePoint(JSONObject o) {
        // Only an absent object gives the no-argument Point; a present one missing x or y gets NaN
        // there.
        return o == null ? new Point() : new Point((float) o.optDouble("x"), (float) o.optDouble("y"));
    }

    private static JSONObject pointJson(Point point) throws JSONException {
        return new JSONObject().put("x", (double) point.getX()).put("y", (double) point.getY());
    }

    private static Rectangle parseRectangle(JSONObject o) {
        Point lowerLeft = parsePoint(o == null ? null : o.optJSONObject("lowerLeftCorner"));
        Point upperRight = parsePoint(o == null ? null : o.optJSONObject("upperRightCorner"));
        // Only lower-left and upper-right are read, as x1, y1 and x2, y2, mirroring rectangleJson.
        return new Rectangle(lowerLeft.getX(), lowerLeft.getY(), upperRight.getX(), upperRight.getY());
    }

    private static JSONObject rectangleJson(Rectangle rectangle) throws JSONException {
        // A null rectangle is written as {}, which parseRectangle reads back as two default
        // Points.
        if (rectangle == null) {
            return new JSONObject();
        }
        return new JSONObject().put("lowerLeftCorner", pointJson(new Point(rectangle.getX1(), rectangle.getY1())))
                .put("upperRightCorner", pointJson(new Point(rectangle.getX2(), rectangle.getY2())));
    }
}
