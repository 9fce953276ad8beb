package com.valnoro.android.model.annotations;

import com.valnoro.android.model.ColorDto;

import java.util.List;

/**
 * The marker list reference cannot be replaced, but its contents can still be changed.
 */
public class HighlightAnnotation extends AbsBaseAnnotation {

    private final List<MarkerInfo> mMarkers;

    public HighlightAnnotation(ColorDto annotationColor, Rectangle rectangle,
                               List<MarkerInfo> markers, final long localEntityId, final int pageNumber) {
        super(annotationColor, rectangle, localEntityId, pageNumber);
        mMarkers = markers;
    }

    public List<MarkerInfo> getMarkers(){
        return mMarkers;
    }
}
