/*
 * Supplies RelativeLayout containers and params for activities that are not AppCompat.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


public class RelativeLayoutFactory implements LayoutFactory {

	@Override
	public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	@Override
	public ViewGroup createContainer(Context context) {
		return new RelativeLayout(context);
	}

	@Override
	public ViewGroup.LayoutParams createBehaviorLayoutParams(int width, int height) {
		// No behaviour is attached, so these params equal the plain ones and nothing reacts to a
		// snackbar.
		return new RelativeLayout.LayoutParams(width, height);
	}
}
