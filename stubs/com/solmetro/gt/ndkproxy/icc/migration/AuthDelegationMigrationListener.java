// Stand-in for the container library's AuthDelegationMigrationListener (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc.migration;

public interface AuthDelegationMigrationListener {
    void shouldStartMigration(byte[] appDeviceInfo, String serviceConfigId);
}
