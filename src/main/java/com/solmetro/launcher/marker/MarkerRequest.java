/*
 * Handle for one named marker that writes a new value or deletes the stored one.
 */
package com.solmetro.launcher.marker;

public interface MarkerRequest {

	void update(String marker);

	void remove();
}
