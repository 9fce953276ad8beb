/*
 * Builds a position lookup for one given list of launcher items.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.sections.LauncherItem;

import java.util.List;

public interface OrderingProvider {

	OrderLookup createOrderLookup(List<LauncherItem> items);
}
