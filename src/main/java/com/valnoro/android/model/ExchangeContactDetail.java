/*
 * Serializable holder for one contact: its name, a flag marking a distribution list, and the guid
 * of a directory group. It has only plain getters and setters, with no checks.
 */
package com.valnoro.android.model;

import java.io.Serializable;

/**
 * A contact the user exchanged documents with: a person, a distribution list or a directory group.
 */
public class ExchangeContactDetail extends BaseModel implements Serializable {

    private String name;
    /**
     * Primitive, so it reads false unless set.
     */
    private boolean distributionList;
    /**
     * Null until set, like name.
     */
    private String activeDirectoryGroupGuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDistributionList() {
        return distributionList;
    }

    public void setDistributionList(boolean distributionList) {
        this.distributionList = distributionList;
    }

    public String getActiveDirectoryGroupGuid() {
        return activeDirectoryGroupGuid;
    }

    public void setActiveDirectoryGroupGuid(String activeDirectoryGroupGuid) {
        this.activeDirectoryGroupGuid = activeDirectoryGroupGuid;
    }
}
