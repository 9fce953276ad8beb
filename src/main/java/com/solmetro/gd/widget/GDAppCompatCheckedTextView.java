/*
 * Checkable text view that routes drag, touch, visibility, context-menu and long-click handling
 * through a per-view GDDLPWidgetUtil, and declines all autofill. GDViewSetup runs at the end of
 * every constructor and builds the util unless the view is shown in the layout editor. Without the
 * util, most callbacks act as the superclass would. Text selection can be vetoed through
 * GDCustomROMDLPUtil, and the text classifier follows the secure clipboard setting.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.view.textclassifier.TextClassifier;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp_util.GDCustomROMDLPUtil;
import com.solmetro.gd.dlp.DlpActionDecision;

public class GDAppCompatCheckedTextView extends AppCompatCheckedTextView implements GDTextViewInterface {

    public GDAppCompatCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GDViewSetup();
    }

    public GDAppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GDViewSetup();
    }

    public GDAppCompatCheckedTextView(Context context) {
        super(context);
        GDViewSetup();
    }

    /**
     * Creates the util, applies keyboard options to the view, and only then starts the util's
     * listeners; in edit mode none of this happens and the field stays null.
     */
    private void GDViewSetup()
    {
        // Skip the DLP setup when rendered in the layout editor.
        if ( isInEditMode() )
            return;

        // Passes a reference to the superclass long-click setter, since the override below only
        // stores listeners in the util.
        gdDLPWidgetUtil = new GDDLPWidgetUtil(this, this::setPrivateLongClickListenerImpl);

        GDDLPKeyboardControl.getInstance().configureDLPKeyboardOptions(this);

        gdDLPWidgetUtil.initDlpListeners();
    }

    private void setPrivateLongClickListenerImpl(OnLongClickListener listener){
        super.setOnLongClickListener(listener);
    }

    /**
     * Assigned only in GDViewSetup, so it is null during the superclass constructor and in the
     * layout editor.
     */
    private GDDLPWidgetUtil gdDLPWidgetUtil;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTextClassifier(@androidx.annotation.Nullable TextClassifier textClassifier) {
        super.setTextClassifier(textClassifier);
    }

    /**
     * On each call, forces the classifier to NO_OP when the secure clipboard is enabled, or to
     * null (the framework default) when it is not, then returns what the superclass now holds.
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

    @Override    @SuppressWarnings("GoodLogger")
    public void setTextIsSelectable(boolean aSelectable) {
        // gdDLPWidgetUtil is null when the DLP setup was skipped
        if (gdDLPWidgetUtil != null) {
            if (GDCustomROMDLPUtil.shouldExplicitlyBlockAllDlpActions())
            {
                super.setTextIsSelectable(false);
            }
            else
            {
                super.setTextIsSelectable(aSelectable);
            }
        } else {
            super.setTextIsSelectable(aSelectable);
        }

    }

    @Override
    public boolean onDragEvent(DragEvent event) {

        // The util's verdict is mapped by DlpActionDecision.decide; any code other than 0 or 1
        // ends in the superclass handler.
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

        // The superclass handler is never reached from here; the util alone decides, and a missing
        // util means false.
        return (gdDLPWidgetUtil != null) ? gdDLPWidgetUtil.handleContextMenuItem(id) : false;
    }

    @Override
    public void onVisibilityChanged(final View changedView, final int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        if (gdDLPWidgetUtil != null)
            gdDLPWidgetUtil.handleVisibilityChanged(visibility);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stores the listener in the util rather than on the view; the call is ignored when there
        // is no util.
        if(gdDLPWidgetUtil != null) gdDLPWidgetUtil.longClickListener = l;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 0: refuse the event, 1: consume it, 2: default handling
        if (gdDLPWidgetUtil == null)
            return super.onTouchEvent(event);
        // Returning for codes 0 and 1 without calling the superclass keeps the view from acting on
        // that touch.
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
    @RequiresApi(VERSION_CODES.O)
    @Override
    public final void autofill(AutofillValue value) {

        //no-op for DLP
    }

    @Override
    @RequiresApi(VERSION_CODES.O)
    public final int getImportantForAutofill() {
        // Excludes this view and its descendants from autofill.
        return GDAppCompatTextView.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }

    @RequiresApi(VERSION_CODES.M)
    @Override
    public final void autofill(SparseArray<AutofillValue> values) {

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

}
