/*
 * An AppItem that reports type 2 instead of 1 and is otherwise unchanged.
 */
package com.solmetro.launcher.sections;

public class FolderSection extends AppItem {

    public FolderSection(AppIdentity identity) {
        super(identity);
    }

    @Override
    public int getType() {
        return 2;
    }
}
