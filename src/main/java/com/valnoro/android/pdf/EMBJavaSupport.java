/*
 * Declares the JNI bridge to a native PDF engine. Its static native methods open a document
 * through a PDFFileReader, load and parse pages, render them into Android bitmaps, map page
 * coordinates to device space, search page text, and walk links and bookmarks. Each engine object
 * crosses the boundary as a long handle that the caller keeps and later passes to the matching
 * close or destroy call. Small mutable structures carry rectangles and points back from native
 * code.
 */
package com.valnoro.android.pdf;

import android.graphics.Bitmap;

import com.valnoro.android.pdf.exception.errorException;
import com.valnoro.android.pdf.exception.memoryException;
import com.valnoro.android.pdf.exception.parameterException;
import com.valnoro.android.pdf.exception.statusException;
import com.valnoro.android.pdf.exception.toBeContinuedException;
import com.valnoro.android.pdf.reader.PDFFileReader;

public class EMBJavaSupport {

	// Loading library
	static {
		// The static block runs once, when the class is first used, so the library is loaded and
		// FSInitLibrary(0) has run before any native method below can be called; if loading fails,
		// System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("wdpdf");
		FSInitLibrary(0);
	}

	public static native void InitMemoryBlock();

	public static native void DestroyMemoryBlock();

	public native static long InitFileAccess() throws PDFException;

	/**
	 * The returned document handle is tied to the file access handle passed in; FoxitDoc destroys
	 * that file access only after closing the document.
	 */
	public native static long LoadDocument(PDFFileReader reader, String password, long fileAccessHandle) throws PDFException;

	public native static void DestroyFileAccess(long fileAccess);

	public native static long FPDFTextLoadPage(long page);

	public native static void FPDFTextCloseTextPage(long textPage);

	/**
	 * Starts a search at character index startidx of one text page; the returned handle drives the
	 * FindNext/FindPrev and result queries until FPDFTextFindClose releases it.
	 */
	public native static long FPDFTextFindStart(long textPage,
			String findwhat, long flags, int startidx);

	public native static long FPDFTextFindPrev(long find);

	public native static long FPDFTextFindNext(long find);

	public native static int FPDFTextGetSchResultIndex(long find);

	public native static int FPDFTextGetSchCount(long find);

	public native static long FPDFTextFindClose(long find);

	public native static void FSInitLibrary(int nInternalFontLoadFlags);

	public native static int FPDFDocGetPageCount(long load) throws parameterException, memoryException;

	public native static void FPDFDocClose(long doc) throws parameterException;

	public native static long FPDFPageLoad(long activeDoc, int pageIndex) throws parameterException;

	/**
	 * FoxitDoc reads deviceRect after this call, so the rectangle is converted in place, using the
	 * same viewport arguments that RenderPageToBitmap takes.
	 */
	public native static void FPDFPagePageToDeviceRectF(long pageHandle,
			int iStartX, int iStartY, int iSizeX, int iSizeY, int precious,
			RectangleF deviceRect);

	public native static void FPDFPageClose(long page) throws parameterException;

	public native static void FPDFPagePageToDevicePointF(long pageHandle,
			int iStartX, int iStartY, int iSizeX, int iSizeY, int precious,
			PointF point);

	public native static int FPDFPageContinueParse(long page, long pause)
			throws toBeContinuedException, parameterException, statusException,
			memoryException;

	public native static int FPDFPageStartParse(long page, int flags,
			long pause) throws toBeContinuedException, parameterException,
			statusException, memoryException;

	public native static float FPDFPageGetSizeX(long page)
			throws parameterException;

	public native static float FPDFPageGetSizeY(long page)
			throws parameterException;

	public native static void RenderPageToBitmap(Bitmap bitmap, long pageHandle,
			int iStartX, int iStartY, int iSizeX, int iSizeY) throws PDFException;

	public native static RectangleF FPDFTextGetRect(long page, int rectIndex);

	public native static String FPDFTextGetText(long textPage, int startIndex, int count);

	public native static int FPDFTextCountChars(long textPage);

	public native static int FPDFTextCountRects(long textPage,
			int start_index, int count);

	public native static int FPDFTextCharIndex(long invstance, int x, int y);
	
	/**
	 * FoxitDoc passes 0 as bookmarkHandle to get the first top-level bookmark and treats a 0
	 * result as no child.
	 */
	public native static long FPDFBookmarkGetFirstChild(long docHandle, long bookmarkHandle);

	/**
	 * FoxitDoc reads these bytes as US-ASCII up to the first zero byte.
	 */
	public native static byte[] FPDFActionGetURIPath(long docHandle, long actionHandle);
	
	public native static long FPDFGetLinkAtPoint(long pageHandle, int x, int y);
	
	public native static long FPDFLinkGetDest(long docHandle, long linkHandle);
	
	public native static int FPDFLinkInnerPage(long docHandle, long linkHandle);
	
	public native static byte[] FPDFBookmarkGetTitle(long bookmark);
	
	public native static int FPDFBookmarkPage(long docHandle, long bookmarkHandle);
	
	public native static long FPDFBookmarkGetNextSibling(long docHandle, long bookmarkHandle);
	
	public native static long FSBitmapCreate(int width, int height,
			int bComponent, byte[] buffer, int stride) throws parameterException,
			memoryException, errorException;

	public native static void FSBitmapDestroy(long bmp) throws parameterException;

	public native static byte[] FSBitmapGetBuffer(long bmp) throws parameterException;

	public native static void FSBitmapFillColor(long bmp, int color)
			throws parameterException;

	public native static void FSMemInitFixedMemory(int bSmallBlock);

	public native static void FSMemDestroyMemory();


	// Structure definitions
	public class RectangleF {
		/**
		 * The structures are inner, non-static classes, so creating one from Java needs an
		 * enclosing instance, as in (new EMBJavaSupport()).new RectangleF().
		 */
		public float left;
		public float top;
		public float right;
		public float bottom;
	}

	public class Rectangle {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	public class PointF {
		public float x;
		public float y;
	}

}
