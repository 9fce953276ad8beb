/*
 * Maps a launcher item to its position in a computed ordering, used as the sort key.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.sections.LauncherItem;

public interface OrderLookup {
	Integer getOrderIndex(LauncherItem item);
}
