// Stands in for the native PDF library "wdpdf" behind EMBJavaSupport: a Robolectric shadow that answers
// its native calls from PDFBox (document, pages, text and its rectangles, search, rendering, links,
// bookmarks). Page space is in points with the origin at the lower left of the shown (rotated) page.
package com.valnoro.android.pdf;

import android.graphics.Bitmap;

import com.valnoro.android.pdf.exception.parameterException;
import com.valnoro.android.pdf.reader.PDFFileReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EMBJavaSupport.class)
public class ShadowEMBJavaSupport {

	private static final int MATCH_CASE = 1, MATCH_WHOLE_WORD = 2, CONSECUTIVE = 4;
	/** How far, in points, a point may lie outside a character's box and still hit it. */
	private static final float HIT_SLOP = 3;

	private static final Map<Long, Object> handles = new HashMap<>();
	private static long nextHandle = 1;

	/** An open document and the handles given out for its links and bookmarks. */
	private static class Doc {
		PDDocument pd;
		PDFRenderer renderer;
		final Map<COSBase, Long> refs = new HashMap<>();
	}

	private static class Page {
		Doc doc;
		PDPage pd;
		int index;
		float width, height;
	}

	/**
	 * The page's characters, with a box {left, top, right, bottom} each, null for added spaces and line
	 * ends; boxes stays null until the text is read.
	 */
	private static class TextPage {
		Page page;
		final StringBuilder text = new StringBuilder();
		List<float[]> boxes;
		/** The rectangles of the last FPDFTextCountRects, read by FPDFTextGetRect. */
		List<float[]> rects = new ArrayList<>();
	}

	private static class Find {
		TextPage textPage;
		String what;
		long flags;
		int start;
		int index = -1;
	}

	private static long put(Object o) {
		handles.put(nextHandle, o);
		return nextHandle++;
	}

	private static <T> T get(long handle, Class<T> type) {
		Object o = handles.get(handle);
		if (!type.isInstance(o)) {
			throw new IllegalArgumentException("Not a " + type.getSimpleName() + " handle: " + handle);
		}
		return type.cast(o);
	}

	/** One handle per link or bookmark of a document, freed when the document closes. */
	private static long ref(Doc doc, Object o, COSBase key) {
		Long handle = doc.refs.get(key);
		if (handle == null) {
			handle = put(o);
			doc.refs.put(key, handle);
		}
		return handle;
	}

	/**
	 * Under Robolectric, this empty method takes the place of EMBJavaSupport's own static
	 * initializer, so none of that class's static setup runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void InitMemoryBlock() {
	}

	@Implementation
	protected static void DestroyMemoryBlock() {
	}

	@Implementation
	protected static synchronized long InitFileAccess() {
		return put(new Object());
	}

	@Implementation
	protected static synchronized void DestroyFileAccess(long fileAccess) {
		handles.remove(fileAccess);
	}

	@Implementation
	protected static synchronized long LoadDocument(PDFFileReader reader, String password, long fileAccessHandle)
			throws PDFException {
		get(fileAccessHandle, Object.class);
		byte[] data = new byte[reader.getSize()];
		byte[] block = new byte[1 << 16];
		for (int offset = 0, n; offset < data.length; offset += n) {
			n = reader.readBlock(block, offset, Math.min(block.length, data.length - offset));
			if (n <= 0) {
				throw new PDFException("File read failed at " + offset + " of " + data.length);
			}
			System.arraycopy(block, 0, data, offset, n);
		}
		Doc doc = new Doc();
		try {
			doc.pd = PDDocument.load(data, password == null ? "" : password);
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (IOException e) {
			throw new PDFException(e);
		}
		doc.renderer = new PDFRenderer(doc.pd);
		return put(doc);
	}

	@Implementation
	protected static synchronized int FPDFDocGetPageCount(long doc) {
		return get(doc, Doc.class).pd.getNumberOfPages();
	}

	@Implementation
	protected static synchronized void FPDFDocClose(long docHandle) throws parameterException {
		Doc doc = get(docHandle, Doc.class);
		handles.remove(docHandle);
		handles.keySet().removeAll(doc.refs.values());
		try {
			doc.pd.close();
		} catch (IOException e) {
			throw new parameterException(e.getMessage());
		}
	}

	@Implementation
	protected static synchronized long FPDFPageLoad(long docHandle, int pageIndex) throws parameterException {
		Doc doc = get(docHandle, Doc.class);
		if (pageIndex < 0 || pageIndex >= doc.pd.getNumberOfPages()) {
			throw new parameterException("No page " + pageIndex);
		}
		Page page = new Page();
		page.doc = doc;
		page.index = pageIndex;
		page.pd = doc.pd.getPage(pageIndex);
		PDRectangle box = page.pd.getCropBox();
		boolean turned = page.pd.getRotation() % 180 != 0;
		page.width = turned ? box.getHeight() : box.getWidth();
		page.height = turned ? box.getWidth() : box.getHeight();
		return put(page);
	}

	@Implementation
	protected static synchronized void FPDFPageClose(long page) {
		get(page, Page.class);
		handles.remove(page);
	}

	/** PDFBox parses when it renders or extracts, so there is nothing left to continue. */
	@Implementation
	protected static synchronized int FPDFPageStartParse(long page, int flags, long pause) {
		get(page, Page.class);
		return 0;
	}

