package com.valnoro.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.HomePageSharedWithMeSectionAdapter;
import com.valnoro.android.adapter.SharedWithMeListAdapter;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Everything shared with the user (documents, folders, workspaces), newest first. Rows can be
 * picked and cleared from the list.
 */
public class SharedWithMeListActivity extends AbstractBaseListActivity {

    private static final int PAGE_SIZE = 100;

    private SharedWithMeListAdapter mAdapter;
    private final List<SharedWithMeResponseJson> mItems = new ArrayList<>();
    private final Set<SharedWithMeResponseJson> mSelected = new HashSet<>();
    private boolean mSelectMode = false;
    private FolderOrDocument mSelFolderOrDoc;
    private WDMenuDialog mRowDialog;

    @Override
    protected void doOnDrawerClose() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserDetails = HomePageActivity.readUserDetails(this, getAccount());
        justCreated = true;
    }

    @Override
    protected void afterCreate() {
        if (mAdapter != null)
            return;
        setContentView(R.layout.layout_list);
        setTitle(R.string.shared_with_me);
        ((TextView) findViewById(R.id.empty)).setText(R.string.shared_with_me);
        backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), null);
        mAdapter = new SharedWithMeListAdapter(this, mItems);
        setListAdapter(mAdapter);
    }

    private ValnoRoApiManager getApiManager() {
        return ValnoRoComponentManager.getValnoRoApiManager(this, getAccount());
    }

    private static SharedWithMeJson request() {
        SharedWithMeJson json = new SharedWithMeJson();
        PaginationJson page = new PaginationJson();
        page.setPageNumber(0);
        page.setPageSize(PAGE_SIZE);
        json.setPaginationJson(page);
        json.setOrderAscending(false);
        return json;
    }

    private static List<SharedWithMeResponseJson> itemsOf(SharedWithMeListResponseJson response) {
        List<SharedWithMeResponseJson> items = new ArrayList<>();
        if (response != null && response.getItems() != null) {
            for (SharedWithMeResponseJson item : response.getItems()) {
                if (item.getItemJson() != null && (item.getTransientErrorCode() == null || item.getTransientErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH))
                    items.add(item);
            }
        }
        return items;
    }

    /** Shows the cached list at once, then the server's. */
    private void load(final boolean cacheFirst) {
        new AsyncTask<Void, List<SharedWithMeResponseJson>, List<SharedWithMeResponseJson>>() {
            @Override
            protected List<SharedWithMeResponseJson> doInBackground(Void... voids) {
                try {
                    if (cacheFirst)
                        publishProgress(itemsOf(getApiManager().getCacheOnlyApiClient().listSharedWithMe(request())));
                    return itemsOf(getApiManager().getSyncedCacheApiClient().listSharedWithMe(request()));
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(List<SharedWithMeResponseJson>... values) {
                show(values[0]);
            }

            @Override
            protected void onPostExecute(List<SharedWithMeResponseJson> items) {
                hideRefreshProgress(false);
                findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
                if (items != null)
                    show(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show(List<SharedWithMeResponseJson> items) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.repopulateData(mItems);
        findViewById(R.id.lay_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (justCreated) {
            onResumeAfterCreation(true);
        } else {
            load(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null)
            return true;
        menu.clear();
        mMenu = menu;
        if (mSelectMode)
            menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.remove_from_shared_with_me).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            ArrayList<FolderOrDocument> fods = new ArrayList<>();
            for (SharedWithMeResponseJson selected : mSelected) {
                FolderOrDocument fod = HomePageSharedWithMeSectionAdapter.getFodFromItem(this, getAccount(), getApiManager(), selected);
                if (fod != null)
                    fods.add(fod);
            }
            FolderAndDocumentListActivity.handleClearOperation(this, fods);
            clearSelectionAndRefreshList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mSelectMode)
            clearSelectionAndRefreshList();
        else
            super.onBackPressed();
    }

    public boolean getSelectMode() {
        return mSelectMode;
    }

    public boolean hasSelections() {
        return !mSelected.isEmpty();
    }

    public boolean isNotificationSelected(SharedWithMeResponseJson item) {
        return mSelected.contains(item);
    }

    public void addRemoveSelectedNotification(SharedWithMeResponseJson item) {
        if (!mSelected.remove(item))
            mSelected.add(item);
        mSelectMode = true;
        supportInvalidateOptionsMenu();
    }

    public void clearSelectionAndRefreshList() {
        mSelected.clear();
        mSelectMode = false;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    /** The row menu of an item, as in the folder lists. */
    public void prepareRowDialog(int viewId, final FolderOrDocument fod) {
        mSelFolderOrDoc = fod;
        mRowDialog = new WDMenuDialog(this, R.layout.folder_and_document_row_item_menu_dialog);
        final List<FolderOrDocument> items = new ArrayList<>();
        items.add(fod);
        FolderAndDocumentListActivity.prepareRowDialog(this, getAccount(), mUserDetails, items, fod, mRowDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.clear_shared_with_me_fod_row_menu_button) {
                    FolderAndDocumentListActivity.handleClearOperation(SharedWithMeListActivity.this, new ArrayList<>(items));
                } else if (v.getId() == R.id.open_with_row_menu_button) {
                    checkPermissionAndPerformAction(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
                } else {
                    FolderAndDocumentListActivity.fodContextMenuOnClick(SharedWithMeListActivity.this, getAccount(), v.getId(), fod.getRoom(),
                            null, null, items, fod, false, mUserDetails, false);
                }
                mRowDialog.dismiss();
            }
        }, fod.getRoom(), null, true);
        mRowDialog.show();
    }

    /** Opens a document in the viewer, a folder or workspace in its list. */
    public void performItemClick(FolderOrDocument fod) {
        mSelFolderOrDoc = fod;
        if (fod instanceof WDFile) {
            HomePageActivity.openDocument(this, getAccount(), fod, mUserDetails);
        } else {
            HomePageActivity.openFolder(this, fod, mUserDetails);
        }
    }

    @Override
    protected void performActionAfterPermissionGranted(int code) {
        super.performActionAfterPermissionGranted(code);
        if (code == FolderAndDocumentListActivity.OPEN_WITH_ACTION && mSelFolderOrDoc != null)
            FolderAndDocumentListActivity.openWith(mSelFolderOrDoc, null, this);
    }

    public void handleSaveOperationWiFiDialogIfNeeded(FolderOrDocument fod, boolean save) {
        HomePageActivity.handleSaveOperationWiFiDialogIfNeeded(this, fod, save);
    }

    public void handleSaveOperation(FolderOrDocument fod, boolean save, boolean quiet) {
        HomePageActivity.handleSaveOperation(this, fod, save, quiet);
    }

    public void addToFavorites(FolderOrDocument fod, boolean star) {
        HomePageActivity.addToFavorites(this, fod, star);
    }

    public void SetRenamedElement(String name) {
        load(false);
    }

    @Override
    public void refreshContent() {
        load(false);
    }

    @Override
    protected void asyncRefreshList() {
        load(false);
    }

    @Override
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public void onListItemClick(int position) {
        FolderOrDocument fod = HomePageSharedWithMeSectionAdapter.getFodFromItem(this, getAccount(), getApiManager(), mItems.get(position));
        if (fod != null)
            performItemClick(fod);
    }

    @Override
    public void offLineSaveRemove(Object obj, boolean save) {
        if (obj instanceof FolderOrDocument)
            handleSaveOperationWiFiDialogIfNeeded((FolderOrDocument) obj, save);
    }

    @Override
    protected boolean isInSearchMode() {
        return false;
    }

    @Override
    protected boolean canCreateSubContainer() {
        return false;
    }

    @Override
    protected void createSubContainer() {
    }

    @Override
    protected void createSubContainerForExtRepo(String extRepoGUID, boolean isGems) {
    }

    @Override
    protected void listActivityButtonClicked(FolderSelectionMode mode, boolean deleteSourceFile, boolean notifyOfWorkspace) {
    }

    @Override
    public boolean shouldRightButtonBeEnabled() {
        return false;
    }

    @Override
    public void cleareSelectionAndRefreshList() {
        clearSelectionAndRefreshList();
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode mode) {
    }

    @Override
    public boolean isInbox() {
        return false;
    }

    @Override
    public boolean isSentItems() {
        return false;
    }
}
