package com.solmetro.gd.jxi;

/**
 * Marker interface type.
 */
public interface Marker {
}
