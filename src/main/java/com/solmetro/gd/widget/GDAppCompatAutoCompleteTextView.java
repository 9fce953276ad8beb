/*
 * Auto-complete text field that sends drag, touch, selection, visibility, context-menu and
 * long-click handling through a per-view GDDLPWidgetUtil, and turns autofill off. Each constructor
 * ends in GDViewSetup, which builds the util except in the layout editor. The event overrides
 * consult the util when it exists and mostly fall back to the superclass when it does not. The
 * text classifier and the keyboard's input connection are adjusted each time they are requested.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp.DlpActionDecision;

public class GDAppCompatAutoCompleteTextView extends AppCompatAutoCompleteTextView{

// GDAppCompatAutoCompleteTextView constructor - forwarding to the constructor
    // of the AutoCompleteTextView class

    @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR2)
    public GDAppCompatAutoCompleteTextView(Context context) {
        super(context);

        GDViewSetup();
    }

    // GDAppCompatAutoCompleteTextView constructor - forwarding to the constructor
    // of the AutoCompleteTextView class

    public GDAppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        GDViewSetup();
    }

    // GDAppCompatAutoCompleteTextView constructor - forwarding to the constructor
    // of the AutoCompleteTextView class
    public GDAppCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GDViewSetup();
    }

    /**
     * The util has to exist before initDlpListeners is called on it, and keyboard options are
     * applied in between. The early return leaves gdDLPWidgetUtil null, which is why the handlers
     * below check it.
     */
    private void GDViewSetup()
    {
        // Skip the DLP setup when rendered in the layout editor.
        if ( isInEditMode() )
            return;

        // The util receives a reference to the superclass long-click setter, because this class's
        // own setOnLongClickListener only records listeners in the util and never installs them on
        // the view.
        gdDLPWidgetUtil = new GDDLPWidgetUtil(this, this::setPrivateLongClickListenerImpl);

        GDDLPKeyboardControl.getInstance().configureDLPKeyboardOptions(this);

        gdDLPWidgetUtil.initDlpListeners();
    }

    private void setPrivateLongClickListenerImpl(OnLongClickListener listener){
        super.setOnLongClickListener(listener);
    }

    /**
     * Null while the superclass constructor runs, and null for the whole life of a view created in
     * the layout editor.
     */
    private GDDLPWidgetUtil gdDLPWidgetUtil;

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTextClassifier(TextClassifier textClassifier) {
        super.setTextClassifier(textClassifier);
    }

    /**
     * The policy is reapplied on every call. With the secure clipboard enabled the classifier
     * becomes NO_OP; otherwise null is set so the framework falls back to its default. The
     * superclass value is returned afterwards.
     */
    @Nullable
    @Override
    @SuppressLint({"NewApi", "GoodLogger"})
    public final TextClassifier getTextClassifier() {
        Context context = getContext();
        if (GDClipboardUtils.getInstance(context).isGDSecureClipBoardEnabled()) {
            setTextClassifier(TextClassifier.NO_OP);
        }
        else
        {
            setTextClassifier(null);
        }
        return super.getTextClassifier();
    }

    @Override
	public boolean onDragEvent(final DragEvent event){

        // DlpActionDecision.decide turns the util's verdict on the drag into a code. A code
        // outside 0 to 2 leaves the switch and reaches the superclass call below.
        if (gdDLPWidgetUtil != null) {
            // 0: refuse the event, 1: consume it, 2: default handling
            switch(DlpActionDecision.decide(gdDLPWidgetUtil.handleDragEvent(event))){
                case 0:
                    return false;
                case 1:
                    return true;
                case 2:
                    return super.onDragEvent(event);
            }
        }
        return super.onDragEvent(event);

	}

    @Override
    public boolean onTextContextMenuItem(int id) {

        // Every menu item id goes to the util, and the superclass handler is not called from here;
        // without a util, each item is reported as unhandled.
        return (gdDLPWidgetUtil != null) ? gdDLPWidgetUtil.handleContextMenuItem(id) : false;
    }

    @Override
    public void onSelectionChanged(final int selStart, final int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

        if (gdDLPWidgetUtil != null)
            gdDLPWidgetUtil.handleSelectionChanged(selStart, selEnd);
    }

    @Override
    public void onVisibilityChanged(final View changedView, final int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        if (gdDLPWidgetUtil != null)
            gdDLPWidgetUtil.handleVisibilityChanged(visibility);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is kept in the util's longClickListener field instead of being set on the
        // view; with no util the call has no effect.
        if(gdDLPWidgetUtil != null) gdDLPWidgetUtil.longClickListener = l;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // 0: refuse the event, 1: consume it, 2: default handling
        if (gdDLPWidgetUtil == null)
            return super.onTouchEvent(event);
        // Codes 0 and 1 return without calling the superclass, so the text field never processes
        // that touch. Code 2 and any unexpected code fall through to normal handling.
        switch(DlpActionDecision.decide(gdDLPWidgetUtil.handleTouchEvent(event))){
            case 2:
                return super.onTouchEvent(event);
            case 0:
                return false;
            case 1:
                return true;
            default:
                return super.onTouchEvent(event);
        }

    }

    @RequiresApi(VERSION_CODES.M)
    @Override
    public final void autofill(SparseArray<AutofillValue> values) {

    }

    @Override
    @RequiresApi(VERSION_CODES.O)
    public final int getImportantForAutofill() {
        // Tells the autofill framework to skip this view and everything under it.
        return GDAppCompatTextView.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }

    @RequiresApi(VERSION_CODES.O)
    @Override
    public final void autofill(AutofillValue value) {
      //no-op for DLP
    }

    @RequiresApi(VERSION_CODES.O)
    @Override
    public final int getAutofillType() {
        // Together with the null value returned below, the view offers nothing for autofill to
        // read or fill.
        return AUTOFILL_TYPE_NONE;
    }

    @RequiresApi(VERSION_CODES.O)
    @Nullable
    @Override
    public final AutofillValue getAutofillValue() {
        return null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The connection built by the superclass is handed to GDDLPKeyboardControl, and whatever
        // it returns is what the keyboard talks to.
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        ic = GDDLPKeyboardControl.getInstance().configureInputConnection(ic, getContext());
        return ic;
    }
}
