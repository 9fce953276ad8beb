/*
 * Turns a dialog button click into an MSG_UI_CANCEL message for the screen registered for a given
 * UiScreen.
 */
package com.solmetro.gd.callbacks;

import android.content.DialogInterface;

import com.solmetro.gd.messaging.MessageDispatcher;
import com.solmetro.gd.messaging.Messages;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ndkproxy.ui.UiScreenRegistry;
import com.solmetro.gd.screen.ScreenBase;

/**
 * Sends a cancel message to the screen that hosts the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    private UiScreen hostView;

    public CancelClickListener(UiScreen hostScreen) {
        hostView = hostScreen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The screen is looked up at click time, so a screen removed from the registry after the
        // dialog was built gets no message and the click is only logged.
        ScreenBase screen = UiScreenRegistry.getInstance().getScreen(hostView);

        if(screen != null) {
            MessageDispatcher.sendMessage(screen, Messages.MSG_UI_CANCEL);
        } else {
            GDLog.log(13, "Biometrics: cannot send cancel for the dead object\n");
        }
    }
}
