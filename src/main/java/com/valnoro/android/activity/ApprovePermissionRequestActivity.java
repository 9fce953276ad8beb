/*
 * Lets an administrator approve one or more pending permission requests for a file, folder or
 * workspace. It can do this by adding the requester to an existing group, by setting the
 * requester's own permissions, by approving the requested change directly, or by sending a copy.
 * onCreate reads the request and an optional selected subset from the intent extras. asyncLoading
 * then fetches existing permission holders, exchange defaults, user data and workspace defaults
 * off the UI thread, and only then calls init to build the screen, because init reads all of them.
 * The checked radio button, kept in mSelectedRadioButton, decides which panel is shown, when the
 * approve button is enabled, and which approve call startApproveTask makes for each request.
 * CurrentEntity holds an existing holder's settings and is matched to requesters by email.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.PermissionRequestsListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.EntityInFolderPermissionsJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListFolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateForFolderRequestJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDirectMembershipResolveDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.mime.MimeGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApprovePermissionRequestActivity extends AbstractBaseRoboSherlockFragmentActivity implements GroupPermissionsDetailsFragment.OnDetaildChangedListener, View.OnClickListener {
    /**
     * Intent extra key; when it is present and true the screen uses the approve title, otherwise
     * the manage title. The field is public, static and not final.
     */
    public static String APPROVE_REQUEST = "approve_request";
    /**
     * Request code passed when starting SelectGroupActivity; onActivityResult acts on a result
     * only when this code comes back with RESULT_OK.
     */
    public static int SELECT_GROUP_REQUEST_CODE = 589;

    private Account mAccount = null;
    private GroupPermissionsDetailsFragment mGroupPermissionsDetails;
    private RadioGroup mApproveType;
    private LinearLayout mApproveByGroupLayout;
    private LinearLayout mApproveByPermissionsLayout;
    private BaseChipTextWatcher mChipWatcher;
    /**
     * Holders of group type found by getAllCurrentEntities. For files only groups that pass
     * checkIfShouldAddGroup are kept. When the list is empty, init hides the add-to-group option.
     */
    private ArrayList<HelpAddUserAdapter.AddUserItem> mCurrentGroupOnlyEntities;
    /**
     * Every permission holder found for the item. getCurrentEntityFromRequest matches requesters
     * against these entries by email.
     */
    private ArrayList<CurrentEntity> mCurrentEntities;
    /**
     * Exchange default permissions loaded in asyncLoading. They supply the default expiration days
     * (with 14 used when null), and the watermark and comment defaults for items without a room
     * id. setFooter can set its comment flag to true.
     */
    private PermissionTemplatePayloadJson mCurrentShareExchangePermission;
    private UserDataJson mUserDetails;
    private Button mBtnApprove;
    private Button mBtnCancel;
    /**
     * These four selected values are copied from the fragment in the approve task's onPreExecute,
     * on the UI thread, so that doInBackground and getEntityWithNewSettings read plain fields
     * instead of the fragment.
     */
    private PermissionSetJson selectedPermissionSet = null;
    private Integer selectedPermissionExpirationDays = null;
    private Date selectedPermissionExpirationDate = null;
    private PermissionTemplateNameRequest selectedTemplateName = null;
    private BaseJson permissionRequest;
    private PermissionRequestsListAdapter.PermissionRequestData permissionRequestData;
    /**
     * Id of the checked radio button. It is the main switch for which panel is shown, when
     * approval is enabled, and which request shape is sent.
     */
    private int mSelectedRadioButton;
    /**
     * Set in init when the aggregated request type is COMMENT. It changes showIndividualUser and
     * setFooter to their comment-only text and controls.
     */
    private boolean mCommentsOnlyMode = false;
    /**
     * True for a file whose mime group is none of DOCUMENT, SPREADSHEET, PRESENTATION, TEXT, IMAGE
     * or PDF. Such files are limited to full access in the fragment.
     */
    private boolean isSTMFile = false;
    /**
     * Group picked in SelectGroupActivity, or null. approveDocumentByGroup and
     * approveFolderByGroup read its entity name, so a group must be chosen before approving by
     * group.
     */
    private AggregatedPermissionDetailsResponseJson mPermissionDetailsGroup = null;
    private TextView mPermissionsFooter;
    /**
     * Defaults that setDefaultPermissions pushes into the fragment. asyncLoading overwrites them
     * with the exchange defaults when there is no room id. For isSTMFile files they are widened to
     * copy, download, edit, print and programmatic access.
     */
    private DefaultWorkspacePermissionsJson mDefaultWorkspacePermissionsJson;
    /**
     * Mirrors the fragment's read-only state and is written only by setFragmentReadOnly. The edit
     * label toggles it, and returning to true resets the fragment to the defaults.
     */
    private boolean mbPermissionsReadOnly = true;
    private TextView mPermissionRequestApproveAddGroupBtn;
    /**
     * Requests chosen by the caller, or, when none were passed, the same list object as
     * permissionRequestData's request list.
     */
    private ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> mSelectedPermissionRequests;
    /**
     * Templates passed in the intent. They map stored template names to display names, and in
     * setSelectedGroup a group's permissions to a template.
     */
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_permission_request_layout);
        // getExtras() is dereferenced with no null check, so the launching intent must carry
        // extras, including "permission_request".
        if (getIntent().getExtras().containsKey(APPROVE_REQUEST) && getIntent().getExtras().getBoolean(APPROVE_REQUEST)) {
            setTitle(getString(R.string.permission_requests_approve_title));
        } else {
            setTitle(getString(R.string.permission_requests_manage_title));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCurrentEntities = new ArrayList<>();
        mCurrentGroupOnlyEntities = new ArrayList<>();
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        permissionRequest = (BaseJson) getIntent().getExtras().get("permission_request");
        mSelectedPermissionRequests = (ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest>) getIntent().getExtras().get("permission_request_selected");
        // Converts the raw request JSON into the adapter's data object. Every later step reads
        // name, location, room id, guid and the request list from it.
        permissionRequestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, permissionRequest);

// A non-empty caller selection replaces the contents of the data's request list, so every later
// loop and approval acts only on the selected requests. Otherwise the field takes the full list.
if (mSelectedPermissionRequests!=null&&mSelectedPermissionRequests.size()>0){
    permissionRequestData.getPermissionRequestList().clear();
    permissionRequestData.getPermissionRequestList().addAll(mSelectedPermissionRequests);
    }else{
    mSelectedPermissionRequests=permissionRequestData.getPermissionRequestList();
}
        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>) getIntent().getExtras().get("permission_templates_list");
        // The details fragment is declared in the layout and found through the platform fragment
        // manager. Most permission editing goes through it.
        mGroupPermissionsDetails = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
        mBtnApprove = (Button) findViewById(R.id.btn_approve);
        // Loading ends either in init or in finish, so nothing else on the screen is wired until
        // the data is present.
        asyncLoading();
    }

