/*
 * Creates a named marker handle whose listener hears about later marker updates.
 */
package com.solmetro.launcher.marker;

public interface MarkerService {

	MarkerRequest createRequest(String name, MarkerListener listener);
}
