// Stand-in for the container library's DetectorCallback: receives the messages dispatched to the background
// detector's backend.
package com.solmetro.gd.utils;

import android.os.Message;

public interface DetectorCallback {
    void handleMessage(Message message);
}
