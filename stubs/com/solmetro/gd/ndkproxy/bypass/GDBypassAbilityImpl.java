// Stand-in for the container library's GDBypassAbilityImpl (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.bypass;

public class GDBypassAbilityImpl {
    public Object isBypassActivity(String p0) { return null; }
    public Object isBypassEnabled() { return null; }
}
