/*
 * Serves a folder's attributes from the attribute map. Each getter delegates to
 * getFromMapAndUpdateAttribute, which derives the map key from the getter's name, prefers a
 * non-null field value, and otherwise converts and stores the map entry. The getters must keep
 * calling that method directly and keep their bean names, since the key comes from the caller's
 * stack frame.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.FolderJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Reads the attributes of a {@link FolderJson} from the cached attribute map.
 */
public class FolderJsonCached extends FolderJson {
    @Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return (ExternalRepositoryIdResultJson) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolder() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Set<WorkspaceCapabilityType> getFolderCapabilities() {
        // Converted element by element into a LinkedHashSet, with each element matched to an enum
        // constant by name; an unknown name becomes a null element.
        return (Set<WorkspaceCapabilityType>) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolderRole() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFullPath() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getId() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsPermsInherited() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getParentId() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getReadConfirmationRequired() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getRoom() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getRoomUUID() {
        // The key is "roomUUID", with the case kept after the first letter, so a "roomUuid" entry
        // would not match.
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getStarred() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getStarredDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public List<FolderJson> getSubFolders() {
        // Each nested map becomes a FolderJsonCached backed by that map, because convert finds the
        // Cached class in the .cached package of FolderJson; the list itself is an ArrayList.
        return (List<FolderJson>) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getUpdateDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getUuid() {
        return (String) this.getFromMapAndUpdateAttribute();
    }
}
