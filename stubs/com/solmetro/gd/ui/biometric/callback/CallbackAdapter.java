// Stand-in for the container library's CallbackAdapter (its real code is not part of this app).
package com.solmetro.gd.ui.biometric.callback;

public class CallbackAdapter {
}
