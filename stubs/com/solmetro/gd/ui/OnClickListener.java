// Stand-in for the container library's OnClickListener (its real code is not part of this app).
package com.solmetro.gd.ui;

import android.view.View;

public interface OnClickListener {
    void onClick(View v);
}
