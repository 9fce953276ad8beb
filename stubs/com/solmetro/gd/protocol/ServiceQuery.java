// Stand-in for the container library's ServiceQuery: the installed container apps' ICC services, found through
// the package manager (with their meta-data, which carries the ICC version).
package com.solmetro.gd.protocol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.solmetro.gd.appcontext.AppContextHolder;

import java.util.List;

public final class ServiceQuery {
    static final String ACTION_ICC = "com.solmetro.gt.icc.ICC";
    static final String ACTION_ICC_OTHER = "com.solmetro.gt.icc.ICC_OTHER";

    public static List<ResolveInfo> queryGoodServices() {
        return query(ACTION_ICC);
    }

    public static List<ResolveInfo> queryOtherServices() {
        return query(ACTION_ICC_OTHER);
    }

    private static List<ResolveInfo> query(String action) {
        PackageManager manager = AppContextHolder.getInstance().getContext().getPackageManager();
        return manager.queryIntentServices(new Intent(action), PackageManager.GET_META_DATA);
    }
}
