/*
 * Inflates every layout that has its own XML file in src/main/res/layout, all through one inflater
 * themed with AppTheme. It records the root cause of each failure rather than stopping at the
 * first, then fails with the whole list. A Factory2 checks that each fragment tag's class loads
 * and puts an empty FrameLayout in its place.
 */
package com.valnoro.android;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of src/main/res under the app's theme, without the app's own start-up. A
 * static fragment tag only has its class checked; its own code runs in the screen tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		// The clone gets its own factory, so the context's shared inflater, which accepts a
		// factory only once, is left unchanged.
		LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
				if (!"fragment".equals(name)) {
					return null;
				}
				try {
					Class.forName(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				return new FrameLayout(ctx);
			}

			@Override
			public View onCreateView(String name, Context ctx, AttributeSet attrs) {
				return onCreateView(null, name, ctx, attrs);
			}
		});
		List<String> failures = new ArrayList<>();
		int count = 0;
		for (Field field : R.layout.class.getFields()) {
			// R.layout also lists layouts from libraries, and only layouts with a file in this
			// module's sources are counted and tried.
			if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
				continue;
			}
			count++;
			try {
				inflater.inflate(field.getInt(null), new FrameLayout(context), false);
			} catch (Exception | Error e) {
				Throwable cause = e;
				// An InflateException usually wraps the real error, so the deepest cause is the
				// one reported.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failures.add(field.getName() + ": " + cause);
			}
		}
		// If the working directory is wrong, no file matches, so the loop would try nothing and
		// pass without this check.
		assertTrue("no layouts found", count > 100);
		assertTrue(failures.size() + " layouts failed:\n" + String.join("\n", failures), failures.isEmpty());
	}
}
