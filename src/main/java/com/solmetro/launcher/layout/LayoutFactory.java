/*
 * Abstracts which ViewGroup type hosts the launcher views, pairing each container with layout
 * params of the matching class.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.view.ViewGroup;

public interface LayoutFactory {

	ViewGroup.LayoutParams createLayoutParams(int width, int height);

	ViewGroup createContainer(Context context);

	ViewGroup.LayoutParams createBehaviorLayoutParams(int width, int height);
}
