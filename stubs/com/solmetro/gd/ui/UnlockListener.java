// Stand-in for the container library's UnlockListener (its real code is not part of this app).
package com.solmetro.gd.ui;

import android.os.Bundle;

public interface UnlockListener {
    Bundle toBundle();
}
