// Stand-in for the container library's GDCustomROMDLPUtil (its real code is not part of this app).
package com.solmetro.gd.dlp_util;

public class GDCustomROMDLPUtil {
    public static boolean shouldExplicitlyBlockAllDlpActions() { return false; }
}
