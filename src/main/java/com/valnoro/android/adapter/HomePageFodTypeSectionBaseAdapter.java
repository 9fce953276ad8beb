/*
 * Base for home page sections whose query returns a mixed list of documents, folders and
 * workspaces. update first shows the cached result from a cache-only client, then, when a network
 * is up, asyncRefreshList runs the query through a synced-cache client in the background and
 * repopulates the section from it. Results are converted to FolderOrDocument items by toFod, which
 * drops any other type. bindRow builds rows that match the folder lists. The row menu goes through
 * showRowMenu and the shared click listener set in the constructor; showRowMenu records the item
 * as the activity's selection so the listener can fall back to it. The static helpers take any
 * section adapter, so other section types can reuse them.
 */
package com.valnoro.android.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home page section whose query answers a list of documents, folders and workspaces. A subclass
 * gives the query (performAction) and its titles; loading, rows and the row menu are shared.
 */
public abstract class HomePageFodTypeSectionBaseAdapter extends HomePageSectionBaseAdapter<FolderOrDocument, ItemListJson> {

    public HomePageFodTypeSectionBaseAdapter(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, HomePageActivity activity,
                                             HomePageListener homePageListener, ExpandedListView listView, View progressView, View mainView,
                                             View listLayout, View emptyLayout, View sectionLayout,
                                             TextView sectionTitleTextView, ImageView sectionSortButtonImage, Boolean defaultIsShowAll) {
        super(apiManager, apiClient, activity, homePageListener, listView, progressView, mainView, listLayout, emptyLayout, sectionLayout,
                sectionTitleTextView, sectionSortButtonImage, defaultIsShowAll);
        // The section starts in its empty state until the first update fills it.
        showNoResults();
        setContextMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowDialog) {
                Object tag = rowDialog.getTag();
                // Prefers the item tagged on the clicked view; otherwise it uses the item that
                // showRowMenu stored as the activity's selection.
                FolderOrDocument fod = tag instanceof FolderOrDocument ? (FolderOrDocument) tag : mActivity.getSelFolderOrDoc();
                if (fod != null)
                    fodOnClick(fod, rowDialog.getId(), false, fod.getRoom());
            }
        });
    }

    static FolderOrDocument toFod(BaseJson json) {
        if (json instanceof DocumentJson)
            return new WDFile((DocumentJson) json);
        if (json instanceof FolderJson)
            return new WDFolder((FolderJson) json);
        if (json instanceof WorkspaceInfoJson)
            return new WDWorkspace((WorkspaceInfoJson) json);
        // Any other JSON type maps to null, and toFods drops it.
        return null;
    }

    private List<FolderOrDocument> toFods(ItemListJson list) {
        List<FolderOrDocument> fods = new ArrayList<>();
        // A null list or null items give an empty result rather than an exception.
        if (list != null && list.getItems() != null) {
            for (Object item : list.getItems()) {
                FolderOrDocument fod = toFod((BaseJson) item);
                if (fod != null)
                    fods.add(fod);
            }
        }
        return fods;
    }

    @Override
    public void update(boolean localOnly, boolean forceUiUpdate) {
        // Cached data is shown at once, so the section is not blank while the network call runs.
        repopulateData(getObjectsFromLocal(), forceUiUpdate);
        if (!localOnly && NetworkHelper.isDataNetworkAvailable(mActivity))
            asyncRefreshList(forceUiUpdate);
    }

    @Override
    public List<FolderOrDocument> getObjectsFromLocal() {
        try {
            // The cache-only client answers from stored data; any failure is logged and shows as
            // an empty list.
            return toFods(performAction(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void asyncRefreshList(final boolean forceUiUpdate) {
        // The spinner shows only when the section has nothing to display, so existing rows are not
        // hidden during a refresh.
        showHideSectionLoadingProgressView(getNumObjects() == 0);
        new AsyncTask<Void, Void, List<FolderOrDocument>>() {
            @Override
            protected List<FolderOrDocument> doInBackground(Void... params) {
                try {
                    ItemListJson result = performAction(ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient());
                    performPostAction(result);
                    List<FolderOrDocument> fods = toFods(result);
                    // Makes sure the workspaces of the returned items are in the database before
                    // the rows that refer to them are shown.
                    ensureWorkspacesInDb(mActivity, getAccount(), getRoomsSet(fods));
                    return fods;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // Null marks failure, and onPostExecute then falls back to the cache.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<FolderOrDocument> fods) {
                // The flag is set even when the load failed, because the load has still finished.
                mFinishedWebLoad = true;
                repopulateData(fods != null ? fods : getObjectsFromLocal(), forceUiUpdate);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Set<String> getRoomsSet(List<FolderOrDocument> items) {
        // Gives the distinct non-null rooms; items without a room add nothing.
        Set<String> rooms = new HashSet<>();
        for (FolderOrDocument fod : items) {
            if (fod.getRoom() != null)
                rooms.add(fod.getRoom());
        }
        return rooms;
    }

    @Override
    public void updateAfterSort() {
        // A sort change reloads from cache and network and forces the UI to redraw.
        update(false, true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or beyond the loaded item count are ignored.
        if (position >= getNumObjects())
            return;
        if (mHomePageListener != null)
            mHomePageListener.onItemClicked();
        performItemClick((FolderOrDocument) getItem(position));
    }

    @Override
    public void myOnClicked(View v) {
        if (mHomePageListener != null)
            mHomePageListener.onItemClicked();
        // Any open menu is dismissed before a new one can be shown.
        if (getContextMenuDialog() != null)
            getContextMenuDialog().dismiss();
        // Only the menu button that carries an item opens the row menu; other views just notify
        // and dismiss.
        if (v.getId() == R.id.btnShowMenu && v.getTag() instanceof FolderOrDocument)
            showRowMenu(this, (FolderOrDocument) v.getTag());
    }

    /** Shows the section's title (its sort dialog title) on the UI thread. */
    protected static void showSectionTitle(final HomePageSectionBaseAdapter<?, ?> adapter) {
        // Posted to the UI thread so it can be called from a background thread.
        adapter.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.mSectionTitleTextView.setText(adapter.mActivity.getString(adapter.getSortSectionTitleResId()));
            }
        });
    }

    /** Opens the row menu of the item, as in the folder lists. */
    static void showRowMenu(HomePageSectionBaseAdapter<?, ?> adapter, FolderOrDocument fod) {
        // Stored so that the constructor's click listener can find the item when the clicked view
        // carries no tag.
        adapter.mActivity.setSelFolderOrDoc(fod);
        // A new dialog is created for each opening, replacing the previous one.
        adapter.setContextMenuDialog(new WDMenuDialog(adapter.mActivity, R.layout.folder_and_document_row_item_menu_dialog));
        List<FolderOrDocument> items = new ArrayList<>();
        items.add(fod);
        FolderAndDocumentListActivity.prepareRowDialog(adapter.mActivity, adapter.getAccount(), adapter.mActivity.getUserDetails(), items, fod,
                adapter.getContextMenuDialog(), adapter.getContextMenuClickListener(), fod.getRoom(), null, adapter instanceof HomePageSharedWithMeSectionAdapter);
        adapter.getContextMenuDialog().show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null view from the parent is returned as it is and no item row is built for that
        // position.
        View footer = super.getView(position, convertView, parent);
        if (footer != null)
            return footer;
        return bindRow(this, convertView, (FolderOrDocument) getItem(position), position);
    }

    /** Builds a document row like the folder lists do; the menu button opens the row menu. */
    static View bindRow(final HomePageSectionBaseAdapter<?, ?> adapter, View row, final FolderOrDocument fod, final int position) {
        FolderAndDocumentListAdapter.ViewHolder holder;
        // A recycled view is reused only if it carries this holder type; anything else is inflated
        // again.
        if (row == null || !(row.getTag() instanceof FolderAndDocumentListAdapter.ViewHolder)) {
            row = adapter.inflater.inflate(R.layout.rowlayout, null);
            holder = new FolderAndDocumentListAdapter.ViewHolder((ImageView) row.findViewById(R.id.icon),
                    (LinearLayout) row.findViewById(R.id.icon_ph), (TextView) row.findViewById(R.id.name),
                    (TextView) row.findViewById(R.id.description), (TextView) row.findViewById(R.id.descriptionEllipsized),
                    (ImageView) row.findViewById(R.id.btnShowMenu), (ImageView) row.findViewById(R.id.imgDownloadStatus),
                    (TextView) row.findViewById(R.id.location), (ImageView) row.findViewById(R.id.imgFavorites),
                    (ImageView) row.findViewById(R.id.imgCollaboration), (ImageView) row.findViewById(R.id.imgPreviousVersions),
                    (TextView) row.findViewById(R.id.numOfVersions), (ImageView) row.findViewById(R.id.icon_selection_on),
                    (ProgressBar) row.findViewById(R.id.saveForOfflineProgress), (ImageView) row.findViewById(R.id.cancel_progress),
                    (ImageView) row.findViewById(R.id.imgLock), (LinearLayout) row.findViewById(R.id.statusIconsLayout),
                    (TextView) row.findViewById(R.id.saving_for_offline), (ImageView) row.findViewById(R.id.force_upload),
                    (ImageView) row.findViewById(R.id.imgIndicationReadAck), (RelativeLayout) row.findViewById(R.id.details_layout));
            row.setTag(holder);
        } else {
            holder = (FolderAndDocumentListAdapter.ViewHolder) row.getTag();
        }
        // With no item the row is returned empty, without data or listeners.
        if (fod == null)
            return row;
        // Resets views that a recycled row may still show from an earlier item.
        holder.saveForOfflineProgress.setVisibility(View.GONE);
        holder.btnCancelProgress.setVisibility(View.GONE);
        holder.forceUpload.setVisibility(View.GONE);
        boolean expired = FolderAndDocumentListAdapter.isExpiredDoc(fod);
        // INVISIBLE hides the button for expired documents but keeps its space, so rows line up.
        holder.btnShowMenu.setVisibility(expired ? View.INVISIBLE : View.VISIBLE);
        // The tag lets myOnClicked and the menu listener know which item the button belongs to.
        holder.btnShowMenu.setTag(fod);
        holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.myOnClicked(v);
            }
        });
        holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view and row arguments are passed as null; the position captured at
                // bind time selects the item.
                adapter.onListItemClick(null, null, position, 0);
            }
        });
        FolderAndDocumentListAdapter.setRowViewIcon(adapter.mActivity, adapter.mApiManager, adapter.mApiClient, null, holder, fod, false);
        holder.name.setText(fod.getName());
        FolderAndDocumentListAdapter.setFileDetail(adapter.mApiClient, adapter.mActivity, fod, holder, false, false, null, null, null, null);
        FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder, fod);
        adapter.setCacheStatus(fod, holder, row);
        // Rows are indexed by guid, and a later bind with the same guid replaces the earlier
        // entry; items without a guid are not indexed.
        if (fod.getGuid() != null)
            adapter.mRows.put(fod.getGuid(), row);
        return row;
    }
}
