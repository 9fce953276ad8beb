/*
 * Builds CoordinatorLayout containers and layout params for them. The params from
 * createBehaviorLayoutParams carry a Behavior that reacts whenever a Snackbar layout in the same
 * parent changes. When the snackbar would overlap the ImageButton child, it shifts the button
 * upward by that overlap.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class CoordinatorLayoutFactory implements LayoutFactory {

	// This behavior moves ImageButton above the Snackbar
	private CoordinatorLayout.Behavior createBehavior() {
		// A new Behavior is made on every call, so each params object owns its own instance.
		CoordinatorLayout.Behavior behavior = new CoordinatorLayout.Behavior() {

			public boolean isDependent(CoordinatorLayout parent,
					ImageButton child, View dependency) {
				return dependency instanceof Snackbar.SnackbarLayout;
			}

			public boolean adjustTranslation(CoordinatorLayout parent,
					ImageButton child, View dependency) {
				// Overlap is the snackbar height minus the gap below the button. With parent 1000
				// px, button bottom 950 and snackbar 120, the overlap is 120 - 50 = 70. A snackbar
				// at translationY 0 moves the button to -70, and min(0, …) keeps it from moving
				// below its laid-out spot.
				int interSectionOffset = dependency.getHeight()
						- (parent.getHeight() - child.getBottom());
				if (interSectionOffset > 0) {
					child.setTranslationY(Math.min(0f, dependency
							.getTranslationY() - interSectionOffset));
				}
				return true;
			}

			@Override
			public boolean layoutDependsOn(CoordinatorLayout parent,
					View child, View dependency) {
				// Only ImageButton children can carry this behaviour; any other child view makes
				// this cast throw ClassCastException.
				return isDependent(parent, (ImageButton) child, dependency);
			}

			@Override
			public boolean onDependentViewChanged(CoordinatorLayout parent,
					View child, View dependency) {
				return adjustTranslation(parent, (ImageButton) child, dependency);
			}
		};
		return behavior;
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
		return new CoordinatorLayout.LayoutParams(width, height);
	}

	@Override
	public ViewGroup createContainer(Context context) {
		return new CoordinatorLayout(context);
	}

	@Override
	public ViewGroup.LayoutParams createBehaviorLayoutParams(int width, int height) {
		CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
				width, height);
		params.gravity = Gravity.NO_GRAVITY;
		params.setBehavior(createBehavior());
		return params;
	}

}
