/*
 * Wraps native migration calls. isAuthKeyValid runs the native check and turns any Exception into
 * a logged false. The package-private startMigration overloads are the entry points, and
 * AuthDelMigrationHandler calls the one that takes only trigger data.
 */
package com.solmetro.gd.utils.migration;

import com.solmetro.gd.ndkproxy.GDLog;

public class GDMigrationUtils {

    public static boolean isAuthKeyValid(byte[] key) {
        try {
            return validateAuthKey(key);
        } catch (Exception e) {
            GDLog.log(12, "GDMigrationUtils isAuthKeyValid", e);
        }
        return false;
    }

    private native static boolean validateAuthKey(byte[] key);
    native static boolean startMigration(byte[] key);

    native static boolean startMigration(byte[] key, String serviceConfigId);
}
