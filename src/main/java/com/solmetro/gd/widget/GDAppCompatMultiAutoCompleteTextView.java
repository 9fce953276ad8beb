/*
 * Wraps the AppCompat multi-autocomplete text field so that long clicks, context-menu items,
 * drags, touches, selection changes and visibility changes go through a GDDLPWidgetUtil helper
 * built in each constructor, while the input connection goes through GDDLPKeyboardControl. Drag
 * and touch handlers reduce the helper's decision to an ordinal that either settles the event or
 * falls back to the superclass. Final overrides switch autofill off, and the text classifier is
 * reset from the secure-clipboard setting on every read. In the layout editor the helper is never
 * built, so each guarded override takes its null branch.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp.DlpActionDecision;

public class GDAppCompatMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    private View.OnDragListener mDragListener;
    private GDDLPWidgetUtil gdDLPWidgetUtil;
    private View.OnLongClickListener mLongClickListener;

    public GDAppCompatMultiAutoCompleteTextView(Context context) {
        super(context);
        GDViewSetup();
    }

    public GDAppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GDViewSetup();
    }

    public GDAppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GDViewSetup();
    }

    /**
     * Runs after the superclass constructor in all three constructors. In edit mode it returns
     * before building anything, leaving gdDLPWidgetUtil null. Otherwise the helper gets a callback
     * that installs listeners through setPrivateLongClickListenerImpl, and initialize runs only
     * after the keyboard options are configured.
     */
    private void GDViewSetup(){
        if (isInEditMode()) {
            return;
        }
        gdDLPWidgetUtil = new GDDLPWidgetUtil(this, new GDDLPWidgetUtil.LongClickListenerSetter() {
            @Override
            public void setLongClickListener(View.OnLongClickListener longClickListener) {
                setPrivateLongClickListenerImpl(longClickListener);
            }
        });
        GDDLPKeyboardControl.getInstance().configureDLPKeyboardOptions(this);
        gdDLPWidgetUtil.initialize();
    }

    /**
     * Calls the superclass setter directly, because the public override below only records the
     * listener. If the helper's listener went through that override, it would be stored in the
     * helper instead of being installed on the view.
     */
    private void setPrivateLongClickListenerImpl(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * Keeps the caller's listener in the helper rather than on the view, so the helper decides
     * when it runs. When the helper is null, the listener is not kept anywhere.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        if (gdDLPWidgetUtil != null){
            gdDLPWidgetUtil.longClickListener = l;
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (gdDLPWidgetUtil != null) {
            boolean result = gdDLPWidgetUtil.handleTextContextMenuItem(id);
            return result;
        }
        return false;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (gdDLPWidgetUtil == null) {
            return super.onDragEvent(event);
        }

        int result = DlpActionDecision.ordinalOf(gdDLPWidgetUtil.handleDragEvent(event));

        // 1: consumed, 0: rejected, otherwise default handling
        switch (result) {

            case 1:
                return true;

            case 0:
                return false;

            // Value 2 and any unrecognised ordinal share this path, so for them the view keeps
            // standard drag behaviour.
            case 2:
            default:
                return super.onDragEvent(event);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gdDLPWidgetUtil == null) {
            return super.onTouchEvent(event);
        }

        // Same mapping as onDragEvent: 1 consumes the touch, 0 reports it unhandled, and 2 or any
        // other ordinal falls through to the superclass.
        int result = DlpActionDecision.ordinalOf(gdDLPWidgetUtil.handleTouchEvent(event));

        switch (result) {

            case 1:
                return true;

            case 0:
                return false;

            case 2:
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // The range is forwarded after the default handling. A bare cursor, where selStart equals
        // selEnd, still reaches the helper.
        super.onSelectionChanged(selStart, selEnd);
        if (gdDLPWidgetUtil != null) {
            gdDLPWidgetUtil.handleSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (gdDLPWidgetUtil != null) {
            gdDLPWidgetUtil.handleVisibilityChanged(visibility);
        }
    }

    @Override
    public final TextClassifier getTextClassifier()
    {
        // Rechecks the secure-clipboard setting on each call and stores NO_OP or null before
        // delegating, so a change to the setting takes effect on the next read. Null lets the
        // superclass supply its default classifier.
        boolean isSecure = GDClipboardUtils.getInstance(getContext()).isGDSecureClipBoardEnabled();

        // Disable classifier when secure clipboard is set for an application
        setTextClassifier(isSecure ? TextClassifier.NO_OP : null);
        return super.getTextClassifier();
    }

    @Override
    public final void setTextClassifier(TextClassifier textClassifier) {
        super.setTextClassifier(textClassifier);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Unlike the guarded overrides, this always runs, even in edit mode. It returns whatever
        // configureInputConnection gives back in place of the superclass connection.
        InputConnection ic = super.onCreateInputConnection(editorInfo);

        return GDDLPKeyboardControl.getInstance().configureInputConnection(ic, getContext());
    }

    /**
     * The final autofill overrides report no value and no type, ignore incoming values, and
     * exclude this view and its descendants. The autofill framework therefore never reads or
     * writes the text, and subclasses cannot change this.
     */
    @Override
    public final AutofillValue getAutofillValue() {
        return null;
    }

    @Override
    public final void autofill(AutofillValue value) {
    }

    @Override
    public final int getAutofillType() {
        return AUTOFILL_TYPE_NONE;
    }

    @Override
    public final void autofill(SparseArray<AutofillValue> values) {
    }

    @Override
    public final int getImportantForAutofill() {
        return IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }
}
