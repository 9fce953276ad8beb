package com.valnoro.android.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List screen for the folders and documents of one workspace or filtered view. It handles saving
 * items for offline use and removing them from it, and builds the options menu (search, plus and
 * more items) from the workspace, the folder capabilities, the selection mode and the network
 * state.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener,
        GDStateListener, WifiReceiver.WifiStateReceiverListener {
    private String	                            mFolder;
    private WorkspaceInfoJson 						mWorkspaceInfo;
    private String                              mWorkspace;
    private String                              mFolderCapabilities;

    private FolderAndDocumentListAdapter        mAdapter;
    private DocumentSearchBar                   mSearchView;
    private ImageView                           mSearchCloseBtn;
    private Drawable                            mSearchCloseBtnDrawable;
    private Context                             mContext;
    private List<FolderOrDocument>              mSellectedFoldersOrDocs;
    private Boolean mSave_or_Remove_AllSelected;

    /**
     * With ignoreWiFi true, the user must confirm wiping the cached copy before anything is
     * removed. With it false, removal starts at once. The dialog is not cancelable, so one of its
     * two buttons always runs.
     */
    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod, boolean ignoreWiFi) {

        if (ignoreWiFi) {

            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.confirm_wipe_cache_message)
                    .setPositiveButton(R.string.confirm_wipe_cache_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // False marks the last bulk operation as a removal; the save path sets
                            // it to true.
                            mSave_or_Remove_AllSelected = false;
                            handleRemoveItemFromOfflineTask(selectedFod);
                            mAdapter.getContextMenuDialog().dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before toggle(), because toggling a SwitchCompat notifies its
                            // change listener and the flag must already be in place when that
                            // happens.
                            mDontShowWifiDialog = true;
                            SwitchCompat switchCompat = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch);
                            // The user declined, so the row switch is flipped back to match the
                            // item's unchanged offline state.
                            switchCompat.toggle();
                            mAdapter.getContextMenuDialog().dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else
            handleRemoveItemFromOfflineTask(selectedFod);
    }

    /**
     * A null selectedFod means the whole multi-selection. The selection is copied in onPreExecute,
     * on the UI thread, so the background loop keeps its own list even after
     * mSellectedFoldersOrDocs is cleared or set to null.
     */
    private void handleRemoveItemFromOfflineTask(final FolderOrDocument selectedFod){
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
                selectedFoldersOrDocs = new ArrayList<>();
                if (selectedFod != null) {
                    selectedFoldersOrDocs.add(selectedFod);
                } else {
                    for (int i=0; i<mSellectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                        selectedFoldersOrDocs.add(fod);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                for (int i=0; i<selectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    // Each item is checked again, and disallowed items are skipped without notice.
                    // A failure on one item is logged and the loop goes on to the next.
                    if (isActionAllowed(selectedFod, ItemActionType.REMOVEOFFLINE, null, null)) {
                        try {
                            if (selectedFod.isFolder()) {
                                // Folders are keyed by id and files by guid. The final argument is
                                // true on removal and false when saving.
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFod.getId(), null, true);
                                backgroundUpdateManager.removeFolderFromCache(selectedFod.getRoom(), selectedFod.getId());
                            } else {
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, selectedFod.getGuid(), true);
                                backgroundUpdateManager.removeFileFromCache(selectedFod.getGuid());
                            }

                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mAdapter == null) {return;}

                for (int i=0; i<selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    // Removal passes null as the offline state; the save path passes false.
                    mAdapter.setOffline(selectedFod, null);
                }
                refreshLeftPane();
                // In the offline-only list, removed items must disappear, so the list is fetched
                // again and repopulated. Other lists only need the per-item flag set above.
                if (isAllOfflineFilesOnly()){
                    List<FolderOrDocument> list = mAdapter.refreshList(false).getItems();
                    mAdapter.repopulate(list);
                }
            }
        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void handleSaveOperation(FolderOrDocument fod) {
        handleSaveOperationWiFiDialogIfNeeded(fod, true);
    }


    /**
     * If there is no data network, or transfer is not restricted, the save runs directly.
     * Otherwise it is queued without the toast, and a no-WiFi dialog is shown. The dialog offers
     * only Wait when both the OS background restriction and the download_only_via_wifi preference
     * apply; the preference counts as true when unset. In every other case the dialog also offers
     * Transfer.
     */
    private void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument fod, boolean ignoreWiFi) {
        if (!NetworkHelper.isDataNetworkAvailable(this)
                || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            handleSaveOperation(fod, ignoreWiFi);
        }
        else {
            // The items are marked before the dialog appears, so choosing Wait still leaves them
            // queued. Transfer only forces the background update to run without WiFi.
            handleSaveOperation(fod, false);
            SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);
            boolean downloadOnlyViaWifi = sharedPreferences.getBoolean("download_only_via_wifi", Boolean.TRUE);
            boolean osSettingsForceWifi = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            CharSequence noWifiDialogMessage = getText(R.string.no_wifi_dialog_text);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_wifi_dialog_title))
                    .setMessage(noWifiDialogMessage);

            if (osSettingsForceWifi && downloadOnlyViaWifi) {
                noWifiDialogMessage = getText(R.string.no_wifi_wait_only_dialog_text);
                builder.setMessage(noWifiDialogMessage);
            }
            else {
                builder.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backgroundUpdateManager.forceUpdateNoWifi(true);
                        FolderAndDocumentListActivity.this.getAdapter().notifyDataSetChanged();
                    }
                });
            }
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.button_wait), null);
            builder.show();
        }
    }

    /**
     * A null selectedFod means the current multi-selection. Items failing the SAVEOFFLINE check
     * are dropped. If nothing is left, the context menu is dismissed (only when ignoreWiFi) and
     * nothing else happens.
     */
    private void handleSaveOperation(FolderOrDocument selectedFod, boolean ignoreWiFi) {
        List<FolderOrDocument> selectedFoldersOrDocs = new ArrayList<>();

        if (selectedFod != null) {
            if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null)) {
                selectedFoldersOrDocs.add(selectedFod);
            }
        } else {
            for (int i=0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                if (isActionAllowed(fod, ItemActionType.SAVEOFFLINE, null, null)) {
                    selectedFoldersOrDocs.add(fod);
                }
            }
        }

        if (selectedFoldersOrDocs.size() == 0) {
            if (ignoreWiFi) {mAdapter.getContextMenuDialog().dismiss();}
            return;
        }

        // Toast and flag only on the direct path. One item is shown by name; for example, 3 items
        // fill the multi-item text with "3".
        if (ignoreWiFi) {
            if (selectedFoldersOrDocs.size() == 1) {
                Toast toast = Toast.makeText(this,
                        getString(R.string.saving_for_offline) + ": " + selectedFoldersOrDocs.get(0).getName(),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this,
                        getString(R.string.saving_for_offline_multi_items, String.valueOf(selectedFoldersOrDocs.size())),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            mSave_or_Remove_AllSelected = true;
        }
        // For a single item the selection field is null, so the filtered list is used. For a
        // multi-selection the full selection is passed, and the task checks each item again.
        if (mSellectedFoldersOrDocs == null){mSellectedFoldersOrDocs = selectedFoldersOrDocs;}

        handleSaveOperationTask(mSellectedFoldersOrDocs);
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        // The task already holds the list object, so clearing the field here does not change what
        // it processes.
        mSellectedFoldersOrDocs = null;
    }


    /**
     * Null list: no task is started.
     */
    private void handleSaveOperationTask(final List<FolderOrDocument> sellectedFoldersOrDocs) {
        if (sellectedFoldersOrDocs == null) {return;}

        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {}

            @Override
            protected Void doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());

                // A set, so each room is refreshed once. For example, three files in room "12" and
                // one in room "7" give two cacheNow calls.
                Set<String> cacheNowRoomsList = new HashSet<>();

                for (int i=0; i<sellectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument selectedFod = sellectedFoldersOrDocs.get(i);
                    if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null)) {
                        try {
                            valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFod.isFolder()?selectedFod.getId():null, selectedFod.isFolder()?null : selectedFod.getGuid(),false);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            // A failed mark ends the task: later items are not marked and no
                            // cacheNow call is made.
                            return null;
                        }
                        // Adapter changes must run on the UI thread; doInBackground does not.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedFod.isFolder()) {
                                    mAdapter.setOffline(selectedFod, false);
                                } else {
                                    mAdapter.setOffline(selectedFod, false);
                                }
                            }
                        });
                        cacheNowRoomsList.add(selectedFod.getRoom());
                    }
                }

                for (String room: cacheNowRoomsList) {
                    // Room "0" gets the general cacheNow(); every other room gets the
                    // room-specific call.
                    if (room.equals("0")) {
                        backgroundUpdateManager.cacheNow();
                    } else {
                        backgroundUpdateManager.cacheNow(room);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshLeftPane();
            }
        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Called with a null menu, this reuses the menu stored in lastMenu. While the adapter is not
     * set, building is deferred by storing the menu in lastMenu. It returns early while mMenu has
     * never been inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menu==null && lastMenu!=null){
            menu = lastMenu;
            lastMenu = null;
        }
        if(mAdapter==null){
            showMultiSelectionActionBar(false , 0);
            lastMenu = menu;
            getSupportActionBar().setHomeButtonEnabled(true);
        }else {
            inflateMenu(menu);
            showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
        }
        if (mMenu == null) {return true;}

        mMenu.findItem(R.id.action_location_indicator).setVisible(mWorkspace != Constants.SEARCH_REQUEST && !isInRoot());

        if (isInbox() || isSentItems()) {
            try {
                MenuItem saveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem removeOffline = mMenu.findItem(R.id.remove_offline);
                saveOffline.setTitle(getString(R.string.mark_for_offline_access));
                removeOffline.setTitle(getString(R.string.remove_for_offline_access));
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                Pair pair =(valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline());
                // The pair holds the inbox flag first and the sent-items flag second. Exactly one
                // of save or remove is made visible. Any exception leaves both as the menu
                // resource defines them.
                boolean isMarked = isInbox() ? (Boolean) pair.first : (Boolean)pair.second;
                if (! isMarked) {
                    saveOffline.setVisible(true);
                } else {
                    removeOffline.setVisible(true);
                }
            } catch (Exception e) {
            }

        }

        if(isRecentFilesOnly()){
            mMenu.findItem(R.id.clear_recent).setVisible(true);
            mMenu.findItem(R.id.sort).setVisible(false);
        }

        return true;
    }


    /**
     * True only while the search view is expanded, its action view has focus, and the query is
     * non-empty.
     */
    public boolean hasActiveSearch() {
        if ((mSearchView != null) && (mMenu != null)) {
            MenuItem searchItem = mMenu.findItem(R.id.action_search);
            if (searchItem == null) {
                return false;
            }
            CharSequence searchQuery = mSearchView.getQuery();
            return searchItem.isActionViewExpanded() && searchItem.getActionView() != null &&
                    searchItem.getActionView().hasFocus() && searchQuery != null && searchQuery.length() > 0;
        }
        return false;
    }


    /**
     * Expands the search item, puts the query in, and submits it (second argument true). Requires
     * the menu to be inflated.
     */
    private void setSearch(String searchQuery) {
        if ((mSearchView != null) && (mMenu != null)) {
            MenuItem searchItem = mMenu.findItem(R.id.action_search);
            searchItem.expandActionView();
            searchItem.getActionView().requestFocus();
            mSearchView.setQuery(searchQuery, true);
            mSearchView.clearFocus();
        }
    }


    /**
     * An empty query leaves the button disabled and drawn transparent rather than removed. A
     * non-empty query shows mSearchCloseBtnDrawable.
     */
    private void updateSearchCloseButtonState() {
        if (mSearchCloseBtn == null) {
            return;
        }
        String searchQuery = mSearchView.getQuery().toString();
        if (searchQuery.isEmpty()) {
            mSearchCloseBtn.setEnabled(false);
            mSearchCloseBtn.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mSearchCloseBtn.setEnabled(true);
            mSearchCloseBtn.setImageDrawable(mSearchCloseBtnDrawable);
        }
    }

    /**
     * A null menu is ignored. menu.clear() throws away every item, including the search action
     * view, so the expanded-search guard below must stay ahead of it.
     */
    private void inflateMenu(Menu menu) {
        if (menu == null) {return;}

        if ((mMenu != null) && (mMenu.findItem(R.id.action_search) != null) && (mMenu.findItem(R.id.action_search).isActionViewExpanded())) {
            return; // Keep the current menu while the search view is expanded.
        }

        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.folder_list_menu, menu);
        mMenu = menu;

        MenuItem moreItem = mMenu.findItem(R.id.action_more);
        MenuItem searchItem = mMenu.findItem(R.id.action_search);
        MenuItem plusItem = mMenu.findItem(R.id.action_plus);

        // folder_list_menu must give action_more a submenu containing select.
        MenuItem selectItem = moreItem.getSubMenu().findItem(R.id.select);

        //Advanced Search
        boolean advancedSearchMode = false;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType()) {
            advancedSearchMode = true;
        }

        boolean isSearchVisible = true;
        boolean isNetworkOn = NetworkHelper.isDataNetworkAvailable(this);

        // Filtered lists can be searched offline; all other lists need a data network.
        isSearchVisible = ( (isInFilteredList()) ? true : isNetworkOn);
        if (mAdapter.getCount() == 0) {isSearchVisible = false;} // Cannot search in an empty folder.

        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
            if (inSearchMode() || "-4".equals(mWorkspace)) {isSearchVisible = false;} // When in search mode, we do not allow to issue another search.
        }

        ValnoroUtils.setMenuIconState(isSearchVisible, searchItem, advancedSearchMode);

        //Config menu items
        if (mWorkspace == Constants.SEARCH_REQUEST) {
            searchItem.setVisible(false);
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo,
                    true, false, null, mAdapter.getSelectedItems().size(), advancedSearchMode);
        } else {
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo,
                    false, isExchange(mWorkspace), isInRoot() ? mWorkspace:null, mAdapter.getSelectedItems().size(), advancedSearchMode);
        }

        if ((mWorkspace != Constants.SEARCH_REQUEST) || advancedSearchMode) { //If we are inside Search Results folder, don't add search to the ActionBar
            if (mSearchView == null) {
                // The DocumentSearchBar is created once and retained on later inflations.
                mSearchView = new DocumentSearchBar(this, getValnoRoAPIClient(), mMenu, getSupportActionBar().getThemedContext(), searchItem, mFolder, mWorkspace, mUserDetails);
                // Always shown in the action bar, and collapsible to its icon.
                searchItem.setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

                if (ValnoroUtils.isTablet(mContext)) {
                    // On tablets the search bar may grow to the full available width.
                    mSearchView.setMaxWidth(Integer.MAX_VALUE);
                }
            }
            moreItem.setVisible(getFolderSelectionMode() == FolderSelectionMode.NONE);
            if ("-5".equals(mWorkspace)) {
                mMenu.findItem(R.id.clear_recent).setVisible(true);
                MenuItem sortItem = mMenu.findItem(R.id.sort);
                sortItem.setVisible(false);
            }
        }

        //Advanced Search
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
            if (searchItem != null) {
                View ActionView = searchItem.getActionView();
                if (ActionView instanceof ViewGroup) {
                    trimChildMargins((ViewGroup) ActionView);
                }
            }
        }
        if (advancedSearchMode) {
            configSearchView(searchItem);
        }

        // The later checks only hide search, never show it again. It stays hidden during a
        // selection, in CMIS workspaces, in move, upload and create modes, and in the
        // pending-acknowledgement and favorites lists.
        searchItem.setVisible(!mAdapter.hasSelections());
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) ||
                getFolderSelectionMode() == FolderSelectionMode.MOVE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) {
            searchItem.setVisible(false);
        }
        if (isPendingAcknowledgementFilesOnly()) {
            searchItem.setVisible(false);
        }
        if (isFavoriteFilesOnly()) {
            searchItem.setVisible(false);
        }

        // From here isNetworkOn also gates the plus item. Outside move and upload it is forced
        // true whatever the connectivity. The capabilities are one string, searched by substring.
        if (getFolderSelectionMode() != FolderSelectionMode.MOVE && getFolderSelectionMode() != FolderSelectionMode.UPLOAD) {
            isNetworkOn = true;
        } else if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
            // Moving requires the folder's MOVE_DOCS_FOLDERS capability
            if (mFolderCapabilities != null && mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0) {
                isNetworkOn = false;
            }
        }

        // Any capability string without CRU_FOLDERS turns the flag off, overriding the earlier
        // assignments.
        if (mFolderCapabilities != null) {
            int capability = -1;
            capability = mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString());
            if (capability < 0) {
                isNetworkOn = false;
            }
        }

        // Inbox and sent items also need a live data network.
        if ((isInbox() || isSentItems())) {
            if (!NetworkHelper.isDataNetworkAvailable(this))
                isNetworkOn = false;
        }

        boolean isUploadAllowed = false;
        if (mFolderCapabilities != null) {
            isUploadAllowed = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) > 0;
        }

        // An Exchange workspace that can send always gets an enabled plus icon.
        ValnoroUtils.setMenuIconState(isNetworkOn || isUploadAllowed, plusItem);
        if (isExchange(mWorkspace) && mBottomMenuCanSend) {
            ValnoroUtils.setMenuIconState(true, plusItem);
        }

        // Plus is hidden during a selection, without a workspace, and in filtered lists. It is
        // also hidden when nothing can be created, sent or uploaded, or in Exchange create and
        // upload modes.
        boolean displayPlusBtn = !mAdapter.hasSelections() && mWorkspace != null && !isInFilteredList();

        if ((!mBottomMenuCanCreate && !mBottomMenuCanSend && !mCanUploadToWorkspace) || (isExchange(mWorkspace) && (getFolderSelectionMode() == FolderSelectionMode.CREATE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD))) {
            displayPlusBtn = false;
        }

        if (!isExchange(mWorkspace)) { // We want to keep Plus button visible when within Exchange WS !
            displayPlusBtn = displayPlusBtn && (isNetworkOn || isUploadAllowed);
        }

        plusItem.setVisible(displayPlusBtn);

        // More is enabled only when the list has at least two items.
        ValnoroUtils.setMenuIconState(mAdapter.getCount() > 1, moreItem);
        selectItem.setTitle(mAdapter.hasSelections() ? R.string.clear_selection : R.string.select_folders_or_documents);

        mMenu.findItem(R.id.action_location_indicator).setVisible((mWorkspace != Constants.SEARCH_REQUEST) && !isInRoot());
        setSelectAllVisibility();

        // Same offline toggle as for inbox and sent items in onCreateOptionsMenu, applied here to
        // any Exchange workspace.
        if ( isExchange(mWorkspace)) {
            try {
                MenuItem saveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem removeOffline = mMenu.findItem(R.id.remove_offline);
                saveOffline.setTitle(getString(R.string.mark_for_offline_access));
                removeOffline.setTitle(getString(R.string.remove_for_offline_access));
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                Pair pair =(valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline());
                boolean isMarked = isInbox() ? (Boolean) pair.first : (Boolean)pair.second;
                if (! isMarked) {
                    saveOffline.setVisible(true);
                } else {
                    removeOffline.setVisible(true);
                }
            } catch (Exception e) {
            }

        }

    }
}
