// Stand-in for the container library's xamlz (its real code is not part of this app).
package com.solmetro.gd.yjh;

import android.content.Context;
import android.media.audio.common.Void;

public interface xamlz {
    void zdxmr(hkk<Void> callback, Context context);
}
