/*
 * Screen model for activation unlock that takes UI messages from its ActivationUnlockView and
 * routes login, activation and cancel requests to the password-unlock and activation-delegation
 * singletons. The isDelegated flag set at construction decides whether completing or cancelling
 * acts on certificate signing or on activation itself. A successful password check leads into the
 * same completion path as an explicit activation request. While active it broadcasts an
 * unlocked=true message to the current target, and unlocked=false when paused.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.messages.LoginMsg;
import com.solmetro.gd.messaging.MessageBuilder;
import com.solmetro.gd.messaging.MessageBus;
import com.solmetro.gd.messaging.MessageTarget;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.icc.ActivationDelegationProvider;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.ActivationUnlockView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class ActivationUnlockScreen extends ViewScreen
{
	private String title2;
	private String message2;

	/**
	 * Fixed after construction; selects the certificate-signing branch over the activation branch
	 * in both completeActivation and cancelActivation.
	 */
	private boolean isDelegated;

    /**
     * The public constructor always uses UI_ACTIVATION_UNLOCK as the screen id; the handle goes to
     * ViewScreen and is read back through getHandle().
     */
    public ActivationUnlockScreen(long handle, String title, String message, boolean isDelegated) {
        this(handle, UiScreen.UI_ACTIVATION_UNLOCK, title, message, isDelegated);
    }

	private ActivationUnlockScreen(long nativeHandle, UiScreen screen, String title, String message, boolean isDelegated) {
	    super(screen, nativeHandle);
        this.title2 = title;
        this.message2 = message;
		this.isDelegated = isDelegated;
	}

	@Override
    public final BaseUiView createView(Context context, UiControlManager controlManager) {
		return new ActivationUnlockView(context, controlManager, this);
	}

    @Override
    public final void onMessage(UIMessage type, Object value)
    {
        switch (type)
        {
            case MSG_UI_LOGIN_REQUEST:
                // The value is cast to LoginMsg without a check, so any sender of
                // MSG_UI_LOGIN_REQUEST must supply one.
                handleUnlockRequest((LoginMsg)value);
                break;
            case MSG_UI_ACTIVATION_REQUEST:
                completeActivation();
                break;
            case MSG_UI_CANCEL:
                cancelActivation();
                break;
            // Messages not handled here fall through to ViewScreen.
            default:
                super.onMessage(type, value);
        }
    }

    @Override
    public final void onActive() {
        super.onActive();
        sendUnlockMessage(true);
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        sendUnlockMessage(false);
    }

    public final String getTitle() {
		return title2;
	}

    public final String getMessage() {
		return message2;
	}

	private void handleUnlockRequest(LoginMsg request)
    {
        final UIDataResult unlockResult =
                GDEPasswordUnlock.getInstance().handleClientUnlockRequest(getHandle(), request);

        // A null result is treated as no decision, so nothing is allowed or cancelled.
        if (unlockResult == null) {
			return;
		}

		// A failed check leaves the screen open; only success completes activation.
		if (unlockResult.isSuccess())  {
		    completeActivation();
		}
	}

	private void cancelActivation() {
	    if (isDelegated) {
            ActivationDelegationProvider.getInstance().cancelCertificateSigning();
        } else {
            ActivationDelegationProvider.getInstance().cancelActivation();
        }

		// Only the cancel path finishes the screen; completeActivation does not call finishScreen.
		finishScreen();
	}

	private void completeActivation() {
	    if (isDelegated) {
            ActivationDelegationProvider.getInstance().allowCertificateSigning();
        } else {
            ActivationDelegationProvider.getInstance().allowActivation();
        }
	}

	/**
	 * Static because the message targets MessageTarget.CURRENT rather than this instance.
	 */
	private static void sendUnlockMessage(boolean active) {
        MessageBus.send(new MessageBuilder(MessageTarget.CURRENT).setUnlocked(active).build());
	}
}
