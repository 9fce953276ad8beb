/*
 * Editable text field that passes drag, touch, selection, visibility, context-menu and long-click
 * handling through a per-view GDDLPWidgetUtil, and refuses autofill. GDViewSetup, called last in
 * every constructor, builds the util unless the view is in the layout editor. The handlers defer
 * to the superclass when there is no util, except for context-menu items and long-click listeners.
 * Callers can enable or block single edit actions through setEditActionEnabled. The input
 * connection is filtered by GDDLPKeyboardControl, and text direction follows the layout direction.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatEditText;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp.DlpActionDecision;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class GDAppCompatEditText extends AppCompatEditText {

    public GDAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GDViewSetup();
    }

    public GDAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        GDViewSetup();
    }

    public GDAppCompatEditText(Context context) {
        super(context);
        GDViewSetup();
    }

    /**
     * Keyboard options are applied between building the util and calling initDlpListeners on it.
     * Skipping all three in edit mode leaves gdDLPWidgetUtil null for the life of the view.
     */
    private void GDViewSetup()
    {
        // Skip the DLP setup when rendered in the layout editor.
        if ( isInEditMode() )
            return;

        // The method reference gives the util a way to install long-click listeners on the real
        // view, which the public setter below no longer does.
        gdDLPWidgetUtil = new GDDLPWidgetUtil(this, this::setPrivateLongClickListenerImpl);

        GDDLPKeyboardControl.getInstance().configureDLPKeyboardOptions(this);

        gdDLPWidgetUtil.initDlpListeners();
    }

    private void setPrivateLongClickListenerImpl(OnLongClickListener listener){
        super.setOnLongClickListener(listener);
    }

    /**
     * Null during the superclass constructor and in the layout editor, so every DLP call site
     * checks it first.
     */
    private GDDLPWidgetUtil gdDLPWidgetUtil;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTextClassifier(@androidx.annotation.Nullable TextClassifier textClassifier) {
        super.setTextClassifier(textClassifier);
    }

    /**
     * Resets the classifier on each read: NO_OP while the secure clipboard is enabled, otherwise
     * null so the framework default applies; then returns the superclass value.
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
    public boolean onDragEvent(final DragEvent event) {

        // A decide result outside 0 to 2 skips every case and falls to the superclass call after
        // the switch.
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

        // Cut, copy, paste and other menu items go only to the util; without one, false is
        // returned.
        return (gdDLPWidgetUtil != null) ? gdDLPWidgetUtil.handleContextMenuItem(id) : false;
    }

    @Override
    public void onSelectionChanged(final int selStart, final int selEnd)
    {
        // The superclass updates the selection first, then the util gets the new bounds, for
        // example 2 and 5 when characters 2 to 4 are selected.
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

    /**
     * Manually sets the edit action enabled or disabled
     * @param editAction Any of the {@link EditAction} enums
     * @param enabled Whether to set the action enabled or block it
     */
    public void setEditActionEnabled(EditAction editAction, boolean enabled){
        // Changes the util's enabledEditActions collection directly; before setup or in the layout
        // editor the call does nothing.
        if(gdDLPWidgetUtil != null){
            if(enabled) gdDLPWidgetUtil.enabledEditActions.add(editAction);
            else gdDLPWidgetUtil.enabledEditActions.remove(editAction);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener goes into the util's longClickListener field and is not set on the view;
        // with no util it is dropped.
        if(gdDLPWidgetUtil != null) gdDLPWidgetUtil.longClickListener = l;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onProvideAutofillStructure(ViewStructure structure, int flags) {
        // Forwards unchanged, so the view still describes itself to autofill even though the
        // methods below report no type and no value.
        super.onProvideAutofillStructure(structure, flags);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 0: refuse the event, 1: consume it, 2: default handling
        if (gdDLPWidgetUtil == null)
            return super.onTouchEvent(event);
        // Codes 0 and 1 return before the superclass sees the touch; code 2 and any other code get
        // normal handling.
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
        // Keeps this view and its descendants out of autofill.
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
        return AUTOFILL_TYPE_NONE;
    }

    @RequiresApi(VERSION_CODES.O)
    @Nullable
    @Override
    public final AutofillValue getAutofillValue() {
        return null;
    }

    @NonNull
    @Override
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        // Text direction is fixed by the resolved layout direction rather than by the characters
        // typed. An RTL layout returns the always-RTL heuristic, an LTR layout returns the
        // always-LTR one, and any other value defers to the superclass.
        switch (getLayoutDirection()) {
            case View.LAYOUT_DIRECTION_RTL:
                GTLog.DBGPRINTF(16, "getTextDirectionHeuristic() set text layout to RTL");
                return TextDirectionHeuristics.RTL;
            case View.LAYOUT_DIRECTION_LTR:
                GTLog.DBGPRINTF(16, "getTextDirectionHeuristic() set text layout to LTR");
                return TextDirectionHeuristics.LTR;
            default:
                GTLog.DBGPRINTF(16, "getTextDirectionHeuristic() call super method");
                return super.getTextDirectionHeuristic();
        }
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The keyboard talks to whatever GDDLPKeyboardControl returns for the superclass
        // connection, not to that connection itself.
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        ic = GDDLPKeyboardControl.getInstance().configureInputConnection(ic, getContext());
        return ic;
    }

}
