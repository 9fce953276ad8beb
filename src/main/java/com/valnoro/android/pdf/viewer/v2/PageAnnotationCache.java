/*
 * Holds a document's annotations per page for the viewer. On the first request for a page, the
 * page's annotations are read from the local store through the API client, adjusted for page
 * rotation and for the current user's edit rights, and kept in an LRU cache keyed by 1-based page
 * numbers. Adds go straight to the local store and the cache, while edits and deletes collect in a
 * pending map. A forced updateAnnotationToLocal call writes that map on a background thread and
 * then starts annotation sync; unforced calls only postpone the write, which a Timer forces once
 * ten minutes pass without another unforced call. Static helpers download annotations from the
 * server and start or wait for uploads of pending ones.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoRoExceptionMapper;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.DocumentAnnotationList;
import com.valnoro.android.model.DocumentAnnotationsDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.UserAddressesAnnotationsToDownload;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.Point;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.utils.JSONMapper;
import com.valnoro.api.sdk.common.IManageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves one document at a time, named by mGuid; the page cache, pending edits and
 * Timer all belong to the instance.
 */
public class PageAnnotationCache {

    /**
     * Share of the budget held back from the page cache: init keeps maxCache minus maxCache / 10.
     */
    private static int ANNOTATION_CACHE_RATIO = 10;
    /**
     * Pages already prepared for display, keyed by 1-based page number; the lists here are the
     * rotated copies made by getRotatedAnnotations.
     */
    private LruCache<Integer, List<Annotation>> mPageMemoryCache;
    private ValnoRoAPIClient mAPIClient;
    /**
     * Annotations read from the local store and not yet moved into the memory cache, keyed by
     * 1-based page number; null means nothing has been read yet, so the next cache miss reads the
     * store.
     */
    private Map<Integer, List<Annotation>> mMapPageAnnotations;
    /**
     * Concurrent because UpdateAnnotationTask passes it to updateAnnotations and removes the
     * written entries on its own thread, while the calling side keeps adding entries.
     */
    private Map<Long, Annotation> mEditedAnnotationMap = new ConcurrentHashMap<Long, Annotation>();
    private UpdateAnnotationTask mUpdateAnnotationTask;
    /**
     * Per instance, so each cache has its own Timer and last-edit time, and the timer's ticks
     * flush this instance's edits.
     */
    private Timer mTimer;
    /**
     * Time of the latest unforced updateAnnotationToLocal call; AnnotationTimer measures from it,
     * and null, set by a forced flush, makes its ticks do nothing.
     */
    private Date mLastAnnotationTime;
    private String mGuid;
    private AnnotationTimer mAnnotationTimer = null;
    /**
     * Milliseconds per minute, used to turn the timer's elapsed time into whole minutes.
     */
    private int ONE_MINUTE = 60 * 1000;
    /**
     * Whole minutes without a new unforced call after which AnnotationTimer forces the flush.
     */
    private int MAX_LAST_ANNOTATION_TIME_DIFF = 10;
    /**
     * Set by every add or update call and cleared by a forced flush; a forced flush that finds it
     * false writes nothing.
     */
    private boolean wasAnnotationChanged = false;

    /**
     * Sizes the cache from the app's memory class in megabytes: with memClass 48 the budget is
     * 1024*1024*48/12 = 4,194,304, and init keeps 4,194,304 - 419,430 = 3,774,874 of it.
     */
    public PageAnnotationCache(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass / 12;
        init(cacheSize);
    }

    /**
     * Takes the budget directly, for callers without a Context; init still removes a tenth of it.
     */
    public PageAnnotationCache(int maxCache) {
        init(maxCache);
    }

    private void init(int maxCache) {
        // Integer division: maxCache 1000 gives 1000 - 100 = 900.
        int maxImageCacheSize = maxCache
                - (maxCache / ANNOTATION_CACHE_RATIO);

        mPageMemoryCache = new LruCache<Integer, List<Annotation>>(
                maxImageCacheSize) {
            @Override
            protected int sizeOf(Integer key, List<Annotation> value) {
                return getAnnotationBytes(value);
            }
        };
    }

    private int getAnnotationBytes(List<Annotation> bitmap) {
        return (bitmap != null && !bitmap.isEmpty()) ? 0 : 0;
    }

    /**
     * Must run before pages are loaded or annotations added: with an empty guid,
     * fetchAnnotationsFromDB reads nothing and addAnnotationToCache returns false.
     */
    public void setAPIClient(ValnoRoAPIClient apiClient, String guid) {
        mAPIClient = apiClient;
        mGuid = guid;
    }

