/*
 * A Material text input field with the same interaction routing as the other widgets: long clicks,
 * context-menu items, drags, touches, selection changes and visibility changes go through a
 * GDDLPWidgetUtil helper, input connections go through GDDLPKeyboardControl, and autofill is
 * disabled. It adds per-action enabling of edit actions, forces text direction from the layout
 * direction, and offers resetState, saveState and restoreState for the text and the enclosing
 * TextInputLayout's password-visibility toggle. These three methods find that layout by walking up
 * the parent chain and key their Bundle entries by its view id.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp.DlpActionDecision;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class GDTextInputEditText extends TextInputEditText
{
    /**
     * Bundle keys are the prefix followed by the enclosing TextInputLayout's id. For example, id
     * 42 gives PasswordVisibilityToggled42 and TextInputFieldText42, so fields under layouts with
     * distinct ids can share one Bundle.
     */
    private static final String VISIBILITY_TOGGLED_KEY_PREFIX = "PasswordVisibilityToggled";
    private static final String INPUT_FIELD_TEXT_KEY_PREFIX = "TextInputFieldText";
    private GDDLPWidgetUtil gdDLPWidgetUtil;

    public GDTextInputEditText(Context context) {
        super(context);
        GDViewSetup();
    }

    public GDTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        GDViewSetup();
    }

    public GDTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GDViewSetup();
    }

    /**
     * Returns early in edit mode, leaving gdDLPWidgetUtil null. Otherwise the helper receives a
     * callback into the superclass long-click setter, keyboard options are applied, and then
     * initialize runs.
     */
    private void GDViewSetup(){
        if (isInEditMode()) {
            return;
        }
        gdDLPWidgetUtil = new GDDLPWidgetUtil(this, new GDDLPWidgetUtil.LongClickListenerSetter() {
            @Override
            public void setLongClickListener(View.OnLongClickListener longClickListener) {
                setPrivateLongClickListenerImp(longClickListener);
            }
        });
        GDDLPKeyboardControl.getInstance().configureDLPKeyboardOptions(this);
        gdDLPWidgetUtil.initialize();
    }

    private void setPrivateLongClickListenerImp(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (gdDLPWidgetUtil != null){
            gdDLPWidgetUtil.longClickListener = l;
        }
    }

    /**
     * Adds or removes the action in the helper's enabledEditActions. In edit mode the helper is
     * null and the call does nothing.
     */
    public void setEditActionEnabled(EditAction action, boolean enabled) {
        if (gdDLPWidgetUtil != null){
            if (enabled) {
                gdDLPWidgetUtil.enabledEditActions.add(action);
            } else {
                gdDLPWidgetUtil.enabledEditActions.remove(action);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (gdDLPWidgetUtil != null){
            boolean result = gdDLPWidgetUtil.handleTextContextMenuItem(id);
            return result;
        }
        return false;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (gdDLPWidgetUtil != null) {
            gdDLPWidgetUtil.handleSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (gdDLPWidgetUtil != null){
            gdDLPWidgetUtil.handleVisibilityChanged(visibility);
        }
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
            // Value 2 and any unexpected ordinal keep standard drag behaviour.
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
        // 1 consumes the touch, 0 returns false, and 2 or anything else goes to the superclass.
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
    public final TextClassifier getTextClassifier() {
        // Read on every call, so the classifier is NO_OP while the secure clipboard is on and the
        // platform default (null) otherwise.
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
        // Runs even in edit mode. The connection returned is whatever configureInputConnection
        // produces from the superclass one.
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        return GDDLPKeyboardControl.getInstance().configureInputConnection(ic, getContext());
    }

    @Override
    public void onProvideAutofillStructure(ViewStructure structure, int flags) {
        super.onProvideAutofillStructure(structure, flags);
    }

    /**
     * The final autofill overrides expose no value or type, ignore incoming values, and exclude
     * the view and its descendants from autofill.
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

    @Override
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        // Maps LAYOUT_DIRECTION_RTL (1) to RTL and LAYOUT_DIRECTION_LTR (0) to LTR, so the text
        // direction follows the view's layout direction rather than the text's content. Any other
        // value uses the superclass heuristic. Each branch writes a debug log line on every call.
        if (getLayoutDirection() == 1) {
            GTLog.DBGPRINTF(0x10,"getTextDirectionHeuristic() set text layout to RTL\n");
            return TextDirectionHeuristics.RTL;
        } else if (getLayoutDirection() == 0) {
            GTLog.DBGPRINTF(0x10,"getTextDirectionHeuristic() set text layout to LTR\n");
            return TextDirectionHeuristics.LTR;
        } else {
            GTLog.DBGPRINTF(0x10,"getTextDirectionHeuristic() call super method\n");
            return super.getTextDirectionHeuristic();
        }
    }

    /**
     * Walks up through ancestors that are Views and returns the nearest TextInputLayout. The loop
     * stops at the first parent that is not a View, such as the root, and returns null if no
     * layout was found or the field has no parent.
     */
    public TextInputLayout getTextInputLayout() {
        ViewParent view=getParent();

        while (view instanceof View) {
            if (view instanceof TextInputLayout) {
                return (TextInputLayout)view;
            }

            view = view.getParent();
        }

        return null;
    }

    /**
     * When the text is not masked, the field must sit inside a TextInputLayout, since the layout
     * is then dereferenced. A masked field needs no toggle, while a visible one with the toggle
     * enabled is flipped back. The text is cleared in every case.
     */
    public void resetState() {
        TextInputLayout textInputLayout=getTextInputLayout();

        if (getTransformationMethod() instanceof PasswordTransformationMethod) {
            //password already hidden
        } else if (textInputLayout.isPasswordVisibilityToggleEnabled())  {
            //password is visible - toggle it back in
            // Skips the icon's state animation so it shows the final state at once.
            textInputLayout.passwordVisibilityToggleRequested(true);
        }

        setText("");
    }

    /**
     * Requires an enclosing TextInputLayout, whose id forms the keys. Empty text is not written,
     * so a later restoreState leaves the field's text as it is. The visibility flag is always
     * written: true when the text is not masked by PasswordTransformationMethod.
     */
    public void saveState(Bundle outState) {
        TextInputLayout textInputLayout=getTextInputLayout();
        int id = textInputLayout.getId();
        String currentText = getText().toString();

        if (!TextUtils.isEmpty(currentText)) {
            outState.putString(INPUT_FIELD_TEXT_KEY_PREFIX + id, currentText);
        }

        outState.putBoolean(VISIBILITY_TOGGLED_KEY_PREFIX + id,
                !(getTransformationMethod() instanceof PasswordTransformationMethod));
    }

    /**
     * Reads back what saveState wrote under the same layout id. A missing text key yields null,
     * which TextUtils.isEmpty treats as empty, and a missing flag defaults to false.
     */
    public void restoreState(Bundle savedInstanceState) {
        TextInputLayout textInputLayout=getTextInputLayout();
        int id = textInputLayout.getId();
        String key1 = INPUT_FIELD_TEXT_KEY_PREFIX + id;
        String currentText = savedInstanceState.getString(key1);

        if (!TextUtils.isEmpty(currentText)) {
            setText(currentText);
            // Places the cursor after the restored text, for example at 5 for hello.
            setSelection(currentText.length());
        }

        String key2 = VISIBILITY_TOGGLED_KEY_PREFIX + id;
        boolean isToggled = savedInstanceState.getBoolean(key2, false);

        // Flips the layout's toggle only if the field was saved as visible and the toggle is
        // enabled.
        if (isToggled && textInputLayout.isPasswordVisibilityToggleEnabled())  {
            textInputLayout.passwordVisibilityToggleRequested(true);
        }

        // Removing both keys means a later restoreState on the same Bundle finds nothing and
        // changes neither the text nor the toggle.
        savedInstanceState.remove(key1);
        savedInstanceState.remove(key2);
    }
}
