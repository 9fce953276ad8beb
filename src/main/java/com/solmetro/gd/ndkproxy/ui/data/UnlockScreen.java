/*
 * Screen model for the plain unlock view. Every incoming message is logged; login requests are
 * forwarded with the native handle to GDEPasswordUnlock, and all others go to ViewScreen. While
 * active it broadcasts unlocked=true to the current target, and unlocked=false when paused.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.messages.LoginMsg;
import com.solmetro.gd.messaging.MessageBuilder;
import com.solmetro.gd.messaging.MessageBus;
import com.solmetro.gd.messaging.MessageTarget;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.UnlockView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class UnlockScreen extends ViewScreen
{
	public UnlockScreen(long nativeHandle) {
		super(UiScreen.UI_UNLOCK, nativeHandle);
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager controlManager) {
		return new UnlockView(context, controlManager, this);
	}

    @Override
    public final void onMessage(UIMessage type, Object value)
    {
        // Logged before dispatch, so messages handled by ViewScreen are recorded too.
        GDLog.log(16, "UnlockUI.onMessage IN: " + type + "\n");

        switch (type)
        {
            case MSG_UI_LOGIN_REQUEST:
                // The value is cast to LoginMsg without a check.
                handleUnlockRequest((LoginMsg)value);
                break;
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

    /**
     * Static because the message targets MessageTarget.CURRENT rather than this instance.
     */
    private static void sendUnlockMessage(boolean active) {
        MessageBus.send(new MessageBuilder(MessageTarget.CURRENT).setUnlocked(active).build());
    }

    private void handleUnlockRequest(LoginMsg clientRequest) {
        // The returned result is not used here, unlike ActivationUnlockScreen, which completes
        // activation on success.
        GDEPasswordUnlock.getInstance().handleClientUnlockRequest(getHandle(), clientRequest);
    }
}
