/*
 * Runs a PDF view's background page work on one HandlerThread: rendering region bitmaps, loading
 * page dimensions, thumbnails and annotations, and text search. Callers on other threads add
 * region tasks to two queues, one for visible regions and one for in-advance regions, and post
 * message codes to the handler. The handler handles one message and then calls
 * processPendingTasks, which posts another load message while either queue holds work. It holds
 * load messages back while search or page-update messages are pending, and it clears the
 * in-advance queue whenever visible work is waiting. Results go back through TaskStatusListener.
 * Nothing renders until setPDFDocument supplies a document, and cleanup stops the thread and
 * releases the bitmaps and queues.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.valnoro.android.pdf.EMBJavaSupport.RectangleF;
import com.valnoro.android.pdf.FoxitDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * This class does the offline scheduling of requested entities for loading.
 */
@SuppressWarnings("UnusedDeclaration")
public class PageTaskWorker {

    // Foxit related
    private FoxitDoc mPDFDocument;
    /**
     * Set by setPDFDocument; cleanup destroys the document only when this flag is false, and in
     * either case it drops the reference.
     */
    private boolean isLocalDocumentopened; // if pdf document was opened by another task, then cleanup() shouldn't close the document

    /**
     * Operation codes passed as the type argument of onSearchResultListener; codes 1 to 3 also
     * travel in arg1 of MESSAGE_SEARCH_OP messages.
     */
    public static final int OP_SEARCH = 0;
    public static final int OP_SEARCH_NEXT = 1;
    public static final int OP_SEARCH_PREVIOUS = 2;
    public static final int OP_SEARCH_CLEAR = 3;


    /**
     * Callbacks made by the handling methods; when work arrives through messages they run on the
     * worker thread, not on the caller's thread.
     */
    public interface TaskStatusListener {
        void onPageRegionLoaded(PageBitmapRegion bitmapRegion);
        void onPageDimensionLoaded(int pageNumber, boolean pageLoaded);
        void onPageLoadedToCache();
        /**
         * type is one of the OP_ codes and resultCount is the document's return value; the
         * rectangle list may be null, for example after a clear or a search with no matches.
         */
        void onSearchResultListener(int type, int resultCount, List<RectangleF> selectTextRectList);
    }
    /**
     * Square mThumbSize scratch bitmap that each page thumbnail is rendered into;
     * checkAndLoadPageThumb creates it again if it has been recycled.
     */
    private Bitmap mThumbLoadScratchPad;

    /**
     * Values of Message.what, and the only ones handleMessage acts on.
     */
    private static final int MESSAGE_LOAD_BITMAP_REGION = 0;
    private static final int MESSAGE_PAGE_UPDATED = 1;
    private static final int MESSAGE_SEARCH = 2;
    private static final int MESSAGE_SEARCH_OP = 3;
    private static final int MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED = 4;

    /**
     * Fixed 256x256 scratch bitmap passed to every region task's execute call; it is created once
     * and recycled only in cleanup.
     */
    private final Bitmap mTileLoadScratchPad;

    private final PageRegionCache mPageRegionCache;
    private final PageAnnotationCache mPageAnnotationCache;
    /**
     * Tasks for regions on screen; the in-advance queue below holds prefetch tasks and is emptied
     * whenever visible work is added or found pending.
     */
    private BitmapRegionLoadQueue mBitmapRegionSubTaskQueue;
    private BitmapRegionLoadQueue mBitmapRegionInAdvanceSubTaskQueue;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private PDFPage[] mPages;
    /**
     * Task that processBitmapRegion is rendering, read and written under mExecutingTaskLock so
     * that addBitmapRegionTask can skip an equal task while it runs.
     */
    private volatile PageBitmapRegion mExecutingTask;
    private final Object mExecutingTaskLock;
    private TaskStatusListener mPDFPageTaskCompletedListener;
    private final Rect mVisibleRect;
    /**
     * Region tasks whose scaleFactor does not exactly equal this value are polled and dropped
     * without rendering.
     */
    private float mScaleFactor;
    /**
     * Last page range passed to sendPageUpdateRequest; it is written on the caller's thread and
     * read by the idle handler on the worker thread.
     */
    private int mCurrentPageStartIndex;
    private int mCurrentPageEndIndex;
    /**
     * Next page index the idle handler will make a thumbnail for.
     */
    private int mLastIdlePageScanned = 0;

