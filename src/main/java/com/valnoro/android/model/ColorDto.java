/*
 * An RGB annotation color with an object-type tag. Equality and hashing use only the three
 * channels, so two colors that differ only in objType are equal and hash alike.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An annotation color, each channel from 0 to 1.
 */
public class ColorDto extends BaseModel {

    /**
     * JsonProperty lets Jackson map these private fields directly.
     */
    @JsonProperty
    private float red;
    @JsonProperty
    private float green;
    @JsonProperty
    private float blue;
    @JsonProperty
    private String objType;

    public float getRed() {
        return red;
    }

    public void setRed(float red) {
        this.red = red;
    }

    public float getGreen() {
        return green;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public float getBlue() {
        return blue;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    /**
     * Same channels (the object type is not compared).
     */
    @Override
    public boolean equals(Object o) {
        // Also returns false for null, because instanceof is false for null.
        if (!(o instanceof ColorDto)) {
            return false;
        }
        ColorDto that = (ColorDto) o;
        // Float.compare treats NaN as equal to NaN, and 0.0f as different from -0.0f, unlike ==.
        return Float.compare(red, that.red) == 0 && Float.compare(green, that.green) == 0
                && Float.compare(blue, that.blue) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same three channels that equals compares, so equal colors always share a
        // hash.
        return java.util.Arrays.hashCode(new float[]{red, green, blue});
    }
}
