/*
 * Runs offline caching for one account. Callers fetch the per-account instance and request passes
 * with cacheNow. Each pass runs on the single worker thread, builds the full list of offline
 * documents from individual marks, marked workspaces and folders, and the marked inbox and sent
 * lists, then downloads those whose copy is missing or older. Pause, stop and the Wi-Fi override
 * are volatile flags the worker checks, and a count of pending passes ties the override to the
 * passes it started.
 */
package com.valnoro.android.service.download;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.valnoro.android.WDLog;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.LicenseWrapper;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Offline caching of one account: brings the documents marked for offline into the local cache in
 * the background, one pass per request, on a single worker thread. Passes wait while caching is
 * paused, while transfers are limited to Wi-Fi (unless forced) and while there is no network.
 * Each cached document is announced to the registered handler with a "file" extra.
 */
public class BackgroundUpdateManager {

    /**
     * Page size for both offline listings; a page shorter than this ends the paging.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Instances keyed by account name, with "" for a null account; read and changed only under the
     * class lock, in the factory and in stopCaching.
     */
    private static final Map<String, BackgroundUpdateManager> sManagers = new HashMap<>();

    private final Context mContext;
    private final Account mAccount;
    /**
     * A single thread runs the passes one at a time, in the order they were requested.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Passes requested and not yet finished, including the running one; raised before a pass is
     * queued and lowered when it ends.
     */
    private final AtomicInteger mPendingPasses = new AtomicInteger();
    private Handler mHandler;
    private BackgroundUpdateProgress mFileDownloadProgress;
    private volatile boolean mForceUpdateNoWifi = false;
    private volatile boolean mPaused = false;
    private volatile boolean mStopped = false;

    private BackgroundUpdateManager(Context context, Account account) {
        mContext = context.getApplicationContext();
        mAccount = account;
    }

    /**
     * One manager per account. A non-null handler replaces the one told about cached items.
     */
    public static synchronized BackgroundUpdateManager getBackgroundUpdateManager(Context context, Account account, Handler handler) {
        String key = account == null ? "" : account.name;
        BackgroundUpdateManager manager = sManagers.get(key);
        if (manager == null) {
            manager = new BackgroundUpdateManager(context, account);
            sManagers.put(key, manager);
        }
        // A null handler keeps the existing one, so a later caller without a handler does not cut
        // off the one that registered it.
        if (handler != null)
            manager.mHandler = handler;
        return manager;
    }

    public void setFileDownloadProgress(BackgroundUpdateProgress progress) {
        mFileDownloadProgress = progress;
    }

    public boolean isForceUpdateNoWifi() {
        return mForceUpdateNoWifi;
    }

    /** Lets caching use a metered network (the user chose "transfer" in the no-Wi-Fi dialog). */
    public void forceUpdateNoWifi(boolean force) {
        mForceUpdateNoWifi = force;
        // Turning the override on starts a pass at once; turning it off only clears the flag for
        // later checks.
        if (force)
            cacheNow();
    }

    public boolean isCachingProcessActive() {
        // Counts queued passes too, but reads as inactive while paused even when a pass is queued.
        return mPendingPasses.get() > 0 && !mPaused;
    }

    public void cacheNow() {
        cacheNow(null);
    }