    private int mThumbSize;

    /**
     * Rectangles from the last successful search, resent by next and previous when they find no
     * new match.
     */
    private List<RectangleF> mLastResultRectangles;

    /**
     * Builds both queues and both scratch bitmaps, then starts the worker thread;
     * currentAccountName is kept by the handler and passed to annotation loading on every page
     * update.
     */
    public PageTaskWorker(ValnoRoPDFView view, PageRegionCache PageRegionCache, PageAnnotationCache pageAnnotationCache, TaskStatusListener taskStatusListener,
                          PDFPage[] pages, final String currentAccountName, int thumbSize) {
        mScaleFactor = 1;
        mThumbSize = thumbSize;
        mBitmapRegionSubTaskQueue = new BitmapRegionLoadQueue(view, false);
        mBitmapRegionInAdvanceSubTaskQueue = new BitmapRegionLoadQueue(view, true);
        mExecutingTaskLock = new Object();

        mVisibleRect = new Rect();
        mPageRegionCache = PageRegionCache;
        mPageAnnotationCache = pageAnnotationCache;
        mPages = pages;
        mPDFPageTaskCompletedListener = taskStatusListener;

        mTileLoadScratchPad = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        mThumbLoadScratchPad = Bitmap.createBitmap(mThumbSize, mThumbSize, Bitmap.Config.ARGB_8888);

        mHandlerThread = new HandlerThread("PageRegionTaskWorker", 1);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // A search message whose payload is not a String is ignored, though the queues are
                // still checked afterwards.
                if (msg.what == MESSAGE_SEARCH) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        processSearchMessage(msg, (String) msg.obj);
                    }
                } else if (msg.what == MESSAGE_SEARCH_OP) {
                    processSearchOperation(msg, msg.arg1);
                } else if (msg.what == MESSAGE_PAGE_UPDATED) {
                    processPageUpdated(msg,currentAccountName);
                } else if (msg.what == MESSAGE_LOAD_BITMAP_REGION || msg.what == MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED) {
                    processBitmapRegion(msg.what == MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
                }
                // Runs after every message, including unknown codes, so region loading picks up
                // again once search or page-update work is done.
                processPendingTasks();
            }
        };
    }

    /**
     * Returns only the visible-region queue; the in-advance queue is not exposed.
     */
    public BitmapRegionLoadQueue getDocumentTaskQueue() {
        return mBitmapRegionSubTaskQueue;
    }

    /**
     * Queues a region task unless it is already executing or cached.
     * @param inAdvanced whether the task goes to the in-advance queue
     * @return true if the task was added
     */
    public boolean addBitmapRegionTask(PageBitmapRegion task, boolean inAdvanced) {
        boolean ret = false;
        boolean shouldIgnore = false;

        synchronized (mExecutingTaskLock) {
            shouldIgnore = (mExecutingTask != null && task.equals(mExecutingTask));
        }

        // A task equal to the one being rendered, or one whose key is already in the memory cache,
        // is not queued; adding a visible task empties the in-advance queue so prefetching gives
        // way to on-screen work.
        if (!shouldIgnore &&
                !inAdvanced &&
                mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey(task)) == null) {
            ret = mBitmapRegionSubTaskQueue.addTask(task);
            mBitmapRegionInAdvanceSubTaskQueue.clear();
        } else if (!shouldIgnore &&
                inAdvanced &&
                mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey(task)) == null) {
            ret = mBitmapRegionInAdvanceSubTaskQueue.addTask(task);
        }

        return ret;
    }

    /**
     * After addTask, call requestSchedule.
     */
    public void requestSchedule(boolean inAdvanced) {
        // The hasMessages checks keep at most one pending load message per queue; each message
        // renders a single task, and processPendingTasks posts the next one.
        if (inAdvanced) {
            mBitmapRegionInAdvanceSubTaskQueue.requestSchedule();
        } else {
            mBitmapRegionSubTaskQueue.requestSchedule();
        }
        if (inAdvanced) {
            if (mHandler != null &&
                    !mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED)) {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            }
        } else {
            if (mHandler != null &&
                    !mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION)) {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION);
            }
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    /**
     * Pending messages are removed before the looper quits so no queued work starts; join then
     * waits up to 2000 ms for the message in progress before the scratch bitmaps it may be using
     * are recycled.
     */
    public void cleanup() {
        if (mHandlerThread != null && mHandlerThread.getLooper()!=null && mHandlerThread.isAlive()) {
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.getLooper().quit();
            try {
                mHandlerThread.join(2000);
            } catch (InterruptedException ignore) {

            }
            mHandler = null;
        }
        if (mTileLoadScratchPad != null && !mTileLoadScratchPad.isRecycled()) {
            mTileLoadScratchPad.recycle();
        }
        if (mThumbLoadScratchPad != null && !mThumbLoadScratchPad.isRecycled()) {
            mThumbLoadScratchPad.recycle();
        }
        if (mBitmapRegionSubTaskQueue != null) {
            mBitmapRegionSubTaskQueue.clear();
            mBitmapRegionSubTaskQueue = null;
        }
        if (mBitmapRegionInAdvanceSubTaskQueue != null) {
            mBitmapRegionInAdvanceSubTaskQueue.clear();
            mBitmapRegionInAdvanceSubTaskQueue = null;
        }
        // The document is destroyed only when it was not marked as opened locally; the reference
        // is dropped either way.
        if (mPDFDocument!=null) {
            if (!isLocalDocumentopened) {
                mPDFDocument.destroy();
            }
            mPDFDocument = null;
        }
        mPDFPageTaskCompletedListener = null;
    }
    
    public void setPDFDocument(FoxitDoc document, boolean openLocal) {
        mPDFDocument = document;
        isLocalDocumentopened = openLocal;

    }
    /**
     * Takes at most one task from the chosen queue. It renders the task only if a document is set,
     * the scale matches, and the task is not already cached; visible tasks must also still
     * intersect the visible rect. On success the task is cached and reported, and a skipped or
     * failed task is not queued again.
     */
    public void processBitmapRegion(boolean inAdvanced) {
        PageBitmapRegion currentTask;
        if (inAdvanced) {
            currentTask =  mBitmapRegionInAdvanceSubTaskQueue.poll();
        } else {
            currentTask = mBitmapRegionSubTaskQueue.poll();
        }
        if (currentTask != null) {
            synchronized (mExecutingTaskLock) {
                mExecutingTask = currentTask;
            }
            boolean executed = false;
            if (mPDFDocument != null &&
                    currentTask.scaleFactor == mScaleFactor &&
                    (inAdvanced || isRectVisible(currentTask.getRegionRect())) && // safety dup., don't want to be here, but anyway let's bail out.
                    mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey(currentTask)) == null) {
                executed = currentTask.execute(mPDFDocument, mTileLoadScratchPad);
                if (executed) {
                    mPageRegionCache.addBitmapRegionToMemoryCache(PageBitmapRegion.getKey(currentTask), currentTask);
                    if (mPDFPageTaskCompletedListener!= null && currentTask != null) {
                        mPDFPageTaskCompletedListener.onPageRegionLoaded(currentTask);
                    }
                }
            }
            // Cleared whether or not the task ran, so later duplicates of it can be queued again.
            synchronized (mExecutingTaskLock) {
                mExecutingTask = null;
            }
        }
    }

    /**
     * Does nothing while search, search-operation or page-update messages are queued, because
     * those messages take precedence over rendering.
     */
    private void processPendingTasks() {
        if (mHandler != null &&
                !mHandler.hasMessages(MESSAGE_SEARCH) &&
                !mHandler.hasMessages(MESSAGE_SEARCH_OP) &&
                !mHandler.hasMessages(MESSAGE_PAGE_UPDATED)) {
            if (mBitmapRegionSubTaskQueue != null &&
                    !mBitmapRegionSubTaskQueue.isEmpty()) {
                mBitmapRegionInAdvanceSubTaskQueue.clear();
                if (!mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION)) {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION);
                }
            } else if (mBitmapRegionInAdvanceSubTaskQueue != null &&
                    !mBitmapRegionInAdvanceSubTaskQueue.isEmpty()) {
                if (!mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED)) {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
                }
            }
            // Fires after each handled message that leaves both queues empty, so listeners can
            // receive it many times in a row.
            if (mBitmapRegionSubTaskQueue != null && mBitmapRegionSubTaskQueue.isEmpty() &&
                    mBitmapRegionInAdvanceSubTaskQueue != null && mBitmapRegionInAdvanceSubTaskQueue.isEmpty()) {
                if (mPDFPageTaskCompletedListener!=null) {
                    mPDFPageTaskCompletedListener.onPageLoadedToCache();
                }
            }
        }
    }

    /**
     * New page entered
     */
    private void processPageUpdated(Message msg,String currentAccountName) {
        // Clamps the requested range to valid page indexes; for example arg1 -1 and arg2 10 with 5
        // pages scans pages 0 to 4.
        int pageStartIndex = Math.max(msg.arg1, 0);
        int pageEndIndex = Math.min(msg.arg2, mPages.length - 1);
        boolean pageLoaded = false;
        int firstNewlyLoadedPageNumber = Integer.MIN_VALUE;
        for (int i=pageStartIndex;i<=pageEndIndex;i++) {
            if (!mPages[i].isPageDimensionsLoaded()) {
                mPages[i].loadPageDimensions(mPDFDocument);
                if (firstNewlyLoadedPageNumber == Integer.MIN_VALUE) {
                    firstNewlyLoadedPageNumber = i;
                }
                pageLoaded = true;
            }
            boolean thumbLoaded = checkAndLoadPageThumb(i);
            boolean annotationsLoaded = checkAndLoadAnnotations(i,currentAccountName);
            // Once pageLoaded is true it stays true, so every later page in the range also
            // reports, always with the first newly loaded page number; if only a thumbnail or
            // annotations loaded, the number passed is Integer.MIN_VALUE.
            if (pageLoaded || thumbLoaded || annotationsLoaded) {
                if (mPDFPageTaskCompletedListener != null) {
                    mPDFPageTaskCompletedListener.onPageDimensionLoaded(firstNewlyLoadedPageNumber, true);
                }
            }
        }
        if (pageLoaded) {
            // load the remaining thumbs while the worker is idle, starting shortly before the visible range
            mLastIdlePageScanned = Math.max(mCurrentPageStartIndex - 2, 0);
            // This runs on the worker thread, so Looper.myQueue() is the worker's queue; removing
            // the handler first keeps it registered only once.
            Looper.myQueue().removeIdleHandler(mIdleHandler);
            Looper.myQueue().addIdleHandler(mIdleHandler);
        }
    }

    /**
     * Posts an update only when either end of the new range falls outside the stored one: with 3
     * to 6 stored, 4 to 5 posts nothing but 2 to 5 does. The stored range is overwritten in both
     * cases.
     */
    public void sendPageUpdateRequest(int pageStartIndex, int pageEndIndex) {
        // Range check for avoiding repeat if the request does not change the loaded range
        if ((pageStartIndex < mCurrentPageStartIndex ||
                pageStartIndex > mCurrentPageEndIndex) ||
                pageEndIndex < mCurrentPageStartIndex ||
                pageEndIndex > mCurrentPageEndIndex) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MESSAGE_PAGE_UPDATED,pageStartIndex, pageEndIndex);
                // Any older update still pending is replaced, and this one goes ahead of all
                // queued messages.
                mHandler.removeMessages(MESSAGE_PAGE_UPDATED); // REMOVE IMMEDIATE
                mHandler.sendMessageAtFrontOfQueue(msg);       // SEND IMMEDIATE
            }
        }
        mCurrentPageStartIndex = pageStartIndex;
        mCurrentPageEndIndex = pageEndIndex;
    }

    public void setScaleFactor(float scale) {
        this.mScaleFactor = scale;
    }

    /**
     * Drops pending search and load messages but keeps search-operation and page-update messages;
     * queued region tasks stay in their queues and are posted again by processPendingTasks after
     * msg runs.
     */
    private void clearAndSendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SEARCH);
            mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION);
            mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            mHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    private void processSearchMessage(Message msg, String pattern) {
        if (mPDFDocument != null) {
            int ret = 0;
            List<RectangleF> selectTextRectList = null;
            mLastResultRectangles = null;
            // A return value above zero counts as a match; otherwise the listener gets a null list
            // and the stored rectangles stay cleared.
            ret = mPDFDocument.startSearch(pattern);
            if (ret > 0) {
                selectTextRectList = getResultRectangles();
                mLastResultRectangles = selectTextRectList;
            }
            if (mPDFPageTaskCompletedListener != null) {
                mPDFPageTaskCompletedListener.onSearchResultListener(OP_SEARCH, ret, selectTextRectList);

            }
        }
    }

    private void processSearchOperation(Message msg, int operation) {
        if (mPDFDocument != null) {
            int ret = 0;
            List<RectangleF> selectTextRectList = null;
            switch (operation) {
                // When the document reports no further match, the previous rectangles are sent
                // again so highlights stay as they were.
                case OP_SEARCH_NEXT:
                    ret = mPDFDocument.findNextMatch();
                    if (ret > 0) {
                        selectTextRectList = getResultRectangles();
                    } else {
                        selectTextRectList = mLastResultRectangles;
                    }
                    break;
                case OP_SEARCH_PREVIOUS:
                    ret = mPDFDocument.findPrevious();
                    if (ret > 0) {
                        selectTextRectList = getResultRectangles();
                    } else {
                        selectTextRectList = mLastResultRectangles;
                    }
                    break;
                case OP_SEARCH_CLEAR:
                    mPDFDocument.clearSearch();
                    selectTextRectList = null;
                    mLastResultRectangles = null;
                    break;
                default:
                    break;
            }
            if (mPDFPageTaskCompletedListener != null) {
                mPDFPageTaskCompletedListener.onSearchResultListener(operation, ret, selectTextRectList);
                // The stored rectangles are updated only when a listener is set.
                mLastResultRectangles = selectTextRectList;
            }
        }
    }

    /**
     * Reads the match count on every loop pass and skips null rectangles, so the list can be
     * shorter than that count.
     */
    private List<RectangleF> getResultRectangles() {
        List<RectangleF> selectTextRectList = new ArrayList<>();
        RectangleF rect;
        for (int i = 0; i < mPDFDocument.getTextRectCount(); i++) {
            rect = mPDFDocument.GetHighLightMarkedRect(i);
            if (rect != null) {
                selectTextRectList.add(rect);
            }
        }
        return selectTextRectList;
    }

    public void search(String pattern) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_SEARCH, pattern);
            clearAndSendMessage(msg);
        }
    }

    public void findNext() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_NEXT, 0);
            clearAndSendMessage(msg);
        }
    }

    public void findPrevious() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_PREVIOUS, 0);
            clearAndSendMessage(msg);
        }
    }

    public void clearSearch() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_CLEAR, 0);
            clearAndSendMessage(msg);
        }
    }

    /**
     * cancelSearch is called directly on the caller's thread so a search running on the worker can
     * stop, and then a clear is queued for the worker.
     */
    public void cancelSearch() {
        if (mHandler != null) {
            FoxitDoc document = mPDFDocument;
            if (document != null) {
                document.cancelSearch();
            }
            clearSearch();
        }
    }


    public void setVisibleRect(Rect visibleRect) {
        mVisibleRect.set(visibleRect);
    }

    /**
     * A null rect counts as not visible; otherwise any overlap with the last visible rect counts,
     * even a single pixel.
     */
    private boolean isRectVisible(Rect rect) {
        if (mVisibleRect != null && rect != null) {
            return Rect.intersects(mVisibleRect, rect);
        }
        return false;
    }

    /**
     * Synchronized on the worker, like checkAndLoadPageThumb, because both are public and are also
     * called from the worker thread.
     */
    public synchronized boolean checkAndLoadAnnotations(int pageNumber, String currentAccountName) {
        if(mPageAnnotationCache!=null){
            return mPageAnnotationCache.checkAndLoadAnnotations(mPages[pageNumber], currentAccountName);
        }
        return false;
    }
    /**
     * Returns true only when it built a new thumbnail and added it to the cache; an existing
     * cached thumbnail or a null page gives false. The scratch bitmap is created again if cleanup
     * recycled it.
     */
    public synchronized boolean checkAndLoadPageThumb(int pageNumber) {
        boolean loaded = false;
        if (mPageRegionCache.getThumbImageCache()!=null) {
            PageThumb thumb = mPageRegionCache.getThumbImageCache().getPageThumb(pageNumber);
            if (thumb == null && mPages != null && mPages[pageNumber]!=null) {
                thumb = new PageThumb(pageNumber, mPages[pageNumber].getSizeX(), mPages[pageNumber].getSizeY(), mThumbSize);
                if ( mThumbLoadScratchPad==null || mThumbLoadScratchPad.isRecycled()) {
                    mThumbLoadScratchPad = Bitmap.createBitmap(mThumbSize, mThumbSize, Bitmap.Config.ARGB_8888);
                }
                thumb.createThumb(mPDFDocument, mThumbLoadScratchPad);
                if (mPageRegionCache!=null && mPageRegionCache.getThumbImageCache()!=null) {
                    mPageRegionCache.getThumbImageCache().addPageThumb(thumb);
                    loaded = true;
                }
            }
        }
        return loaded;
    }


    /**
     * On each idle pass of the worker queue it makes one thumbnail and moves forward; returning
     * false unregisters it. For example, with a range of 3 to 5 and 20 pages it starts at page 1,
     * stops after page 7 because 8 exceeds min(5 + 2, 20), and so covers pages 1 to 7.
     */
    private MessageQueue.IdleHandler mIdleHandler = new MessageQueue.IdleHandler() {

        @Override
        public boolean queueIdle() {

            boolean shouldKeepIdling = false;
            if (mPages!=null && mLastIdlePageScanned< mPages.length) {
                checkAndLoadPageThumb(mLastIdlePageScanned);

                mLastIdlePageScanned ++;

                // keep going until just past the visible range
                shouldKeepIdling = (mLastIdlePageScanned<=Math.min(mCurrentPageEndIndex+2,mPages.length));
            }
            return shouldKeepIdling;
        }
    };


    /**
     * Drops queued prefetch work and its pending message; a task already running still finishes.
     */
    public void cleanupInAdvance() {
        synchronized (mExecutingTaskLock) {
            if (mBitmapRegionInAdvanceSubTaskQueue != null) {
                mBitmapRegionInAdvanceSubTaskQueue.clear();
            }
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            }
        }
    }

    /**
     * Returns false once cleanup has nulled either queue, not only when a queue holds tasks.
     */
    public boolean isEmptyQueue() {
        return mBitmapRegionInAdvanceSubTaskQueue != null && mBitmapRegionInAdvanceSubTaskQueue.getCount() == 0 &&
                mBitmapRegionSubTaskQueue != null && mBitmapRegionSubTaskQueue.getCount() == 0;
    }
}
