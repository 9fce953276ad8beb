package com.valnoro.android.watchdoxapi.utils;

import com.valnoro.android.model.Workspace;

import java.util.Comparator;

public class WorkspaceComparator implements Comparator<Workspace> {
    /**
     * Compares 2 workspace objects to determine which has to be sorted first in a Collection.
     * The personal workspace is sorted before any other workspace.
     * Otherwise the workspaces are sorted alphabetically by their names, ignoring case.
     */
    @Override
    public int compare(Workspace workspaceOne, Workspace workspaceTwo) {
        // Because the personal flag is tested before names, the personal workspace sorts first
        // whatever its name.
        if (workspaceOne.getPersonalWorkspaceFlag()) {
            return -1;
        } else if (workspaceTwo.getPersonalWorkspaceFlag()) {
            return 1;
        }
        // Lower-casing uses the default locale. A null name throws NullPointerException.
        return workspaceOne.getName().toLowerCase().compareTo(workspaceTwo.getName().toLowerCase());
    }
}
