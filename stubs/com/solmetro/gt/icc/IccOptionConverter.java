// Stand-in for the container library's IccOptionConverter (its real code is not part of this app): maps the
// platform's foreground choice (GDICCForegroundOptions, by ordinal) to the transport's own option.
package com.solmetro.gt.icc;

public class IccOptionConverter {
    public enum ForegroundOptionMapper {
        PREFER_PEER_IN_FOREGROUND;

        public static ForegroundOptionMapper map(int ordinal) { return values()[ordinal]; }
    }
}
