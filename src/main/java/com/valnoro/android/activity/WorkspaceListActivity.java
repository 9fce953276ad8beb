package com.valnoro.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.adapter.WorkspaceListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;

/**
 * The list of the user's workspaces, the first screen after sign-in when the server has no home
 * page. The drawer's repository items filter it. Links, shared-in files and "open with" requests
 * that LaunchActivity hands over in the extras are followed from here.
 */
public class WorkspaceListActivity extends AbstractBaseListActivity implements ContentRefreshListener {

    private static boolean sRefreshOnResume = false;

    private WorkspaceListAdapter mAdapter;
    private DocumentSearchBar mSearchBar;
    private String mPendingFavoriteName;
    private boolean mPendingFavoriteStar;
    private boolean mExtrasHandled = false;

    public static void setRefreshOnResume(boolean refresh) {
        sRefreshOnResume = refresh;
    }

    @Override
    protected void doOnDrawerClose() {
        onRefreshCompleted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserDetails = HomePageActivity.readUserDetails(this, getAccount());
        if (NavigationListAdapter.getItemSelected() == null || NavigationListAdapter.getItemSelected().getItemType() == DrawerItem.DrawerItemType.HOME)
            NavigationListAdapter.openNonHomeInitialWorkspace();
        justCreated = true;
    }

