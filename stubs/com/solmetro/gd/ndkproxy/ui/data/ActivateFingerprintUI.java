// Stand-in for the container library's ActivateFingerprintUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data;

public class ActivateFingerprintUI {
    public void onActivationSuccess(byte[] activationBlob) { }
    public void onReAuthDone(boolean isSuccefullyReAut) { }
}
