// Stand-in for the secure-container platform's activity that receives inter-container-app requests (the launcher
// names it only as a class); the stand-in platform has no such traffic.
package com.solmetro.gd;

import android.app.Activity;

public class GDIccReceivingActivity extends Activity {
}
