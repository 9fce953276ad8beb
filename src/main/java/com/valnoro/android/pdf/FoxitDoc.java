/*
 * Wraps one open PDF document around the native bridge. The constructor sets up engine memory,
 * file access and the document handle, and destroy releases text pages, pages, the document and
 * file access in that order. Pages and their text pages load lazily into arrays indexed by page
 * number, which CountPages allocates, so CountPages must run before any per-page call. A separate,
 * stateful search walks the pages in order with its own text page and find handle. It caches each
 * match's page and highlight rectangles, so findPrevious and a repeated findNext can replay them.
 */
package com.valnoro.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valnoro.android.WDLog;
import com.valnoro.android.pdf.EMBJavaSupport.RectangleF;
import com.valnoro.android.pdf.exception.passwordException;
import com.valnoro.android.pdf.model.PdfBookmark;
import com.valnoro.android.pdf.model.SearchResult;
import com.valnoro.android.pdf.reader.PDFFileReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoxitDoc {

	private static String TAG = "FoxitDoc";

	private static int instanceCounter = 0;

	// Bookkeeping code to detect cases where memory is used but instances are not
	// destroyed.
	@Override
	protected void finalize() {
		// The garbage collector calls finalize, and only closeAllPages clears cleanUpFlag, so an
		// instance dropped without closeAllPages or destroy logs a warning.
		if (cleanUpFlag)
            postToLog("FoxitDoc not cleaned up properly.");
	}

	protected void postToLog(String message) {
		Log.v(TAG, message);
	}
	// End bookkeeping code.

	private boolean cleanUpFlag = true;

	// Native objects
	private long fileAccessHandle = 0;

	private long docHandle = 0;

	/**
	 * 0 means the pages have not been counted yet; search reads this value to detect the last
	 * page.
	 */
	protected int pageCount = 0;

	private int nFileRead = 0;

	// Index handling

	protected int findNextResult;

	/**
	 * This is the page the stateful search is on; -1 means no search is running or the last page
	 * is done, and searchCurrentPage then stops.
	 */
	private int currentPageIndex = -1;

	/**
	 * Once the end of the document is reached, this holds the number of the final match;
	 * startSearch sets it to Integer.MAX_VALUE, which no real match number reaches before then.
	 */
	private int lastMatchIndex;

	private int currentMatchIndex;

	/**
	 * The match caches are indexed by match number. pastMatches holds what FindNext returned,
	 * pastMatchesPages holds the page, and rcFind (filled in the same order) holds the merged
	 * highlight rectangles.
	 */
	private List<Integer> pastMatches;

	private Map<Integer, Integer> pastMatchesPages;

	/**
	 * Keys have the form "charIndex#page", e.g. "12#3"; a repeated key makes FindNext report no
	 * hit, which ends that page.
	 */
	private Map<String, Integer> pastMatchesCharAndPages;

	private List<RectangleF[]> rcFind;

	private String currentQuery;

	private boolean mCancelSearch;

	// Rendering handles

	protected long[] pageHandles;

	/**
	 * Holds a text page handle for each page index, used by the per-page text queries; the search
	 * opens its own, separate text page.
	 */
	private long[] TextPageHandles = null;
	
	

	private int DisplayW = 0;

	private int DisplayH = 0;

	// Find
	private int nPDFDocHandler = 0;

	private long nPDFCurTextPageHandler = 0;

	private long nFindHandler = 0;

	private int nCurFindIndex = -1;

	/* Initialization and destruction */

	public FoxitDoc(PDFFileReader reader, String password) throws Exception {
		// If memory or file-access setup fails, the constructor returns without throwing and
		// leaves the handles at 0, so callers must check isValid.
		try {
			EMBJavaSupport.InitMemoryBlock();
		}
		catch (Exception e) {
			Log.e(TAG, "Init failed: " + e.getMessage(), e);
			return;
		}

		try
		{
			fileAccessHandle = EMBJavaSupport.InitFileAccess();
		}catch (PDFException e)
		{
			Log.e(TAG, "File handle init failed: " + e.getMessage(), e);
			return;
		}
		
		try
		{
			Log.e(TAG, "Doc handle init Starts");
			// A PDFException here is only logged and leaves docHandle at 0; any other exception
			// also tears down memory and file access.
			docHandle = EMBJavaSupport.LoadDocument(reader, password, fileAccessHandle);
			
			
		}catch (PDFException e)
		{
			Log.e(TAG, "Doc handle init failed: " + e.getMessage(), e);
		}catch (Exception e)
		{
			Log.e(TAG, "Doc handle init failed2: " + e.getMessage(), e);
			EMBJavaSupport.DestroyMemoryBlock();
			EMBJavaSupport.DestroyFileAccess(fileAccessHandle);
			docHandle = 0;
			fileAccessHandle = 0;
			
			Log.e(TAG, "Init failed: " + e.getMessage(), e);
		}
		
		// A handle of -1 signals a password-protected document
		if(docHandle == -1)
		{
			docHandle = 0;
			throw new passwordException();
		}
		
	}

	public void destroy() {
		// The search text page and the per-page handles close before the document they belong to;
		// the file access goes last.
		this.CloseTextPage();
		this.closeAllPages();
		// Every handle except 0 and -1 is closed; -1 is the password marker, which the constructor
		// has already reset to 0.
		if (docHandle > 0 || docHandle < -1) {
			try {
				EMBJavaSupport.FPDFDocClose(docHandle);
			}
			catch	(Exception e) {
				Log.e(TAG, "Unable to close Document: " + docHandle + ", Exception: " + e.getMessage());
				WDLog.getLog().printStackTrace(e);
			}
			docHandle = 0;
		}
		if (fileAccessHandle > 0) {
			EMBJavaSupport.DestroyFileAccess(fileAccessHandle);
			fileAccessHandle = 0;
		}
	}

	/* DocAccess */

	public void closeAllPages() {
		// Without pageHandles (CountPages never ran, as after a failed load) there is no page to close.
		for(int i=0; pageHandles != null && i<pageHandles.length; i++) {
			closePage(i);
		}
		cleanUpFlag = false;//clean up tasks performed  
		instanceCounter--;
	}
	
	public boolean isValid() {
		return fileAccessHandle != 0 && docHandle != 0;
	}

	public int CountPages() {
		// A document with 0 pages is counted again on every call, because 0 also means not yet
		// counted.
		if (pageCount != 0) {
			return pageCount;
		}

		if (docHandle != 0) {
			try {
				pageCount = EMBJavaSupport.FPDFDocGetPageCount(docHandle);
				// The array starts zeroed, and a 0 entry means the page is not loaded yet, which
				// the getters test before calling InitPage.
				pageHandles = new long[pageCount];
				return pageCount;
			}
			catch (Exception e) {
				this.postToLog(e.getMessage());
				return 0;
			}
		}

		return 0;
	}

	public synchronized float GetPageSizeX(int pageIndex) {
		// This throws NullPointerException if CountPages has not run, and
		// ArrayIndexOutOfBoundsException for an index outside 0..pageCount-1.
		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}
		try {
			return EMBJavaSupport.FPDFPageGetSizeX(pageHandles[pageIndex]);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return 0;
		}
	}

	public synchronized float GetPageSizeY(int pageIndex) {
		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}
		try {
			return EMBJavaSupport.FPDFPageGetSizeY(pageHandles[pageIndex]);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return 0;
		}
	}
	
	public long GetDoc(){
		return docHandle;
	}
	
	public long GetPage(int nIndex)
	{
		return pageHandles[nIndex];
	}

	/**
	 * Loads and parses the page, then loads its text page. A failure in either step is only
	 * logged, so a handle may remain 0 for later calls to see.
	 */
	private void InitPage(int pageIndex) {
		try {
			pageHandles[pageIndex] = EMBJavaSupport.FPDFPageLoad(docHandle, pageIndex);
			EMBJavaSupport.FPDFPageStartParse(pageHandles[pageIndex], 0, 0);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
		}

		if (TextPageHandles == null) {
			// The array is sized by pageCount, so CountPages must have succeeded first.
			TextPageHandles = new long[pageCount];
		}

		try {
			// Each index gets a text page only once; closePage resets the entry to 0.
			if (TextPageHandles[pageIndex] <= 0) {
				TextPageHandles[pageIndex] = EMBJavaSupport
						.FPDFTextLoadPage(pageHandles[pageIndex]);
			}
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
		}
	}

	public synchronized Bitmap getPageBitmap(int pageIndex, int width, int height, int iStartX,
			int iStartY, int iSizeX,
			int iSizeY)
			throws IllegalArgumentException {

		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}

		// Bitmap.createBitmap throws IllegalArgumentException when width or height is not
		// positive.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.renderPage(pageIndex, bm, iStartX, iStartY, iSizeX, iSizeY);

		return bm;
	}

	public void renderPageOnBitmap(int pageIndex, Bitmap bitmap, int iStartX,
			int iStartY, int iSizeX, int iSizeY)
			throws IllegalArgumentException {
		
		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}

		this.renderPage(pageIndex, bitmap, iStartX, iStartY, iSizeX, iSizeY);
	}

	private synchronized void renderPage(int pageIndex, Bitmap bitmap, int iStartX, int iStartY,
			int iSizeX,
			int iSizeY) {
		try {
			if (bitmap == null) {
				return;
			}

			// If the page never loaded, this returns with nothing drawn; render errors are only
			// logged, so the caller gets the bitmap unchanged.
			if (pageHandles == null || pageHandles.length == 0
					|| pageHandles[pageIndex] == 0) {
				return;
			}

			EMBJavaSupport.RenderPageToBitmap(bitmap, pageHandles[pageIndex], iStartX, iStartY,
					iSizeX, iSizeY);
		}
		catch (PDFException e) {
			Log.e(TAG, "Page rendering failed: " + e.getMessage(), e);
		}
	}

	/* Search */

	private long getPageHandle(int pageIndex) {
		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}

		return pageHandles[pageIndex];
	}

	public List<SearchResult> findInPage(int pageIndex, String text) {
		// Called for its side effect of loading the text page that is read next.
		long pageHandle = this.getPageHandle(pageIndex);
		long textPageHandle = TextPageHandles[pageIndex];
		long result = 0;
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		// Works apart from the stateful search, with its own find handle that closes before
		// return. Each hit becomes one SearchResult with one RectF per reported rectangle, and a
		// find handle of 0 or less gives an empty list.
		long findHandle = EMBJavaSupport.FPDFTextFindStart(textPageHandle, text, 0, 0);
		if (findHandle > 0) {
			result = EMBJavaSupport.FPDFTextFindNext(findHandle);
		}
		while (result > 0) {
			int rectCount = EMBJavaSupport.FPDFTextCountRects(textPageHandle,
					EMBJavaSupport.FPDFTextGetSchResultIndex(findHandle),
					EMBJavaSupport.FPDFTextGetSchCount(findHandle));
			RectF[] rects = new RectF[rectCount];
			for (int r = 0; r < rectCount; r++) {
				EMBJavaSupport.RectangleF rect = EMBJavaSupport.FPDFTextGetRect(textPageHandle, r);
				rects[r] = new RectF();
				rects[r].top = rect.top;
				rects[r].bottom = rect.bottom;
				rects[r].left = rect.left;
				rects[r].right = rect.right;
			}
			searchResults.add(new SearchResult(rects));
			result = EMBJavaSupport.FPDFTextFindNext(findHandle);
		}
		if (findHandle > 0) {
			EMBJavaSupport.FPDFTextFindClose(findHandle);
		}
		return searchResults;
	}

	public int getRectCount(int pageIndex, int startIndex, int count) {
		try {
			return EMBJavaSupport.FPDFTextCountRects(TextPageHandles[pageIndex], startIndex,
					count);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return -1;
		}
	}

	public String getText(int pageIndex, int startIndex, int count) {
		try {
			return EMBJavaSupport.FPDFTextGetText(TextPageHandles[pageIndex], startIndex, count);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return "";
		}
	}

	public int getCharCount(int pageIndex) {
		try {
			return EMBJavaSupport.FPDFTextCountChars(TextPageHandles[pageIndex]);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return -1;
		}
	}

	public RectF getRect(int pageIndex, int rectIndex) {
		try {
			EMBJavaSupport.RectangleF rect = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageIndex], rectIndex);

			// RectF takes (left, top, right, bottom), so the engine's bottom becomes RectF.top; an
			// engine top of 700 and bottom of 680 give a RectF with top 680 and bottom 700.
			return new RectF(rect.left, rect.bottom, rect.right, rect.top);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return null;
		}
	}

	public RectF getRect(int pageIndex, int rectIndex, int iStartX, int iStartY,
			int iSizeX, int iSizeY) {
		try {
			EMBJavaSupport.RectangleF rect = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageIndex], rectIndex);

			// The rectangle is converted in place to device coordinates for the given viewport,
			// then flipped as in the overload above.
			EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageIndex], iStartX,
					iStartY, iSizeX, iSizeY, 0, rect);

			return new RectF(rect.left, rect.bottom, rect.right, rect.top);
		}
		catch (Exception e) {
			this.postToLog(e.getMessage());
			return null;
		}
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public int startSearch(String text) {
		// Resets all search state, closes any previous search text page and starts at page 0. It
		// returns the first match result: positive for a match, 0 if the document has none, and -1
		// if cancelled.
		lastMatchIndex = 0x7FFFFFFF;
		currentQuery = text;

		CloseTextPage();

		rcFind = new ArrayList<RectangleF[]>();
		pastMatches = Lists.newArrayList();
		pastMatchesPages = Maps.newHashMap();
		pastMatchesCharAndPages = Maps.newHashMap();
		currentPageIndex = 0;
		currentMatchIndex = -1;
		mCancelSearch = false;

		int firstMatch = this.searchCurrentPage();

		return firstMatch;
	}

	public void cancelSearch() {
		// Only sets a flag, which findNext and the loop in searchCurrentPage check before their
		// next step.
		mCancelSearch = true;
	}

	private int searchCurrentPage() {

		if (mCancelSearch || currentPageIndex < 0) {
			return -1;
		}

		int firstMatchInPage = -1;
		
		// Each pass opens the text page of currentPageIndex and starts a fresh find. findNext
		// returns -1 after moving on to the next page, so the loop runs until a match (positive),
		// the document end (0) or cancellation.
		while(firstMatchInPage < 0 && !mCancelSearch && currentPageIndex >= 0) {
			this.InitPDFTextPage();
			nFindHandler = EMBJavaSupport.FPDFTextFindStart(nPDFCurTextPageHandler, currentQuery,
				0x00000004, 0);

			firstMatchInPage = findNext();
		}
		
		return firstMatchInPage;
	}

	public int findNext() {

		if (mCancelSearch) {
			return -1;
		}

		// Once the end has been reached, currentMatchIndex equals lastMatchIndex, so stepping
		// forward past the last match gives 0 again.
		if (currentMatchIndex == lastMatchIndex) {
			return 0;
		}

		// Replays from the cache after findPrevious. For example, with three cached matches and
		// currentMatchIndex 1, this call returns match 2 without searching.
		if (currentMatchIndex < pastMatches.size() - 1) {
			currentMatchIndex++;

			int firstCharIndexOfMatch = pastMatches.get(currentMatchIndex);
			currentPageIndex = pastMatchesPages.get(currentMatchIndex);

			return firstCharIndexOfMatch;
		}

		int matchPos = this.FindNext();

		// FindNext's positive result is the number of merged rectangles for the hit, and that
		// value is cached and returned. 0 means no further hit on this page, or one seen before.
		if (matchPos > 0) {
			// A match was found on the current page.
			currentMatchIndex++;
			pastMatches.add(matchPos);
			pastMatchesPages.put(currentMatchIndex, currentPageIndex);
			return matchPos;
		}

		// Reached the end of the current page.
		this.CloseTextPage();
		
		// The page's find handle and text page are already closed. On the last page the search
		// ends with currentPageIndex -1 and returns 0; otherwise it moves on and returns -1, so
		// searchCurrentPage reopens the next page.
		if (currentPageIndex >= pageCount - 1) {
			// Reached the end of the document.
			lastMatchIndex = currentMatchIndex;
			currentPageIndex = -1;
			return 0;
		}
		else {
			currentPageIndex++;
		}


		return -1;
	}

	public int findNextMatch() {
		int findNextResult = findNext();

		// 0 and positive match values are returned as they are. Only -1, after a page ran out, goes
		// on through searchCurrentPage.
		if (mCancelSearch || findNextResult >= 0) {
			return findNextResult;
		}

		return searchCurrentPage();
	}

	public int findPrevious() {
		// Returns 0 at the first match or when there is none; otherwise it steps back and restores
		// that match's page from the cache.
		if (currentMatchIndex <= 0) {
			return 0;
		}
		currentMatchIndex--;

		int firstCharIndexOfMatch = pastMatches.get(currentMatchIndex);
		currentPageIndex = pastMatchesPages.get(currentMatchIndex);

		return firstCharIndexOfMatch;
	}

	private int FindNext() {
		int pos = 0;

		// InitPDFTextPage and FPDFTextFindStart must have run for the current page.
		if (nPDFCurTextPageHandler == 0 || nFindHandler == 0) {
			throw new IllegalStateException("FindNext");
		}

		long result = 0;
		result = EMBJavaSupport.FPDFTextFindNext(nFindHandler);
		
		if (result == 1) {
			nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(nFindHandler);
			
			String key = String.valueOf(nCurFindIndex) + "#" + String.valueOf(this.currentPageIndex);
			if(pastMatchesCharAndPages.get(key) != null) {
				return 0;
			}
			pastMatchesCharAndPages.put(key, 1);
			
			List<RectangleF> rcFindList = new ArrayList<EMBJavaSupport.RectangleF>();
			int nTotal = 0;
			EMBJavaSupport.RectangleF join = null;
			int nSchCount = EMBJavaSupport.FPDFTextGetSchCount(nFindHandler);
			int nCountRects = EMBJavaSupport.FPDFTextCountRects(nPDFCurTextPageHandler,
					nCurFindIndex, nSchCount);
			int i = 0;
			for (i = 0; i < nCountRects; i++) {
				EMBJavaSupport.RectangleF rf = (new EMBJavaSupport()).new RectangleF();
				rf = EMBJavaSupport.FPDFTextGetRect(nPDFCurTextPageHandler, i);
				// Merge into the previous rectangle, otherwise start a new one
				if (join != null && join.bottom < rf.top) {
					join.left = (join.left < rf.left ? join.left : rf.left);
					join.top = (join.top > rf.top ? join.top : rf.top);
					join.right = (join.right > rf.right ? join.right : rf.right);
					join.bottom = (join.bottom < rf.bottom ? join.bottom : rf.bottom);
				}
				else {
					join = (new EMBJavaSupport()).new RectangleF();
					nTotal++;
					rcFindList.add(join);
					join.left = rf.left;
					join.top = rf.top;
					join.right = rf.right;
					join.bottom = rf.bottom;
				}
			}

			// Each new match adds one array here, in the same order matches are appended to
			// pastMatches, so rcFind.get(n) holds the rectangles of match n.
			rcFind.add(new RectangleF[nTotal]);
			EMBJavaSupport.RectangleF j = null;
			for (i = 0; i < nTotal; i++) {
				j = rcFindList.get(i);
				(rcFind.get(rcFind.size() - 1))[i] = j;
			}

			pos = nTotal;

		}
		return pos;
	}

	public boolean InitPDFTextPage() {
		if (pageHandles[currentPageIndex] == 0) {
			InitPage(currentPageIndex);
		}
		
		nFindHandler = 0;
		
		// Loads a fresh text page each time; startSearch and findNext close the previous one
		// before this runs again.
		nPDFCurTextPageHandler = EMBJavaSupport.FPDFTextLoadPage(pageHandles[currentPageIndex]);
		
		return true;
	}

	public void CloseTextPage() {
		if (nFindHandler > 0) {
			EMBJavaSupport.FPDFTextFindClose(nFindHandler);
			nFindHandler = 0;
		}
		if (nPDFCurTextPageHandler > 0) {
			EMBJavaSupport.FPDFTextCloseTextPage(nPDFCurTextPageHandler);
			nPDFCurTextPageHandler = 0;
		}

	}

	public void closePage(int pageIndex) {
		// The text page is closed before its page; if a close throws, the entry keeps its old
		// handle.
		if (TextPageHandles != null && TextPageHandles[pageIndex] > 0) {
			try {
				EMBJavaSupport.FPDFTextCloseTextPage(TextPageHandles[pageIndex]);
				TextPageHandles[pageIndex] = 0;
			}
			catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}

		if (pageHandles != null && pageHandles[pageIndex] > 0) {
			try {
				EMBJavaSupport.FPDFPageClose(pageHandles[pageIndex]);
				pageHandles[pageIndex] = 0;
			}
			catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
	}

	public EMBJavaSupport.RectangleF GetHighLightMarkedRect(int rectIndex) {
		int i, j;

		// Only the current match has highlights; rectIndex must be below getTextRectCount(), or
		// the array access throws.
		if (currentMatchIndex < 0 || currentMatchIndex >= rcFind.size()) {
			return null;
		}

		i = currentMatchIndex;
		j = rectIndex;

		return (rcFind.get(i))[j];
	}

	public int getTextRectCount() {
		int i;
		if (currentMatchIndex < 0 || currentMatchIndex >= rcFind.size()) {
			return -1;
		}

		i = currentMatchIndex;

		return (rcFind.get(i)).length;
	}

	public Bitmap GetHighLightMarkedRectBitmap(int width, int height, float alpha) {
		int count = width * height;
		int[] pixels = new int[count];

		for (int i = 0; i < count; i++) {

			pixels[i] = 0;
		}

		// Every pixel is set to blue with alpha 50 of 255, so the result is a uniform translucent
		// overlay of width by height.
		int maskcolor = Color.argb(50, 0, 0, 255);

		for (int i = 0; i < count; i++) {
			pixels[i] = maskcolor;
		}

		Bitmap pBmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return pBmp;
	}

	public void clearSearch() {
		// Only the query and page are reset; the match caches stay until the next startSearch
		// replaces them.
		currentQuery = null;
		currentPageIndex = -1;
	}

	public int getTextCharIndex(int pageIndex, int x, int y) {
		// Reads the per-page text page, so the page must already be loaded, for example by
		// rendering or a size query.
		return EMBJavaSupport.FPDFTextCharIndex(TextPageHandles[pageIndex], x, y);
	}

	public ArrayList<RectangleF> getHighlightRect(int pageIndex, int startIndex, int count) {
		EMBJavaSupport.RectangleF rf;
		ArrayList<RectangleF> rcFindList = new ArrayList<EMBJavaSupport.RectangleF>();

		try {
			// If any call throws, the rectangles copied so far are returned.
			int nTotal = EMBJavaSupport.FPDFTextCountRects(TextPageHandles[pageIndex],
					startIndex, count);
			int i;

			for (i = 0; i < nTotal; i++) {

				EMBJavaSupport.RectangleF f = (new EMBJavaSupport()).new RectangleF();
				f = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageIndex], i);

				rf = (new EMBJavaSupport()).new RectangleF();

				rf.left = f.left;
				rf.top = f.top;
				rf.right = f.right;
				rf.bottom = f.bottom;
				rcFindList.add(rf);
			}

		}
		catch (Exception ee) {
		}
		return rcFindList;
	}
	
	public int getRotationAngle(int pageIndex) {
		return 0;
	}
	
	public long getLinkAtPoint(int pageIndex, int x, int y) {
		return EMBJavaSupport.FPDFGetLinkAtPoint(pageHandles[pageIndex], x, y);
	}
	
	public long	getLinkDest(long linkHandle) {
		return EMBJavaSupport.FPDFLinkGetDest(docHandle, linkHandle);
	}
	
	public String	getLinkOuterDest(long linkHandle) {
		
		String outerUrl = "";
		
		byte[] ps = EMBJavaSupport.FPDFActionGetURIPath(docHandle, linkHandle);
		int len = 0;
		// len counts the bytes before the first zero; the bytes 'a', 'b', 0, 'x' give len 2 and
		// the URL "ab".
		for (int i = 0; i < ps.length; i++) {
			if (ps[i] == 0)
				break;
			len++;
		}

		try {
			outerUrl = new String(ps, "US-ASCII");
			outerUrl = outerUrl.substring(0, len);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return outerUrl;
	}
	
	public int	getLinkInnerPage(long destHandle) {
		return EMBJavaSupport.FPDFLinkInnerPage(docHandle, destHandle);
	}
	
	public long getFirstBookMark() {
		return EMBJavaSupport.FPDFBookmarkGetFirstChild(docHandle, 0);
	}
	
	public PdfBookmark getBookMarks(long bookmark) {
		
		PdfBookmark pdfBookmark = new PdfBookmark();

		if (bookmark != 0) {
			String title = "";
			byte[] ps = EMBJavaSupport.FPDFBookmarkGetTitle(bookmark);
			int len = 0;
			// Title is UTF-16LE, terminated by a two-byte zero
			for (int i = 0; i < ps.length; i += 2) {
				if (ps[i] == 0 && ps[i + 1] == 0)
					break;
				len++;
				len++;
			}

			try {
				title = new String(ps, "UTF-16LE");
				title = title.substring(0, len / 2);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			int pageIndex = EMBJavaSupport.FPDFBookmarkPage(docHandle, bookmark);
			
			pdfBookmark.setBookMarkTitle(title);
			pdfBookmark.setBookMarkPage(pageIndex);
		}

		// The tree is built depth-first: each child's subtree is built recursively before the next
		// sibling. With bookmark 0 the node has no title, and its children are the top-level
		// bookmarks.
		long nextChild = EMBJavaSupport.FPDFBookmarkGetFirstChild(docHandle, bookmark);
		if (nextChild != 0) {

			List<PdfBookmark> childs = new ArrayList<PdfBookmark>();
			pdfBookmark.setChildBookmarks(childs);

			while (nextChild != 0) {
				childs.add(getBookMarks(nextChild));
				nextChild = EMBJavaSupport.FPDFBookmarkGetNextSibling(docHandle, nextChild);
			}
		}

		return pdfBookmark;
	}
}
