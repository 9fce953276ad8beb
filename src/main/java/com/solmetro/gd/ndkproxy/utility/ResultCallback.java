package com.solmetro.gd.ndkproxy.utility;

import android.os.Bundle;

/**
 * Receives the result of a utility command.
 */
public interface ResultCallback {

	/**
	 * This method is invoked after the utility command execution finished.
	 * 
	 * @param result
	 *            the bundle containing the result of the utility command execution.
	 */
	void onResult( Bundle result );

}
