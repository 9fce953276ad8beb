/*
 * Lets a caller test an Intent with canHandle, then process it with handle, which may throw.
 */
package com.solmetro.gd.iccbridge;

import android.content.Intent;

import com.solmetro.gd.icc.GDServiceException;

public interface IntentHandler {
	public boolean canHandle(Intent intent);
	public boolean handle(Intent intent) throws GDServiceException;
}
