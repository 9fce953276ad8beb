package com.valnoro.android.pdf.viewer.v2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import com.valnoro.android.model.WatermarkItem;
import com.valnoro.android.pdf.EMBJavaSupport;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements
		PDFViewer {
	private boolean mForceScaledRedendering;
	
	private TextPaint mTextPaint;
	private Paint mSearchHighlightPaint;
	private FoxitDoc mPdfDocument;
	private PDFPage[] mPages;
	private int mPageCount;
	private int mLastReferencePage;
	private final Rect mVisibleRect;
	private Bitmap mPageBitmap;
	private Bitmap mScaledBitmap;
	private final SparseArray<Rect> mScaledBitmapPageRegions;
	private final Rect mScaleBitmapVisibleRegion;
	private float mScaleBitmapScaleFactor;

	private final  Canvas mPageCanvas;
	private PageTaskWorker mPageRegionTaskWorker;
	private PageRegionCache mPageRegionCache;
	private PageNumberWindow mPageNumberWindow;
	
	private float mScaleFactor = 1.0f;
	private boolean mKeepExistingBackground;
	
	/**
	 * -1 means no layout has completed. Redraw and onDraw bail out until it is set.
	 */
	int mVisiblePageStartIndex = -1;
	int mVisiblePageEndIndex = -1;
	
	private int mMaxRightScrollLimit = 0;
	private int mMaxBottomScrollLimit = 0;
    private int mCurrentPageNumber=-1;
    
	private PageAnnotationCache mPageAnnotationsCache;
	private List<WatermarkItem> mWatermarkList = null;
	private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;
	private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

	private boolean mPresentationMode = false;
	private final ScaleGestureDetector mScaleDetector;

	private float mOrigScaleFactor = 1.0f;
	
	private int PDF_PRESENTACION_VIEW_BACKGROUND = 0xff888888;
	private boolean mStartPresentation=false;
	
	private boolean mInPresentationTap = false;
	private boolean mDonotLayoutOnScroll;

	/**
	 * Lays pages out outward from mLastReferencePage, which is always placed at the origin. It
	 * collects the contiguous range of pages that intersect the view. Any path that scrolls
	 * returns before mVisiblePageStartIndex/EndIndex are updated.
	 */
	private synchronized void layoutVisiblePages(boolean callLayoutAgain,boolean suppressPageUpdate){
		
		
		Rect visibleRect = new Rect();
		
		if(mPdfDocument == null || getWidth()==0 || getHeight()==0 || mPages == null || mPages[mLastReferencePage] == null)
			return;

		boolean drawNext = false;
		boolean drawPrevious = false;
		
		int addedPreviousPageXOffset=0;
		int addedPreviousPageYOffset=0;
		
		int startIndex = Integer.MAX_VALUE, endIndex = -1;
		
		updateVisibleRect();
		// In continuous mode only the vertical extent matters, so x spans 0..width. In
		// presentation mode only the horizontal extent matters.
		visibleRect.set(0,(int) mVisibleRect.top, mVisibleRect.width(),(int) mVisibleRect.bottom);
		if(mPresentationMode)
			visibleRect.set((int)mVisibleRect.left, 0, (int)mVisibleRect.right, mVisibleRect.height());
		PDFPage lastRefPage = mPages[mLastReferencePage];
		lastRefPage.getDisplayRect();
		adjustPageDisplayRect(0, 0, lastRefPage, true);
		Rect bottomPageDisplayRect =lastRefPage.getDisplayRect();
		
        if(Rect.intersects(bottomPageDisplayRect, visibleRect)){
			drawNext = true;
			drawPrevious = true;
			startIndex = mLastReferencePage;
			endIndex = mLastReferencePage;
			if(mPresentationMode){
				int bottomOverflow = bottomPageDisplayRect.bottom-visibleRect.bottom;
				// Keeps the largest positive overflow past the visible edge. E.g. page bottom 1200
				// and visible bottom 1000 give 200. Negative overflow never lowers it below 0.
				addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
			}
			else{
				int rightOverflow = bottomPageDisplayRect.right-visibleRect.right;
				addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
			}
		}
		else if(mPresentationMode){
			if(bottomPageDisplayRect.left < visibleRect.left){
				drawNext = true;
			}
			else
			{
				drawPrevious = true;
			}
		}
		else
		{
			// The reference page is off screen: search forward when it lies before the view,
			// otherwise search backward.
			if(bottomPageDisplayRect.top < visibleRect.top){
				drawNext = true;
			}
			else
			{
				drawPrevious = true;
			}
		}
	
        Rect lastPageDisplayRect = lastRefPage.getDisplayRect();
        Rect pageDisplayRect;
        float nextPageSizeX = lastRefPage.getSizeX();
        float nextPageSizeY = lastRefPage.getSizeY();
        
		if(drawNext)
		{
			boolean takePage = false;
			pageDisplayRect = lastPageDisplayRect;
			for (int i = mLastReferencePage+1; i < mPages.length; i++ ){
				checkAndInitPage(mPdfDocument,i,nextPageSizeX,nextPageSizeY);
				adjustPageDisplayRect(pageDisplayRect.right, pageDisplayRect.bottom, mPages[i],true);
				pageDisplayRect = mPages[i].getDisplayRect();
				nextPageSizeX = mPages[i].getSizeX();
				nextPageSizeY = mPages[i].getSizeY();
				
				// Leaving the loop early means the last page was not reached
				if(mPresentationMode){
					if(visibleRect.right <= pageDisplayRect.left) {
						takePage = false;
						break;
					}
				}else{
					if(visibleRect.bottom <= pageDisplayRect.top) {
						takePage = false;
						break;
					}
				}
				
				// While zoomed in presentation mode, a neighbouring page must not come into view.
				// The view scrolls back by the overlap instead, e.g. page left 1050 and visible
				// right 1080 give scrollBy(-30). The scroll is posted so it runs after this
				// layout. Returning here leaves the visible indices unchanged.
				if(Rect.intersects(visibleRect, pageDisplayRect)){
					if(mPresentationMode && isZoomed())
					{
						int extraXScroll = 0;
						extraXScroll = pageDisplayRect.left - visibleRect.right;
						stopScroller();
						final int extraXScrollTemp = extraXScroll;
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								scrollBy(extraXScrollTemp, 0);
					          }
						});
							
						return;
					}
					takePage = true;
					startIndex = (i<startIndex)?i:startIndex;
					endIndex = (i>endIndex)?i:endIndex;
					
					if(mPresentationMode){
						int bottomOverflow = pageDisplayRect.bottom-visibleRect.bottom;
						addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
					}else{
						int rightOverflow = pageDisplayRect.right-visibleRect.right;
						addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
					}
				}else if(takePage){
					takePage = false;
					break;
				}
				
			}
			if(mPresentationMode){
				// If the run reaches past the last page, align the last page plus its trailing
				// space with the right edge.
				if(takePage && mPages.length > 0 && mPages[mPages.length -1] != null && mPages[mPages.length-1].getDisplayRect().right + getPageSpace(mPages[mPages.length-1]) < visibleRect.right){
					scrollTo(mPages[mPages.length -1].getDisplayRect().right - getWidth() + getPageSpace(mPages[mPages.length-1]), getScrollY());
					return;
				}
			}else{
				// Only clamp when the content is taller than the view. Otherwise scrolling to the
				// bottom would push the first page above the top.
				if(takePage && mPages.length > 0 && mPages[mPages.length -1] != null && mPages[mPages.length-1].getDisplayRect().bottom < visibleRect.bottom && mPages[mPages.length-1].getDisplayRect().bottom-getHeight() >= mPages[0].getDisplayRect().top){
					scrollTo(getScrollX(), mPages[mPages.length-1].getDisplayRect().bottom - getHeight());
					
					return;
				}
			}
		}
		
		if(drawPrevious){
			boolean takePage = false;
			pageDisplayRect = lastPageDisplayRect;
			
			for (int i = mLastReferencePage-1; i >= 0; i--  ){
				checkAndInitPage(mPdfDocument,i,nextPageSizeX,nextPageSizeY);
				adjustPageDisplayRect(pageDisplayRect.left, pageDisplayRect.top, mPages[i],false);
				pageDisplayRect = mPages[i].getDisplayRect();
				nextPageSizeX = mPages[i].getSizeX();
				nextPageSizeY = mPages[i].getSizeY();
				
				// Leaving the loop early means the first page was not reached
				if(mPresentationMode){
					if(visibleRect.left >= pageDisplayRect.right) {
						takePage = false;
						break;
					}
				}else{ 
					if(visibleRect.top >= pageDisplayRect.bottom) {
						takePage = false;
						break;
					}
				}
				// Mirror of the forward case: the overlap is pageDisplayRect.right -
				// visibleRect.left, which is positive, so the view scrolls right until the
				// previous page is off screen.
				if(Rect.intersects(visibleRect, pageDisplayRect)){
					if(mPresentationMode && isZoomed())
					{
						int extraXScroll = 0;
						extraXScroll = pageDisplayRect.right - visibleRect.left;
						stopScroller();
						final int extraXScrollTemp = extraXScroll;
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								scrollBy(extraXScrollTemp, 0);
					          }
						});
							
						return;
					}
					takePage = true;
					
					startIndex = (i<startIndex)?i:startIndex;
					endIndex = (i>endIndex)?i:endIndex;
					
					if(mPresentationMode){
						int bottomOverflow = pageDisplayRect.bottom-visibleRect.bottom;
						addedPreviousPageYOffset = (bottomOverflow>0 && bottomOverflow>addedPreviousPageYOffset)?bottomOverflow:addedPreviousPageYOffset;
					}else{
						int rightOverflow = pageDisplayRect.right-visibleRect.right;
						addedPreviousPageXOffset  = (rightOverflow>0 && rightOverflow>addedPreviousPageXOffset)?rightOverflow : addedPreviousPageXOffset;
					}
				}else if(takePage){
					takePage = false;
					break;
				}
			}
			
			if(mPresentationMode){
				// Clamp so the first page's leading space is never scrolled past.
				if(takePage && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().left - getPageLeftSpace(0) > visibleRect.left){
					scrollTo(mPages[0].getDisplayRect().left - getPageLeftSpace(0), getScrollY());
					return;
				}
			}else{
				if(takePage && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().top > visibleRect.top){
					scrollTo(getScrollX(),mPages[0].getDisplayRect().top );
					return;
				}
			}	
		}
		
		if(startIndex < Integer.MAX_VALUE && endIndex > -1){
			 
			if(mPresentationMode){
				// Presentation counterpart: clamp vertical scrolling to the tallest overflow below
				// the visible bottom, or record it as the bottom scroll limit.
				if(visibleRect.height()+addedPreviousPageYOffset < mVisibleRect.bottom){
					int newBottomOffset = (int) (visibleRect.height() + addedPreviousPageYOffset );
				    
				    int yOffset = (int) (newBottomOffset - getBaseHeight());
				    scrollTo(getScrollX(), yOffset);
					return;
				}
				else{
					mMaxBottomScrollLimit = addedPreviousPageYOffset;
				}
			}
			else{
				// If the view is scrolled right past the widest visible page's overflow, clamp it
				// back. E.g. base width 1000, overflow 200 and scrollX 300 give mVisibleRect.right
				// 1300 > 1200, so scrollX becomes 200. Otherwise the overflow becomes the right
				// scroll limit.
				if(visibleRect.width() + addedPreviousPageXOffset < mVisibleRect.right){
					int newRightOffset = (int) (visibleRect.width() + addedPreviousPageXOffset );
				    
				    int xOffset = (int) (newRightOffset - getBaseWidth());
				    
				    scrollTo(xOffset, getScrollY());
					return;
				}
				else{
					mMaxRightScrollLimit = addedPreviousPageXOffset;
				}
			}
		
			mVisiblePageStartIndex = startIndex;
			mVisiblePageEndIndex = endIndex;
			
			// Suppressing skips both the worker request and the redraw. The visible indices are
			// still stored.
			if(!suppressPageUpdate)
			{
				sendPageUpdated(startIndex, endIndex);
				redrawScreenContent(false);
			}
			
		}
	}

	private void sendPageUpdated(int fromIndex, int toIndex) {
		mPageRegionTaskWorker.sendPageUpdateRequest(fromIndex, toIndex);
		
	}

	private void updateVisibleRect() {
		
		if(mPresentationMode){
			mVisibleRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), (int) (getScrollY() + getBaseHeight()));
		}else{
			mVisibleRect.set(getScrollX(), getScrollY(), (int)(getScrollX() + getBaseWidth()), getScrollY() + getHeight());
		}
	
		if(mPageRegionTaskWorker!= null){
			mPageRegionTaskWorker.setVisibleRect(mVisibleRect);
		}
	}
	
	/**
	 * 24 px are reserved horizontally. The 12 px translate in onDraw and renderSearchresults is
	 * half of this margin.
	 */
	private float getBaseWidth(){
		return getWidth() - 24.0f;
	}
	
	private float getBaseHeight(){
		if(mPresentationMode){
			return getHeight();
		}else{
			return getHeight() - 24;
		}
		
	}
	
	
	/**
	 * Positions the page next to a neighbour edge. Forward placement takes that neighbour's
	 * right/bottom, backward placement its left/top. In presentation mode the incoming vertical
	 * position is ignored and the page is centred vertically.
	 */
	private void adjustPageDisplayRect(int prevHorizontalPosition, int prevVerticalPosition, PDFPage page, boolean isPositionForward){
		
		int horizontalOffset = 0;
		Rect pageDispRect = page.getDisplayRect();
		int pageHeight =  (int) (page.getSizeY()*mScaleFactor);
		int pageWidth = (int) (page.getSizeX() * mScaleFactor);
		
		if(mPresentationMode)
		{                                                             
			if(!isZoomed())
			{	
				float scaleFactor = getPageScale(page.getPageNumber());
				pageHeight = (int) (page.getSizeY()*scaleFactor);
				pageWidth = (int) (page.getSizeX() * scaleFactor);
			}
				
			int yOffset = 0;
			int pageOffset = getPageLeftSpace(page.getPageNumber());
			if(mVisibleRect.height() > pageHeight){
				// E.g. visible height 1000 and page height 800 give a top offset of 100.
				yOffset = (mVisibleRect.height() - pageHeight)/2;
			}
			
			if(!isPositionForward){
				// Backward placement subtracts this page's width and the leading space of the page
				// after it.
				prevHorizontalPosition = prevHorizontalPosition - pageWidth - getPageLeftSpace(page.getPageNumber()+1);
			}
			else{
				if( page.getPageNumber() != mLastReferencePage)
					prevHorizontalPosition = prevHorizontalPosition + pageOffset; 
				else{
					// Only on the first layout of a presentation starting at page 0: shift the
					// view so the first page's leading space shows. mStartPresentation is cleared
					// below, so this runs once.
					if(mLastReferencePage == 0  && prevHorizontalPosition == 0 && prevVerticalPosition == 0 && mStartPresentation && !isZoomed() && !mInPresentationTap){
						super.scrollTo(pageOffset * -1 , 0);
					}
				}
			}
			mStartPresentation = false;
			horizontalOffset = prevHorizontalPosition;
			prevVerticalPosition = yOffset;
		}
		else
		{
			if(!isPositionForward){
				if(page.getPageNumber()!=this.mLastReferencePage){
					// The reference page itself gets no spacing when placed backward. Every other
					// page keeps one spacing gap from its neighbour.
					prevVerticalPosition -= (pageHeight + getPageSpacingForCurrentScale());
				}else{
					prevVerticalPosition -= (pageHeight);
				}
				
			}else if(page.getPageNumber()!=this.mLastReferencePage){	
				prevVerticalPosition += getPageSpacingForCurrentScale();
			}
		}

		
		if(pageDispRect == null){
			pageDispRect = new Rect();
		}
		
		int left = horizontalOffset;
		pageDispRect.set(left, prevVerticalPosition, left + pageWidth, prevVerticalPosition + pageHeight);
		
		page.setDisplayRect(pageDispRect);
	}
	
	private synchronized void redrawScreenContent(boolean keepExistingBackground) {
		redrawScreenContent(keepExistingBackground, false);
	}
	/**
	 * Renders visible pages into mPageBitmap under its lock. onDraw takes the same lock before
	 * drawing it. During a pinch, or when forced, the scaled snapshot is used instead.
	 */
	private synchronized void redrawScreenContent(boolean keepExistingBackground, boolean refreshWatermarkAndSearchResults) {
	
		Canvas pageCanvas = mPageCanvas;

		if (mPages == null || mVisiblePageStartIndex == -1)
			return;
		
		if (mPdfDocument == null || mPageBitmap == null) {
			postInvalidate();
			return;
		}
		if (mScaleDetector != null && mScaleDetector.isInProgress() || mForceScaledRedendering) {
			renderDuringScale(pageCanvas);
		}
		else{
			
			synchronized(mPageBitmap){
				// One-shot flag: it overrides the argument for this single redraw and is then
				// cleared.
				if(mKeepExistingBackground){
					mKeepExistingBackground = false;
					keepExistingBackground = true;
				}
				
				if(!keepExistingBackground)
					mPageBitmap.eraseColor( mPresentationMode?PDF_PRESENTACION_VIEW_BACKGROUND:Color.GRAY);
				
				final int SAVE = pageCanvas.save();
				
				pageCanvas.translate(-getScrollX(),
						-getScrollY());

				// Pages are drawn from last to first, so lower-index pages are painted last.
				int startFrom = mVisiblePageEndIndex;
				for (int i = startFrom; i >= mVisiblePageStartIndex; i--) {
					if(mPages[i]!=null)
						mPages[i].render(pageCanvas, mVisibleRect,mScaleFactor, mPdfDocument, keepExistingBackground, getResources(),this,false);
				}
				
				if(refreshWatermarkAndSearchResults){	
					renderLayers( pageCanvas);
					renderSearchresults(pageCanvas);
					renderHighlightAnnotation(pageCanvas);
				}
				else{
					if(!mPresentationMode || !isZoomed())
						redrawBackground(pageCanvas);
		
				}
				pageCanvas.restoreToCount(SAVE);
			}
			
			// Cache loading waits until the region worker has no queued requests.
			if(mPageRegionTaskWorker.isEmptyQueue())
			{
				loadPagesToCache();
			}
		}

		postInvalidate();
	}

	protected void renderDuringScale(Canvas canvas) {

		Rect clipRect = new Rect();

		if (mScaledBitmap == null || mScaledBitmap.isRecycled() || mScaledBitmapPageRegions == null || mScaledBitmapPageRegions.size() <= 0)
			return;
		
		mPageBitmap.eraseColor(mPresentationMode?PDF_PRESENTACION_VIEW_BACKGROUND:Color.GRAY);
		mPageCanvas.setBitmap(mPageBitmap);
		int SAVE = canvas.save();

		canvas.translate(-getScrollX(),
				-getScrollY());

		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			if(mPages[i]==null)
				continue;
			
			clipRect.set(mPages[i].getDisplayRect());
			if (clipRect.intersect(mVisibleRect) && clipRect.height() > 0) {
				canvas.clipRect(clipRect);

				boolean rendered = mPages[i].renderThumbnail(canvas, clipRect);

				if (!rendered)
					canvas.drawColor(Color.WHITE);

				renderUsingScaledBitmapRegions(canvas, clipRect, i);
			}
		}
		canvas.restoreToCount(SAVE);
	}

	/**
	 * The stored region is in view coordinates at snapshot time. Shifting by the snapshot origin
	 * indexes into mScaledBitmap, and the destination is rescaled from the snapshot scale to the
	 * current scale.
	 */
	private void renderUsingScaledBitmapRegions(Canvas canvas, Rect clipRect, int i) {

		Rect scaledBitmapClip = new Rect();
		Rect scaledBitmapSrc = new Rect();

		Rect rect = mScaledBitmapPageRegions.get(i);
		if (rect == null || rect.isEmpty())
			return;

		PageScreenConvertor.transformRectForScale(rect, scaledBitmapClip, mScaleBitmapScaleFactor, mScaleFactor);

		scaledBitmapSrc.set(rect);

		scaledBitmapSrc.offset(-mScaleBitmapVisibleRegion.left, -mScaleBitmapVisibleRegion.top);

		canvas.drawBitmap(mScaledBitmap, scaledBitmapSrc, scaledBitmapClip, null);
	}

	/**
	 * Snapshots the page bitmap and each visible page's on-screen region for use during scaling.
	 * The previous snapshot is recycled first.
	 */
	protected void setupScaleBitmap() {
		if (mScaledBitmap != null && !mScaledBitmap.isRecycled())
			mScaledBitmap.recycle();

		mScaledBitmap = Bitmap.createBitmap(mPageBitmap);
		mScaleBitmapVisibleRegion.set(mVisibleRect);

		mScaledBitmapPageRegions.clear();

		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			Rect regionInVisibleSpace = new Rect(mPages[i].getDisplayRect());

			if (!regionInVisibleSpace.intersect(mVisibleRect)) {
				continue;
			}

			mScaledBitmapPageRegions.put(i, regionInVisibleSpace);
		}
	}
	
	/**
	 * Re-bases coordinates on a new reference page. The scroll is shifted by its old offset so
	 * content stays put, e.g. top 3000 and scrollY 3200 give scrollY 200. Cached regions are
	 * cleared because the coordinates changed.
	 */
	protected void changeReferencePage(int toPageNumber) {

		if(this.mLastReferencePage==toPageNumber)
			return;
		
		this.mLastReferencePage = toPageNumber;
		// Set only around the scrollTo below.
		mDonotLayoutOnScroll = true;
		if(mPages[this.mLastReferencePage] == null)
			checkAndInitPage(mPdfDocument, this.mLastReferencePage, 0, 0);
		super.scrollTo(getScrollX() - mPages[this.mLastReferencePage].getDisplayRect().left, getScrollY() - mPages[this.mLastReferencePage].getDisplayRect().top);
		mDonotLayoutOnScroll = false;
		if(mPageRegionCache!=null)
			mPageRegionCache.clearRegionCache();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mPages == null || mPages.length == 0
				|| mVisiblePageStartIndex == -1 || mVisiblePageEndIndex == -1) {
			canvas.drawText("Return from Draw", getScrollX(), getScrollY(), mTextPaint);
			return;
		}
		canvas.save();
		redrawBackground(canvas);
	
		if(!mPresentationMode)
		{
			canvas.translate(12, 0);
		}
		
		if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
			synchronized(mPageBitmap){
				canvas.drawBitmap(mPageBitmap, getScrollX(), getScrollY(), null);
			}
		}		
		renderLayers(canvas);
		canvas.restore();
		// Search and highlight overlays are skipped while a free-drawing or straight-line
		// annotation is being built.
		if(!mBuildFreeDrawingOrStraightLineAnnotation){
			
			renderSearchresults(canvas);
			renderHighlightAnnotation(canvas);
		    renderPageNumber();
		}
	}


	
	private void renderLayers(Canvas canvas) {
		
		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			if(mPages[i]!=null)
				LayerManager.render(i, canvas, mScaleFactor, mPages[i], mVisibleRect, this,mPageAnnotationsCache,mWatermarkList,mPresentationMode,mOrigScaleFactor);			
		}
		redrawBackground(canvas);
	}
	
	private void renderDebugInfo(Canvas canvas) {
		String debugInfo = "";
		if(mPageRegionCache!=null){
			debugInfo = "Bitmap Pool Size:"+mPageRegionCache.getBitmaPool().getSize();
			debugInfo+= "\n PageCache Pool Size:"+mPageRegionCache.getSize();
		}
		if(!TextUtils.isEmpty(debugInfo))
			canvas.drawText(debugInfo, getScrollX() + getWidth()/2, getScrollY() + getHeight()/2, mTextPaint);
	}

	/**
	 * The current page is the first visible page crossing the view's centre line: vertical in
	 * continuous mode, horizontal in presentation mode. It falls back to the first visible page.
	 */
	private void renderPageNumber() {
		
	
		if(mPageNumberWindow==null || mVisiblePageStartIndex < 0  )
			return;
		
		  int currentPageNumber=mVisiblePageStartIndex+1; 
		  int yPosition = getScrollY() + getHeight()/2; 
		  int xPosition=getScrollX()+getWidth()/2;
		    for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) { 
		          if(mPages[i].getDisplayRect()!= null && (mPresentationMode && mPages[i].getDisplayRect().contains(xPosition, 0) || !mPresentationMode && mPages[i].getDisplayRect().contains(0,yPosition))){ 
		           currentPageNumber=i+1; 
		           break; 
		           } 
		      } 
		    
		    mCurrentPageNumber=currentPageNumber;
			mPageNumberWindow.showPageNumber(getContext(), currentPageNumber, mPageCount, true);
		
		
	}

    
	private void renderSearchresults(Canvas canvas) {
		
		canvas.save();
	
		if(!mPresentationMode)
		{
			canvas.translate(12, 0);
		}

		
		for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
			//Render search rectangles
			if(mPdfDocument.getCurrentPageIndex() == i)
			{
				if(mSearchResultRectangles == null)
					continue;
				
				for(EMBJavaSupport.RectangleF search : mSearchResultRectangles){
					Rect rect = PageScreenConvertor.getPageRectForScreen(search, mPages[i].getDisplayRect().top, mPages[i].getSizeY(), mScaleFactor);
					rect.left = rect.left+1;
					rect.right = rect.right+1;
					
					// The converter positions by page top only, so the page's horizontal offset is
					// added in presentation mode.
					if(mPresentationMode){
						rect.left = rect.left + mPages[i].getDisplayRect().left;
						rect.right = rect.right + mPages[i].getDisplayRect().left;
					}
					
					canvas.drawRect(rect, mSearchHighlightPaint);
				}
			}
		}
		
		canvas.restore();
	}


}
