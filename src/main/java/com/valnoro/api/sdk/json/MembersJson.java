/*
 * Mutable member list holding three kinds of member: group member guids in a Set, and distribution
 * list members and user members in Lists. Each has a getter and a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class MembersJson extends BaseJson {
    private Set<String> activeDirectoryGroupsMembersGuids;
    /**
     * The two List fields keep order and duplicates while the Set drops repeated guids. The
     * getters return the held collections rather than copies.
     */
    private List<String> distributionListMembers;
    private List<String> userMembers;

    public Set<String> getActiveDirectoryGroupsMembersGuids() {
        return activeDirectoryGroupsMembersGuids;
    }

    public void setActiveDirectoryGroupsMembersGuids(Set<String> activeDirectoryGroupsMembersGuids) {
        this.activeDirectoryGroupsMembersGuids = activeDirectoryGroupsMembersGuids;
    }

    public List<String> getDistributionListMembers() {
        return distributionListMembers;
    }

    public void setDistributionListMembers(List<String> distributionListMembers) {
        this.distributionListMembers = distributionListMembers;
    }

    public List<String> getUserMembers() {
        return userMembers;
    }

    public void setUserMembers(List<String> userMembers) {
        this.userMembers = userMembers;
    }
}
