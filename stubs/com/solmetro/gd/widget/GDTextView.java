// Stand-in for the secure-container platform's data-leak-protected TextView; the stand-in applies no copy rules,
// so it is a plain TextView (inflated from layouts).
package com.solmetro.gd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GDTextView extends TextView implements GDTextViewInterface {

    public GDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
