/*
 * Decides whether the activity hook should intercept an activity. It reads the activity's declared
 * name and asks the bypass service from the registry whether that name is bypassed. It intercepts
 * unless the name is bypassed and bypass is enabled.
 */
package com.solmetro.gd.activitybypass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.solmetro.gd.activityhook.ActivityBypassCheck;
import com.solmetro.gd.ndkproxy.bypass.GDBypassAbilityImpl;
import com.solmetro.gd.registry.ServiceRegistry;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class BypassChecker  implements ActivityBypassCheck{
    /**
     * The service is looked up once, when the checker is constructed, not on each check.
     */
    private GDBypassAbilityImpl bypassAbility = ( GDBypassAbilityImpl ) ServiceRegistry.getInstance().getService("dynamics_bypass_service");
    @Override
    public final boolean shouldInterceptActivity(Activity activity) {
        boolean activityIsBypassed;
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            String activityName = activityInfo.name;
            activityIsBypassed = bypassAbility.isBypassActivity(activityName);
        } catch (PackageManager.NameNotFoundException e) {
            GTLog.log(12, BypassChecker.class.getSimpleName(), "Cannot check if activity is bypass. Using the second solution.\n");
            // Falls back to the component's class name when the package manager has no entry for
            // it.
            activityIsBypassed = bypassAbility.isBypassActivity(activity.getComponentName().getClassName());
        }
        // Both must hold, so a listed activity is still intercepted while bypass is disabled.
        activityIsBypassed &= bypassAbility.isBypassEnabled();
        return !activityIsBypassed;
    }

}
