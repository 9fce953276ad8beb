/*
 * Tests FoxitDoc on PDFs that PDFBox writes into a temporary folder and opens through
 * PlainPdfReader: page count and size, text extraction, search with its highlight rectangles,
 * rendering to a bitmap, and opening with a password. Each test builds its own file and releases
 * the document with destroy.
 */
package com.valnoro.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valnoro.android.pdf.exception.passwordException;
import com.valnoro.android.pdf.reader.PlainPdfReader;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoxitDocTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two pages, each with one line of 24-point Helvetica starting 72 points from the left and 700
	 * up; a non-null userPassword encrypts the file with that user password and the owner password
	 * "owner".
	 */
	private File twoPagePdf(String userPassword) throws Exception {
		File file = tmp.newFile();
		try (PDDocument pd = new PDDocument()) {
			String[] lines = {"Quarterly report", "The second page names a zebra."};
			for (String line : lines) {
				PDPage page = new PDPage();
				pd.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 24);
					cs.newLineAtOffset(72, 700);
					cs.showText(line);
					cs.endText();
				}
			}
			if (userPassword != null) {
				pd.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
			}
			pd.save(file);
		}
		return file;
	}

	@Test
	public void readsSearchesAndRendersPages() throws Exception {
		FoxitDoc doc = new FoxitDoc(new PlainPdfReader(twoPagePdf(null), false), null);
		assertTrue(doc.isValid());
		assertEquals(2, doc.CountPages());
		// 612 by 792 points is PDFBox's default page size.
		assertEquals(612f, doc.GetPageSizeX(1), 0.1f);
		assertEquals(792f, doc.GetPageSizeY(1), 0.1f);
		assertEquals("The second page names a zebra.", doc.getText(1, 0, doc.getCharCount(1)).trim());

		// Search is case-insensitive, since upper-case ZEBRA finds the lower-case word, and it
		// moves the current page to index 1, the second page, where the word occurs.
		assertTrue(doc.startSearch("ZEBRA") > 0);
		assertEquals(1, doc.getCurrentPageIndex());
		EMBJavaSupport.RectangleF hit = doc.GetHighLightMarkedRect(0);
		// The bounds place the hit on the line set at 700 points, well right of the line's start,
		// and require top above bottom.
		assertTrue(hit.left > 300 && hit.right < 500 && hit.bottom >= 690 && hit.top > hit.bottom && hit.top < 730);
		// 0 means no further match.
		assertEquals(0, doc.findNextMatch());

		// The bitmap is 306 by 396 pixels, half of each page dimension; the loop requires every
		// pixel to be opaque and counts pixels with a low red value as drawn text.
		Bitmap page = doc.getPageBitmap(0, 306, 396, 0, 0, 306, 396);
		int dark = 0;
		for (int y = 0; y < 396; y++) {
			for (int x = 0; x < 306; x++) {
				int p = page.getPixel(x, y);
				assertEquals(255, Color.alpha(p));
				if (Color.red(p) < 128) {
					dark++;
				}
			}
		}
		assertTrue("no text drawn", dark > 50);
		doc.destroy();
	}

	@Test
	public void findsTheMatchesAfterOneThatRunsOntoTheNextLine() throws Exception {
		File file = tmp.newFile();
		try (PDDocument pd = new PDDocument()) {
			PDPage page = new PDPage();
			pd.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 24);
				// A 36-point leading puts the three lines at 700, 664 and 628.
				cs.setLeading(36);
				cs.newLineAtOffset(72, 700);
				for (String line : new String[]{"a red fox runs", "then a red", "fox and a red fox"}) {
					cs.showText(line);
					cs.newLine();
				}
				cs.endText();
			}
			pd.save(file);
		}
		FoxitDoc doc = new FoxitDoc(new PlainPdfReader(file, false), null);
		doc.CountPages();
		// The three matches come back as 1, 2 and 1, then 0 once none is left, all on page index
		// 0.
		assertEquals(1, doc.startSearch("red fox"));
		assertEquals(2, doc.findNextMatch()); // "red" ends the second line, "fox" starts the third
		assertEquals(1, doc.findNextMatch());
		assertEquals(0, doc.getCurrentPageIndex());
		assertEquals(0, doc.findNextMatch());
		doc.destroy();
	}

	@Test
	public void protectedDocumentNeedsItsPassword() throws Exception {
		File file = twoPagePdf("secret");
		try {
			// Without its password the constructor throws passwordException; with the user
			// password the file opens and both pages are counted.
			new FoxitDoc(new PlainPdfReader(file, false), null);
			fail();
		} catch (passwordException expected) {
		}
		FoxitDoc doc = new FoxitDoc(new PlainPdfReader(file, false), "secret");
		assertEquals(2, doc.CountPages());
		doc.destroy();
	}
}
