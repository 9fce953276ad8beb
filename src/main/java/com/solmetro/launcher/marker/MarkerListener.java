/*
 * Callback that receives a marker string each time the marker service re-reads it.
 */
package com.solmetro.launcher.marker;

public interface MarkerListener {
	void onMarkerUpdated(String marker);
}
