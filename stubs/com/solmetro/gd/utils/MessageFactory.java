// Stand-in for the container library's MessageFactory: makes the messages the library posts to its handlers.
package com.solmetro.gd.utils;

import android.os.Message;

public final class MessageFactory {
    public static Message createMessage(int what) {
        return Message.obtain(null, what);
    }
}
