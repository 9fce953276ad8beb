// Stand-in for the container library's StatusDispatcher (its real code is not part of this app).
package com.solmetro.gd.status;

import com.solmetro.gd.ndkproxy.ui.data.EasyActivationSelectionUI;
import com.solmetro.gd.callback.StatusCallback;

public class StatusDispatcher {
    private static final StatusDispatcher INSTANCE = new StatusDispatcher();

    public static StatusDispatcher getInstance() { return INSTANCE; }
    public void setStatusCallback(EasyActivationSelectionUI p0) { }
    public void setStatusCallback(StatusCallback p0) { }
}
