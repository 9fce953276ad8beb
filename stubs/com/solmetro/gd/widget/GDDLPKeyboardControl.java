// Stand-in for the container library's GDDLPKeyboardControl: keyboard rules of the DLP widgets. With no container
// policy the keyboard options and input connections stay as the view made them.
package com.solmetro.gd.widget;

import android.content.Context;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public final class GDDLPKeyboardControl {
    private static final GDDLPKeyboardControl INSTANCE = new GDDLPKeyboardControl();

    public static GDDLPKeyboardControl getInstance() {
        return INSTANCE;
    }

    public void configureDLPKeyboardOptions(TextView view) {
    }

    public InputConnection configureInputConnection(InputConnection connection, Context context) {
        return connection;
    }
}
