/*
 * Shows a waiting layout in a dialog with its own style. When the device reports itself as a
 * simulator, the spinner is disabled and set invisible, so it still keeps its space in the layout.
 */
package com.solmetro.gd.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.GDDeviceInfo;

public final class WaitingDialog extends Dialog
{
    public WaitingDialog(Context context)
    {
        super(context, R.style.GDWaitingDialog);
        setContentView(R.layout.bbd_dialog_waiting_view);
        
        if (GDDeviceInfo.getInstance().isSimulator())
        {
            ProgressBar pb = (ProgressBar)this.findViewById(R.id.gd_spinner);
            // The null check lets a layout without the spinner id pass through untouched.
            if (pb != null)
            {
                pb.setEnabled(false);
                pb.setVisibility(View.INVISIBLE);
            }
        }
    }
}