	@Implementation
	protected static synchronized float FPDFPageGetSizeX(long page) {
		return get(page, Page.class).width;
	}

	@Implementation
	protected static synchronized float FPDFPageGetSizeY(long page) {
		return get(page, Page.class).height;
	}

	/** Maps page space onto a device area of iSizeX × iSizeY pixels whose top left is at (iStartX, iStartY). */
	@Implementation
	protected static synchronized void FPDFPagePageToDeviceRectF(long pageHandle, int iStartX, int iStartY,
			int iSizeX, int iSizeY, int precious, EMBJavaSupport.RectangleF deviceRect) {
		Page page = get(pageHandle, Page.class);
		float kx = iSizeX / page.width, ky = iSizeY / page.height;
		deviceRect.left = iStartX + deviceRect.left * kx;
		deviceRect.right = iStartX + deviceRect.right * kx;
		deviceRect.top = iStartY + (page.height - deviceRect.top) * ky;
		deviceRect.bottom = iStartY + (page.height - deviceRect.bottom) * ky;
	}

	/**
	 * Draws the page, on white, scaled to iSizeX × iSizeY pixels with its top left at (iStartX, iStartY)
	 * of the bitmap; pixels outside the page stay as they were.
	 */
	@Implementation
	protected static synchronized void RenderPageToBitmap(Bitmap bitmap, long pageHandle, int iStartX, int iStartY,
			int iSizeX, int iSizeY) throws PDFException {
		Page page = get(pageHandle, Page.class);
		int left = Math.max(0, iStartX), top = Math.max(0, iStartY);
		int width = Math.min(bitmap.getWidth(), iStartX + iSizeX) - left;
		int height = Math.min(bitmap.getHeight(), iStartY + iSizeY) - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, width, height);
			g.translate(iStartX - left, iStartY - top);
			page.doc.renderer.renderPageToGraphics(page.index, g, iSizeX / page.width, iSizeY / page.height);
		} catch (IOException e) {
			throw new PDFException(e);
		} finally {
			g.dispose();
		}
		bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, left, top, width, height);
	}

	/** The text is read on first use, as viewers load a text page with every page they measure. */
	@Implementation
	protected static synchronized long FPDFTextLoadPage(long pageHandle) {
		TextPage textPage = new TextPage();
		textPage.page = get(pageHandle, Page.class);
		return put(textPage);
	}

	private static TextPage text(long textPageHandle) {
		final TextPage textPage = get(textPageHandle, TextPage.class);
		if (textPage.boxes != null) {
			return textPage;
		}
		textPage.boxes = new ArrayList<>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition p : positions) {
						float bottom = textPage.page.height - p.getY();
						float[] box = {p.getX(), bottom + p.getHeight(), p.getX() + p.getWidth(), bottom};
						for (char c : p.getUnicode().toCharArray()) {
							textPage.text.append(c);
							textPage.boxes.add(box);
						}
					}
				}

				@Override
				protected void writeWordSeparator() {
					textPage.text.append(' ');
					textPage.boxes.add(null);
				}

				@Override
				protected void writeLineSeparator() {
					textPage.text.append('\n');
					textPage.boxes.add(null);
				}
			};
			stripper.setStartPage(textPage.page.index + 1);
			stripper.setEndPage(textPage.page.index + 1);
			stripper.writeText(textPage.page.doc.pd, new StringWriter());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return textPage;
	}

	@Implementation
	protected static synchronized void FPDFTextCloseTextPage(long textPage) {
		get(textPage, TextPage.class);
		handles.remove(textPage);
	}

	@Implementation
	protected static synchronized int FPDFTextCountChars(long textPage) {
		return text(textPage).text.length();
	}

	/** A negative count means up to the last character. */
	@Implementation
	protected static synchronized String FPDFTextGetText(long textPage, int startIndex, int count) {
		StringBuilder text = text(textPage).text;
		int start = Math.max(0, Math.min(startIndex, text.length()));
		return text.substring(start, count < 0 ? text.length() : Math.min(text.length(), start + count));
	}

	/** Joins the boxes of the characters in the range into one rectangle per run on a line. */
	@Implementation
	protected static synchronized int FPDFTextCountRects(long textPageHandle, int startIndex, int count) {
		TextPage textPage = text(textPageHandle);
		int end = count < 0 ? textPage.boxes.size() : Math.min(textPage.boxes.size(), startIndex + count);
		textPage.rects = new ArrayList<>();
		float[] run = null;
		for (int i = Math.max(0, startIndex); i < end; i++) {
			float[] box = textPage.boxes.get(i);
			if (box == null) {
				continue;
			}
			if (run != null && box[3] < run[1] && box[1] > run[3] && box[0] >= run[0]) {
				run[1] = Math.max(run[1], box[1]);
				run[2] = Math.max(run[2], box[2]);
				run[3] = Math.min(run[3], box[3]);
			} else {
				run = box.clone();
				textPage.rects.add(run);
			}
		}
		return textPage.rects.size();
	}

	@Implementation
	protected static synchronized EMBJavaSupport.RectangleF FPDFTextGetRect(long textPage, int rectIndex) {
		float[] r = get(textPage, TextPage.class).rects.get(rectIndex);
		EMBJavaSupport.RectangleF rect = new EMBJavaSupport().new RectangleF();
		rect.left = r[0];
		rect.top = r[1];
		rect.right = r[2];
		rect.bottom = r[3];
		return rect;
	}

	/** The character whose box holds the page point, or lies nearest to it within HIT_SLOP; else -1. */
	@Implementation
	protected static synchronized int FPDFTextCharIndex(long textPage, int x, int y) {
		List<float[]> boxes = text(textPage).boxes;
		int hit = -1;
		float nearest = HIT_SLOP;
		for (int i = 0; i < boxes.size(); i++) {
			float[] b = boxes.get(i);
			if (b == null) {
				continue;
			}
			float distance = Math.max(0, Math.max(b[0] - x, x - b[2])) + Math.max(0, Math.max(b[3] - y, y - b[1]));
			if (distance < nearest) {
				hit = i;
				nearest = distance;
			}
		}
		return hit;
	}

	/** Flags: 1 match case, 2 whole words, 4 let a match start inside the previous one. */
	@Implementation
	protected static synchronized long FPDFTextFindStart(long textPage, String findwhat, long flags, int startidx) {
		Find find = new Find();
		find.textPage = text(textPage);
		find.what = findwhat;
		find.flags = flags;
		find.start = startidx;
		return put(find);
	}

	/** Returns 1 and moves to the next match, or 0 when there is none. Line ends match a space. */
	@Implementation
	protected static synchronized long FPDFTextFindNext(long findHandle) {
		Find find = get(findHandle, Find.class);
		String text = find.textPage.text.toString().replace('\n', ' ');
		int length = find.what.length();
		int i = find.index < 0 ? find.start : find.index + ((find.flags & CONSECUTIVE) != 0 ? 1 : length);
		for (; length > 0 && i + length <= text.length(); i++) {
			if (text.regionMatches((find.flags & MATCH_CASE) == 0, i, find.what, 0, length)
					&& ((find.flags & MATCH_WHOLE_WORD) == 0
							|| (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))
							&& (i + length == text.length() || !Character.isLetterOrDigit(text.charAt(i + length))))) {
				find.index = i;
				return 1;
			}
		}
		return 0;
	}

	@Implementation
	protected static synchronized int FPDFTextGetSchResultIndex(long find) {
		return get(find, Find.class).index;
	}

	@Implementation
	protected static synchronized int FPDFTextGetSchCount(long find) {
		return get(find, Find.class).what.length();
	}

	@Implementation
	protected static synchronized long FPDFTextFindClose(long find) {
		get(find, Find.class);
		handles.remove(find);
		return 0;
	}

	/** The link whose rectangle holds the page point, or 0. */
	@Implementation
	protected static synchronized long FPDFGetLinkAtPoint(long pageHandle, int x, int y) {
		Page page = get(pageHandle, Page.class);
		try {
			for (PDAnnotation annotation : page.pd.getAnnotations()) {
				PDRectangle r = annotation.getRectangle();
				if (!(annotation instanceof PDAnnotationLink) || r == null) {
					continue;
				}
				float[] a = toPageSpace(page, r.getLowerLeftX(), r.getLowerLeftY());
				float[] b = toPageSpace(page, r.getUpperRightX(), r.getUpperRightY());
				if (x >= Math.min(a[0], b[0]) && x <= Math.max(a[0], b[0])
						&& y >= Math.min(a[1], b[1]) && y <= Math.max(a[1], b[1])) {
					return ref(page.doc, annotation, annotation.getCOSObject());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	/** From the page's user space to page space, turning by the page's rotation. */
	private static float[] toPageSpace(Page page, float ux, float uy) {
		PDRectangle box = page.pd.getCropBox();
		float x = ux - box.getLowerLeftX(), y = uy - box.getLowerLeftY(), w = box.getWidth(), h = box.getHeight();
		switch ((page.pd.getRotation() % 360 + 360) % 360) {
			case 90:
				return new float[] {y, w - x};
			case 180:
				return new float[] {w - x, h - y};
			case 270:
				return new float[] {h - y, x};
			default:
				return new float[] {x, y};
		}
	}

	private static PDDestination linkDestination(PDAnnotationLink link) throws IOException {
		PDDestination dest = link.getDestination();
		return dest == null && link.getAction() instanceof PDActionGoTo
				? ((PDActionGoTo) link.getAction()).getDestination() : dest;
	}

	/** 1 for a place in this document, 3 for a URI, 0 for anything else. */
	@Implementation
	protected static synchronized long FPDFLinkGetDest(long docHandle, long linkHandle) {
		PDAnnotationLink link = get(linkHandle, PDAnnotationLink.class);
		try {
			return linkDestination(link) != null ? 1 : link.getAction() instanceof PDActionURI ? 3 : 0;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The zero-based page the link leads to, or -1. */
	@Implementation
	protected static synchronized int FPDFLinkInnerPage(long docHandle, long linkHandle) {
		Doc doc = get(docHandle, Doc.class);
		try {
			PDDestination dest = linkDestination(get(linkHandle, PDAnnotationLink.class));
			if (dest instanceof PDNamedDestination) {
				dest = doc.pd.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
			}
			return dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static synchronized byte[] FPDFActionGetURIPath(long docHandle, long linkHandle) {
		PDAction action = get(linkHandle, PDAnnotationLink.class).getAction();
		String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
		return ((uri == null ? "" : uri) + '\0').getBytes(StandardCharsets.US_ASCII);
	}

	/** Bookmark 0 stands for the outline root. Returns 0 when there is no child. */
	@Implementation
	protected static synchronized long FPDFBookmarkGetFirstChild(long docHandle, long bookmarkHandle) {
		Doc doc = get(docHandle, Doc.class);
		PDOutlineNode node = bookmarkHandle == 0 ? doc.pd.getDocumentCatalog().getDocumentOutline()
				: get(bookmarkHandle, PDOutlineItem.class);
		PDOutlineItem child = node == null ? null : node.getFirstChild();
		return child == null ? 0 : ref(doc, child, child.getCOSObject());
	}

	@Implementation
	protected static synchronized long FPDFBookmarkGetNextSibling(long docHandle, long bookmarkHandle) {
		PDOutlineItem next = get(bookmarkHandle, PDOutlineItem.class).getNextSibling();
		return next == null ? 0 : ref(get(docHandle, Doc.class), next, next.getCOSObject());
	}

	@Implementation
	protected static synchronized byte[] FPDFBookmarkGetTitle(long bookmarkHandle) {
		String title = get(bookmarkHandle, PDOutlineItem.class).getTitle();
		return ((title == null ? "" : title) + '\0').getBytes(StandardCharsets.UTF_16LE);
	}

	/** The zero-based page the bookmark leads to, or -1. */
	@Implementation
	protected static synchronized int FPDFBookmarkPage(long docHandle, long bookmarkHandle) {
		PDDocument pd = get(docHandle, Doc.class).pd;
		try {
			PDPage page = get(bookmarkHandle, PDOutlineItem.class).findDestinationPage(pd);
			return page == null ? -1 : pd.getPages().indexOf(page);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
