package com.valnoro.android.model;

/**
 * One document of an ItemList, with the user whose annotations are meant.
 */
public class Items extends BaseModel {

    private String guid;
    private String annotatingUserAddress;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAnnotatingUserAddress() {
        return annotatingUserAddress;
    }

    public void setAnnotatingUserAddress(String annotatingUserAddress) {
        this.annotatingUserAddress = annotatingUserAddress;
    }
}
