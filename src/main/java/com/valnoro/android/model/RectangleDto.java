/*
 * Jackson-mapped rectangle given by its lower-left and upper-right PointDto corners, readable
 * through getters only.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RectangleDto extends BaseModel {

    @JsonProperty
    private PointDto lowerLeftCorner;

    @JsonProperty
    private PointDto upperRightCorner;

    @Override
    public String toString(){
    	// Joins both corners' strings with no separator, and a missing corner prints as null.
    	return "" + lowerLeftCorner + upperRightCorner;
    }
    
    public PointDto getLowerLeftCorner() {
		return lowerLeftCorner;
	}

	public PointDto getUpperRightCorner() {
		return upperRightCorner;
	}

}
