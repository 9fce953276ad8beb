// Stand-in for the container library's IccMetaData (its real code is not part of this app).
package com.solmetro.gt.icc;

import android.os.Bundle;

public class IccMetaData {
    public static boolean getVersion(Bundle p0) { return false; }
}
