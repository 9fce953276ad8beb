/*
 * Click listener for a biometric prompt button that sends a cancel message for the stored UI
 * object of a given type to the UI event manager.
 */
package com.solmetro.gd.ui.biometric.callback;

import android.content.DialogInterface;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.auth.biometric.prompt.BiometricClickListener;
import com.solmetro.gd.ndkproxy.ui.BBDUIDataStore;
import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;
import com.solmetro.gd.ndkproxy.ui.event.BBDUIEventManager;
import com.solmetro.gd.ndkproxy.ui.event.BBDUIMessageType;

public class BiometricCancelListener extends BiometricClickListener {
    private BBUIType typeToSend;

    public BiometricCancelListener(BBUIType type) {
        typeToSend = type;
    }

    /**
     * Two cancel listeners match only when they carry the same BBUIType, and a listener of any
     * other class never matches.
     */
    @Override
    public boolean equals(BiometricClickListener listener) {
        if (listener instanceof BiometricCancelListener){
            BiometricCancelListener cancelListener = (BiometricCancelListener) listener;
            return typeToSend == cancelListener.typeToSend;
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The object may already be gone from the data store. In that case only a debug line is
        // logged and no cancel message is sent.
        BBDUIObject uiData = BBDUIDataStore.getInstance().getUIData(typeToSend);

        if (uiData != null)
            BBDUIEventManager.sendMessage(uiData, BBDUIMessageType.MSG_UI_CANCEL);
        else
            GDLog.DBGPRINTF(13, "Biometrics: cannot send cancel to the dead object\n");
    }
}
