// Stand-in for the container library's ServiceQuery (its real code is not part of this app).
package com.solmetro.gd.protocol;

import java.util.List;

import android.content.pm.ResolveInfo;

public class ServiceQuery {
    public static List<ResolveInfo> queryGoodServices() { return null; }
    public static List<ResolveInfo> queryOtherServices() { return null; }
}
