package com.solmetro.gd;

import android.content.Context;
import android.os.Handler;

/**
 * Represents the GD application context. E.g. android context, handlers, etc
 *
 * Suggest this represent the equivalent of an android Context.
 */
public interface ApplicationContext {
    /**
     * The Android Context is separate from this interface, which pairs it with the client handler
     * below.
     */
    Context getApplicationContext();

    Handler getClientHandler();
}
