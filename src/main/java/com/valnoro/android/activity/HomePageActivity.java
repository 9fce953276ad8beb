/*
 * Builds the home page from a list of section adapters, each bound to its own views from the
 * binding: favourites and recent always, read-acknowledgement and shared-with-me only when the
 * server reports those values. updateList tells every section to update. The page's loading view
 * is hidden once each section has finished its web load, or at once when there is no network. The
 * class also holds static helpers used by other list screens: opening documents and folders,
 * saving or removing offline copies, starring, reading user details, routing shared-in files, and
 * endAppInit. endAppInit rebuilds the API manager after launch and then refreshes the list in
 * front. afterCreate runs once, guarded by the binding, and ends by starting the user-detail
 * reload, endAppInit and the upload-extras check.
 */
package com.valnoro.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.HomePageFavoritesSectionAdapter;
import com.valnoro.android.adapter.HomePageFodTypeSectionBaseAdapter;
import com.valnoro.android.adapter.HomePageRecentSectionAdapter;
import com.valnoro.android.adapter.HomePageSectionBaseAdapter;
import com.valnoro.android.adapter.HomePageSharedWithMeSectionAdapter;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.async.ReloadUserDetailTask;
import com.valnoro.android.databinding.HomePageActivityBinding;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The home page: favourites, recently viewed documents, documents waiting for a read
 * acknowledgement and items lately shared with the user, each in its own section.
 */
public class HomePageActivity extends AbstractBaseListActivity implements HomePageSectionBaseAdapter.HomePageListener {

    /**
     * Non-null once afterCreate has run; afterCreate checks it so the layout and sections are
     * built only once.
     */
    private HomePageActivityBinding mBinding;
    /**
     * Filled once in afterCreate, in the order favourites, recent, then the optional sections;
     * refresh, completion checks and cleanup all loop over it.
     */
    private final List<HomePageSectionBaseAdapter<?, ?>> mSections = new ArrayList<>();
    /**
     * The item last handed to openDocument; performActionAfterPermissionGranted uses it to retry
     * "open with".
     */
    private FolderOrDocument mSelFolderOrDoc;
    /**
     * Keeps the shared-in file paths from being opened a second time for the same intent.
     */
    private boolean mUploadExtrasHandled = false;
    /** True while endAppInit builds the API manager again. */
    private static boolean sEndingAppInit = false;

    /** Documents that wait for the user's read acknowledgement. */
    private static class ReadAckSectionAdapter extends HomePageFodTypeSectionBaseAdapter {
        ReadAckSectionAdapter(ValnoRoApiManager apiManager, HomePageActivity activity, ExpandedListView list, View progress, View main,
                              View listLayout, View empty, View section, android.widget.TextView title, android.widget.ImageView sort) {
            // The activity is passed in two argument positions, the same way afterCreate builds
            // the other sections.
            super(apiManager, activity.getValnoRoAPIClient(), activity, activity, list, progress, main, listLayout, empty, section, title, sort, false);
        }

        @Override
        public ItemListJson performAction(ValnoRoApiClient api) throws ValnoroSDKException {
            // Compares by identity with the process-wide cache-only client to tell whether this
            // call is the cache pass, and forwards that as the last argument.
            boolean cacheOnly = api == ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
            // Sorted by last update; ascending is the inverse of mIsSortDescending, and 0 and 10
            // are passed as the paging values.
            return FolderAndDocumentListAdapter.getListDocumentsReadConfirmedUnreadNoOfflineCheck(api, ApiDocumentOrderVDR.LAST_UPDATED, !mIsSortDescending, 0, 10, null, cacheOnly);
        }

        @Override
        public void performPostAction(ItemListJson itemList) {
        }

        @Override
        public void showAll() {
            // The full list opens with the same sort direction the section is using.
            mActivity.onShowAll(ValnoroUtils.PENDING_ACK_ID, R.string.pending_acknowledgement, !mIsSortDescending);
        }

        @Override
        public boolean shouldHideSectionOnEmpty() {
            // When this section has no documents, the whole section is hidden rather than showing
            // an empty state.
            return true;
        }