    /** Caches what is marked for offline in the room, or everywhere when roomId is null. */
    public void cacheNow(final String roomId) {
        if (mStopped)
            return;
        // Counted before queuing, so isCachingProcessActive reports true at once rather than only
        // when the worker starts.
        mPendingPasses.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cachePass(roomId);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    // the user's Transfer answer holds for the passes it started, not for later saves
                    if (mPendingPasses.decrementAndGet() == 0)
                        mForceUpdateNoWifi = false;
                }
            }
        });
    }

    public void pauseCache() {
        // Only sets the flag; the running pass stops before its next document, but a download
        // already under way runs to its end.
        mPaused = true;
    }

    public void resumeCache() {
        mPaused = false;
        // Starts a fresh pass, because a pass that saw the pause has already returned.
        cacheNow();
    }

    /** Ends caching for this account (sign-out, account switch); a later get makes a new manager. */
    public void stopCaching() {
        mStopped = true;
        // shutdownNow drops queued passes and interrupts the running one; a download in progress
        // also stops at its next read, since mStopped is set first.
        mExecutor.shutdownNow();
        synchronized (BackgroundUpdateManager.class) {
            sManagers.remove(mAccount == null ? "" : mAccount.name);
        }
    }

    public void removeFileFromCache(String documentGuid) {
        try {
            // Failures here are logged and not passed on, so callers cannot tell whether the
            // change took effect.
            getCacheClient().updateLastCached(null, null, documentGuid, null, false);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    public void removeFolderFromCache(String roomId, Integer folderId) {
        try {
            getCacheClient().updateLastCached(roomId, folderId, null, null, false);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /** Removes every document kept offline and its stored copy, as removing one from offline does. */
    public void clearAllCache() {
        try {
            for (DocumentJson doc : markedDocuments(ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount))) {
                // Works on the expanded list, so documents reached through marked workspaces,
                // folders and inbox or sent lists get both calls too; one failing call ends the
                // loop and leaves the rest untouched.
                getCacheClient().markForCache(null, null, doc.getGuid(), true);
                removeFileFromCache(doc.getGuid());
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private ValnoRoApiClient getCacheClient() throws ValnoroSDKException {
        return ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount).getCacheOnlyApiClient();
    }

    private boolean canTransfer() {
        // Data may move only while not stopped, not paused and online, and either allowed on the
        // current network or told to ignore the Wi-Fi restriction.
        return !mStopped && !mPaused && NetworkHelper.isDataNetworkAvailable(mContext)
                && (mForceUpdateNoWifi || !ValnoroUtils.shouldRestrictInternetDataTransfer(mContext));
    }

    /**
     * Documents marked one by one are cached, and so are the documents of marked workspaces and
     * folders (sub-folders included).
     */
    private void cachePass(String roomId) throws Exception {
        if (!canTransfer())
            return;
        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
        ValnoRoApiClient cacheClient = apiManager.getCacheOnlyApiClient();
        for (DocumentJson doc : markedDocuments(apiManager)) {
            // Checked again before each document, so a pause, stop or lost network ends the pass
            // between downloads.
            if (!canTransfer())
                return;
            // When a room is given, documents from other rooms are passed over; null covers every
            // room.
            if (roomId != null && !roomId.equals(doc.getRoom()))
                continue;
            Date cached = cacheClient.getDocumentLastUpdate(doc.getGuid(), true);
            Date modified = doc.getLastUpdated() != null ? doc.getLastUpdated() : doc.getModifiedDate();
            // Downloads only when nothing is cached yet or the server copy is newer. Cached at
            // 10:00 and modified at 9:55 is skipped, while modified at 10:05 is fetched; with no
            // modification date, a cached copy is kept.
            if (cached != null && (modified == null || !modified.after(cached)))
                continue;
            cacheDocument(apiManager, doc);
        }
    }

    private List<DocumentJson> markedDocuments(ValnoRoApiManager apiManager) throws Exception {
        List<DocumentJson> documents = new ArrayList<>();
        int page = 0;
        PagingItemListJson items;
        do {
            // Pages are read from 0 for as long as each comes back full, so 250 marks take pages
            // 0, 1 and 2 (100, 100, 50), and exactly 200 end on an empty third page.
            items = apiManager.getCacheOnlyApiClient().listSavedForOfflineItems(ApiDocumentOrderSDS.LAST_UPDATED, false, page++, PAGE_SIZE, null);
            if (items == null || items.getItems() == null)
                break;
            for (BaseJson item : items.getItems()) {
                if (item instanceof DocumentJson) {
                    documents.add((DocumentJson) item);
                } else if (item instanceof WorkspaceInfoJson) {
                    // A marked workspace or folder adds its documents, not itself. The list is not
                    // deduplicated, so a document marked alone and also inside a marked folder
                    // appears twice.
                    addDocumentsOf(apiManager, ((WorkspaceInfoJson) item).getId(), null, documents);
                } else if (item instanceof FolderJson) {
                    addDocumentsOf(apiManager, ((FolderJson) item).getRoom(), ((FolderJson) item).getFullPath(), documents);
                }
            }
        } while (items.getItems().size() == PAGE_SIZE);
        // the inbox and the sent items are marked as a whole
        Pair<Boolean, Boolean> exchange = apiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline();
        // The pair's first flag selects SHARED_WITH_ME and its second SHARED_BY_ME.
        if (exchange != null && Boolean.TRUE.equals(exchange.first))
            addExchangeDocuments(apiManager, ApiDocumentFilter.SHARED_WITH_ME, documents);
        if (exchange != null && Boolean.TRUE.equals(exchange.second))
            addExchangeDocuments(apiManager, ApiDocumentFilter.SHARED_BY_ME, documents);
        return documents;
    }

    private void addExchangeDocuments(ValnoRoApiManager apiManager, ApiDocumentFilter filter, List<DocumentJson> documents) {
        try {
            int page = 0;
            PagingItemListJson items;
            do {
                // These lists go through the web-and-cache client; any failure is logged, and
                // documents from earlier pages stay in the list.
                items = apiManager.getWebAndCacheApiClient().listExchangeDocuments(filter, ApiDocumentOrderSDS.LAST_UPDATED, false, page++, PAGE_SIZE, false);
                if (items == null || items.getItems() == null)
                    break;
                for (BaseJson item : items.getItems()) {
                    if (item instanceof DocumentJson)
                        documents.add((DocumentJson) item);
                }
            } while (items.getItems().size() == PAGE_SIZE);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /** The documents of a workspace, or of one folder path in it and below. */
    private void addDocumentsOf(ValnoRoApiManager apiManager, String roomId, String folderPath, List<DocumentJson> documents) {
        try {
            // One call lists the whole room, and the folder filter below is applied on the client.
            FoldersDocumentsJson all = apiManager.getWebAndCacheApiClient().listFoldersAndDocuments(roomId);
            if (all == null || all.getDocuments() == null || all.getDocuments().getItems() == null)
                return;
            for (Object item : all.getDocuments().getItems()) {
                // A document belongs to the folder when its folder equals the path or lies below
                // it. For "/A", both "/A" and "/A/B" match but "/AB" does not; a document with no
                // folder matches only when no path is given.
                if (item instanceof DocumentJson && (folderPath == null
                        || (((DocumentJson) item).getFolder() != null && (((DocumentJson) item).getFolder().equals(folderPath)
                        || ((DocumentJson) item).getFolder().startsWith(folderPath.endsWith("/") ? folderPath : folderPath + "/")))))
                    documents.add((DocumentJson) item);
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * The synced client stores the protected copy in the cache and hands back the stored copy
     * (null when nothing was stored), which is read for the progress.
     */
    private void cacheDocument(ValnoRoApiManager apiManager, DocumentJson doc) throws Exception {
        String guid = doc.getGuid();
        // Progress 0 is reported before the download starts, even if no stream comes back.
        report(guid, 0);
        InputStream in = apiManager.getSyncedCacheApiClient().downloadProtectedPdfForAndroid(guid);
        // With no stream, nothing is recorded as cached and no handler message is sent.
        if (in == null)
            return;
        long total = doc.getDownloadPdfSize() != null ? doc.getDownloadPdfSize() : 0;
        long read = 0;
        int lastPercent = 0;
        byte[] buffer = new byte[16384];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                // A stop returns mid-file without recording the document as cached; the finally
                // block still closes the stream.
                if (mStopped)
                    return;
                read += n;
                // Percent stays at 99 or below until the license is stored, so 1,000,000 of
                // 2,000,000 bytes gives 50; with no known size it stays 0 until the final 100.
                // Only changes are reported.
                int percent = total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(guid, percent);
                }
            }
        } finally {
            in.close();
        }
        // the license the stored copy opens with offline, kept as ValnoRoAPIClientImpl.updateLocalLicenseinCache asks for it
        Request<LicenseWrapper> license = APIRequestFactory.newLicense(mAccount, guid);
        license.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        license.setUserInitiated(false);
        license.execute(mContext);
        // Recorded as cached with the current time only after the whole copy was read and the
        // license request ran.
        apiManager.getCacheOnlyApiClient().updateLastCached(doc.getRoom(), doc.getFolderId(), guid, new Date(), true);
        report(guid, 100);
        // Read once into a local, because the factory can replace the handler from another thread.
        Handler handler = mHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putSerializable("file", doc);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    private void report(String guid, int percent) {
        // Read once into a local for the same reason, since setFileDownloadProgress may swap or
        // clear the listener while the worker reports.
        BackgroundUpdateProgress progress = mFileDownloadProgress;
        if (progress != null)
            progress.setProgress(guid, percent);
    }
}
