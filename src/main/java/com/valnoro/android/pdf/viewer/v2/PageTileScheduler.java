/*
 * Non-instantiable holder of a static tile priority function that returns 0.0 for every tile and
 * view.
 */
package com.valnoro.android.pdf.viewer.v2;

public class PageTileScheduler {

	private PageTileScheduler() {
		throw new IllegalStateException();
	}

	static double getPriority(PageBitmapRegion tile, ValnoRoPDFView view) {
		return 0.0;
	}
}
