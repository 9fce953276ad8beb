// Stand-in for the container library's MigrationListener (its real code is not part of this app).
package com.solmetro.gd.msn;

public interface MigrationListener {
    void shouldStartMigration(byte[] triggerData);
}
