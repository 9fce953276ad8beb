/*
 * Fills the workspace list screen and keeps it current with the server. The constructor starts a
 * ReloadUserDetailTask in the background; its listener stores the user details and result code,
 * then either rebuilds the rows through repopulateData or routes the error to dialogs and
 * handlers. repopulateData takes the workspaces held by ValnoroSingleton, narrows them to the
 * drawer item chosen in getAllWorkspacesFiltered, sorts them and adds them as rows.
 * mRefreshHandler runs on the main thread and reloads cached roles, external repositories and
 * workspaces, or patches one row's file count. The static isActionAllowed checks decide which
 * entries prepareRowDialog shows in a row's menu dialog, and each entry is wired to the activity's
 * click listener.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ContentRefreshListener;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.ListPermittedGroupsActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity.ItemActionType;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.DocumentCountHelper;
import com.valnoro.android.async.ReloadUserDetailTask;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are WorkspaceInfoJson items. mContext, mContextMenuDialog, the selection helpers and
 * initSwipeOnRow are used here but not declared, so they come from WDBaseListAdapter. Several
 * paths cast mContext to WorkspaceListActivity, so this adapter expects to be hosted by that
 * activity.
 */
public class WorkspaceListAdapter extends WDBaseListAdapter<WorkspaceInfoJson> {
    // holds the reload user details task for the page
    private ReloadUserDetailTask mGetUserDetailTask = null;
    // holds the reload user details task listener
    private ReloadUserDetailTask.ReloadDataTaskListener mGetUserDetailTaskListener = null;
    // hold the api client
    private ValnoRoAPIClient mValnoRoAPIClient;
    // context menu prepare listener
    private View.OnClickListener mContextMenuClickListener;
    /**
     * The last ResultCode passed to the reload listener's onFinished. It is stored before any
     * branching, so it can hold an error code or null as well as SUCCESS.
     */
    private ResultCode mServerErrorCode;
    // cache the user details for quick reassigning logic
    private UserDataJson mUserDetails;
    // flag to indicate if an error has occurred
    private boolean isErrorOccured = false;
    /**
     * Created in the constructor with this adapter and the client's account.
     * OnFolderStructureUpdated invalidates per-folder counts through it, and callers reach it
     * through getDocumentCountHelper.
     */
    private DocumentCountHelper mDocumentCountHelper;
    /**
     * Told onRefreshStart(true) at construction and onRefreshCompleted after a successful reload.
     * Only some error paths call onRefreshCompleted, so on the others the refresh is never
     * reported as complete.
     */
    private ContentRefreshListener mContentRefreshListener;
    /**
     * Upper bound on the rows getCount reports, set by updateWorkspaceCount. Any value of 0 or
     * below, including this initial -1, means there is no cap.
     */
    private int mSavedWorkspaceCount = -1;
    /**
     * Added to the cap in getCount. The field is private and nothing in this class reassigns it,
     * so the cap is mSavedWorkspaceCount alone.
     */
    private int mSavedWorkspacecountOffset = 0;

    /**
     * The row holder and item from the most recent menu click, both set in myOnClicked.
     * RenameWorkspaceView uses them to show a new name without rebinding the whole list.
     */
    private ViewHolder mLastClickedView;
    private WorkspaceInfoJson mLastClickedItem = null;

