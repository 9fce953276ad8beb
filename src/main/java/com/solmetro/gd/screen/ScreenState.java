/*
 * Lifecycle states a screen moves through via ScreenBase.setState.
 */
package com.solmetro.gd.screen;

public enum ScreenState {

	STATE_CREATED(0),
	STATE_ACTIVE(1),
	STATE_PAUSED(2),
	STATE_DESTROYED(3);

	@SuppressWarnings("unused")
	private int	code;

	private ScreenState(int code) {
		this.code = code;
	}

}
