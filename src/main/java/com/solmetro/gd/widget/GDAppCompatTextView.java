/*
 * An AppCompat text view whose long clicks, context-menu items, drags, touches and visibility
 * changes pass through a GDDLPWidgetUtil helper built at construction. Drag and touch map the
 * helper's decision ordinal to consume, reject or default handling. Text selection can be forced
 * off, the text classifier follows the secure-clipboard setting, and autofill is disabled. It
 * implements the marker GDTextViewInterface.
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
import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.AppCompatTextView;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.dlp_util.GDCustomROMDLPUtil;
import com.solmetro.gd.dlp.DlpActionDecision;

public class GDAppCompatTextView extends AppCompatTextView implements GDTextViewInterface
{
	private GDDLPWidgetUtil gdDLPWidgetUtil;

	public GDAppCompatTextView(Context context)
	{
		super(context);
		GDViewSetup();
	}

	public GDAppCompatTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		GDViewSetup();
	}

    public GDAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
		super(context, attrs, defStyleAttr);
		GDViewSetup();
	}

	/**
	 * Skipped in edit mode, which leaves gdDLPWidgetUtil null. Otherwise the helper is built with
	 * a callback that reaches the superclass long-click setter, keyboard options are applied, and
	 * then the helper is initialized.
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


	private void setPrivateLongClickListenerImpl(OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		if (gdDLPWidgetUtil != null){
			gdDLPWidgetUtil.longClickListener = l;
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
		// 1 consumes the touch, 0 returns false, and 2 or any other ordinal uses default touch
		// handling.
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
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (gdDLPWidgetUtil != null){
			gdDLPWidgetUtil.handleVisibilityChanged(visibility);
		}
	}

	@Override
	public final TextClassifier getTextClassifier()
	{
		// Evaluated on every read, so the classifier tracks the current secure-clipboard setting:
		// NO_OP when the setting is on, null (the platform default) when it is off.
		boolean isSecure = GDClipboardUtils.getInstance(getContext()).isGDSecureClipBoardEnabled();

		// Disable classifier when secure clipboard is set for an application
		setTextClassifier(isSecure ? TextClassifier.NO_OP : null);
		return super.getTextClassifier();
	}

	@Override
	public final void setTextClassifier(TextClassifier textClassifier) {
		super.setTextClassifier(textClassifier);
	}

	/**
	 * These final overrides report no autofill value or type, ignore values pushed in, and exclude
	 * this view and its descendants from autofill.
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
	public void setTextIsSelectable(boolean selectable) {
		// When shouldExplicitlyBlockAllDlpActions is true, any request becomes false; for example,
		// setTextIsSelectable(true) leaves the text unselectable. Otherwise the flag passes
		// through. With a null helper, as in edit mode or before GDViewSetup has run, the flag is
		// never overridden.
		if (gdDLPWidgetUtil != null){
			selectable = GDCustomROMDLPUtil.shouldExplicitlyBlockAllDlpActions() ? false : selectable;
		}
		super.setTextIsSelectable(selectable);
	}

	@Override
	public final void autofill(SparseArray<AutofillValue> values) {
	}

	@Override
	public final int getImportantForAutofill() {
		return IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
	}
}