    /**
     * Bound to the main looper, so the adapter and list view can be touched safely from here even
     * though ReloadUserDetailTask, which is handed this handler, runs in the background. Only
     * messages that carry a data Bundle do any work.
     */
    private Handler mRefreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg != null && msg.getData() != null) {
                ItemListJson itemListJson = null;
                try {
                    // Workspace roles are read from the cache-only client, so no network call
                    // happens here. A ValnoroSDKException is logged and itemListJson stays null.
                    itemListJson = ValnoRoComponentManager.getValnoRoApiManager(mContext, mValnoRoAPIClient.getAccount()).getCacheOnlyApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // The singleton's roles are replaced only when the cache returned a list with
                // items, so a failed read keeps the earlier roles.
                if(itemListJson != null && itemListJson.getItems() != null){
                    ValnoroSingleton.setOrganizationWorkspaceRoles(itemListJson);
                }

                try {
                    ListSimpleDataExternalRepositoriesSettingsJson requestJson = new ListSimpleDataExternalRepositoriesSettingsJson();
                    // Servers that report MULTIPLE_EXTERNAL_REPOSITORY_TYPES get a set of types:
                    // CMIS and GEMS_CIFS every time, plus others for each capability flag present.
                    // For example, with only the SharePoint/OneDrive flag the set is CMIS,
                    // GEMS_CIFS, GEMS_ONE_DRIVE, GEMS_SHAREPOINT, GEMS_SHAREPOINT_ONLINE and
                    // SHAREPOINT_V30.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES) != null) {
                        Set<ExternalRepositoryType> externalRepositoryTypes = new HashSet<ExternalRepositoryType>();
                        externalRepositoryTypes.add(ExternalRepositoryType.CMIS);
                        externalRepositoryTypes.add(ExternalRepositoryType.GEMS_CIFS);

                        if (ServerDependentValues.serverSupportsGEMSCMISConnector()) {
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS);
                        }

                        if (ServerDependentValues.serverSupportsGEMSCMISOnlineConnector()) {
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS_ONLINE);
                        }

                        if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE) != null) {
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_ONE_DRIVE);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT_ONLINE);
                            externalRepositoryTypes.add(ExternalRepositoryType.SHAREPOINT_V30);
                        }
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null) {
                            externalRepositoryTypes.add(ExternalRepositoryType.IMANAGE);
                        }
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX) != null) {
                            externalRepositoryTypes.add(ExternalRepositoryType.DROPBOX);
                        }
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD) != null) {
                            externalRepositoryTypes.add(ExternalRepositoryType.IMANAGE_CLOUD);
                        }

                        requestJson.setExternalRepositoryTypes(externalRepositoryTypes);
                    } else {
                        // Without the multiple-types flag, the request asks for the single CMIS
                        // type.
                        requestJson.setExternalRepositoryType(ExternalRepositoryType.CMIS);
                    }

                    // The cached external repositories replace the singleton's copy. Any exception
                    // in building or running the request is logged and leaves the singleton as it
                    // was.
                    ValnoroSingleton.setExternalRepositories(
                            ValnoroUtils.listExternalRepositories(ValnoRoComponentManager.getValnoRoApiManager(mContext,
                                    mValnoRoAPIClient.getAccount())
                                    .getCacheOnlyApiClient(), requestJson));
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // If refreshing the workspaces in the singleton reports a change, every row is
                // rebuilt. Only when nothing changed does a "filesCount" message patch a single
                // row, so a count arriving together with a changed workspace list is dropped in
                // favour of the full rebuild.
                if(ValnoroUtils.updateWorkspacesInSingleton(mContext, mValnoRoAPIClient.getAccount(), true)){
                    repopulateData();
                }else if (msg.getData().containsKey("filesCount")){
                    Integer offlineCount = msg.getData().getInt("filesCount");
                    String workspaceId = msg.getData().getString("workspaceId");

                    // The workspace is looked up in the singleton by the message's "workspaceId".
                    // getPosition returns -1 when that object is not a row of this adapter, and
                    // then nothing is updated.
                    WorkspaceInfoJson currentWorkspace = ValnoroSingleton.getWorkspace(workspaceId);
                    int index = WorkspaceListAdapter.this.getPosition(currentWorkspace);
                    if (index > -1) {
                    WorkspaceInfoJson currentItem = WorkspaceListAdapter.this.getItem(index);
                    currentItem.setTotalFilesCount(offlineCount);
                    ListView listView = ((WorkspaceListActivity)mContext).getListView();
                    // The adapter index becomes a child index of the ListView by subtracting the
                    // first visible position; for example, index 7 with first visible 5 is child
                    // 2. getChildAt returns null for off-screen rows, so getView inflates a
                    // detached row instead. The new count is still saved on the item and shows at
                    // the next normal bind.
                    int itemPosition = index - listView.getFirstVisiblePosition();
                    View currentListView = listView.getChildAt(itemPosition);

                    View listRow = WorkspaceListAdapter.this.getView(index, currentListView, listView);
                    listRow.refreshDrawableState();
                    }
                }
            }

            // Logged for every message, including ones with no data.
            WDLog.getLog().debug(getClass(), "Message received!!!");
        }

    };
    private DrawerItem mWorkspaceDrawerFilterItem;

    public DocumentCountHelper getDocumentCountHelper() {
        return mDocumentCountHelper;
    }

    /**
     * Child views of one rowlayout row, found once in createViewHolder and stored as the row's tag
     * so later binds skip findViewById. getView colours rows from the adapter's
     * isSelected(position), not from this holder's isSelected flag.
     */
    public static class ViewHolder {
        final LinearLayout icon;
        final TextView name;
        final TextView documentCount;
        final ImageView btnShowMenu;
        final ImageView imgDwnloadStatus;
        final TextView savingForOffline;
        public ImageView imgFavorites;
        boolean isSelected;

        public ViewHolder(LinearLayout icon, TextView name, TextView documentCount, ImageView btnShowMenu, ImageView imgDwnloadStatus, TextView savingForOffline, ImageView imgFavorites) {
            this.icon = icon;
            this.name = name;
            this.documentCount = documentCount;
            this.btnShowMenu = btnShowMenu;
            this.imgDwnloadStatus = imgDwnloadStatus;
            this.savingForOffline = savingForOffline;
            this.imgFavorites = imgFavorites;
            isSelected = false;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }

    }


    /**
     * The context must be an AbstractBaseListActivity, because it is cast for super, and
     * refreshListener must not be null, because it is called right away. Construction reports a
     * refresh start, builds the reload listener, and starts the first ReloadUserDetailTask on the
     * thread pool with repopulate set to true.
     */
    public WorkspaceListAdapter(Activity context, ValnoRoAPIClient valnoRoAPIClient, ContentRefreshListener refreshListener, View.OnClickListener contextMenuClickListener) {
        // invoking super
        super((AbstractBaseListActivity) context, R.layout.rowlayout);
        this.mValnoRoAPIClient = valnoRoAPIClient;
        this.mContextMenuClickListener = contextMenuClickListener;
        mDocumentCountHelper = new DocumentCountHelper(context,valnoRoAPIClient.getAccount(),this);
        mContentRefreshListener = refreshListener;
        mContentRefreshListener.onRefreshStart(true);
        // Receives the outcome of each ReloadUserDetailTask, from the constructor or from
        // updateList. All branches share the adapter fields set at its top.
        mGetUserDetailTaskListener = new ReloadUserDetailTask.ReloadDataTaskListener() {

            @Override
            public void onFinished(Boolean repopulateData, boolean isError, ResultCode code,
                                   UserDataJson userData, boolean forceReload) {

                // Stored before any branching, so isErrorOccured() and mUserDetails reflect the
                // latest reload even when it failed. repopulateData does nothing while
                // mUserDetails is null.
                isErrorOccured = isError;
                mServerErrorCode = code;

                mUserDetails = userData;

                // When isError is false, code is dereferenced without a null check, so the task
                // must supply a code on every non-error result. A success with null userData
                // neither rebuilds the rows nor calls onRefreshCompleted.
                if (!isError && code.equals(ResultCode.SUCCESS)) {
                    if (userData != null) {
                        populateWorkspace(repopulateData);
                        mContentRefreshListener.onRefreshCompleted();
                    }

                } else if (isError) {
                    // The error codes are tested in order, and the first match decides.
                    // INVALID_OAUTH_GRANT returns with no UI at all; ACCOUNT_ERROR or CREDS_ERROR
                    // go to handleInvalidAccount; expired licence and disallowed device type open
                    // their own dialogs. Each of these returns before onRefreshCompleted.
                    if (code != null && code.equals(ResultCode.INVALID_OAUTH_GRANT)) {
                        return;
                    } else if (code != null && (code.equals(ResultCode.ACCOUNT_ERROR) ||
                            code.equals(ResultCode.CREDS_ERROR))) {
                        CommonExceptionHandler.handleInvalidAccount(mContext,
                                mValnoRoAPIClient.getAccount());
                        return;
                    } else if (code != null && code.equals(ResultCode.UNKNOWN_DATA_POPULATION_ERROR)) {
                        // Of the named codes, only this one falls through to onRefreshCompleted
                        // after it has been handled.
                        CommonExceptionHandler.handleUnexpectedError(mContext, code);
                    } else if (code != null && code.equals(ResultCode.ORG_LICENSE_EXPIRED)) {
                        showOrgLicenseExpiredDialog();
                        return;
                    } else if (code != null && code.equals(ResultCode.DEVICE_TYPE_NOT_ALLOWED)) {
                        showDeviceTypeNotAllowedDialog();
                        return;
                    }
                    else if ((NetworkHelper.isDataNetworkAvailable(mContext)) && ValnoRoAccountManager.isOAuthAccount(mContext, ValnoRoAccountManager.getActiveAccount(mContext))) {
                        return;
                    }
                    else if (CommonExceptionHandler.handleError(mContext, code, null) != null)

                        return;

                    // Reached only for UNKNOWN_DATA_POPULATION_ERROR or when
                    // CommonExceptionHandler.handleError returned null.
                    mContentRefreshListener.onRefreshCompleted();
                }
            }

            // With repopulateData true the rows are rebuilt. Otherwise a server-error dialog
            // opens, and dismissing it finishes the activity only when getAllWorkspacesFiltered
            // returns null.
            private void populateWorkspace(Boolean repopulateData) {

                        if (repopulateData) {
                            repopulateData();
                        } else {
                            showMessage(WorkspaceListAdapter.this,
                                    mContext.getResources().getString(R.string.serverErrorMessage),
                                    mContext.getString(R.string.label_dissmiss));
                        }

            }

            // Passes true to hideRefreshProgress when no data network is available.
            @Override
            public void onBackgroundJobDone() {
                ((WorkspaceListActivity) mContext).hideRefreshProgress(
                        !NetworkHelper.isDataNetworkAvailable(mContext));
            }


        };


        // initialize the reloading user details task
        mGetUserDetailTask = new ReloadUserDetailTask(mGetUserDetailTaskListener,
                ValnoRoComponentManager.getValnoRoApiManager(), this.mValnoRoAPIClient,
                mContext, true, mRefreshHandler);
        //get user data as backgroud thread
        mGetUserDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Each bind colours the row by selection, fills it through one of three setHolderFor methods
     * picked by id, and then sets the menu button, offline indicator, favourite star and swipe.
     * Views are recycled, so every branch sets visibility both ways rather than assuming a fresh
     * layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated without a parent, and its ViewHolder is built once and kept as the
        // view's tag. Recycled views reuse that tag.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.rowlayout, null);

            convertView.setTag(createViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        //get user item
        final WorkspaceInfoJson item = getItem(position);

        // Selected rows get the light-yellow background. Unselected rows must be reset to
        // transparent, or a recycled selected view would keep its colour.
        if (isSelected(position)) {
            // View is selected, set the background color
            convertView.setBackgroundColor(
                    mContext.getResources().getColor(R.color.color_yellow_light));
        } else {
            // View is not selected, set the background to transparent
            convertView.setBackgroundColor(
                    mContext.getResources().getColor(android.R.color.transparent));
        }

        // set the workspace name / description ("-1" is the inbox, "-2" the sent items)
        if (item.getId().equals("-1")) {
            // Id "-1" is bound as the inbox row and "-2" as the sent-items row; every other id is
            // bound as a normal workspace.
            setHolderForInbox(holder, item);
        } else if (item.getId().equals("-2")) {
            setHolderForSentItems(holder, item);
        } else {
            setHolderForWorkspace(holder, item);
        }

        // The overflow menu shows only outside folder-selection mode and while no rows are
        // multi-selected. The item is kept both as the button's tag and in the click closure.
        if ((item != null) &&
                (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.NONE) &&
                (!this.hasSelections())) {
            holder.btnShowMenu.setVisibility(View.VISIBLE);
            holder.btnShowMenu.setTag(item);
            holder.btnShowMenu
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Climbing three parents from the button reaches the row view whose
                            // tag is the ViewHolder that myOnClicked reads. This depends on how
                            // deeply rowlayout nests the button.
                            View convertView = (View)v.getParent().getParent().getParent();
                            myOnClicked(convertView.getContext(), convertView, item);

                        }
                    });
        } else {
            holder.btnShowMenu.setVisibility(View.GONE);
        }

        // The item's map entry "cacheStatus" holds a CacheStatus name. The indicator shows only
        // for AVAILABLE_IN_CACHE or IN_PROGRESS; any other status, or no map or entry, hides both
        // the icon and the text.
        if ((item.getMap() != null) && (item.getMap().get("cacheStatus") != null) && ((FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) ||
                FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.IN_PROGRESS)) {

            // IN_PROGRESS shows the saving icon with a status text. When internet data transfer is
            // restricted (shouldRestrictInternetDataTransfer), the text reports a suspended save
            // with no Wi-Fi instead of a save in progress.
            if (!FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString()))) {
                holder.imgDwnloadStatus.setImageResource(R.drawable.indication_saving);
                String messageText;
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(mContext)){
                    messageText = mContext.getString(R.string.suspended_no_wifi);
                }
                else
                    messageText = mContext.getString(R.string.saving_for_offline_dots);
                // Non-breaking spaces around the pipe keep the separator attached to the status
                // text, so it cannot wrap away from it.
                holder.savingForOffline.setText("\u00A0" + "|" + "\u00A0" + messageText);
                holder.savingForOffline.setVisibility(View.VISIBLE);

            } else {
                holder.imgDwnloadStatus.setImageResource(R.drawable.indication_saved);
                holder.savingForOffline.setVisibility(View.GONE);
            }
            holder.imgDwnloadStatus.setVisibility(View.VISIBLE);

        } else {
            holder.imgDwnloadStatus.setVisibility(View.GONE);
            holder.savingForOffline.setVisibility(View.GONE);

        }

        // An external workspace whose repository status is not OK loses its menu button, even if
        // it was shown above. The not-authenticated case keeps the menu, so the reauthenticate
        // entry that RECONNECT_EXTERN_REPOSITORY allows stays reachable.
        if (isWsExternal(item) && !ValnoroUtils.isExternalRepositoryStatusOK(item) &&
                !ValnoroUtils.isExternalRepositoryNotAuthenticated(item))
            holder.btnShowMenu.setVisibility(View.GONE);

        // The star is handled only when the server supports workspace and folder favourites. Any
        // exception from getStarred counts as not starred.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            boolean starred = false;
            try {
                starred = item.getStarred();
            } catch (Exception e) {
            }
            holder.imgFavorites.setVisibility(starred ? View.VISIBLE : View.GONE);
        }

        // Runs after the holder's text is set, because it decides the description's visibility
        // from that text.
        setViewLayout(holder);

        // Called on every bind, because a recycled row view may now stand for a different
        // position.
        initSwipeOnRow(convertView, position);

        return convertView;
    }

    /**
     * A workspace counts as saved offline when REMOVEOFFLINE is allowed. That requires a cache
     * status of AVAILABLE_IN_CACHE, IN_PROGRESS or PENDING, after the earlier context and
     * repository gates.
     */
    @Override
    protected boolean isSavedForOffLine(WorkspaceInfoJson item) {
        return isActionAllowed(mContext, mValnoRoAPIClient.getAccount(), item, AbstractBaseListActivity.ItemActionType.REMOVEOFFLINE);
    }

    /**
     * Whether offline saving can be offered is the POSSIBLESAVEOFFLINE check, which refuses CMIS
     * workspaces among others.
     */
    @Override
    protected boolean canSavedForOffLine(WorkspaceInfoJson item) {
        return isActionAllowed(mContext, mValnoRoAPIClient.getAccount(), item, AbstractBaseListActivity.ItemActionType.POSSIBLESAVEOFFLINE);
    }

    /**
     * v must be the row view tagged with its ViewHolder; that holder is kept for
     * RenameWorkspaceView. A new menu dialog is built on every click, and the menu entries are
     * checked against every selected row, or against the clicked item alone when nothing is
     * selected.
     */
    @Override
    public void myOnClicked(Context context, View v, WorkspaceInfoJson item) {
        mLastClickedView = (ViewHolder)v.getTag();

        int layoutFile = R.layout.workspace_row_item_menu_dialog;

        mContextMenuDialog = new WDMenuDialog(context, layoutFile);


        List<WorkspaceInfoJson> items = new ArrayList<>();
        List<Integer> selectedPos = getSelectedItems();
        if (selectedPos.size() == 0) {
            items.add(item);
        } else {
            for (int i = 0; i < selectedPos.size(); i++) {
                items.add(getItem(selectedPos.get(i)));
            }
        }


        // The clicked item still supplies the dialog header and every entry tag, even when the
        // entry checks cover several selected rows.
        prepareRowDialog(mContext, mValnoRoAPIClient.getAccount(), item, mContextMenuDialog, items, mContextMenuClickListener);
        mLastClickedItem = item;

        mContextMenuDialog.show();
    }

    @Override
    protected void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * A description that is empty or only whitespace is hidden, so the name sits alone in the row;
     * anything else is shown.
     */
    private void setViewLayout(ViewHolder holder) {
        // hide the description line when it is empty, otherwise show it
        if (!TextUtils.isEmpty(holder.documentCount.getText().toString().trim())) {
            holder.documentCount.setVisibility(View.VISIBLE);
        } else {
            holder.documentCount.setVisibility(View.GONE);
        }
    }


    /**
     * The description line shows the external repository's name for a CMIS workspace uuid, and the
     * creation date in the device's medium date format for any other workspace.
     */
    private void setHolderForWorkspace(ViewHolder holder, WorkspaceInfoJson room) {

        // load the icon and display it
        ValnoroUtils.SetWorkspaceIconResource(mContext, room, holder.icon, holder.name,
                this.mValnoRoAPIClient.getAccount().name, true);

        holder.name.setText(room.getName());

        if (ValnoroSdkCmis.isWorkspaceCmis(room.getUuid())) {

            holder.documentCount.setText(ValnoroSdkCmis.getExternalRepoName(room.getExternalIdentifier().getExternalRepositoryUuid()));
        } else
            holder.documentCount.setText(DateFormat.getMediumDateFormat(mContext).format(room.getCreationDate()));

        // For an external workspace whose repository status is not OK, the description is replaced
        // by the reason: unable to authenticate or unable to connect.
        if (isWsExternal(room) && !ValnoroUtils.isExternalRepositoryStatusOK(room))
            holder.documentCount.setText(ValnoroUtils.isExternalRepositoryNotAuthenticated(room) ? mContext.getString(R.string.unable_to_authenticate) : mContext.getString(R.string.unable_to_connect));


    }

    /**
     * Returns true when the external identifier names one of twelve repository kinds, from CMIS
     * through IMANAGE_CLOUD. A null identifier, or a kind outside these twelve such as
     * GOOGLE_DRIVE, gives false.
     */
    public static boolean isWsExternal(WorkspaceInfoJson item) {
        boolean isInsideExternal =
                (item.getExternalIdentifier() != null &&
                        item.getExternalIdentifier().getExternalRepository() ==
                                ExternalRepositoryShowValue.CMIS);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_CMIS);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.SHAREPOINT);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.CIFS);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_CIFS);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_SHAREPOINT);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_ONE_DRIVE);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.GEMS_CMIS_ONLINE);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.IMANAGE);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.DROPBOX);
        isInsideExternal |= (item.getExternalIdentifier() != null &&
                item.getExternalIdentifier().getExternalRepository() ==
                        ExternalRepositoryShowValue.IMANAGE_CLOUD);


        return isInsideExternal;
    }

    /**
     * A new icon layout is inflated on every bind and replaces whatever the icon placeholder held.
     * This is needed because a recycled view may have shown a workspace icon before.
     */
    private void setHolderForSentItems(ViewHolder holder, WorkspaceInfoJson room) {
        holder.name.setText(mContext.getString(R.string.sent_items));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.ws_and_folder_icon_layout, null);
        ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon_back);
        icon.setImageResource(R.drawable.wd_ic_inbox_arrow_up_black_24dp);

        // In any folder-selection mode the name and icon are greyed. Otherwise they are set back
        // to black and unfiltered, which undoes greying left on a recycled row.
        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE)
            turnRowToGray(true, icon.getDrawable(), holder.name);
        else
            turnRowToGray(false, icon.getDrawable(), holder.name);

        // Converts 7 dp to pixels with rounding. At density 2.0 that is 7 × 2 + 0.5 = 14.5, which
        // truncates to 14 px, used as top padding on the icon.
        int bottomPadding = (int) (7 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        icon.setPadding(0, bottomPadding, 0, 0);

        holder.icon.removeAllViews();
        holder.icon.addView(inflatedView);

        // A null total shows the loading text until a count arrives, through mRefreshHandler's
        // "filesCount" or setTotalFilesCount.
        if (room.getTotalFilesCount() == null) {
            holder.documentCount.setText(mContext.getString(R.string.loading));
        } else {
            holder.documentCount.setText(formatDocumentCount(room.getTotalFilesCount()));
        }
    }

    /**
     * Same steps as setHolderForSentItems, with the inbox label and the inbox icon.
     */
    private void setHolderForInbox(ViewHolder holder, WorkspaceInfoJson room) {
        holder.name.setText(mContext.getString(R.string.inbox));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.ws_and_folder_icon_layout, null);
        ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon_back);
        icon.setImageResource(R.drawable.wd_ic_move_to_inbox_black_24dp);

        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE)
            turnRowToGray(true, icon.getDrawable(), holder.name);
        else
            turnRowToGray(false, icon.getDrawable(), holder.name);

        int bottomPadding = (int) (7 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        icon.setPadding(0, bottomPadding, 0, 0);

        holder.icon.removeAllViews();
        holder.icon.addView(inflatedView);

        if (room.getTotalFilesCount() == null) {
            holder.documentCount.setText(mContext.getString(R.string.loading));
        } else {
            holder.documentCount.setText(formatDocumentCount(room.getTotalFilesCount()));
        }
    }

    /**
     * mutate() gives this button its own drawable state, so later tint or filter changes do not
     * spread to other users of the same resource.
     */
    private ViewHolder createViewHolder(View v) {
        final ImageView btnMenu = (ImageView) v.findViewById(R.id.btnShowMenu);
        btnMenu.setImageDrawable(getContext().getResources().getDrawable(R.drawable.wd_ic_more_vert_black_24dp).mutate());

        return new ViewHolder((LinearLayout) v.findViewById(R.id.icon_ph),
                (TextView) v.findViewById(R.id.name),
                (TextView) v.findViewById(R.id.description),
                btnMenu,
                (ImageView) v.findViewById(R.id.imgDownloadStatus),
                (TextView) v.findViewById(R.id.saving_for_offline),
                (ImageView) v.findViewById(R.id.imgFavorites));
    }

    /**
     * A negative count encodes n as -(n + 1) and is decoded first: -1 becomes 0 and -4 becomes 3.
     * Then 0 gives the "no documents" text, 1 gives "1" plus the singular word, and 5 gives "5"
     * plus the plural word.
     */
    private String formatDocumentCount(int count) {

        if (count < 0) {
            count = count * (-1) - 1;
        }
        StringBuilder wsDocCount = new StringBuilder();

        if (count >= 0) {
            String wsDocCountText = count == 0 ? mContext.getString(R.string.no_documents) :
                    count + " " +
                            (count == 1 ? mContext.getString(R.string.document) :
                                    mContext.getString(R.string.documents));
            wsDocCount.append(wsDocCountText);
        }

        return wsDocCount.toString();
    }

    // updates the list
    public void updateList(boolean repopulateData) {
        // A new task starts only when none is RUNNING. A PENDING or FINISHED task is replaced, so
        // repeated calls during a reload are ignored, and any exception while starting is
        // swallowed.
        try {
            if ((mGetUserDetailTask == null) || (mGetUserDetailTask.getStatus() != AsyncTask.Status.RUNNING)) {
                this.mGetUserDetailTask = new ReloadUserDetailTask(mGetUserDetailTaskListener,
                        ValnoRoComponentManager.getValnoRoApiManager(), this.mValnoRoAPIClient,
                        mContext, repopulateData, mRefreshHandler);

                this.mGetUserDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Touches outside the dialog do not close it. Close ends the whole task stack with
     * finishAffinity; Sign out signs the active account out and finishes this activity; Back only
     * finishes this activity.
     */
    private void showOrgLicenseExpiredDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        alertDialog.setTitle(mContext.getString(R.string.error_title));


        // The message names the server taken from the active account's name.
        alertDialog.setMessage(mContext.getString(R.string.error_org_license_expired,
                ValnoRoAccountManager.getServerFromAccountName(mContext, ValnoRoAccountManager.getActiveAccount(mContext).name)));
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,mContext.getText(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mContext != null)
                    //close all stack because can't proceed in app
                    //no way navigate back
                    ActivityCompat.finishAffinity(mContext);

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getText(R.string.sign_out), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonMenuHandler.signOut(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                //close workspace page
                if (mContext != null)
                    mContext.finish();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null)
                    mContext.finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns the isError flag from the latest onFinished callback, and false before any reload
     * has finished.
     */
    public boolean isErrorOccured() {

        return isErrorOccured;

    }

    /**
     * The dialog is built on getContext(). Its one button finishes the activity only when
     * getAllWorkspacesFiltered returns null, which happens only with no drawer item and no
     * workspaces in the singleton.
     */
    public void showMessage(WorkspaceListAdapter wActivity, String message, String value) {

        AlertDialog alertDialog = new AlertDialog.Builder(
                getContext()).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(value,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (WorkspaceListAdapter.this.getAllWorkspacesFiltered() == null) {
                            mContext.finish();
                        }

                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * The API client is cancelled first, then a still-running reload task, so a pending result
     * does not update a screen that is going away.
     */
    public void onDestroy() {
        if (mValnoRoAPIClient != null)
            mValnoRoAPIClient.cancel();


        if ((mGetUserDetailTask != null) && (mGetUserDetailTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mGetUserDetailTask.cancelTask();
        }
    }

    /**
     * Folder-change broadcasts carry the workspace id, folder path and operation result. A result
     * that is present and not SUCCESS leaves the counts alone; a missing result is treated as
     * success. noNotification lets the caller skip the redraw and batch several updates.
     */
    public void OnFolderStructureUpdated(Bundle extraData, boolean noNotification) {
        if ((extraData != null) && (mDocumentCountHelper != null)) {
            String workspaceId = extraData.getString("com.valnoro.android.workspace.id"),
                    folderPath = extraData.getString("com.valnoro.android.folder.path");

            String resultStr = extraData.getString("com.valnoro.operation.result");
            if ((!TextUtils.isEmpty(resultStr)) &&
                    (ResultCode.valueOf(resultStr) != ResultCode.SUCCESS))
                return;

            mDocumentCountHelper.invalidateDocumentCount(workspaceId, folderPath);
        }

        if (!noNotification)
            notifyDataSetChanged();
    }

    /**
     * Sets the cap that getCount applies and redraws. Pass 0 or a negative value to remove the
     * cap.
     */
    public void updateWorkspaceCount(int count) {
        mSavedWorkspaceCount = count;

        notifyDataSetChanged();
    }

    /**
     * With a positive cap below the real size, the cap wins: cap 5, offset 0 and 8 rows report 5.
     * A cap of 10 with 8 rows, or any cap of 0 or below, reports 8.
     */
    @Override
    public int getCount() {
        int paramCount = super.getCount();

        if ((mSavedWorkspaceCount > 0) && (mSavedWorkspaceCount + mSavedWorkspacecountOffset < paramCount))
            return mSavedWorkspaceCount + mSavedWorkspacecountOffset;

        return super.getCount();
    }

    /**
     * Selection is cleared, and rows are re-added from the filtered list without sorting. getView
     * reads the selection mode, so the greyed special rows and the menu buttons follow the new
     * mode after the redraw.
     */
    public void folderSelectionModeUpdated() {
        clearSelections();

        // reload workspaces
        clear();

        if (getAllWorkspacesFiltered() != null) {
            for (WorkspaceInfoJson item : getAllWorkspacesFiltered()) {
                add(item);
            }
        }


        notifyDataSetChanged();
    }

    /**
     * myOnClicked must have run first, because mLastClickedView is used without a null check. The
     * name is changed on both the item and the visible TextView.
     */
    public void RenameWorkspaceView(String data) {
        if (mLastClickedItem != null)
            mLastClickedItem.setName(data);
        mLastClickedView.name.setText(data);
    }

    /**
     * Grey text and a grayscale icon filter when isGray is true, black text and no filter
     * otherwise. The filtered drawable comes back from ValnoroUtils.addGrayscaleFilter.
     */
    private Drawable turnRowToGray(boolean isGray, Drawable icon, TextView fileName) {
        fileName.setTextColor(isGray ? Color.GRAY : Color.BLACK);

        Drawable retDrawable = ValnoroUtils.addGrayscaleFilter(icon, isGray);
        return retDrawable;
    }

    /**
     * @return true - if user has at least one workspace which he can upload to, else false
     */
    public boolean CanUploadDocument() {
        // Scans up to getCount() rows, so a saved workspace cap also limits the search. A personal
        // workspace or ADMIN or CONTRIBUTOR access gives true.
        for (int i = 0; i < this.getCount(); i++) {
            WorkspaceInfoJson room = getItem(i);
            if (room.isPersonalWorkspaceFlag() || (room.getAccessLevel() == RoomAccessLevel.ADMIN)
                    || (room.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR))
                return true;
        }
        return false;
    }

    public boolean CanCreateAndUploadDocument(){
        // A row qualifies only with the MOBILE_EDITING capability, plus one upload right:
        // personal, ADMIN, CONTRIBUTOR or the UPLOAD_DOCUMENT capability.
        for (int i = 0; i < this.getCount(); i++) {
            WorkspaceInfoJson room = getItem(i);
            if ((room.isPersonalWorkspaceFlag() || (room.getAccessLevel() == RoomAccessLevel.ADMIN)
                    || (room.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR) || room.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT))
                    && room.getRoomCapabilities().contains(WorkspaceCapabilityType.MOBILE_EDITING))
                return true;
        }
        return false;
    }

    /**
     * Same as the full check, with no admin shared folders assumed, so CLEAR_SHARED_WITH_ME is
     * refused.
     */
    private static boolean isActionAllowed(Context context, Account account, WorkspaceInfoJson pItem, AbstractBaseListActivity.ItemActionType type) {
        return isActionAllowed(context, account, pItem, type, false);
    }

    /**
     * Gates run in order, and any of them can refuse: a null item; a whitelist on
     * HomePageActivity; a whitelist for iManage ids; no messages or favourites on an external
     * repository that is not OK; and a whitelist for Dropbox ids. The switch then applies the
     * rules for each type. Types the switch does not list, such as ADDFAVORITES, end at the final
     * return true.
     */
    private static boolean isActionAllowed(Context context, Account account, WorkspaceInfoJson pItem, AbstractBaseListActivity.ItemActionType type, Boolean hasAdminSharedFoldersFromMe) {
        if (pItem == null)
            return false;

        boolean isDataNetworkAvailable = NetworkHelper.isDataNetworkAvailable(context);

        boolean handleExternalRepStatus = (WorkspaceListAdapter.isWsExternal(pItem) && !ValnoroUtils.isExternalRepositoryStatusOK(pItem));

        // Inside HomePageActivity only offline, copy, link, Office, open-with, info, favourites,
        // clear-shared and open-folder actions pass this gate.
        if (context instanceof HomePageActivity) {
            if ((type != ItemActionType.POSSIBLESAVEOFFLINE) && (type != ItemActionType.SAVEOFFLINE) &&
                    (type != ItemActionType.REMOVEOFFLINE) && (type != ItemActionType.SENDCOPY) &&
                    (type != ItemActionType.SHARELINK) && (type != ItemActionType.EDITSMARTOFFICE) &&
                    (type != ItemActionType.VIEWSMARTOFFICE) && (type != ItemActionType.OPENWITH) &&
                    (type != ItemActionType.INFO) && (type != ItemActionType.POSSIBLEADDFAVORITES) &&
                    (type != ItemActionType.ADDFAVORITES) && (type != ItemActionType.REMOVEFAVORITES) &&
                    (type != ItemActionType.CLEAR_SHARED_WITH_ME) && (type != ItemActionType.OPEN_CONTAINING_FOLDER))
                return false;
        }

        // For iManage ids only link, permissions, share, message, info, favourites, notifications
        // and delete pass on to the type checks.
        if (IManageUtil.isImanage(pItem.getId())) {
            if ((type != ItemActionType.SHARELINK) && (type != ItemActionType.PERMISSIONS) &&
                    (type != ItemActionType.SHARE_WORKSPACE) && (type != ItemActionType.SENDMESSAGE) &&
                    (type != ItemActionType.INFO) && (type != ItemActionType.POSSIBLEADDFAVORITES) &&
                    (type != ItemActionType.ADDFAVORITES) && (type != ItemActionType.REMOVEFAVORITES) &&
                    (type != ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS) && (type != ItemActionType.DELETE))
                return false;
        }

        //no message or favorites for workspace on external rep
        if (handleExternalRepStatus) {
            if ((type == ItemActionType.SENDMESSAGE) || (type == ItemActionType.POSSIBLEADDFAVORITES) || (type == ItemActionType.ADDFAVORITES) || (type == ItemActionType.REMOVEFAVORITES))
                return false;
        }

        //enable rename for DROPBOX
        if (ValnoroSdkCmis.isDropbox(pItem.getId()))
            if ((type != ItemActionType.RENAME) && (type != ItemActionType.INFO) &&
                    (type != ItemActionType.POSSIBLEADDFAVORITES)
                    && (type != ItemActionType.ADDFAVORITES) && (type != ItemActionType.REMOVEFAVORITES) &&
                    (type != ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS) && (type != ItemActionType.DELETE))
                return false;

        // The cache status is parsed only for SAVEOFFLINE and REMOVEOFFLINE. Any other type, or an
        // item with no "cacheStatus" entry, uses NOT_CACHED.
        FolderOrDocument.CacheStatus status = FolderOrDocument.CacheStatus.NOT_CACHED;
        if ((type == ItemActionType.SAVEOFFLINE) || (type == ItemActionType.REMOVEOFFLINE))
            if ((pItem != null) && (pItem.getMap() != null) && (pItem.getMap().get("cacheStatus") != null))
                status = FolderOrDocument.CacheStatus.valueOf(pItem.getMap().get("cacheStatus").toString());
            else
                status = FolderOrDocument.CacheStatus.NOT_CACHED;

        switch (type) {
            // A CMIS workspace id can never be saved offline. Other workspaces are decided by the
            // external identifier and creator test that follows.
            case POSSIBLESAVEOFFLINE:
                if ((pItem != null) && ValnoroSdkCmis.isWorkspaceCmis(pItem.getId())) {
                    return false;
                }
                return ((pItem == null) || (pItem.getExternalIdentifier() == null) ||
                        (!pItem.getExternalIdentifier().getExternalRepository().equals("GOOGLE_DRIVE") ||
                                ((pItem.getCreator() != null) && account.name.startsWith(pItem.getCreator().getAddress()))));

            case SAVEOFFLINE:
                if ((pItem != null) && ValnoroSdkCmis.isWorkspaceCmis(pItem.getId())) {
                    return false;
                }
                return (((pItem == null) || (pItem.getExternalIdentifier() == null) ||
                        (!pItem.getExternalIdentifier().getExternalRepository().equals("GOOGLE_DRIVE")) || ((pItem.getCreator() != null) && account.name.startsWith(pItem.getCreator().getAddress()))));

            // Removal is offered only while the status is AVAILABLE_IN_CACHE, IN_PROGRESS or
            // PENDING. A NOT_CACHED workspace returns false.
            case REMOVEOFFLINE:
                if ((FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(status)) ||
                        (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(status)) || (FolderOrDocument.CacheStatus.PENDING.equals(status)))
                    return ((pItem == null) || (pItem.getExternalIdentifier() == null) ||
                            (!pItem.getExternalIdentifier().getExternalRepository().equals("GOOGLE_DRIVE") ||
                                    ((pItem.getCreator() != null) && account.name.startsWith(pItem.getCreator().getAddress()))));

                return false;


            // Both actions need a data network, an admin and an id other than "-1" or "-2". RENAME
            // is also refused on an external repository that is not OK, and DELETE inside a
            // filtered folder list.
            case RENAME:
            case DELETE:
                if (!isDataNetworkAvailable)
                    return false;

                if (handleExternalRepStatus && (type == ItemActionType.RENAME))
                    return false;

                if ((type == ItemActionType.DELETE) && (context instanceof FolderAndDocumentListActivity) && ((FolderAndDocumentListActivity) context).isInFilteredList())
                    return false;

                boolean isSpecialWorkspace = ((pItem.getId().equals("-2")) || (pItem.getId().equals("-1")));

                if ((pItem == null) || (isSpecialWorkspace) || (pItem.getAccessLevel() != RoomAccessLevel.ADMIN))
                    return false;

                ExternalRepositoryShowValue externalShowValue = pItem.getExternalIdentifier() == null ? null : pItem.getExternalIdentifier().getExternalRepository();
                // Because && binds tighter than ||, this passes a non-personal workspace outside
                // SharePoint, CIFS, Google Drive and Dropbox, or a Dropbox rename. For example, a
                // plain admin workspace passes, while a personal workspace or a CIFS workspace is
                // refused.
                if (!pItem.isPersonalWorkspaceFlag() && externalShowValue != ExternalRepositoryShowValue.SHAREPOINT &&
                        externalShowValue != ExternalRepositoryShowValue.CIFS && externalShowValue != ExternalRepositoryShowValue.GOOGLE_DRIVE &&
                        externalShowValue != ExternalRepositoryShowValue.DROPBOX ||
                        externalShowValue == ExternalRepositoryShowValue.DROPBOX && type == ItemActionType.RENAME || "GOOGLE_DRIVE".equals(externalShowValue)) {

                    // When the cached workspaces policy sets allowEditDescription to false, the
                    // action is refused. A missing policy value or any exception leaves it
                    // allowed.
                    try {
                        //check allowEditDescription
                        UserDataJson userDetails = ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheOnlyApiClient().getUserData();

                        if (userDetails != null && userDetails.getAbilities() != null) {
                            OrganizationWorkspacesPolicyJson AllowEditDescriptionPremission = userDetails.getAbilities().getWorkspacesPolicy();
                            if (AllowEditDescriptionPremission.getAllowEditDescription() != null)
                                if ((!AllowEditDescriptionPremission.getAllowEditDescription()))
                                    return false;
                        }

                    } catch (Exception ex) {
                    }

                    return isDataNetworkAvailable;
                }

                return false;

            // Needs the embedded-notifications server flag, and both the system-level and the
            // app-level notification settings on. An iManage id with a CMIS-style uuid is refused.
            case POSSIBLE_WORKSPACE_NOTIFICATIONS:
                if(ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) == null || pItem == null)
                    return false;

                boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                isNotificationEnabled = isNotificationEnabled && NotificationUtils.isNotificationEnabled(context);

                if (IManageUtil.isImanage(pItem.getId()) && ValnoroSdkCmis.isGuidCmis(pItem.getUuid()))
                    isNotificationEnabled = false;

                return isDataNetworkAvailable && isNotificationEnabled;

            // Needs a network and the PERMISSION_WITH_INHERIT server flag. External workspaces
            // also need PERMISSION_TO_ALL_SUB_ITEMS.
            case PERMISSIONS:
                if (!isDataNetworkAvailable)
                    return false;

                ExternalRepositoryShowValue externalRepository = pItem.getExternalIdentifier() == null ? null : pItem.getExternalIdentifier().getExternalRepository();

                String inheritedPermissionValue = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);
                // Permissions menu is for managing workspace permissions, do not show for external ws
                if (externalRepository != null && inheritedPermissionValue == null)
                    return false;

                //show permission menu only for servers that supports PERMISSION_WITH_INHERIT
                String allowInheritPermission = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
                if (allowInheritPermission == null)
                    return false;

                // A group manager passes at once, before the special-id and EDIT_PERMISSIONS
                // checks below.
                if ((ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null) &&
                        (pItem.getRoomCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER)))
                    return true;

                isSpecialWorkspace = ((pItem.getId().equals("-2")) || (pItem.getId().equals("-1")));
                if ((pItem == null) || (isSpecialWorkspace) || (!(pItem.isPersonalWorkspaceFlag() || (pItem.getRoomCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS)))))
                    return false;

                // A CMIS workspace id passes only while its repository status is OK; any other
                // workspace passes here.
                return (!ValnoroSdkCmis.isWorkspaceCmis(pItem.getId()) || ValnoroUtils.isExternalRepositoryStatusOK(pItem));
            //check for special workspace
            case SHARE_WORKSPACE:
                if (!isDataNetworkAvailable)
                    return false;
                //Do not show "Share Workspace" if external workspace is not ok
                if (handleExternalRepStatus)
                    return false;
                isSpecialWorkspace = ((pItem.getId().equals("-2")) || (pItem.getId().equals("-1")));
                return (pItem != null) && (!isSpecialWorkspace) && (pItem.getRoomCapabilities().contains(WorkspaceCapabilityType.SHARE_ROOM));

            // Refused for ids "0", "-1" and "-2"; needs no network.
            case SHARELINK:
                return ((pItem != null) && (!pItem.getId().equals("0")) && (!pItem.getId().equals("-1")) && (!pItem.getId().equals("-2")));

            // Needs a network and an id other than "0", "-1" or "-2", plus ADMIN access or a
            // CMIS-style uuid.
            case SENDMESSAGE:
                if (!isDataNetworkAvailable)
                    return false;

                isSpecialWorkspace = ((pItem.getId().equals("-2")) || (pItem.getId().equals("-1")));
                boolean isGuidCmis = ValnoroSdkCmis.isGuidCmis(pItem.getUuid());

                return ((pItem != null) && (!pItem.getId().equals("0")) && (!isSpecialWorkspace) && ((pItem.getAccessLevel() == RoomAccessLevel.ADMIN) || (isGuidCmis)));

            case INFO:
                return ((pItem != null) && (!pItem.getId().equals("0")) && (!pItem.getId().equals("-1")) && (!pItem.getId().equals("-2")));

            // Offered only to admins of an external, non-SharePoint workspace whose repository
            // reports that it is not authenticated.
            case RECONNECT_EXTERN_REPOSITORY:
                return (pItem != null) && isWsExternal(pItem) && ValnoroUtils.isExternalRepositoryNotAuthenticated(pItem) &&
                        (pItem.getExternalIdentifier().getExternalRepository() != ExternalRepositoryShowValue.SHAREPOINT) &&
                        (pItem.getAccessLevel() == RoomAccessLevel.ADMIN);

            // Decided by the caller's flag, given a network; the short overloads pass false.
            case CLEAR_SHARED_WITH_ME:
                if (!isDataNetworkAvailable)
                    return false;
                return hasAdminSharedFoldersFromMe;

            // Needs the favourites server flag and a network. REMOVEFAVORITES also needs the item
            // to be starred, which prepareRowDialog uses to set the switch.
            case POSSIBLEADDFAVORITES:
                return ((ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) && (pItem != null) && (isDataNetworkAvailable));

            case REMOVEFAVORITES:
                return ((ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) && (pItem != null) && (isDataNetworkAvailable) && (pItem.getStarred()));
        }

        // Any type not refused above is allowed.
        return true;
    }


    /**
     * Passes false for the admin-shared-folders flag.
     */
    private static boolean isActionAllowed(Context context, Account account, List<WorkspaceInfoJson> pItem, AbstractBaseListActivity.ItemActionType type) {
        return isActionAllowed(context, account, pItem, type, false);
    }

    /**
     * Every item must pass. An empty list returns true, so every entry would stay visible.
     */
    private static boolean isActionAllowed(Context context, Account account, List<WorkspaceInfoJson> pItem, AbstractBaseListActivity.ItemActionType type, Boolean hasAdminSharedFoldersFromMe) {
        for (int i = 0; i < pItem.size(); i++)
            if (!isActionAllowed(context, account, pItem.get(i), type, hasAdminSharedFoldersFromMe))
                return false;

        return true;
    }


    // prepares the dialog menu items binding it to the proper listener
    public static void prepareRowDialog(AbstractBaseListActivity context, Account account, WorkspaceInfoJson pItem, final Dialog contextMenuDialog, List<WorkspaceInfoJson> pItems,
                                        View.OnClickListener listener) {
        // Used for a single workspace row, with no folder for clear-shared and no admin icon, so
        // the clear-shared entry stays hidden.
        prepareRowDialog(context, account, null, pItem, contextMenuDialog, pItems, listener, false);
    }

    /**
     * The dialog's layout must contain all of these ids. pItems drives the allow checks, while
     * pItem fills the header, the switches' actions and every entry tag. The listener is the
     * activity's handler for all plain entries.
     */
    public static void prepareRowDialog(AbstractBaseListActivity context, Account account, FolderOrDocument clearFod, final WorkspaceInfoJson pItem, final Dialog contextMenuDialog, List<WorkspaceInfoJson> pItems,
                                        View.OnClickListener listener, Boolean hasAdminicon) {
        // retrieves the view holder
        final LinearLayout reconnect = (LinearLayout) contextMenuDialog.findViewById(R.id.reconnect_external_repository_menu_button);

        final LinearLayout saveOffLine = (LinearLayout) contextMenuDialog.findViewById(R.id.save_offline_workspace_row_menu_button);
        final SwitchCompat switchOffLine = (SwitchCompat) contextMenuDialog.findViewById(R.id.save_offline_workspace_row_menu_button_switch);
        final LinearLayout removeOffLine = (LinearLayout) contextMenuDialog.findViewById(R.id.remove_offline_workspace_row_menu_button);
        final LinearLayout rename = (LinearLayout) contextMenuDialog.findViewById(R.id.rename_workspace_row_menu_button);
        final LinearLayout dlt = (LinearLayout) contextMenuDialog.findViewById(R.id.delete_workspace_row_menu_button);
        final LinearLayout permissions = (LinearLayout) contextMenuDialog.findViewById(R.id.permissions_workspace_row_menu_button);
        final LinearLayout shareWorkspace = (LinearLayout) contextMenuDialog.findViewById(R.id.share_workspace_row_menu_button);
        final LinearLayout shareLink = (LinearLayout) contextMenuDialog.findViewById(R.id.share_link_fod_row_menu_button);
        final LinearLayout sendMessage = (LinearLayout) contextMenuDialog.findViewById(R.id.send_message_row_menu_button);

        final LinearLayout info = (LinearLayout) contextMenuDialog.findViewById(R.id.info_workspace_row_menu_button);

        final LinearLayout addToFavorites = (LinearLayout) contextMenuDialog.findViewById(R.id.favorites_row_menu_button);
        final SwitchCompat switchAddToFavorites = (SwitchCompat) contextMenuDialog.findViewById(R.id.favorites_row_menu_button_switch);
        final LinearLayout possibleNotifications = (LinearLayout) contextMenuDialog.findViewById(R.id.notifications_workspace_row_menu_button);
        final SwitchCompat switchPossibleNotifications = (SwitchCompat) contextMenuDialog.findViewById(R.id.notifications_workspace_row_menu_button_switch);
        final LinearLayout clearSharedFolders = (LinearLayout) contextMenuDialog.findViewById(R.id.clear_shared_with_me_workspace_row_menu_button);

        // More than one selected workspace hides the single-workspace entries and the header line.
        // Offline, delete, favourites and notifications are still checked against every item.
        final boolean multipleSelection = pItems.size() > 1;


        if (multipleSelection) {
            rename.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            sendMessage.setVisibility(View.GONE);
            permissions.setVisibility(View.GONE);
            shareWorkspace.setVisibility(View.GONE);
            shareLink.setVisibility(View.GONE);
            possibleNotifications.setVisibility(View.GONE);
            clearSharedFolders.setVisibility(View.GONE);
            contextMenuDialog.findViewById(R.id.workspace_line).setVisibility(View.GONE);

        } else {

            if (!isActionAllowed(context, account, pItems, ItemActionType.RENAME))
                rename.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.INFO))
                info.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.SENDMESSAGE))
                sendMessage.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.PERMISSIONS))
                permissions.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.SHARE_WORKSPACE))
                shareWorkspace.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.SHARELINK))
                shareLink.setVisibility(View.GONE);

            if (!isActionAllowed(context, account, pItems, ItemActionType.CLEAR_SHARED_WITH_ME, hasAdminicon))
                clearSharedFolders.setVisibility(View.GONE);

            // This branch only makes the entry visible and relabels it; nothing here hides it, so
            // its starting visibility is whatever the dialog layout gives.
            if (isActionAllowed(context, account, pItems, ItemActionType.RECONNECT_EXTERN_REPOSITORY)) {
                reconnect.setVisibility(View.VISIBLE);
                TextView tv = (TextView) contextMenuDialog.findViewById(R.id.reconnect_external_repository_menu_button_txt);
                tv.setText(context.getString(R.string.reauthenticate));
            }

            TextView tv = (TextView) contextMenuDialog.findViewById(R.id.workspace_line_txt);
            contextMenuDialog.findViewById(R.id.force_pin_menu_note);
            tv.setText(pItem.getName());
            ValnoroUtils.SetWorkspaceIconResource(context, pItem,
                    (LinearLayout) contextMenuDialog.findViewById(R.id.workspace_line_icon_place_holder), null,
                    account.name, false);

            boolean isGroupManager;
            try {
                // The first item's id is passed for both id arguments. A failure is logged and
                // treated as not a group manager; a group manager sees the permissions entry
                // relabelled "manage groups".
                isGroupManager = ListPermittedGroupsActivity.IsOnlyGroupManager(pItems.get(0).getId(), pItems.get(0).getId(), null);
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
                isGroupManager = false;
            }

            if (isGroupManager)
                ((TextView) contextMenuDialog.findViewById(R.id.permissions_workspace_row_menu_button_txt)).setText(R.string.manage_groups);
        }

        if (!isActionAllowed(context, account, pItems, ItemActionType.SAVEOFFLINE)) {
            saveOffLine.setVisibility(View.GONE);

        }

        // The switch is set before its listener is attached below, so this initial state does not
        // trigger a save or a removal.
        if (isActionAllowed(context, account, pItems, ItemActionType.REMOVEOFFLINE)) {
            switchOffLine.setChecked(true);
        } else {
            switchOffLine.setChecked(false);
        }

        // Taken from the activity's own client account and captured by the switch listeners below.
        final ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(context, context.getValnoRoAPIClient().getAccount());

        // A forced-pin workspace shows the switch disabled with an explanatory note, and no change
        // listener is attached, so it cannot be toggled off.
        if (pItem.isForcePin()) {
            ValnoroUtils.showDisabledSwitchWithColor(switchOffLine, context);
            contextMenuDialog.findViewById(R.id.force_pin_menu_note).setVisibility(View.VISIBLE);
        } else {
            // After the first toggle, a touch listener that consumes every touch locks the switch
            // against further toggles. Checking it closes the dialog one second later and asks the
            // activity to save, which may first ask about Wi-Fi. Unchecking removes the workspace
            // from offline at once and passes the dialog along.
            switchOffLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    switchOffLine.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    if (buttonView.isChecked()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contextMenuDialog.dismiss();
                                context.handleSaveOperationWiFiDialogIfNeeded(apiManager, false, pItem);

                            }
                        }, 1000);
                    } else {

                        context.handleRemoveFromOffline(apiManager, pItem, true, true, contextMenuDialog);
                    }
                }
            });
        }

        if (!isActionAllowed(context, account, pItems, ItemActionType.DELETE))
            dlt.setVisibility(View.GONE);

        // external workspaces are disconnected rather than deleted
        if (pItem != null && ValnoroSdkCmis.isWorkspaceCmis(pItem.getId()))
            ((TextView) contextMenuDialog.findViewById(R.id.delete_workspace_row_menu_button_txt)).setText(R.string.disconnect);

        // The checked state is set before the listener is attached below, so showing a starred
        // workspace does not fire a favourite change.
        if (!isActionAllowed(context, account, pItems, ItemActionType.POSSIBLEADDFAVORITES)) {
            addToFavorites.setVisibility(View.GONE);
        } else
            switchAddToFavorites.setChecked(isActionAllowed(context, account, pItems, ItemActionType.REMOVEFAVORITES));

        switchAddToFavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                contextMenuDialog.dismiss();

                // iManage workspaces with a CMIS-style uuid in WorkspaceListActivity go through
                // createIManageWorkspace with the new state; all others go to handleAddFavorites.
                if ((context instanceof WorkspaceListActivity) && ValnoroSdkCmis.isGuidCmis(pItem.getUuid()) && IManageUtil.isImanage(pItem.getId())) {
                    ((WorkspaceListActivity) context).createIManageWorkspace(pItem, buttonView.isChecked());
                } else
                    context.handleAddFavorites(apiManager, pItem, buttonView.isChecked());
            }
        });

        if (!isActionAllowed(context, account, pItems, ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS))
            possibleNotifications.setVisibility(View.GONE);
        else {
            // The switch is enabled only when system notifications are on and the first item has a
            // stored preference, which it then mirrors. Otherwise it is disabled and off.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled() && (pItems.get(0).getEnabledWorkspaceNotifications() != null)) {
                switchPossibleNotifications.setEnabled(true);
                switchPossibleNotifications.setChecked(pItems.get(0).getEnabledWorkspaceNotifications());

            } else {
                switchPossibleNotifications.setEnabled(false);
                switchPossibleNotifications.setChecked(false);
            }
        }

        switchPossibleNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                // The dialog closes and the preference is sent one second after the toggle, using
                // the switch's state at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contextMenuDialog.dismiss();
                        context.handleNotifications(apiManager, pItem, buttonView.isChecked());
                    }
                }, 1000);
            }
        });


        // All plain entries share one listener, and each is tagged with the clicked workspace so
        // the listener knows its target. Clear-shared is tagged with clearFod instead, which the
        // short overload leaves null.
        saveOffLine.setOnClickListener(listener);
        removeOffLine.setOnClickListener(listener);
        rename.setOnClickListener(listener);
        dlt.setOnClickListener(listener);
        info.setOnClickListener(listener);
        shareWorkspace.setOnClickListener(listener);
        shareLink.setOnClickListener(listener);
        permissions.setOnClickListener(listener);
        sendMessage.setOnClickListener(listener);
        reconnect.setOnClickListener(listener);
        clearSharedFolders.setOnClickListener(listener);

        saveOffLine.setTag(pItem);
        removeOffLine.setTag(pItem);
        rename.setTag(pItem);
        dlt.setTag(pItem);
        info.setTag(pItem);
        shareWorkspace.setTag(pItem);
        shareLink.setTag(pItem);
        permissions.setTag(pItem);
        sendMessage.setTag(pItem);
        switchOffLine.setTag(pItem);
        reconnect.setTag(pItem);
        clearSharedFolders.setTag(clearFod);
    }

    /**
     * Does nothing until a reload has stored user details. Rows are cleared, the filtered
     * workspaces are sorted and added, the empty-state message is shown or hidden, and the list is
     * redrawn.
     */
    public void repopulateData() {

        if (mUserDetails != null) {
            clear();

            List<WorkspaceInfoJson> rooms = getAllWorkspacesFiltered();

            if (rooms != null) {

                // Sort workspaces list - personal workspace first, then the rest ordered by name
                Collections.sort(rooms, new Comparator<WorkspaceInfoJson>() {
                    @Override

                    public int compare(WorkspaceInfoJson lhs, WorkspaceInfoJson rhs) {
                        // A personal workspace sorts first; the rest sort by name, ignoring case.
                        // For example, [Beta, personal P, alpha] becomes [P, alpha, Beta]. Null
                        // entries compare as equal.
                        if (lhs == null || rhs == null)
                            return 0;
                        if (lhs.isPersonalWorkspaceFlag())
                            return -1;
                        if (rhs.isPersonalWorkspaceFlag())
                            return 1;
                        return lhs
                                .getName().compareToIgnoreCase(rhs.getName());
                    }
                });

                // The sorted list is added. Only when no filter item is set is it the
                // singleton's own list, which the sort above reordered.
                for (WorkspaceInfoJson workspace : rooms) {
                    add(workspace);
                }
            }

                // Uses the adapter's getCount, so a saved cap applies to the empty test as well.
                if (getCount() == 0)
                ((WorkspaceListActivity)mContext).showMessage();
                else
            ((WorkspaceListActivity)mContext).hideMessage();

            notifyDataSetChanged();
        }
    }

    /**
     * Exposed so other components can post file-count or refresh messages to the main-thread
     * handler.
     */
    public Handler getRefreshHandler() {
        return mRefreshHandler;
    }

    /**
     * The inbox is taken to be at index 0 and sent items at 1; other workspaces are located with
     * getPosition, which gives -1 when absent. Status null stores NOT_CACHED, true
     * AVAILABLE_IN_CACHE and false IN_PROGRESS.
     */
    public void setOffline(WorkspaceInfoJson wsInfo, Boolean status) {
        int index = -1;
        if (wsInfo.getId().equals("-1")) {
            index = 0;
        } else if (wsInfo.getId().equals("-2")) {
            index = 1;
        } else {
            index = getPosition(wsInfo);
        }

        if (index > -1) {
            String string = null;
            if (status == null)
                string = FolderOrDocument.CacheStatus.NOT_CACHED.toString();
            else if (status)
                string = FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.toString();
            else
                string = FolderOrDocument.CacheStatus.IN_PROGRESS.toString();

            // The item's map is created on first use, so getView and isActionAllowed later find
            // the "cacheStatus" entry.
            Map map = wsInfo.getMap();
            if (map == null) {
                map = new HashMap<String, String>();
                wsInfo.setMap(map);
            }
            map.put("cacheStatus", string);

            // Rebinds the row the same way mRefreshHandler does. An off-screen row gets a detached
            // view, but the status is already stored for the next bind.
            ListView listView = ((WorkspaceListActivity) mContext).getListView();
            int itemPosition = index - listView.getFirstVisiblePosition();
            View currentListView = listView.getChildAt(itemPosition);

            View listRow = WorkspaceListAdapter.this.getView(index, currentListView, listView);
            listRow.refreshDrawableState();
        }
    }

    /**
     * The filter is stored, and the rows are rebuilt at once from current data. When the server
     * supports room separation, a background refresh also runs and rebuilds the rows again when it
     * finishes.
     */
    public void applyWorkspaceFilter(final DrawerItem item) {

        mWorkspaceDrawerFilterItem = item;

        if (ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
            try {
                //refresh workspaces list in background thread
                AsyncTask<Void, Void, Void> cmis = new AsyncTask<Void, Void, Void>() {
                    List<WorkspaceInfoJson> prevWorkspaces;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // A snapshot of the workspaces before the refresh, used afterwards to tell
                        // whether the drawer needs updating.
                        prevWorkspaces = new ArrayList<WorkspaceInfoJson>();
                        prevWorkspaces.addAll(ValnoroSingleton.getAllWorkspaces());

                        //check if this connector was already requested during this run - no need if yes.
                        boolean wasConnectorbeingClicked = true;
                        try {
                            wasConnectorbeingClicked = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getExternalConnectorWasClicked(item.getExternalRepositoryId());
                        } catch (Exception ex) {
                        }

                        if (!wasConnectorbeingClicked)
                            ((WorkspaceListActivity) mContext).showLoadingProgressView();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            //call sync enabled as we want the connector will exists in history
                            ValnoroUtils.listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient(), true, false, true);
                        } catch (ValnoroSDKException wsdke) {
                            WDLog.getLog().printStackTrace(wsdke);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        //update workspaces singleton
                        if (ValnoroUtils.updateWorkspacesInSingleton(mContext, mValnoRoAPIClient.getAccount())) {
                            //check if changes made to list
                            List<WorkspaceInfoJson> currentWorkspaces = new ArrayList<WorkspaceInfoJson>();
                            List<WorkspaceInfoJson> updatedList = ValnoroSingleton.getAllWorkspaces();
                            // The lists differ when their sizes differ, or when any previous uuid
                            // is missing from the new list. For example, {a, b} against {a, c}
                            // differs. A null new list counts as different only if the old one was
                            // not empty.
                            boolean refreshedListDifferent = false;
                            if (updatedList == null) {
                                refreshedListDifferent = prevWorkspaces.size() > 0;
                            } else {
                                currentWorkspaces.addAll(updatedList);
                                refreshedListDifferent = (prevWorkspaces.size() != currentWorkspaces.size());

                                if (!refreshedListDifferent) {
                                    for (WorkspaceInfoJson prevWs : prevWorkspaces) {
                                        boolean exists = false;
                                        for (WorkspaceInfoJson curWs : currentWorkspaces) {
                                            if (prevWs.getUuid().equals(curWs.getUuid())) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) {
                                            refreshedListDifferent = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only a changed list rebuilds the drawer; hiding the progress view,
                            // updating the top bar and repopulating always happen.
                            if (refreshedListDifferent)
                                ((WorkspaceListActivity) mContext).getNavListAdapter().updateList(mUserDetails);
                        }
                        ((WorkspaceListActivity) mContext).hideLoadingProgressView();
                        ((WorkspaceListActivity) mContext).updateTopBarSignIn();
                        repopulateData();
                    }
                };
                cmis.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // Runs right away, before the background task finishes, so the chosen filter shows without
        // waiting.
        repopulateData();
    }

    public boolean isOnCmis() {
        return (mWorkspaceDrawerFilterItem != null) && (mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.CMIS);
    }

    /**
     * Picks the drawer item: the navigation selection is used when none is stored, a
     * permission-requests selection is reset, and HOME switches to the first non-home workspace
     * item and retitles the screen. With no item, the singleton's list is returned as is.
     * Otherwise a new filtered list is built, which is empty when the singleton holds none.
     */
    public List<WorkspaceInfoJson> getAllWorkspacesFiltered() {

        List<WorkspaceInfoJson> retVal = new ArrayList<WorkspaceInfoJson>();

        if (mWorkspaceDrawerFilterItem == null)
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();

        if ((mWorkspaceDrawerFilterItem != null) && (mWorkspaceDrawerFilterItem.getItemType().equals(DrawerItem.DrawerItemType.PERMISSION_REQUESTS))) {
            NavigationListAdapter.resetItemSelected();
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();
        }

        //if HOME is the selected item, switch to the initial non-home workspace
        if ((mWorkspaceDrawerFilterItem != null) && (mWorkspaceDrawerFilterItem.getItemType().equals(DrawerItem.DrawerItemType.HOME))) {
            NavigationListAdapter.openNonHomeInitialWorkspace();
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();
            mContext.setTitle(mWorkspaceDrawerFilterItem.getDisplayName());
        }

        if (mWorkspaceDrawerFilterItem == null)
            return ValnoroSingleton.getAllWorkspaces();

        List<WorkspaceInfoJson> rooms = new ArrayList<WorkspaceInfoJson>();
        //check for null when offline
        if (ValnoroSingleton.getAllWorkspaces() == null) {
            return rooms;
        }

        rooms.addAll(ValnoroSingleton.getAllWorkspaces());

        for (WorkspaceInfoJson wi : rooms) {

            boolean addWs = false;
            // Workspaces with no external identifier belong only to the VALNORO item.
            if (wi.getExternalIdentifier() == null)
                addWs = mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.VALNORO;
            else {
                // With a repository id on the item, as with several CMIS connectors, a workspace
                // matches by repository uuid. Any SharePoint workspace also matches a SHAREPOINT
                // item.
                if (mWorkspaceDrawerFilterItem.getExternalRepositoryId() != null) //exist,such as in case of multi cmis
                {
                    addWs = wi.getExternalIdentifier().getExternalRepositoryUuid().equals(mWorkspaceDrawerFilterItem.getExternalRepositoryId());
                    if (wi.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.SHAREPOINT && mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.SHAREPOINT)
                        addWs = true;
                } else {
                    // Without a repository id, the display name is compared with the repository
                    // kind's enum name. Localised SharePoint, GEMS and file-share labels are first
                    // mapped, ignoring case, to "SHAREPOINT", "GEMS_CIFS" and "CIFS".
                    String itemDisplayName = mWorkspaceDrawerFilterItem.getDisplayName();
                    if (itemDisplayName.compareToIgnoreCase(mContext.getString(R.string.sharepoint)) == 0)
                        itemDisplayName = "SHAREPOINT";

                    if (itemDisplayName.compareToIgnoreCase(mContext.getString(R.string.gems)) == 0)
                        itemDisplayName = "GEMS_CIFS";

                    if (itemDisplayName.compareToIgnoreCase(mContext.getString(R.string.file_share)) == 0)
                        itemDisplayName = "CIFS";

                    // This comparison is exact and case-sensitive. An exception is logged, and the
                    // workspace is left out.
                    try {
                        //if workspace is cmis, need to check what is showed in our filter
                        addWs = itemDisplayName.compareTo(wi.getExternalIdentifier().getExternalRepository().name()) == 0;
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                }

            }

            if (addWs)
                retVal.add(wi);
        }
        return retVal;
    }

    /**
     * There is only a Sign out button, and touches outside do not close the dialog. Back also
     * signs out before finishing, so the user cannot continue without signing out.
     */
    private void showDeviceTypeNotAllowedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        alertDialog.setTitle(mContext.getString(R.string.error_title));
        alertDialog.setMessage(mContext.getString(R.string.error_device_type_not_allowed,
                ValnoRoAccountManager.getServerFromAccountName(mContext, ValnoRoAccountManager.getActiveAccount(mContext).name)));
        alertDialog.setCanceledOnTouchOutside(false);


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getText(R.string.sign_out), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonMenuHandler.signOut(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                //close workspace page
                if (mContext != null)
                    mContext.finish();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null) {
                    //in this case, in addition to sign out performed
                    //no way to navigate to workspace page(can't proceed within the app) - so we close the all stack
                    CommonMenuHandler.signOut(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                    mContext.finish();
                }
            }
        });

        alertDialog.show();
    }


}
