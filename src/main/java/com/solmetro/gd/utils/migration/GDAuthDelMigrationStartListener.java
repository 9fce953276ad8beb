/*
 * Forwards the native auth-delegation migration callback to GDMigrationUtils.startMigration,
 * logging one debug line and passing the device-info bytes and service config id on unchanged.
 */
package com.solmetro.gd.utils.migration;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.ndkproxy.icc.migration.AuthDelegationMigrationListener;

public class GDAuthDelMigrationStartListener implements AuthDelegationMigrationListener
{
    @Override
    public void shouldStartMigration(final byte[] appDeviceInfo, final String serviceConfigId) 
    {
        GDLog.DBGPRINTF(14, "AuthDelMigration", "shouldStartMigration");
        
        GDMigrationUtils.startMigration(appDeviceInfo, serviceConfigId);
    }
}
