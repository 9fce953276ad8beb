/*
 * Four corner points of a markup area, filled by Jackson through @JsonProperty on the private
 * fields and read back through getters only.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MarkupLocationDto extends BaseModel {

    @JsonProperty
    private PointDto lowerLeftCorner;

    @JsonProperty
    private PointDto lowerRightCorner;

    @JsonProperty
    private PointDto upperLeftCorner;

    @JsonProperty
    private PointDto upperRightCorner;

    /**
     * Joins the four corners with no separator, in the order lower-left, lower-right, upper-left,
     * upper-right. A missing corner prints as "null".
     */
    @Override
    public String toString() {
        return ""+ lowerLeftCorner + lowerRightCorner +upperLeftCorner +upperRightCorner;
    }

    public PointDto getLowerLeftCorner() {
        return lowerLeftCorner;
    }

    public PointDto getLowerRightCorner() {
        return lowerRightCorner;
    }

    public PointDto getUpperLeftCorner() {
        return upperLeftCorner;
    }

    public PointDto getUpperRightCorner() {
        return upperRightCorner;
    }
}
