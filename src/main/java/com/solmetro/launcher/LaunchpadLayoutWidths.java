package com.solmetro.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmetro.launcher.util.UiUtils;

/**
 * Computes the width available to the apps grid for the current orientation
 * and device type, and the number of columns that fit into it.
 * Ensure to recheck if App fits properly when modifying any of dimensions.
 */
public class LaunchpadLayoutWidths {
	/**
	 * Returns number of columns which accommodate given width of layout.
	 *
	 * Rounds up only when the fractional part reaches the threshold,
	 * e.g. with 0.9: 1.2 -> 1, 1.95 -> 2
	 */
	private static int roundColumns(float columns, float halfThreshold) {
		// The cast truncates toward zero; for non-negative input, columns % 1 is the fractional
		// part.
		int result = (int) columns;
		if (columns % 1 >= halfThreshold) {
			result += 1;
		}
		return result;
	}

	/**
	 * One spacing is added back because each slot counts a trailing spacing that the last column
	 * does not need. For example, width 1000, item 100 and spacing 20 give 1020 / 120 = 8.5, which
	 * is 8 columns; width 1060 gives 9.0, which is 9.
	 */
	public static int getColumnCount(Context context) {
		final int screenWidth = computeLayoutWidth(context);
		final float itemSlotWidth = getItemSlotWidth(context);
		final float centerSlotWidth = screenWidth + context.getResources()
				.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
		final float columnCount = centerSlotWidth / itemSlotWidth;
		// the threshold decides from which fraction of a column an extra column is added
		return Math.max(roundColumns(columnCount, 0.9f), 1);
	}

	/**
	 * One slot is an item plus a single horizontal spacing.
	 */
	public static int getItemSlotWidth(Context context) {
		final Resources resources = context.getResources();
		return resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
	}

	/**
	 * When isPortrait is true this uses computeWidthLandscape, and otherwise computeWidthPortrait;
	 * change the two together with the layouts they mirror.
	 */
	private static int computeLayoutWidth(Context context) {
		if (UiUtils.isPortrait(context)) {
			return computeWidthLandscape(context);
		} else {
			return computeWidthPortrait(context);
		}
	}

	/**
	 * Tablets reserve the navigation bar only; phones reserve no sidebar.
	 */
	private static int computeWidthLandscape(Context context) {
		if (UiUtils.isTablet(context)) {
			return getWidthWithNavOnly(context);
		}
		return getWidthNoSidebars(context);
	}

	/**
	 * Tablets reserve navigation and action bars; phones reserve profile and action bars.
	 */
	private static int computeWidthPortrait(Context context) {
		if (UiUtils.isTablet(context)) {
			return getWidthWithNavAndActions(context);
		} else {
			return getWidthWithProfileAndActions(context);
		}
	}

	/**
	 * Width of center container when all sidebars are hidden.
	 */
	private static int getWidthNoSidebars(Context context) {
		final Resources resources = context.getResources();
		// The container margin is subtracted on both sides, as in every variant below.
		final int leftPadding = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
		final int rightPadding = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
		return getScreenWidth(context) - leftPadding - rightPadding;
	}

	/**
	 * Width of center container with both sidebars visible
	 */
	private static int getWidthWithProfileAndActions(Context context) {
		final Resources resources = context.getResources();
		final int leftPadding = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_profile_layout_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
		final int rightPadding = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_action_bar_layout_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
		return getScreenWidth(context) - leftPadding - rightPadding;
	}

	/**
	 * Whenever left sidebar is visible but right is hidden
	 */
	private static int getWidthWithNavOnly(Context context) {
		final Resources resources = context.getResources();
		final int leftPadding = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_navigation_bar_layout_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
		final int rightPadding = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
		return getScreenWidth(context) - leftPadding - rightPadding;
	}

	/**
	 * Width of center container with the navigation bar and the action bar visible
	 */
	private static int getWidthWithNavAndActions(Context context) {
		final Resources resources = context.getResources();
		final int leftPadding = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_navigation_bar_layout_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
		final int rightPadding = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_action_bar_layout_width)
				+ resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
		return getScreenWidth(context) - leftPadding - rightPadding;
	}

	/**
	 * widthPixels follows the current rotation, so it must be read again after each configuration
	 * change.
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	private static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}
}
