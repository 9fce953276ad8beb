/*
 * Lists the folders, documents and workspaces of one view, or the results of a search, and binds
 * each row's icon, detail line, location, favorite, lock and offline or upload status. The outer
 * BaseAdapter forwards count, item and view calls to an inner WDBaseListAdapter, which holds the
 * items and the selection and builds each row. Data is fetched by refreshList (which hands search
 * views to handleSearch) or by loadPage for later pages, and is installed on the main thread
 * through repopulate, which keeps the list in mCached and rebuilds the inner adapter. update must
 * run first so the workspace, folder and sort fields that the fetch methods read are set. A
 * main-looper Handler given to the syncing API client receives its refresh and error messages, and
 * the static row helpers are public so other screens can bind the same ViewHolder.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.Constants;
import com.valnoro.android.activity.ContentRefreshListener;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.SharedWithMeListActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.FilterToken;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ApiFavoriteItemOrder;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.SearchOrder;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AutocompleteRequestJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.SearchDocumentsSdsJson;
import com.valnoro.api.sdk.json.SearchDocumentsVdrJson;
import com.valnoro.api.sdk.json.SearchFilterJson;
import com.valnoro.api.sdk.json.SearchRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.DocumentJsonCached;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FolderAndDocumentListAdapter extends BaseAdapter {

    /**
     * Passed as the last argument of listRecentWSFolders for the "-5" view in both handleSearch
     * and refreshList. It is an instance field, so each adapter carries its own copy of the value.
     */
    public final Integer MAX_LIMIT_RECENT_FILTER = 15;
    protected static final String TAG = "FolderAndDocumentListAdapter";
    /**
     * The host activity, cast from the constructor's argument. cleanup sets it to null, so the
     * asynchronous callbacks check it before touching views.
     */
    private AppCompatActivity mContext;
    private ContentRefreshListener mContentRefreshListener;
    /**
     * Holds the items, the selection and the row-binding code. getCount, getItem, getItemId and
     * getView of the outer adapter all delegate to it.
     */
    private WDBaseListAdapter<FolderOrDocument> mAdapter;
    /**
     * The list last passed to repopulate, kept by reference. IsNameAlreadyExistInList and
     * getListItemByName search it; sortAndReload and a SUCCESS result in onFetchResultAvailable
     * clear it.
     */
    private List<FolderOrDocument> mCached;
    /**
     * Identifies the view being shown. refreshList and setDownloadProgressText compare it with
     * Constants.SEARCH_REQUEST by reference to detect search mode; otherwise it is one of the
     * negative ids tested in refreshList and loadPage, or a workspace id that Integer.parseInt
     * must accept.
     */
    private String mWorkspace;
    /**
     * In search mode handleSearch uses it to choose the source: "-5", "-3", "-4" or "-6" select
     * those special listings, and otherwise it is parsed as the workspace id for a WORKSPACE
     * search or sent as the room id of a plain document search.
     */
    private String mWorkspaceFolder;
    /**
     * A numeric folder id, a folder path that contains "/", or null for a workspace root. In
     * search mode it instead holds the raw query text that handleSearch splits into filter tokens
     * and a search string.
     */
    private String mFolder;
    private FolderJson mFolderJson;
    /**
     * When not null it overrides the folder path of every listDocuments request, and for iManage
     * workspaces refreshList also sends it as the folder guid.
     */
    private String mCmisPath;
    private String mConnectorUuid;
    private Sort mSort = Sort.BY_MODIFIED_DATE;
    /**
     * Created on the main looper and handed to getSyncingWebAndUpdateCacheApiClient, so messages
     * posted by that client reach handleMessage on the UI thread.
     */
    private Handler mHandler;
    private ValnoRoAPIClient mAPIClient;
    /**
     * Set to false in the constructor and reported by isItemsLoading.
     */
    private boolean isItemsLoading;
    /**
     * How many PAGE_SIZE pages the first listing covers. refreshList requests PAGE_SIZE *
     * pagesToFetch items from page 0, so a reload keeps rows the user has already scrolled into.
     * loadPage raises it to page + 1 when a page reports a total above zero; after loadPage(2)
     * succeeds, a reload asks for 3 * PAGE_SIZE items.
     */
    private Integer pagesToFetch = 1;
    /**
     * Set to true when a listing in handleSearch or refreshList throws ValnoroSDKException. While
     * it is true, onFetchResultAvailable does not call checkAndShowMessage for a non-success code.
     */
    private boolean isErrorOccured;
    private ErrorMessage mErrorMessage;
    /**
     * Cleared at the start of refreshList and filled from the name of a ValnoroSDKException's
     * error type, falling back to NETWORK_ERROR when that name is not a ResultCode constant.
     */
    private ResultCode mServerErrorCode;
    /**
     * Static, so setServerReacable on any instance changes how setEnabled colors rows in every
     * instance. It is false until first set, and while false file rows are drawn gray.
     */
    private static boolean mIsServerReachable;
    /**
     * Keyed by document guid; the value is the row view last bound for an item whose upload or
     * save-for-offline progress is running. getView adds entries when setSavingForOfflineProgress
     * returns a guid, and getRowsInSaveForOfflineOrUploadProgress exposes the map so progress
     * updates can be written into those rows.
     */
    private Map<String, View> rowsInSaveForOfflineOrUploadProgress = new HashMap<>();
    /**
     * Whether the current folder, or the Inbox or Sent listing, is marked for offline. refreshList
     * sets it and getView passes it to setSavingForOfflineProgress, where it makes documents show
     * the saving indicator even when their own cache status is not IN_PROGRESS or PENDING.
     */
    private boolean folderMarkedForOffline = false;
    /**
     * Added to every size that getFileSize formats. A document whose download size is 1,000,000 is
     * shown as 1,055,000 before CacheStorageUtils.getSizeInString formats it.
     */
    private static final long SECURITY_SIZE_ADDED_TO_FILE_SIZE = 55000L;
    /**
     * Looked up lazily from the host activity by getListView and then kept.
     */
    private ListView mListView;
    /**
     * Total item count of the current view. update resets it to 0; refreshList sets it per view,
     * for a normal folder from a background task; getNumberOfTotalItems returns it.
     */
    private int mTotal;
    /**
     * Supplies the cache-only, synced-cache, web-only and syncing API clients for the account of
     * the client given to the constructor.
     */
    private ValnoRoApiManager apiManager;
    /**
     * Filter tokens parsed from the query by handleSearch; getView and the highlighting helpers
     * read them to choose which text to highlight.
     */
    private List<FilterToken> mFilterTokenArrayList;
    /**
     * The query with its filter tokens removed, set by handleSearch and used as the first choice
     * of text to highlight in rows.
     */
    private String mSearchString;

    static final private String FOLDER_LIST = "folder_list";

    /**
     * Caches a row's subviews so findViewById runs once per inflated row; getView stores it in the
     * row's tag and the static helpers take it or read it back from that tag.
     */
    public static class ViewHolder {
        final ImageView icon, btnShowMenu, imgDwnloadStatus, imgFavorites, imgCollaboration, imgPreviousVersions, imgSelectionOn, imgLock, forceUpload, indicationReadAck;
        final ViewFlipper viewFlipper, viewFlipper2;
        final ImageView btnCancelProgress;
        final ProgressBar saveForOfflineProgress;
        final TextView name, details, detailsEllipsized, location, numOfVersions, saving_for_offline;
        final LinearLayout iconPH, statusIconsLayout;
        final RelativeLayout descriptionLayout;

        public ViewHolder(ImageView icon, LinearLayout iconPH, TextView name, TextView details,
                          TextView detailsEllipsized, ImageView btnShowMenu, ImageView imgDwnloadStatus, TextView location,
                          ImageView imgFavorites, ImageView imgCollaboration, ImageView imgPreviousVersions, TextView numOfVersions,
                          ImageView imgSelectionOn, ProgressBar saveForOfflineProgress, ImageView btnCancelProgress, ImageView imgLock, LinearLayout statusIconsLayout,
                          TextView saving_for_offline, ImageView forceUpload, ImageView indicationReadAck, RelativeLayout descriptionLayout) {
            this.icon = icon;
            this.iconPH = iconPH;
            this.name = name;
            this.details = details;
            this.detailsEllipsized = detailsEllipsized;
            this.btnShowMenu = btnShowMenu;
            this.imgDwnloadStatus = imgDwnloadStatus;
            this.location = location;
            this.imgFavorites = imgFavorites;
            this.imgCollaboration = imgCollaboration;
            this.imgPreviousVersions=imgPreviousVersions;
            this.numOfVersions =numOfVersions;
            // Both flippers are taken from the parents of icon and icon_ph, so the row layout must
            // place those views directly inside a ViewFlipper or these casts throw
            // ClassCastException. File rows use viewFlipper and folder or workspace rows use
            // viewFlipper2; child 1 is displayed for a selected row and child 0 otherwise.
            viewFlipper = (ViewFlipper) icon.getParent();
            viewFlipper2 = (ViewFlipper) iconPH.getParent();
            this.imgSelectionOn = imgSelectionOn;
            this.saveForOfflineProgress = saveForOfflineProgress;
            this.btnCancelProgress = btnCancelProgress;
            this.imgLock = imgLock;
            this.statusIconsLayout = statusIconsLayout;
            this.saving_for_offline = saving_for_offline;
            this.forceUpload = forceUpload;
            this.indicationReadAck = indicationReadAck;
            this.descriptionLayout = descriptionLayout;
        }
    }

    /**
     * Read by setEnabled to choose between gray and normal row text.
     */
    protected static boolean isServerReachable() {
        return mIsServerReachable;
    }

    /**
     * The activity is told about select-all before the inner adapter changes its selection, so it
     * already knows the state when the inner adapter reports the change.
     */
    public void selectMenuClicked(boolean all) {
        if (mContext instanceof FolderAndDocumentListActivity)
            ((FolderAndDocumentListActivity) mContext).setSelectAllPressed(all);
        mAdapter.selectMenuClicked(all);
    }

    public boolean hasSelections() {
        return mAdapter.hasSelections();
    }

    public void setSelected(Integer position) {
        mAdapter.setSelected(position);
    }

    /**
     * Positions into the inner adapter's list; the workspace branch of myOnClicked and
     * showMultiSelectionContextMenu read items at these positions.
     */
    public List<Integer> getSelectedItems() {
        if (mAdapter == null)
            return null;
        return mAdapter.getSelectedItems();
    }

    /**
     * The context must be a FolderAndDocumentListActivity, since the constructor casts it to one
     * and to AbstractBaseListActivity, and the handler's error path casts mContext again. The API
     * manager comes from the account of the client passed in.
     */
    public FolderAndDocumentListAdapter(Activity context, ValnoRoAPIClient apiClient, ContentRefreshListener contentRefreshListener) {

        this.mContext = (AppCompatActivity) context;
        this.mContentRefreshListener = contentRefreshListener;
        mAPIClient = apiClient;
        isItemsLoading = false;
        final Activity mAct = (FolderAndDocumentListActivity) context;
        apiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, apiClient.getAccount());
        // The anonymous subclass supplies the offline checks, the row menu and the row binding.
        // inSearchMode is refreshed from the activity at the start of every getView call.
        mAdapter = new WDBaseListAdapter<FolderOrDocument>((AbstractBaseListActivity)context, android.R.layout.simple_list_item_1) {
            private boolean inSearchMode=false;

            // An item counts as saved for offline when the activity would allow REMOVEOFFLINE on
            // it; any exception from that check makes the answer false.
            @Override
            protected boolean isSavedForOffLine(FolderOrDocument item) {
                try
                {
                    return ((FolderAndDocumentListActivity) mAct).isActionAllowed(item, AbstractBaseListActivity.ItemActionType.REMOVEOFFLINE, null, null);
                }
                catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            // An item can be saved for offline when the activity would allow POSSIBLESAVEOFFLINE
            // on it; any exception makes the answer false.
            @Override
            protected boolean canSavedForOffLine(FolderOrDocument item) {
                try {
                    return ((FolderAndDocumentListActivity) mAct).isActionAllowed(item, AbstractBaseListActivity.ItemActionType.POSSIBLESAVEOFFLINE, null, null);
                }
                catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            // Opens the row context menu, and returns at once while a menu is already showing so a
            // repeated tap does not stack dialogs. Non-workspace rows let the activity fill the
            // menu, and its false answer suppresses the dialog; workspace rows get the workspace
            // menu, which always shows.
            @Override
            protected void myOnClicked(Context viewContext, View vw, FolderOrDocument item) {
                if (mContextMenuDialog != null && mContextMenuDialog.isShowing())
                    return;

                mContextMenuDialog = new WDMenuDialog(viewContext, R.layout.folder_and_document_row_item_menu_dialog);
                boolean show = true;

                if (context instanceof FolderAndDocumentListActivity)
                {
                    FolderAndDocumentListActivity folderAct  = (FolderAndDocumentListActivity) context;
                    if (!(item instanceof WDWorkspace))
                    {
                        // Remembers the tapped row's name view on the activity, guarded so a view
                        // without a ViewHolder tag is skipped.
                        if (vw != null && vw.getTag() != null && (vw.getTag() instanceof ViewHolder))
                            folderAct.mLastClickedView = ((ViewHolder) vw.getTag()).name;
                        show = folderAct.prepareRowDialog(item, mContextMenuDialog);
                    }
                    else
                    {
                        FolderAndDocumentListActivity a = folderAct;

                        // Replaces the dialog built above with the workspace menu layout, using
                        // the tapped view's context.
                        mContextMenuDialog = new WDMenuDialog(vw.getContext(), R.layout.workspace_row_item_menu_dialog);
                        List<WorkspaceInfoJson> list = new ArrayList<>();

                        // With no selection the actions apply to the tapped workspace only;
                        // otherwise they apply to every selected position, each of which is cast
                        // to WDWorkspace.
                        List<Integer> selectedItems = getSelectedItems();
                        if (selectedItems.size() == 0)
                            list.add(((WDWorkspace) item).getWorkspaceJson());
                        else {
                            for (int i = 0; i < selectedItems.size(); i++)
                                list.add(((WDWorkspace) getItem(selectedItems.get(i))).getWorkspaceJson());
                        }

                        WorkspaceListAdapter.prepareRowDialog(mContext, apiClient.getAccount(), ((WDWorkspace) item).getWorkspaceJson(), mContextMenuDialog, list, a.mWorkspaceContextMenuClickListener);
                        // Unlike the non-workspace branch there is no guard here, so vw must be a
                        // row whose tag holds a ViewHolder.
                        a.mLastClickedView = ((ViewHolder) vw.getTag()).name;
                    }
                }
                if (show) {
                    mContextMenuDialog.show();
                }
            }

            @Override
            protected void notifyDataChanged() {
                FolderAndDocumentListAdapter.this.notifyDataSetChanged();
            }

            // Clears the flipper's animations around setDisplayedChild so a recycled row switches
            // its selected look at once, then restores them so later flips still animate.
            void setChildWithoutAnimatiom(ViewFlipper v, int i){
                //save animation objects
                Animation inAnim = v.getInAnimation();
                Animation outAnim = v.getOutAnimation();
                //set animation to null
                v.setInAnimation(null);
                v.setOutAnimation(null);
                //set displayed content
                v.setDisplayedChild(i);
                //restore animation objects
                v.setInAnimation(inAnim);
                v.setOutAnimation(outAnim);
            }

            // creates a view for each folder and document in the ListView
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Binds one row: reuses or creates the holder, returns a filter-label row in
                // filter-label mode, and otherwise sets selection state, menu button, icon, name,
                // detail, location, status icons and offline or upload progress.
                if (context instanceof FolderAndDocumentListActivity)
                    inSearchMode=((FolderAndDocumentListActivity)context).inSearchMode();
                View rowView;
                final ViewHolder holder;

                // A new row is inflated with no parent and its holder is stored in the tag; a
                // recycled row brings its holder back from the tag.
                if (convertView == null) {
                    // Get a new instance of the row layout view
                    rowView = context.getLayoutInflater().inflate(R.layout.rowlayout, null);

                    // Hold the view objects in an object, that way the don't
                    // need to be "re-finded"s
                    holder = new ViewHolder((ImageView) rowView.findViewById(R.id.icon),
                            (LinearLayout) rowView.findViewById(R.id.icon_ph),
                            (TextView) rowView.findViewById(R.id.name),
                            (TextView) rowView.findViewById(R.id.description),
                            (TextView) rowView.findViewById(R.id.descriptionEllipsized),
                            (ImageView) rowView.findViewById(R.id.btnShowMenu),
                            (ImageView) rowView.findViewById(R.id.imgDownloadStatus),
                            (TextView) rowView.findViewById(R.id.location),
                            (ImageView) rowView.findViewById(R.id.imgFavorites),
                            (ImageView) rowView.findViewById(R.id.imgCollaboration),
                            (ImageView) rowView.findViewById(R.id.imgPreviousVersions),
                            (TextView) rowView.findViewById(R.id.numOfVersions),
                            (ImageView) rowView.findViewById(R.id.icon_selection_on),
                            (ProgressBar) rowView.findViewById(R.id.saveForOfflineProgress),
                            (ImageView) rowView.findViewById(R.id.cancel_progress),
                            (ImageView) rowView.findViewById(R.id.imgLock),
                            (LinearLayout) rowView.findViewById(R.id.statusIconsLayout),
                            (TextView) rowView.findViewById(R.id.saving_for_offline),
                            (ImageView) rowView.findViewById(R.id.force_upload),
                            (ImageView) rowView.findViewById(R.id.imgIndicationReadAck),
                            (RelativeLayout) rowView.findViewById(R.id.details_layout));

                    // Cache the view objects in the tag,
                    // so they can be re-accessed later
                    rowView.setTag(holder);
                } else {
                    rowView = convertView;
                    holder = (ViewHolder) rowView.getTag();
                }

                // While the activity shows the advanced-search filter labels, rows show
                // SearchFilter labels instead of items; getCount returns the number of filters in
                // the same case so positions line up.
                if (mContext instanceof FolderAndDocumentListActivity) {
                    if (((FolderAndDocumentListActivity) mContext).shouldShowAdvancedSearchFilterLabels()) {
                        rowView = getFilterLabelsRowView(mContext, position, rowView,holder);
                        initSwipeOnRow(rowView, position);
                        return rowView;
                    }
                }

                // The same item is passed to each helper below; every later check reads fod, so
                // getItem must return a non-null item for positions below getCount.
                final FolderOrDocument fod = getItem(position);
                boolean isWorkspace = fod instanceof WDWorkspace;

                // The selection marker shows only while some row is selected, for rows that are
                // not workspaces and whose item has no shared folder id or whose room is not one
                // ValnoroSdkCmis.isDropbox accepts.
                holder.imgSelectionOn.setVisibility((hasSelections()&&!isWorkspace&&(fod.getSharedFolderId()==null||(!ValnoroSdkCmis.isDropbox(fod.getRoom()))))?View.VISIBLE:View.GONE);

                // Flipper child 1 shows the selected look and child 0 the normal one; folders use
                // the second flipper. The child is only changed when it differs, so an unchanged
                // row is not touched.
                if (isSelected(position)) {
                    if (fod.isFolder()) {
                        if (holder.viewFlipper2.getDisplayedChild() != 1)
                            setChildWithoutAnimatiom(holder.viewFlipper2,1);
                    } else {
                        if (holder.viewFlipper.getDisplayedChild() != 1)
                            setChildWithoutAnimatiom(holder.viewFlipper,1);
                    }
                } else {
                    if (fod.isFolder()) {
                        if (holder.viewFlipper2.getDisplayedChild() != 0)
                            setChildWithoutAnimatiom(holder.viewFlipper2,0);
                    } else {
                        if (holder.viewFlipper.getDisplayedChild() != 0)
                            setChildWithoutAnimatiom(holder.viewFlipper,0);
                    }
                }

                // The menu button appears only outside folder selection mode and while nothing is
                // selected. Its tag holds the item, so the listener reads the item bound now
                // rather than one captured when the row was first built, and it climbs three
                // parents from the button to reach the row view.
                if (fod != null && AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.NONE && !hasSelections()) {
                    holder.btnShowMenu.setVisibility(View.VISIBLE);
                    holder.btnShowMenu.setTag(fod);
                    // The listener is replaced on every bind, so a recycled row never keeps
                    // another item's listener.
                    holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Get the row view
                            View rowView = (View) v.getParent().getParent().getParent();
                            // Get the context
                            Context context = rowView.getContext();
                            // Get the relevant document
                            FolderOrDocument fod = (FolderOrDocument) v.getTag();
                            // Call onClicked
                            myOnClicked(context, rowView, fod);
                        }
                    });
                } else {
                    holder.btnShowMenu.setVisibility(View.GONE);
                }

                // Expired documents lose the menu button even when the checks above showed it.
                if (FolderAndDocumentListAdapter.isExpiredDoc(fod))
                    holder.btnShowMenu.setVisibility(View.GONE);

                if (IManageUtil.isSharedWithMeFolder(fod.getGuid()))
                    holder.btnShowMenu.setVisibility(View.GONE);

                // Tapping the icon toggles selection of this position; the listener is set on each
                // bind so it uses the current position.
                final ViewFlipper viewFlipper = (ViewFlipper) rowView
                        .findViewById(fod.isFolder() ? R.id.viewFlipper2
                                : R.id.viewFlipper);
                viewFlipper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectAnItem(position, (View) viewFlipper.getParent());
                    }
                });

                // The icon is drawn through the static helper so other screens can reuse the same
                // rules.
                FolderAndDocumentListAdapter.setRowViewIcon(mContext, FolderAndDocumentListAdapter.this.apiManager, apiClient,
                        FolderAndDocumentListAdapter.this.mWorkspace, holder, fod, false);

                // advancedSearch needs the server to expose ADVANCED_SEARCH and the activity not
                // to report an invalid originating filter type.
                boolean invalidFilter=false;
                if (mContext instanceof FolderAndDocumentListActivity)
                    invalidFilter=((FolderAndDocumentListActivity)mContext).invalidOriginatingFilterType();

                boolean advancedSearch=(ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && !invalidFilter;
                // Becomes true once a highlight pass reports enough matches in the name or
                // location, and is then used to skip highlighting in later fields of the row.
                Boolean skipFilesContenSearch = false;

                // set folder or file name
                SpannableString name = new SpannableString(fod.getName() == null ? "" : fod.getName());
                // getTextToBold prefers the free search text and falls back to a workspace, folder
                // or file filter value.
                String textToBold = getTextToBold(mContext, FolderAndDocumentListAdapter.this.mSearchString,
                        FolderAndDocumentListAdapter.this.mFilterTokenArrayList);
                // The name is highlighted only in advanced search mode with non-empty text; the
                // returned pair holds the highlighted name and whether enough was found.
                if (advancedSearch && inSearchMode && !TextUtils.isEmpty(textToBold)) {
                    Pair<SpannableString, Boolean> nameAndEnoughFound = ValnoroUtils.getHighlightedString(mContext, name, textToBold, false);
                    name = nameAndEnoughFound.first;
                    skipFilesContenSearch = nameAndEnoughFound.second;
                }
                holder.name.setText(name);
                // Progress controls are hidden on each bind because a recycled row may still show
                // another item's upload; setSavingForOfflineProgress shows them again when this
                // item needs them.
                holder.saveForOfflineProgress.setVisibility(View.GONE);
                holder.btnCancelProgress.setVisibility(View.GONE);
                holder.forceUpload.setVisibility(View.GONE);

                // Folder rows get their date, repository name or connection state; file rows are
                // handled further down by setFileDetail.
                if (fod.isFolder() == true) {
                    setFolderAndWorkspaceDetail(FolderAndDocumentListAdapter.this.apiManager, apiClient, mContext, holder, fod, advancedSearch,
                            FolderAndDocumentListAdapter.this.mWorkspace,
                            FolderAndDocumentListAdapter.this.mWorkspaceFolder, false, null);
                }

                // Set location
                // If the user is in search mode - we allow him to see the complete location info
                if (inSearchMode && (advancedSearch || !fod.isFolder())) {
                    // The returned flag carries forward whether the location already satisfied
                    // highlighting, so setFileDetail below does not highlight again.
                    skipFilesContenSearch = setRowViewLocation(mContext, apiClient, holder, fod, advancedSearch, skipFilesContenSearch, FolderAndDocumentListAdapter.this.mSearchString,
                        FolderAndDocumentListAdapter.this.mFilterTokenArrayList);
                }

                // The singleLine argument is true only when highlighting is still wanted, and it
                // makes setFileDetail highlight the uploader line.
                if (fod.isFolder() == false) {
                    setFileDetail(apiClient, mContext, fod, holder,
                            skipFilesContenSearch == false && inSearchMode && advancedSearch,
                            inSearchMode,
                            FolderAndDocumentListAdapter.this.mSearchString,
                            FolderAndDocumentListAdapter.this.mFilterTokenArrayList,
                            null, null);
                }
                setFavoritesLockCollaborationIcons(holder, fod);

                // Items of an advanced search come from the server, so their cache status is read
                // from the local cache before the offline status is drawn.
                FolderOrDocument fodUpdated = fod;
                if (inSearchMode && advancedSearch) {
                    fodUpdated = setCacheStatusInMap(context, apiClient.getAccount(), FolderAndDocumentListAdapter.this.apiManager, fod);
                }

                // Returns the guid of an item whose progress is still running, or null.
                String docGuidWithInProgress = setSavingForOfflineProgress(FolderAndDocumentListAdapter.this.apiManager, apiClient, mContext, rowView, holder, fodUpdated, inSearchMode,
                        FolderAndDocumentListAdapter.this.mSearchString,
                        FolderAndDocumentListAdapter.this.mFilterTokenArrayList,
                        FolderAndDocumentListAdapter.this.folderMarkedForOffline);

                // if the row is in progress of Save For Offline or upload, update the map with the row
                if (docGuidWithInProgress != null) {
                    // Later progress updates find this row view by the item's guid.
                    FolderAndDocumentListAdapter.this.rowsInSaveForOfflineOrUploadProgress.put(docGuidWithInProgress, rowView);
                }
                initSwipeOnRow(rowView, position);
                return rowView;
            }
        };
        // Runs on the main thread because the refresh path starts an AsyncTask and every path
        // touches views or the adapter.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // A ValnoroSDKException with error code 351 empties the list, clears folder
                // capabilities and disables refresh. It then relists rooms and flags the workspace
                // list to refresh on resume. The casts require a FolderAndDocumentListActivity.
                // A root view's id (Inbox's "-1", Sent's "-2", Recent's "-5" and the other filtered
                // lists') names no workspace, so a 351 for it tells of no workspace gone.
                if (msg != null && msg.getData() != null && msg.getData().get("error") != null) {
                    // A message is treated as an error when its data bundle has a non-null "error"
                    // entry.
                    Object obj = msg.getData().get("error");
                    if (obj instanceof ValnoroSDKException &&
                            ((ValnoroSDKException) obj).getErrorCode() == ErrorCodes.ROOM_NOT_FOUND && !FolderAndDocumentListActivity.isInRoot(mWorkspace)) {
                        mAdapter.clear();
                        ((FolderAndDocumentListActivity) mContext).cleanFolderCapabilities();
                        ((FolderAndDocumentListActivity) mContext).setRefreshDisabled(true);
                        mContentRefreshListener.onRefreshCompleted();
                        try {
                            ValnoroUtils.listRoomsByType(apiManager.getSyncedCacheApiClient(), true, false, true);
                            WorkspaceListActivity.setRefreshOnResume(true);
                        } catch (ValnoroSDKException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // handle background updates that sends the updated cached data as "msg"
                if (msg != null && msg.getData() != null && msg.getData().getBoolean("refresh")) {
                    // A "refresh" flag in the data reloads the view from the cache on a background
                    // thread, repopulates on the main thread, and then asks the background update
                    // manager to cache the current workspace.
                    try {
                        new AsyncTask<Void, Void, List<FolderOrDocument>>() {

                            boolean errorOccurred = false;

                            @Override
                            protected List<FolderOrDocument> doInBackground(Void... v) {
                                try {
                                    // A null list from refreshList makes getItems throw here; the
                                    // catch marks the refresh as failed so onPostExecute leaves
                                    // the list unchanged.
                                    return refreshList(true).getItems();
                                } catch (Exception e) {
                                    errorOccurred = true;
                                    WDLog.getLog().printStackTrace(e);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(List<FolderOrDocument> result) {
                                // mContext is checked because cleanup may have run while the task
                                // was in the background.
                                if (!errorOccurred && mContext != null) {
                                    try {
                                        repopulate(result);

                                        // The workspace is handed to cacheNow after the list is
                                        // shown, and only when the activity has a background
                                        // update manager.
                                        BackgroundUpdateManager pdfManager = ((AbstractBaseListActivity) mContext).getBackgroundUpdateManager();
                                        if (pdfManager != null)
                                            pdfManager.cacheNow(mWorkspace);
                                    } catch (Exception e) {
                                        WDLog.getLog().printStackTrace(e);
                                    }
                                }
                            }
                        }.execute();
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        };
    }

    /**
     * Reuses a row to show one search filter label: black 20dip name, filter icon, hidden second
     * line. It returns null for a position outside the filter list, and getView returns that null
     * as the row.
     */
    private static View getFilterLabelsRowView(Activity mContext, int position, View rowView,ViewHolder holder) {
        SearchFilter[] filterValues = getSearchFilterValues(mContext);
        if (position >= 0 && position < (filterValues.length)) {
            SearchFilter filter = filterValues[position];
            View retView = rowView;

            // Density converts dp to pixels; adding 0.5 before the int cast rounds to the nearest
            // pixel. On a phone of density 2.0 the left padding is 16 * 2 + 0.5 = 32.5, which
            // becomes 32.
            float dp = mContext.getResources().getDisplayMetrics().density;
            String filterName = ValnoroUtils.getLabelStringFromSearchFilter(mContext, filter);
            holder.name.setText(filterName);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            int pad = (int) (((ValnoroUtils.isTablet(mContext) ? 26 : 16) * dp) + 0.5f);
            holder.name.setPadding(pad, holder.name.getPaddingTop(),
                    holder.name.getPaddingRight(),
                    holder.name.getPaddingBottom());

            // A new icon view is inflated for each call and replaces whatever iconPH held, so a
            // recycled row does not collect icons.
            LayoutInflater il = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View icon = il.inflate(R.layout.ws_and_folder_icon_layout, null);
            ImageView icon_back = (ImageView)icon.findViewById(R.id.icon_back);
            int iconRes = ValnoroUtils.getIconResourceIDFromSearchFilter(filter);
            icon_back.setImageResource(iconRes);
            icon_back.setPadding(0, (int)((10 * dp) + 0.5f), 0, 0);

            // Hiding the second row leaves only the label and icon.
            View description = retView.findViewById(R.id.second_row);
            description.setVisibility(View.GONE);

            holder.iconPH.removeAllViews();
            holder.iconPH.addView(icon);

            return retView;
        }

        return null;
    }

    /**
     * Unpacks the holder so callers without a ViewHolder can use the overload below.
     */
    public static void setRowViewIcon(Context mContext, ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, String mWorkspace, ViewHolder holder, FolderOrDocument fod, boolean exchange) {
        setRowViewIcon(mContext, apiManager, apiClient, mWorkspace, holder.iconPH, holder.name, holder.viewFlipper, holder.viewFlipper2, holder.icon, fod, exchange);
    }
    /**
     * Workspaces get the workspace icon in the second flipper, folders a role and capability icon
     * in the same flipper, files a content-type icon in the first flipper. Either flipper may be
     * null and is then skipped.
     */
    public static void setRowViewIcon(Context mContext, ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, String mWorkspace, LinearLayout iconPHUnderFlipper, TextView name, ViewFlipper viewFlipper,
                                      ViewFlipper viewFlipper2, ImageView imageView, FolderOrDocument fod, boolean exchange) {
        boolean isWorkspace = fod instanceof WDWorkspace;
        if (isWorkspace) {

            ValnoroUtils.SetWorkspaceIconResource(mContext, ((WDWorkspace) fod).getWorkspaceJson(), iconPHUnderFlipper, name, apiClient.getAccount().name, true);

            if (viewFlipper2 != null) viewFlipper2.setVisibility(View.VISIBLE);
            if (viewFlipper != null) viewFlipper.setVisibility(View.GONE);
        } else {
            // room stays null when no room id is known or the cache lookup fails.
            WorkspaceInfoJson room;

            // a missing or unreadable workspace is treated as admin
            boolean isUserRoomAdmin = true;
            boolean inheritedPerm = false;
            try {
                // The open workspace wins over the item's own room. A null room from the cache
                // makes getAccessLevel throw; the catch then leaves room null while
                // isUserRoomAdmin keeps its value.
                String roomId = (mWorkspace != null ? mWorkspace : fod.getRoom());
                if (roomId != null) {
                    room = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(roomId);

                    if (room.getAccessLevel() != RoomAccessLevel.ADMIN)
                        isUserRoomAdmin = false;
                } else {
                    room = null;
                }
            } catch (Exception e) {
                room = null;
            }

            // inheritedPerm means the item's permissions are not inherited, and it is computed
            // only for room admins. For an admin and getIsPermsInherited false, inheritedPerm is
            // true; for a non-admin it stays false.
            if (fod != null && fod.getIsPermsInherited() != null && isUserRoomAdmin) {
                inheritedPerm = !fod.getIsPermsInherited();
            }

            // The folder branch casts to WDFolder, so a folder-typed item reaching it must be a
            // WDFolder.
            if (fod.isFolder()) {
                String role = ((WDFolder) fod).getFolderRole();

                // check if the folder has custom permissions
                if (role == null) {
                    // check if current server supports adding permissions to a specific user
                    String isExtAccountsSupported = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER);
                    // check if folder's room has custom permissions
                    if (isExtAccountsSupported==null&&(room != null && room.getAccessLevel() != RoomAccessLevel.VIEWER)) {
                        // check if the current user is room admin
                        if (room.getAccessLevel() == RoomAccessLevel.ADMIN) {
                            // set folder role to admin in order to show only the lock layer to the folder
                            role = "ADMINS";
                        } else {
                            // set folder role to contributor
                            role = "CONTRIBUTOR";
                        }
                    }

                }

                // Outside selection mode the flag is false. In MOVE mode it is false for folders
                // with MOVE_DOCS_FOLDERS that are not among the moved items, and true otherwise;
                // in UPLOAD or CREATE mode it is false with UPLOAD_DOCUMENT and true without;
                // other modes keep true. SetFolderIconResource receives it as given.
                boolean isSelectionMode = (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE);
                boolean isFolderEnabled = isSelectionMode;
                if (isSelectionMode == true) {
                    if (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.MOVE) {
                        if (((WDFolder) fod).getFolderCapabilities().contains(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS) == true) {
                            isFolderEnabled = false;
                            // In MOVE mode the selection input object must be a List of
                            // FolderOrDocument; the cast is unchecked.
                            List<FolderOrDocument> selectedFodList = (List<FolderOrDocument>) AbstractBaseListActivity.getFolderSelectionInputObject();
                            for (int i = 0; i < selectedFodList.size(); i++) {
                                FolderOrDocument selectedFod = selectedFodList.get(i);
                                if (fod.getGuid().compareTo(selectedFod.getGuid()) == 0)
                                    isFolderEnabled = true;
                            }
                        } else {
                            isFolderEnabled = true;
                        }
                    } else if ((AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.UPLOAD) || (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.CREATE)) {
                        // UPLOAD and CREATE both test the UPLOAD_DOCUMENT capability.
                        if (((WDFolder) fod).getFolderCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) == true) {
                            isFolderEnabled = false;
                        } else {
                            isFolderEnabled = true;
                        }
                    }
                }

                // The shared-with-me and shared-folder-id checks let the icon helper pick their
                // special icons.
                ValnoroUtils.SetFolderIconResource(mContext, iconPHUnderFlipper, inheritedPerm, role, ((WDFolder) fod).getFolderCapabilities(), isFolderEnabled, IManageUtil.isSharedWithMeFolder(fod.getGuid()), FolderAndDocumentListActivity.hasDropboxSharedFolderId(fod));

                if (viewFlipper2 != null) viewFlipper2.setVisibility(View.VISIBLE);
                if (viewFlipper != null) viewFlipper.setVisibility(View.GONE);
            } else {
                if (viewFlipper != null) viewFlipper.setVisibility(View.VISIBLE);
                if (viewFlipper2 != null) viewFlipper2.setVisibility(View.GONE);
                // When the item has no filename and its guid is CMIS, the last segment of the
                // guid's path is used, but only when that path holds at least two slashes. For
                // "/a/b/report.pdf" the name becomes "report.pdf"; for "/report.pdf" indexOf and
                // lastIndexOf of "/" are both 0, so the filename stays null.
                String filename = fod.getFilename();
                if (filename == null) {
                    String guid = fod.getGuid();
                    boolean isCmis = (guid != null ? ValnoroSdkCmis.isGuidCmis(guid) : false);
                    if (isCmis) {
                        String path = ValnoroSdkCmis.getPathFromGuid(guid);
                        if (path != null && path.indexOf("/") >= 0 && path.indexOf("/") != path.lastIndexOf("/")) {
                            filename = (path != null ? path.substring(path.lastIndexOf("/") + 1, path.length()) : null);
                            if (filename == null)
                                filename = fod.getFilename();
                        } else {
                            filename = fod.getFilename();
                        }
                    } else filename = fod.getFilename();
                }
                // The icon resource comes from the filename and content type, with inheritedPerm
                // choosing the variant for custom permissions.
                imageView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(mContext, filename, fod.getContentType(), inheritedPerm));
            }
            if (!fod.isFolder()) {
                // The && binds before ||, so a file is disabled when it is expired, or when
                // selection mode is active outside the home and shared-with-me screens. exchange
                // also grays it.
                boolean disabled = !(mContext instanceof HomePageActivity) && !(mContext instanceof SharedWithMeListActivity)
                        && AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE
                        || isExpiredDoc(fod);
                // mutate gives this row its own drawable state, so the filter does not spread to
                // other rows showing the same resource.
                ValnoroUtils.addGrayscaleFilter(imageView.getDrawable().mutate(), disabled || exchange);
            } else {
                // In MOVE mode a folder icon is grayed when its parent folder and name match a
                // moved item, compared without case; an exception from a null folder is logged and
                // that item is skipped.
                if (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.MOVE) {
                    boolean selected = false;
                    List<FolderOrDocument> selectedFodList = (List<FolderOrDocument>) AbstractBaseListActivity.getFolderSelectionInputObject();
                    for (int i = 0; i < selectedFodList.size(); i++) {
                        FolderOrDocument selectedFod = selectedFodList.get(i);
                        try {
                            // getFolder must be non-null for both sides; otherwise
                            // equalsIgnoreCase throws and the catch below moves on.
                            if (fod.getFolder().equalsIgnoreCase(selectedFod.getFolder()) && fod.getName() != null && fod.getName().equalsIgnoreCase(selectedFod.getName()) && imageView.getDrawable() != null) {
                                selected = true;
                                break;
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    ValnoroUtils.addGrayscaleFilter(imageView.getDrawable(), selected);
                } else ValnoroUtils.addGrayscaleFilter(imageView.getDrawable(), false);
                // gray out visitor folders while folders are used for selection
                String folderRole = ((WDFolder) fod).getFolderRole();
                if (imageView.getDrawable() != null) {
                    if (folderRole != null && folderRole.compareTo("VISITORS") == 0 && AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
                        ValnoroUtils.addGrayscaleFilter(imageView.getDrawable().mutate(), true);
                    }
                }
            }
        }
    }

    // Shows the location line of a search result row; returns whether the search text was already highlighted
    public static Boolean setRowViewLocation(Activity mContext, ValnoRoAPIClient apiClient, ViewHolder holder, final FolderOrDocument fod, boolean advancedSearch, Boolean inSecondCall,
                                         String searchString, List<FilterToken> filterTokenArrayList) {
        // The incoming flag says whether the name already satisfied highlighting; it is returned,
        // possibly changed, so the caller can pass it on.
        boolean skipFilesContenSearch = inSecondCall;
        boolean isWorkspace = fod instanceof WDWorkspace;
        // A null location leaves the location view as it was; an empty string hides it further
        // down.
        String locationText = getLocationText(fod, mContext, apiClient.getAccount(), advancedSearch, null);
        if (locationText != null) {
            // While the progress bar is visible the location line is hidden to make room.
            if (holder.saveForOfflineProgress.getVisibility() != View.GONE) {
                holder.location.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder location = new SpannableStringBuilder(locationText);
                // In advanced search, non-workspace locations become tappable and open the
                // containing folder through the activity, and are drawn in the button color.
                if (advancedSearch) {
                    if (!TextUtils.isEmpty(locationText) && !isWorkspace) {
                        holder.location.setTag(fod);
                        holder.location.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mContext instanceof FolderAndDocumentListActivity) {
                                    ((FolderAndDocumentListActivity) mContext).openContainingFolder((FolderOrDocument) v.getTag());
                                }
                            }
                        });

                        // The span covers the whole location text as it stands before any
                        // highlight.
                        location.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.button_blue)), 0, location.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Collects the found-in-content label appended after the location.
                    SpannableStringBuilder foundins =new SpannableStringBuilder("");
                    // A match found by the server in the file's content adds that label instead of
                    // highlighting the location; only a true flag counts, null does not.
                    if (Boolean.TRUE.equals(fod.getIsFoundInContent())){
                        foundins.append(mContext.getString(R.string.search_found_in_file));
                    }
                    else if (!skipFilesContenSearch && !TextUtils.isEmpty(locationText)) {
                        // The location is highlighted unless an earlier field already found
                        // enough; the second value of the pair then feeds the returned flag.
                        String textToBold = getLocationTextToBold(mContext, searchString, filterTokenArrayList);
                        if (!TextUtils.isEmpty(textToBold)) {
                            Pair<SpannableString, Boolean> resultsPair = ValnoroUtils.getHighlightedString(mContext, SpannableString.valueOf(location), textToBold, false);
                            skipFilesContenSearch = resultsPair.second;
                            location = new SpannableStringBuilder(resultsPair.first);
                        }
                    }
                    // The label is joined with a non-breaking " | " so it does not wrap apart from
                    // the location, giving for example "Workspaces > Sales | " followed by the
                    // label.
                    if (!TextUtils.isEmpty(foundins)) {
                        if (!TextUtils.isEmpty(locationText))
                            location.append("\u00A0|\u00A0");
                        location.append(foundins);
                    }
                }
                // An empty result hides the view rather than leaving a blank line.
                if (location.length() > 0) {
                    holder.location.setVisibility(View.VISIBLE);
                    holder.location.setText(location);
                } else {
                    holder.location.setVisibility(View.GONE);
                }
            }
        }
        return skipFilesContenSearch;
    }

    /**
     * For files it handles three cases: an upload in progress, a document that can be saved for
     * offline (drawn from its cache status), and neither. For folders it draws saved or saving
     * indicators. It returns the guid whose row should receive progress updates, or null.
     */
    public static String setSavingForOfflineProgress(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, Context mContext, View rowView, ViewHolder holder, FolderOrDocument fod, boolean inSearchMode, String searchString, List<FilterToken> filterTokenArrayList, boolean folderMarkedForOffline) {
        String docGuidWithInProgress = null;
        // Files are colored by setEnabled first; the branches below may color them again.
        if (fod.isFolder() == false) {
            int enabledResId = R.string.suspended_no_wifi;
            int pendingResId = R.drawable.indication_saving;
            setEnabled(rowView, fod);
            UploadManager umanager = UploadManager.getUploadManager(mContext);
            UploadTask task = umanager.getUnfinishedTask(fod.getGuid());
            // An item with neither a URL nor permissions is treated as a document still being
            // uploaded, as is any item with an unfinished upload task.
            if ((fod.getUrl() == null && fod.getPermissionsJson() == null) || task != null) {

                holder.btnShowMenu.setVisibility(View.GONE);
                // Without a task the progress stays 0 and the pending text is shown.
                int progress=0;
                if (task!=null)
                {
                    progress=task.getUploadPercent();
                }

                holder.saveForOfflineProgress.setVisibility(View.VISIBLE);
                holder.saveForOfflineProgress.setProgress(progress);


                // Force upload hides its own button at once and asks the upload manager to run the
                // task despite the transfer restriction.
                holder.forceUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.forceUpload.setVisibility(View.GONE);
                        UploadManager.getUploadManager(mContext).forceUpload(fod.getGuid());
                    }
                });
                // Cancel shows only while progress is below 100.
                holder.btnCancelProgress.setVisibility(progress<100 ? View.VISIBLE : View.GONE);
                // The name gets a 10 pixel bottom margin while upload text is shown beneath it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 10);
                holder.name.setLayoutParams(params);

                // The task's own progress text is used once progress is above 0; before that the
                // pending string is shown.
                String uploadProgressText="";
                if (progress>0&&task!=null)
                    uploadProgressText = task.getUploadProgressText();
                else uploadProgressText = mContext.getString(R.string.so_upload_pending);

                // getTask may return null for this guid; the resulting exception leaves
                // uploadForced false.
                boolean uploadForced = false;
                try {
                    uploadForced = UploadManager.getUploadManager(mContext).getTask(fod.getGuid()).isUploadForced();
                } catch (Exception e) {
                }

                // On a data network with transfer restriction on and no forced upload, the force
                // button appears and the text reads as suspended.
                if (NetworkHelper.isDataNetworkAvailable(mContext) && ValnoroUtils.shouldRestrictInternetDataTransfer(mContext) && !uploadForced)
                {
                    holder.forceUpload.setVisibility(View.VISIBLE);
                    uploadProgressText= mContext.getString(R.string.suspended_no_wifi);

                }
                holder.details.setText(uploadProgressText);
                holder.detailsEllipsized.setVisibility(View.GONE);


                // The guid is captured once so the cancel listener aborts the upload this bind
                // showed.
                final String origGuid = fod.getGuid();
                holder.btnCancelProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.details.setText(mContext.getString(R.string.so_upload_aborting));
                        holder.detailsEllipsized.setVisibility(View.GONE);
                        holder.btnCancelProgress.setVisibility(View.GONE);
                        holder.forceUpload.setVisibility(View.GONE);
                        UploadManager.getUploadManager(mContext).abortUpload(origGuid);
                    }
                });

                setEnabled(rowView, fod);
                holder.imgDwnloadStatus.setVisibility(View.GONE);
                // since we do upload we want to register for progress
                docGuidWithInProgress = origGuid;
            } else if (fod.canSaveForOffline()) {

                // Cached documents show the saved icon; in-progress or pending documents, or any
                // document in a folder marked for offline, show the saving indicator; others show
                // nothing.
                FolderOrDocument.CacheStatus curDocumentCacheStatus = fod.getCacheStatus();
                if (FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(curDocumentCacheStatus)) {
                    holder.saveForOfflineProgress.setVisibility(View.GONE);
                    holder.btnCancelProgress.setVisibility(View.GONE);
                    setDownloadStatus(holder.imgDwnloadStatus, R.drawable.indication_saved, View.VISIBLE);
                    holder.saving_for_offline.setVisibility(View.GONE);
                    holder.imgDwnloadStatus.setColorFilter(null);
                    enableView(rowView, fod);
                }
                else if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(curDocumentCacheStatus) ||
                        FolderOrDocument.CacheStatus.PENDING.equals(curDocumentCacheStatus) || folderMarkedForOffline) {
                    // PENDING gets the queued icon; IN_PROGRESS, or a document that only inherits
                    // the folder mark, gets the saving icon.
                    int pendingImg;
                    if (FolderOrDocument.CacheStatus.PENDING.equals(curDocumentCacheStatus))
                        pendingImg = R.drawable.indication_saving_queue;
                    else
                        pendingImg = pendingResId;
                    setDownloadStatus(holder.imgDwnloadStatus, pendingImg, View.VISIBLE);
                    // Avoid overwrite the details and disappearing the file size displayed after upload.
                    if (holder.details.getText() != null && !holder.details.getText().toString().contains(mContext.getString(R.string.downloading))) {
                        // The text defaults to the suspended message and switches to the saving
                        // text when transfers are not restricted or the background manager forces
                        // updates without Wi-Fi. The cast runs only when restriction is on, and
                        // then the host must be a FolderAndDocumentListActivity.
                        String pendingSfoText = mContext.getString(enabledResId);
                        if (!ValnoroUtils.shouldRestrictInternetDataTransfer(mContext)
                                || ((FolderAndDocumentListActivity) mContext).getBackgroundUpdateManager().isForceUpdateNoWifi())
                            pendingSfoText = mContext.getString(R.string.saving_for_offline_dots);
                        // Skipping text that already contains the status keeps repeated binds from
                        // rewriting it.
                        if (!holder.details.getText().toString().contains(pendingSfoText)){
                            setDownloadProgressText(apiManager, apiClient, mContext, rowView, fod.getGuid(), pendingSfoText, inSearchMode,
                                    searchString,
                                    filterTokenArrayList);
                        }
                        holder.statusIconsLayout.setVisibility(View.VISIBLE);
                    }
                    // The row is registered for progress updates even when the text above was left
                    // as it was.
                    docGuidWithInProgress = fod.getGuid();
                    setEnabled(rowView, fod);
                } else {
                    holder.saveForOfflineProgress.setVisibility(View.GONE);
                    holder.saving_for_offline.setVisibility(View.GONE);
                    holder.btnCancelProgress.setVisibility(View.GONE);
                    setDownloadStatus(holder.imgDwnloadStatus, R.drawable.indication_saving, View.GONE);
                    setEnabled(rowView, fod);
                }
            } else {
                holder.saveForOfflineProgress.setVisibility(View.GONE);
                holder.saving_for_offline.setVisibility(View.GONE);
                holder.btnCancelProgress.setVisibility(View.GONE);
                setDownloadStatus(holder.imgDwnloadStatus, R.drawable.indication_saving, View.GONE);
                setEnabled(rowView, fod);
            }
        } else { // fod.isFolder() == true
            // Folder rows are colored first; iManage rooms then return null before any offline
            // status is drawn.
            enableView(rowView, fod);
            if (IManageUtil.isImanage(fod.getRoom()))
                return null;
            // A folder uses the same cache statuses as a file.
            FolderOrDocument.CacheStatus curFolderCacheStatus = fod.getCacheStatus();
            // A folder that is not cached, in progress, pending or marked shows no offline
            // indicator.
            if (!FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(curFolderCacheStatus) && !FolderOrDocument.CacheStatus.IN_PROGRESS.equals(curFolderCacheStatus) && !FolderOrDocument.CacheStatus.PENDING.equals(curFolderCacheStatus) && !folderMarkedForOffline)
            {
                setDownloadStatus(holder.imgDwnloadStatus, R.drawable.indication_saving, View.GONE);
                holder.saving_for_offline.setVisibility(View.GONE);
            }
            else if (!(FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(curFolderCacheStatus))
                    && ((AbstractBaseListActivity) mContext).getBackgroundUpdateManager().isCachingProcessActive()) {
                // The saving branch needs background caching to be running; a pending or
                // in-progress folder without it falls to the last branch and shows the saved icon.
                int rid = FolderOrDocument.CacheStatus.PENDING.equals(curFolderCacheStatus) ? R.drawable.indication_saving_queue : R.drawable.indication_saving;
                setDownloadStatus(holder.imgDwnloadStatus, rid, View.VISIBLE);
                holder.saving_for_offline.setVisibility(View.VISIBLE);
                String pendingSfoText = mContext.getString(R.string.saving_for_offline_dots);
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(mContext))
                    pendingSfoText = mContext.getString(R.string.suspended_no_wifi);
                // The text is rewritten unless it already holds both the status and the separator,
                // so repeated binds keep one " | " prefix.
                if (!holder.saving_for_offline.getText().toString().contains(pendingSfoText) || !holder.saving_for_offline.getText().toString().contains("|"))
                    holder.saving_for_offline.setText("\u00A0|\u00A0" + pendingSfoText);
            }
            else {
                setDownloadStatus(holder.imgDwnloadStatus, R.drawable.indication_saved, View.VISIBLE);
                holder.saving_for_offline.setVisibility(View.GONE);
            }
        }
        // Null for folders and for files with no running progress.
        return docGuidWithInProgress;
    }

    /**
     * Hands the inner method a new LinearLayout that only copies the layout params of the status
     * icons, so when the inner method hides iconPH the row's own status icons stay visible.
     */
    public static void setFolderAndWorkspaceDetail(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, Context mContext, final ViewHolder holder, FolderOrDocument fod, boolean advancedSearch,
                                                   String mWorkspace, String mWorkspaceFolder, boolean isRecentWs, String wsName) {
        // The holder's statusIconsLayout must already have layout params to copy.
        LinearLayout iconPH = new LinearLayout(mContext);
        iconPH.setLayoutParams(holder.statusIconsLayout.getLayoutParams());
        setFolderAndWorkspaceDetail(apiManager, apiClient, mContext, holder.details, holder.detailsEllipsized, iconPH, fod, advancedSearch, mWorkspace, mWorkspaceFolder, isRecentWs, wsName);
    }

    /**
     * Normal views show a workspace's repository name or creation date, or a folder's modified
     * date or shared-folder invitation. Shared-with-me screens and the "-5" view show the item's
     * location path instead.
     */
    public static void setFolderAndWorkspaceDetail(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, Context mContext, TextView detail, final TextView detailEllipsized,
                                                   final LinearLayout iconPH, FolderOrDocument fod, boolean advancedSearch,
                                                   String mWorkspace, String mWorkspaceFolder, boolean isRecentWs, String wsName) {

        // Both home and shared-with-me screens use the location form below.
        boolean isSharedWithMe = (mContext instanceof HomePageActivity) || (mContext instanceof SharedWithMeListActivity);
        // The comparison is by reference, so search mode needs mWorkspace to be the
        // Constants.SEARCH_REQUEST object itself.
        boolean isSearch = (mWorkspace == Constants.SEARCH_REQUEST);
        boolean isWorkspace = fod instanceof WDWorkspace;

        String location = null;

        // The "-5" check applies to either field, since search views keep the view id in
        // mWorkspaceFolder.
        if (!isSharedWithMe && (mWorkspace == null || mWorkspace.compareTo("-5") != 0) && (mWorkspaceFolder == null || !mWorkspaceFolder.equals("-5"))) {
            // In advanced search a workspace row hides its second line so only the main detail
            // shows.
            boolean showLocation = isSearch && advancedSearch;
            if (isWorkspace) {
                try {
                    WDWorkspace wdWorkspace = (WDWorkspace) fod;

                    // CMIS workspaces show the external repository name; others show the
                    // medium-format creation date. Any exception, such as a missing external
                    // identifier, leaves location null and the detail hidden.
                    location = ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)
                            ? ValnoroSdkCmis.getExternalRepoName(wdWorkspace.getWorkspaceJson().getExternalIdentifier().getExternalRepositoryUuid())
                            : DateFormat.getMediumDateFormat(mContext).format(wdWorkspace.getWorkspaceJson().getCreationDate());

                    // An external workspace whose repository status is not OK shows either the
                    // authentication or the connection error instead.
                    if (WorkspaceListAdapter.isWsExternal(wdWorkspace.getWorkspaceJson()) && !ValnoroUtils.isExternalRepositoryStatusOK(wdWorkspace.getWorkspaceJson())) {
                        location = ValnoroUtils.isExternalRepositoryNotAuthenticated(wdWorkspace.getWorkspaceJson()) ? mContext.getString(R.string.unable_to_authenticate) : mContext.getString(R.string.unable_to_connect);
                    }
                } catch (Exception  e) {
                }
                if (showLocation)
                    detailEllipsized.setVisibility(View.GONE);
            } else {
                // getModifiedDateString returns "" when the item carries none of its three dates.
                String modifiedDateStr = getModifiedDateString(mContext, fod);
                Boolean isModifiedAvailable = !TextUtils.isEmpty(modifiedDateStr);
                // Items with a shared folder id show the invitation text, followed by " | " and
                // the date when a date is known.
                if (FolderAndDocumentListActivity.hasDropboxSharedFolderId(fod)) {
                    String invitation = mContext.getString(R.string.dropbox_location_invitation);
                    if (isModifiedAvailable)
                        invitation += " | " + modifiedDateStr;
                    detailEllipsized.setVisibility(View.VISIBLE);
                    detailEllipsized.setText(invitation);
                }
                else {
                    detailEllipsized.setText("");
                    detailEllipsized.setVisibility(View.GONE);
                    location = modifiedDateStr;
                }
            }

            // An empty location hides both the detail and the iconPH passed in.
            if (!TextUtils.isEmpty(location)) {
                detail.setVisibility(View.VISIBLE);
                detail.setText(location);
            } else {
                detail.setVisibility(View.GONE);
                iconPH.setVisibility(View.GONE);
            }

        } else {
            // Recent-workspace rows on shared screens take the workspace name from the item's
            // embedded notification, so getLocationText need not look it up.
            String workspaceName = null;
            if (isSharedWithMe && isRecentWs) {
                EmbeddedNotificationJson notificationJson = fod.getEmbeddedNotification();
                if (notificationJson != null)
                    workspaceName = notificationJson.getWorkspaceName();
            }
            // A null location leaves the detail views as they were.
            location = getLocationText(fod, mContext, apiClient.getAccount(), advancedSearch, workspaceName);
            if (location != null) {
                // With a workspace name the detail shows "name | " and the path goes in the
                // ellipsized line; otherwise the path alone is ellipsized in the middle so both
                // ends stay visible.
                if (wsName != null) {
                    detail.setVisibility(View.VISIBLE);
                    detail.setText(wsName + " | ");
                    detailEllipsized.setVisibility(View.VISIBLE);
                    detailEllipsized.setText(location);
                } else {
                    detail.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    detail.setText(location);
                }
            }
        }
    }

    /**
     * Unpacks the holder for the overload below.
     */
    public static void setFavoritesLockCollaborationIcons(ViewHolder holder, FolderOrDocument fod) {
        setFavoritesLockCollaborationIcons(holder.imgFavorites, holder.imgLock, holder.imgCollaboration, holder.imgPreviousVersions, holder.numOfVersions, holder.indicationReadAck, fod);
    }

    /**
     * Folders show only the star, and only when the server supports workspace and folder
     * favorites. Files show the star, the lock when a locking user is set, the
     * read-acknowledgement icon, and in room "0" with collaboration on, the collaboration and
     * version icons.
     */
    public static void setFavoritesLockCollaborationIcons(ImageView favoritesIcon, ImageView fileLinkIcon, ImageView collaborationIcon, ImageView previousVersionsIcon, TextView numOfVersions, ImageView readConfirmIcon, final FolderOrDocument fod) {
        if (fod.isFolder()) {
            fileLinkIcon.setVisibility(View.GONE);
            collaborationIcon.setVisibility(View.GONE);
            previousVersionsIcon.setVisibility(View.GONE);
            numOfVersions.setVisibility(View.GONE);
            readConfirmIcon.setVisibility(View.GONE);
            // Any error while reading the flag counts as not starred.
            boolean isStarred = false;
            try {
                // A folder-typed item that is not a WDFolder is cast to WDWorkspace; a failing
                // cast lands in the catch and counts as not starred.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                    if (fod instanceof WDFolder)
                        isStarred = ((WDFolder) fod).getStarred();
                    else isStarred = ((WDWorkspace) fod).getStarred();
                }
            } catch (Exception e) {
                isStarred = false;
            }
            favoritesIcon.setVisibility(isStarred ? View.VISIBLE : View.GONE);

        } else {
            // Files reach the WDFile casts here, so a non-folder item must be a WDFile.
            boolean isStarred = false;
            try {
                // Starred is not shown for CMIS documents when workspace and folder favorites are supported
                isStarred = !((ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) && ValnoroSdkCmis.isDocumentCmis(fod.getGuid())) && ((WDFile) fod).getStarred();
            } catch (Exception e) {
                isStarred = false;
            }
            favoritesIcon.setVisibility(isStarred ? View.VISIBLE : View.GONE);
            // The lock icon follows whether a locking user address is set.
            fileLinkIcon.setVisibility(((WDFile) fod).getLockingUserAddress() == null ? View.GONE : View.VISIBLE);
            // Room "0" is the room getLocationText shows as Inbox or Sent items.
            boolean isInbox = fod.getRoom().equals("0");
            boolean isCollaboration = fod.getCollaboration();
            boolean readAcknowledge = false;
            // The icon needs server support for READ_ACKNOWLEDGED, a read-confirmation flag of
            // true and an acknowledged flag of false; a null in either flag hides it.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) !=null && fod.getReadConfirmation()!=null&& fod.getReadConfirmation() && fod.getReadAcknowledged() != null && !fod.getReadAcknowledged()) {
                readAcknowledge = true;
            }
            readConfirmIcon.setVisibility(readAcknowledge ? View.VISIBLE : View.GONE);

            // Collaboration and version icons apply only to collaboration documents in room "0";
            // every other file hides all three views.
            if (isInbox && isCollaboration) {
                collaborationIcon.setVisibility(View.VISIBLE);

                // The version icon and count show only above one version; with three versions the
                // count reads "3".
                int versionsCount = fod.getNumOfVersions();
                if (versionsCount > 1) {
                    previousVersionsIcon.setVisibility(View.VISIBLE);
                    numOfVersions.setVisibility(View.VISIBLE);
                    numOfVersions.setText(String.valueOf(versionsCount));

                } else {
                    previousVersionsIcon.setVisibility(View.GONE);
                    numOfVersions.setVisibility(View.GONE);
                }

            } else {
                collaborationIcon.setVisibility(View.GONE);
                previousVersionsIcon.setVisibility(View.GONE);
                numOfVersions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exposes the inner adapter's menu handling so the activity can open a row's menu itself.
     */
    public void onClicked(Context context, View vw, FolderOrDocument item) {
        mAdapter.myOnClicked(context, vw, item);
    }

    // Returns a copy of the item whose cache status is taken from the local cache
    private static FolderOrDocument setCacheStatusInMap(Context context, Account account, ValnoRoApiManager apiManager, FolderOrDocument fod) {
        // The returned wrapper is built on the same item JSON whose map is changed in place, so
        // the original item's JSON carries the new cache status too.
        BaseJson itemJson = fod.getItemJson();
        String guid = fod.getGuid();
        // Without a guid the item is returned unchanged and no cache lookup runs.
        if (guid == null)
            return fod;

        BaseJson cacheItem = null;
        try {
            // Documents are looked up by guid, folders through their room UUID and guid,
            // workspaces by id; other JSON types give no cache entry. A ValnoroSDKException leaves
            // the cache entry null.
            if (itemJson instanceof DocumentJson)
                cacheItem = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
            else if (itemJson instanceof FolderJson)
                cacheItem = ValnoroUtils.getFolderInfoByUuids(((FolderJson) itemJson).getRoomUUID(), guid, context, account, Boolean.TRUE);
            else if (itemJson instanceof WorkspaceInfoJson)
                cacheItem = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(((WorkspaceInfoJson) itemJson).getId());
        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }

        // The status string must name a CacheStatus constant for valueOf to accept it.
        if (cacheItem != null && cacheItem.getMap() != null && cacheItem.getMap().get("cacheStatus") != null) {
            FolderOrDocument.CacheStatus status = FolderOrDocument.CacheStatus.valueOf(cacheItem.getMap().get("cacheStatus").toString());
            if (status != null) {
                // The item's map must already exist here, since a new map is not created as it is
                // in setOffline.
                Map values = itemJson.getMap();
                values.put("cacheStatus", status.toString());
                itemJson.setMap(values);
            }
        }

        // Rewrapping by JSON type returns a WDFile, WDFolder or WDWorkspace; any other JSON
        // returns the item as given.
        if (itemJson instanceof DocumentJson)
            return new WDFile((DocumentJson) itemJson);
        if (itemJson instanceof FolderJson)
            return new WDFolder((FolderJson) itemJson);
        if (itemJson instanceof WorkspaceInfoJson)
            return new WDWorkspace((WorkspaceInfoJson) itemJson);
        return fod;
    }

    /**
     * An unreachable server grays the row; otherwise enableView applies the selection-mode rule.
     */
    private static void setEnabled(View rowView, FolderOrDocument fod) {
        if (!isServerReachable())
            disableView(rowView);
        else
            enableView(rowView, fod);
    }

    /**
     * CMIS workspaces are prefixed with their external repository name, all others with the
     * workspaces label.
     */
    private static String getLocationPrefix(FolderOrDocument fod, Context context) {
        String workspaceId;
        if (fod instanceof WDWorkspace)
            workspaceId = ((WDWorkspace) fod).getWorkspaceId();
        else
            workspaceId = fod.getRoom();

        if (ValnoroSdkCmis.isWorkspaceCmis(workspaceId))
            return getExternalRepoName(workspaceId);
        return context.getString(R.string.workspaces);
    }

    /**
     * @param workspaceName  this is used in the search mode in a files to present the workspace name
     */
    private static String getLocationText(FolderOrDocument fod, Context context, Account account, boolean advancedSearch, String workspaceName) {
        // Room "0" is shown as Sent items when the access level is FULL and Inbox otherwise.
        // Workspaces show their prefix in advanced search or their name outside it; other items
        // show a workspace and folder path.
        if (fod == null)
            return null;
        String location = null;
        if (fod.getRoom() != null && fod.getRoom().compareTo("0") == 0) {
            location = context.getString(fod.getAccessLevel() == DocumentAccessLevel.FULL ? R.string.sent_items : R.string.inbox);
        } else {
            boolean isWorkspace = fod instanceof WDWorkspace;
            // Outside the home and shared-with-me screens a CMIS workspace gets an empty location
            // in advanced search.
            if (isWorkspace) {
                if (advancedSearch) {
                    boolean applyForWorkspace = (context instanceof HomePageActivity) || (context instanceof SharedWithMeListActivity);
                    if (!applyForWorkspace && ValnoroSdkCmis.isWorkspaceCmis(((WDWorkspace) fod).getWorkspaceId()))
                        location = "";
                    else
                        location = getLocationPrefix(fod, context);
                } else location = fod.getName();
            } else {
                // The workspace name is resolved in order: the argument, the workspace of the
                // item's room, then the activity's lookup.
                if (workspaceName == null) {
                    String room = fod.getRoom();
                    if (room != null) {
                        WorkspaceInfoJson roomJson = ValnoroSdkCmis.getWorkspace(room);
                        if (roomJson != null)
                            workspaceName = roomJson.getName();
                    }
                }

                if (workspaceName == null) {
                    workspaceName = FolderAndDocumentListActivity.getWorkspaceName(fod, context, account);
                }
                // An unresolved workspace name, or one equal to "exchange", leaves location null.
                if (workspaceName != null && !workspaceName.equals("exchange")) {
                    String folder = fod.getFolder();
                    // Without a parent folder the item is cast to WDFolder and the path comes from
                    // "fullPath" in its JSON map, minus the last segment. "/Sales/2020/Q1" becomes
                    // "/Sales/2020", then "Sales/2020", then "Sales > 2020".
                    if (fod.getFolder() == null) {
                        Map folderMap = ((WDFolder) fod).getFolderJson().getMap();
                        folder = folderMap.get("fullPath").toString();
                        int lastIndexOfSlash = folder.lastIndexOf("/");
                        if (lastIndexOfSlash != -1)
                            folder = folder.substring(0, lastIndexOfSlash);

                        String fullPath = folder;
                        if (fullPath.startsWith("/")) {
                            fullPath = folder.substring(1);
                        }

                        // Both slashes become " > " separators for display.
                        folder = fullPath.replace("/", " > ");

                        if (advancedSearch)
                            location = getLocationPrefix(fod, context) + " > " + workspaceName + " > " + folder;
                        else
                            location = folder;
                    } else {
                        // An empty or one-character folder, such as "/", is the root and adds
                        // nothing to the path.
                        if (TextUtils.isEmpty(folder) || folder.length() == 1)
                            folder = "";
                        // In CMIS rooms iManage folders are dropped, and other folders lose the
                        // workspace's own CMIS path prefix so the path starts inside the
                        // workspace.
                        if (fod.getRoom()!=null&&ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom())) {
                            if (IManageUtil.isImanage(fod.getRoom()))
                                folder = "";
                            else if (folder.startsWith(ValnoroSdkCmis.getWorkspaceCmisPath(fod.getRoom()))) {
                                folder = folder.replace(ValnoroSdkCmis.getWorkspaceCmisPath(fod.getRoom()), "");

                            }
                        }
                        // Backslashes become slashes, a trailing slash is dropped and a leading
                        // one added before the separators go in. "Docs\Reports\" becomes
                        // "Docs/Reports/", then "/Docs/Reports", then " > Docs > Reports".
                        folder = folder.replace("\\", "/");
                        if (folder.endsWith("/")) {
                            folder = folder.substring(0, folder.length() - 1);
                        }

                        if (!folder.isEmpty()&&!folder.startsWith("/"))
                            folder = "/"+folder;
                        folder = folder.replace("/", " > ");

                        // Advanced search adds the prefix, for example "Workspaces > WS > Docs >
                        // Reports"; otherwise the path starts at the workspace name.
                        if (advancedSearch)
                            location = getLocationPrefix(fod, context) + " > " + workspaceName + folder;
                        else
                            location = workspaceName + folder;
                    }
                }
            }
        }
        return location;
    }

    /**
     * Stores the view's identifiers and sort and signals the start of a refresh; the fetch itself
     * is left to the caller.
     */
    public void update(String mWorkspace, String mFolder, Sort sort,
                       boolean isSharedWithMe, boolean isOutbox, String mWorkspaceFolder,
                       String stringSort, String mCmisPath, String connectorUuid) {
        // The total is reset so a count from the previous view is not shown while the new one
        // loads.
        mTotal = 0;
        this.mWorkspace = mWorkspace;
        this.mWorkspaceFolder = mWorkspaceFolder;
        this.mCmisPath = mCmisPath;
        this.mConnectorUuid = connectorUuid;

        this.mFolder = mFolder;

        // Only an empty folder string with a sort other than BY_SCORE triggers a lookup: first the
        // cached folder, then the web by path, whose result id replaces mFolder.
        if (mFolder != null && mFolder.equals("") && sort != Sort.BY_SCORE)
            try {
                mFolderJson = apiManager.getCacheOnlyApiClient().getFolder(this.mWorkspace, this.mFolder);
                // mWorkspace must parse as an integer for the web lookup; a null workspace skips
                // it.
                if (mFolderJson == null) {
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setPath(mFolder);
                    FolderJson result = null;
                    if (mWorkspace != null) {
                        getFolderInfoJson.setRoomId(Integer.parseInt(mWorkspace));
                        result = apiManager.getWebAndCacheApiClient().getFolderInfo(getFolderInfoJson);
                    }
                    if (result != null) {
                        // The resolved numeric id replaces the path so later requests address the
                        // folder by id.
                        this.mFolder = String.valueOf(result.getId());
                        mFolderJson = apiManager.getCacheOnlyApiClient().getFolder(this.mWorkspace, this.mFolder);
                    }
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                // On a lookup error the method returns early, leaving mSort unchanged and the
                // listener not told to start.
                return;
            }

        this.mSort = sort;
        // The false argument is passed to the listener's refresh start as given.
        mContentRefreshListener.onRefreshStart(false);
    }

    /**
     * In folder selection mode file rows are grayed; folders, and every row outside that mode, get
     * black text.
     */
    private static void enableView(View rowView, FolderOrDocument fod) {
        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE && !fod.isFolder())
            disableView(rowView);
        else
            ((ViewHolder) rowView.getTag()).name.setTextColor(Color.BLACK);
    }

    /**
     * Reads the holder from the row's tag, so the row must come from getView.
     */
    private static void disableView(View rowView) {
        ((ViewHolder) rowView.getTag()).name.setTextColor(Color.GRAY);
    }

    /**
     * offset is the page number for the paginated searches. The special "-5", "-3", "-4" and "-6"
     * views are checked first, then advanced search, then Inbox or Sent search, then plain
     * document search. Errors record the error code and return an empty list, and successful
     * results are checked against the local database and cache.
     */
    private FolderAndDocumentList handleSearch(Integer offset) {

        // Defaults are name order and relevance. SCORE keeps relevance, LAST_UPDATED and
        // MODIFIED_DATE use date order, and NAME uses name order.
        ApiDocumentOrderSDS documentOrderSDS = ApiDocumentOrderSDS.NAME;
        ApiDocumentOrderVDR apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;
        SearchOrder searchOrder = SearchOrder.RELEVANCE;
        FolderAndDocumentList folderAndDocumentList = null;
        if (mSort.getField().equals("SCORE")) {
            documentOrderSDS = ApiDocumentOrderSDS.SCORE;
            apiDocumentOrderVDR = ApiDocumentOrderVDR.SCORE;
            searchOrder = SearchOrder.RELEVANCE;
        }
        if (mSort.getField().equals("LAST_UPDATED") || mSort.getField().equals("MODIFIED_DATE")) {
            documentOrderSDS = ApiDocumentOrderSDS.LAST_UPDATED;
            apiDocumentOrderVDR = ApiDocumentOrderVDR.LAST_UPDATED;
            searchOrder = SearchOrder.DATE;
        }
        if (mSort.getField().equals("NAME")) {
            documentOrderSDS = ApiDocumentOrderSDS.NAME;
            apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;
            searchOrder = SearchOrder.NAME;
        }
        try {
            // Recent items are filtered by the query text in mFolder, read from the cache from
            // page 0 and capped by MAX_LIMIT_RECENT_FILTER.
            if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-5")/*isRecentWorkspacesFolder*/) {
                ApiDocumentOrderSDS oRecord = mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.LAST_VIEWED;
                PagingItemListJson document = apiManager.getCacheOnlyApiClient().listRecentWSFolders(oRecord, false, 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder, MAX_LIMIT_RECENT_FILTER);
                folderAndDocumentList = new FolderAndDocumentList(document);
            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-3")) {
                // The sort's ascending value is parsed with Boolean.valueOf and negated before it
                // is sent, in every listing here and in refreshList.
                PagingItemListJson document = getListSavedForOfflineItems(documentOrderSDS, !Boolean.valueOf(mSort.getAscending()), FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                folderAndDocumentList = new FolderAndDocumentList(document);
            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-4")) {
                PagingItemListJson document = getListFavoriteDocuments(apiManager.getSyncedCacheApiClient(), documentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                folderAndDocumentList = new FolderAndDocumentList(document);
            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-6")) {
                PagingItemListJson document = getListDocumentsReadConfirmedUnread(apiManager.getSyncedCacheApiClient(), apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                folderAndDocumentList = new FolderAndDocumentList(document);
            } else if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {

                // mFolder holds the query; tokens and the cleaned string are kept in fields so
                // getView can highlight with them.
                mFilterTokenArrayList = ValnoroUtils.getFilterTokens(mContext, mFolder);
                mSearchString = ValnoroUtils.getCleanSearchString(mFolder, mFilterTokenArrayList);

                List<SearchFilterJson> searchFilterJsonList = getSearchFilterJsonList(mFilterTokenArrayList);
                SearchContext searchContext = SearchContext.GLOBAL;
                boolean autocompleteOptimizationEnabled = false;
                FolderJson folderJson = null;
                if (mContext instanceof FolderAndDocumentListActivity) {
                    FolderAndDocumentListActivity folderAndDocumentListActivity = (FolderAndDocumentListActivity) mContext;
                    // While a search is active but not submitted, an autocomplete request is sent
                    // with page 0 and AUTOCOMPLETE_PAGE_SIZE; a submitted search pages by offset.
                    autocompleteOptimizationEnabled = folderAndDocumentListActivity.hasActiveSearch() && ! (folderAndDocumentListActivity.isSearchSubmitted());
                    folderJson = folderAndDocumentListActivity.getFolderJson();
                    searchContext = folderAndDocumentListActivity.getSearchContext();
                    // A lone from or to filter, or an empty search string, may replace the
                    // activity's context.
                    searchContext = getSearchContextToUse(searchContext, mFilterTokenArrayList, mSearchString);
                }

                BaseJson searchQuery = autocompleteOptimizationEnabled ? new AutocompleteRequestJson() : new SearchRequestJson();
                Integer workspaceId, folderId;
                workspaceId = folderId = null;
                String connectorId = null;

                // TRANSIENT scopes by connector uuid, WORKSPACE by mWorkspaceFolder as an integer,
                // which stays null when it does not parse, and FOLDER by the activity's folder id.
                // Outside a FolderAndDocumentListActivity the context stays GLOBAL.
                switch (searchContext) {
                    case TRANSIENT:
                        connectorId = mConnectorUuid;
                        break;
                    case WORKSPACE:
                        try {
                            workspaceId = Integer.parseInt(mWorkspaceFolder);
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    case FOLDER:
                        // FOLDER needs the activity to have returned a folder.
                        folderId = folderJson.getId();
                        break;
                }

                // Filters are set only when at least one token named a known filter.
                if (autocompleteOptimizationEnabled) {
                    AutocompleteRequestJson autocompleteJson = (AutocompleteRequestJson)searchQuery;
                    PaginationJson paginationJson = new PaginationJson();
                    paginationJson.setPageNumber(0);
                    paginationJson.setPageSize(FolderAndDocumentListActivity.AUTOCOMPLETE_PAGE_SIZE);
                    autocompleteJson.setPagination(paginationJson);
                    if(searchFilterJsonList!=null&&searchFilterJsonList.size()>0)
                    autocompleteJson.setSearchFilters(searchFilterJsonList);
                    autocompleteJson.setSearchString(mSearchString);
                    autocompleteJson.setLocationContext(searchContext);
                    if (workspaceId != null)
                        autocompleteJson.setWorkspaceId(workspaceId);
                    if (folderId != null)
                        autocompleteJson.setFolderId(folderId);
                    if (connectorId != null)
                        autocompleteJson.setConnectorUuid(connectorId);
                } else {
                    // Submitted searches send one PAGE_SIZE page at the given offset.
                    SearchRequestJson searchJson = (SearchRequestJson)searchQuery;
                    PaginationJson paginationJson = new PaginationJson();
                    paginationJson.setPageNumber(offset);
                    paginationJson.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                    searchJson.setPagination(paginationJson);
                    if(searchFilterJsonList!=null&&searchFilterJsonList.size()>0)
                    searchJson.setSearchFilters(searchFilterJsonList);
                    searchJson.setDocumentOrder(searchOrder);
                    // Relevance order sends no direction; name and date orders send the negated
                    // ascending value.
                    if (!SearchOrder.RELEVANCE.equals(searchOrder))
                        searchJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                    searchJson.setSearchString(mSearchString);
                    searchJson.setLocationContext(searchContext);
                    if (workspaceId != null)
                        searchJson.setWorkspaceId(workspaceId);
                    if (folderId != null)
                        searchJson.setFolderId(folderId);
                    if (connectorId != null)
                        searchJson.setConnectorUuid(connectorId);

                }

                ValnoRoApiClient searchClient = apiManager.getSyncedCacheApiClient();
                PagingItemListJson document = autocompleteOptimizationEnabled ?
                        searchClient.searchAutocomplete((AutocompleteRequestJson) searchQuery)
                        : searchClient.searchAdvanced((SearchRequestJson) searchQuery);
                folderAndDocumentList = new FolderAndDocumentList(document);
            } else if (mWorkspaceFolder != null && (mWorkspaceFolder.equals("-1") || mWorkspaceFolder.equals("-2"))) {
                SearchDocumentsSdsJson searchDocumentsSdsJson = new SearchDocumentsSdsJson();
                searchDocumentsSdsJson.setDocumentOrder(documentOrderSDS);
                searchDocumentsSdsJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                searchDocumentsSdsJson.setPageNumber(offset);
                searchDocumentsSdsJson.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                searchDocumentsSdsJson.setStarred(null);
                searchDocumentsSdsJson.setHidden(null);
                searchDocumentsSdsJson.setRead(null);

                String searchParam = "(" + mFolder + ") AND ";
                String filter = "";

                if (mWorkspaceFolder.equals("-1"))
                    filter = "-";

                // The address comes from the account name of the client passed to the constructor.
                searchParam += (filter + "owneremail:(" + ValnoRoAccountManager.getMailFromAccountName(mContext, mAPIClient.getAccount().name)) + ")";

                searchDocumentsSdsJson.setSearchString(searchParam);
                folderAndDocumentList = new FolderAndDocumentList(apiManager.getWebOnlyApiClient().searchDocuments(searchDocumentsSdsJson));
            } else {
                // Any other view searches documents in room mWorkspaceFolder, or across all rooms
                // when it is null.
                SearchDocumentsVdrJson searchDocumentsVdrJson = new SearchDocumentsVdrJson();
                searchDocumentsVdrJson.setDocumentOrder(apiDocumentOrderVDR);
                searchDocumentsVdrJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                searchDocumentsVdrJson.setPageNumber(offset);
                searchDocumentsVdrJson.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                searchDocumentsVdrJson.setSearchString(mFolder);

                List<String> rooms = new ArrayList<>();
                rooms.add(mWorkspaceFolder);
                // The room list is dropped entirely when there is no room id.
                searchDocumentsVdrJson.setRoomIds(mWorkspaceFolder == null ? null : rooms);
                folderAndDocumentList = new FolderAndDocumentList(apiManager.getWebOnlyApiClient().searchDocuments(searchDocumentsVdrJson));
            }
        } catch (ValnoroSDKException e) {
            isErrorOccured = true;
            try {
                // Error types that are not ResultCode names, or are null, become NETWORK_ERROR.
                mServerErrorCode = ResultCode.valueOf(e.getErrorType());
            } catch (Exception ec) {
                mServerErrorCode = ResultCode.NETWORK_ERROR;
            }

            WDLog.getLog().printStackTrace(e);
        }

        // A failure returns a list built from null instead of null.
        if (folderAndDocumentList == null)
            return new FolderAndDocumentList(null);

        // Workspaces referenced by the results are stored locally; a failure is logged and the
        // results are still returned.
        try {
            // Make sure that all relevant workspaces are stored in the DB
            ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(folderAndDocumentList, mContext, mAPIClient.getAccount());
        } catch (ValnoroSDKException ex) {
            WDLog.getLog().printStackTrace(ex);
        }

        try {
            // Replaces the list with one carrying saved-for-offline information from the cache; on
            // failure the unmarked list is kept.
            FolderAndDocumentList refresh = apiManager.getCacheOnlyApiClient().areSavedForOfflineDocuments(folderAndDocumentList);
            folderAndDocumentList = refresh;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return folderAndDocumentList;
    }

    /**
     * cachedOnly null syncs with the web, true reads the cache only, false reads the synced cache.
     * Search views go to handleSearch(0); other views list their contents and then merge
     * unfinished uploads. It returns null in filter-label mode, when the context is gone during
     * search, or when no client can be obtained.
     */
    public FolderAndDocumentList refreshList(Boolean cachedOnly) {
        mServerErrorCode = null;
        // Compared by reference, like every other search check in this class.
        boolean isSearch = (mWorkspace == Constants.SEARCH_REQUEST);
        FolderAndDocumentList result = null;

        // Check if search, run the related code
        if (isSearch) {

            // In filter-label mode there is nothing to fetch, since rows show filter names.
            if ((mContext instanceof FolderAndDocumentListActivity) && ((FolderAndDocumentListActivity)mContext).shouldShowAdvancedSearchFilterLabels())
                return null;

            if (mContext == null)
                return null;

            result = handleSearch(0);
            return result;
        }

        // Normal(not search) mode, continue as usual
        else {
            // Network state gates every mTotal update below; cache-only runs clear it so counts
            // are left as they were.
            boolean dataConnectionOK = NetworkHelper.isDataNetworkAvailable(mContext);
            ValnoRoApiClient apiClient = null;
            try {
                // Choose the API client: null syncs with the web and updates the cache,
                // true reads the cache only, false reads the synced cache
                if (cachedOnly == null)
                    apiClient = apiManager.getSyncingWebAndUpdateCacheApiClient(mHandler);
                else if (cachedOnly) {
                    // Forcing dataConnectionOK to false keeps a cache-only refresh from touching
                    // mTotal.
                    apiClient = apiManager.getCacheOnlyApiClient();
                    dataConnectionOK = false;
                }
                else // cacheOnly == false
                    apiClient = apiManager.getSyncedCacheApiClient();
            } catch (ValnoroSDKException sdkEx) {
                WDLog.getLog().printStackTrace(sdkEx);

                return null;
            }

            // Name order is the default; date sorts map to LAST_UPDATED, or MODIFIED_DATE for the
            // SDS order.
            ApiDocumentOrderVDR apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;
            VdrDocumentOrder vdrDocumentOrder = VdrDocumentOrder.DOCUMENT_NAME;
            ApiDocumentOrderSDS apiDocumentOrderSDS = ApiDocumentOrderSDS.NAME;

            // mWorkspace must be set by update before this point, since equals is called on it
            // next.
            if (mSort.getField().equals("LAST_UPDATED") || mSort.getField().equals("MODIFIED_DATE")) {
                apiDocumentOrderVDR = ApiDocumentOrderVDR.LAST_UPDATED;
                vdrDocumentOrder = VdrDocumentOrder.LAST_UPDATED;
                apiDocumentOrderSDS = ApiDocumentOrderSDS.MODIFIED_DATE;
            }
            // Recent items come from the cache regardless of the chosen client, with their count
            // taken from the number of items returned.
            if (mWorkspace.equals("-5")) {
                try {
                    // Name sorts list by name and every other sort by last viewed.
                    ApiDocumentOrderSDS oRecord = mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.LAST_VIEWED;
                    PagingItemListJson document = apiManager.getCacheOnlyApiClient().listRecentWSFolders(oRecord, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null, MAX_LIMIT_RECENT_FILTER);

                    result = new FolderAndDocumentList(document);
                    if (dataConnectionOK)
                        mTotal = document != null && document.getItems() != null ? document.getItems().size() : 0;

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else if (mWorkspace.equals("-3")) {
                // Saved-for-offline items come from the cache, and the count comes from the
                // cache's last saved-for-offline count.
                try {
                    PagingItemListJson document = getListSavedForOfflineItems(apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);
                    result = new FolderAndDocumentList(document);
                    if (dataConnectionOK)
                        mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getSavedForOfflineLastCount();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else if (mWorkspace.equals("-4")) {
                try {
                    PagingItemListJson document = null;
                    // STARRED_DATE becomes TYPE here; getListFavoriteDocumentsNoOfflineCheck maps
                    // any order other than NAME or MODIFIED_DATE to STARRED_DATE.
                    if (mSort.getField().equals("STARRED_DATE")) {
                        apiDocumentOrderSDS = ApiDocumentOrderSDS.TYPE;
                    }
                    // The first fetch uses the chosen client, which for a null cachedOnly is the
                    // syncing client.
                    document = getListFavoriteDocuments(apiClient, apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);
                    // If the list is empty, try the synced cache unless it was already used
                    if ((document == null || document.getItems().size() == 0) && cachedOnly != Boolean.FALSE) {
                        // Querying the synced cache also refreshes the cache that the final read
                        // below uses.
                        PagingItemListJson syncedDocument = getListFavoriteDocuments(apiManager.getSyncedCacheApiClient(), apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);
                        // With LIST_ROOMS_SEPARATION support the workspaces of the synced result
                        // are stored locally.
                        if (syncedDocument != null&&syncedDocument.getItems()!=null&&ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                            result = new FolderAndDocumentList(syncedDocument);
                            ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(result, mContext, mAPIClient.getAccount());
                        }
                    }

                    // A non-empty synced-cache result gets its workspaces stored locally the same
                    // way.
                    if (document != null && document.getItems().size() > 0 && cachedOnly == Boolean.FALSE && ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                        result = new FolderAndDocumentList(document);
                        ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(result, mContext, mAPIClient.getAccount());
                    }
                    // Return the list from the cache; with a data connection also update the total count
                    document = getListFavoriteDocuments(apiManager.getCacheOnlyApiClient(), apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);
                    // Whatever the earlier calls put in result is replaced here; their lasting
                    // effect is what they wrote to the cache and the workspaces they stored.
                    result = new FolderAndDocumentList(document);
                    if (dataConnectionOK) {
                        mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getMarkedFavoritesCount();
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else if (mWorkspace.equals("-6")) {
                // Read-confirmed unread documents follow the same fetch, sync, store and
                // cache-read steps as favorites, scoped by mFolder.
                try {
                    PagingItemListJson document = null;
                    document = getListDocumentsReadConfirmedUnread(apiClient, apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                    // If the list is empty, try the synced cache unless it was already used
                    if ((document == null || document.getItems().size() == 0) && cachedOnly != Boolean.FALSE) {
                        PagingItemListJson syncedDocument = getListDocumentsReadConfirmedUnread(apiManager.getSyncedCacheApiClient(), apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                        if (syncedDocument != null&&syncedDocument.getItems()!=null&&ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                            result = new FolderAndDocumentList(syncedDocument);
                            ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(result, mContext, mAPIClient.getAccount());
                        }
                    }

                    if (document != null && document.getItems().size() > 0 && cachedOnly == Boolean.FALSE && ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                        result = new FolderAndDocumentList(document);
                        ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(result, mContext, mAPIClient.getAccount());
                    }
                    // Return the list from the cache; with a data connection also update the total count
                    document = getListDocumentsReadConfirmedUnread(apiManager.getCacheOnlyApiClient(), apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                    // As with favorites, the returned list is the cache's view after the fetches
                    // above.
                    result = new FolderAndDocumentList(document);
                    if (dataConnectionOK) {
                        mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentsReadConfirmedUnreadCount();
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else if (mWorkspace.equals("-1") /* shared with me*/) {
                try {
                    // Inbox lists documents shared with the user through the exchange listing.
                    PagingItemListJson document = apiClient.listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, false);
                    result = new FolderAndDocumentList(document);
                    // Inbox reads the first half of each exchange pair and Sent items the second.
                    folderMarkedForOffline = apiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
                    if (dataConnectionOK)
                        mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getExchangeLastCount().first;
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else if (mWorkspace.equals("-2") /*shared by me*/) {
                try {
                    // this is used for sent-items

                    PagingItemListJson document = apiClient.listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, false);
                    result = new FolderAndDocumentList(document);
                    // Sent items use the second half of the offline flag and count pairs.
                    folderMarkedForOffline = apiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().second;
                    if (dataConnectionOK)
                        mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getExchangeLastCount().second;

                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else {
                try {
                    try {
                        // A failure to parse the ids is ignored, so the flag keeps its previous
                        // value.
                        folderMarkedForOffline = apiManager.getCacheOnlyApiClient().isMarkedForOffline(Integer.parseInt(mWorkspace), mFolder == null ? null : Integer.parseInt(mFolder));
                    } catch (Exception ignore) {
                    }
                    // The inner adapter gets the same flag.
                    mAdapter.setFolderMarkedForOffline(folderMarkedForOffline);

                    ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
                    listDocumentsVdrJson.setDocumentOrder(vdrDocumentOrder);
                    listDocumentsVdrJson.setFolders(true);
                    listDocumentsVdrJson.setPageNumber(0);
                    listDocumentsVdrJson.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch);
                    listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
                    listDocumentsVdrJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                    // A null folder lists the workspace root; a path is resolved to an id through
                    // the web, falling back to the path itself; "/" stays a path; anything else
                    // must be a numeric id.
                    if (mFolder == null) {
                        listDocumentsVdrJson.setFolderPath("/");
                    } else {
                        // The check tests for a slash anywhere, so "/" and longer paths both take
                        // this branch.
                        if (mFolder.contains("/"))//this is path and it's not root so expanding it
                        {
                            if (mFolder.equals("/"))
                                listDocumentsVdrJson.setFolderPath(mFolder);
                            else {
                                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();

                                getFolderInfoJson.setPath(mFolder);
                                getFolderInfoJson.setRoomId(Integer.parseInt(mWorkspace));
                                // A web lookup, so resolving a path needs a connection even when
                                // cachedOnly is true.
                                FolderJson result_ = apiManager.getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);

                                if (result_ != null) {
                                    listDocumentsVdrJson.setFolderId(result_.getId());
                                } else
                                    listDocumentsVdrJson.setFolderPath(mFolder);
                            }
                        } else {

                            // Throws NumberFormatException for a non-numeric id, which the outer
                            // catch logs.
                            listDocumentsVdrJson.setFolderId(Integer.parseInt(mFolder));
                        }
                    }

                    // Servers without modified-date support also get the cached folder's full path
                    // for a numeric folder id.
                    if (!ValnoroSDKUtils.isServerSupportsModifiedDate && mFolder != null && !mFolder.contains("/")) {
                        FolderJson fj = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);

                        if (fj != null)
                            listDocumentsVdrJson.setFolderPath("/" + fj.getFullPath());
                    }

                    // A CMIS path overrides any path set above.
                    if (mCmisPath != null)
                        listDocumentsVdrJson.setFolderPath(mCmisPath);
                    // Servers that support folder guids get the guid of the cached folder for
                    // non-CMIS workspaces.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                        if (listDocumentsVdrJson.getFolderId() != null && listDocumentsVdrJson.getFolderGuid() == null) {
                            FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, String.valueOf(listDocumentsVdrJson.getFolderId()));
                            if (folderJson != null) {
                                if (folderJson.getUuid() != null) {
                                    listDocumentsVdrJson.setFolderGuid(folderJson.getUuid());
                                }
                            }
                        }
                    }
                    // iManage workspaces send the CMIS path as the folder guid and are listed
                    // through the synced cache whatever client was chosen.
                    if (IManageUtil.isImanage(mWorkspace))
                        listDocumentsVdrJson.setFolderGuid(mCmisPath);
                    PagingItemListJson pagingItemListJson = null;
                    try {
                        if (IManageUtil.isImanage(mWorkspace))
                            pagingItemListJson = apiManager.getSyncedCacheApiClient().listDocuments(mWorkspace, listDocumentsVdrJson);
                        else
                            pagingItemListJson = apiClient.listDocuments(mWorkspace, listDocumentsVdrJson);
                    } catch (ValnoroSDKException sdkEx) {
                        // If the server rejects the folder path, retry with the external repository root prefixed
                        if (sdkEx.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {

                            // The workspace must be known, and it needs an external identifier for
                            // the retry.
                            WorkspaceInfoJson wInfo = ValnoroSdkCmis.getWorkspace(mWorkspace);

                            if (wInfo.getExternalIdentifier() != null) {

                                String rootPathForDropbox = wInfo.getExternalIdentifier().getExternalId();
                                String originelDocPath = listDocumentsVdrJson.getFolderPath();
                                // The retry prefixes the external id to the path; an external id
                                // "/root" and path "/docs" give "/root/docs".
                                rootPathForDropbox = rootPathForDropbox + originelDocPath;
                                listDocumentsVdrJson.setFolderPath(rootPathForDropbox);
                                pagingItemListJson = apiClient.listDocuments(mWorkspace, listDocumentsVdrJson);

                            }
                        }

                        // Permission errors, and unpermitted-user errors in iManage, go to the
                        // outer catch, which records the error code; other errors leave the
                        // listing null or the retry's result.
                        if (sdkEx.getErrorCode() == ErrorCodes.PERMISSION_DENIED || (sdkEx.getErrorCode() == ErrorCodes.NEW_API_UNPERMITTED_USER && IManageUtil.isImanage(mWorkspace)))
                            throw sdkEx;
                    }
                    // A null listing becomes an empty list rather than a failure.
                    result = new FolderAndDocumentList(pagingItemListJson);


                    // The workspace's cached file count is reset after a network listing.
                    if (mContext != null && NetworkHelper.isDataNetworkAvailable(mContext) && (cachedOnly == null || !cachedOnly)) {
                        apiManager.getCacheOnlyApiClient().resetWorkspaceFileCount(mWorkspace);
                    }

                    // Fetch the total item count from the web in the background
                    if (dataConnectionOK) {

                        // A one-item, name-ordered request copies the folder addressing of the
                        // main request and keeps only its total. It runs on the thread pool, so
                        // mTotal is set after refreshList has returned.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {

                                    // A separate request object keeps the main request unchanged.
                                    ListDocumentsVdrJson tempListDocumentsVdrJson = new ListDocumentsVdrJson();
                                    tempListDocumentsVdrJson.setFolders(listDocumentsVdrJson.isFolders());

                                    if (listDocumentsVdrJson.getFolderPath() != null)
                                        tempListDocumentsVdrJson.setFolderPath(listDocumentsVdrJson.getFolderPath());
                                    if (listDocumentsVdrJson.getFolderId() != null) {
                                        tempListDocumentsVdrJson.setFolderId(listDocumentsVdrJson.getFolderId());
                                    }

                                    if (listDocumentsVdrJson.getFolderGuid() != null) {
                                        tempListDocumentsVdrJson.setFolderGuid(listDocumentsVdrJson.getFolderGuid());
                                    }

                                    tempListDocumentsVdrJson.setDocumentFilter(listDocumentsVdrJson.getDocumentFilter());
                                    tempListDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
                                    // One item per page is enough, since only the total is read.
                                    tempListDocumentsVdrJson.setPageSize(1);
                                    PagingItemListJson speacialPagingItemListJson = null;
                                    try {
                                        speacialPagingItemListJson = apiManager.getWebOnlyApiClient().listDocuments(mWorkspace, tempListDocumentsVdrJson);
                                    } catch (ValnoroSDKException sdkEx) {
                                        // Path errors retry with the external id prefixed, as in
                                        // the main listing.
                                        if (sdkEx.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {

                                            WorkspaceInfoJson wInfo = ValnoroSdkCmis.getWorkspace(mWorkspace);

                                            if (wInfo.getExternalIdentifier() != null) {

                                                String rootPathForDropbox = wInfo.getExternalIdentifier().getExternalId();
                                                String originelDocPath = listDocumentsVdrJson.getFolderPath();
                                                rootPathForDropbox = rootPathForDropbox + originelDocPath;
                                                tempListDocumentsVdrJson.setFolderPath(rootPathForDropbox);
                                                speacialPagingItemListJson = apiManager.getWebOnlyApiClient().listDocuments(mWorkspace, tempListDocumentsVdrJson);

                                            }
                                        }
                                    }


                                    // Without a result mTotal keeps its previous value.
                                    if (speacialPagingItemListJson != null) {
                                        mTotal = speacialPagingItemListJson.getTotal();
                                    }
                                } catch (Exception e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (ValnoroSDKException e) {
                    // The error code comes from the error type name, with NETWORK_ERROR as
                    // fallback.
                    isErrorOccured = true;
                    try {
                        mServerErrorCode = ResultCode.valueOf(e.getErrorType());
                    } catch (Exception ec) {
                        mServerErrorCode = ResultCode.NETWORK_ERROR;
                    }
                    WDLog.getLog().printStackTrace(e);
                } catch (Exception e) {
                    // Other exceptions are logged without setting any error code.
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // Check if there are currently some active uploads in the current folder
            List<UploadTask> activeTasks = UploadManager.getUploadManager(mContext).getTasksForFolder(mWorkspace, mFolder);
            // If there are files currently uploaded: set the item in the list of sorted document and folders
            if (activeTasks != null && activeTasks.size() > 0) {

                // Collects the documents of unfinished uploads that the listing does not contain
                // yet.
                List<FolderOrDocument> currentUploadingTasks = new ArrayList<FolderOrDocument>();
                // check if there is a task that is uploading but not in the current list.
                for (UploadTask task : activeTasks) {
                    // Cancelled uploads are left out.
                    boolean canceled = task.isUploadCancelled();
                    // ignore canceled tasks
                    if (canceled)
                        continue;
                    boolean isTaskFound = false;
                    // check if the task is in the current list
                    // it might be already in the list if the list is retrieved from the web
                    if (result != null && result.getItems() != null) {
                        for (FolderOrDocument fod : result.getItems()) {
                            // Matching is by guid and skips folders; a listing from the web may
                            // already contain the uploaded document.
                            if (!fod.isFolder() && fod.getGuid().compareTo(task.getDocument().getGuid()) == 0) {
                                isTaskFound = true;
                                break;
                            }
                        }
                    }
                    // if not in the list add it to a temp list
                    if (!isTaskFound)
                        currentUploadingTasks.add(task.getDocument());
                }
                // if the temp list was not empty and there is a list of docs and folders - insert them after the folders
                if (currentUploadingTasks.size() > 0 && result != null && result.getItems() != null) {
                    // Uploads go after the leading folders. For [F1, F2, D1] and two uploads the
                    // index is 2, giving [F1, F2, U1, U2, D1].
                    int indexToAdd = 0;
                    // iterate until find the location to insert the new item
                    for (FolderOrDocument fod : result.getItems()) {
                        if (fod.isFolder())
                            indexToAdd++;
                        else break;
                    }

                    // The result's item list must accept insertion.
                    result.getItems().addAll(indexToAdd, currentUploadingTasks);
                }

            }
        }
        // May be null when a listing threw and left result unset.
        return result;
    }

    /**
     * Account or credential errors go to the invalid-account handler; UNPERMITTED_USER shows
     * nothing; permission errors ask for access to mWorkspace; anything else, including a null
     * code, goes to handleError.
     */
    private void checkAndShowMessage() {

        Dialog dialog = null;

        // A missing client or context ends here without any handling.
        if (mServerErrorCode != null &&
                (mServerErrorCode.equals(ResultCode.ACCOUNT_ERROR) || mServerErrorCode.equals(ResultCode.CREDS_ERROR))) {
            if (mAPIClient == null || mContext == null) {
                return;
            }

            CommonExceptionHandler.handleInvalidAccount(mContext, mAPIClient.getAccount());
        } else if (!ResultCode.UNPERMITTED_USER.equals(mServerErrorCode)) {
            // Both permission-denied and action-not-allowed lead to the access request.
            if (ResultCode.PERMISSION_DENIED.equals(mServerErrorCode) || ResultCode.ACTION_NOT_ALLOWED.equals(mServerErrorCode)) {
                dialog = CommonExceptionHandler.showRequestPermissionDialog(mContext, null, true, null, mWorkspace, null, mAPIClient.getAccount());
            } else {
                dialog = CommonExceptionHandler.handleError(mContext, mServerErrorCode, null);
            }
        }
        if (dialog != null)
            return;
    }

    /**
     * Rebuilds the inner adapter from the list and toggles the empty-state view, then notifies the
     * list and the listener.
     */
    private void populateDataInList(List<FolderOrDocument> cached, boolean isSearch) {
        mAdapter.clear();
        // A null or empty list leaves the adapter empty.
        if (cached != null && !cached.isEmpty()) {
            for (FolderOrDocument fod : cached) {
                mAdapter.add(fod);
            }
            // R.id.lay_empty must exist in the host layout.
            mContext.findViewById(R.id.lay_empty).setVisibility(View.GONE);
        } else if (!isSearch) { // no need to show in search mode when list is empty.
            mContext.findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);
        }

        // The listener hears of completion only after the list has been redrawn.
        notifyDataSetChanged();
        mContentRefreshListener.onRefreshCompleted();
    }

    public boolean isItemsLoading() {
        return isItemsLoading;
    }

    /**
     * Only clears the adapter when a cached list existed.
     */
    public void clearCache() {

        if (mCached != null) {
            mCached = null;
            if (mAdapter != null)
                mAdapter.clear();
        }

    }

    /**
     * After this call the context and client are null; the handler's refresh and sortAndReload's
     * result check mContext before using it.
     */
    public void cleanup() {
        clearCache();
        mContext = null;
        mAPIClient = null;
    }

    /**
     * Writes the static field, so every adapter instance sees the new value.
     */
    public void setServerReacable(boolean isServerReachable) {
        FolderAndDocumentListAdapter.mIsServerReachable = isServerReachable;
    }

    /**
     * Changes the sort without reloading; the next refresh uses it.
     */
    public void changeSort(Sort sort) {
        this.mSort = sort;
    }

    /**
     * Does nothing when the sort is unchanged. Otherwise it clears the cached list, stops the
     * activity's filtered update, shows a blocking spinner, reloads from the cache when offline or
     * the synced cache when online, and repopulates.
     */
    public void sortAndReload(final Sort sort) {
        if (!sort.equals(this.mSort)) {
            this.mSort = sort;

            // Clears the list object that the last repopulate stored.
            if (mCached != null)
                mCached.clear();

            if (mContext instanceof FolderAndDocumentListActivity)
                ((FolderAndDocumentListActivity)mContext).stopUpdateDocuemntFilteredListIfRunning();

            // Runs on the thread pool so it does not wait behind tasks on the serial executor.
            new AsyncTask<Void, Void, FolderAndDocumentList>() {

                private ProgressDialog mSpinner;
                private boolean errorOccurred = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The spinner is not cancelable, so the user waits for the reload to finish.
                    mSpinner = new ProgressDialog(mContext);

                    Resources res = mContext.getResources();

                    mSpinner.setMessage(res.getString(R.string.loading));
                    mSpinner.setIndeterminate(true);
                    mSpinner.setCancelable(false);
                    mSpinner.show();
                }

                @Override
                protected FolderAndDocumentList doInBackground(Void... v) {
                    FolderAndDocumentList result = null;
                    // No network reads the cache only; a network reads the synced cache.
                    try {
                        // check, whether internet connection is available, or not
                        if (!NetworkHelper.isDataNetworkAvailable(mContext))
                            result = refreshList(true);
                        else
                            result = refreshList(false);
                    } catch (Exception e) {
                        errorOccurred = true;
                        WDLog.getLog().printStackTrace(e);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(FolderAndDocumentList result) {
                    // The spinner is dismissed even when loading failed.
                    mSpinner.dismiss();
                    if (!errorOccurred && result != null && mContext != null) {
                        repopulate(result.getItems());

                        if (mContext instanceof FolderAndDocumentListActivity)
                        {
                            FolderAndDocumentListActivity a = (FolderAndDocumentListActivity) mContext;

                            // Inbox and Sent items also refresh the left pane.
                            if ((a.isSentItems() || a.isInbox()))
                                a.refreshLeftPane();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * SUCCESS empties the cached list and the adapter; any other code shows a message unless a
     * listing already recorded an error.
     */
    public void onFetchResultAvailable(ResultCode errorCode, ErrorMessage errorMessage) {
        try {
            // Storing UNPERMITTED_USER makes checkAndShowMessage show nothing.
            if (ResultCode.UNPERMITTED_USER.equals(errorCode)) {
                mServerErrorCode = errorCode;
            }

            mErrorMessage = errorMessage;
            if (errorCode == ResultCode.SUCCESS) {
                if (mCached != null)
                    mCached.clear();
                mAdapter.clear();
            } else if (!isErrorOccured)
                checkAndShowMessage();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Keeps the list by reference; later clears through mCached affect this same list.
     */
    public void repopulate(List<FolderOrDocument> result) {
        this.mCached = result;
        try {
            // Search views keep the empty-state view as it was.
            populateDataInList(mCached, (mWorkspace == Constants.SEARCH_REQUEST));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

    }

    public void clearSelections() {
        mAdapter.clearSelections();
    }

    /**
     * Case-insensitive over the last repopulated list; Inbox and Outbox views and an unloaded list
     * always answer false. isNameAlreadyInList instead scans the inner adapter.
     */
    public boolean IsNameAlreadyExistInList(String name) {
        if (mCached == null)
            return false;

        if (ValnoroUtils.isOutbox(mWorkspace) || ValnoroUtils.isInbox(mWorkspace))
            return false;

        for (FolderOrDocument fod : mCached) {
            if (fod.getName() != null && fod.getName().equalsIgnoreCase(name))
                return true;
        }

        return false;
    }

    /**
     * Returns the first item whose name matches without case, under the same rules.
     */
    public FolderOrDocument getListItemByName(String name) {
        if (mCached == null)
            return null;

        if (ValnoroUtils.isOutbox(mWorkspace) || ValnoroUtils.isInbox(mWorkspace))
            return null;

        for (FolderOrDocument fod : mCached) {
            if (fod.getName() != null && fod.getName().equalsIgnoreCase(name)) {
                return fod;
            }
        }

        return null;
    }

    /**
     * Fetches page number page of PAGE_SIZE items for the current view, or an empty list on
     * failure and for the unpaginated "-3" and "-5" views.
     */
    public List<FolderOrDocument> loadPage(Integer page) {
        // Name sorts use name order, and every other sort uses modified or last-updated date.
        ApiDocumentOrderSDS apiDocumentOrderSDS = mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.MODIFIED_DATE;
        ApiDocumentOrderVDR apiDocumentOrderVDR = mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.NAME : ApiDocumentOrderVDR.LAST_UPDATED;
        FolderAndDocumentList userInviteDocuments = null;
        // A null workspace is treated as search, passing the page as offset.
        if (mWorkspace == null)
            userInviteDocuments = handleSearch(page);
        else if (mWorkspace.equals("-1")) {
            try {
                // this is used for inbox.
                userInviteDocuments = new FolderAndDocumentList(apiManager.getSyncingWebAndUpdateCacheApiClient(mHandler).listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), page, FolderAndDocumentListActivity.PAGE_SIZE, false));
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        } else if (mWorkspace.equals("-2")) {
            try {
                // this is used for sent-items.
                userInviteDocuments = new FolderAndDocumentList(apiManager.getSyncingWebAndUpdateCacheApiClient(mHandler).listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), page, FolderAndDocumentListActivity.PAGE_SIZE, false));
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        } else if (mWorkspace.equals("-4")) {
            try {
                // Syncs every page up to this one into the cache, then reads just the requested
                // page from the cache.
                getListFavoriteDocuments(apiManager.getSyncedCacheApiClient(), apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * (page + 1), null);
                userInviteDocuments = new FolderAndDocumentList(getListFavoriteDocuments(apiManager.getCacheOnlyApiClient(), apiDocumentOrderSDS, !Boolean.valueOf(mSort.getAscending()), page, FolderAndDocumentListActivity.PAGE_SIZE, null));
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        } else if (mWorkspace.equals("-6")) {
            try {
                // Same steps for read-confirmed unread documents, scoped by mFolder.
                getListDocumentsReadConfirmedUnread(apiManager.getSyncedCacheApiClient(), apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * (page + 1), mFolder);
                userInviteDocuments = new FolderAndDocumentList(getListDocumentsReadConfirmedUnread(apiManager.getCacheOnlyApiClient(), apiDocumentOrderVDR, !Boolean.valueOf(mSort.getAscending()), page, FolderAndDocumentListActivity.PAGE_SIZE, mFolder));
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // saved for offline and recent items are not paginated
        else if (mWorkspace.equals("-3") || mWorkspace.equals("-5"))
            ;
        else {
            // Folder pages use the syncing client, so each page also updates the cache.
            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setDocumentOrder(mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? VdrDocumentOrder.DOCUMENT_NAME : VdrDocumentOrder.LAST_UPDATED);
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(page);
            listDocumentsVdrJson.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
            // The folder must be null, "/" or numeric; other paths fail in parseInt.
            if (mFolder == null || mFolder.equals("/"))
                listDocumentsVdrJson.setFolderPath("/");
            else listDocumentsVdrJson.setFolderId(Integer.parseInt(mFolder));

            try {
                // Servers without modified-date support get the cached folder's full path.
                if (!ValnoroSDKUtils.isServerSupportsModifiedDate && mFolder != null && !mFolder.contains("/")) {
                    FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                    if (folderJson != null)
                        listDocumentsVdrJson.setFolderPath("/" + folderJson.getFullPath());
                }

                if (mCmisPath != null)
                    listDocumentsVdrJson.setFolderPath(mCmisPath);

                userInviteDocuments = new FolderAndDocumentList(apiManager.getSyncingWebAndUpdateCacheApiClient(mHandler).listDocuments(mWorkspace, listDocumentsVdrJson));
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        // Each document is copied into a new list for the caller.
        List<FolderOrDocument> item = new ArrayList<FolderOrDocument>();
        if (userInviteDocuments != null) {
            // A page that reports items extends pagesToFetch so a reload covers it.
            if (userInviteDocuments.getTotal() > 0)
                pagesToFetch = page + 1;

            for (FolderOrDocument doc : userInviteDocuments.getItems()) {
                item.add(doc);
            }

        }

        return item;
    }

    /**
     * Appends loaded pages to the inner adapter; null or empty input changes nothing.
     */
    public void addToList(List<FolderOrDocument> list) {
        if (list == null || list.size() == 0)
            return;

        mAdapter.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * offline true marks AVAILABLE_IN_CACHE, false IN_PROGRESS and null NOT_CACHED. The status is
     * written into the item and its JSON map, and the row is then rebound at once.
     */
    public void setOffline(FolderOrDocument documentList, Boolean offline) {
        try {
            // -1 means the item is not in the list, and nothing changes.
            int pos = myGetPosition(documentList);
            if (pos > -1) {
                FolderOrDocument item = (FolderOrDocument) getItem(pos);

                // Null means not cached, true cached and false in progress.
                String status = FolderOrDocument.CacheStatus.NOT_CACHED.toString();

                if (offline != null) {
                    if (offline)
                        status = FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.toString();
                    else
                        status = FolderOrDocument.CacheStatus.IN_PROGRESS.toString();
                }
                item.setCacheStatus(FolderOrDocument.CacheStatus.valueOf(status));

                if (item instanceof WDFile) {
                    DocumentJson documentJson = ((WDFile) item).getDocumentJson();
                    Map values = documentJson.getMap();
                    // Document JSON gets a new map when it has none; folder and workspace JSON
                    // must already have one.
                    if (values == null) {
                        values = new HashMap<String, Object>();
                        documentJson.setMap(values);
                    }
                    values.put("cacheStatus", status);
                } else if (item instanceof WDFolder) {
                    Map values = ((WDFolder) item).getFolderJson().getMap();
                    values.put("cacheStatus", status);
                } else {
                    Map values = ((WDWorkspace) item).getWorkspaceJson().getMap();
                    values.put("cacheStatus", status);
                }

                // Requires a FolderAndDocumentListActivity host.
                ListView listView = ((FolderAndDocumentListActivity) mContext).getListView();
                // The child index is relative to the first visible row; a row scrolled out of view
                // gives null, and getView then builds a detached row.
                final View convertView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                View v = getView(pos, convertView, listView);
                v.refreshDrawableState();
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Finds the item by the inner adapter's lookup first; files not found that way are matched by
     * guid, so a rebuilt wrapper for the same document is still found.
     */
    private int myGetPosition(FolderOrDocument file) {
        int pos;
        pos = mAdapter.getPosition(file);

        if (pos >= 0)
            return pos;
        else {
            // Folders are not matched by guid.
            if (file.isFolder())
                return -1;

            final int count = getCount();
            for (int i = 0; i < count; i++) {
                FolderOrDocument cur = (FolderOrDocument) getItem(i);

                if (!cur.isFolder() && cur.getGuid() != null
                        && cur.getGuid().equals(file.getGuid()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Filter-label mode counts filters, matching the label rows getView returns.
     */
    @Override
    public int getCount() {
        if ((mContext instanceof FolderAndDocumentListActivity) && ((FolderAndDocumentListActivity)mContext).shouldShowAdvancedSearchFilterLabels())
            return getSearchFilterValues().length;

        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int index) {
        return mAdapter.getItem(index);
    }

    @Override
    public long getItemId(int index) {
        return mAdapter.getItemId(index);
    }

    /**
     * Delegates, so the inner adapter decides every row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return mAdapter.getView(position, convertView, parent);
    }

    /**
     * Pages the first listing covers; loadPage raises it.
     */
    public int getPagesToFetch() {
        return pagesToFetch;
    }

    /**
     * Case-insensitive over the inner adapter's items; iManage workspaces always answer false.
     */
    public boolean isNameAlreadyInList(String name) {
        if (IManageUtil.isImanage(mWorkspace))
            return false;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            FolderOrDocument item = (FolderOrDocument) getItem(i);
            if (item != null && item.getName() != null && item.getName().compareToIgnoreCase(name) == 0)
                return true;

        }

        return false;
    }

    /**
     * Needs a host layout with android.R.id.list.
     */
    public ListView getListView() {
        if (mListView == null)
            mListView = (ListView) mContext.findViewById(android.R.id.list);

        return mListView;
    }


    /**
     * Returns the live map, not a copy.
     */
    public Map<String, View> getRowsInSaveForOfflineOrUploadProgress() {
        return rowsInSaveForOfflineOrUploadProgress;
    }

    /**
     * Opens one menu for the selection, built from the first selected item. The host must be a
     * FolderAndDocumentListActivity, whose prepareRowDialog decides whether it shows.
     */
    public void showMultiSelectionContextMenu() {

        if (!hasSelections())
            return;

        List<Integer> list = getSelectedItems();

        if (list.isEmpty())
            return;

        // The first selected position stands for the whole selection.
        FolderOrDocument item = mAdapter.getItem(list.get(0));

        mAdapter.mContextMenuDialog = new WDMenuDialog(mContext, R.layout.folder_and_document_row_item_menu_dialog);
        mAdapter.mContextMenuDialog.setTitle(R.string.actions);

        if (((FolderAndDocumentListActivity) mContext).prepareRowDialog(item, mAdapter.mContextMenuDialog))
            mAdapter.mContextMenuDialog.show();
    }

    /**
     * May be null before any menu has opened.
     */
    public Dialog getContextMenuDialog() {
        return mAdapter.mContextMenuDialog;
    }

    /**
     * Sets the image and visibility together.
     */
    private static void setDownloadStatus(ImageView imgProgresBar, int resId,
                                         int visibility) {
        imgProgresBar.setImageResource(resId);
        imgProgresBar.setVisibility(visibility);
    }

    /**
     * A negative count is mapped to -count - 1: -1 becomes 0 and gives the no-documents text, -3
     * becomes 2 and gives "2 documents", and 1 gives "1 document".
     */
    private static String formatDocumentCount(Context context, int count) {
        String docs = "";
        if (count < 0)
            count = (count * -1) - 1;
        if (count >= 0) {
            if (count == 0)
                docs = context.getString(R.string.no_documents);
            else {
                docs = String.valueOf(count) + " " + (count == 1 ? context.getString(R.string.document) : context.getString(R.string.documents));
            }
        }
        return docs;

    }

    /**
     * The workspace must be known and have an external identifier.
     */
    private static String getExternalRepoName(String workspaceUuid) {
        WorkspaceInfoJson wInfo = ValnoroSdkCmis.getWorkspace(workspaceUuid);
        return ValnoroSdkCmis.getExternalRepoName(wInfo.getExternalIdentifier().getExternalRepositoryUuid());
    }

    /**
     * Reads saved-for-offline items from the cache from page 0, renames the "-1" and "-2" entries
     * to Inbox and Sent items, and drops CMIS documents whose workspace repository is not OK. The
     * returned list's total is the kept count.
     */
    public PagingItemListJson getListSavedForOfflineItems(ApiDocumentOrderSDS apiDocumentOrderSDS, boolean ascending, int pageSize, String folder) throws ValnoroSDKException {
        PagingItemListJson pagingItemListJson = apiManager.getCacheOnlyApiClient().listSavedForOfflineItems(apiDocumentOrderSDS, ascending, 0, pageSize, folder);
        List<BaseJson> list = new ArrayList<>();
        for (BaseJson item : pagingItemListJson.getItems()) {
            if (item instanceof WorkspaceInfoJson) {
                WorkspaceInfoJson wInfo = (WorkspaceInfoJson) item;
                // The "-1" and "-2" entries get no capabilities and a new map marking them cached,
                // replacing any existing map.
                if (wInfo.getId().equals("-1")) {
                    wInfo.setRoomCapabilities(new HashSet<WorkspaceCapabilityType>());
                    wInfo.setName(mContext.getString(R.string.inbox));
                    Map<String, Object> values = new HashMap<>();
                    values.put("cacheStatus", FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name());
                    wInfo.setMap(values);
                }
                if (wInfo.getId().equals("-2")) {
                    wInfo.setRoomCapabilities(new HashSet<WorkspaceCapabilityType>());
                    wInfo.setName(mContext.getString(R.string.sent_items));
                    Map<String, Object> values = new HashMap<>();
                    values.put("cacheStatus", FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name());
                    wInfo.setMap(values);
                }
                list.add(item);
            } else if (item instanceof DocumentJsonCached) {
                DocumentJsonCached docInfo = (DocumentJsonCached) item;

                // CMIS documents without external repository data are kept without the status
                // check.
                if (ValnoroSdkCmis.isWorkspaceCmis(docInfo.getRoom()) && docInfo.getExternalRepositoryData() != null && docInfo.getExternalRepositoryData().getExternalIdentifier() != null) {
                    WorkspaceInfoJson wInfo = ValnoroSdkCmis.getWorkspace(ValnoroSdkCmis.getWorkspaceCmisGuid(docInfo.getRoom()));
                    if (ValnoroUtils.isExternalRepositoryStatusOK(wInfo)) {
                        list.add(item);
                    }
                } else
                    list.add(item);
            } else {
                list.add(item);
            }
        }
        // Page 0 with the kept count as total.
        PagingItemListJson json = new PagingItemListJson(0, list.size(), list);
        return json;

    }

    /**
     * The parameter named apiManager is a client and shadows the field, so this.apiManager
     * supplies the cache-only client when offline.
     */
    public PagingItemListJson getListFavoriteDocuments(ValnoRoApiClient apiManager, ApiDocumentOrderSDS apiDocumentOrderSDS, boolean ascending, Integer fromItem, Integer pageSize, String folderPath) throws ValnoroSDKException {
        if (!NetworkHelper.isDataNetworkAvailable(mContext)) {
            apiManager = this.apiManager.getCacheOnlyApiClient();
        }

        PagingItemListJson json = getListFavoriteDocumentsNoOfflineCheck(apiManager, apiDocumentOrderSDS, ascending, fromItem, pageSize, folderPath);

        List<BaseJson> list_ = new ArrayList<BaseJson>();
        for (BaseJson item : json.getItems()) {
            // Items for which hasExtRepoType is false are dropped.
            if (!ValnoroSDKUtils.hasExtRepoType(item))
                continue;
            list_.add(item);
        }

        json.setItems(list_);
        // The total is reset to the kept count.
        json.setTotal(list_.size());
        return json;
    }

    // Retrieving the whole favorites content from Server without adding extra items from Cache
    public static PagingItemListJson getListFavoriteDocumentsNoOfflineCheck(ValnoRoApiClient apiManager, ApiDocumentOrderSDS apiDocumentOrderSDS, boolean ascending, Integer fromItem, Integer pageSize, String folderPath) throws ValnoroSDKException {
        // Servers with workspace and folder favorites use one paginated request; otherwise
        // ALL_FAVORITES_IN_ONE_CALL equal to "true", ignoring case, selects a single document call
        // and any other value two calls. fromItem is sent as the page number.
        PagingItemListJson pagingItemListJson;

        if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            ListAllFavoriteItemsJson json = new ListAllFavoriteItemsJson();
            // NAME and MODIFIED_DATE keep their order; every other order becomes STARRED_DATE.
            json.setItemOrder(apiDocumentOrderSDS == ApiDocumentOrderSDS.NAME ? ApiFavoriteItemOrder.NAME : apiDocumentOrderSDS == ApiDocumentOrderSDS.MODIFIED_DATE ? ApiFavoriteItemOrder.MODIFIED_DATE : ApiFavoriteItemOrder.STARRED_DATE);
            json.setOrderAscending(ascending);
            PaginationJson paginationJson = new PaginationJson();
            paginationJson.setPageNumber(fromItem);
            paginationJson.setPageSize(pageSize);
            json.setPagination(paginationJson);

            pagingItemListJson = apiManager.getAllFavorites(json);
        } else {
            String optimizedFavRequest = ServerDependentValues.getValue(ServerDependentValues.Value.ALL_FAVORITES_IN_ONE_CALL);
            if (optimizedFavRequest != null && optimizedFavRequest.compareToIgnoreCase("true") == 0) {
                pagingItemListJson = apiManager.listFavoriteDocuments(apiDocumentOrderSDS, ascending, fromItem, pageSize, folderPath);
            } else {
                pagingItemListJson = apiManager.listFavoriteDocuments2Calls(apiDocumentOrderSDS, ascending, fromItem, pageSize, folderPath);
            }
        }

        return pagingItemListJson;
    }

    /**
     * Forwards to the inner adapter without changing this adapter's own flag.
     */
    public void setFolderMarkedForOffline(boolean folderMarkedForOffline) {
        mAdapter.setFolderMarkedForOffline(folderMarkedForOffline);
    }

    /**
     * True as soon as any item is a WDWorkspace.
     */
    public boolean hasWorkspaces() {

        boolean bHasWorkspaces = false;
        int count = mAdapter.getCount();

        if (count > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (getItem(i) instanceof WDWorkspace)
                    return true;
            }
        }

        return bHasWorkspaces;
    }

    /**
     * Modified date first, then last update, then shared-folder invitation time; "" when none is
     * set.
     */
    public static String getModifiedDateString(Context context, FolderOrDocument fod){
        String modifiedDateStr = "";
        Date d = fod.getModifiedDate();
        if (d == null)
            d = fod.getLastUpdateDate();
        if (d == null)
            d = fod.getSharedFolderTimeInvited();
        if (d != null)
            modifiedDateStr = DateFormat.getMediumDateFormat(context).format(d);
        return modifiedDateStr;
    }

    /**
     * The PDF size is used when it is non-zero, otherwise the download size; the constant is added
     * before formatting.
     */
    public static String getFileSize(FolderOrDocument fod) {
        long size = fod.getDownloadPdfSize() != null ? fod.getDownloadPdfSize() : 0;
        if (size == 0)
            size = fod.getDownloadSize();

        size = size + SECURITY_SIZE_ADDED_TO_FILE_SIZE;

        return CacheStorageUtils.getSizeInString(size);
    }

    /**
     * CMIS rooms use the document's modifiedBy, cast through WDFile; an empty result falls back to
     * the sender.
     */
    public static String getLastVersionUploader(FolderOrDocument fod) {
        String lastVersionUploaderUserEmail = fod.getLastVersionUploaderUserAddress();

        if (ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom()))
            lastVersionUploaderUserEmail = ((WDFile)fod).getDocumentJson().getModifiedBy();

        if (TextUtils.isEmpty(lastVersionUploaderUserEmail))
            lastVersionUploaderUserEmail = fod.getSender();
        return lastVersionUploaderUserEmail;
    }

    /**
     * Unpacks the holder for the overload below.
     */
    public static void setFileDetail(ValnoRoAPIClient apiClient, Context mContext, final FolderOrDocument fod, ViewHolder holder, boolean singleLine, boolean withHighlight,
                                     String searchString, List<FilterToken> filterTokenArrayList, Date sharedWithMe, String creationDate) {
        setFileDetail(apiClient, mContext, fod, holder.details, holder.detailsEllipsized, holder.statusIconsLayout, singleLine, withHighlight, searchString, filterTokenArrayList,
                sharedWithMe, creationDate);
    }

    /**
     * Shared screens show an expiry notice or the location with a date prefix; other screens show
     * size and date, with the uploader in the second line during highlighted advanced search.
     */
    public static void setFileDetail(ValnoRoAPIClient apiClient, Context mContext, final FolderOrDocument fod, TextView details, TextView detailsEllipsized, LinearLayout statusIconsLayout,
                                     boolean singleLine, boolean withHighlight, String searchString, List<FilterToken> filterTokenArrayList, Date sharedWithMe, String creationDate) {
        boolean isSharedWithMe = (mContext instanceof HomePageActivity) || (mContext instanceof SharedWithMeListActivity);

        if (isSharedWithMe) {
            // Expired documents show only the expiry text.
            if (isExpiredDoc(fod)) {
                String expired = mContext.getString(R.string.permission_expiration_expired);
                details.setText(expired);
                detailsEllipsized.setVisibility(View.GONE);
            } else {
                String location = getLocationText(fod, mContext, apiClient.getAccount(), true, null);

                // iManage documents under the shared-documents parent show "workspace > " followed
                // by the shared-with-me header, or just the header when no workspace is found.
                if ((IManageUtil.isImanageGuid(fod.getGuid()) || (fod.getEmbeddedNotification()!=null &&
                        IManageUtil.isImanageGuid(fod.getEmbeddedNotification().getWorkspaceUuid() )) )
                &&"iManageSharedDocuments".equals(((WDFile)fod).getDocumentJson().getMap().get("parentItemId")))
                {
                    location = "";
                    WorkspaceInfoJson roomJson = ValnoroSdkCmis.getWorkspace(fod.getRoom());

                    if (roomJson == null && fod.getEmbeddedNotification() != null) {
                        roomJson = ValnoroSdkCmis.getWorkspace(fod.getEmbeddedNotification().getWorkspaceUuid());
                    }

                    // Falls back to the notification's workspace when the room is unknown.
                    location += roomJson!=null?roomJson.getName()+" > ":"";
                    location += mContext.getString(R.string.home_page_shared_with_me_section_header_title);
                }

                if (location != null) {
                    // The shared date wins over the creation string; with neither, the details
                    // text is cleared but its visibility is left as it was.
                    if (sharedWithMe != null) {
                        String sharedWithMeDate = DateFormat.getMediumDateFormat(mContext).format(sharedWithMe);
                        if (sharedWithMeDate != null) {
                            details.setVisibility(View.VISIBLE);
                            details.setText(sharedWithMeDate + " | ");
                        }
                    } else if (creationDate != null) {
                        details.setVisibility(View.VISIBLE);
                        details.setText(creationDate + " | ");
                    } else
                        details.setText("");

                    detailsEllipsized.setVisibility(View.VISIBLE);
                    detailsEllipsized.setText(location);
                }

            }
            statusIconsLayout.setVisibility(View.VISIBLE);

        } else {
            // The status line is "SIZE | DATE", or the size alone without a date.
            String modifiedDate = getModifiedDateString(mContext, fod);
            String sender = null;
            boolean invalidFilter = false;
            if (mContext instanceof FolderAndDocumentListActivity)
                invalidFilter=((FolderAndDocumentListActivity)mContext).invalidOriginatingFilterType();

            boolean advancedSearch=(ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && !invalidFilter;

            // The uploader is shown only when highlighting in advanced search.
            if (advancedSearch && withHighlight) {
                sender = getLastVersionUploader(fod);
            }
            String status = getFileSize(fod);
            if (!TextUtils.isEmpty(modifiedDate)) {
                status += " | " + modifiedDate;
            }


            // An uploader adds " | " to the status so the second line reads after it.
            if (TextUtils.isEmpty(sender)) {
                detailsEllipsized.setVisibility(View.GONE);
            } else {
                status += " | ";
                if (!singleLine)
                    detailsEllipsized.setText(sender);
                else {
                    SpannableStringBuilder modifiedBy = new SpannableStringBuilder(sender);

                    // Highlights with by, from or to filter values when there is no free text, and
                    // uses the result only when the highlighter reports a match.
                    String textToBoldLocal = getMetadataTextToBold(mContext, searchString, filterTokenArrayList);
                    if (!TextUtils.isEmpty(textToBoldLocal)) {
                        Pair<SpannableString, Boolean> nameAndEnoughFound = ValnoroUtils.getHighlightedString(mContext, SpannableString.valueOf(sender),
                                textToBoldLocal, true);
                        Boolean found = nameAndEnoughFound.second;
                        if (Boolean.TRUE.equals(found)) {
                            modifiedBy = new SpannableStringBuilder(nameAndEnoughFound.first);
                        }
                    }
                    detailsEllipsized.setText(modifiedBy);
                }
                detailsEllipsized.setVisibility(View.VISIBLE);
            }
            // Expiry replaces the status text.
            details.setText(isExpiredDoc(fod) ? mContext.getString(R.string.permission_expiration_expired) : status);
            statusIconsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Search mode is detected by reference, as in getView.
     */
    public void setDownloadProgressText(View rootView, String guid, String downloadProgressText) {
        boolean inSearchMode = this.mWorkspace == Constants.SEARCH_REQUEST;
        setDownloadProgressText(apiManager, mAPIClient, mContext, rootView, guid, downloadProgressText, inSearchMode,
                FolderAndDocumentListAdapter.this.mSearchString,
                FolderAndDocumentListAdapter.this.mFilterTokenArrayList);
    }

    /**
     * Reads the holder from the row's tag, so the view must be a bound row.
     */
    public static void setDownloadProgressText(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, Context mContext, View rootView, String guid, String downloadProgressText, boolean inSearchMode,
                                               String wantedSearchString, List<FilterToken> filterTokenArrayList) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        setDownloadProgressText(apiManager, apiClient, mContext, holder.details, holder.detailsEllipsized, holder.statusIconsLayout, guid, downloadProgressText, inSearchMode, wantedSearchString,
                filterTokenArrayList);

    }

    /**
     * Non-empty text keeps what precedes the last "|" and appends the progress; "1 MB | DATE"
     * becomes "1 MB |  " followed by the progress. Empty text restores the file detail from the
     * cached document.
     */
    public static void setDownloadProgressText(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, Context mContext, TextView details, TextView detailsEllipsized, LinearLayout statusIconsLayout,
                                               String guid, String downloadProgressText, boolean inSearchMode, String wantedSearchString,
                                               List<FilterToken> filterTokenArrayList) {
        if (!TextUtils.isEmpty(downloadProgressText)) {
            String progressText = downloadProgressText;
            String text_ = details.getText().toString();
            String datePart = "";
            // Without a "|" there is no prefix and the progress stands alone.
            int index = text_.lastIndexOf("|");
            if (index >= 0) {
                datePart = text_.substring(0, index);
            }
            boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            boolean isTablet = ValnoroUtils.isTablet(mContext);
            // In portrait on a phone, suspended text replaces the whole line to fit.
            details.setText(progressText.contains(mContext.getString(R.string.suspended_no_wifi))&&isPortrait&&!isTablet?progressText:(TextUtils.isEmpty(datePart) ? "" : (datePart + "|  ")) + progressText);
            detailsEllipsized.setVisibility(View.GONE);
            statusIconsLayout.setVisibility(View.GONE);

        } else {
            // Any failure restoring the detail leaves the row as it is.
            try {
                DocumentJson cacheDoc = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
                FolderOrDocument fodUpdated = new WDFile(cacheDoc);
                setFileDetail(apiClient, mContext, fodUpdated, details, detailsEllipsized,
                        statusIconsLayout, false, inSearchMode, wantedSearchString, filterTokenArrayList, null, null);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Upload text replaces the details and hides the second line and icons.
     */
    public void setUploadProgressText(View rootView, String uploadProgressText) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        holder.details.setText(uploadProgressText);
        holder.detailsEllipsized.setVisibility(View.GONE);
        holder.statusIconsLayout.setVisibility(View.GONE);
    }

    /**
     * Forwards only when the inner adapter exists.
     */
    public void runPendingRunnable() {
        if (mAdapter != null)
            mAdapter.runPendingRunnable();
    }

    /**
     * Returns the number of items we got back from the last item listing request,
     * according to the type of listing.
     */
    public int getNumberOfTotalItems() {
        // The "-6" count is read from the cache each time, replacing mTotal.
        if ("-6".equals(mWorkspace)) {
            try {
                mTotal = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentsReadConfirmedUnreadCount();
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }
        }
        return mTotal;
    }

    /**
     * Offline reads the cache; cacheOnly true selects the listDocumentsReadConfirmedUnread
     * variant.
     */
    public PagingItemListJson getListDocumentsReadConfirmedUnread(ValnoRoApiClient apiClient, ApiDocumentOrderVDR apiDocumentOrderVDR, boolean ascending, Integer fromItem, Integer pageSize, String folderPath) throws ValnoroSDKException {
        if (!NetworkHelper.isDataNetworkAvailable(mContext))
            apiClient = apiManager.getCacheOnlyApiClient();

        return getListDocumentsReadConfirmedUnreadNoOfflineCheck(apiClient, apiDocumentOrderVDR, ascending, fromItem, pageSize, folderPath, true);
    }

    // Retrieving the read-confirmation unread documents from the given client
    public static PagingItemListJson getListDocumentsReadConfirmedUnreadNoOfflineCheck(ValnoRoApiClient apiClient, ApiDocumentOrderVDR apiDocumentOrderVDR, boolean ascending, Integer fromItem, Integer pageSize, String folderPath, boolean cacheOnly) throws ValnoroSDKException {
        // Stays null when the server lacks READ_ACKNOWLEDGED.
        PagingItemListJson pagingItemListJson = null;

        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
            ReadConfirmationUnreadJson json = new ReadConfirmationUnreadJson();
            PaginationJson paginationJson = new PaginationJson();
            paginationJson.setPageSize(pageSize);
            paginationJson.setPageNumber(fromItem);
            json.setDocumentOrder(apiDocumentOrderVDR);
            json.setPaginationInfo(paginationJson);
            json.setOrderAscending(ascending);
            // The flag selects a plain read or one that returns the web result synced into the
            // cache.
            if (cacheOnly)
                pagingItemListJson = apiClient.listDocumentsReadConfirmedUnread(json, folderPath);
            else pagingItemListJson = apiClient.listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(json, folderPath);
        }

        return pagingItemListJson;
    }

    /**
     * Uses the host's filter set.
     */
    private SearchFilter getSearchFilterFromName(String name) {
        return getSearchFilterFromName(mContext, name);
    }

    /**
     * Matches the name without case against each filter's display name from the host's filter set.
     */
    private static SearchFilter getSearchFilterFromName(Context context, String name_) {
        if (name_ == null) {
            return null;
        }
        String name = name_.toLowerCase();
        for (SearchFilter filter : getSearchFilterValues(context)) {
            if (ValnoroUtils.getFilterNameFromSearchFilter(context, filter).toLowerCase().equals(name)) {
                return filter;
            }
        }


        return null;
    }

    /**
     * Returns null for no tokens, and otherwise a list that may be empty. Tokens without a key or
     * value, or naming no known filter, are skipped.
     */
    private List<SearchFilterJson> getSearchFilterJsonList(List<FilterToken> filterTokens) {
        if (filterTokens == null || filterTokens.size() == 0) {
            return null;
        }

        List<SearchFilterJson> ret = new ArrayList<>();


        for (FilterToken filterToken : filterTokens) {
            String k = filterToken.tokenMatchString;
            String v = filterToken.valueMatchString;
            if (k != null && !TextUtils.isEmpty(v)) {
                SearchFilter foundFilter = getSearchFilterFromName(k);
                if (foundFilter == null) {
                    continue;
                }

                SearchFilterJson searchFilterJson = new SearchFilterJson();
                searchFilterJson.setFilterName(foundFilter);
                searchFilterJson.setFilterValue(v);

                ret.add(searchFilterJson);
            }
        }

        return ret;
    }

    /**
     * (true, label) when the string is exactly a filter label and ": "; (false, label) with text
     * after it; (false, null) with no label.
     */
    public Pair<Boolean, String> strEqualsEmptyLabel(String str) {
        Pair<String, String> strAndMatchedLabel = getTailAfterLabel(str);
        String matchedLabel = null;

        if (strAndMatchedLabel != null) {
            matchedLabel = strAndMatchedLabel.second;
        }

        if (strAndMatchedLabel == null) {
            return new Pair<>(false, matchedLabel);
        } else if ("".equals(strAndMatchedLabel.first)) {
            return new Pair<>(true, matchedLabel);
        } else {
            return new Pair<>(false, matchedLabel);
        }
    }

    /**
     * Lowercases the whole string, so the tail is lowercase and the label includes ": ". The first
     * filter in value order whose label starts the string wins.
     */
    public Pair<String, String> getTailAfterLabel(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String lowerStr = str.toLowerCase();

        for (SearchFilter searchFilter : getSearchFilterValues()) {
            String filterName = ValnoroUtils.getFilterNameFromSearchFilter(mContext, searchFilter).toLowerCase() + ": ";
            if (lowerStr.startsWith(filterName)) {
                int filterNameLen = filterName.length();
                String tail = lowerStr.substring(filterNameLen);
                return new Pair<>(tail, filterName);
            }
        }

        return null;
    }

    // Returns true if the string ends with a space that is not inside quotes; false for null or empty strings
    public static boolean endsWithSpaceNotInsideQuotes(String str) {
        // A null or empty string does not end with a space.
        if (str == null)
            return false;

        int len = str.length();
        if (len < 1)
            return false;

        // An odd number of quotes means the end is inside a quote: one quote in a string ending in
        // a space gives false, two give true.
        boolean insideQuotes = (len - str.replace("\"", "").length()) % 2 != 0;
        return Character.isSpaceChar(str.charAt(len - 1)) && !insideQuotes;
    }
    /**
     * The whole text, and when it starts with a filter label the text after it, must reach
     * AUTOCOMPLETE_START_MIN_NUM_CHARS.
     */
    public boolean isSearchTextTooShort(String searchText) {

        // If the search text is empty - then it is too short..
        if (TextUtils.isEmpty(searchText))
            return true;

        if (searchText.length() <  FolderAndDocumentListActivity.AUTOCOMPLETE_START_MIN_NUM_CHARS)
            return true;

        // check the size of the text next to the filter name

        Pair<String, String> strAndMatchedLabel = getTailAfterLabel(searchText);
        String tail = null;
        if (strAndMatchedLabel != null) {
            tail = strAndMatchedLabel.first;
        }

        // A label followed by too little text counts as too short.
        if (strAndMatchedLabel!=null&&tail!=null&&tail.length() <  FolderAndDocumentListActivity.AUTOCOMPLETE_START_MIN_NUM_CHARS) {
            return true;
        }

        return false;
    }

    /**
     * Uses the host's filter set.
     */
    private SearchFilter[] getSearchFilterValues() {
        return getSearchFilterValues(mContext);
    }

    /**
     * Outside the list activity every SearchFilter value is used.
     */
    private static SearchFilter[] getSearchFilterValues(Context context) {
        if (context instanceof FolderAndDocumentListActivity) {
            return ((FolderAndDocumentListActivity)context).getSearchFilterValues();
        } else {
            return SearchFilter.values();
        }
    }

    /**
     * A single known filter token fixes the context: from gives INBOX, to gives SENT_ITEMS, others
     * GLOBAL. Otherwise the given context stays, unless the search string is empty, which gives
     * GLOBAL.
     */
    private SearchContext getSearchContextToUse(SearchContext locationContext, List<FilterToken> filterTokens, String searchString) {
        if (filterTokens != null && filterTokens.size() == 1) {
            FilterToken filterToken = filterTokens.get(0);
            String k = filterToken.tokenMatchString;
            String v = filterToken.valueMatchString;
            if (k != null && !TextUtils.isEmpty(v)) {
                SearchFilter foundFilter = getSearchFilterFromName(k);
                if (foundFilter != null) {
                    switch (foundFilter) {
                        case WORKSPACE:
                            return SearchContext.GLOBAL;
                        case FOLDER:
                            return SearchContext.GLOBAL;
                        case FILE:
                            return SearchContext.GLOBAL;
                        case BY:
                            return SearchContext.GLOBAL;
                        case FROM:
                            return SearchContext.INBOX;
                        case TO:
                            return SearchContext.SENT_ITEMS;
                        default:
                            return SearchContext.GLOBAL;
                    }
                }
            }
        }

        SearchContext retLocationContext = locationContext;

        if (TextUtils.isEmpty(searchString)) {
            retLocationContext = SearchContext.GLOBAL;
        }

        return retLocationContext;
    }

    /**
     * Free text wins; otherwise the value of the first workspace, folder or file token is used.
     * The inner break leaves the switch and the outer break ends the loop, while default skips to
     * the next token.
     */
    public static String getTextToBold(Context context, String wantedSearchString, List<FilterToken> filterTokenArrayList) {
        String textToBoldStr = null;

        if (!TextUtils.isEmpty(wantedSearchString)) {
            textToBoldStr = wantedSearchString;
        } else if (filterTokenArrayList != null && filterTokenArrayList.size() != 0) {
            for (FilterToken filterToken : filterTokenArrayList) {
                String k = filterToken.tokenMatchString;
                String v = filterToken.valueMatchString;
                if (k != null && !TextUtils.isEmpty(v)) {
                    SearchFilter foundFilter = getSearchFilterFromName(context, k);
                    if (foundFilter == null) {
                        continue;
                    }

                    switch (foundFilter) {
                        case WORKSPACE:
                            textToBoldStr = v;
                            break;
                        case FOLDER:
                            textToBoldStr = v;
                            break;
                        case FILE:
                            textToBoldStr = v;
                            break;
                        default:
                            continue;
                    }

                    break;
                }
            }
        }

        return textToBoldStr;
    }

    /**
     * Uses the same rules as getTextToBold, for location lines.
     */
    private static String getLocationTextToBold(Context context, String wantedSearchString, List<FilterToken> filterTokenArrayList) {
        String textToBoldStr = null;

        if (!TextUtils.isEmpty(wantedSearchString)) {
            textToBoldStr = wantedSearchString;
        } else if (filterTokenArrayList != null && filterTokenArrayList.size() != 0) {
            for (FilterToken filterToken : filterTokenArrayList) {
                String k = filterToken.tokenMatchString;
                String v = filterToken.valueMatchString;
                if (k != null && !TextUtils.isEmpty(v)) {
                    SearchFilter foundFilter = getSearchFilterFromName(context, k);
                    if (foundFilter == null) {
                        continue;
                    }

                    switch (foundFilter) {
                        case WORKSPACE:
                            textToBoldStr = v;
                            break;
                        case FOLDER:
                            textToBoldStr = v;
                            break;
                        case FILE:
                            textToBoldStr = v;
                            break;
                        default:
                            continue;
                    }

                    break;
                }
            }
        }

        return textToBoldStr;
    }

    /**
     * Uses by, from or to filter values when there is no free text.
     */
    private static String getMetadataTextToBold(Context context, String wantedSearchString, List<FilterToken> filterTokenArrayList) {
        String textToBoldStr = null;

        if (!TextUtils.isEmpty(wantedSearchString)) {
            textToBoldStr = wantedSearchString;
        } else if (filterTokenArrayList != null && filterTokenArrayList.size() != 0) {
            for (FilterToken filterToken : filterTokenArrayList) {
                String k = filterToken.tokenMatchString;
                String v = filterToken.valueMatchString;
                if (k != null && !TextUtils.isEmpty(v)) {
                    SearchFilter foundFilter = getSearchFilterFromName(context, k);
                    if (foundFilter == null) {
                        continue;
                    }

                    switch (foundFilter) {
                        case BY:
                            textToBoldStr = v;
                            break;
                        case FROM:
                            textToBoldStr = v;
                            break;
                        case TO:
                            textToBoldStr = v;
                            break;
                        default:
                            continue;
                    }

                    break;
                }
            }
        }

        return textToBoldStr;
    }

    /**
     * Reads the number after the downloading string in the details; null for rows without a
     * ViewHolder, text without the marker, or a tail that is not an integer.
     */
    public static Integer getCurrentDownloadProgressPercentage(Context context, View convertView) {
        if (!(convertView.getTag() instanceof ViewHolder)) {
            return null;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String text = holder.details.getText().toString();
        String downloadingStr = context.getString(R.string.downloading);

        // Text before the marker, such as the size prefix, is ignored.
        int downloadingIdx = text.indexOf(downloadingStr);

        if (downloadingIdx < 0) {
            return null;
        }

        String tail = text.substring(downloadingIdx + downloadingStr.length());
        tail = tail.trim();

        // A trailing "%" is removed, so " 42%" gives 42.
        if (tail.endsWith("%")) {
            tail = tail.substring(0, tail.length() - 1);
        }

        Integer tail_ = null;

        try {
            tail_ = Integer.parseInt(tail);
        } catch (NumberFormatException excp) {
            // Deliberately empty
        }

        return tail_;
    }

    /**
     * True only when an expiration date exists and lies before now.
     */
    public static boolean isExpiredDoc(FolderOrDocument fod) {

        return (fod.getPermissionsJson() != null && fod.getPermissionsJson().getExpirationDate() != null &&
                fod.getPermissionsJson().getExpirationDate().before(Calendar.getInstance().getTime()));

    }

    /**
     * Null until a listing or onFetchResultAvailable records an error code.
     */
    public ResultCode getServerErrorCode() {
        return mServerErrorCode;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

}