    // The memory cache is keyed by 1-based page numbers
    public List<Annotation> getAnnotationsForPage(int pgNumber) {
        // Takes a 0-based page, so page 0 is read from key 1; returns null for a page not in the
        // cache.
        return mPageMemoryCache.get(pgNumber + 1);
    }

    /**
     * Returns true when the page is already in the memory cache. Otherwise it loads the page and
     * returns false, even when loading put the page into the cache; it reads the local store first
     * if nothing has been read since construction or reloadAnnotations. A page with no annotations
     * never enters the cache, so every call for it returns false.
     */
    public boolean checkAndLoadAnnotations(PDFPage page, String userAddress) {
        int pgNumber = page.getPageNumber();
        boolean hasContent = true;

        // annotations are stored with 1-based page numbers
        pgNumber++;
        if (mPageMemoryCache.get(pgNumber) == null) {

            // Both branches move the page into the memory cache; only the first has to read the
            // store first.
            if (mMapPageAnnotations == null) {
                fetchAnnotationsFromDB(pgNumber, page.getRotationAngle());
                loadAnnotationinPageCache(pgNumber, page.getRotationAngle(), userAddress);
            } else {
                loadAnnotationinPageCache(pgNumber, page.getRotationAngle(), userAddress);
            }
            hasContent = false;
        }
        return hasContent;
    }

    /**
     * Moves one page from mMapPageAnnotations into the memory cache as rotated copies and drops it
     * from the map, so the memory cache then holds the only copy this class keeps until
     * reloadAnnotations. Null or empty lists stay in the map and nothing is cached for them.
     */
    private void loadAnnotationinPageCache(int pageNumber,
                                           int rotationAngle, String userAddress) {
        if (mMapPageAnnotations != null && mMapPageAnnotations.containsKey(pageNumber)) {
            List<Annotation> annoList = mMapPageAnnotations.get(pageNumber);
            if (annoList != null && !annoList.isEmpty()) {
                annoList = getRotatedAnnotations(annoList,
                        rotationAngle, userAddress);
                mPageMemoryCache.put(pageNumber, annoList);
                mMapPageAnnotations.remove(pageNumber);
            }
        }
    }

