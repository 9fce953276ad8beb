package com.valnoro.android;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources that aapt packs are the ones Robolectric reads: a layout of the app inflates under its AppCompat theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

	@Test
	public void layoutInflatesUnderAppCompatTheme() {
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		TypedValue primary = new TypedValue();
		assertTrue(context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true));
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
		assertTrue(view.findViewById(R.id.etRename) instanceof EditText);
	}
}
