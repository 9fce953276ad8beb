/*
 * Jackson-mapped point of an annotation: integer coordinates plus an object type string, with the
 * JSON names matching the fields.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point of an annotation as the server sends it.
 */
public class PointDto extends BaseModel {

    @JsonProperty
    private int x;
    @JsonProperty
    private int y;
    @JsonProperty
    private String objType;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    /**
     * Prints only the coordinates, leaving objType out; x 10 and y 20 give "(10,20)".
     */
    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