        @Override
        public void updateSectionTitle() {
            showSectionTitle(this);
        }

        @Override
        public String getSortPrefKey() {
            return "lastSortHPReadAck";
        }

        @Override
        public int getSortSectionTitleResId() {
            return R.string.pending_acknowledgement;
        }

        @Override
        public int getSortSectionSortByResId() {
            // Uses the same sort-by label resource as the recent section.
            return R.string.home_page_section_recent_sort_by;
        }
    }

    @Override
    protected void doOnDrawerClose() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User details are read before afterCreate, so the sections and menu can use them.
        mUserDetails = readUserDetails(this, getAccount());
        NavigationListAdapter.resetItemSelected();
        // Makes the first onResume go through onResumeAfterCreation instead of the normal refresh
        // path.
        justCreated = true;
    }

    @Override
    protected void afterCreate() {
        // A second call returns here; building again would add every section to mSections twice.
        if (mBinding != null)
            return;
        mBinding = HomePageActivityBinding.inflate(getLayoutInflater());
        super.setContentView(mBinding.getRoot());
        mySetContentView(false);
        setTitle(R.string.drawer_home);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), null);
        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this, getAccount());
        HomePageActivityBinding b = mBinding;
        mSections.add(new HomePageFavoritesSectionAdapter(apiManager, getValnoRoAPIClient(), this, this, b.hpFavoritesList,
                b.hpFavoritesSectionProgressLayout, b.hpFavoritesSectionMainLayout, b.hpFavoritesListLayout, b.hpFavoritesNoResultsLayout,
                b.hpFavoritesSectionLayout, b.hpFavoritesHeaderTv, b.hpFavoritesSortButton, null));
        mSections.add(new HomePageRecentSectionAdapter(apiManager, getValnoRoAPIClient(), this, this, b.hpRecentList,
                b.hpRecentSectionProgressLayout, b.hpRecentSectionMainLayout, b.hpRecentListLayout, b.hpRecentNoResultsLayout,
                b.hpRecentSectionLayout, b.hpRecentHeaderTv, b.hpRecentSortButton, false));
        // The read-acknowledgement section is created only when the server reports this value;
        // otherwise its layout is hidden so no empty frame shows.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
            mSections.add(new ReadAckSectionAdapter(apiManager, this, b.hpReadackList, b.hpReadackSectionProgressLayout,
                    b.hpReadackSectionMainLayout, b.hpReadackListLayout, b.hpReadackNoResultsLayout, b.hpReadackSectionLayout,
                    b.hpReadackHeaderTv, b.hpReadackSortButton));
        } else {
            b.hpReadackSectionLayout.setVisibility(View.GONE);
        }
        // Shared-with-me follows the same rule as read-acknowledgement.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITH_ME) != null) {
            mSections.add(new HomePageSharedWithMeSectionAdapter(apiManager, getValnoRoAPIClient(), this, this, b.hpSharedWithMeList,
                    b.hpSharedWithMeSectionProgressLayout, b.hpSharedWithMeSectionMainLayout, b.hpSharedWithMeListLayout,
                    b.hpSharedWithMeNoResultsLayout, b.hpSharedWithMeSectionLayout, b.hpSharedWithMeHeaderTv, b.hpSharedWithMeSortButton, null));
        } else {
            b.hpSharedWithMeSectionLayout.setVisibility(View.GONE);
        }
        // 900000 ms is a 15-minute auto-refresh interval.
        setupAutoRefresh(900000L);
        updateList(false);
        // the user's details and workspace roles (read by the share and approve screens), as the workspace list loads them
        new ReloadUserDetailTask(null, apiManager, getValnoRoAPIClient(), this, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Returns at once unless the app is still in its start-up state.
        endAppInit(this, getAccount());
        // Runs after mUserDetails is known, because handleUploadExtras does nothing without it.
        handleUploadExtras();
    }

    /** Files shared into the app with "directtosend" go straight to the composer. */
    private void handleUploadExtras() {
        Bundle extras = getIntent().getExtras();
        // Returns without acting when there are no extras, they were already handled, no paths
        // were passed, or no user details are known; in that last case the paths stay unopened.
        if (extras == null || mUploadExtrasHandled || extras.getStringArrayList("upload_file_path") == null || mUserDetails == null)
            return;
        // The flag is set before opening, so running again cannot open the same files twice.
        mUploadExtrasHandled = true;
        openSharedFiles(this, getAccount(), mUserDetails, extras.getStringArrayList("upload_file_path"), extras.getBoolean("directtosend"));
    }

    /** Shared-in files go to the composer with "directtosend" and a known user, else to upload. */
    static void openSharedFiles(AbstractBaseListActivity activity, android.accounts.Account account, UserDataJson user, List<String> paths, boolean directToSend) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Each path becomes a file Uri.
        for (String path : paths)
            uris.add(Uri.fromFile(new File(path)));
        // The composer is used only when "directtosend" is set and a user is known. Otherwise
        // upload selection starts, with a single Uri for one file or the whole list for more; for
        // example, one path passes one Uri and three paths pass the list.
        if (directToSend && user != null)
            ComposerActivity.startComposerActivity(activity, account, new OrganizationPolicy(user.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false, user, uris);
        else
            activity.setFolderSelectionMode(FolderSelectionMode.UPLOAD, uris.size() == 1 ? uris.get(0) : uris);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation takes its own path and skips the checks below.
        if (justCreated) {
            onResumeAfterCreation(true);
            return;
        }
        // If the account changed, this screen is closed and the launch flow starts again.
        if (isAccountChanged()) {
            finish();
            LaunchActivity.startActivity(this);
            return;
        }
        // The drawer selection is reset unless the home item is already selected.
        if (NavigationListAdapter.getItemSelected() == null || NavigationListAdapter.getItemSelected().getItemType() != DrawerItem.DrawerItemType.HOME)
            NavigationListAdapter.resetItemSelected();
        getNavListAdapter().updateList(mUserDetails);
        updateList(false);
    }

    @Override
    protected void onDestroy() {
        // Each section gets cleanup before the base class tears down.
        for (HomePageSectionBaseAdapter<?, ?> section : mSections)
            section.cleanup();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves folder-selection mode, then tries the drawer; the screen finishes only
        // when openDrawerIfClosed returns false.
        if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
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
        // Every item of the shared list menu is hidden, then only refresh is shown; the plus
        // button is enabled only when user details are known.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(true);
        ValnoroUtils.setMenuIconState(mUserDetails != null, menu.findItem(R.id.action_plus), mUserDetails != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Plus and refresh are handled first; other items go to the base class.
        return onListMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /** The list screens' menu: the plus button opens the create/upload menu, refresh reloads. */
    static boolean onListMenuItemSelected(AbstractBaseListActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.action_plus) {
            activity.bottomMenuButtonClicked(activity);
            return true;
        }
        if (item.getItemId() == R.id.refresh) {
            activity.onRefresh();
            return true;
        }
        return false;
    }

    /**
     * Ends the start-up state LaunchActivity leaves the app in while the first list shows from the
     * cache: the API manager is built again, now with the account's token and the callback
     * LaunchActivity gives after a sign-in; the workspaces and the list in front then load from
     * the server.
     */
    static void endAppInit(final AbstractBaseListActivity activity, final android.accounts.Account account) {
        // Runs only in the start-up state and only when no run is in progress; the static flag
        // means two list screens calling this start one task.
        if (!NetworkHelper.isAppInit() || sEndingAppInit)
            return;
        sEndingAppInit = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Cached components are cleared, so the call below builds a new API manager.
                ValnoRoComponentManager.clear();
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(activity.getApplicationContext(), account, false,
                        new ServerDependentValues.RegisterAccountCallback() {
                            @Override
                            public void registerAccountIfChanged(Context context, ValnoRoApiManager valnoRoApiManager) {
                                ValnoroNotificationManager.getInstance(context).registerAccountIfChanged(valnoRoApiManager);
                                ValnoroUtils.updateExternalRepos(true);
                            }
                        });
                // The start-up flag is cleared once the new manager exists, so later calls return
                // early even if the workspace listing below fails.
                NetworkHelper.setIsAppInit(false);
                try {
                    // the workspaces LaunchActivity took from the cache, now from the server
                    ValnoroUtils.listRoomsByType(apiManager.getSyncedCacheApiClient(), true, false, true, null);
                } catch (ValnoroSDKException e) {
                    // A failed listing is only logged; onPostExecute still refreshes the list.
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Reset on the UI thread, so a later call may start a new run.
                sEndingAppInit = false;
                // the list in front may be another one by now
                android.app.Activity top = CommonExceptionHandler.getForgroundActivity();
                // Falls back to the activity that started the run when the foreground activity is
                // not a list screen.
                AbstractBaseListActivity list = top instanceof AbstractBaseListActivity ? (AbstractBaseListActivity) top : activity;
                // A list that is finishing is not refreshed.
                if (!list.isFinishing())
                    list.refreshContent();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The user passed in the "user_detail" extra, else the one in the cache. */
    static UserDataJson readUserDetails(android.app.Activity activity, android.accounts.Account account) {
        Bundle extras = activity.getIntent().getExtras();
        // A "user_detail" extra wins; otherwise the cached user is read.
        UserDataJson user = extras != null ? (UserDataJson) extras.getSerializable("user_detail") : null;
        if (user == null) {
            try {
                // A failed cache read is logged and null is returned.
                user = ValnoRoComponentManager.getValnoRoApiManager(activity, account).getCacheOnlyApiClient().getUserData();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return user;
    }

    /** Reloads every section: the cached answer first, then the server's when online. */
    public void updateList(boolean forceUiUpdate) {
        // Each section updates with false as its first argument and the caller's forceUiUpdate.
        for (HomePageSectionBaseAdapter<?, ?> section : mSections)
            section.update(false, forceUiUpdate);
        // Offline, no section will finish a web load, so the page is marked loaded now; online,
        // onRefreshDone does this later.
        if (!NetworkHelper.isDataNetworkAvailable(this))
            pageLoaded();
    }

    /** Every section has its answer: the refresh progress and the page's top "Loading" go. */
    private void pageLoaded() {
        hideRefreshProgress(false);
        // Hides the included top "Loading" layout.
        mBinding.included.getRoot().setVisibility(View.GONE);
    }

    public UserDataJson getUserDetails() {
        return mUserDetails;
    }

    public void setSelFolderOrDoc(FolderOrDocument fod) {
        mSelFolderOrDoc = fod;
    }

    public FolderOrDocument getSelFolderOrDoc() {
        return mSelFolderOrDoc;
    }

    public void handleSaveOperationWiFiDialogIfNeeded(FolderOrDocument fod, boolean save) {
        // Instance wrappers delegate to the static helpers with this activity.
        handleSaveOperationWiFiDialogIfNeeded(this, fod, save);
    }

    public void handleSaveOperation(FolderOrDocument fod, boolean save, boolean quiet) {
        handleSaveOperation(this, fod, save, quiet);
    }

    public void addToFavorites(FolderOrDocument fod, boolean star) {
        addToFavorites(this, fod, star);
    }

    /**
     * Marks the item for offline and starts caching; when transfers are held back for Wi-Fi the
     * user may let this one go over the metered network.
     */
    static void handleSaveOperationWiFiDialogIfNeeded(final AbstractBaseListActivity activity, FolderOrDocument fod, boolean save) {
        // Saving goes straight ahead when it is a removal, when there is no network, or when data
        // transfer is not restricted.
        if (!save || !NetworkHelper.isDataNetworkAvailable(activity) || !ValnoroUtils.shouldRestrictInternetDataTransfer(activity)) {
            handleSaveOperation(activity, fod, save, false);
            return;
        }
        // Otherwise the item is marked quietly, without the toast, and the dialog lets the user
        // let the transfer run over the metered network.
        handleSaveOperation(activity, fod, true, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.no_wifi_dialog_title).setMessage(R.string.no_wifi_dialog_text);
        builder.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "transfer" forces the update without Wi-Fi; the dialog cannot be cancelled,
                // so the user must choose a button.
                activity.getBackgroundUpdateManager().forceUpdateNoWifi(true);
            }
        });
        builder.setNegativeButton(R.string.button_wait, null).setCancelable(false).show();
    }

    static void handleSaveOperation(final AbstractBaseListActivity activity, final FolderOrDocument fod, final boolean save, boolean quiet) {
        // The toast appears only for a non-quiet save.
        if (save && !quiet)
            Toast.makeText(activity, activity.getString(R.string.saving_for_offline) + ": " + fod.getName(), Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
                    // Folders pass their id, documents their guid, and only workspaces their room;
                    // the unused arguments stay null.
                    Integer folderId = fod.isFolder() ? fod.getId() : null;
                    String guid = fod.isFolder() ? null : fod.getGuid();
                    String room = fod instanceof WDWorkspace ? fod.getRoom() : null;
                    // the last argument removes the mark
                    cache.markForCache(room, folderId, guid, !save);
                    BackgroundUpdateManager manager = activity.getBackgroundUpdateManager();
                    if (save) {
                        // A null or "0" room caches everything now; any other room caches only
                        // that room.
                        if (fod.getRoom() == null || "0".equals(fod.getRoom()))
                            manager.cacheNow();
                        else
                            manager.cacheNow(fod.getRoom());
                    } else if (fod.isFolder()) {
                        manager.removeFolderFromCache(fod.getRoom(), fod.getId());
                    } else {
                        manager.removeFileFromCache(fod.getGuid());
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and the screen is still refreshed.
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The refresh shows the new offline mark.
                activity.refreshContent();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Stars or un-stars the item in the cache at once and on the server in the background. */
    static void addToFavorites(final AbstractBaseListActivity activity, final FolderOrDocument fod, final boolean star) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    Date now = new Date();
                    // The cache call takes a workspace id as text, a folder id or a document guid,
                    // with the other two null; it runs before the web call, so the local star
                    // stays even if the server call fails.
                    apiManager.getCacheOnlyApiClient().markItemAsFavorite(fod instanceof WDWorkspace ? String.valueOf(fod.getId()) : null,
                            fod instanceof WDFolder ? fod.getId() : null, fod instanceof WDFile ? fod.getGuid() : null, star, now.getTime());
                    // The local object gets the star time, or null when un-starred.
                    fod.SetAddedToFavorites(star ? now : null);
                    MarkItemsStarredJson json = new MarkItemsStarredJson();
                    // The one guid goes into the workspace, folder or document set, matching the
                    // item's type.
                    HashSet<String> guids = new HashSet<>(Collections.singleton(fod.getGuid()));
                    if (fod instanceof WDWorkspace)
                        json.setWorkspaceGuids(guids);
                    else if (fod instanceof WDFolder)
                        json.setFolderGuids(guids);
                    else
                        json.setDocumentGuids(guids);
                    json.setValue(star);
                    apiManager.getWebOnlyApiClient().markItemsStarred(json);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                activity.refreshContent();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Opens a document in the viewer, the video player or, when it cannot be viewed, "open with". */
    static void openDocument(android.app.Activity activity, android.accounts.Account account, FolderOrDocument fod, UserDataJson userDetails) {
        // Streaming is used only for a viewable video that is not in the cache, when the server
        // supports streaming and the item is not audio; a cached video goes to the viewer branch
        // if viewable.
        if (fod.isViewableVideo() && fod.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE
                && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_VIDEO_STREAMING) != null && !fod.isViewableAudio()) {
            VideoActivity.startVideo(fod, activity, account, null);
        } else if (fod.isViewable()) {
            Intent intent = new Intent(activity, HandsetViewerActivity.class);
            intent.putExtra("guid", fod.getGuid());
            intent.putExtra("document-name", fod.getName());
            intent.putExtra("user_detail", userDetails);
            intent.putExtra("document_detail", fod);
            intent.putExtra("workspace", fod.getRoom());
            // From Lollipop on, these flags open the viewer as a separate entry in the recent-apps
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(intent);
        } else {
            // Items that cannot be viewed go to "open with".
            FolderAndDocumentListActivity.openWith(fod, null, activity);
        }
    }

    /** 202: "open with" of the selected item once storage may be written. */
    @Override
    protected void performActionAfterPermissionGranted(int code) {
        super.performActionAfterPermissionGranted(code);
        // Only the open-with request code acts, and only when an item was remembered.
        if (code == FolderAndDocumentListActivity.OPEN_WITH_ACTION && mSelFolderOrDoc != null)
            FolderAndDocumentListActivity.openWith(mSelFolderOrDoc, null, this);
    }

    /** Opens a workspace or folder in its document list, as the home page sections do. */
    static void openFolder(android.app.Activity activity, FolderOrDocument fod, UserDataJson userDetails) {
        // Callers must pass a WDWorkspace or WDFolder; anything else fails the cast below.
        if (fod instanceof WDWorkspace) {
            WDWorkspace workspace = (WDWorkspace) fod;
            // Capabilities are passed as their toString form, or null when absent.
            FolderAndDocumentListActivity.startActivity(activity, workspace.getWorkspaceId(), null, null, workspace.getName(), null, null, userDetails, false, false,
                    workspace.getWorkspaceCapabilities() == null ? null : workspace.getWorkspaceCapabilities().toString());
        } else {
            WDFolder folder = (WDFolder) fod;
            FolderAndDocumentListActivity.startActivity(activity, folder.getRoom(), String.valueOf(folder.getId()), null, folder.getName(), "", null, userDetails, false, false,
                    folder.getFolderCapabilities() == null ? null : folder.getFolderCapabilities().toString(), folder.getCmisFolder(), folder.getGuid());
        }
    }

    @Override
    public void onItemClicked() {
        closeDrawer();
    }

    @Override
    public void onShowAll(String tag, int titleResId, boolean ascending) {
        // The shared-with-me tag opens its own screen; any other tag, such as the
        // read-acknowledgement section's id, opens the document list with the tag in the workspace
        // position.
        if ("shared_with_me".equals(tag)) {
            Intent intent = new Intent(this, SharedWithMeListActivity.class);
            intent.putExtra("user_detail", mUserDetails);
            startActivity(intent);
        } else {
            FolderAndDocumentListActivity.startActivity(this, tag, null, null, getString(titleResId), null, null, mUserDetails, false, false);
        }
    }

    @Override
    public void onRefreshDone() {
        // Returns while any section has not finished its web load and the network is up. For
        // example, with four sections online and three done, the page stays loading; offline, the
        // loop never returns early.
        for (HomePageSectionBaseAdapter<?, ?> section : mSections) {
            if (!section.isFinishedWebLoad() && NetworkHelper.isDataNetworkAvailable(this))
                return;
        }
        pageLoaded();
    }

    @Override
    public void onHandleViewOrDownloadDocumentWifiCheck(FolderOrDocument folderOrDocument) {
        // Remembered so "open with" can be retried after a permission grant.
        mSelFolderOrDoc = folderOrDocument;
        openDocument(this, getAccount(), folderOrDocument, mUserDetails);
    }

    @Override
    public void refreshContent() {
        // Refreshes force a UI update, unlike the plain updateList(false) calls.
        updateList(true);
    }

    @Override
    protected void asyncRefreshList() {
        updateList(true);
    }

    @Override
    public ListAdapter getListAdapter() {
        // Sections have their own adapters, so there is no single list adapter.
        return null;
    }

    @Override
    public void onListItemClick(int position) {
    }

    @Override
    public void offLineSaveRemove(Object obj, boolean save) {
        // Only FolderOrDocument objects are saved or removed; anything else is ignored.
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
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode mode) {
        // Once the files are prepared, the UI is rebuilt.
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
}
