/*
 * Submits a new password for a UI event handle and returns the result as a UIDataResult.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.messages.SetPasswordMsg;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

public interface PasswordChangeUIEventFactory {
    UIDataResult setNewPassword(long uiEventHandle, SetPasswordMsg uiData);
}
