/*
 * Shows the user's pending permission requests for documents, folders and workspaces in a list,
 * lets them expand a request group, tick single requests and open an approve or deny screen for
 * them. Requests are read from a cache-only API client into one shared list, which the adapter
 * displays. On resume and on pull-to-refresh, a background task calls the synced-cache client, and
 * the list is then read again from the cache-only client. Selection state lives in the expanded
 * row layout, the list of ticked requests and the bottom panel flag, and hiding the panel always
 * clears the ticked list. A network receiver, registered while the activity is resumed, enables
 * the history menu action and swaps its icon.
 */
package com.valnoro.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.PermissionRequestsListAdapter;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.IManageWorkspacePendingPermissionRequestJson;
import com.valnoro.api.sdk.json.IManageWorkspacePermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class PermissionRequestsListActivity extends AbstractBaseRoboSherlockFragmentActivity
        implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for the request group (a BaseJson) passed to the approve or deny screen.
     */
    public static final String PERMISSION_REQUSET = "permission_request";
    /**
     * Intent extra key for the list of ticked single requests passed with the group; it may be
     * empty.
     */
    public static final String PERMISSION_REQUSET_SELECTED = "permission_request_selected";

    private WDMenuDialog mContextMenuDialog = null;
    /**
     * Same ArrayList instance the adapter was built with; combineRequests refills it in place, so
     * it must never be reassigned after onCreate.
     */
    private ArrayList<BaseJson> mPermissionRequests;
    private ListView mRequestsList;
    private UserDataJson mUserData;
    private ItemListJson mListPermissionTemplates;
    /**
     * Row layout of the group currently chosen or expanded; its tag holds that group's BaseJson,
     * and null means no row is chosen.
     */
    private LinearLayout mSelectedRowLayout;
    /**
     * Single requests ticked inside the expanded group; it is emptied whenever the bottom panel is
     * hidden or a group expands.
     */
    private ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> mSelectedPermissionRequests = new ArrayList<>();
    private PermissionRequestsListAdapter mAdapter;
    private RelativeLayout mSelectedBottomMnuPanel;
    /**
     * Target state of the bottom panel, set before its slide animation runs, so a panel still
     * sliding out already reads false.
     */
    private boolean mSelectedBottomMnuPanelShown;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Null until the receiver first reports; after that it only ever holds Boolean.TRUE or
     * Boolean.FALSE, which is why identity comparison against those constants works.
     */
    private Boolean mWasNetworkAvailable = null;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Kept so network callbacks arriving after menu creation can update the history icon.
     */
    private Menu mMenu;
    /**
     * True only between a swipe gesture and the end of the refresh it started, so the spinner is
     * stopped only when the swipe turned it on.
     */
    private boolean mSwipeRefreshStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two-argument super call belongs to the base activity; its flag's meaning is not
        // shown here.
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.list_permission_requests_layout);

        mPermissionRequests = new ArrayList<>();

        setTitle(R.string.permission_requests);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init loads the cached requests, so the emptiness check below sees cache contents and not
        // an empty new list.
        init();

        //init network state receiver
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        mRequestsList = (ListView) findViewById(R.id.permitted_entities_list);

        findViewById(R.id.selected_action_more).setOnClickListener(this);
        // A no-op listener makes the animated panel clickable, so taps on it are consumed by the
        // panel rather than passing through to the list rows below.
        findViewById(R.id.selected_bottom_menu_panel_animated_mode1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        mAdapter = new PermissionRequestsListAdapter(this, mPermissionRequests);
        // With an empty cache the no-results view is shown at once; asyncRefreshList's
        // onPostExecute switches back to the list if the refresh finds requests.
        if (mPermissionRequests.size() == 0) {
            showNoResults();
        }
        mRequestsList.setAdapter(mAdapter);
    }

    /**
     * Swaps the list area for the no-results layout; onPostExecute does the reverse when requests
     * exist.
     */
    private void showNoResults() {
        findViewById(R.id.no_results_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.permitted_entities_list_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again, so repeated calls do not add duplicate items.
        inflateMenu(menu);
        if (mMenu == null) {
            mMenu = menu;
        }
        // A network state already received before the menu existed is applied now, because
        // reactToNetworkChange skipped it while mMenu was null.
        if (mWasNetworkAvailable != null) {
            reactToNetworkChange(mWasNetworkAvailable);
        }
        return true;
    }

    /**
     * Clearing first keeps the menu to exactly the items from permission_requests_menu.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.permission_requests_menu, menu);
    }

    private void init() {
        // Must run before the views below are used only in the sense that it fills
        // mPermissionRequests, which onCreate then passes to the adapter.
        refreshRequestsFromLocal();

        mSelectedRowLayout = null;
        mSelectedBottomMnuPanel = (RelativeLayout) findViewById(R.id.selected_bottom_menu_panel_animated);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.gradient_end_color_blue,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Reads the user data, templates and six request lists, three document and three folder, with
     * the flag pairs (false,false), (true,false) and (true,true), then merges them. Any exception
     * is logged and swallowed; if it happens before combineRequests, mPermissionRequests keeps its
     * previous contents.
     */
    private void refreshRequestsFromLocal() {

        try {
            mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
            mListPermissionTemplates = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listPermissionTemplates();
            ItemListJson documentRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listDocumentsPermissionRequests(null, false, false);
            ItemListJson trasientDocumentRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listDocumentsPermissionRequests(null, true, false);
            ItemListJson iManageDocumentRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listDocumentsPermissionRequests(null, true, true);
            ItemListJson folderRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listFolderPermissionRequests(null, false, false);
            ItemListJson trasientFolderRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listFolderPermissionRequests(null, true, false);
            ItemListJson iManageFolderRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().
                    listFolderPermissionRequests(null, true, true);
            // The argument order differs from the declaration's names: the iManage folder list
            // goes fifth and the iManage document list sixth, matching the combineRequests
            // parameters.
            combineRequests(documentRequests, trasientDocumentRequests, folderRequests, trasientFolderRequests, iManageFolderRequests, iManageDocumentRequests);

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Rebuilds mPermissionRequests from up to six cached lists; a null list, or one whose items
     * are null, is skipped. Inside each group, requests are sorted newest first, and the groups
     * are then sorted newest first by the date the adapter derives for each group. Items are cast
     * from raw lists, so an item of another type throws ClassCastException, which
     * refreshRequestsFromLocal catches after the list has already been cleared and partly filled.
     */
    private void combineRequests(ItemListJson pDocumentRequests, ItemListJson pTrasientDocumentRequests, ItemListJson pFolderRequests, ItemListJson pTrasientFolderRequests, ItemListJson pIManageFolderRequests, ItemListJson iManageDocumentRequests) {
        // Cleared first so repeated refreshes do not duplicate groups.
        mPermissionRequests.clear();

        if (pDocumentRequests != null && pDocumentRequests.getItems() != null) {
            for (DocumentPermissionRequestsResultsJson item :
                    (ArrayList<DocumentPermissionRequestsResultsJson>) (ArrayList) pDocumentRequests.getItems()) {
                // Comparing rhs to lhs gives descending order: with lhs dated 10:00 and rhs 12:00
                // the result is positive, so 12:00 ends up first.
                Collections.sort(item.getPermissionRequests(), new Comparator<DocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(DocumentPendingPermissionRequestJson lhs,
                                       DocumentPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }

        if (pTrasientDocumentRequests != null && pTrasientDocumentRequests.getItems() != null) {
            for (TransientDocumentPermissionRequestsResultsJson item :
                    (ArrayList<TransientDocumentPermissionRequestsResultsJson>) (ArrayList) pTrasientDocumentRequests.getItems()) {
                Collections.sort(item.getPermissionRequests(), new Comparator<TransientDocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientDocumentPendingPermissionRequestJson lhs,
                                       TransientDocumentPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }
        // The iManage document groups hold the same request type as the transient document groups,
        // so the same comparator type is used.
        if (iManageDocumentRequests != null && iManageDocumentRequests.getItems() != null) {
            for (IManageDocumentPermissionRequestsResultsJson item :
                    (ArrayList<IManageDocumentPermissionRequestsResultsJson>) (ArrayList) iManageDocumentRequests.getItems()) {
                Collections.sort(item.getPermissionRequests(), new Comparator<TransientDocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientDocumentPendingPermissionRequestJson lhs,
                                       TransientDocumentPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }

        if (pFolderRequests != null && pFolderRequests.getItems() != null) {
            for (FolderPendingPermissionRequestsJson item :
                    (ArrayList<FolderPendingPermissionRequestsJson>) (ArrayList) pFolderRequests.getItems()) {
                Collections.sort(item.getPermissionRequests(), new Comparator<FolderPendingPermissionRequestJson>() {
                    @Override
                    public int compare(FolderPendingPermissionRequestJson lhs,
                                       FolderPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }

        if (pTrasientFolderRequests != null && pTrasientFolderRequests.getItems() != null) {
            for (TransientFolderPermissionRequestsResultsJson item :
                    (ArrayList<TransientFolderPermissionRequestsResultsJson>) (ArrayList) pTrasientFolderRequests.getItems()) {
                Collections.sort(item.getPermissionRequests(), new Comparator<TransientFolderPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientFolderPendingPermissionRequestJson lhs,
                                       TransientFolderPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }

        if (pIManageFolderRequests != null && pIManageFolderRequests.getItems() != null) {
            for (IManageWorkspacePermissionRequestsResultsJson item :
                    (ArrayList<IManageWorkspacePermissionRequestsResultsJson>) (ArrayList) pIManageFolderRequests.getItems()) {
                Collections.sort(item.getPermissionRequests(), new Comparator<IManageWorkspacePendingPermissionRequestJson>() {
                    @Override
                    public int compare(IManageWorkspacePendingPermissionRequestJson lhs,
                                       IManageWorkspacePendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(item);
            }
        }

        // Final newest-first order across all kinds. Collections.sort is stable, so groups with
        // equal dates keep the insertion order of document, transient document, iManage document,
        // folder, transient folder, iManage folder.
        Collections.sort(mPermissionRequests, new Comparator<BaseJson>() {
            @Override
            public int compare(BaseJson lhs, BaseJson rhs) {

                // The group date comes from the adapter's PermissionRequestData for each BaseJson,
                // so it is computed again on every comparison.
                return PermissionRequestsListAdapter.getDataFromRequestJson(PermissionRequestsListActivity.this, rhs).getRequestDate().
                        compareTo(PermissionRequestsListAdapter.getDataFromRequestJson(PermissionRequestsListActivity.this, lhs).getRequestDate());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_history:
                // History opens only when the network was last reported available; when it is
                // unknown or unavailable the tap is consumed and nothing happens.
                if (Boolean.TRUE.equals(mWasNetworkAvailable))
                    startActivity(new Intent(this, ResolvedPermissionRequestsListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two buttons live in the menu dialog built by showMenuDialog, which registers
            // this activity as their listener.
            case R.id.approve_permission_request_row_menu_button:
                permissionRequestAction(true);
                mContextMenuDialog.dismiss();
                break;
            case R.id.deny_permission_request_row_menu_button:
                permissionRequestAction(false);
                mContextMenuDialog.dismiss();
                break;
            case R.id.selected_action_more:
                // Nothing ticked means no group is open for a bulk action, so the tap is ignored.
                if (mSelectedPermissionRequests.size() == 0) {
                    break;
                }
                // Relies on mSelectedRowLayout being set, which holds while requests are ticked
                // because ticking only happens inside an expanded row.
                BaseJson request = (BaseJson) mSelectedRowLayout.getTag();
                PermissionRequestsListAdapter.PermissionRequestData data = PermissionRequestsListAdapter.getDataFromRequestJson(this, request);
                showMenuDialog(data);
                break;
            default:
                // Row buttons carry their row layout as a tag, and that layout carries the group's
                // BaseJson; a row without a group is ignored.
                LinearLayout lastMnuLayout = (LinearLayout) v.getTag();
                BaseJson rowLevelRequest = (BaseJson) lastMnuLayout.getTag();
                if (rowLevelRequest == null)
                    break;
                // Only one group stays expanded: choosing another row first collapses the previous
                // one.
                if (mSelectedRowLayout != null && mSelectedRowLayout != lastMnuLayout) { //click on different row
                    collapseRequests();
                }
                // Set before the dialog opens as well, because permissionRequestAction reads the
                // group from this layout's tag.
                mSelectedRowLayout = lastMnuLayout;

                PermissionRequestsListAdapter.PermissionRequestData data1 = PermissionRequestsListAdapter.getDataFromRequestJson(this, rowLevelRequest);
                // A group holding one request skips expansion and goes straight to the approve or
                // deny dialog.
                if (data1.getPermissionRequestList().size() == 1) {
                    showMenuDialog(data1);
                    break;
                }
                LinearLayout requests = (LinearLayout) mSelectedRowLayout.findViewById(R.id.requests);
                boolean show = requests.getVisibility() == View.GONE;

                if (show) {
                    // Passes true when the last list item is visible, for example 20 items with
                    // last visible position 19, so the expanded rows are scrolled into view.
                    expandRequests(mRequestsList.getLastVisiblePosition() == mRequestsList.getAdapter().getCount() - 1);
                } else {
                    collapseRequests();
                    mSelectedRowLayout = null;
                }
        }
    }

    /**
     * Opens the approve or deny screen for the chosen group and any ticked requests; approval also
     * passes user data, a numeric room id, the permission templates and enterprise details.
     */
    private void permissionRequestAction(boolean approveRequest) {
        Class activityToStart = approveRequest ? ApprovePermissionRequestActivity.class : DenyPermissionRequestActivity.class;
        Intent intent = new Intent(this, activityToStart);

        BaseJson requestJson = (BaseJson) mSelectedRowLayout.getTag();
        intent.putExtra(PERMISSION_REQUSET, requestJson);
        if (mSelectedPermissionRequests != null) {
            intent.putExtra(PERMISSION_REQUSET_SELECTED, mSelectedPermissionRequests);
        }
        if (approveRequest) {
            PermissionRequestsListAdapter.PermissionRequestData data = PermissionRequestsListAdapter.getDataFromRequestJson(this, requestJson);
            intent.putExtra("user_details", mUserData);
            Integer idx = 0;
            try {
                // A CMIS workspace id is first reduced to its workspace id; any value that still
                // fails Integer.valueOf, for example a non-numeric one, leaves idx at 0.
                String roomId = data.getRoomId();

                if (ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
                    roomId = ValnoroSdkCmis.getWorkspaceCmisId(roomId);
                }

                idx = Integer.valueOf(roomId);
            } catch (Exception e) {
            }
            intent.putExtra("room_id", idx);
            // Missing templates become an empty list, so the extra is always present.
            ArrayList items = mListPermissionTemplates != null
                    ? (ArrayList) mListPermissionTemplates.getItems() : new ArrayList();
            ValnoroUtils.UpdatePermissionTemplateNames(this, items);
            intent.putExtra("permission_templates_list",
                    items);
            boolean adSupported = false;
            intent.putExtra("server_supports_active_directory", adSupported);
            intent.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
            intent.putExtra(ApprovePermissionRequestActivity.APPROVE_REQUEST, Boolean.TRUE);
        }
        startActivity(intent);
    }

    /**
     * Builds and shows the approve/deny dialog for one group, with a file icon chosen from the
     * file name, or a workspace or folder icon. Returns early while a dialog is already showing,
     * so repeated taps never stack dialogs.
     */
    private void showMenuDialog(PermissionRequestsListAdapter.PermissionRequestData data) {
        if (mContextMenuDialog != null && mContextMenuDialog.isShowing()) {
            return;
        }
        mContextMenuDialog = new WDMenuDialog(this, R.layout.permission_request_menu_dialog);

        TextView permissionRequestLineTxt = (TextView) mContextMenuDialog.findViewById(R.id.permission_request_line_txt);
        permissionRequestLineTxt.setText(data.getName());
        LinearLayout roomIconPh = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_request_icon_ph);
        ImageView roomIcon = (ImageView) mContextMenuDialog.findViewById(R.id.permission_request_icon);
        if (data.getIsFile()) {
            roomIcon.setVisibility(View.VISIBLE);
            roomIconPh.setVisibility(View.GONE);
            int iconResourceID = ValnoroUtils.getIconResourceIDFromFileName(this,
                    data.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
            roomIcon.setImageResource(iconResourceID);
        } else {
            roomIcon.setVisibility(View.GONE);
            roomIconPh.setVisibility(View.VISIBLE);
            if (data.getIsWS()) {
                ValnoroUtils.SetWorkspaceIconResource(data.getRoomId(), roomIconPh, getValnoRoAPIClient().getAccount(), this);
            } else {
                // Folder rows use a fixed admin-style folder icon built from an ADMINS role with
                // the upload capability.
                HashSet<WorkspaceCapabilityType> adminSections = new HashSet<>();
                adminSections.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(this, roomIconPh, false, "ADMINS", adminSections, false, false);
            }
        }

        LinearLayout approveRequestMenuBtn = (LinearLayout) mContextMenuDialog.findViewById(R.id.approve_permission_request_row_menu_button);
        LinearLayout denyRequestMenuBtn = (LinearLayout) mContextMenuDialog.findViewById(R.id.deny_permission_request_row_menu_button);
        // The buttons are tagged with the data, and this activity's onClick handles both of them.
        approveRequestMenuBtn.setTag(data);
        denyRequestMenuBtn.setTag(data);

        approveRequestMenuBtn.setOnClickListener(this);
        denyRequestMenuBtn.setOnClickListener(this);

        mContextMenuDialog.show();
    }

    /**
     * Expands the chosen row's request list with a height animation, hiding the row menu button
     * while it runs. When it ends, it shows the bottom panel with a count of zero and, for the
     * last list item, scrolls down.
     */
    private void expandRequests(final boolean isLastItem) {
        final LinearLayout requests = (LinearLayout) mSelectedRowLayout.findViewById(R.id.requests);

        // Every checkbox is unticked before expanding, and the selection list is cleared again
        // when the animation ends, so each expansion starts with nothing selected.
        for (int i=0; i<requests.getChildCount(); ++i) {
            ((CheckBox)requests.getChildAt(i).findViewById(R.id.request_checkbox)).setChecked(false);
        }

        final ImageView btnShowMenu = (ImageView) mSelectedRowLayout.findViewById(R.id.btnShowMenu);

        requests.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Target height is taken before collapsing the view to one pixel, and the animation grows
        // it back to this value.
        final int targetHeight = requests.getMeasuredHeight();

        requests.getLayoutParams().height = 1;
        requests.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height returns to WRAP_CONTENT, so the rows can resize
                // later instead of staying at the measured pixel value.
                requests.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                requests.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration is one millisecond per dp of height: 300 px at density 2 gives 150 ms.
        a.setDuration((int) (targetHeight / requests.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnShowMenu.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Size 0 takes the plural branch, so the panel reads as zero requests selected.
                displaySelectedBottomPanel(true, 0);
                mSelectedPermissionRequests.clear();
                if (isLastItem) {
                    // Scrolls by 150 dp rounded to pixels: at density 2 that is 150*2+0.5 = 300.5,
                    // so 300 px, over 500 ms.
                    int offset = (int) (150 * getResources().getDisplayMetrics().density + 0.5f);
                    mRequestsList.smoothScrollBy(offset, 500);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        requests.startAnimation(a);
    }

    /**
     * Shrinks the chosen row's request list to nothing and then sets it to GONE. The bottom panel
     * is hidden and the selection cleared as soon as the animation starts, and the row menu button
     * comes back at the end. Callers must ensure mSelectedRowLayout is not null.
     */
    private void collapseRequests() {
        final LinearLayout requests = (LinearLayout) mSelectedRowLayout.findViewById(R.id.requests);
        final ImageView btnShowMenu = (ImageView) mSelectedRowLayout.findViewById(R.id.btnShowMenu);

        // Uses the last measured height; with 300 px, the frame at interpolatedTime 0.5 sets 300 -
        // 150 = 150 px.
        final int initialHeight = requests.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The view is hidden at the end without restoring its height; expandRequests sets
                // the height again before the next expansion.
                if (interpolatedTime == 1) {
                    requests.setVisibility(View.GONE);
                } else {
                    requests.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    requests.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                displaySelectedBottomPanel(false, 0);
                mSelectedPermissionRequests.clear();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                btnShowMenu.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        a.setDuration((int) (initialHeight / requests.getContext().getResources().getDisplayMetrics().density));
        requests.startAnimation(a);
    }

    /**
     * Updates the selection count text when showing, and clears the selection when hiding. The
     * slide animation runs only when the requested state differs from
     * mSelectedBottomMnuPanelShown, so repeated show calls just refresh the text.
     */
    public void displaySelectedBottomPanel(final boolean bShow, int size) {
        final int maxHeight;
        final RelativeLayout.LayoutParams params;

        if (bShow) {
            TextView selectedNumTxt = (TextView) mSelectedBottomMnuPanel.findViewById(R.id.selected_num_txt);
            // A size of 0 or more than 1 uses the formatted plural string, for example 3 gives
            // three requests selected; exactly 1 uses the singular string.
            if (size > 1 || size == 0) {
                selectedNumTxt.setText(getString(R.string.number_of_requests_selected, String.valueOf(size)));
            } else {
                selectedNumTxt.setText(getString(R.string.number_of_request_selected));
            }
        } else {
            mSelectedPermissionRequests.clear();
        }

        // Nothing to animate if the panel is already shown or hidden as requested. A panel still
        // sliding out counts as hidden.
        if (mSelectedBottomMnuPanelShown == bShow) {
            return;
        }
        mSelectedBottomMnuPanelShown = bShow;

        params = (RelativeLayout.LayoutParams) mSelectedBottomMnuPanel.getLayoutParams();

        mSelectedBottomMnuPanel.measure(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Measured height is the slide distance in both directions.
        maxHeight = mSelectedBottomMnuPanel.getMeasuredHeight();

        // slide the panel in or out by adjusting its bottom margin
        Handler handler = new Handler();
        // Visibility and animation changes are posted to the calling thread's looper and run on
        // its next pass, after the current event handling finishes.
        handler.post(new Runnable() {
            public void run() {
                mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);
                if (!bShow) {
                    // To hide, the panel slides down one full height over 400 ms and is set to
                    // GONE at the end, unless it was shown again meanwhile.
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, maxHeight);
                    animate.setDuration(400);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Checked again at the end because a show call during the 400 ms slide
                            // sets the flag back to true and must keep the panel visible.
                            if (!mSelectedBottomMnuPanelShown)
                                mSelectedBottomMnuPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mSelectedBottomMnuPanel.setAnimation(animate);
                } else {
                    mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);
                    // Bottom margin is reset to 0 so the panel ends resting at the bottom edge;
                    // the animation slides it up from one panel height below.
                    params.bottomMargin = 0;
                    mSelectedBottomMnuPanel.setLayoutParams(params);
                    TranslateAnimation animate = new TranslateAnimation(0, 0, maxHeight, 0);
                    animate.setDuration(400);
                    mSelectedBottomMnuPanel.setAnimation(animate);
                }
            }
        });
    }

    /**
     * Adds or removes one single request from the selection and refreshes the panel count; for
     * example ticking a second request shows 2. remove drops only the first equal entry.
     */
    public void setChildChecked(PermissionRequestsListAdapter.SinglePermissionRequest request, boolean isChecked) {
        if (isChecked) {
            mSelectedPermissionRequests.add(request);
        } else {
            mSelectedPermissionRequests.remove(request);
        }
        displaySelectedBottomPanel(true, mSelectedPermissionRequests.size());
    }

    @Override
    public void refreshContent() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hiding also clears the selection, so nothing stays ticked after a configuration change.
        displaySelectedBottomPanel(false, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows cached data immediately and clears any leftover selection, then registers for
        // connectivity changes and starts a network refresh.
        refreshRequestsFromLocal();
        displaySelectedBottomPanel(false, 0);
        mAdapter.repopulateData(mPermissionRequests);
        // Registered here and unregistered in onPause; the two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        asyncRefreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {
        // Only a change from a known unavailable state updates server reachability and the icon;
        // the first report just records the state.
        if (mWasNetworkAvailable != null && mWasNetworkAvailable != Boolean.TRUE) {
            NetworkHelper.setServerReachable(this, true);
            reactToNetworkChange(true);
        }
        mWasNetworkAvailable = Boolean.TRUE;
    }

    @Override
    public void networkUnavailable() {
        // Mirrors networkAvailable: only a change from a known available state is acted on.
        if (mWasNetworkAvailable != null && mWasNetworkAvailable != Boolean.FALSE) {
            NetworkHelper.setServerReachable(this, false);
            reactToNetworkChange(false);
        }
        mWasNetworkAvailable = Boolean.FALSE;
    }

    /**
     * Switches the history icon between enabled and disabled drawables; before the menu exists
     * this does nothing, and onCreateOptionsMenu applies the stored state later.
     */
    private void reactToNetworkChange(boolean isNetworkAvailable) {
        if (mMenu != null) {
            final MenuItem offlineModeItem = mMenu.findItem(R.id.action_history);
            offlineModeItem.setIcon(isNetworkAvailable ? R.drawable.wd_ic_timetable_black_24dp : R.drawable.wd_ic_timetable_black_24dp_dis);
        }
    }

    @Override
    public void onRefresh() {
        // Drops the selection and forgets the chosen row, since the list is about to be rebuilt.
        displaySelectedBottomPanel(false, 0);
        mSelectedRowLayout = null;
        asyncRefreshList();
        // Safe to set after starting the task, because onPostExecute runs on this main thread and
        // cannot run until this method returns.
        mSwipeRefreshStarted = true;
    }

    /**
     * Fetches permission requests through the synced-cache client on a pool thread, then rebuilds
     * the list from the cache-only client on the main thread. Results of the synced calls are not
     * used directly, and the screen is rebuilt even when the background step fails.
     */
    private void asyncRefreshList() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    // Templates are fetched only when the cache-only read found none; this writes
                    // the shared field from the background thread.
                    if (mListPermissionTemplates == null) {
                        mListPermissionTemplates = valnoRoApiManager.getSyncedCacheApiClient().listPermissionTemplates();
                    }
                    // One request object is shared by both document calls, and another by both
                    // folder calls.
                    ListDocumentsPermissionRequestsJson documentRequestsJson = new ListDocumentsPermissionRequestsJson();
                    valnoRoApiManager.getSyncedCacheApiClient().
                            listDocumentsPermissionRequests(documentRequestsJson, false, false);
                    valnoRoApiManager.getSyncedCacheApiClient().
                            listDocumentsPermissionRequests(documentRequestsJson, true, false);
                    ListFolderPermissionRequestsJson folderRequestsJson = new ListFolderPermissionRequestsJson();
                    valnoRoApiManager.getSyncedCacheApiClient().
                            listFolderPermissionRequests(folderRequestsJson, false, false);
                    valnoRoApiManager.getSyncedCacheApiClient().
                            listFolderPermissionRequests(folderRequestsJson, true, false);
                    // The iManage lists are requested only when the server reports an iManage
                    // repository type.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null) {
                        valnoRoApiManager.getSyncedCacheApiClient().
                                listDocumentsPermissionRequests(documentRequestsJson, true, true);
                        valnoRoApiManager.getSyncedCacheApiClient().
                                listFolderPermissionRequests(folderRequestsJson, true, true);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // The false result is not checked in onPostExecute, which reloads from the
                    // cache either way.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                refreshRequestsFromLocal();
                // The adapter gets the same list instance that combineRequests just refilled.
                mAdapter.repopulateData(mPermissionRequests);
                // Stops the spinner only for refreshes started by a swipe; the flag is then reset
                // for the next one.
                if (mSwipeRefreshStarted) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mSwipeRefreshStarted = false;
                // Switches between the no-results view and the list to match the rebuilt data.
                if (mPermissionRequests.size() == 0) {
                    showNoResults();
                } else {
                    findViewById(R.id.no_results_layout).setVisibility(View.GONE);
                    findViewById(R.id.permitted_entities_list_layout).setVisibility(View.VISIBLE);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
