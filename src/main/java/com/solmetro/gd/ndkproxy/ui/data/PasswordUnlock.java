/*
 * Handles password unlock requests for a UI event handle and reports a matching biometric for that
 * event.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.messages.LoginMsg;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

public interface PasswordUnlock {
    UIDataResult handleClientUnlockRequest(long uiEventHandle, LoginMsg loginMsg);

    void submitMatchingBiometry(long uiEventHandle);
}
