// Stand-in for the container library's FallbackDetectorBackend: used when the primary backend finds no
// application yet; it tracks the same lifecycle callbacks once GDAndroid has been handed the context.
package com.solmetro.gd.activitybypass;

import com.solmetro.gd.bgconfig.ActivityBypassCheck;
import com.solmetro.gd.detector.PrimaryDetectorBackend;

public final class FallbackDetectorBackend extends PrimaryDetectorBackend {
    @Override
    public boolean initialize(ActivityBypassCheck bypassCheck) {
        super.initialize(bypassCheck);
        return true;
    }
}
