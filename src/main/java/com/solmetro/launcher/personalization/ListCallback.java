/*
 * Callback handed a whole list; PersonalizationService uses it to sort sections in place.
 */
package com.solmetro.launcher.personalization;

import java.util.List;

public interface ListCallback<T> {

	void accept(List<T> list);
}
