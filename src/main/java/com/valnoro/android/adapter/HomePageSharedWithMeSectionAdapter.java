/*
 * Fills a home-page section with the items most recently shared with the user. update first shows
 * what the cache-only client returns, then, when a data network is available, refreshes on a
 * background task through the synced-cache client and repopulates. Both paths go through
 * performAction, which asks for the recent list in the order given by mIsSortDescending, and
 * through itemsOf, which keeps only entries that are usable. Rows, clicks and the row menu turn
 * each entry into a FolderOrDocument with getFodFromItem and pass it to shared helpers of
 * HomePageFodTypeSectionBaseAdapter.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home page section of the items lately shared with the user; "show all" opens the shared-with-me
 * list.
 */
public class HomePageSharedWithMeSectionAdapter extends HomePageSectionBaseAdapter<SharedWithMeResponseJson, SharedWithMeListResponseJson> {

    public HomePageSharedWithMeSectionAdapter(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, HomePageActivity activity,
                                              HomePageListener homePageListener, ExpandedListView listView, View progressView, View mainView,
                                              View listLayout, View emptyLayout, View sectionLayout,
                                              TextView sectionTitleTextView, ImageView sectionSortButtonImage, Boolean defaultIsShowAll) {
        super(apiManager, apiClient, activity, homePageListener, listView, progressView, mainView, listLayout, emptyLayout, sectionLayout,
                sectionTitleTextView, sectionSortButtonImage, defaultIsShowAll);
        // Called before any data is loaded, so the section starts from the state showNoResults
        // sets until the first update repopulates it.
        showNoResults();
        setContextMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowDialog) {
                // The menu acts on the item the activity holds as selected, not on the clicked
                // view; with no selection the click does nothing.
                FolderOrDocument fod = mActivity.getSelFolderOrDoc();
                if (fod != null)
                    fodOnClick(fod, rowDialog.getId(), false, fod.getRoom());
            }
        });
    }

    /**
     * The item of a shared-with-me entry as a document, folder or workspace. A transient error
     * code is kept in the item's map under "transientErrorCode" for the rows to grey it out; the
     * item carries the notification it was shared with.
     */
    public static FolderOrDocument getFodFromItem(Context context, Account account, ValnoRoApiManager apiManager, SharedWithMeResponseJson item) {
        // A null item gives null; otherwise the wrapped JSON and the entry's transient error code
        // are converted together.
        FolderOrDocument fod = item == null ? null : getFodFromJson(item.getItemJson(), item.getTransientErrorCode());
        // The notification is attached only when conversion produced an item.
        if (fod != null)
            fod.setEmbeddedNotification(item.getEmbeddedNotificationJson());
        return fod;
    }

    public static FolderOrDocument getFodFromJson(BaseJson json, Integer transientErrorCode) {
        // iManage documents are turned into the common document JSON first, so toFod handles a
        // single form.
        if (json instanceof IManageDocumentJson)
            json = IManageUtil.convertIManageDocumentJsonToDocumentJson((IManageDocumentJson) json);
        // The code is written into the JSON's own map, so a second call on the same JSON
        // overwrites the same key; a null JSON or map passes through without it.
        if (json != null && transientErrorCode != null && json.getMap() != null)
            json.getMap().put("transientErrorCode", transientErrorCode);
        return HomePageFodTypeSectionBaseAdapter.toFod(json);
    }

    @Override
    public SharedWithMeListResponseJson performAction(ValnoRoApiClient api) throws ValnoroSDKException {
        // Ascending is the inverse of the section's flag: with mIsSortDescending true the request
        // asks for orderAscending false.
        RecentSharedWithMeJson request = new RecentSharedWithMeJson();
        request.setOrderAscending(!mIsSortDescending);
        // The client passed in decides the source: cache-only from getObjectsFromLocal, synced
        // cache from asyncRefreshList.
        return api.listRecentSharedWithMe(request);
    }

    @Override
    public void performPostAction(SharedWithMeListResponseJson response) throws ValnoroSDKException {
    }

    /**
     * Returns an empty list for a null response or a null item list. An entry is kept only when it
     * has item JSON and either no transient error or the invalid-workspace-path code; any other
     * error code drops it.
     */
    private List<SharedWithMeResponseJson> itemsOf(SharedWithMeListResponseJson response) {
        List<SharedWithMeResponseJson> items = new ArrayList<>();
        if (response != null && response.getItems() != null) {
            for (SharedWithMeResponseJson item : response.getItems()) {
                Integer code = item.getTransientErrorCode();
                if (item.getItemJson() != null && (code == null || code == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH))
                    items.add(item);
            }
        }
        return items;
    }

    @Override
    public List<SharedWithMeResponseJson> getObjectsFromLocal() {
        try {
            // Any failure is logged and gives an empty list, so the section shows no rows instead
            // of failing.
            return itemsOf(performAction(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void update(boolean localOnly, boolean forceUiUpdate) {
        // Cached data is shown at once; the network refresh runs only when localOnly is false and
        // a data network is available.
        repopulateData(getObjectsFromLocal(), forceUiUpdate);
        if (!localOnly && NetworkHelper.isDataNetworkAvailable(mActivity))
            asyncRefreshList(forceUiUpdate);
    }

    @Override
    public void asyncRefreshList(final boolean forceUiUpdate) {
        // The loading view is asked to show only while the section holds no objects, so existing
        // rows stay visible during a refresh.
        showHideSectionLoadingProgressView(getNumObjects() == 0);
        // Runs on the thread-pool executor, so it need not wait behind other tasks on AsyncTask's
        // default serial executor.
        new AsyncTask<Void, Void, List<SharedWithMeResponseJson>>() {
            @Override
            protected List<SharedWithMeResponseJson> doInBackground(Void... params) {
                try {
                    List<SharedWithMeResponseJson> items = itemsOf(performAction(ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient()));
                    // The workspaces of the fetched items are passed to ensureWorkspacesInDb
                    // before the list is handed back to the UI thread.
                    ensureWorkspacesInDb(mActivity, getAccount(), getRoomsSet(items));
                    return items;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // Null tells onPostExecute that the network load failed.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<SharedWithMeResponseJson> items) {
                // Marked finished whether the load succeeded or not.
                mFinishedWebLoad = true;
                // On failure the section falls back to the cache-only list.
                repopulateData(items != null ? items : getObjectsFromLocal(), forceUiUpdate);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Set<String> getRoomsSet(List<SharedWithMeResponseJson> items) {
        // A set drops duplicates: three items in one room give one entry. Items that fail to
        // convert or have no room are skipped.
        Set<String> rooms = new HashSet<>();
        for (SharedWithMeResponseJson item : items) {
            FolderOrDocument fod = getFodFromItem(mActivity, getAccount(), mApiManager, item);
            if (fod != null && fod.getRoom() != null)
                rooms.add(fod.getRoom());
        }
        return rooms;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or past the object count are ignored.
        if (position >= getNumObjects())
            return;
        FolderOrDocument fod = getFodFromItem(mActivity, getAccount(), mApiManager, (SharedWithMeResponseJson) getItem(position));
        if (fod == null)
            return;
        // The listener hears of the click before the item is opened.
        if (mHomePageListener != null)
            mHomePageListener.onItemClicked();
        performItemClick(fod);
    }

    @Override
    public void myOnClicked(View v) {
        if (mHomePageListener != null)
            mHomePageListener.onItemClicked();
        // Any open row menu is dismissed before acting.
        if (getContextMenuDialog() != null)
            getContextMenuDialog().dismiss();
        // Only the menu button opens a row menu, and only when its tag holds a FolderOrDocument.
        if (v.getId() == R.id.btnShowMenu && v.getTag() instanceof FolderOrDocument)
            HomePageFodTypeSectionBaseAdapter.showRowMenu(this, (FolderOrDocument) v.getTag());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is returned as is; only otherwise is an item row
        // bound.
        View footer = super.getView(position, convertView, parent);
        if (footer != null)
            return footer;
        return HomePageFodTypeSectionBaseAdapter.bindRow(this, convertView,
                getFodFromItem(mActivity, getAccount(), mApiManager, (SharedWithMeResponseJson) getItem(position)), position);
    }

    @Override
    public void showAll() {
        if (mHomePageListener != null)
            mHomePageListener.onShowAll("shared_with_me", R.string.shared_with_me, !mIsSortDescending);
    }

    @Override
    public void updateAfterSort() {
        // A new sort reloads from cache and network and forces the UI to update.
        update(false, true);
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        return true;
    }

    @Override
    public void updateSectionTitle() {
        HomePageFodTypeSectionBaseAdapter.showSectionTitle(this);
    }

    @Override
    public String getSortPrefKey() {
        // Key under which this section's sort choice is kept.
        return "lastSortHPSharedWithMe";
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_shared_with_me_section_header_title;
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_recent_sort_by;
    }
}
