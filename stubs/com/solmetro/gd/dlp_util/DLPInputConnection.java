// Stand-in for the container library's DLPInputConnection: an input connection wrapper for DLP checks.
package com.solmetro.gd.dlp_util;

import android.content.Context;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class DLPInputConnection extends InputConnectionWrapper {
    protected final Context context;

    public DLPInputConnection(InputConnection target, Context context) {
        super(target, true);
        this.context = context;
    }
}
