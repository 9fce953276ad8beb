/*
 * Drives the home page's recent-documents section by asking the API for documents ordered by last
 * view, filtering out records that cannot be shown, and drawing each one as a row with a context
 * menu. update first fills the list from the cache-only client through getObjectsFromLocal. When
 * the network allows, asyncRefreshList then refetches through the synced-cache client on a
 * background thread, drops items whose room cannot be resolved, and repopulates the list on the UI
 * thread. Each LastDocWithActivityJson is turned into a WDFile by getFodFromLastDoc, which writes
 * transientErrorCode and actionType into the document map. getView and onListItemClick read that
 * error code back to gray rows out and block opening them. getItem reverses the index order when
 * the sort is ascending.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Pair;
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
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePageRecentSectionAdapter extends HomePageSectionBaseAdapter<LastDocWithActivityJson, LastDocsWithActivityJson> {

    public HomePageRecentSectionAdapter(ValnoRoApiManager apiManager,
            ValnoRoAPIClient apiClient, HomePageActivity activity,
            HomePageListener homePageListener,
            ExpandedListView listView,
            View emptySectionView,
            View sectionLoadingProgressView,
            View sectionFooterView,
            View sectionMoreView,
            View sectionNoResultsTextView,
            TextView sectionTitleTextView,
            ImageView sectionSortImageView,
            Boolean defaultOrderDesc) {
        // Every view handed to the base class is kept there; this subclass only reads them through
        // inherited fields such as mSectionTitleTextView.
        super(apiManager, apiClient, activity, homePageListener, listView, emptySectionView, sectionLoadingProgressView, sectionFooterView, sectionMoreView, sectionNoResultsTextView, sectionTitleTextView, sectionSortImageView, defaultOrderDesc);
        showNoResults();
        // Handles taps inside the row context-menu dialog that prepareRowDialog fills. Taps whose
        // tag is not a FolderOrDocument are ignored.
        setContextMenuClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View rowDialog) {
                Object tag = rowDialog.getTag();
                if (tag instanceof FolderOrDocument) {
                    int clickedId = rowDialog.getId();
                    TextView clickedMenuItemTitleTxt = (TextView) rowDialog.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                    boolean isAllowUploadClicked = false;
                    if (clickedMenuItemTitleTxt != null) {
                        // The "allow upload" item is recognised by its visible label, not by its
                        // view id, so the comparison depends on the label text matching the
                        // localized string exactly.
                        isAllowUploadClicked = mActivity.getString(R.string.collaboration_allow_upload).contentEquals(clickedMenuItemTitleTxt.getText());
                    }
                    // "-1" is the inbox room id, "-2" the outbox room id
                    String currentRoomPath = ValnoroUtils.isInbox((FolderOrDocument) tag) ? "-1" :
                            ValnoroUtils.isOutbox((FolderOrDocument) tag) ? "-2" :
                            ((FolderOrDocument) tag).getRoom();

                    // fodOnClick receives the item, the id of the tapped menu row, the upload flag
                    // and the room path worked out above.
                    fodOnClick((FolderOrDocument) tag, clickedId, isAllowUploadClicked, currentRoomPath);
                }
            }
        });
    }

    /**
     * Resolves the position through getItem, so the ascending-order reversal applies. It returns
     * without doing anything when the record cannot be turned into a FolderOrDocument. Documents
     * stamped with the invalid-path or no-permission error code are also ignored, matching the
     * gray, menu-less rows drawn by getView. Only when opening is allowed are the listener
     * notified and performItemClick called.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        LastDocWithActivityJson selected = (LastDocWithActivityJson) this.getItem(position);
        FolderOrDocument fod = getFodFromLastDoc(selected);
        if (fod == null) {
            return;
        }

        if (!fod.isFolder()) {
            WDFile wfod = (WDFile) fod;
            DocumentJson dj = wfod.getDocumentJson();
            // The key exists only when getFodFromLastDoc stamped it through
            // setTransientErrorCodeInMap, so non-transient records read null here.
            Integer transientErrorCode = (Integer) dj.getMap().get("transientErrorCode");
            if (transientErrorCode != null
                    && (transientErrorCode == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH || transientErrorCode==ErrorCodes.NO_PERMISSION_FOR_RECIPIENT)) {
                return;
            }
        }

        if (mHomePageListener != null) {
            mHomePageListener.onItemClicked();
        }
        performItemClick(fod);
    }

    /**
     * The listener is notified for every tap, including taps that only dismiss the dialog.
     */
    @Override
    public void myOnClicked(View v) {

        if (mHomePageListener != null) {
            mHomePageListener.onItemClicked();
        }

        if (v.getId() != R.id.btnShowMenu) {
            getContextMenuDialog().dismiss();
        } else {
            // The tag is the record stored on the menu button by getView.
            LastDocWithActivityJson lastDocWithActivityJson = (LastDocWithActivityJson) v.getTag();
            // Any dialog left open from an earlier row is dismissed before a new one replaces it.
            if (getContextMenuDialog() != null) {
                getContextMenuDialog().dismiss();
            }

            FolderOrDocument fod = getFodFromLastDoc(lastDocWithActivityJson);

            if (fod != null) {

                // A fresh dialog is built for each open, so no state from the previous row carries
                // over.
                setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.folder_and_document_row_item_menu_dialog));

                List<FolderOrDocument> folderAndDocumentList = new ArrayList<FolderOrDocument>();
                folderAndDocumentList.add(fod);

                // The shared row-dialog builder is given a one-item list that holds just this
                // document.
                FolderAndDocumentListActivity.prepareRowDialog(mActivity, getAccount(), mActivity.getUserDetails(), folderAndDocumentList, fod, getContextMenuDialog(), getContextMenuClickListener(), "-5", null);

                getContextMenuDialog().show();
            }

        }
    }

    /**
     * When the sort is ascending, position p maps to n - 1 - p. For example, with 5 stored
     * objects, position 0 returns the last stored item and position 4 the first. When the sort is
     * descending or there are no objects, the stored order is used unchanged.
     */
    @Override
    public Object getItem(int position) {

        if ((getNumObjects() > 0) && !mIsSortDescending) {
            position = getNumObjects() - position - 1;
            return super.getItem(position);
        } else {
            return super.getItem(position);
        }
    }

    /**
     * Returns null for a null record, for a transient record whose JSON has no external repository
     * type, for a transient record with an error code other than invalid path or no permission,
     * and for a record without any document JSON. For a transient record, the transient JSON is
     * preferred and the iManage JSON is the fallback. The returned WDFile wraps the DocumentJson
     * changed by the set...InMap helpers.
     */
    private FolderOrDocument getFodFromLastDoc(LastDocWithActivityJson lastDocWithActivityJson) {

        FolderOrDocument fod = null;
        if (lastDocWithActivityJson != null) {
            Boolean isTransient = lastDocWithActivityJson.getTransient();
            DocumentJson documentJson = null;

            if (Boolean.TRUE.equals(isTransient)) {
                documentJson = lastDocWithActivityJson.getTransientDocumentJson();

                if (documentJson == null) {
                    documentJson = lastDocWithActivityJson.getImanageDocumentJson();
                }

                Integer transientErrorCode = lastDocWithActivityJson.getTransientErrorCode();

                if (!ValnoroSDKUtils.hasExtRepoType(documentJson)) {
                    // Since we're talking about transient records,
                    // we don't show them unless they're iManage documents
                    return null;
                }

                // A transient record with no error code goes through without a stamp, so the row
                // is shown as enabled.
                if (transientErrorCode != null) {
                    switch (transientErrorCode) {
                        case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
                            documentJson = setTransientErrorCodeInMap(documentJson, transientErrorCode);
                            break;
                        case ErrorCodes.NO_PERMISSION_FOR_RECIPIENT:
                            documentJson = setTransientErrorCodeInMap(documentJson, transientErrorCode);
                            break;
                        default:
                            return null;
                    }
                }
            } else {
                documentJson = lastDocWithActivityJson.getDocumentJson();
            }

            // The last action type is stamped for transient and non-transient records alike.
            if (documentJson != null) {
                String actionType = lastDocWithActivityJson.getActionType();
                if (actionType != null) {
                    documentJson = setLastActionTypeInMap(documentJson, actionType);
                }
                fod = new WDFile(documentJson);
            }
        }
        return fod;
    }

    /**
     * Missing name fields are filled from the path first, because these error records can lack
     * filename or name. The map is then written back with setMap after the key is added.
     */
    private DocumentJson setTransientErrorCodeInMap(DocumentJson docJson, Integer transientErrorCode) {
        docJson = fixFilenameIfRequired(docJson);
        Map docMap = docJson.getMap();
        docMap.put("transientErrorCode", transientErrorCode);
        docJson.setMap(docMap);
        return docJson;
    }

    /**
     * Puts the key into the map returned by getMap. Unlike setTransientErrorCodeInMap, it makes no
     * setMap call.
     */
    private DocumentJson setLastActionTypeInMap(DocumentJson docJson, String lastActionType) {
        Map docMap = docJson.getMap();
        docMap.put("actionType", lastActionType);
        return docJson;
    }

    /**
     * Acts only when filename or name is missing. The last path segment is taken only if the path
     * holds at least two slashes. For example, "/room/folder/report.pdf" yields "report.pdf",
     * while "/report.pdf" has indexOf equal to lastIndexOf and leaves the JSON unchanged. Only the
     * missing fields are set; an existing filename or name is kept.
     */
    private DocumentJson fixFilenameIfRequired(DocumentJson docs) {
        Object filenameObj = docs.getMap().get("filename");
        Object nameObj = docs.getMap().get("name");

        String filename = null;
        if ((filenameObj == null) || (nameObj == null)) {
            String path = (String) docs.getMap().get("path");
            if ((path != null) && (path.indexOf("/") >= 0) && (path.indexOf("/") != path.lastIndexOf("/"))) {
                filename = (path != null) ? path.substring(path.lastIndexOf("/") + 1, path.length()) : null;
            }
        }

        if (filename != null) {
            if (filenameObj == null) {
                docs.setFilename(filename);
            }

            if (nameObj == null) {
                docs.setName(filename);
            }
        }

        return docs;
    }

    /**
     * The local repopulate runs on the calling thread before any web work starts, so cached rows
     * appear at once. The web refresh is skipped when localOnly is true or when NetworkHelper
     * reports no data network.
     */
    @Override
    public void update(boolean localOnly, boolean forceUiUpdate) {
        /**
         * It's crucial that in this logic, local items are returned
         * when no internet is available
         */
        boolean isNetworkHighSpeedAvailable = (!localOnly && NetworkHelper.isDataNetworkAvailable(mActivity));

        // First deliver the data from the local sources
        repopulateData(getObjectsFromLocal(), forceUiUpdate);

        // Finally fetch from the web
        if (isNetworkHighSpeedAvailable) {
            // This means - fetch only if data there's a WIFI network
            // or if mobile data is on
            // otherwise don't download
            asyncRefreshList(forceUiUpdate);
        }
    }

    /**
     * Used both by getObjectsFromLocal and by the background refresh. The client passed in decides
     * whether the answer comes from the cache or from the synced cache.
     */
    @Override
    public LastDocsWithActivityJson performAction(ValnoRoApiClient api) throws ValnoroSDKException {
        return api.listRecentDocuments(ApiDocumentOrderSDS.LAST_VIEWED,
                false,
                0,
                10,
                null);
    }

    @Override
    public void performPostAction(LastDocsWithActivityJson lastDocsWithActivityJson) throws ValnoroSDKException {
        // Do nothing,
        // this post action ends immediately
    }

    /**
     * Keeps items whose room is "-1", "-2" or "0", or whose room resolves through the cache-only
     * client or ValnoroSdkCmis. Items without a document JSON or a room are dropped. It runs
     * inside the background task because each unknown room triggers a lookup.
     */
    private List<LastDocWithActivityJson> getValidRoomsFilteredItems(Context context, Account account, List<LastDocWithActivityJson> items) {
        // A null or empty input is returned as it is, without lookups.
        if (items == null || items.size() == 0) {
            return items;
        }

        List<LastDocWithActivityJson> validRoomsFilteredItems = new ArrayList<LastDocWithActivityJson>();

        // roomInfo is shared across iterations and cleared before each room lookup, so a result
        // from an earlier item cannot keep a later one.
        WorkspaceInfoJson roomInfo = null;
        ValnoRoApiClient valnoroApiClient;
        for (LastDocWithActivityJson lastDocWithActivityJson : items) {

            DocumentJson documentJson = null;

            // The same JSON choice as getFodFromLastDoc: the transient JSON first, then the
            // iManage JSON.
            if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
                documentJson = lastDocWithActivityJson.getTransientDocumentJson();
                if (documentJson == null) {
                    documentJson = lastDocWithActivityJson.getImanageDocumentJson();
                }
            } else {
                documentJson = lastDocWithActivityJson.getDocumentJson();
            }

            if (documentJson != null) {
                String room = documentJson.getRoom();
                if (room != null) {
                    // These three room values are kept without any lookup.
                    if ("-1".equals(room)
                            || "-2".equals(room)
                            || "0".equals(room)) {

                        validRoomsFilteredItems.add(lastDocWithActivityJson);
                    } else {
                        // check if room exists
                        roomInfo = null;
                        // An SDK failure leaves roomInfo null so the ValnoroSdkCmis fallback
                        // below still runs.
                        try {
                            // The manager is fetched with the context and account for every item
                            // that needs a lookup.
                            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);

                            valnoroApiClient = valnoRoApiManager.getCacheOnlyApiClient();
                            roomInfo = valnoroApiClient.getWorkspaceInfo(room);

                        } catch (ValnoroSDKException e) {
                        }

                        if (roomInfo == null) {
                            roomInfo = ValnoroSdkCmis.getWorkspace(room);
                        }

                        if (roomInfo != null) {
                            validRoomsFilteredItems.add(lastDocWithActivityJson);
                        }
                    }
                }
            }
        }

        return validRoomsFilteredItems;
    }

    /**
     * Non-transient records are always kept. A transient record is dropped unless both its
     * transient and its iManage JSON pass hasExtRepoType. After that check, a record with no error
     * code is kept. A record with an error code is kept only when its iManage JSON is null and the
     * code is TRANSIENT_WORKSPACE_INVALID_PATH. For example, an invalid-path record that has
     * iManage JSON keeps toSkip true and is dropped, as is any NO_PERMISSION_FOR_RECIPIENT record.
     */
    private List<LastDocWithActivityJson> getFilteredItems(List<LastDocWithActivityJson> items) {
        if (items == null || items.size() == 0) {
            return items;
        }

        List<LastDocWithActivityJson> filteredItems = new ArrayList<LastDocWithActivityJson>();

        for (LastDocWithActivityJson lastDocWithActivityJson : items) {
            boolean toSkip = true;

            if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
                Integer transientErrorCode = lastDocWithActivityJson.getTransientErrorCode();
                if (!ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getTransientDocumentJson())
                        || !ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getImanageDocumentJson())) {
                    continue;
                }
                if (transientErrorCode != null) {
                    if (lastDocWithActivityJson.getImanageDocumentJson() == null) {
                        // default comes before the last case, but each branch ends in break or at
                        // the end of the switch, so only the invalid-path code clears toSkip.
                        switch (transientErrorCode) {
                            case ErrorCodes.NO_PERMISSION_FOR_RECIPIENT:
                            default:
                                toSkip = true;
                                break;
                            case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
                                toSkip = false;
                        }
                    }
                } else {
                    toSkip = false;
                }
            } else {
                toSkip = false;
            }
            if (!toSkip) {
                filteredItems.add(lastDocWithActivityJson);
            }
        }
        return filteredItems;
    }

    /**
     * In the background it reads through the synced-cache client and applies getFilteredItems. It
     * then passes the rooms of the items to ensureWorkspacesInDb before the room validation, and
     * returns the list with its size. A null response yields an empty list, which clears the
     * section. An exception yields null, which onPostExecute answers with local data.
     */
    @Override
    public void asyncRefreshList(final boolean forceUiUpdate) {

        new AsyncTask<Void, Void, Pair<ArrayList<LastDocWithActivityJson>, Integer>>() {

            @Override
            protected Pair<ArrayList<LastDocWithActivityJson>, Integer> doInBackground(Void... params) {
                try {

                    // This uses the no-argument manager lookup, unlike the context-and-account
                    // lookup in getValidRoomsFilteredItems.
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    ValnoRoApiClient api = valnoRoApiManager.getSyncedCacheApiClient();

                    LastDocsWithActivityJson wdjson = performAction(api);

                    List<LastDocWithActivityJson> items = null;
                    if (wdjson == null) {
                        items = null;
                    } else {
                        items = getFilteredItems(wdjson.getItems());
                    }

                    if (items != null) {

                        // Workspaces are handed to ensureWorkspacesInDb before the validation
                        // step, whose lookups go through the cache-only client.
                        ensureWorkspacesInDb(mActivity, getAccount(), getRoomsSet(items));

                        List<LastDocWithActivityJson> validRoomsFilteredItems = getValidRoomsFilteredItems(mActivity, getAccount(), items);
                        items = validRoomsFilteredItems;
                        return new Pair<ArrayList<LastDocWithActivityJson>, Integer>((ArrayList<LastDocWithActivityJson>) items, items.size());
                    } else {
                        return new Pair<ArrayList<LastDocWithActivityJson>, Integer>(new ArrayList<LastDocWithActivityJson>(), 0);
                    }

                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
                return null;
            }

            // Runs on the UI thread. A null result or a null list falls back to the cache-only
            // data.
            @Override
            protected void onPostExecute(Pair<ArrayList<LastDocWithActivityJson>, Integer> wdObjects) {
                super.onPostExecute(wdObjects);

                List<LastDocWithActivityJson> wdObjs = null;
                if (wdObjects != null) {
                    wdObjs = wdObjects.first;
                }
                if (wdObjs == null) {
                    wdObjs = getObjectsFromLocal();
                }

                // The flag is set even when the fallback to local data was used, so
                // isFinishedWebLoad reports true after any completed attempt.
                mFinishedWebLoad = true;

                repopulateData(wdObjs, forceUiUpdate);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Collects distinct rooms, which the HashSet deduplicates. A transient record adds its room
     * only if it passes the hasExtRepoType check and has no error code or the invalid-path code.
     * It uses the transient JSON first and the iManage JSON as the fallback, matching
     * getFodFromLastDoc.
     */
    public Set<String> getRoomsSet(List<LastDocWithActivityJson> lastDocWithActivityJsonList) {
        Set<String> rooms = new HashSet<String>();
        DocumentJson documentJson;
        for (LastDocWithActivityJson lastDocWithActivityJson : lastDocWithActivityJsonList) {
            documentJson = null;

            if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
                Integer transientErrorCode = lastDocWithActivityJson.getTransientErrorCode();

                if (!ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getTransientDocumentJson())
                        || !ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getImanageDocumentJson())) {
                    // Skip this document
                    continue;
                }

                boolean toSkip = true;

                if (transientErrorCode != null) {
                    switch (transientErrorCode) {
                        case ErrorCodes.NO_PERMISSION_FOR_RECIPIENT:
                            toSkip = true;
                            break;
                        case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
                            toSkip = false;
                            break;
                        default:
                            toSkip = true;
                            break;
                    }
                } else {
                    toSkip = false;
                }

                if (!toSkip) {
                    // Since we're talking about transient records,
                    // we don't show them unless they're iManage documents
                    documentJson = lastDocWithActivityJson.getTransientDocumentJson();
                    if (documentJson == null) {
                        documentJson = lastDocWithActivityJson.getImanageDocumentJson();
                    }
                }
            }

            if (documentJson != null) {
                String room = documentJson.getRoom();
                if (room != null) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    /**
     * Uses the cache-only client and the same getFilteredItems rule as the web path, but without
     * room validation. A null response gives an empty list; an exception is logged and gives null.
     */
    @Override
    public List<LastDocWithActivityJson> getObjectsFromLocal() {
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            ValnoRoApiClient api = valnoRoApiManager.getCacheOnlyApiClient();
            LastDocsWithActivityJson lastDocsWithActivity = performAction(api);
            if (lastDocsWithActivity != null) {
                return getFilteredItems(lastDocsWithActivity.getItems());
            } else {
                return new ArrayList<LastDocWithActivityJson>();
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }

        return null;
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_recent_section_header_title;
    }

    @Override
    public void updateSectionTitle() {
        // Posted to the UI thread so it can be called from any thread. The title does not change
        // with the sort direction.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mActivity != null) {
                    mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_recent_section_header_title));
                }
            }
        });
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_recent_sort_by;
    }

    @Override
    public void showAll() {
    }

    @Override
    public String getSortPrefKey() {
        return "lastSortHPFavorites";
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        return false;
    }

    /**
     * Picks the document JSON the same way as getFodFromLastDoc. It sets the dialog title, text
     * and icon from the document name, and uses the folder icon when the name is null. The
     * share-link button gets the record as its tag, so clickListener can tell which record was
     * chosen.
     */
    public void prepareRowDialog(Context context, Dialog dialog, View.OnClickListener clickListener, LastDocWithActivityJson lastDocWithActivityJson) {
        DocumentJson docJson = null;
        boolean isTransient = Boolean.TRUE.equals(lastDocWithActivityJson.getTransient());
        if (isTransient) {
            docJson = lastDocWithActivityJson.getTransientDocumentJson();
            if (docJson == null) {
                docJson = lastDocWithActivityJson.getImanageDocumentJson();
            }
        } else {
            docJson = lastDocWithActivityJson.getDocumentJson();
        }

        dialog.setTitle(docJson.getDocumentName());

        TextView title = (TextView) dialog.findViewById(R.id.file_or_folder_line_txt);
        title.setText(docJson.getDocumentName());
        ImageView dialogItemIcon = (ImageView) dialog.findViewById(R.id.ivFileIcon);
        LinearLayout iconPHWrapper = (LinearLayout) dialog.findViewById(R.id.icon_ph);

        if (docJson.getDocumentName() != null) {
            dialogItemIcon.setVisibility(View.VISIBLE);
            iconPHWrapper.setVisibility(View.GONE);
            String docName = docJson.getDocumentName();
            dialogItemIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(context, docName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
        } else {
            dialogItemIcon.setVisibility(View.VISIBLE);
            iconPHWrapper.setVisibility(View.GONE);
            dialogItemIcon.setImageResource(R.drawable.folder);
        }

        LinearLayout dialogShareLinkButton = (LinearLayout) dialog.findViewById(R.id.share_link_fod_row_menu_button);

        dialogShareLinkButton.setTag(lastDocWithActivityJson);
        dialogShareLinkButton.setOnClickListener(clickListener);
    }

    @Override
    public void updateAfterSort() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int origPosition, View convertView, ViewGroup parent) {
        View sectionLoadingView;
        sectionLoadingView = super.getView(origPosition, convertView, parent);
        if (sectionLoadingView != null) {
            return sectionLoadingView;
        }

        View row = convertView;
        RecentDocViewHolder holder;
        // A recycled view without a holder tag is inflated again rather than reused.
        if (row == null || row.getTag() == null) {
            row = inflater.inflate(R.layout.rowlayout, null);

            holder = new RecentDocViewHolder(
                    (ImageView) row.findViewById(R.id.icon),
                    (LinearLayout) row.findViewById(R.id.icon_ph),
                    (TextView) row.findViewById(R.id.name),
                    (TextView) row.findViewById(R.id.description),
                    (TextView) row.findViewById(R.id.descriptionEllipsized),
                    (ImageView) row.findViewById(R.id.btnShowMenu),
                    (ImageView) row.findViewById(R.id.imgDownloadStatus),
                    (TextView) row.findViewById(R.id.location),
                    (ImageView) row.findViewById(R.id.imgFavorites),
                    (ImageView) row.findViewById(R.id.imgCollaboration),
                    (ImageView) row.findViewById(R.id.imgPreviousVersions),
                    (TextView) row.findViewById(R.id.numOfVersions),
                    (ImageView) row.findViewById(R.id.icon_selection_on),
                    (ProgressBar) row.findViewById(R.id.saveForOfflineProgress),
                    (ImageView) row.findViewById(R.id.cancel_progress),
                    (ImageView) row.findViewById(R.id.imgLock),
                    (LinearLayout) row.findViewById(R.id.statusIconsLayout),
                    (TextView) row.findViewById(R.id.saving_for_offline),
                    (ImageView) row.findViewById(R.id.force_upload),
                    (ImageView) row.findViewById(R.id.imgIndicationReadAck),
                    (RelativeLayout) row.findViewById(R.id.details_layout));

            row.setTag(holder);

        } else {
            holder = (RecentDocViewHolder) row.getTag();
        }

        // Goes through getItem, so the ascending-order reversal applies to the row drawn here.
        LastDocWithActivityJson lastDocWithActivityJson = (LastDocWithActivityJson) getItem(origPosition);
        // grayed rows text
        FolderOrDocument fod = getFodFromLastDoc(lastDocWithActivityJson);

        // True only for documents stamped with the invalid-path or no-permission error code; other
        // codes leave the row enabled.
        boolean actionsShouldBeDisabled = false;

        if (fod != null && !fod.isFolder()) {
            WDFile wfod = (WDFile) fod;
            DocumentJson dj = wfod.getDocumentJson();
            Integer transientErrorCode = (Integer) dj.getMap().get("transientErrorCode");
            if (transientErrorCode != null) {
                switch (transientErrorCode) {
                    case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
                        actionsShouldBeDisabled = true;
                        break;
                    case ErrorCodes.NO_PERMISSION_FOR_RECIPIENT:
                        actionsShouldBeDisabled = true;
                        break;
                }
            }
        }

        // setting the context menu for each row
        if (actionsShouldBeDisabled) {
            holder.btnShowMenu.setVisibility(View.INVISIBLE);
        } else if (lastDocWithActivityJson != null) {
            // Rows that cannot be converted and expired documents keep their space but hide the
            // menu button.
            if (fod == null || FolderAndDocumentListAdapter.isExpiredDoc(fod)) {
                holder.btnShowMenu.setVisibility(View.INVISIBLE);
            } else {
                holder.btnShowMenu.setVisibility(View.VISIBLE);
                holder.btnShowMenu.setTag(lastDocWithActivityJson);
                holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myOnClicked(v);
                    }
                });
            }

            holder.descriptionLayout.setTag(lastDocWithActivityJson);
            holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reuses the click path with origPosition, so getItem applies the same
                    // reversal. The null list and view arguments are never read by
                    // onListItemClick.
                    onListItemClick(null, null, origPosition, 0);
                }
            });

        } else {
            // GONE instead of INVISIBLE frees the button's space when there is no record.
            holder.btnShowMenu.setVisibility(View.GONE);
        }

        // hide ui component for recent activity list
        holder.saveForOfflineProgress.setVisibility(View.GONE);
        holder.btnCancelProgress.setVisibility(View.GONE);
        holder.forceUpload.setVisibility(View.GONE);

        if (fod != null && fod.getName() != null) {
            FolderAndDocumentListAdapter.setRowViewIcon(mActivity, mApiManager, mApiClient, null, holder, fod, actionsShouldBeDisabled);

            holder.name.setText(fod.getName());
            // Disabled rows draw their name in gray, matching the icon state passed to
            // setRowViewIcon.
            holder.name.setTextColor(actionsShouldBeDisabled ? Color.GRAY : Color.BLACK);

            Date date = null;
            if (lastDocWithActivityJson != null) {
                // The row shows the date of the last action on the document, passed to
                // setFileDetail.
                date = lastDocWithActivityJson.getLastActionDate();
            }

            FolderAndDocumentListAdapter.setFileDetail(mApiClient, mActivity, fod, holder, false, false, null, null, date, null);

            /*
             * set Pin icons visibility (at the row level)
             */
            FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder, fod);

            try {
                // The document is read again from the cache-only client so the cache status
                // reflects the stored copy. If that read fails, the status is taken from the
                // WDFile built from the recent record.
                WDFile updatedFod = new WDFile(mApiManager.getCacheOnlyApiClient().getDocumentInfo(fod.getGuid()));

                setCacheStatus(updatedFod, holder, row);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                setCacheStatus(fod, holder, row);
            }

            // Rows are keyed by GUID, so a later row for the same document replaces the earlier
            // entry.
            mRows.put(fod.getGuid(), row);
        }

        return row;
    }

    /**
     * Passes every view to the base ViewHolder in the base constructor's argument order, so the
     * order here must keep matching it.
     */
    private static class RecentDocViewHolder extends FolderAndDocumentListAdapter.ViewHolder {

        public RecentDocViewHolder(ImageView imgIcon, LinearLayout icon_ph,
                TextView tvName, TextView tvDetails,
                TextView tvDetailsEllipsized, ImageView imgContextMenu,
                ImageView imgCachedStatus, TextView tvLocation,
                ImageView imgFavorites, ImageView imgCollaboration,
                ImageView imgprevVersions, TextView tvPrevVerNumber,
                ImageView imgSelectionOn, ProgressBar prgSaveForOffline,
                ImageView btnCancelProgress, ImageView imgLock, LinearLayout imgStatusLayout,
                TextView savingForTxt, ImageView forceUpload, ImageView imgIndicationReadAck, RelativeLayout locRel) {
            super(imgIcon, icon_ph, tvName, tvDetails, tvDetailsEllipsized,
                    imgContextMenu, imgCachedStatus, tvLocation,
                    imgFavorites, imgCollaboration, imgprevVersions, tvPrevVerNumber,
                    imgSelectionOn, prgSaveForOffline, btnCancelProgress, imgLock, imgStatusLayout, savingForTxt, forceUpload, imgIndicationReadAck, locRel);
        }
    }
}
