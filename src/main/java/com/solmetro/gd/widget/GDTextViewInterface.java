package com.solmetro.gd.widget;

/**
 * Implemented by GDAppCompatTextView; declares no methods.
 */
public interface GDTextViewInterface
{
	// Marker interface
}
