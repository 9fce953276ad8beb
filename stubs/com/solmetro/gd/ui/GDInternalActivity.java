// Stand-in for the secure-container platform's own screens (unlock, activation), named by the launcher only as a
// class; the stand-in platform shows none.
package com.solmetro.gd.ui;

import android.app.Activity;

public class GDInternalActivity extends Activity {
}
