/*
 * Keeps a lazily loaded, process-wide set of coach-mark ids backed by LauncherPrefs, with every
 * public entry point synchronized on the class. load() fills the static cache on first use and
 * falls back to an empty set, written back through reset(), when the stored set is null. isShown
 * reports true only when the id is absent from that set.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.LauncherLog;

import java.util.HashSet;

public class CoachMarks {
    /**
     * Null until the first load(); after that it is the single cached copy that save() writes out.
     */
    private static HashSet<Integer> coachMarks = null;

    public static synchronized void reset() {
        coachMarks = new HashSet<>();
        save();
    }

    public static synchronized boolean isShown(int coachMarkId) {
        HashSet<Integer> coachMarks = load();
        return !coachMarks.contains(coachMarkId);
    }

    private static void save() {
        boolean saved = true;
        if (coachMarks != null) {
            saved = LauncherPrefs.setCoachMarksSeen(coachMarks);
        }
        if (!saved) {
            LauncherLog.debugTagged(CoachMarks.class, "LAUNCHER_LIB", "Can't save coach marks");
        }
    }

    public static synchronized void markShown(int coachMarkId) {
        // HashSet.add returns false for an id already present, so repeated calls skip the
        // preferences write.
        if (load().add(coachMarkId))
            save();

    }

    private static HashSet<Integer> load() {
        if (coachMarks == null) {
            coachMarks = LauncherPrefs.getCoachMarksSeen();
            if (coachMarks == null) {
                LauncherLog.debugTagged(CoachMarks.class, "LAUNCHER_LIB", "Can't load coach marks, resetting");
                reset();
            }
        }

        return coachMarks;
    }
}
