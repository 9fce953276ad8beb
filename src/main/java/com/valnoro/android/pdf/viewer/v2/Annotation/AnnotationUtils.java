/*
 * Orders annotations for drawing and for tap handling, and maps colors between the resource
 * palette, icon drawables and AnnotationColor's ColorDto values. Both ordering methods first split
 * the input by concrete class through getAnnotationsByType. They then join the groups and sort
 * them with the two date comparators declared at the end, which need each annotation to be an
 * AbsBaseAnnotation. The color helpers come in pairs per annotation kind: one turns a packed color
 * int into a ColorDto, and the other turns a ColorDto back. For highlights and free drawings the
 * reverse direction also accepts an older ColorDto per color. getAlpha turns the LINE_OPACITY
 * constants into 0–255 alpha values.
 */
package com.valnoro.android.pdf.viewer.v2.Annotation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.valnoro.android.R;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnnotationUtils {

    public static final float STRAIGHT_LINE_EDJE_0 = 5.0f;
    /**
     * Opacity steps recognized by getAlpha; any other value is treated as fully opaque there.
     */
    public static final float LINE_OPACITY_25 = 0.25f;
    public static final float LINE_OPACITY_50 = 0.50f;
    public static final float LINE_OPACITY_75 = 0.75f;
    public static final float LINE_OPACITY_100 = 1f;

    /**
     * Process Annotations For Rendering, order as follow:
     * 1. Highlights.
     * 2. Free Drawings, Straight Lines and Text Comments together, by ascending date.
     *
     * @param annotationList The annotation list for process.
     * @return  Processed annotation list.
     */
    public static List<Annotation> processAnnotationsForRendering(List<Annotation> annotationList) {

        // Returned even when there is nothing to add, so callers always get a non-null, mutable
        // list.
        List<Annotation> editedAnnotationList = new LinkedList<>();

        Map<AnnotationType, List<Annotation>> annotationsMap = AnnotationUtils.getAnnotationsByType(annotationList);
        if (annotationsMap == null || annotationsMap.isEmpty()) {
            return editedAnnotationList;
        }

        // Highlights keep their input order and come before every other kind, whatever their
        // dates.
        if (annotationsMap.get(AnnotationType.HIGHLIGHT) != null &&
                !annotationsMap.get(AnnotationType.HIGHLIGHT).isEmpty()) {
            editedAnnotationList.addAll(annotationsMap.get(AnnotationType.HIGHLIGHT));
        }

        // Drawings, lines and comments share one list so their dates interleave. For example, a
        // drawing at t=3, a comment at t=1 and a line at t=2 come out as comment, line, drawing
        // after the sort.
        List<Annotation> list = new ArrayList<>();

        if (annotationsMap.get(AnnotationType.FREE_DRAWING) != null &&
                !annotationsMap.get(AnnotationType.FREE_DRAWING).isEmpty()) {
            list.addAll(annotationsMap.get(AnnotationType.FREE_DRAWING));
        }

        if (annotationsMap.get(AnnotationType.LINE) != null &&
                !annotationsMap.get(AnnotationType.LINE).isEmpty()) {
            list.addAll(annotationsMap.get(AnnotationType.LINE));
        }

        if (annotationsMap.get(AnnotationType.TEXT_COMMENT) != null &&
                !annotationsMap.get(AnnotationType.TEXT_COMMENT).isEmpty()) {
            list.addAll(annotationsMap.get(AnnotationType.TEXT_COMMENT));
        }

        if (!list.isEmpty()) {
            // Collections.sort is stable, so entries with equal dates keep the order in which they
            // were added: drawings, then lines, then comments.
            Collections.sort(list, new AnnotationComparatorByDateAsc());
            editedAnnotationList.addAll(list);
        }

        return editedAnnotationList;
    }

    /**
     * Process Annotations For User Tap, priority as follow:
     * Desc date:
     * 1. Free Drawing.
     * 2. Straight Line.
     * 3. Text Comment.
     * 4. Highlight.
     *
     * @param annotationList The annotation list for process.
     * @return  Processed annotation list.
     */
    public static List<Annotation> processAnnotationsForTap(List<Annotation> annotationList) {

        List<Annotation> editedAnnotationList = new LinkedList<>();

        Map<AnnotationType, List<Annotation>> annotationsMap = AnnotationUtils.getAnnotationsByType(annotationList);
        if (annotationsMap == null || annotationsMap.isEmpty()) {
            return editedAnnotationList;
        }

        // One scratch list is cleared and reused for each kind, so each kind is sorted on its own
        // and kinds never interleave. A highlight newer than every drawing still comes after all
        // of them.
        List<Annotation> list = new ArrayList<>();

        if (annotationsMap.get(AnnotationType.FREE_DRAWING) != null &&
                !annotationsMap.get(AnnotationType.FREE_DRAWING).isEmpty()) {

            list.clear();
            list.addAll(annotationsMap.get(AnnotationType.FREE_DRAWING));
            Collections.sort(list, new AnnotationComparatorByDateDesc());
            editedAnnotationList.addAll(list);
        }

        if (annotationsMap.get(AnnotationType.LINE) != null &&
                !annotationsMap.get(AnnotationType.LINE).isEmpty()) {

            list.clear();
            list.addAll(annotationsMap.get(AnnotationType.LINE));
            Collections.sort(list, new AnnotationComparatorByDateDesc());
            editedAnnotationList.addAll(list);
        }

        if (annotationsMap.get(AnnotationType.TEXT_COMMENT) != null &&
                !annotationsMap.get(AnnotationType.TEXT_COMMENT).isEmpty()) {

            list.clear();
            list.addAll(annotationsMap.get(AnnotationType.TEXT_COMMENT));
            Collections.sort(list, new AnnotationComparatorByDateDesc());
            editedAnnotationList.addAll(list);
        }


        // Highlights are added last, after every other kind regardless of date.
        if (annotationsMap.get(AnnotationType.HIGHLIGHT) != null &&
                !annotationsMap.get(AnnotationType.HIGHLIGHT).isEmpty()) {
            list.clear();
            list.addAll(annotationsMap.get(AnnotationType.HIGHLIGHT));
            Collections.sort(list, new AnnotationComparatorByDateDesc());
            editedAnnotationList.addAll(list);
        }

        return editedAnnotationList;
    }

    /**
     * Always returns a map holding all four type keys, each mapped to a list that may be empty, so
     * the lookups in the process methods never get null. annotationList must not be null. Null
     * entries are skipped, and objects of any other class are dropped.
     */
    public static Map<AnnotationType, List<Annotation>> getAnnotationsByType(
            List<Annotation> annotationList) {

        Map<AnnotationType, List<Annotation>> annotationsMap = new HashMap<>();

        List<Annotation> highlights = new LinkedList<>();
        List<Annotation> freeDrawing= new LinkedList<>();
        List<Annotation> straightLines = new LinkedList<>();
        List<Annotation> textComments = new LinkedList<>();

        Annotation tempAnnotation;
        for (int i=0; i<annotationList.size(); i++){
            tempAnnotation = annotationList.get(i);

            if (tempAnnotation == null){
                continue;
            }

            // The first matching check wins, so an object that is an instance of more than one of
            // these classes is filed once, under the earliest check.
            if (tempAnnotation instanceof HighlightAnnotation){
                highlights.add(tempAnnotation);
            }
            else if (tempAnnotation instanceof FreeDrawing) {
                freeDrawing.add(tempAnnotation);
            }
            else if (tempAnnotation instanceof StraightLine){
                straightLines.add(tempAnnotation);
            }
            else if (tempAnnotation instanceof TextCommentAnnotation){
                textComments.add(tempAnnotation);
            }
        }

        annotationsMap.put(AnnotationType.HIGHLIGHT, highlights);
        annotationsMap.put(AnnotationType.FREE_DRAWING, freeDrawing);
        annotationsMap.put(AnnotationType.TEXT_COMMENT, textComments);
        annotationsMap.put(AnnotationType.LINE, straightLines);

        return annotationsMap;
    }

    /**
     * Matches the exact packed color against four palette colors. Anything else, including black
     * and white, gets the yellow marker.
     */
    public static Drawable getHighlightIcon(Context context, int color){

        Resources resources = context.getResources();
        Drawable drawable;

        if (resources.getColor(R.color.annotation_color_red) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_marker_black_24dp_red);
        }
        else if (resources.getColor(R.color.annotation_color_green) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_marker_black_24dp_green);
        }
        else if (resources.getColor(R.color.annotation_color_blue) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_marker_black_24dp_blue);
        }
        else if (resources.getColor(R.color.annotation_color_yellow) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_marker_black_24dp_yellow);
        }
        else {
            drawable = resources.getDrawable(R.drawable.wd_ic_marker_black_24dp_yellow);
        }

        return drawable;
    }

    /**
     * Covers all six palette colors; an unknown color falls back to the blue icon.
     */
    public static Drawable getFreeDrawingIcon(Context context, int color) {

        Resources resources = context.getResources();
        Drawable drawable;

        if (resources.getColor(R.color.annotation_color_red) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_red);
        }
        else if (resources.getColor(R.color.annotation_color_green) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_green);
        }
        else if (resources.getColor(R.color.annotation_color_blue) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_blue);
        }
        else if (resources.getColor(R.color.annotation_color_yellow) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_yellow);
        }
        else if (resources.getColor(R.color.annotation_color_black) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_black);
        }
        else if (resources.getColor(R.color.annotation_color_white) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_white);
        }
        else {
            drawable = resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp_blue);
        }

        return drawable;
    }

    /**
     * Uses the same six-color matching as getFreeDrawingIcon, with blue as the fallback.
     */
    public static Drawable getStraightLineIcon(Context context, int color) {

        Resources resources = context.getResources();
        Drawable drawable;

        if (resources.getColor(R.color.annotation_color_red) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_red);
        }
        else if (resources.getColor(R.color.annotation_color_green) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_green);
        }
        else if (resources.getColor(R.color.annotation_color_blue) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_blue);
        }
        else if (resources.getColor(R.color.annotation_color_yellow) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_yellow);
        }
        else if (resources.getColor(R.color.annotation_color_black) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_black);
        }
        else if (resources.getColor(R.color.annotation_color_white) == color){
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_white);
        }
        else {
            drawable = resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_blue);
        }

        return drawable;
    }

    /**
     * Compares against the gradient end colors that getColorForTextComment produces, not against
     * the annotation palette. Yellow is both a match and the fallback.
     */
    public static Drawable getTextCommentIcon(Context context, int color){

        Resources res = context.getResources();
        Drawable drawable;

        if (color == res.getColor(R.color.gradient_end_color_red)){
            drawable = res.getDrawable(R.drawable.wd_ic_comment_red);
        }
        else if (color == res.getColor(R.color.gradient_end_color_green)){
            drawable = res.getDrawable(R.drawable.wd_ic_comment_green);
        }
        else if (color == res.getColor(R.color.gradient_end_color_blue)){
            drawable = res.getDrawable(R.drawable.wd_ic_comment_blue);
        }
        else {
            drawable = res.getDrawable(R.drawable.wd_ic_comment_yellow);
        }

        return drawable;
    }

    /**
     * Inverse of getColorDtoForTextComment. Each known ColorDto calls equals with the argument, so
     * a null or unknown colorDto leaves the result at 0.
     */
    public static int getColorForTextComment(Context context, ColorDto colorDto){

        Resources res = context.getResources();
        int color = 0;

        if (AnnotationColor.getColorIOSRedForTextComment().equals(colorDto)){
            color = res.getColor(R.color.gradient_end_color_red);
        }
        else if (AnnotationColor.getColorIOSGreenForTextComment().equals(colorDto)){
            color = res.getColor(R.color.gradient_end_color_green);
        }
        else if (AnnotationColor.getColorIOSBlueForTextComment().equals(colorDto)){
            color = res.getColor(R.color.gradient_end_color_blue);
        }
        else if (AnnotationColor.getColorIOSYellowForTextComment().equals(colorDto)){
            color = res.getColor(R.color.gradient_end_color_yellow);
        }

        return color;
    }

    /**
     * Returns null for any color outside the four text-comment gradient colors.
     */
    public static ColorDto getColorDtoForTextComment(Context context, int color){

        Resources res = context.getResources();
        ColorDto colorDto = null;

        if (res.getColor(R.color.gradient_end_color_red) == color){
            colorDto = AnnotationColor.getColorIOSRedForTextComment();
        }
        else if (res.getColor(R.color.gradient_end_color_green) == color){
            colorDto = AnnotationColor.getColorIOSGreenForTextComment();
        }
        else if (res.getColor(R.color.gradient_end_color_blue) == color){
            colorDto = AnnotationColor.getColorIOSBlueForTextComment();
        }
        else if (res.getColor(R.color.gradient_end_color_yellow) == color){
            colorDto = AnnotationColor.getColorIOSYellowForTextComment();
        }

        return colorDto;
    }

    /**
     * Produces only the current ColorDto values, while getColorForHighlight also reads the older
     * ones. For example, an old red value read back and converted here comes out as the current
     * red ColorDto.
     */
    public static ColorDto getHighlightColorDtoForUpload(Context context, int color){

        Resources res = context.getResources();
        ColorDto colorDto = null;

        if (res.getColor(R.color.highlight_red) == color){
            colorDto = AnnotationColor.getColorIOSRedForHighlight();
        }
        else if (res.getColor(R.color.highlight_green) == color){
            colorDto = AnnotationColor.getColorIOSGreenForHighlight();
        }
        else if (res.getColor(R.color.highlight_blue) == color){
            colorDto = AnnotationColor.getColorIOSBlueForHighlight();
        }
        else if (res.getColor(R.color.highlight_yellow) == color){
            colorDto = AnnotationColor.getColorIOSYellowForHighlight();
        }

        return colorDto;
    }

    /**
     * Each color accepts both its current and its older ColorDto; if neither matches, the result
     * is 0.
     */
    public static int getColorForHighlight(Context context, ColorDto colorDto){

        Resources res = context.getResources();
        int color = 0;

        if (AnnotationColor.getColorIOSRedForHighlight().equals(colorDto) ||
                AnnotationColor.getColorIOSOldRedForHighlight().equals(colorDto)){
            color = res.getColor(R.color.highlight_red);
        }
        else if (AnnotationColor.getColorIOSGreenForHighlight().equals(colorDto) ||
                AnnotationColor.getColorIOSOldGreenForHighlight().equals(colorDto)){
            color = res.getColor(R.color.highlight_green);
        }
        else if (AnnotationColor.getColorIOSBlueForHighlight().equals(colorDto)||
                AnnotationColor.getColorIOSOldBlueForHighlight().equals(colorDto)){
            color = res.getColor(R.color.highlight_blue);
        }
        else if (AnnotationColor.getColorIOSYellowForHighlight().equals(colorDto) ||
                AnnotationColor.getColorIOSOldYellowForHighlight().equals(colorDto)){
            color = res.getColor(R.color.highlight_yellow);
        }

        return color;
    }

    /**
     * Maps the six palette colors to ColorDto values; any other int returns null.
     */
    public static ColorDto getColorDtoForFreeDrawing(Context context, int color){

        Resources res = context.getResources();
        ColorDto colorDto = null;

        if (res.getColor(R.color.annotation_color_red) == color){
            colorDto = AnnotationColor.getColorIOSRedForFreeDrawing();
        }
        else if (res.getColor(R.color.annotation_color_green) == color){
            colorDto = AnnotationColor.getColorIOSGreenForFreeDrawing();
        }
        else if (res.getColor(R.color.annotation_color_blue) == color){
            colorDto = AnnotationColor.getColorIOSBlueForFreeDrawing();
        }
        else if (res.getColor(R.color.annotation_color_yellow) == color){
            colorDto = AnnotationColor.getColorIOSYellowForFreeDrawing();
        }
        else if (res.getColor(R.color.annotation_color_black) == color){
            colorDto = AnnotationColor.getColorIOSBlackForFreeDrawing();
        }
        else if (res.getColor(R.color.annotation_color_white) == color){
            colorDto = AnnotationColor.getColorIOSWhiteForFreeDrawing();
        }

        return colorDto;
    }

    /**
     * Reverse of getColorDtoForFreeDrawing that also accepts the older ColorDto for each of the
     * six colors. Returns 0 when nothing matches.
     */
    public static int getColorForFreeDrawing(Context context, ColorDto colorDto){

        Resources res = context.getResources();
        int color = 0;

        if (AnnotationColor.getColorIOSRedForFreeDrawing().equals(colorDto) ||
                AnnotationColor.getColorIOSOldRedForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_red);
        }
        else if (AnnotationColor.getColorIOSGreenForFreeDrawing().equals(colorDto) ||
                AnnotationColor.getColorIOSOldGreenForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_green);
        }
        else if (AnnotationColor.getColorIOSBlueForFreeDrawing().equals(colorDto) ||
                AnnotationColor.getColorIOSOldBlueForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_blue);
        }
        else if (AnnotationColor.getColorIOSYellowForFreeDrawing().equals(colorDto) ||
                AnnotationColor.getColorIOSOldYellowForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_yellow);
        }
        else if (AnnotationColor.getColorIOSBlackForFreeDrawing().equals(colorDto) ||
        AnnotationColor.getColorIOSOldBlackForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_black);
        }
        else if (AnnotationColor.getColorIOSWhiteForFreeDrawing().equals(colorDto) ||
        AnnotationColor.getColorIOSOldWhiteForFreeDrawing().equals(colorDto)){
            color = res.getColor(R.color.annotation_color_white);
        }

        return color;
    }

    /**
     * Each step is the opacity scaled to 255 and rounded: 0.25 × 255 = 63.75 → 64, 0.5 × 255 =
     * 127.5 → 128, 0.75 × 255 = 191.25 → 191. The float match is exact, so a value such as 0.3 or
     * 0 falls through to 255.
     */
    public static int getAlpha(float opacity) {

        int alpha = 0;

        if (LINE_OPACITY_25 == opacity){
            alpha = 64;
        }
        else if (LINE_OPACITY_50 == opacity){
            alpha = 128;
        }
        else if (LINE_OPACITY_75 == opacity){
            alpha = 191;
        }
        else {
            alpha = 255;
        }

        return alpha;
    }

    /**
     * Sort annotations by ascending date.
     * Bottom - top
     */
    public static class AnnotationComparatorByDateAsc implements Comparator<Annotation> {

        @Override
        public int compare(Annotation lhs, Annotation rhs) {
            // A null on either side compares as equal instead of throwing. Non-null arguments must
            // be AbsBaseAnnotation, or the cast throws ClassCastException.
            if (lhs == null || rhs == null){
                return 0;
            }
            // Orders ascending by the compareTo of getLastModifiedDate's result.
            return ((AbsBaseAnnotation)lhs).getLastModifiedDate().compareTo(((AbsBaseAnnotation)rhs).getLastModifiedDate());
        }
    }

    /**
     * Sort annotations by descending date.
     * Top - bottom
     */
    public static class AnnotationComparatorByDateDesc implements Comparator<Annotation> {

        @Override
        public int compare(Annotation lhs, Annotation rhs) {
            // Same null handling and cast requirement as AnnotationComparatorByDateAsc.
            if (lhs == null || rhs == null){
                return 0;
            }
            // The arguments are swapped relative to the ascending comparator, which reverses that
            // order.
            return ((AbsBaseAnnotation)rhs).getLastModifiedDate().compareTo(((AbsBaseAnnotation)lhs).getLastModifiedDate());
        }
    }
}