// init is called from the async asyncLoading() after it has collected all
// missing data

    private void init() {
        ((TextView) findViewById(R.id.file_name)).setText(permissionRequestData.getName());
        ((TextView) findViewById(R.id.file_path)).setText(permissionRequestData.getLocation());
        // The path row is hidden for workspace requests.
        if (permissionRequestData.getIsWS()) {
            findViewById(R.id.file_path).setVisibility(View.GONE);
        }
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mPermissionsFooter = (TextView) findViewById(R.id.approve_by_permissions_footer);
        mPermissionRequestApproveAddGroupBtn = (TextView) findViewById(R.id.permission_request_approve_add_group_btn);

        mBtnCancel.setOnClickListener(ApprovePermissionRequestActivity.this);
        mBtnApprove.setOnClickListener(ApprovePermissionRequestActivity.this);

        ImageView icon = ((ImageView) findViewById(R.id.file_icon));
        LinearLayout iconPh = (LinearLayout) findViewById(R.id.permission_request_icon_ph);
        // Files show a file-type icon and the fragment hides role information. Folders and
        // workspaces show the placeholder container, which the icon helpers fill.
        if (permissionRequestData.getIsFile()) {
            icon.setVisibility(View.VISIBLE);
            iconPh.setVisibility(View.GONE);

            icon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, permissionRequestData.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
            mGroupPermissionsDetails.showRole(false);
        } else {
            icon.setVisibility(View.GONE);
            iconPh.setVisibility(View.VISIBLE);

            if (permissionRequestData.getIsWS()) {
                // A minimal WorkspaceInfoJson carrying only the room id and ADMIN access is built
                // here just so the workspace icon helper can draw the icon.
                WorkspaceInfoJson roomInfoJson = new WorkspaceInfoJson();
                roomInfoJson.setId(permissionRequestData.getRoomId());
                roomInfoJson.setAccessLevel(RoomAccessLevel.ADMIN);
                ValnoroUtils.SetWorkspaceIconResource(this, roomInfoJson, iconPh, null, getValnoRoAPIClient().getAccount().name, false);
            } else {
                // The folder icon is drawn with UPLOAD_DOCUMENT as its only capability and
                // "ADMINS" passed to the helper.
                WorkspaceCapabilityType workspaceCapabilityTypes = WorkspaceCapabilityType.UPLOAD_DOCUMENT;
                HashSet<WorkspaceCapabilityType> cap = new HashSet<WorkspaceCapabilityType>();
                cap.add(workspaceCapabilityTypes);
                ValnoroUtils.SetFolderIconResource(this, iconPh, false, "ADMINS", cap, false, false);
            }
        }

        // The request date is formatted with the device's medium date format and time format,
        // joined by a single space.
        String requestDateString = DateFormat.getMediumDateFormat(this).format(permissionRequestData.getRequestDate()) + " " + DateFormat.getTimeFormat(this).format(permissionRequestData.getRequestDate());

        ((TextView) findViewById(R.id.requested_by)).setText(permissionRequestData.getAggregatedRequester());
        ((TextView) findViewById(R.id.request_date)).setText(requestDateString);
        ((TextView) findViewById(R.id.request_type)).setText(permissionRequestData.getAggregatedRequestTypeAsString(true));
        // The first request's message is read, so the request list must not be empty. The message
        // is shown only when there is exactly one request and its text is non-empty; with two or
        // more requests the container is hidden even if the first has text.
        String requestMessage = (permissionRequestData.getPermissionRequestList().get(0).getMessage());
        if (permissionRequestData.getPermissionRequestList().size() > 1 || (requestMessage == null || requestMessage.isEmpty())) {
            findViewById(R.id.request_message_container).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.request_message)).setText(requestMessage);
        }
        mApproveByGroupLayout = (LinearLayout) findViewById(R.id.approve_group);
        mApproveByPermissionsLayout = (LinearLayout) findViewById(R.id.approve_by_permissions);
        mApproveType = (RadioGroup) findViewById(R.id.approve_type_radio_group);
        // The group is cleared before the listener is attached, so no option starts checked and
        // this clear does not trigger the panel logic below.
        mApproveType.clearCheck();
        mApproveType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id is stored first because the show methods and enableApproveButtonIfNeeded
                // all read mSelectedRadioButton.
                mSelectedRadioButton = checkedId;
                switch (checkedId) {
                    case R.id.radio_approve_add_group:
                        showAddToGroup();
                        break;
                    case R.id.radio_approve_request:
                        boolean fileFound = (!(permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));
                        PermissionRequestType requestType = permissionRequestData.getAggregatedRequestType();
                        // Direct approval shows the time/print panel unless there is no room id
                        // and the type is VIEW or TIME_EXTENSION; in that case the individual-user
                        // panel is used. For example, a VIEW request with room id "0" gives
                        // fileFound false and type VIEW, so showIndividualUser runs.
                        if (fileFound || (!requestType.equals(PermissionRequestType.VIEW)&&!requestType.equals(PermissionRequestType.TIME_EXTENSION))) {
                            showApproveTimePrint();
                        } else {
                            showIndividualUser();
                        }
                        break;
                    case R.id.radio_approve_send_copy:
                        showSendCopy();
                        break;
                    case R.id.radio_approve_individual_user:
                        showIndividualUser();
                        break;
                }
                // This runs after every selection but can only enable the button. Add-to-group is
                // disabled by showAddToGroup and is enabled again only when setSelectedGroup
                // receives a group.
                enableApproveButtonIfNeeded();

            }
        });

        // A single pass over the requests records which kinds are present. A mixed selection can
        // set several flags at once.
        boolean printRequestFound = false;
        boolean commentRequestFound = false;
        boolean timeExtensionRequestFound = false;
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList()) {
            if (req.getRequestType() == PermissionRequestType.COMMENT) {
                commentRequestFound = true;
            }
            if (req.getRequestType() == PermissionRequestType.PRINT) {
                printRequestFound = true;
            }
            if (req.getRequestType() == PermissionRequestType.TIME_EXTENSION) {
                timeExtensionRequestFound = true;
            }
        }

        // Any comment request forces comments on in the fragment and hides the edit label, so the
        // permissions cannot be opened for editing.
        if (commentRequestFound == true) {
            mGroupPermissionsDetails.setCommentAlwaysOn();

            findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
        }

        if (printRequestFound == true) {
            mGroupPermissionsDetails.setPrintOnly(true);
        }

        // The mime check from asyncLoading runs again here on the UI thread, and full-access
        // defaults are reapplied for files outside the six listed mime groups.
        if (permissionRequestData.getIsFile()) {
            isSTMFile = true;
            MimeGroup mg = ValnoroUtils.getMimeGroupFromFilename(permissionRequestData.getName());
            switch (mg) {
                case DOCUMENT:
                case SPREADSHEET:
                case PRESENTATION:
                case TEXT:
                case IMAGE:
                case PDF:
                    isSTMFile = false;
                    break;
            }

            if (isSTMFile == true) {
                mGroupPermissionsDetails.setFullAccessOnly();
                mDefaultWorkspacePermissionsJson.setCanCopy(true);
                mDefaultWorkspacePermissionsJson.setCanDownloadProtected(true);
                mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(true);
                mDefaultWorkspacePermissionsJson.setCanEdit(true);
                mDefaultWorkspacePermissionsJson.setCanPrint(true);
                mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(true);
                mDefaultWorkspacePermissionsJson.setIsSpotlight(false);
            }
        }

        // fileFound here and elsewhere means the room id is neither null nor "0".
        boolean fileFound = (!(permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));

        boolean isImanage = IManageUtil.isImanage(permissionRequestData.getRoomId());

        findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
        if ((!fileFound) || (commentRequestFound == true)) {
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
        }

        // With no qualifying group the add-to-group option is hidden. Otherwise the add-group
        // button opens SelectGroupActivity, and its result returns through onActivityResult.
        if (mCurrentGroupOnlyEntities.size() == 0) {
            findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
        } else {
            mPermissionRequestApproveAddGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String roomId = permissionRequestData.getRoomId();


                    Intent selectGroupIntent = new Intent(ApprovePermissionRequestActivity.this, SelectGroupActivity.class);

                    // These extra keys are read by SelectGroupActivity. "file_path" carries the
                    // isFile boolean and "workspace" carries the raw room id string.
                    selectGroupIntent.putExtra("file_path", permissionRequestData.getIsFile());
                    selectGroupIntent.putExtra("documentId", permissionRequestData.getGuid());
                    selectGroupIntent.putExtra("title", permissionRequestData.getName());
                    selectGroupIntent.putExtra("folder", permissionRequestData.getLocation());
                    selectGroupIntent.putExtra("permission_request_type", permissionRequestData.getAggregatedRequestType());
                    selectGroupIntent.putExtra("workspace", roomId);
                    ApprovePermissionRequestActivity.this.startActivityForResult(selectGroupIntent, SELECT_GROUP_REQUEST_CODE);
                }
            });

        }
        if (permissionRequestData.getIsFile() == false) {
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
        }

        // When IManageUtil reports the room id, comments are switched off both in the fragment and
        // in the workspace defaults that setDefaultPermissions pushes.
        if (isImanage == true) {
            mGroupPermissionsDetails.setCommentAlwaysOff();
            mDefaultWorkspacePermissionsJson.setIsComment(false);
        }

        // True only when every request's requester matches an existing holder by email. The loop
        // stops at the first miss, and an empty list leaves the flag true.
        boolean allHasGroupInDL = true;
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList()) {
            if (getCurrentEntityFromRequest(req) == null) {
                allHasGroupInDL = false;
                break;
            }
        }


        // An all-comment request enters comment-only mode. Without a room id the add-to-group
        // option is also hidden.
        if (permissionRequestData.getAggregatedRequestType() == PermissionRequestType.COMMENT) {
            mGroupPermissionsDetails.setCommentAlwaysOn();
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
            mCommentsOnlyMode = true;
            if (!fileFound) {
                findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
            }
        }

        // This picks the initial option, and checking a radio fires the listener above, which
        // shows that panel. TIME_EXTENSION, or PRINT without a room id, selects direct approval.
        // Next, no room id together with VIEW or an unmatched requester also selects direct
        // approval. Otherwise, when send-copy and add-group are both hidden, individual user is
        // checked and the chooser is hidden.
        PermissionRequestType requestType = permissionRequestData.getAggregatedRequestType();
        if ((requestType.equals(PermissionRequestType.TIME_EXTENSION) == true) ||
                (requestType.equals(PermissionRequestType.PRINT) == true && fileFound == false)) {
            ((RadioButton) findViewById(R.id.radio_approve_request)).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.radio_approve_request)).setChecked(true);
        } else {
            if (!fileFound && (requestType.equals(PermissionRequestType.VIEW) ||
                    allHasGroupInDL == false)) {
                ((RadioButton) findViewById(R.id.radio_approve_request)).setVisibility(View.VISIBLE);
                ((RadioButton) findViewById(R.id.radio_approve_request)).setChecked(true);
            } else {
                if ((findViewById(R.id.radio_approve_send_copy).getVisibility() == View.GONE) &&
                        (findViewById(R.id.radio_approve_add_group).getVisibility() == View.GONE)) {
                    ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setChecked(true);
                    findViewById(R.id.resolve_type_container).setVisibility(View.GONE);
                }
            }
        }

        // Without a room id, VIEW and TIME_EXTENSION requests hide the chooser whatever branch
        // above was taken.
        if (!fileFound && (requestType.equals(PermissionRequestType.VIEW) || requestType.equals(PermissionRequestType.TIME_EXTENSION))) {
            findViewById(R.id.resolve_type_container).setVisibility(View.GONE);
        }

        // For files, role actions are hidden when there is no room id, and the individual-user
        // label gets the file wording. Folders get the folder wording, and workspaces keep the
        // layout's label.
        if (permissionRequestData.getIsFile()) {
            mGroupPermissionsDetails.hideRoleActions((permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));
            ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setText(R.string.permission_request_radio_approve_individual_user_file);
        } else if (!permissionRequestData.getIsWS()) {
            ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setText(R.string.permission_request_radio_approve_individual_user_folder);
        }

        // A time-extension request presets the fragment's expiration to the exchange default days,
        // or 14 when that value is null.
        if (timeExtensionRequestFound == true) {
            int dayCount = 14;
            if (mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
                dayCount = mCurrentShareExchangePermission.getDefaultExpirationDays();
            }

            mGroupPermissionsDetails.updateExpTime(dayCount);
        }
        ((TextView) findViewById(R.id.edit_permissions_lbl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the fragment between read-only and editable; setFragmentReadOnly also
                // flips the label between edit and back. Returning to read-only reapplies the
                // workspace defaults, which discards any edits.
                setFragmentReadOnly(!mbPermissionsReadOnly ? true : false);
                if (isSTMFile == true) {
                    mGroupPermissionsDetails.setFullAccessOnly();
                }

                if (mbPermissionsReadOnly==true){
                    setDefaultPermissions();
                }
            }
        });

        // The fragment's no-access choice is hidden on this screen.
        mGroupPermissionsDetails.hideNoAccess(true);
        hideKeyboard();
    }
    /**
     * Pushes mDefaultWorkspacePermissionsJson into the fragment as new-group defaults, replacing
     * its current values.
     */
    private void setDefaultPermissions(){
        mGroupPermissionsDetails.setNewGroupDefaultValues(mDefaultWorkspacePermissionsJson);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the permissions panel in permissions-only mode with a footer summarising the exchange
     * defaults. Expiration is today plus the default days, formatted "MMM dd, yyyy", or "never"
     * when the days are null; for example, 7 days gives the date one week from now.
     */
    private void showSendCopy() {
        hideKeyboard();
        mApproveByGroupLayout.setVisibility(View.GONE);
        mApproveByPermissionsLayout.setVisibility(View.VISIBLE);

        showPermissionsLayout();
        mGroupPermissionsDetails.setPermissionsOnly(true);

        String neverText = getString(R.string.permission_expiration_never);
        String expirationStr = neverText;

        if (mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, mCurrentShareExchangePermission.getDefaultExpirationDays());
            Date expirationDate = c.getTime();
            expirationStr = new SimpleDateFormat("MMM dd, yyyy").format(expirationDate);
        }

        // Watermark and comment on/off text come from the exchange defaults, not from the
        // fragment's current selection.
        String watermarkStr = getString(mCurrentShareExchangePermission.isWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
        String commentStr = getString(mCurrentShareExchangePermission.isComment() == true ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
        mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_default, expirationStr, watermarkStr, commentStr));
        mPermissionsFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any earlier group choice and disables approve. setSelectedGroup enables it again once
     * a group comes back from SelectGroupActivity.
     */
    private void showAddToGroup() {
        mApproveByGroupLayout.setVisibility(View.VISIBLE);
        mApproveByPermissionsLayout.setVisibility(View.GONE);
        mPermissionsFooter.setVisibility(View.GONE);

        setSelectedGroup(null);
        mBtnApprove.setEnabled(false);
    }

    /**
     * In comment-only mode the fragment shows only the comment control, approve is enabled at
     * once, and the footer is filled. Otherwise the fragment shows full editing in read-only form
     * with defaults reset, and enabling waits for a template in enableApproveButtonIfNeeded.
     */
    private void showIndividualUser() {
        hideKeyboard();
        showPermissionsLayout();
        if (mCommentsOnlyMode == true) {
            mGroupPermissionsDetails.setCommentOnly(true);
            mBtnApprove.setEnabled(true);
            setFooter();
        } else {
            boolean isPrintOnly = false;
            mPermissionsFooter.setVisibility(View.GONE);
            mGroupPermissionsDetails.setTimeOnly(isPrintOnly);
            mGroupPermissionsDetails.setPermissionsOnly(isPrintOnly);
            setFragmentReadOnly(true);

            setDefaultPermissions();
            if (isSTMFile) {
                mGroupPermissionsDetails.showReadOnlyNote(true);
            }
        }
    }

    /**
     * Sets the fragment's comment default in this order: any comment request gives true; send-copy
     * or no room id gives the exchange default; otherwise the organisation policy's comment
     * default applies.
     */
    private void showPermissionsLayout() {
        hideKeyboard();
        mApproveByGroupLayout.setVisibility(View.GONE);
        mApproveByPermissionsLayout.setVisibility(View.VISIBLE);
        mPermissionsFooter.setVisibility(View.VISIBLE);

        boolean commentRequestFound = false;
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList()) {
            if (req.getRequestType() == PermissionRequestType.COMMENT) {
                commentRequestFound = true;
                break;
            }
        }

        Boolean defaultComment;
        if (commentRequestFound) {
            defaultComment = true;
        } else if (mSelectedRadioButton == R.id.radio_approve_send_copy ||
                (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0"))) {
            defaultComment = mCurrentShareExchangePermission.isComment();
        } else {
            defaultComment = mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue();
        }

        mGroupPermissionsDetails.setComment(defaultComment);
    }

    /**
     * Hides every other option and the chooser, and nothing in this class shows the add-group,
     * send-copy or individual-user options again after this.
     */
    private void showApproveTimePrint() {
        hideKeyboard();
        findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
        findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
        findViewById(R.id.radio_approve_individual_user).setVisibility(View.GONE);

        showPermissionsLayout();
        findViewById(R.id.resolve_type_container).setVisibility(View.GONE);

        TextView titleLabel = (TextView) findViewById(R.id.approve_by_permissions_title);
        // The footer is filled before the fragment mode is set. setFooter reads only request data
        // and loaded defaults.
        setFooter();

        // TIME_EXTENSION leaves only expiration editable and enables approve at once. Other types
        // show permissions only, and PRINT further limits the fragment to print.
        if (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.TIME_EXTENSION)) {
            titleLabel.setText(getString(R.string.permission_request_time_expiration));
            mGroupPermissionsDetails.setPermissionsOnly(false);
            mGroupPermissionsDetails.setTimeOnly(true);
            mBtnApprove.setEnabled(true);
        } else {
            titleLabel.setText(getString(R.string.permission_label));
            mGroupPermissionsDetails.setPermissionsOnly(true);
            if (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.PRINT)) {
                mGroupPermissionsDetails.setPrintOnly(true);
            }
        }
    }

    /**
     * Callback from the details fragment whenever its values change, so the approve button can be
     * re-evaluated.
     */
    @Override
    public void OnDetaildChanged() {
        enableApproveButtonIfNeeded();
    }

    /**
     * Direct approval always enables the button. Individual-user and send-copy enable it only once
     * the fragment reports a template. Nothing here disables the button, and the add-to-group path
     * is handled by setSelectedGroup.
     */
    private void enableApproveButtonIfNeeded() {
        if (mSelectedRadioButton == R.id.radio_approve_request) {
            mBtnApprove.setEnabled(true);
        } else if (mSelectedRadioButton == R.id.radio_approve_individual_user || mSelectedRadioButton == R.id.radio_approve_send_copy) {
            if (mGroupPermissionsDetails != null && mGroupPermissionsDetails.getTemplateName() != null) {
                mBtnApprove.setEnabled(true);
            }
        }

    }

    /**
     * When nothing has focus, a new View is created so that getWindowToken has a receiver for the
     * hide call.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            focusedView = new View(this);
        }
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Approve starts the background approval and cancel closes the screen without sending
        // anything.
        switch (v.getId()) {
            case R.id.btn_approve:
                startApproveTask();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Runs the approval off the UI thread behind a non-cancelable spinner. The screen finishes
     * only on success, so after a failure toast the user can try again.
     */
    private void startApproveTask() {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog spinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                spinner = new ProgressDialog(ApprovePermissionRequestActivity.this);
                spinner.setTitle(getResources().getString(R.string.permission_request_approve_loading_title));
                spinner.setMessage(getResources().getString(R.string.processing));
                spinner.setCancelable(false);
                spinner.show();

                // With no fragment, the selected values keep whatever they held before (null at
                // first), and getEntityWithNewSettings falls back to the holder's settings or the
                // defaults.
                if (mGroupPermissionsDetails == null) {
                    return;
                }
                selectedPermissionSet = mGroupPermissionsDetails.getPermissionSet();
                selectedPermissionExpirationDays = mGroupPermissionsDetails.getPermissionExpirationDays();
                selectedPermissionExpirationDate = mGroupPermissionsDetails.getSelectedExpirationDate();
                selectedTemplateName = mGroupPermissionsDetails.getTemplateName();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    // Send-copy makes one call for all requests, built from the first request's
                    // holder entry and passed the whole request list.
                    if (mSelectedRadioButton == R.id.radio_approve_send_copy) {
                        PermissionRequestsListAdapter.SinglePermissionRequest permReq = permissionRequestData.getPermissionRequestList().get(0);
                        ApprovePermissionRequestActivity.CurrentEntity currentEntity = getCurrentEntityFromRequest(permReq);

                        currentEntity = getEntityWithNewSettings(permReq, currentEntity);
                        if (permissionRequestData.getIsFile()) {
                            approveDocumentByPermissions(permissionRequestData.getPermissionRequestList(), currentEntity);
                        } else {
                            approveFolderByPermissions(permissionRequestData.getPermissionRequestList(), currentEntity);
                        }
                    } else {
                        // Every other mode makes one server call per request, each using that
                        // requester's own entry and settings.
                        for (PermissionRequestsListAdapter.SinglePermissionRequest permReq : permissionRequestData.getPermissionRequestList()) {

                            ApprovePermissionRequestActivity.CurrentEntity currentEntity = getCurrentEntityFromRequest(permReq);

                            currentEntity = getEntityWithNewSettings(permReq, currentEntity);

                            if (mSelectedRadioButton == R.id.radio_approve_add_group) {
                                if (permissionRequestData.getIsFile()) {
                                    approveDocumentByGroup(permReq, currentEntity);
                                } else {
                                    approveFolderByGroup(permReq, currentEntity);
                                }
                            } else {
                                // A one-element list is built because the permission-based approve
                                // methods take a list of requests.
                                ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> permissionRequests = new ArrayList<>();

                                permissionRequests.add(permReq);
                                if (permissionRequestData.getIsFile()) {
                                    approveDocumentByPermissions(permissionRequests, currentEntity);
                                } else {
                                    approveFolderByPermissions(permissionRequests, currentEntity);
                                }
                            }
                        }
                    }

                    // Any exception stops the loop and reports failure. Requests resolved before
                    // the failure are not undone here.
                    return true;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                spinner.dismiss();
                Toast.makeText(ApprovePermissionRequestActivity.this, success ? getText(R.string.permission_request_approve_success) : getText(R.string.permission_request_approve_fail), Toast.LENGTH_LONG).show();
                if (success) {
                    finish();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Linear search for the first holder whose email equals the requester, ignoring case. It
     * returns null when nobody matches.
     */
    private ApprovePermissionRequestActivity.CurrentEntity getCurrentEntityFromRequest(PermissionRequestsListAdapter.SinglePermissionRequest permReq) {
        ApprovePermissionRequestActivity.CurrentEntity currentEntity = null;
        for (ApprovePermissionRequestActivity.CurrentEntity cE : mCurrentEntities) {
            if (cE.getEmail().compareToIgnoreCase(permReq.getRequester()) == 0) {
                currentEntity = cE;
                break;
            }
        }

        return currentEntity;
    }

    /**
     * Builds a fresh entry that merges the existing holder's settings or the defaults with the
     * choices copied from the fragment. With no holder the template starts as "ONLINE_VIEW" and
     * name and email stay empty.
     */
    private ApprovePermissionRequestActivity.CurrentEntity getEntityWithNewSettings(PermissionRequestsListAdapter.SinglePermissionRequest permReq, ApprovePermissionRequestActivity.CurrentEntity currentEntity) {
        String userName = "";
        String userEmail = "";
        Date expirationDate = null;
        boolean isWatermark = false;
        boolean isComments = false;
        String templateName = "ONLINE_VIEW";

        if (currentEntity != null) {
            templateName = currentEntity.getPermissionTemplateName();
            // An expiration that has already passed is replaced with a future default, so
            // re-approving never sends a past date.
            expirationDate = fixExpirationDateIfNeeded(currentEntity.getExpirationDate());
            isWatermark = currentEntity.getIsWatermark();
            isComments = currentEntity.getIsComment();
            userName = currentEntity.getName();
            userEmail = currentEntity.getEmail();
        } else {
            // Without a holder, an expiration of now plus the default days (14 when unset) is set
            // only when there is no room id; with a room it stays null.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            expirationDate = null;
            boolean fileFound = (!(permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));
            if (!fileFound) {
                int dayCount = 14;

                if (mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
                    dayCount = mCurrentShareExchangePermission.getDefaultExpirationDays();
                }

                c.add(Calendar.DAY_OF_YEAR, dayCount);
                expirationDate = c.getTime();
            }

            // Without a holder, comments follow the organisation policy when there is a room id,
            // and the exchange default otherwise.
            isComments = (permissionRequestData.getRoomId() != null && !permissionRequestData.getRoomId().equals("0")) ?
                    mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue() : (mCurrentShareExchangePermission.isComment());
        }

        // The fragment's expiration is applied only to a non-comment request that is either
        // TIME_EXTENSION or approved through individual user. For example, VIEW under individual
        // user takes the else branch, while PRINT under direct approval keeps the expiration
        // computed above.
        if (permReq.getRequestType().equals(PermissionRequestType.COMMENT) ||
                (!(permReq.getRequestType().equals(PermissionRequestType.TIME_EXTENSION))) &&
                        mSelectedRadioButton != R.id.radio_approve_individual_user) {
        } else {
            // Without a selected expiration the permission never expires
            expirationDate = null;
            // Relative days take precedence over an explicit date and are counted from the current
            // moment.
            if (selectedPermissionExpirationDays != null || selectedPermissionExpirationDate != null) {
                if (selectedPermissionExpirationDays != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    c.add(Calendar.DAY_OF_YEAR, selectedPermissionExpirationDays);
                    expirationDate = c.getTime();
                } else {
                    expirationDate = selectedPermissionExpirationDate;
                }
            }
        }

        // The fragment's template replaces the stored one for PRINT requests, for individual-user
        // or send-copy approval, for VIEW under direct approval, and for COMMENT requests with no
        // existing holder. Any other case keeps the holder's template.
        if (selectedTemplateName != null) {
            if (permReq.getRequestType().equals(PermissionRequestType.PRINT) ||
                    mSelectedRadioButton == R.id.radio_approve_individual_user ||
                    mSelectedRadioButton == R.id.radio_approve_send_copy) {
                templateName = selectedTemplateName.name();
            }

            if (permReq.getRequestType().equals(PermissionRequestType.VIEW) && mSelectedRadioButton == R.id.radio_approve_request) {
                templateName = selectedTemplateName.name();
            }

            if (currentEntity == null) {
                if (permReq.getRequestType().equals(PermissionRequestType.COMMENT)) {
                    templateName = selectedTemplateName.name();
                }
            }
        }

        // Watermark and comments come from the fragment only in individual-user mode. YES maps to
        // true; NO and DEFAULT both map to false.
        if (selectedPermissionSet != null && mSelectedRadioButton == R.id.radio_approve_individual_user) {
            isWatermark = selectedPermissionSet.getWatermark().equals(YesNoDefault.YES);
            isComments = selectedPermissionSet.getComment().equals(YesNoDefault.YES);
        }

        // Applied last, so a comment request always grants comments whatever was chosen above.
        if (permReq.getRequestType().equals(PermissionRequestType.COMMENT)) {
            isComments = true;
        }
        // Name and email are empty when there was no holder. The approve methods take requester
        // addresses from the requests, not from this entry.
        currentEntity = new ApprovePermissionRequestActivity.CurrentEntity(userName, userEmail, isWatermark, isComments, expirationDate, templateName);
        return currentEntity;
    }

    /**
     * Sends one document resolve call that covers every request passed in. Requesters are added as
     * direct users only when there is a room id and the option is not send-copy. The send-copy
     * flag follows the radio, and never-expires is set exactly when the expiration is null.
     */
    private void approveDocumentByPermissions(ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> permReq, ApprovePermissionRequestActivity.CurrentEntity currentEntity) throws ValnoroSDKException {
        boolean fileFound = (!(permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForDocumentPermissionRequestJson req = new ResolveActionForDocumentPermissionRequestJson();
        req.setAction(PermissionRequestAdminAction.APPROVE);

        req.setApproveByAddingAsDirectUsers(!fileFound || (mSelectedRadioButton == R.id.radio_approve_send_copy) ? false : true);
        req.setApproveBySendCopy((mSelectedRadioButton == R.id.radio_approve_send_copy) ? true : false);
        req.setDocUUID(permissionRequestData.getGuid());

        req.setExpirationDate(currentEntity.getExpirationDate());
        req.setGroupAddressToBeApprovedBy(null);
        req.setMessageToSend("");
        req.setSendEmail(true);
        req.setSetNeverExpires(currentEntity.getExpirationDate() == null);

        // Each request contributes its requester address and request type to the set sent to the
        // server.
        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<PermissionRequestUserAndTypeJson>();
        for (PermissionRequestsListAdapter.SinglePermissionRequest permReqCurrent : permReq) {
            PermissionRequestUserAndTypeJson requester = new PermissionRequestUserAndTypeJson();
            requester.setRequesterAddress(permReqCurrent.getRequester());
            requester.setRequestType(permReqCurrent.getRequestType());
            requesters.add(requester);
        }

        req.setRequesters(requesters);

        PermissionsTemplateRequestJson permissionsTemplate = new PermissionsTemplateRequestJson();

        permissionsTemplate.setComment(currentEntity.getIsComment());
        permissionsTemplate.setExpirationDate(currentEntity.getExpirationDate());
        permissionsTemplate.setWatermark(currentEntity.getIsWatermark());

        // Enum.valueOf throws IllegalArgumentException when the stored name is not a
        // PermissionTemplateNameRequest constant; startApproveTask catches it and reports failure.
        permissionsTemplate.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, currentEntity.getPermissionTemplateName()));
        req.setPermissionTemplateToBeApprovedBy(permissionsTemplate);

        valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(req);
    }

    /**
     * Approves a single request through the group picked in SelectGroupActivity, so
     * mPermissionDetailsGroup must be set. The request never expires, sends no template, and uses
     * neither direct users nor send-copy.
     */
    private void approveDocumentByGroup(PermissionRequestsListAdapter.SinglePermissionRequest permReq, ApprovePermissionRequestActivity.CurrentEntity currentEntity) throws ValnoroSDKException {
        String groupName = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForDocumentPermissionRequestJson req = new ResolveActionForDocumentPermissionRequestJson();
        req.setAction(PermissionRequestAdminAction.APPROVE);

        req.setApproveByAddingAsDirectUsers(false);
        req.setApproveBySendCopy(false);
        req.setDocUUID(permissionRequestData.getGuid());

        req.setExpirationDate(null);
        req.setGroupAddressToBeApprovedBy(groupName);
        req.setMessageToSend("");
        req.setSendEmail(true);
        req.setSetNeverExpires(true);

        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<PermissionRequestUserAndTypeJson>();
        PermissionRequestUserAndTypeJson requester = new PermissionRequestUserAndTypeJson();
        requester.setRequesterAddress(permReq.getRequester());
        requester.setRequestType(permReq.getRequestType());
        requesters.add(requester);

        req.setRequesters(requesters);
        req.setPermissionTemplateToBeApprovedBy(null);
        valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(req);
    }

    /**
     * Sends one folder resolve call for the passed requests, with direct-user permissions built
     * from the merged entry and the role chosen in the fragment.
     */
    private void approveFolderByPermissions(ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> permReq, ApprovePermissionRequestActivity.CurrentEntity currentEntity) throws ValnoroSDKException {
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForFolderPermissionRequestJson req = new ResolveActionForFolderPermissionRequestJson();
        req.setAction(PermissionRequestAdminAction.APPROVE);

        // A numeric room id is sent as an id; any parse failure, including a null id, sends the
        // raw value as the room GUID instead.
        try {
            req.setRoomId(Integer.parseInt(permissionRequestData.getRoomId()));
        } catch (Exception e) {
            req.setRoomGuid(permissionRequestData.getRoomId());
        }

        // A numeric folder guid becomes a folder GUID via ValnoroUtils when the server supports
        // folder GUIDs and the lookup returns one; otherwise it is sent as a folder id. A
        // non-numeric value such as "abc" fails parseInt and is sent as the folder GUID.
        try {
            int folderId = Integer.parseInt(permissionRequestData.getGuid());
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                    permissionRequestData.getGuid() != null) {
                String folderGuid = ValnoroUtils.getFolderGuidFromId(permissionRequestData.getRoomId(), permissionRequestData.getGuid());
                if (folderGuid != null) {
                    req.setFolderGuid(folderGuid);
                } else {
                    req.setFolderId(folderId);
                }
            } else {
                req.setFolderId(folderId);
            }
        } catch (Exception e) {
            req.setFolderGuid(permissionRequestData.getGuid());
        }

        UserDirectMembershipResolveDataJson userDirectMembershipResolveDataJson = new UserDirectMembershipResolveDataJson();
        // The role name comes from the role currently selected in the fragment.
        userDirectMembershipResolveDataJson.setRole(mGroupPermissionsDetails.getRole().getName());

        final PermissionsTemplateForFolderRequestJson permissionsTemplateJson = new PermissionsTemplateForFolderRequestJson();
        permissionsTemplateJson.setExpirationDate(currentEntity.getExpirationDate());
        permissionsTemplateJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, currentEntity.getPermissionTemplateName()));
        permissionsTemplateJson.setWatermark(currentEntity.getIsWatermark());
        // Both watermark setters receive the same flag.
        permissionsTemplateJson.setWaterMark(currentEntity.getIsWatermark());
        permissionsTemplateJson.setComment(currentEntity.getIsComment());
        userDirectMembershipResolveDataJson.setPermissionsTemplate(permissionsTemplateJson);

        req.setDirectUserPermissionsToBeApprovedBy(userDirectMembershipResolveDataJson);
        req.setGroupAddressToBeApprovedBy(null);
        req.setMessageToSend("");
        req.setSendEmail(true);
        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<PermissionRequestUserAndTypeJson>();
        for (PermissionRequestsListAdapter.SinglePermissionRequest permReqCurrent : permReq) {
            PermissionRequestUserAndTypeJson requester = new PermissionRequestUserAndTypeJson();
            requester.setRequesterAddress(permReqCurrent.getRequester());
            requester.setRequestType(permReqCurrent.getRequestType());
            requesters.add(requester);
        }

        req.setRequesters(requesters);
        valnoRoApiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(req);
    }

    /**
     * Approves a single folder request by the picked group's address. The folder GUID is fetched
     * through getFolderGUIDFromID when the server supports GUIDs, with the numeric id used as a
     * fallback. Any exception during that step sends the raw guid as the GUID.
     */
    private void approveFolderByGroup(PermissionRequestsListAdapter.SinglePermissionRequest permReq, ApprovePermissionRequestActivity.CurrentEntity currentEntity) throws ValnoroSDKException {
        String groupName = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();

        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForFolderPermissionRequestJson req = new ResolveActionForFolderPermissionRequestJson();
        req.setAction(PermissionRequestAdminAction.APPROVE);
        try {
            req.setRoomId(Integer.parseInt(permissionRequestData.getRoomId()));
        } catch (Exception e) {
            req.setRoomGuid(permissionRequestData.getRoomId());
        }

        req.setGroupAddressToBeApprovedBy(groupName);
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                permissionRequestData.getGuid() != null) {
            try {
                // The room id, or the room GUID when the id was not numeric, was set on req just
                // above and is reused for the folder lookup.
                String folderGuid = getFolderGUIDFromID(valnoRoApiManager, permissionRequestData.getGuid(), req.getRoomId(), req.getRoomGuid());

                if (folderGuid != null) {
                    req.setFolderGuid(folderGuid);
                } else {
                    req.setFolderId(Integer.parseInt(permissionRequestData.getGuid()));
                }

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                req.setFolderGuid(permissionRequestData.getGuid());
            }
        } else {
            try {
                req.setFolderId(Integer.parseInt(permissionRequestData.getGuid()));

            } catch (Exception e) {
                req.setFolderGuid(permissionRequestData.getGuid());
            }
        }
        // Each approval sends an empty message with email notification turned on.
        req.setMessageToSend("");
        req.setSendEmail(true);
        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<PermissionRequestUserAndTypeJson>();
        PermissionRequestUserAndTypeJson requester = new PermissionRequestUserAndTypeJson();
        requester.setRequesterAddress(permReq.getRequester());
        requester.setRequestType(permReq.getRequestType());
        requesters.add(requester);

        req.setRequesters(requesters);

        PermissionsTemplateRequestJson permissionsTemplate = new PermissionsTemplateRequestJson();

        permissionsTemplate.setComment(currentEntity.getIsComment());
        permissionsTemplate.setExpirationDate(null);
        permissionsTemplate.setWatermark(currentEntity.getIsWatermark());
        valnoRoApiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(req);
    }

    /**
     * Loads, in order, the current holders (web), exchange defaults (web), user data (cache) and
     * workspace defaults (synced cache). Success calls init; otherwise the user sees a not-found
     * toast and the screen finishes.
     */
    private void asyncLoading() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog spinner;
            private ValnoroSDKException exception = null;
            private boolean loadFailed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                spinner = new ProgressDialog(ApprovePermissionRequestActivity.this);
                spinner.setTitle(getResources().getString(R.string.please_wait));
                spinner.setMessage(getResources().getString(R.string.loading));
                spinner.setCancelable(false);
                spinner.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    getAllCurrentEntities(valnoRoApiManager);
                    mCurrentShareExchangePermission = valnoRoApiManager.getWebOnlyApiClient().listDefaultExchangePermissions();
                    mUserDetails = valnoRoApiManager.getCacheOnlyApiClient().getUserData();
                    mDefaultWorkspacePermissionsJson = valnoRoApiManager.getSyncedCacheApiClient().listDefaultWorkspacePermissions();

                    // Without a room id, the workspace defaults are overwritten with the user's
                    // exchange defaults and the exchange default days, so the fragment starts from
                    // sharing defaults.
                    if (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) {
                        mDefaultWorkspacePermissionsJson.setDefaultExpirationDays(mCurrentShareExchangePermission.getDefaultExpirationDays());
                        mDefaultWorkspacePermissionsJson.setCanCopy(mUserDetails.getDefaultExchangePermissions().isCanCopy());
                        mDefaultWorkspacePermissionsJson.setCanDownloadProtected(mUserDetails.getDefaultExchangePermissions().isCanDownloadProtected());
                        mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(mUserDetails.getDefaultExchangePermissions().isCanDownloadOriginal());

                        mDefaultWorkspacePermissionsJson.setCanEdit(mUserDetails.getDefaultExchangePermissions().isCanEdit());
                        mDefaultWorkspacePermissionsJson.setCanPrint(mUserDetails.getDefaultExchangePermissions().isCanPrint());
                        mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(mUserDetails.getDefaultExchangePermissions().isProgrammaticAccess());
                        mDefaultWorkspacePermissionsJson.setIsSpotlight(mUserDetails.getDefaultExchangePermissions().isSpotlight());
                        mDefaultWorkspacePermissionsJson.setIsWatermark(mUserDetails.getDefaultExchangePermissions().isWatermark());
                        mDefaultWorkspacePermissionsJson.setIsComment(mUserDetails.getDefaultExchangePermissions().isComment());
                    }

                    // The same mime check as in init runs here on the background thread, including
                    // the call to setFullAccessOnly on the fragment.
                    if (permissionRequestData.getIsFile()) {
                        isSTMFile = true;
                        MimeGroup mg = ValnoroUtils.getMimeGroupFromFilename(permissionRequestData.getName());
                        switch (mg) {
                            case DOCUMENT:
                            case SPREADSHEET:
                            case PRESENTATION:
                            case TEXT:
                            case IMAGE:
                            case PDF:
                                isSTMFile = false;
                                break;
                        }

                        if (isSTMFile == true) {
                            mGroupPermissionsDetails.setFullAccessOnly();
                            mDefaultWorkspacePermissionsJson.setCanCopy(true);
                            mDefaultWorkspacePermissionsJson.setCanDownloadProtected(true);
                            mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(true);
                            mDefaultWorkspacePermissionsJson.setCanEdit(true);
                            mDefaultWorkspacePermissionsJson.setCanPrint(true);
                            mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(true);
                            mDefaultWorkspacePermissionsJson.setIsSpotlight(false);
                        }
                    }
                } catch (ValnoroSDKException e) {
                    // SDK and other exceptions are recorded separately, but onPostExecute treats
                    // both the same way.
                    exception = e;
                    WDLog.getLog().printStackTrace(e);
                } catch (Exception e) {
                    loadFailed = true;
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Any recorded failure, or any of the three loaded objects still null, finishes
                // the screen. init dereferences all three objects.
                if (exception != null || loadFailed || mCurrentShareExchangePermission == null || mUserDetails == null || mDefaultWorkspacePermissionsJson == null) {
                    Toast.makeText(ApprovePermissionRequestActivity.this, getString(R.string.permission_request_document_not_found), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    init();
                }
                // The spinner is dismissed after finish() too, since finish() does not tear the
                // activity down at once.
                spinner.dismiss();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears both lists first, so a repeated load does not duplicate entries. Folders and
     * workspaces are handled by getAllCurrentFolderEntities. Files without a room id use the
     * document permission list; files in a room use room permission details, either direct or
     * transient.
     */
    private void getAllCurrentEntities(ValnoRoApiManager valnoRoApiManager) throws ValnoroSDKException {
        mCurrentEntities.clear();
        mCurrentGroupOnlyEntities.clear();

        boolean printRequestFound = false;
        boolean commentRequestFound = false;

        // Comment and print flags decide which groups are offered, through checkIfShouldAddGroup.
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList()) {
            if (req.getRequestType() == PermissionRequestType.COMMENT) {
                commentRequestFound = true;
            }
            if (req.getRequestType() == PermissionRequestType.PRINT) {
                printRequestFound = true;
            }
        }

        if (!permissionRequestData.getIsFile()) {
            getAllCurrentFolderEntities(valnoRoApiManager);
        } else {
            if (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) {
                ItemListJson listPermissions = valnoRoApiManager.getWebOnlyApiClient().getPermissions(permissionRequestData.getGuid());
                // A null list or null items returns with both lists empty, which later hides the
                // add-to-group option.
                if (listPermissions == null||listPermissions.getItems()==null) {
                    return;
                }
                for (Object obj : listPermissions.getItems()) {
                    // Every item is cast to EntityPermissionJson.
                    EntityPermissionJson currPermission = (EntityPermissionJson) obj;

                    String name = currPermission.getPermittedEntity().getName();
                    String email = (currPermission.getPermittedEntity().getAddress());
                    // Watermark and comment count as true only when the reported value equals
                    // Boolean.TRUE.
                    boolean water = currPermission.getPermissions().getWatermark().equals(Boolean.TRUE);
                    boolean comment = currPermission.getPermissions().isComment().equals(Boolean.TRUE);
                    Date expiration = (currPermission.getPermissions().getExpirationDate());
                    String template = ValnoroUtils.getPermissionTemplateName(mTemplatesList, currPermission.getPermissions());

                    CurrentEntity dl = new CurrentEntity(name, email, water, comment, expiration, template);
                    mCurrentEntities.add(dl);

                    if (currPermission.getPermittedEntity().getEntityType().equals(EntityType.GROUP)) {
                        if (checkIfShouldAddGroup(dl, commentRequestFound, printRequestFound)) {
                            mCurrentGroupOnlyEntities.add(dl);
                        }
                    }
                }
            } else {
                PermissionDetailsJson result = null;

                ListPermissionDetailsJson mListPermissionDetailsJson = new ListPermissionDetailsJson();

                // -1 marks a room id that is neither numeric nor resolvable to a numeric CMIS id;
                // the transient details call below handles that case.
                int rId = -1;
                try {
                    rId = Integer.parseInt(permissionRequestData.getRoomId());
                } catch (NumberFormatException e) {
                    try {
                        rId = Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(permissionRequestData.getRoomId()));
                    } catch (Exception e1) {
                        // not a numeric room; the transient details are used below
                    }
                }

                mListPermissionDetailsJson.setRoomId(rId);
                Set<String> docGuids = new HashSet<>();
                docGuids.add(permissionRequestData.getGuid());
                mListPermissionDetailsJson.setDocumentGuids(docGuids);

                // A numeric room id uses listPermissionDetails, and anything else asks for
                // transient details by the raw room id.
                if (rId > -1) {
                    result = valnoRoApiManager.getWebOnlyApiClient().listPermissionDetails(mListPermissionDetailsJson);
                } else {
                    result = valnoRoApiManager.getWebOnlyApiClient().listTransientPermissionDetails(permissionRequestData.getRoomId(), mListPermissionDetailsJson);
                }

                if (result != null) {
                    for (AggregatedPermissionDetailsResponseJson aggRes : result.getAggregatedPermissionDetailsList()) {
                        String name = aggRes.getPermittedEntityInRoom().getEntityName();
                        String email = (aggRes.getPermittedEntityInRoom().getEntityDisplayedAddress());
                        // The flags arrive as strings. Boolean.valueOf is true only for "true" in
                        // any case, so null or any other text counts as false.
                        boolean water = Boolean.valueOf(aggRes.getIsWaterMark()).equals(Boolean.TRUE);
                        boolean comment = Boolean.valueOf(aggRes.getIsComment()).equals(Boolean.TRUE);
                        Date expiration = (aggRes.getExpirationDate());
                        String template = aggRes.getAggregatedPermissions().getTemplateName();

                        ApprovePermissionRequestActivity.CurrentEntity currentEntity = new ApprovePermissionRequestActivity.CurrentEntity(name, email, water, comment, expiration, template);
                        mCurrentEntities.add(currentEntity);

                        // Entity type is compared with the string "GROUP" here, while the document
                        // permission branch compares with the EntityType enum.
                        if ((aggRes.getPermittedEntityInRoom().getEntityType().equals("GROUP"))) {
                            if (checkIfShouldAddGroup(currentEntity, commentRequestFound, printRequestFound)) {
                                mCurrentGroupOnlyEntities.add(currentEntity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the room as a numeric id, then as a numeric CMIS id, and otherwise as a GUID. It
     * makes sure the workspace is in the local database, then lists holders. CMIS rooms use
     * transient permission details and other rooms use folder default permissions. Every group is
     * added without the checkIfShouldAddGroup filter.
     */
    private void getAllCurrentFolderEntities(ValnoRoApiManager valnoRoApiManager) throws ValnoroSDKException {
        ListFolderDefaultPermissionsJson listRequest = new ListFolderDefaultPermissionsJson();
        try {
            listRequest.setRoomId(Integer.parseInt(permissionRequestData.getRoomId()));
        } catch (Exception e) {
            try {
                listRequest.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(permissionRequestData.getRoomId())));
            } catch (Exception e1) {
                listRequest.setRoomGuid(permissionRequestData.getRoomId());
            }
        }

        ValnoroUtils.ensureWorkspaceInDb(permissionRequestData.getRoomId(), this, mAccount);

        boolean isImanage = ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId());

        PathOrFolderIdJson pathOrFolderId = new PathOrFolderIdJson();

        // A numeric guid becomes a folder GUID by a cache lookup with a web fallback, but only for
        // non-CMIS rooms on servers that support folder GUIDs. Any failure falls back to the
        // numeric id, and a non-numeric guid is used directly as the GUID.
        try {
            int folderId = Integer.parseInt(permissionRequestData.getGuid());
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                if (!isImanage) {
                    try {
                        GetFolderInfoJson mFolderInfoRequest = new GetFolderInfoJson();

                        if (listRequest.getRoomId() != null) {
                            mFolderInfoRequest.setRoomId(listRequest.getRoomId());
                        } else {
                            mFolderInfoRequest.setRoomGuid(listRequest.getRoomGuid());
                        }

                        mFolderInfoRequest.setFolderId(folderId);

                        FolderJson fi = valnoRoApiManager.getCacheOnlyApiClient().getFolderInfo(mFolderInfoRequest);

                        if (fi == null) {
                            fi = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolderInfo(mFolderInfoRequest);
                        }

                        pathOrFolderId.setFolderGuid(fi.getUuid());
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        pathOrFolderId.setFolderId(folderId);
                    }
                } else {
                    pathOrFolderId.setFolderId(folderId);
                }
            } else {
                pathOrFolderId.setFolderId(folderId);
            }
        } catch (Exception e) {
            pathOrFolderId.setFolderGuid(permissionRequestData.getGuid());
        }

        PermissionDetailsJson result = null;

        if (!isImanage) {
            listRequest.setFolderPathOrId(pathOrFolderId);

            FolderDefaultPermissionsJson listFolderDefaultPermissionsResponse = valnoRoApiManager.getWebOnlyApiClient().listFolderDefaultPermissions(listRequest);

            if (listFolderDefaultPermissionsResponse != null) {
                // Each folder entity becomes one holder entry; group entities are also offered for
                // add-to-group.
                for (EntityInFolderPermissionsJson currPermission : listFolderDefaultPermissionsResponse.getEntitiesInFolder()) {
                    String name = currPermission.getPermittedEntity().getName();
                    String email = (currPermission.getPermittedEntity().getAddress());
                    boolean water = Boolean.valueOf(currPermission.getPermissions().getWatermark()).equals(Boolean.TRUE);
                    boolean comment = Boolean.valueOf(currPermission.getPermissions().isComment()).equals(Boolean.TRUE);
                    Date expiration = (currPermission.getPermissions().getExpirationDate());
                    String template = ValnoroUtils.getPermissionTemplateName(mTemplatesList, currPermission.getPermissions());

                    CurrentEntity dl = new CurrentEntity(name, email, water, comment, expiration, template);
                    mCurrentEntities.add(dl);

                    if (currPermission.getPermittedEntity().getEntityType().equals(EntityType.GROUP)) {
                        mCurrentGroupOnlyEntities.add(dl);
                    }
                }
            }
        } else {
            ListPermissionDetailsJson mListPermissionDetailsJson = new ListPermissionDetailsJson();
            Set<String> folderGuids = new HashSet<>();
            folderGuids.add(permissionRequestData.getGuid());
            mListPermissionDetailsJson.setFolderGuids(folderGuids);
            // The room GUID is set on the request only when IManageUtil reports the room id.
            if (IManageUtil.isImanage(permissionRequestData.getRoomId())) {
                mListPermissionDetailsJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(permissionRequestData.getRoomId()));
            }

            result = valnoRoApiManager.getWebOnlyApiClient().listTransientPermissionDetails(permissionRequestData.getRoomId(), mListPermissionDetailsJson);

            if (result != null) {
                for (AggregatedPermissionDetailsResponseJson aggRes : result.getAggregatedPermissionDetailsList()) {
                    String name = aggRes.getPermittedEntityInRoom().getEntityName();
                    String email = (aggRes.getPermittedEntityInRoom().getEntityDisplayedAddress());
                    boolean water = Boolean.valueOf(aggRes.getIsWaterMark()).equals(Boolean.TRUE);
                    boolean comment = Boolean.valueOf(aggRes.getIsComment()).equals(Boolean.TRUE);
                    Date expiration = (aggRes.getExpirationDate());
                    String template = aggRes.getAggregatedPermissions().getTemplateName();

                    CurrentEntity currentEntity = new CurrentEntity(name, email, water, comment, expiration, template);
                    mCurrentEntities.add(currentEntity);

                    if ((aggRes.getPermittedEntityInRoom().getEntityType().equals("GROUP"))) {
                        mCurrentGroupOnlyEntities.add(currentEntity);
                    }
                }
            }
        }
    }

    /**
     * A group qualifies only if it already grants what was asked for. A comment request needs
     * comments on. A print request needs a template name that contains "print" in any case, or
     * equals FULL_ACCESS or CONTROLLED_FULL. A null template fails the print check, "ONLINE_VIEW"
     * fails it, and with neither flag set every group qualifies.
     */
    private boolean checkIfShouldAddGroup(ApprovePermissionRequestActivity.CurrentEntity currentEntity, boolean commentRequestFound, boolean printRequestFound) {
        boolean res = true;

        if (commentRequestFound == true) {
            res = res && (currentEntity.getIsComment());
        }

        if (printRequestFound == true) {
            res = res && (((currentEntity.getPermissionTemplateName()) != null) &&
                    (currentEntity.getPermissionTemplateName().toLowerCase().indexOf("print") >= 0
                            || (currentEntity.getPermissionTemplateName().toLowerCase().equalsIgnoreCase("FULL_ACCESS"))
                            || (currentEntity.getPermissionTemplateName().toLowerCase().equalsIgnoreCase("CONTROLLED_FULL"))));
        }

        return res;
    }

    /**
     * Null passes through unchanged, meaning no expiration. A date at or before now becomes now
     * plus the exchange default days (14 when unset); a future date is kept. For example, a date
     * expired last week with 30 default days becomes thirty days from now.
     */
    private Date fixExpirationDateIfNeeded(Date expirationDate) {
        if (expirationDate != null) {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis >= expirationDate.getTime()) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                int dayCount = 14;
                if (mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
                    dayCount = mCurrentShareExchangePermission.getDefaultExpirationDays();
                }

                c.add(Calendar.DAY_OF_YEAR, dayCount);
                expirationDate = c.getTime();
            }
        }
        return expirationDate;
    }

    /**
     * Chip callbacks toggle the approve button: adding a chip enables it, and removing one or
     * corrupt chips disable it.
     */
    public class ButtonEnabler implements IButtonEnabler {

        @Override
        public void chipAdded() {
            mBtnApprove.setEnabled(true);
        }

        @Override
        public void chipRemoved() {
            mBtnApprove.setEnabled(false);
        }

        @Override
        public void chipsCorrupted() {
            mBtnApprove.setEnabled(false);
        }
    }

    /**
     * Snapshot of one holder's settings. As an AddUserItem it always reports itself as a group and
     * never as a contact, list or all-members entry. Display and autocomplete names are both the
     * holder name, and the selection flag is its only mutable state.
     */
    public class CurrentEntity implements HelpAddUserAdapter.AddUserItem {
        String mName;
        String mEmail;
        boolean mIsWatermark;
        boolean mIsComment;
        Date mExpiration;
        String mPermissionTemplateName;
        boolean isSelected = false;

        public CurrentEntity(String name, String email, boolean isWatermark, boolean isComments, Date expiration, String permissionTemplateName) {
            this.mName = name;
            this.mEmail = email;
            this.mIsWatermark = isWatermark;
            this.mIsComment = isComments;
            this.mExpiration = expiration;
            this.mPermissionTemplateName = permissionTemplateName;
        }

        public String getName() {
            return mName;
        }

        public String getEmail() {
            return mEmail;
        }

        public boolean getIsWatermark() {
            return mIsWatermark;
        }

        public boolean getIsComment() {
            return mIsComment;
        }

        public Date getExpirationDate() {
            return mExpiration;
        }

        public String getPermissionTemplateName() {
            return mPermissionTemplateName;
        }

        @Override
        public String getDisplayName() {
            return mName;
        }

        @Override
        public boolean isExchangeContact() {
            return (false);
        }

        @Override
        public boolean isDistributionList() {
            return (false);
        }

        @Override
        public boolean isGroup() {
            return (true);
        }

        @Override
        public boolean isToAllGroups() {
            return (false);
        }

        @Override
        public boolean isToAllPermitedMembers() {
            return (false);
        }

        @Override
        public boolean isSelected() {
            return (isSelected);
        }

        @Override
        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public String getAutoCompleteName() {
            return mName;
        }
    }

    /**
     * Fills the footer for the first request's holder. With no match, or a VIEW request, the text
     * comes from the defaults. One matched request shows that holder's settings, and several show
     * the mixed text.
     */
    private void setFooter() {
        String templateName = "";

        boolean fileFound = (!(permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")));

        mPermissionsFooter.setVisibility(View.VISIBLE);
        CurrentEntity currEnt = getCurrentEntityFromRequest(permissionRequestData.getPermissionRequestList().get(0));
        if (currEnt == null || (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.VIEW))) {
            String neverText = getString(R.string.permission_expiration_never);
            String expirationDateStr = neverText;
            // An expiration date is shown only with no room id and set default days; otherwise the
            // text is "never".
            if (fileFound == false && mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DAY_OF_YEAR, mCurrentShareExchangePermission.getDefaultExpirationDays());
                Date expirationDate = c.getTime();
                expirationDateStr = new SimpleDateFormat("MMM dd, yyyy").format(expirationDate);
            }

            String stampText = getString(mCurrentShareExchangePermission.isWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
            // For an all-comment request the watermark text is forced off.
            if (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.COMMENT)) {
                stampText = getString(R.string.permission_request_permission_off);
            }

            String commentsText = !fileFound ?
                    getString(mCurrentShareExchangePermission.isComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off) :
                    getString(mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
            // The flag is set by any comment request. It forces the comment text on and also
            // writes true into the exchange defaults, so getEntityWithNewSettings and showSendCopy
            // later read comments as on.
            boolean printRequestFound = false;
            for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList()) {
                if (req.getRequestType() == PermissionRequestType.COMMENT) {
                    printRequestFound = true;
                    break;
                }
            }

            if (printRequestFound == true) {
                commentsText = getString(R.string.permission_request_permission_on);
                mCurrentShareExchangePermission.setComment(true);
            }
            // The print footer text is written only without a room id. With a room id and no
            // comment-only mode, the footer keeps its earlier text.
            if (!fileFound) {
                mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_print, expirationDateStr, stampText, commentsText));
            }

            // In comment-only mode the footer names the template: the holder's template, or
            // FULL_ACCESS for isSTMFile files and ONLINE_VIEW otherwise. With no match in
            // mTemplatesList the name stays empty.
            if (mCommentsOnlyMode) {
                String templateKey = isSTMFile ? "FULL_ACCESS" : "ONLINE_VIEW";
                if (currEnt != null) {
                    templateKey = currEnt.getPermissionTemplateName();
                }
                for (PermissionTemplateResponseJson ptrj : mTemplatesList) {
                    if (ptrj.getName().equals(templateKey)) {
                        templateName = ptrj.getDisplayedName();
                        break;
                    }
                }

                mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_comment, templateName, expirationDateStr, stampText));
            }
        } else {
            // With one request, PRINT shows the holder's expiration with past dates moved forward.
            // Other types show the template's display name, or the custom label when no template
            // matches.
            if (permissionRequestData.getPermissionRequestList().size() == 1) {

                String dlStampText = getString(currEnt.getIsWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                String dlCommentText = getString(currEnt.getIsComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);

                if (permissionRequestData.getAggregatedRequestType() == PermissionRequestType.PRINT) {

                    String neverText = getString(R.string.permission_expiration_never);
                    String expirationDateStr = neverText;
                    if (currEnt.getExpirationDate() != null) {
                        expirationDateStr = new SimpleDateFormat("MMM dd, yyyy").format(fixExpirationDateIfNeeded(currEnt.getExpirationDate()));
                    }

                    mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_print, expirationDateStr, dlStampText, dlCommentText));
                } else {
                    String dlPermissionTemplateText = getString(currEnt.getIsWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                    dlCommentText = getString(currEnt.getIsComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                    templateName = getString(R.string.permission_custom);
                    for (PermissionTemplateResponseJson ptrj : mTemplatesList) {
                        if (ptrj.getName().equals(currEnt.getPermissionTemplateName())) {
                            templateName = ptrj.getDisplayedName();
                            break;
                        }
                    }
                    if (mCommentsOnlyMode) {
                        String neverText = getString(R.string.permission_expiration_never);
                        String expirationDateStr = neverText;
                        if (currEnt.getExpirationDate() != null) {
                            expirationDateStr = new SimpleDateFormat("MMM dd, yyyy").format(currEnt.getExpirationDate());
                        }
                        mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_comment, templateName, expirationDateStr, dlPermissionTemplateText));

                    } else {
                        mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_expire, templateName, dlPermissionTemplateText, dlCommentText));
                    }
                }
            } else {
                mPermissionsFooter.setText(R.string.permission_request_permissions_footer_current_mixed);
            }
        }
    }


    /**
     * Turns a numeric folder id into the folder's uuid, trying the cache first and then the web
     * client that also updates the cache. A non-numeric id, a null result or any other exception
     * returns null, and the caller then falls back.
     */
    private String getFolderGUIDFromID(ValnoRoApiManager valnoRoApiManager, String guid, Integer roomId, String roomGuid) {
        String folderGuid = null;
        try {
            GetFolderInfoJson mFolderInfoRequest = new GetFolderInfoJson();

            if (roomId != null) {
                mFolderInfoRequest.setRoomId(roomId);
            } else {
                mFolderInfoRequest.setRoomGuid(roomGuid);
            }

            mFolderInfoRequest.setFolderId(Integer.parseInt(guid));

            FolderJson fi = valnoRoApiManager.getCacheOnlyApiClient().getFolderInfo(mFolderInfoRequest);
            if (fi == null) {
                fi = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolderInfo(mFolderInfoRequest);
            }

            folderGuid = fi.getUuid();
        } catch (Exception e) {
            folderGuid = null;
        }

        return folderGuid;
    }

    /**
     * No refresh is needed; the screen is rebuilt only through asyncLoading.
     */
    @Override
    public void refreshContent() {

    }

    /**
     * Only RESULT_OK from the group picker is handled, so cancelling keeps the previous choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_GROUP_REQUEST_CODE) {
                setSelectedGroup((AggregatedPermissionDetailsResponseJson) data.getExtras().get("selected_group"));
            }
        }
    }

    /**
     * A null group hides the group row and returns, leaving the approve button as it was;
     * showAddToGroup disables it before calling here. A group enables approve and fills the row
     * with its name, role and permission summary.
     */
    private void setSelectedGroup(AggregatedPermissionDetailsResponseJson selectedGroup) {
        mPermissionDetailsGroup = selectedGroup;
        findViewById(R.id.permissions_actions).setVisibility(View.GONE);
        TextView userEmailText = (TextView) findViewById(R.id.user_email);


        TableRow roleContainer = (TableRow) findViewById(R.id.role_row);
        ImageView roleIcon = (ImageView) findViewById(R.id.role_icon);
        TextView roleIconAcronym = (TextView) findViewById(R.id.role_acronym);
        TextView roleInfo = (TextView) findViewById(R.id.role_desc);


        TextView permissionInfo = (TextView) findViewById(R.id.permission_desc);
        ImageView permissionIcon = (ImageView) findViewById(R.id.permission_icon);
        if (mPermissionDetailsGroup == null) {
            findViewById(R.id.list_permitted_group_row_layout).setVisibility(View.GONE);
            return;
        } else {
            mBtnApprove.setEnabled(true);
        }
        findViewById(R.id.list_permitted_group_row_layout).setVisibility(View.VISIBLE);

        userEmailText.setVisibility(View.VISIBLE);
        String email = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();
        userEmailText.setText(email);


        // Files show no role. For folders the role is looked up by the room role or the entity
        // name, and for non-CMIS rooms it is replaced by the group's own room role.
        if (permissionRequestData.getIsFile()) {
            roleContainer.setVisibility(View.GONE);
        } else {
            ListOrganizationWorkspaceRolesResponseJson role;
            String roomRole = mPermissionDetailsGroup.getPermittedEntityInRoom().getRoomRole();
            role = ValnoroSingleton.getWorkspaceRoleByName(roomRole == null ? mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName() : roomRole);

            if (!ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId())) {
                role = ValnoroSingleton.getWorkspaceRoleByName(mPermissionDetailsGroup.getRoomRole());
            }

            roleContainer.setVisibility(View.GONE);
            if (role != null) {
                roleContainer.setVisibility(View.VISIBLE);
                roleInfo.setText(role.getName());

                // The built-in administrator, contributor and visitor roles are matched by uuid to
                // get their icon and label. Any other role shows its acronym when it has one.
                if (ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                    roleIcon.setImageResource(R.drawable.administrator);
                    roleInfo.setText(getResources().getString(R.string.administrators));
                } else if (ValnoroSingleton.getContributorWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                    roleIcon.setImageResource(R.drawable.contributor);
                    roleInfo.setText(getResources().getString(R.string.contributors));
                } else if (ValnoroSingleton.getVisitorWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                    roleIcon.setImageResource(R.drawable.visitor);
                    roleInfo.setText(getResources().getString(R.string.visitors));
                } else if ((role.getAcronym() != null) && (role.getAcronym().length() > 0)) {
                    roleIcon.setVisibility(View.GONE);
                    roleIconAcronym.setVisibility(View.VISIBLE);
                    roleIconAcronym.setText(role.getAcronym());
                }
            }
        }

        // A negative index, meaning no matching template, leaves the permission text and icon
        // unchanged.
        int templateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mPermissionDetailsGroup);
        if (templateIndex >= 0) {
            String permissionBuilder = mTemplatesList.get(templateIndex).getDisplayedName() + "\n";

            String expiration = getString(R.string.permission_expiration_never);
            // Expiration shows the explicit date, else now plus the day count parsed from its
            // string, else "never".
            if (mPermissionDetailsGroup.getExpirationDate() != null) {
                expiration = DateFormat.getMediumDateFormat(this).format(mPermissionDetailsGroup.getExpirationDate());
            } else {
                if (mPermissionDetailsGroup.getExpirationDays() != null) {
                    Date originalDate = new Date();
                    Calendar c = Calendar.getInstance();
                    c.setTime(originalDate);
                    c.add(Calendar.DATE, Integer.parseInt(mPermissionDetailsGroup.getExpirationDays()));
                    Date expirationDate = c.getTime();
                    expiration = DateFormat.getMediumDateFormat(this).format(expirationDate);
                }
            }
            String watermarkText = getString(Boolean.parseBoolean(mPermissionDetailsGroup.getIsWaterMark()) ? R.string.button_on : R.string.button_off);
            String commentText = getString(Boolean.parseBoolean(mPermissionDetailsGroup.getIsComment()) ? R.string.button_on : R.string.button_off);
            permissionBuilder += getString(R.string.permission_expiration) + " " + expiration + "\n";
            permissionBuilder += getString(R.string.permission_watermark) + ": " + watermarkText + "\n";
            // The comments line is left out when IManageUtil reports the room id.
            if (IManageUtil.isImanage(permissionRequestData.getRoomId()) == false) {
                permissionBuilder += getString(R.string.permissions_comments) + ": " + commentText;
            }

            permissionInfo.setText(permissionBuilder);

            // The icon is green when both protected and original downloads are allowed, orange for
            // protected only, and red when protected download is not allowed.
            if (mTemplatesList.get(templateIndex).isCanDownloadProtected()) {
                if (mTemplatesList.get(templateIndex).isCanDownloadOriginal()) {
                    permissionIcon.setImageResource(R.drawable.green);
                } else {
                    permissionIcon.setImageResource(R.drawable.orange);
                }
            } else {
                permissionIcon.setImageResource(R.drawable.red);
            }
        }
    }

    /**
     * Looks the fragment up again by id, switches it to read-only or editable, invalidates its
     * view so it redraws, and sets the label to edit or back. The state is recorded for the edit
     * label's toggle.
     */
    private void setFragmentReadOnly(boolean readOnly) {
        GroupPermissionsDetailsFragment fr = (GroupPermissionsDetailsFragment) getFragmentManager().
                findFragmentById(R.id.group_permissions_details_fragment);
        fr.setReadOnly(readOnly);
        fr.getView().invalidate();
        ((TextView)findViewById(R.id.edit_permissions_lbl)).setText(getString(readOnly?R.string.edit:R.string.back));
        mbPermissionsReadOnly = readOnly;


    }
}
