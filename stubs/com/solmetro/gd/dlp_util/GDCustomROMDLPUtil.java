// Stand-in for the container library's GDCustomROMDLPUtil: no device ROM is known to need all DLP actions blocked.
package com.solmetro.gd.dlp_util;

public final class GDCustomROMDLPUtil {
    public static boolean shouldExplicitlyBlockAllDlpActions() {
        return false;
    }
}
