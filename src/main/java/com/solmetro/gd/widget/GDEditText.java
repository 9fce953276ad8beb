/*
 * Edit field in which context-menu actions, selection, visibility, touch, drag and long-click
 * handling are delegated to an EditTextHelper created at construction. Each field is registered
 * with EditTextRegistry as it is built. Autofill is shut off by no-op autofill methods and fixed
 * autofill flags. The text classifier is chosen on every read from the global ContentPolicy
 * restriction state.
 */
package com.solmetro.gd.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.view.textclassifier.TextClassifier;
import android.widget.EditText;

import com.solmetro.gd.content_Impl.ContentPolicy;

/**
 * EditText that routes context menu actions, selection, touch and drag handling through a helper
 * and opts out of autofill.
 */
public class GDEditText extends EditText {

	/**
	 * Stays null while the superclass constructor runs, because init only executes afterwards;
	 * that is why most overrides check it before delegating.
	 */
	private EditTextHelper			helper;

	public GDEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GDEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GDEditText(Context context) {
		super(context);
		init();
	}

	public GDEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Goes straight to the framework setter, skipping this class's override, so the helper can
	 * install its own listener on the view.
	 */
	private void setLongClickListenerInternal(OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
	}

	/**
	 * Order matters: the helper must exist before registration and initialize, and the setter
	 * callback lets it reach the real listener slot.
	 */
	private void init() {
		helper = new EditTextHelper(this, new EditTextHelper.LongClickListenerSetter() {

			@Override
			public final void setListener(OnLongClickListener listener) {
				GDEditText.this.setLongClickListenerInternal(listener);
			}

		});

		EditTextRegistry.getInstance().register(this);

		helper.initialize();
	}

	/**
	 * 
	 * Allows you to set or unset enable state of a specific action in the context menu.
	 * 
	 * @param action
	 *            identifier of the context menu action
	 * @param enabled
	 *            true if enabled or false if disabled
	 */
	public void setEditActionEnabled(EditAction action, boolean enabled) {
		if (helper != null) {
			helper.setEditActionEnabled(action, enabled);
		}
	}

	/**
	 * Without a helper, menu items are reported as unhandled rather than passed to the framework.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (helper != null) {
			return helper.onTextContextMenuItem(id);
		}
		return false;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (helper != null) {
			helper.onSelectionChanged(selStart, selEnd);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (helper != null) {
			helper.onVisibilityChanged(visibility);
		}
	}

	/**
	 * The helper returns one of three codes; CALL_SUPER, or no helper at all, falls back to normal
	 * EditText drag handling.
	 */
	@Override
	public boolean onDragEvent(DragEvent event) {
		if (helper != null) {
			int result = helper.onDragEvent(event);
			switch (result) {
			case EditTextHelper.EventResult.NOT_CONSUMED:
				return false;

			case EditTextHelper.EventResult.CONSUMED:
				return true;

			case EditTextHelper.EventResult.CALL_SUPER:
				return super.onDragEvent(event);
			}
		}
		return super.onDragEvent(event);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Unlike the other overrides, this one does not check helper for null; any code other than
		// the three known ones gets default touch handling.
		int result = helper.onTouchEvent(event);

		switch (result) {
		case EditTextHelper.EventResult.NOT_CONSUMED:
			return false;

		case EditTextHelper.EventResult.CONSUMED:
			return true;

		case EditTextHelper.EventResult.CALL_SUPER:
			return super.onTouchEvent(event);

		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * The listener is handed to the helper instead of being set directly; a listener set while the
	 * helper is still null is dropped.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		if (helper != null) {
			helper.setOnLongClickListener(listener);
		}
	}

	/**
	 * Both autofill entry points ignore incoming values, so the field's text is never filled by an
	 * autofill service.
	 */
	@Override
	public final void autofill(SparseArray<AutofillValue> values) {
	}

	@Override
	public final void autofill(AutofillValue value) {
	}

	/**
	 * Reporting no autofill type and excluding this view and its descendants keeps autofill
	 * services from treating the field as fillable.
	 */
	@TargetApi(26)
	@Override
	public final int getAutofillType() {
		return android.view.View.AUTOFILL_TYPE_NONE;
	}

	@Override
	public final AutofillValue getAutofillValue() {
		return null;
	}

	@TargetApi(26)
	@Override
	public final int getImportantForAutofill() {
		return android.view.View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
	}

	@Override
	public void onProvideAutofillStructure(ViewStructure structure, int flags) {
		super.onProvideAutofillStructure(structure, flags);
	}

	/**
	 * On each read, the classifier is reset: NO_OP while content is restricted, otherwise null,
	 * which makes the framework fall back to the default classifier.
	 */
	@TargetApi(26)
	@Override
	public final TextClassifier getTextClassifier() {
		getContext();
		if (ContentPolicy.getInstance().isRestricted()) {
			setTextClassifier(TextClassifier.NO_OP);
		} else {
			setTextClassifier(null);
		}
		return super.getTextClassifier();
	}

	@TargetApi(26)
	@Override
	public final void setTextClassifier(TextClassifier textClassifier) {
		super.setTextClassifier(textClassifier);
	}

}