    /**
     * Scans 0-based pages 0 to pageCount-1 among those already cached. It returns true at the
     * first non-deleted annotation whose user address equals userAddress or ends with ", " plus
     * it; for example, 'a@x, b@x' matches user 'b@x'. An empty userAddress accepts any non-deleted
     * annotation, and pages not loaded count as having none.
     */
    public boolean hasAnnotations(int pageCount, String userAddress) {
        for (int i = 0; i < pageCount; ++i) {
            List<Annotation> annotationList = getAnnotationsForPage(i);
            if (annotationList != null) {
                for (int j = 0; j < annotationList.size(); ++j) {
                    AbsBaseAnnotation anno = (AbsBaseAnnotation) annotationList.get(j);
                    if (anno.isDelete()) {
                        continue;
                    } else {
                        if (TextUtils.isEmpty(userAddress)
                                || anno.getUserAddress().equals(userAddress) ||
                                anno.getUserAddress().endsWith(", " + userAddress)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads every annotation of mGuid from the local store through the API client. The result is
     * kept only while no map exists, and an empty result becomes an empty map so the store isn't
     * read again. On a failure the map stays null and the next cache miss retries.
     */
    private void fetchAnnotationsFromDB(int pgNumber, int rotationAngle) {
        if (TextUtils.isEmpty(mGuid)) {
            return;
        }
        try {
            Map<Integer, List<Annotation>> mapAnnotations = mAPIClient
                    .getLocalAnnotations(mGuid);

            // Once a map exists it is never replaced here; only reloadAnnotations clears it.
            if (mapAnnotations != null && mMapPageAnnotations == null) {
                if (!mapAnnotations.isEmpty()) {
                    mMapPageAnnotations = mapAnnotations;
                } else {
                    mMapPageAnnotations = new HashMap<Integer, List<Annotation>>();
                }
            }

        } catch (ValnoroNetworkException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (ValnoRoAccountException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (ValnoroServerException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Drops every prepared page and the unread store map, so the next checkAndLoadAnnotations
     * reads the local store again.
     */
    public void reloadAnnotations() {
        mPageMemoryCache.evictAll();
        mMapPageAnnotations = null;
    }

    /**
     * Builds display copies of one page's annotations for the given rotation. An annotation that
     * isn't already editable becomes editable when its user address and userAddress contain one
     * another in either direction, so 'a@x' matches 'a@x, b@x'. The flag is set on the original
     * and carried to the copy. Null entries and types other than the four handled here are left
     * out of the result.
     */
    private List<Annotation> getRotatedAnnotations(List<Annotation> annoList,
                                                   int rotationAngle, String userAddress) {
        List<Annotation> rotatedAnnoList = new LinkedList<Annotation>();

        for (int i = 0; i < annoList.size(); i++) {
            Annotation anno = annoList.get(i);
            if (anno == null) {
                continue;
            }

            if (anno instanceof TextCommentAnnotation) {
                TextCommentAnnotation textAnno = (TextCommentAnnotation) anno;
                if (!textAnno.isEditable()) {
                    if (textAnno.getUserAddress() != null && (userAddress.indexOf(textAnno.getUserAddress()) >= 0 || textAnno.getUserAddress().indexOf(userAddress) >= 0)) {
                        textAnno.setEditable(true);
                    } else {
                        textAnno.setEditable(false);
                    }
                }
                TextCommentAnnotation rotatedAnno = rotateTextCommentAnno(
                        textAnno, rotationAngle);
                rotatedAnnoList.add(rotatedAnno);
            } else if (anno instanceof FreeDrawing) {
                FreeDrawing freeDrawAnno = (FreeDrawing) anno;
                if (!freeDrawAnno.isEditable()) {
                    if (freeDrawAnno.getUserAddress() != null && (userAddress.indexOf(freeDrawAnno.getUserAddress()) >= 0 || freeDrawAnno.getUserAddress().indexOf(userAddress) >= 0)) {
                        freeDrawAnno.setEditable(true);
                    } else {
                        freeDrawAnno.setEditable(false);
                    }
                }
                FreeDrawing freeDrawAnnoRotated = rotateFreeDrawingAnno(
                        freeDrawAnno, rotationAngle);
                rotatedAnnoList.add(freeDrawAnnoRotated);
            } else if (anno instanceof HighlightAnnotation) {
                HighlightAnnotation highlightAnno = (HighlightAnnotation) anno;
                if (!highlightAnno.isEditable()) {
                    if (highlightAnno.getUserAddress() != null && (userAddress.indexOf(highlightAnno.getUserAddress()) >= 0 || highlightAnno.getUserAddress().indexOf(userAddress) >= 0)) {
                        highlightAnno.setEditable(true);
                    } else {
                        highlightAnno.setEditable(false);
                    }
                }
                HighlightAnnotation highlightAnnoRotated = rotateHighlightAnno(
                        highlightAnno, rotationAngle);
                rotatedAnnoList.add(highlightAnnoRotated);
            } else if (anno instanceof StraightLine) {
                StraightLine straightLine = (StraightLine) anno;
                if (!straightLine.isEditable()) {
                    if (straightLine.getUserAddress() != null && (userAddress.indexOf(straightLine.getUserAddress()) >= 0 || straightLine.getUserAddress().indexOf(userAddress) >= 0)) {
                        straightLine.setEditable(true);
                    } else {
                        straightLine.setEditable(false);
                    }
                }
                StraightLine straightLineRotated = rotateStraightLineAnno(
                        straightLine, rotationAngle);
                rotatedAnnoList.add(straightLineRotated);
            }
        }

        return rotatedAnnoList;
    }

    /**
     * For quarter turns (90, 270, -90, -270), the rectangle and every stroke point get x and y
     * swapped; any other angle, 180 included, reuses the original rectangle and element list.
     * Either way a new StraightLine carries over the id, page, edge types, colour, width and the
     * fields set below.
     */
    private StraightLine rotateStraightLineAnno(
            StraightLine straightLine, int rotationAngle) {
        Rectangle rect;
        List<FreeDrawnElements> freeElementsList;

        if (rotationAngle == 90 || rotationAngle == -270
                || rotationAngle == -90 || rotationAngle == 270) {
            rect = straightLine.getRectangle();
            // New Rectangle from (y1, x1, y2, x2): a box read as x1=10, y1=20, x2=30, y2=40 is
            // passed as 20, 10, 40, 30.
            rect = new Rectangle(rect.getY1(), rect.getX1(), rect.getY2(),
                    rect.getX2());

            // Fresh lists and PointDto objects, so the stored annotation's points keep their
            // unrotated values.
            freeElementsList = new ArrayList<FreeDrawnElements>();
            List<FreeDrawnElements> list = straightLine.getFreeElements();
            for (int i = 0; i < list.size(); i++) {

                List<PointDto> newPoints = new ArrayList<PointDto>();
                for (int j = 0; j < list.get(i).getStrokedPathPoints().size(); j++) {
                    PointDto point = new PointDto();
                    point.setX(list.get(i).getStrokedPathPoints().get(j).getY());
                    point.setY(list.get(i).getStrokedPathPoints().get(j).getX());
                    newPoints.add(point);
                }

                FreeDrawnElements elements = new FreeDrawnElements();
                elements.setStrokedPathPoints(newPoints);
                freeElementsList.add(elements);
            }
        } else {
            rect = straightLine.getRectangle();
            freeElementsList = straightLine.getFreeElements();
        }

        StraightLine straightLineAnno = new StraightLine(
                straightLine.getAnnotationColor(), rect,
                straightLine.getLineWidth(), freeElementsList,
                straightLine.getAnnotationLocalId(),
                straightLine.getPageNumber(),
                straightLine.getBeginEdjeType(),
                straightLine.getEndEdjeType());

        straightLineAnno.setEditable(straightLine.isEditable());
        straightLineAnno.setLastModifiedDate(straightLine.getLastModifiedDate());
        straightLineAnno.setUserAddress(straightLine.getUserAddress());
        straightLineAnno.setObjType(straightLine.getObjType());
        straightLineAnno.setLineOpacity(straightLine.getLineOpacity());

        return straightLineAnno;
    }

    /**
     * Same quarter-turn swap as rotateStraightLineAnno, building a FreeDrawing, which takes no
     * edge types.
     */
    private FreeDrawing rotateFreeDrawingAnno(FreeDrawing freeDrawAnno,
                                              int rotationAngle) {
        Rectangle rect;
        List<FreeDrawnElements> freeElementsList;

        if (rotationAngle == 90 || rotationAngle == -270
                || rotationAngle == -90 || rotationAngle == 270) {
            rect = freeDrawAnno.getRectangle();
            rect = new Rectangle(rect.getY1(), rect.getX1(), rect.getY2(),
                    rect.getX2());

            freeElementsList = new ArrayList<FreeDrawnElements>();
            List<FreeDrawnElements> list = freeDrawAnno.getFreeElements();
            for (int i = 0; i < list.size(); i++) {

                List<PointDto> newPoints = new ArrayList<PointDto>();
                for (int j = 0; j < list.get(i).getStrokedPathPoints().size(); j++) {
                    PointDto point = new PointDto();
                    point.setX(list.get(i).getStrokedPathPoints().get(j).getY());
                    point.setY(list.get(i).getStrokedPathPoints().get(j).getX());
                    newPoints.add(point);
                }

                FreeDrawnElements elements = new FreeDrawnElements();
                elements.setStrokedPathPoints(newPoints);
                freeElementsList.add(elements);
            }
        } else {
            rect = freeDrawAnno.getRectangle();
            freeElementsList = freeDrawAnno.getFreeElements();
        }

        FreeDrawing freeDrawingAnno = new FreeDrawing(
                freeDrawAnno.getAnnotationColor(), rect,
                freeDrawAnno.getLineWidth(), freeElementsList,
                freeDrawAnno.getAnnotationLocalId(),
                freeDrawAnno.getPageNumber());
        freeDrawingAnno.setEditable(freeDrawAnno.isEditable());
        freeDrawingAnno.setLastModifiedDate(freeDrawAnno.getLastModifiedDate());
        freeDrawingAnno.setUserAddress(freeDrawAnno.getUserAddress());
        freeDrawingAnno.setObjType(freeDrawAnno.getObjType());
        freeDrawingAnno.setLineOpacity(freeDrawAnno.getLineOpacity());

        return freeDrawingAnno;

    }

    /**
     * Quarter turns swap x and y of the rectangle and of each marker corner, and a null corner
     * stays null; other angles reuse the original marker list.
     */
    private HighlightAnnotation rotateHighlightAnno(
            HighlightAnnotation highlightAnno, int rotationAngle) {
        Rectangle rect;
        List<MarkerInfo> markersList = new ArrayList<MarkerInfo>();
        if (rotationAngle == 90 || rotationAngle == -270
                || rotationAngle == -90 || rotationAngle == 270) {
            rect = highlightAnno.getRectangle();
            rect = new Rectangle(rect.getY1(), rect.getX1(), rect.getY2(),
                    rect.getX2());

            for (int i = 0; i < highlightAnno.getMarkers().size(); i++) {
                MarkerInfo m = highlightAnno.getMarkers().get(i);

                // A corner at (3, 8) becomes (8, 3).
                Point newBottomRight = m.getBottomRightPoint() != null ? new Point(
                        m.getBottomRightPoint().getY(),
                        m.getBottomRightPoint().getX()) : null;

                Point newBottomLeft = m.getBottomLeftPoint() != null ? new Point(
                        m.getBottomLeftPoint().getY(),
                        m.getBottomLeftPoint().getX()) : null;
                Point newTopLeft = m.getTopLeftPoint() != null ? new Point(
                        m.getTopLeftPoint().getY(), m.getTopLeftPoint().getX())
                        : null;
                Point newTopRight = m.getTopRightPoint() != null ? new Point(
                        m.getTopRightPoint().getY(),
                        m.getTopRightPoint().getX()) : null;

                MarkerInfo markerNew = new MarkerInfo(newBottomLeft,
                        newBottomRight, newTopLeft, newTopRight);
                markersList.add(markerNew);
            }
        } else {
            rect = highlightAnno.getRectangle();
            markersList = highlightAnno.getMarkers();
        }

        HighlightAnnotation highlightAnnoNew = new HighlightAnnotation(
                highlightAnno.getAnnotationColor(), rect, markersList,
                highlightAnno.getAnnotationLocalId(),
                highlightAnno.getPageNumber());

        highlightAnnoNew.setEditable(highlightAnno.isEditable());
        highlightAnnoNew.setLastModifiedDate(highlightAnno.getLastModifiedDate());
        highlightAnnoNew.setUserAddress(highlightAnno.getUserAddress());
        highlightAnnoNew.setObjType(highlightAnno.getObjType());

        return highlightAnnoNew;
    }

    /**
     * Only the rectangle depends on rotation; the text and the other fields are copied as they
     * are.
     */
    private TextCommentAnnotation rotateTextCommentAnno(
            TextCommentAnnotation textAnno, int rotationAngle) {
        Rectangle rect;
        if (rotationAngle == 90 || rotationAngle == -270
                || rotationAngle == -90 || rotationAngle == 270) {
            rect = textAnno.getRectangle();
            rect = new Rectangle(rect.getY1(), rect.getX1(), rect.getY2(),
                    rect.getX2());
        } else {
            rect = textAnno.getRectangle();
        }

        TextCommentAnnotation newTextAnno = new TextCommentAnnotation(
                textAnno.getAnnotationColor(), rect,
                textAnno.getAnnotationLocalId(), textAnno.getPageNumber());

        newTextAnno.setEditable(textAnno.isEditable());
        newTextAnno.setLastModifiedDate(textAnno.getLastModifiedDate());
        newTextAnno.setUserAddress(textAnno.getUserAddress());
        newTextAnno.setObjType(textAnno.getObjType());
        newTextAnno.setText(textAnno.getText());

        return newTextAnno;
    }

    /**
     * Linear search of the 0-based page's cached list by local id; returns null when the page
     * isn't cached or no id matches.
     */
    public Annotation getAnnotationForId(int pgNumber, long annoId) {

        List<Annotation> annotations = getAnnotationsForPage(pgNumber);
        if (annotations != null && !annotations.isEmpty()) {

            for (int i = 0; i < annotations.size(); i++) {
                AbsBaseAnnotation annotation = (AbsBaseAnnotation) annotations
                        .get(i);

                if (annotation.getAnnotationLocalId() == annoId) {
                    return annotation;
                }
            }
        }
        return null;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Records an edit or delete of a cached annotation in the pending map for the next forced
     * flush, stamping the current time first when modifyDate is set. Returns true when a delete
     * found and removed the annotation from its page list, or when a new edit entered the map.
     * Every path, a null anno included, marks the cache as changed.
     */
    public boolean updateAnnotationToCache(Annotation anno, boolean modifyDate) {
        boolean updated = false;
        if (anno != null) {
            AbsBaseAnnotation absAnno = (AbsBaseAnnotation) anno;
            if (modifyDate) {
                absAnno.setLastModifiedDate(new Date());
            }
            List<Annotation> annotations = null;

            if (absAnno.isDelete()) {
                // An annotation still marked insert is looked up with its page number treated as
                // 0-based; others hold the 1-based number addAnnotationToCache gave them, so one
                // is subtracted before getAnnotationsForPage adds it back. A non-insert annotation
                // with page 3 and an insert one with page 2 both read key 3.
                if (absAnno.isInsert()) {
                    annotations = getAnnotationsForPage(absAnno
                            .getPageNumber());
                } else {
                    annotations = getAnnotationsForPage(absAnno
                            .getPageNumber() - 1);
                }
                if (annotations != null && !annotations.isEmpty()) {

                    for (int i = 0; i < annotations.size(); i++) {
                        AbsBaseAnnotation annotation = (AbsBaseAnnotation) annotations
                                .get(i);

                        // Removes the annotation from the cached list itself and then stops at the
                        // first match, so the loop never continues past the shifted indexes.
                        if (annotation.getAnnotationLocalId() == absAnno
                                .getAnnotationLocalId()) {
                            annotations.remove(i);
                            updated = true;

                            if (mEditedAnnotationMap.containsKey(absAnno
                                    .getAnnotationLocalId())) {
                                // If the cached copy is still marked insert, its pending entry is
                                // dropped and no delete is recorded; otherwise the deleted
                                // annotation replaces the pending entry.
                                if (annotation.isInsert()) {
                                    mEditedAnnotationMap
                                            .remove(absAnno
                                                    .getAnnotationLocalId());
                                    break;
                                } else {
                                    mEditedAnnotationMap
                                            .put(absAnno
                                                            .getAnnotationLocalId(),
                                                    anno);
                                    break;
                                }
                            } else {
                                mEditedAnnotationMap.put(absAnno.getAnnotationLocalId(), anno);
                                break;
                            }
                        }
                    }
                }
            } else if (mEditedAnnotationMap.containsKey(absAnno
                    .getAnnotationLocalId())) {
                // An annotation that is already pending is not put again; the call returns false
                // but still marks the cache as changed.
                wasAnnotationChanged = true;
                return false;
            } else {
                // The annotation object itself is stored, so later changes to that same object are
                // what the flush writes.
                mEditedAnnotationMap.put(absAnno.getAnnotationLocalId(), anno);
                updated = true;
            }
        }
        wasAnnotationChanged = true;
        return updated;
    }

    public boolean addAnnotationToCache(Context context, Account account, Annotation anno) {

        // Nothing is cached unless the local store insert returns an id of 0 or more. A
        // ValnoRoAccountException ends the same way as a failed insert and returns false.
        if (anno != null && !TextUtils.isEmpty(mGuid)) {
            AbsBaseAnnotation absAnno = (AbsBaseAnnotation) anno;
            try {
                int entityId = insertAnnotation(context, account, absAnno, mGuid);
                if (entityId > -1) {
                    absAnno.setLocalEntityId(entityId);
                    // Clearing insert marks the annotation as stored, which changes how
                    // updateAnnotationToCache finds its page later.
                    absAnno.setInsert(false);
                    List<Annotation> annotations = getAnnotationsForPage(absAnno
                            .getPageNumber());
                    // Here the page number moves from 0-based to 1-based: page 2 is read from key
                    // 3, becomes 3, and a new list goes under key 3, the same key.
                    absAnno.setPageNumber(absAnno.getPageNumber()+1);
                    if (annotations != null) {
                        // The newest annotation goes to the front of the cached list, which the
                        // cache holds by reference, so no put is needed.
                        annotations.add(0, absAnno);
                    } else {
                        annotations = new ArrayList<Annotation>();
                        annotations.add(0, absAnno);
                        mPageMemoryCache.put(
                                absAnno.getPageNumber(),
                                annotations);
                    }
                    wasAnnotationChanged = true;
                    return true;
                }
            } catch (ValnoRoAccountException e) {

            }
        }
        wasAnnotationChanged = true;
        return false;
    }

    /**
     * Writes one annotation for the guid into the local store and returns the helper's result;
     * addAnnotationToCache treats values below 0 as failure.
     */
    public static int insertAnnotation(Context context, Account activeAccount, Annotation annotation,
                                       String guid) throws ValnoRoAccountException {

        return DocumentAnnotationsDataHelper.insertNewAnnotationForDocument(context,
                activeAccount, guid, annotation);
    }

    public void updateAnnotationToLocal(Context context, Account account, boolean force) {
        // An unforced call only pushes the flush time forward. The Timer is created when none is
        // running and then checks every 10 seconds whether 10 minutes have passed since the last
        // such call.
        if (!force) {
            mLastAnnotationTime = new Date();
            WDLog.getLog().debug(this.getClass(), "new postponed time = " + mLastAnnotationTime.toString());
            if (mTimer == null) {
                WDLog.getLog().debug(this.getClass(), "Create new Timer");
                mTimer = new Timer();
                mAnnotationTimer = new AnnotationTimer(context, account);
                mTimer.scheduleAtFixedRate(mAnnotationTimer, mLastAnnotationTime, 10 * 1000); // schedule timer to be executed every 10 sec starting with <mLastAnnotationTime>
            }
            return;
        }

        // A forced flush ends the Timer; the next unforced call makes a new one.
        Timer timer = mTimer;
        mTimer = null;
        if (timer != null) {
            timer.cancel();
        }

        // Nothing has changed since the last forced flush, so no write starts; the Timer was
        // already cancelled above.
        if (!wasAnnotationChanged) {
            return;
        }
        wasAnnotationChanged = false;

        // Null makes any timer tick that still runs return at once.
        mLastAnnotationTime = null;

        // Starts a write when edits are pending or a guid is set; the task itself does nothing
        // without a guid.
        if (!mEditedAnnotationMap.isEmpty() || !TextUtils.isEmpty(mGuid)) {
            // At most one write task runs per cache at a time. A request made while one is running
            // starts none, and entries left in the map wait for a later forced flush.
            if (null == mUpdateAnnotationTask || !mUpdateAnnotationTask.isRunning()) {
                mUpdateAnnotationTask = new UpdateAnnotationTask(context, account);
                mUpdateAnnotationTask.start();
            }
        }
    }

    /**
     * Hands the whole pending map to the local store; the result tells UpdateAnnotationTask
     * whether to clear the written entries and start sync.
     */
    public boolean updateAnnotations(Context context, Account account, Map<Long, Annotation> annotations,
                                     String guid) throws ValnoRoAccountException {
        return DocumentAnnotationsDataHelper.updateDocumentAnnotations(context, account, annotations, guid);
    }


    /**
     * Background thread for one flush: it copies the pending map, writes it, removes the written
     * entries and then starts AnnotationSyncManager for mGuid. mIsRunning is true only while run
     * executes, and updateAnnotationToLocal checks it.
     */
    private class UpdateAnnotationTask extends Thread {
        private boolean mIsRunning;
        private Context mContext;
        private Account mAccount;

        public UpdateAnnotationTask(Context context, Account account) {
            mContext = context;
            mAccount = account;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void run() {
            super.run();
            mIsRunning = true;
            try {
                if (!TextUtils.isEmpty(mGuid)) {
                    // Snapshot taken before the write, so entries added or replaced during the
                    // write can be told apart afterwards.
                    Map<Long, Annotation> written = new HashMap<Long, Annotation>(mEditedAnnotationMap);
                    if (updateAnnotations(mContext, mAccount, mEditedAnnotationMap, mGuid)) {
                        if (!TextUtils.isEmpty(mGuid)) {

                            // Pending edits are cleared only after the store accepted them, and
                            // entries added or replaced meanwhile stay. When updateAnnotations
                            // returns false or throws, they stay for the next flush.
                            for (Map.Entry<Long, Annotation> entry : written.entrySet()) {
                                ((ConcurrentHashMap<Long, Annotation>) mEditedAnnotationMap)
                                        .remove(entry.getKey(), entry.getValue());
                            }

                            // Sync starts only after a successful local write.
                            AnnotationSyncManager annotationSyncManager =
                                    AnnotationSyncManager.getAnnotationSyncManager(mContext, mAccount);

                            annotationSyncManager.setProvisionForGuid(mGuid);
                            annotationSyncManager.start();
                        }
                    }
                }
            } catch (Exception ex) {
                // The finally block still clears mIsRunning, so a later forced flush can start a
                // new task.
                WDLog.getLog().printStackTrace(ex);
            } finally {
                mIsRunning = false;
            }
        }
    }

    /**
     * Timer tick, every 10 seconds, that forces the flush once the last unforced call is at least
     * MAX_LAST_ANNOTATION_TIME_DIFF whole minutes old.
     */
    class AnnotationTimer extends TimerTask {
        private final Context context;
        private final Account account;
        private boolean wasCanceled = false;

        AnnotationTimer(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        public void run() {
            if (mLastAnnotationTime == null) {
                return;
            }

            Date currentDate = new Date();
            // Integer division drops the seconds: 9 min 59 s gives 9 and waits, while 10 min 0 s
            // gives 10 and flushes.
            long diffInMinutes = (currentDate.getTime() - mLastAnnotationTime.getTime()) / ONE_MINUTE;

            if (diffInMinutes >= MAX_LAST_ANNOTATION_TIME_DIFF) {
                // The forced call cancels this Timer from inside its own tick, so this tick is the
                // Timer's last.
                updateAnnotationToLocal(this.context, this.account, true);
            }
        }
    }

    /**
     * Downloads a document's annotations from the server in two requests: first the list of
     * annotating user addresses, then the annotations of those users. Returns true on success or
     * when either request reports NETWORK_ERROR. Returns false for guids accepted by
     * IManageUtil.isImanageGuid, for responses the mapper flags, for a missing result and when no
     * user list can be parsed; the mapper may also throw the declared exceptions.
     */
    public static boolean getAnnotation(Context context, String guid, String annotatingUserAddress) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        if (IManageUtil.isImanageGuid(guid)) {
            return false;
        }
        Account activeAccount = ValnoRoAccountManager.getActiveAccount(context);
        Request<DocumentAnnotationList> getUserAnnotationsRequest = APIRequestFactory.newDocumentAnnotationList(activeAccount, guid);
        getUserAnnotationsRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        Response<DocumentAnnotationList> userAnnotationsResponse = getUserAnnotationsRequest.execute(context);

        // A network error yields true before the mapper ever sees the response.
        if (userAnnotationsResponse != null && userAnnotationsResponse.getResultCode() == ResultCode.NETWORK_ERROR) {
            return true;
        }

        if (checkAndThrowException(context, userAnnotationsResponse)) {
            return false;
        }
        // A null response or result ends with false without touching the local store.
        if (userAnnotationsResponse != null && userAnnotationsResponse.getResult() != null) {
            // The result is turned back into JSON so the annotating user addresses can be parsed
            // out of it.
            String json = JSONMapper.getJsonDataFromObject(userAnnotationsResponse.getResult());
            UserAddressesAnnotationsToDownload usersListAnnotations = JSONMapper.getListOfAnnotatingUserAddress(json);

            // With no list of annotating users, the synced annotation rows for this guid are
            // cleared, and its annotation users unless rows not yet synced still point at them (an
            // annotation row is found by its user row's id alone, which a later user row of
            // another document could take).
            if (usersListAnnotations == null) {
                DocumentAnnotationsDataHelper.
                        deleteAllDocumentAnnotationBySyncStatus(context, activeAccount, guid);

                if (!DocumentAnnotationsDataHelper.isPendingSyncAnnotationsForGuid(context, activeAccount, guid)) {
                    DocumentAnnotationsDataHelper.
                            deleteAllDocumentAnnotationUsersForGuid(context, guid);
                }
                return false;
            }

            Request<DocumentAnnotationsDto> getDocAnnotationsRequest =
                    APIRequestFactory.newDocumentAnnotationDownload(activeAccount, guid, usersListAnnotations);
            // Sends the given user address under 'annotating_user_address' with the download
            // request.
            if (!TextUtils.isEmpty(annotatingUserAddress)) {// pass the annotating user address along with the request
                Map content = new HashMap<String, String>();
                content.put("annotating_user_address", annotatingUserAddress);
                getDocAnnotationsRequest.setExtras(content);
            }
            Response<DocumentAnnotationsDto> docAnnotationsResponse =
                    getDocAnnotationsRequest.execute(context);

            // The second request follows the same network-error rule as the first.
            if (docAnnotationsResponse != null && docAnnotationsResponse.getResultCode() == ResultCode.NETWORK_ERROR) {
                return true;
            }

            if (checkAndThrowException(context, docAnnotationsResponse)) {
                return false;
            }
            // The downloaded annotations aren't read here; any response the mapper doesn't flag
            // yields true.
            return true;
        }
        return false;
    }

    /**
     * Delegates to ValnoRoExceptionMapper; true means an error response, which the callers turn
     * into a false result.
     */
    private static <T> boolean checkAndThrowException(Context context, Response<T> apiResponse) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        return ValnoRoExceptionMapper.checkAndThrowException(context, apiResponse);
    }

    /**
     * When the local store holds unsynced annotations for the guid, starts sync for it and calls
     * waitForSync. Does nothing for an empty guid or without a data network, and logs account
     * errors.
     */
    public static void checkAndWaitForSyncAnnotation(Context context, Account account, String guid) {

        if (TextUtils.isEmpty(guid) || !NetworkHelper.isDataNetworkAvailable(context)) {
            return;
        }
        try {
            // Sync runs only while rows for this guid are still waiting for it.
            if (DocumentAnnotationsDataHelper.isPendingSyncAnnotationsForGuid(context, account, guid)) {
                AnnotationSyncManager annotationSyncManager = AnnotationSyncManager.getAnnotationSyncManager(context, account);

                annotationSyncManager.setProvisionForGuid(guid);
                annotationSyncManager.start();
                annotationSyncManager.waitForSync();
            }
        } catch (ValnoRoAccountException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Runs checkAndWaitForSyncAnnotation for every guid the local store lists, one after another
     * on an AsyncTask, reading the active account anew for each; returns at once when the list is
     * null or empty.
     */
    public static void uploadAllPendingAnnotations(final Context context) {
        final ArrayList<String> documentNameList = DocumentAnnotationsDataHelper.getDocumentGuidList(context);
        if (documentNameList == null || documentNameList.isEmpty()) {
            return;
        }
        if (documentNameList == null || documentNameList.isEmpty()) {
            return;
        }
        AsyncTask<Void, Void, Void> getAllDocumentAnnotationsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new PageAnnotationCache(context);

                for (int i = 0; i < documentNameList.size(); i++) {
                    checkAndWaitForSyncAnnotation(context, ValnoRoAccountManager.getActiveAccount(context), documentNameList.get(i));
                }

                return null;
            }
        };

        // executeOnExecutor puts the task on the shared thread pool instead of the serial default,
        // so it doesn't queue behind other AsyncTasks.
        getAllDocumentAnnotationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
