// Stand-in for the container library's BiometricClickListener (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.biometric.prompt;

import android.content.DialogInterface;

public class BiometricClickListener {
    public boolean equals(BiometricClickListener listener) { return false; }
    public void onClick(DialogInterface dialog, int which) { }
}
