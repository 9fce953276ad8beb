/*
 * Changes the permissions of several entities at once on a set of folders, given by path or id, in
 * a room. It also carries flags to force the action and to force inheritance on descendants.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ChangeEntitiesVdrJson extends BaseJson {
    /**
     * A Set, so a folder given twice is kept once, as far as PathOrFolderIdJson's equals and
     * hashCode treat the entries as equal.
     */
    private Set<PathOrFolderIdJson> folderPathsOrIds;
    private boolean forceAction;
    private boolean forceInheritanceOnDescendants;
    private Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions;
    private Integer roomId;

    public void setFolderPathsOrIds(Set<PathOrFolderIdJson> folderPathsOrIds) {
        this.folderPathsOrIds = folderPathsOrIds;
    }

    public void setForceAction(boolean forceAction) {
        this.forceAction = forceAction;
    }

    public void setForceInheritanceOnDescendants(boolean forceInheritanceOnDescendants) {
        this.forceInheritanceOnDescendants = forceInheritanceOnDescendants;
    }

    public void setPermittedEntitiesWithPermissions(Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions) {
        this.permittedEntitiesWithPermissions = permittedEntitiesWithPermissions;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
