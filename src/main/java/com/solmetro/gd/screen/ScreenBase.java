/*
 * Common state for a screen backed by a native UI object identified by a handle. Title and message
 * keys are read once at construction and localized on each get. Lifecycle changes go through
 * setState, which filters invalid moves and then calls the matching hook. UI messages are turned
 * into native OK, cancel or bottom-button calls on the same handle.
 */
package com.solmetro.gd.screen;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.uimessages.UIEvent;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.utils.LocalizedStrings;

public abstract class ScreenBase {

	private UiScreen				uiType;
	private ScreenState				state;
	private long					handle;
	private UIEvent			callback	= null;
	private String					title;
	private String					message;

	/**
	 * Strings are fetched during construction, so the handle must already be valid here; later
	 * native changes to title or message are not picked up.
	 */
	public ScreenBase(UiScreen type, long handle) {
		this.handle = handle;
		this.uiType = type;

		state = ScreenState.STATE_CREATED;
		loadStrings();
	}

	public final long getHandle() {
		return this.handle;
	}

	public final UiScreen getUiType() {
		return this.uiType;
	}

	public abstract boolean isModal();

	public void onMessage(UIMessage message, Object object) {

		GDLog.log(16, "BBDUI.onMessage " + message + "\n");

		// Each recognised message forwards to a native action on this handle; anything else is
		// only logged.
		switch (message) {
		case MSG_UI_OK:
			onOk();
			break;

		case MSG_UI_CANCEL:
			onCancel();
			break;

		case MSG_UI_BOTTOM_BUTTON:
			onTimeout();
			break;

		default:
			GDLog.log(16, "BBDUI.onMessage - wrong message chain\n");
			break;
		}
	}

	private void loadStrings() {
		this.title = BBDUIHelper.getTitle(this.handle);
		this.message = BBDUIHelper.getMessage(this.handle);
	}

	/**
	 * Moving to the current state is a no-op, and PAUSED is accepted only from ACTIVE; for
	 * example, ACTIVE to PAUSED runs onPaused, while CREATED to PAUSED is ignored without any hook
	 * being called.
	 */
	public final void setState(ScreenState newState) {
		synchronized (this) {
			if (this.state == newState) {
				return;
			}

			if (newState == ScreenState.STATE_PAUSED && this.state != ScreenState.STATE_ACTIVE) {
				return;
			}

			this.state = newState;
		}

		// Hooks run outside the lock, so a hook that itself calls setState cannot deadlock on this
		// monitor.
		switch (newState) {
		case STATE_CREATED:
			// do nothing
			break;

		case STATE_ACTIVE:
			onActive();
			break;

		case STATE_PAUSED:
			onPaused();
			break;

		case STATE_DESTROYED:
			onDestroyed();
			break;
		}
	}

	public void onActive() {
		// empty stub
	}

	public void onPaused() {
		// empty stub
	}

	public void onDestroyed() {
		// empty stub
	}

	public void setCallback(UIEvent callback) {
		this.callback = callback;
	}

	public final void clearCallback() {
		this.callback = null;
	}

	public final UIEvent getCallback() {
		return this.callback;
	}

	public final boolean isActionAvailable() {
		return BBDUIHelper.isActionAvailable(this.handle);
	}

	public final void onOk() {
		BBDUIHelper.onOk(this.handle);
	}

	public final void onCancel() {
		BBDUIHelper.onCancel(this.handle);
	}

	/**
	 * Handles the bottom-button message by forwarding it to the native side for this handle.
	 */
	private void onTimeout() {
		BBDUIHelper.onBottomButton(this.handle);
	}

	/**
	 * Localization happens at read time, so each call reflects the current locale strings.
	 */
	public final String getTitleText() {
		return LocalizedStrings.localize(title);
	}

	public final String getMessageText() {
		return LocalizedStrings.localize(message);
	}

}
