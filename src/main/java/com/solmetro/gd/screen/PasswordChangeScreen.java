/*
 * Base for password-change screens: the view sends UI messages to onMessage, and a new-password
 * request goes to the native password changer. Its outcome comes back to the UI as a
 * PASSWORD_CHANGE_RESULT event, with a localized error on failure. Policy messages and the
 * authentication check are static pass-throughs that the view can query without a screen instance.
 * Subclasses decide how timeout and lockout are handled.
 */
package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.messages.RemoteUnlockRequest;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordChanger;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.PasswordChangeView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.uimessages.UIEventBuilder;
import com.solmetro.gd.uimessages.UIEventDispatcher;
import com.solmetro.gd.uimessages.UIEventType;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.utils.LocalizedStrings;

import java.util.List;

public abstract class PasswordChangeScreen extends ViewScreen {

	public PasswordChangeScreen(UiScreen type, long handle) {
		super(type, handle);
	}

	public static List<String> getPolicyMessages() {
		return GDEPasswordChanger.getInstance().getPolicyMessages();
	}

	public static boolean isAuthenticated() {
		GDAuthManager.getInstance();
		return GDAuthManager.isAuthenticated();
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager ucm) {
		return new PasswordChangeView(context, ucm, this);
	}

	@Override
	public final void onMessage(UIMessage message, Object object) {
		// Set-password returns here, so the base handler never sees it; cancel-set-password
		// triggers the native cancel and then, like every other message, also reaches the base
		// handler.
		switch (message) {
		case MSG_UI_SET_NEW_PASSWORD:
			// A payload of the wrong type, including null, is logged and dropped, and no result
			// event is sent back to the UI.
			if (!(object instanceof RemoteUnlockRequest)) {
				GDLog.log(13, "SetChangePasswordBaseUI.setNewPassword: message from UI has invalid payload, ignoring.\n");
				return;
			}
			submitNewPassword((RemoteUnlockRequest) object);
			return;
		case MSG_UI_CANCEL_SET_PASSWORD:
			onCancel();
			break;
		default:
			break;
		}

		super.onMessage(message, object);
	}

	/**
	 * Calls the native changer synchronously with this screen's handle, then dispatches exactly
	 * one result event, with this screen as source, whether the change succeeded or failed.
	 */
	private void submitNewPassword(RemoteUnlockRequest param) {
		UIDataResult result = GDEPasswordChanger.getInstance().setNewPassword(getHandle(), param);

		if (!result.isSuccess()) {
			String errorMessage = LocalizedStrings.localize(result.mErrorMessage);
			// The localized error may carry a "[time]" placeholder; every occurrence is replaced
			// by the retry time the changer reports, and messages without it are left unchanged.
			if (errorMessage.contains("[time]")) {
				errorMessage = errorMessage.replace("[time]", GDEPasswordChanger.getRetryTime());
			}

			UIEventDispatcher.dispatch(new UIEventBuilder(UIEventType.PASSWORD_CHANGE_RESULT).setSuccess(false)
					.setTitle(BBDUILocalizationHelper.getErrorTitle()).setMessage(errorMessage)
					.build(), this);
		} else {
			UIEventDispatcher.dispatch(new UIEventBuilder(UIEventType.PASSWORD_CHANGE_RESULT).setSuccess(true).build(), this);
		}
	}

	/**
	 * Both flags default to false, so the change is mandatory unless a subclass overrides them.
	 */
	public boolean isSkippable() {
		return false;
	}

	public boolean isOptional() {
		return false;
	}

	public abstract boolean onTimeout();

	public abstract boolean onLockout();
}
