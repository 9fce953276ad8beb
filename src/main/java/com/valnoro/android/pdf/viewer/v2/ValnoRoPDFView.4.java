package com.valnoro.android.pdf.viewer.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.VelocityTracker;
import android.widget.Scroller;
import android.widget.Toast;
import com.valnoro.android.R;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.pdf.EMBJavaSupport;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import java.util.Iterator;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
	private float mScaleFactor = 1.0f;
	private int mPageCount;
	private int mLastReferencePage;
	private FoxitDoc mPdfDocument;
	private PageTaskWorker mPageRegionTaskWorker;
	private PageRegionCache mPageRegionCache;
	private PDFPage[] mPages;
	private final Scroller mScroller;

	int mVisiblePageStartIndex = -1;
	int mVisiblePageEndIndex = -1;
	private boolean mDocumentReady;
	private Toast mAlertToast;
	private int mMaxRightScrollLimit = 0;
	private int mMaxBottomScrollLimit = 0;
	private boolean mPresentationMode = false;
	private boolean mStartPresentation = false;
	private int mScrollStartVisiblePage = -1;
	private int mScrollEndVisiblePage = 0;
	private boolean mInPresentationTap = false;
	private int mSizeChangePage = -1;
	private int mInTapEnlargeScrren = 0;
	private Handler mGotoPageHandler = null;
	public Rect mPageDisplayRect = null;
	private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;
	private PageAnnotationCache mPageAnnotationsCache;
	private ValnoRoAPIClient mAPIClient;

	private float mZoomPivotX;
	private float mZoomPivotY;
	private float mZoomPivotScaleFactor;
	
	private Runnable mRedrawDirtyRegion = new Runnable() {

		@Override
		public void run() {
			redrawScreenContent(true);
		}
	};

	private Runnable mRedrawScreen = new Runnable() {

		@Override
		public void run() {
			redrawScreenContent(false);
		}
	};
	private final Canvas mPageCanvas;
	private Bitmap mPageBitmap;
	private Bitmap mScaledBitmap;
	private PageNumberWindow mPageNumberWindow;
	private boolean mDonotLayoutOnScroll;
	private OnSearchActionHooks mOnSearchActionHooks;
	private boolean mKeepExistingBackground;
	private VelocityTracker mVelocityTracker;

	private Runnable mLayoutVisiblePages = new Runnable() {

		@Override
		public void run() {
			// The task can run after cleanup has nulled the document.
			if (mPdfDocument != null) {
				layoutVisiblePages(true, false);
			}

		}
	};
    
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mPdfDocument != null && !mDonotLayoutOnScroll)
			layoutVisiblePages(false, false);

		// The flag is consumed by one scroll change only. It is reset even when no document is
		// loaded.
		mDonotLayoutOnScroll = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Clamps to the current limits. A limit is Integer.MIN_VALUE or MAX_VALUE while its edge
		// page is outside the visible range, so an edge only binds once that page is laid out.
		super.scrollTo(Math.max(getLeftLimit(), Math.min(x, getRightLimit())),
				Math.max(getTopLimit(), Math.min(y, getBottomLimit())));

		// The check uses the requested position, not the clamped one. A fling that reaches an edge
		// is therefore aborted instead of pressing against it on every frame.
		if (x < getLeftLimit() || x > getRightLimit() || y < getTopLimit()
				|| y > getBottomLimit()) {
			stopScroller();
		}
	}

	private void stopScroller() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// Redraws only when a fling was actually running.
			postRedrawScreenContent();
		}
	}

	private int getTopLimit() {
		if (mPresentationMode) {
			return 0;
		}
		return mPages != null && mVisiblePageStartIndex <= 0
				&& mVisiblePageEndIndex >= 0 ? mPages[0].getDisplayRect().top
				: Integer.MIN_VALUE;
	}

	private float getPageSpacingForCurrentScale() {
		// 12 pixels at scale 1, 24 at scale 2.
		return mScaleFactor * 12.0f;
	}

	/**
	 * The axes are reversed from getTopLimit. Pages run vertically in normal mode, so left is
	 * fixed at 0. In presentation mode they run horizontally, so page 0 bounds the left edge.
	 */
	private int getLeftLimit() {
		if (!mPresentationMode) {
			return 0;
		}
		return mPages != null && mVisiblePageStartIndex <= 0
				&& mVisiblePageEndIndex >= 0 ? mPages[0].getDisplayRect().left
				- getPageLeftSpace(0) : Integer.MIN_VALUE;
	}

	private int getBottomLimit() {
		
		if (mPresentationMode) {
			return mMaxBottomScrollLimit;
		}
		final int lastPage = mPageCount - 1;
		// The max with page 0's top keeps a document shorter than the view from getting a bottom
		// limit above the top. For example, last bottom 800 and height 1000 give -200, which
		// becomes page 0's top.
		return (mPages != null && lastPage >= mVisiblePageStartIndex && lastPage <= mVisiblePageEndIndex) ? Math
				.max(mPages[lastPage].getDisplayRect().bottom - getHeight(),
						mPages[0].getDisplayRect().top) : Integer.MAX_VALUE;
	}

	private int getRightLimit() {

		if (!mPresentationMode) {
			return mMaxRightScrollLimit;
		}
		final int lastPage = mPageCount - 1;

		return mPages != null && lastPage >= mVisiblePageStartIndex
				&& lastPage <= mVisiblePageEndIndex ? mPages[lastPage]
				.getDisplayRect().right
				- getWidth()
				+ getPageSpace(mPages[lastPage]) : Integer.MAX_VALUE;
	}

	private void clearPendingCallbacks() {
		final Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(mRedrawScreen);
			handler.removeCallbacks(mLayoutVisiblePages);
			handler.removeCallbacks(mHandlePageScaleCompleted);
		}
	}

	private void cancelTouch() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		stopScroller();
	}

	@Override
	public void findNext() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.findNext();
		}
	}

	@Override
	public void findPrevious() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.findPrevious();
		}
	}

	@Override
	public void clearSearch() {
		mAlertToast.cancel();
		if (mPageRegionTaskWorker != null)
			mPageRegionTaskWorker.clearSearch();
	}

	@Override
	public void search(String searchString) {
		if (mPageRegionTaskWorker != null) {
			toggleSearchingMode(true);
			mPageRegionTaskWorker.search(searchString);
		}
	}

	private void toggleSearchingMode(boolean searching) {
		((Activity) getContext()).findViewById(R.id.btngo)
				.setVisibility(searching ? GONE : VISIBLE);
		((Activity) getContext()).findViewById(R.id.searchProgressBar)
				.setVisibility(searching ? VISIBLE : GONE);
	}

	public void onSearchResult(int result) {
		if (result == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.no_match_found));
			mAlertToast.show();
		} else if (result == -1) {
			mAlertToast.setText(getContext().getText(
					R.string.search_cancelled));
			mAlertToast.show();
		} else if (result > 0) {
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchResult(result);
		}
	}

	public void onFindNextResults(int nextOrPrev) {
		if (nextOrPrev == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.reached_end_of_results));
			mAlertToast.show();
		} else if (nextOrPrev == -1) {
			mAlertToast.setText(getContext().getText(
					R.string.search_cancelled));
			mAlertToast.show();
		} else {
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchNextResult(nextOrPrev);
		}
	}

	public void onFindPreviousResults(int nextOrPrev) {
		if (nextOrPrev == 0) {
			toggleSearchingMode(false);
			mAlertToast.setText(getContext().getText(
					R.string.reached_start_of_results));
			mAlertToast.show();
		} else {
			focusSearch();
			toggleSearchingMode(false);
		}
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchPreviousResult(nextOrPrev);
		}
	}

	public void onSearchClearResult() {
		if (mOnSearchActionHooks != null) {
			mOnSearchActionHooks.onSearchCancel();
		}
	}

	private void setScaleFactor(float newScaleFactor) {
		mScaleFactor = newScaleFactor;
		if (mPageRegionTaskWorker != null) {
			// Keeps the worker rendering at the same scale as the view.
			mPageRegionTaskWorker.setScaleFactor(newScaleFactor);
		}
	}

	private synchronized void markPageRegionDirty(PageBitmapRegion aRegion) {
		// A null region is ignored and no redraw is posted.
		if (aRegion != null) {
			aRegion.markDirty();
			postDrawDirtyRegions();
		}
	}

	private synchronized void postDrawDirtyRegions() {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			// Removing before posting collapses many dirty marks into one pending redraw.
			handler.removeCallbacks(mRedrawDirtyRegion);
			post(mRedrawDirtyRegion);
		}
	}

	private synchronized void clearRedrawScreen(Handler handler) {
		// Nothing is removed until the document is ready. postRedrawScreenContent still posts
		// whenever a handler exists.
		if (handler != null && mDocumentReady) {
			handler.removeCallbacks(mRedrawDirtyRegion);
			handler.removeCallbacks(mRedrawScreen);
		}
	}

	private synchronized void postRedrawScreenContent() {
		final Handler handler = getHandler();
		if (handler != null) {
			clearRedrawScreen(handler);
			post(mRedrawScreen);
		}
	}

	private synchronized void clearLayoutScreen(Handler handler) {
		if (handler != null && mDocumentReady) {
			clearRedrawScreen(handler);
			handler.removeCallbacks(mLayoutVisiblePages);
		}
	}

	private synchronized void postLayoutScreenContent() {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			// A layout also redraws, so any pending plain redraws are dropped.
			clearLayoutScreen(handler);
			post(mLayoutVisiblePages);
		}
	}

	private synchronized void postHandlePageScaleCompleted(
			boolean keepExistingBackground) {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			clearLayoutScreen(handler);
			handler.removeCallbacks(mHandlePageScaleCompleted);
			// The flag is kept in a field rather than passed along. A later call made before the
			// post runs overwrites it.
			mKeepExistingBackground = keepExistingBackground;
			post(mHandlePageScaleCompleted);
		}
	}

	private synchronized void postHandleSizeChanged(
			boolean keepExistingBackground) {
		final Handler handler = getHandler();
		if (handler != null && mDocumentReady) {
			clearLayoutScreen(handler);
			// A size change supersedes a pending scale completion as well as pending layouts and
			// redraws.
			handler.removeCallbacks(mHandlePageScaleCompleted);
			handler.removeCallbacks(mHandleSizechanged);
			mKeepExistingBackground = keepExistingBackground;
			post(mHandleSizechanged);
		}
	}

	// taskType: 0 = search, 1 = find next, 2 = find previous, 3 = clear search
	private void handleSearchResult(int taskType, final int pageIndex,
			final List<EMBJavaSupport.RectangleF> rectangles) {
		// Rectangles are stored before dispatch because focusSearch reads them. pageIndex carries
		// the result code: 0 means no match, -1 means cancelled, and a positive value means found.
		mSearchResultRectangles = rectangles;
		switch (taskType) {
		case 0:
			onSearchResult(pageIndex);
			break;

		case 1:
			toggleSearchingMode(true);
			onFindNextResults(pageIndex);
			break;

		case 2:
			toggleSearchingMode(true);
			onFindPreviousResults(pageIndex);
			break;

		case 3:
			onSearchClearResult();
			break;

		default:
			break;
		}
	}

	@Override
	public void gotoPage(int pageIndex) {
		// In presentation mode the current page is re-fitted before moving.
		if (mPresentationMode) {
			if (mPages != null && mPages.length > mVisiblePageStartIndex
					&& mVisiblePageStartIndex >= 0) {
				setScaleToFitPage(mPages[mVisiblePageStartIndex]);
			}
		}
		gotoPage(pageIndex, 0, 0);
	}

	// Iterate through the pages and figure out what the new scroll location
	// will be without actually doing the scroll and draw.
	public void gotoPage(int pageIndex, float screenX, float screenTop) {
		// pageIndex must lie in 0..mPages.length-1. The step below is clamped at both ends, so the
		// walk only stops once startPage equals pageIndex. Each page is placed against the rect of
		// the page before it: forward steps use right/bottom, backward steps use left/top.
		final boolean directionForward = pageIndex > mLastReferencePage;
		int startPage = mLastReferencePage;
		if (mPages == null) {
			return;
		}

		PDFPage page = mPages[mLastReferencePage];
		adjustPageDisplayRect(0, 0, page, true);

		Rect pageRect = page.getDisplayRect();
		float definedWidth = page.getSizeX();
		float definedHeight = page.getSizeY();

		while (startPage != pageIndex) {
			startPage = Math.max(
					Math.min(startPage + (directionForward ? 1 : -1),
							mPages.length - 1), 0);
			// An uninitialised page takes the previous page's size as its default, so the walk can
			// place pages that have not been measured yet.
			checkAndInitPage(mPdfDocument, startPage, definedWidth,
					definedHeight);
			if (directionForward) {
				adjustPageDisplayRect(pageRect.right, pageRect.bottom,
						mPages[startPage], directionForward);
			} else {
				adjustPageDisplayRect(pageRect.left, pageRect.top,
						mPages[startPage], directionForward);
			}

			pageRect = mPages[startPage].getDisplayRect();
			definedWidth = mPages[startPage].getSizeX();
			definedHeight = mPages[startPage].getSizeY();
		}

		if (mPresentationMode) {
			// Presentation mode calls super.scrollTo to skip the clamping in scrollTo. The page's
			// left edge minus its spacing becomes the new horizontal offset.
			super.scrollTo(mPages[pageIndex].getDisplayRect().left
					- getPageSpace(mPages[pageIndex]), getScrollY());
			mScrollEndVisiblePage = pageIndex;
			mVisiblePageStartIndex = pageIndex;
			showConfirmationIfNeeded(mScrollEndVisiblePage);
			if (!mInPresentationTap) {
				setScaleToFitPage(mPages[mVisiblePageStartIndex]);
			}
		} else {
			scrollTo((int) screenX, (int) (mPages[pageIndex].getDisplayRect().top + screenTop));
		}
	}

	@Override
	public void cleanup() {
		if (mPageRegionTaskWorker != null) {

			mPageRegionTaskWorker.cleanup();

			mPageRegionTaskWorker = null;
		}

		if (mPageRegionCache != null) {

			mPageRegionCache.cleanup();

			mPageRegionCache = null;
		}

		if (mAlertToast != null) {
			mAlertToast.cancel();
			mAlertToast = null;
		}

		toggleSearchingMode(false);
		// Drops queued redraw, layout and scale tasks so they do not run against the nulled fields
		// below.
		clearPendingCallbacks();
		if (mPages != null) {
			mPages = null;
		}
		if (mPdfDocument != null) {
			mPdfDocument = null;
		}
		if (mPageNumberWindow != null) {
			mPageNumberWindow.destroy();
		}
		if (mPageBitmap != null) {
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
		if (mScaledBitmap != null) {
			if (!mScaledBitmap.isRecycled()) {
				mScaledBitmap.recycle();
				mScaledBitmap = null;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPageDisplayRect = null;
		boolean cleanup = false;
		if (mPresentationMode) {
			mStartPresentation = true;
			if ((!mInPresentationTap || isChangePortrateLandscape(w, h, oldw,
					oldh))) {
				setPresentationPage(oldw);
				mSizeChangePage = mVisiblePageStartIndex;
			}
		}
		// Bitmap.createBitmap rejects a zero width or height, so this relies on w and h being
		// positive.
		final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mPageCanvas.setBitmap(b);
		if (mPageBitmap == null || mPageBitmap.isRecycled()) {
			cleanup = true;
		} else {
			if (mPages != null && mVisiblePageStartIndex >= 0
					&& mPages[mVisiblePageStartIndex] != null) {
				final Rect src = new Rect(0, 0, mPageBitmap.getWidth(),
						mPageBitmap.getHeight());
				final Rect dst = new Rect(0, 0, b.getWidth(), b.getHeight());
				// The old frame is stretched into the new bitmap so something is shown until pages
				// are re-rendered. The old bitmap is recycled only after this copy.
				mPageCanvas.drawBitmap(mPageBitmap, src, dst, null);
				mZoomPivotX = 0;
				mZoomPivotY = 0;
				mZoomPivotScaleFactor = mScaleFactor;
				if (((oldw != w) && (w > 0)) || ((oldh != h) && (h > 0))) {
					if (mPresentationMode) {
						if (!mInPresentationTap
								|| isChangePortrateLandscape(w, h, oldw, oldh)) {
							if (!isZoomed()
									|| ((oldh != h) && (h > 0))
									&& ((oldw != w) && (w > 0))) {
								setScaleToFitPage(mPages[mVisiblePageStartIndex]);
							}
						}
					} else if (mInPresentationTap
							&& !isChangePortrateLandscape(w, h, oldw, oldh)) {
						// Compensates for the size change in page units. Width 1000 to 800 at
						// scale 2 scrolls 100 to the right.
						scrollBy((int) ((oldw - w) / mScaleFactor),
								(int) ((oldh - h) / mScaleFactor));
					} else {
						setScaleToFitPage(mPages[mVisiblePageStartIndex]);
					}
				}
				cancelTouch();
			} else {
				cleanup = true;
			}
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
		mPageBitmap = b;

		if (mPageNumberWindow != null) {
			mPageNumberWindow.destroy();
			mPageNumberWindow = new PageNumberWindow(getContext());
		}
		// If the old bitmap could not be reused, a full layout is posted. Otherwise presentation
		// taps are handled inline, and everything else goes through the size-change task.
		if (mInTapEnlargeScrren == 0 && cleanup && mPdfDocument != null
				&& mPages != null) {

			postLayoutScreenContent();
		} else if (mInPresentationTap && mPresentationMode) {

			postLayoutScreenContent();

			if (mPresentationMode && !isZoomed()) {
				if (mGotoPageHandler == null) {
					mGotoPageHandler = new Handler();
				}
				// mInTapEnlargeScrren counts size changes still expected. Layout and the page jump
				// run only when it reaches 0.
				if (mInTapEnlargeScrren > 0)
					mInTapEnlargeScrren--;

				if (mInTapEnlargeScrren == 0) {
					layoutVisiblePages(true, false);
					super.scrollTo(mPages[mSizeChangePage].getDisplayRect().left
							- getPageSpace(mPages[mSizeChangePage]),
							getScrollY());
					mGotoPageHandler.removeCallbacksAndMessages(null);
					// The jump to mSizeChangePage is posted 200 ms later and the redraw a further
					// 100 ms after that. Earlier pending jumps are dropped first so only the
					// latest one runs.
					mGotoPageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							gotoPage(mSizeChangePage, 0, 0);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									redrawScreenContent(false, false);
								}
							}, 100);
						}
					}, 200);
				}
			}
		} else {
			postHandleSizeChanged(false);
		}
	}

	private int getCacheSize() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// Converts the memory class from megabytes to bytes. A class of 64 gives 67,108,864.
		return 1024 * 1024 * memoryClass;
	}

	@Override
	public void focusSearch() {
		final int currentPageIndex = mPdfDocument.getCurrentPageIndex();
		// A negative current page index means there are no search results to show.
		if (currentPageIndex < 0 || mSearchResultRectangles == null) {
			return;
		}
		// go to the first result only
		Iterator<EMBJavaSupport.RectangleF> iterator = mSearchResultRectangles.iterator();
		if (iterator.hasNext()) {
			EMBJavaSupport.RectangleF rect = iterator.next();
			if (mPages != null && rect != null) {
				float definedHeight = 0;

				// Falls back to the reference page's height when the current page has no size yet.
				if (mPages[currentPageIndex] != null
						&& mPages[currentPageIndex].getSizeY() > 0) {
					definedHeight = mPages[currentPageIndex].getSizeY();
				} else if (mPages[mLastReferencePage] != null) {
					definedHeight = mPages[mLastReferencePage].getSizeY();
				}
				if (mPresentationMode) {
					setScaleToFitPage(mPages[Math.max(0,
							mScrollStartVisiblePage)]);
				}
				final Rect mappedRect = PageScreenConvertor
						.getPageRectForScreen(rect, 0, definedHeight,
								mScaleFactor);

				gotoPage(currentPageIndex, mappedRect.left, mappedRect.top);
			}
		}
		postInvalidate();
	}

	@Override
	public boolean isSearchinProgress() {
		// True only when a document exists and its current page index is 0 or more.
		return mPdfDocument == null || mPdfDocument.getCurrentPageIndex() < 0 ? false
				: true;
	}

	public void pause() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.pause();
		}
	}

	public void resume() {
		if (mPageRegionTaskWorker != null) {
			mPageRegionTaskWorker.resume();
		}
	}

	public void refresh(boolean reloadFromSource) {
		redrawScreenContent(reloadFromSource);
	}

	public void setAPIClient(ValnoRoAPIClient apiClient, String fileId) {
		this.mAPIClient = apiClient;
		if (mPageAnnotationsCache != null) {
			mPageAnnotationsCache.setAPIClient(mAPIClient, fileId);
		}
	}

	public void reloadAnnotationsFromLocal() {
		new AnnotationReloader().execute();
	}

	/**
	 * Go to a specific annotation
	 * 
	 * @param pageIndex
	 *            Which page has this annotation
	 * @param rectangle
	 *            Rectangle of the annotation to go to
	 * @param duration
	 *            not used here
	 */
	public void gotoAnnotation(int pageIndex, Rectangle rectangle, int duration) {
		final float x1 = rectangle.getX1();
		final float y1 = rectangle.getY1();
		final float x2 = rectangle.getX2();
		final float y2 = rectangle.getY2();

		int modifiedX = 0;
		int modifiedY = 0;

		float definedWidth = 0, definedHeight = 0;
		if (mPages != null) {
			// If the target page is not measured yet, the reference page's size is used instead.
			if (mPages[pageIndex] != null && mPages[pageIndex].getSizeY() > 0) {
				definedHeight = mPages[pageIndex].getSizeY();
				definedWidth = mPages[pageIndex].getSizeX();
			} else if (mPages[mLastReferencePage] != null) {
				definedHeight = mPages[mLastReferencePage].getSizeY();
				definedWidth = mPages[mLastReferencePage].getSizeX();
			}
		}

		if (mPages != null && mPages.length > pageIndex
				&& mPages[pageIndex] != null) {
			// Each rotation swaps or mirrors the axes so the rect's corner is measured in the page
			// as displayed.
			switch (mPages[pageIndex].getRotationAngle()) {
			case 90:
			case -270:
				modifiedX = (int) (y2);
				modifiedY = (int) (x1);
				break;

			case 180:
			case -180:
				modifiedX = (int) (definedWidth - x2);
				modifiedY = (int) (y1);
				break;

			case 270:
			case -90:
				modifiedX = (int) (definedWidth - y2);
				modifiedY = (int) (definedHeight - x1);
				break;

			default:
				modifiedX = (int) x1;
				// PDF page space has its origin at the bottom left, so y is flipped using the
				// rect's top edge. Height 792 and y2 700 give 92.
				modifiedY = (int) (definedHeight - y2);
				break;
			}
		} else {
			modifiedX = (int) x1;
			modifiedY = (int) (definedHeight - y2);
		}

		final float screenX = PageScreenConvertor.getCoordinateFromPageToScreen(modifiedX, mScaleFactor);
		final float screenTop = PageScreenConvertor.getCoordinateFromPageToScreen(modifiedY, mScaleFactor);

		gotoPage(pageIndex, screenX, screenTop);
	}
}
