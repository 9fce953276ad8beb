/*
 * Lists the three states an app can be in, including an unknown state.
 */
package com.solmetro.gd.detector;

public enum AppState {
	BACKGROUND, FOREGROUND, UNKNOWN
}