    @Override
    protected void afterCreate() {
        if (mAdapter != null)
            return;
        try {
            setContentView(R.layout.layout_list);
        } catch (GDNotAuthorizedError e) {
            finish();
            LaunchActivity.startActivity(this);
            return;
        }
        ((TextView) findViewById(R.id.empty)).setText(R.string.workspace_list_empty);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        DrawerItem item = NavigationListAdapter.getItemSelected();
        setTitle(item != null ? item.getDisplayName() : getString(R.string.workspaces));
        backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), null);
        mAdapter = new WorkspaceListAdapter(this, getValnoRoAPIClient(), this, mWorkspaceContextMenuClickListener);
        setListAdapter(mAdapter);
        // 15 minutes, as in the folder lists
        setupAutoRefresh(900000L);
        handleExtras();
    }

    /**
     * Follows what LaunchActivity passed: a link's navigation path, a list to open, files shared
     * into the app (upload, or send with "directtosend") and a document to open with.
     */
    private void handleExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || mExtrasHandled)
            return;
        mExtrasHandled = true;
        String navPath = extras.getString("navigation_path");
        String listType = extras.getString("nav_list_type");
        ArrayList<String> uploadPaths = extras.getStringArrayList("upload_file_path");
        String openWithUuid = extras.getString("open_with_document_uuid");
        if (!TextUtils.isEmpty(navPath)) {
            openNavigationPath(navPath, (FolderOrDocument) extras.getSerializable("document_detail"), extras.getBoolean("force_refresh"));
        } else if ("inbox_list".equals(listType)) {
            getNavListAdapter().openWorkspaceOrFilter(DrawerItem.DrawerItemType.INBOX);
        } else if ("sent_item_list".equals(listType)) {
            getNavListAdapter().openWorkspaceOrFilter(DrawerItem.DrawerItemType.SENT_ITEMS);
        } else if ("permission_requests_list".equals(listType)) {
            startActivity(new Intent(this, PermissionRequestsListActivity.class));
        } else if (uploadPaths != null && !uploadPaths.isEmpty()) {
            HomePageActivity.openSharedFiles(this, getAccount(), mUserDetails, uploadPaths, extras.getBoolean("directtosend"));
        } else if (!TextUtils.isEmpty(openWithUuid)) {
            openDocumentByUuid(openWithUuid);
        } else if (extras.get("doc_uri") != null) {
            // The user has no permission on the linked item: offer a permission request.
            com.valnoro.android.utils.CommonExceptionHandler.showRequestPermissionDialog(this, this, (Uri) extras.get("doc_uri"), new DocumentLinkHandler(this, getAccount()), getAccount());
        }
    }

    /**
     * The path is "room#folder#document", each part encoded by DocumentLinkHandler.getDocumentPath; it goes on as the
     * list's path, from which the list opens the linked document.
     */
    private void openNavigationPath(String navPath, FolderOrDocument document, boolean refresh) {
        try {
            String room = navPath.startsWith("null#") ? null : DocumentLinkHandler.getRoom(navPath);
            if (room == null)
                return;
            String folder = DocumentLinkHandler.getCurrentSubFilePath(navPath, ValnoroSdkCmis.isWorkspaceCmis(room));
            WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(room);
            String title = workspace != null ? workspace.getName() : (document != null ? document.getName() : "");
            FolderAndDocumentListActivity.startActivity(this, room, folder, null, title, navPath, document, mUserDetails, refresh, false,
                    workspace != null && workspace.getRoomCapabilities() != null ? workspace.getRoomCapabilities().toString() : null);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private void openDocumentByUuid(final String uuid) {
        new AsyncTask<Void, Void, FolderOrDocument>() {
            @Override
            protected FolderOrDocument doInBackground(Void... voids) {
                try {
                    return new com.valnoro.android.model.WDFile(ValnoRoComponentManager.getValnoRoApiManager(WorkspaceListActivity.this, getAccount())
                            .getWebAndCacheApiClient().getDocumentInfo(uuid));
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(FolderOrDocument document) {
                if (document != null)
                    FolderAndDocumentListActivity.startActivity(WorkspaceListActivity.this, document.getRoom(), document.getFolder(), null,
                            document.getName(), null, document, mUserDetails, false, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (justCreated) {
            onResumeAfterCreation(true);
            return;
        }
        if (isAccountChanged()) {
            finish();
            LaunchActivity.startActivity(this);
            return;
        }
        DrawerItem item = NavigationListAdapter.getItemSelected();
        if (item != null)
            setTitle(item.getDisplayName());
        getNavListAdapter().updateList(mUserDetails);
        if (sRefreshOnResume) {
            sRefreshOnResume = false;
            refreshContent();
        } else if (mAdapter != null) {
            mAdapter.repopulateData();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null)
            mAdapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mAdapter != null && mAdapter.hasSelections()) {
            cleareSelectionAndRefreshList();
        } else if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
            setFolderSelectionMode(FolderSelectionMode.NONE, null);
        } else if (!openDrawerIfClosed(true)) {
            NavigationListAdapter.clearSelections();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null)
            return true;
        menu.clear();
        getMenuInflater().inflate(R.menu.folder_list_menu, menu);
        mMenu = menu;
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(true);
        mSearchBar = configMenuItems(this, menu, mSearchBar, this, this, mUserDetails, null, null, false, false, null, View.GONE, false, NavigationListAdapter.getItemSelected());
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return HomePageActivity.onListMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /** Called by the drawer when one of the workspace repositories is chosen. */
    public void applyWorkspaceFilter(DrawerItem item) {
        setTitle(item.getDisplayName());
        if (mAdapter != null)
            mAdapter.applyWorkspaceFilter(item);
        supportInvalidateOptionsMenu();
    }

    public ListView getListView() {
        return getBaseListView();
    }

    @Override
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /** Re-reads the document counts of the workspaces, e.g. after an upload finished. */
    public void updateWorkspaceFileCount(boolean fromServer) {
        if (mAdapter == null)
            return;
        if (fromServer)
            refreshContent();
        else
            mAdapter.notifyDataSetChanged();
    }

    public void updateTopBarSignIn() {
        boolean online = NetworkHelper.isDataNetworkAvailable(this) && !NetworkHelper.isWorkOffline();
        getSupportActionBar().setSubtitle(online ? null : getString(R.string.label_work_offline));
    }

    public void showMessage() {
        findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
        repositionLayEmpty();
    }

    public void hideMessage() {
        findViewById(R.id.lay_empty).setVisibility(View.GONE);
    }

    public void showLoadingProgressView() {
        findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
    }

    public void hideLoadingProgressView() {
        findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
    }

    /** After a rename the list is rebuilt from the refreshed workspaces. */
    public void SetRenamedElement(String newName) {
        refreshContent();
    }

    /**
     * An iManage matter is turned into a workspace first; the favourite mark is applied once the
     * refreshed list holds the new workspace.
     */
    public void createIManageWorkspace(WorkspaceInfoJson workspace, boolean star) {
        mPendingFavoriteName = workspace.getName();
        mPendingFavoriteStar = star;
        workspaceContextMenuOnClick(this, getAccount(), 0, workspace, null, mUserDetails);
    }

    private void applyPendingFavorite() {
        if (mPendingFavoriteName == null || ValnoroSingleton.getAllWorkspaces() == null)
            return;
        for (WorkspaceInfoJson ws : ValnoroSingleton.getAllWorkspaces()) {
            if (mPendingFavoriteName.equals(ws.getName()) && !ValnoroSdkCmis.isGuidCmis(ws.getUuid())) {
                mPendingFavoriteName = null;
                handleAddFavorites(ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()), ws, mPendingFavoriteStar);
                return;
            }
        }
    }

    @Override
    public void refreshContent() {
        if (mAdapter == null)
            return;
        onRefreshStart(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ValnoroUtils.updateWorkspacesInSingleton(WorkspaceListActivity.this, getAccount(), true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mAdapter != null)
                    mAdapter.updateList(true);
                onRefreshCompleted();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefreshStart(boolean showProgress) {
        if (showProgress && !isSwipeRefreshProgress() && (mAdapter == null || mAdapter.getCount() == 0))
            showLoadingProgressView();
    }

    @Override
    public void onRefreshCompleted() {
        if (isDrawerOpen()) {
            doOnDrawerClose = true;
            return;
        }
        hideLoadingProgressView();
        hideRefreshProgress(!NetworkHelper.isDataNetworkAvailable(this));
        updateTopBarSignIn();
        applyPendingFavorite();
        supportInvalidateOptionsMenu();
        HomePageActivity.endAppInit(this, getAccount());
    }

    @Override
    public void OnAsyncRefresh() {
        refreshContent();
    }

    @Override
    protected void asyncRefreshList() {
        refreshContent();
    }

    @Override
    public void onListItemClick(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount())
            return;
        WorkspaceInfoJson ws = mAdapter.getItem(position);
        String connector = ws.getExternalIdentifier() != null ? ws.getExternalIdentifier().getExternalRepositoryUuid() : null;
        FolderAndDocumentListActivity.startActivity(this, ws.getId(), null, null, ws.getName(), null, null, mUserDetails, false, false,
                ws.getRoomCapabilities() != null ? ws.getRoomCapabilities().toString() : null, null, connector, null);
    }

    @Override
    public void offLineSaveRemove(Object obj, boolean save) {
        WorkspaceInfoJson ws = (WorkspaceInfoJson) obj;
        if (save)
            handleSaveOperationWiFiDialogIfNeeded(ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()), true, ws);
        else
            handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()), ws, true, false);
    }

    @Override
    protected boolean isInSearchMode() {
        return false;
    }

    @Override
    protected boolean canCreateSubContainer() {
        return mBottomMenuCanCreate;
    }

    @Override
    protected void createSubContainer() {
        NewWorkspaceActivity.startNewWorkspaceComposer(this, mUserDetails);
    }

    /** A workspace just created shows at once: the list is rebuilt from the server. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == NewWorkspaceActivity.CREATE_NEW_WORKSPACE_RESULT || requestCode == NewWorkspaceExtActivity.RECONNECT_WORKSPACE_RESULT) && resultCode == RESULT_OK)
            refreshContent();
    }

    @Override
    protected void createSubContainerForExtRepo(String extRepoGUID, boolean isGems) {
        NewWorkspaceExtActivity.startNewWorkspaceExtComposer(this, mUserDetails, extRepoGUID, isGems);
    }

    /** The workspace list is no upload target itself; a workspace has to be opened first. */
    @Override
    protected void listActivityButtonClicked(FolderSelectionMode mode, boolean deleteSourceFile, boolean notifyOfWorkspace) {
    }

    @Override
    public boolean shouldRightButtonBeEnabled() {
        return false;
    }

    @Override
    public void cleareSelectionAndRefreshList() {
        if (mAdapter == null)
            return;
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode mode) {
        setUI();
    }

    @Override
    public boolean isInbox() {
        return false;
    }

    @Override
    public boolean isSentItems() {
        return false;
    }

    @Override
    public void networkAvailable() {
        updateTopBarSignIn();
    }

    @Override
    public void networkUnavailable() {
        updateTopBarSignIn();
    }
}
