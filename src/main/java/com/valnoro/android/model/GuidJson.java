/*
 * Body that carries a single guid, with a plain getter and setter.
 */
package com.valnoro.android.model;

public class GuidJson extends BaseModel {

    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
