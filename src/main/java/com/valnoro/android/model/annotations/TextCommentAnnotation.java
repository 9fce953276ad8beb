/*
 * A text comment annotation adding one string to the base fields; the text starts as an empty
 * string rather than null, so getText returns a non-null value until setText is given null.
 */
package com.valnoro.android.model.annotations;

import com.valnoro.android.model.ColorDto;

public class TextCommentAnnotation extends AbsBaseAnnotation {

    private String mText = "";

    public TextCommentAnnotation(ColorDto annotationColor, Rectangle rectangle, final long localEntityId, final int pageNumber) {
        super(annotationColor, rectangle, localEntityId, pageNumber);
    }

    public String getText() {
        return mText;
    }

    public void setText(final String text) {
        mText = text;
    }
}
