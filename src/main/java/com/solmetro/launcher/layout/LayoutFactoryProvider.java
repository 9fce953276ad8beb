/*
 * Picks the coordinator-based factory for AppCompat activities and the relative-layout factory for
 * any other activity, including null.
 */
package com.solmetro.launcher.layout;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class LayoutFactoryProvider {

	public static LayoutFactory createFactory(Activity launcherActivity) {
		if (launcherActivity instanceof AppCompatActivity)
			return new CoordinatorLayoutFactory();
		return new RelativeLayoutFactory();
	}

}
