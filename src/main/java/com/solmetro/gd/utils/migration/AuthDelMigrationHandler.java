package com.solmetro.gd.utils.migration;

import com.solmetro.gd.msn.MigrationListener;
import com.solmetro.gd.ndkproxy.GDLog;

/**
 * A handler class that will handle migration triggers at runtime
 */
public final class AuthDelMigrationHandler implements MigrationListener {

    public AuthDelMigrationHandler(){}

    /** This is invoked when migration should be initiated using the triggerData byte array */
    @Override
    public final void shouldStartMigration(byte[] triggerData) {
        GDLog.log(14, "AuthDelMigration", new String[]{"shouldStartMigration"});
        GDMigrationUtils.startMigration(triggerData);
    }

}
