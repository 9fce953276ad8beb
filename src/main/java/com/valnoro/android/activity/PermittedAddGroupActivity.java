/*
 * Lets a user grant access on a workspace, folder or document to a new entity: a list of users, a
 * named group with members and managers, an email domain or a directory group. In share mode it
 * can instead add members to a group that already has access and show that group's permissions.
 * onCreate reads the target from the intent and builds the type spinner; the spinner sets
 * selectedRadioId, and the hidden radio group's listener then reshapes the layout through
 * setGroupLayoutAppearance. Every text, chip or permission change funnels into
 * enableAddButtonIfShould, which reads the permission set and role from
 * GroupPermissionsDetailsFragment and gates the share button. That button runs EditPermissions for
 * an existing group and AddGroupAction otherwise; both report back through setResult, and some
 * AddGroupAction errors keep the screen open for correction.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.ListPermittedGroupsAdapter;
import com.valnoro.android.adapter.SpinnerWithImagesAdapter;
import com.valnoro.android.adapter.SpinnerWithImagesAdapter.ImageAndText;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter.AddUserItem;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ADGroupType;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.ActiveDirectoryGroupSuggestionJson;
import com.valnoro.api.sdk.json.AddDocumentEntityJson;
import com.valnoro.api.sdk.json.AddEntityVdrJson;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AddMemberToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.GroupAndMembersJson;
import com.valnoro.api.sdk.json.ItemErrorInfoJson;
import com.valnoro.api.sdk.json.ListActiveDirectoryGroupsSuggestionsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Besides being the screen, the activity receives callbacks from its fragments: chip changes from
 * the address fields, list-popup access from EnterEmailFragment, data-loaded notices from the
 * address adapters and permission edits from GroupPermissionsDetailsFragment. Most of these end in
 * enableAddButtonIfShould, so the share button's state always reflects the latest input.
 */
public class PermittedAddGroupActivity extends AbstractBaseRoboSherlockFragmentActivity implements
        AutoCompleteBaseAdapter.IDataLoaded, IButtonEnabler, EnterEmailFragment.IListPopUpHolder,
        GroupPermissionsDetailsFragment.OnDetaildChangedListener {

    public static final int MAX_CHIP_TEXT_LENGTH = 25;
    /**
     * Server error codes matched against ValnoroSDKException.getErrorCode() after a failed
     * request. addPermittedUserErrorEmailsFormat is also thrown locally when a user list has no
     * addresses.
     */
    private static int addPermittedGroupErrorAlreadyExist = 361;
    private static int addPermittedGroupErrorFolderNotFound = 354;
    private static int addPermittedGroupErrorRoomNotFound = 351;
    private static int addPermittedUserErrorAlreadyExist = 286;
    private static int addPermittedUserErrorEmailsFormat = 424242;
    private static int domainNameError = 103;
    private static int unsafeHtmlCharacters = 13000;

    /**
     * Popup listing the groups that already have access, built in
     * GetPermitionsGroupsTask.onPostExecute. It stays null until that load ends, which is why the
     * help button and the suggestion filter both test it before use.
     */
    protected HelpAddUserDialog mGroupListPopup;
    /**
     * Spinner options in display order. Their image resource ids double as option keys in
     * onItemSelected, so within one mode each kind of option needs its own icon; the group icon is
     * shared only by the existing-group and plain group options, which never appear in the same
     * list.
     */
    private ArrayList<ImageAndText> dropDownArray;
    /**
     * Existing or new group; only consulted in share mode with the ValnoRo group type.
     */
    private int mSelectedExistingOrNewRadioId;
    /**
     * Permission set sent with the request. It is refreshed from the permissions fragment before
     * each use, except when isFullAccess() holds, where the all-YES set from setAdminPermission is
     * kept instead.
     */
    private PermissionSetJson mPermissionSet = null;
    /**
     * Role chosen in the permissions fragment; while it is null the share button cannot become
     * enabled.
     */
    private ListOrganizationWorkspaceRolesResponseJson mRole = null;
    private boolean mIsRevoked = false;
    private PermissionTemplateNameRequest mTemplateName;
    /**
     * Expiration in days taken from the fragment. When no explicit date is set, the requests
     * either turn it into a date that many days ahead or send it as a default-days value,
     * depending on the path.
     */
    private Integer mPermissionExpirationDays = null;
    /**
     * Current entity type, held as one of the radio button ids. The type spinner sets it before
     * checking the radio group, because the radio listener reads this field rather than the id
     * passed to it.
     */
    private int selectedRadioId;
    private String mWorkspace;
    /**
     * Taken from the intent, then forced off for CMIS workspaces. When it stays true, the
     * directory-group option is added to the spinner and mAutoCompleteTextView gets the directory
     * search adapter.
     */
    private boolean bActiveDirectorySupported = false;
    /**
     * Group names from the last directory search, index-aligned with mActiveDirectoryAddresses,
     * which holds each group's guid. isValidGroupName uses the shared index to copy the guid of an
     * exactly typed name into mCurrActiveDirectoryAddresse, and that guid is what the requests
     * send.
     */
    public ArrayList<String> mValidityData = null;
    public ArrayList<String> mActiveDirectoryAddresses = null;
    public String mCurrActiveDirectoryAddresse = null;
    private String mName;
    /**
     * True when the server reports GROUP_MANAGERS; only then can the managers field be shown for
     * the named-group type.
     */
    private boolean mSupportGroupManagers = false;
    /**
     * Lazy cache for isFullAccess(); null until its first call, then fixed for the life of the
     * screen.
     */
    private Boolean mIsFullAccess = null;
    private Context mContext;
    private Dialog mContextMenuDialog = null;
    /**
     * Set only in share mode for a document that ValnoroUtils.isStmFile accepts. It lets the share
     * button enable without a permission set and disables the watermark option in the permissions
     * fragment.
     */
    private boolean mIsStmFile = false;
    protected boolean mListDataLoaded = false;
    protected HelpAddUserDialog mListPopup;
    protected Button mShareButton;
    protected Button mCancelButton;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    /**
     * From the share_workspace_single_user extra, false when absent. With a server IMPROVE_SHARE
     * value it turns on share mode; without one it keeps the plain user-list layout applied near
     * the end of onCreate.
     */
    private boolean mShareWorkspaceSingleUser = false;
    private Integer mWorkspaceId;
    private String mGuid;
    private FolderOrDocument mFod;
    private int mFileIcon;
    private Integer mFolderId;
    private Account mAccount;
    /**
     * Mirrors the permissions fragment's lock, so the edit label's click handler knows which way
     * to toggle.
     */
    private boolean mbPermissionsReadOnly = true;
    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * True when the server reports SHARED_WITHOUT_NOTIFY; the notify switch and its separator are
     * shown only then, and the switch then decides whether mail goes out.
     */
    private boolean mShowNotifyUserSwitch = false;


    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        // Only the presence of the server value matters here; its content is not read.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITHOUT_NOTIFY) != null) {
            mShowNotifyUserSwitch = true;
        }

        setContentView(R.layout.permitted_add_group_layout);

        TextView fileName = (TextView) findViewById(R.id.file_name);
        ImageView imageView = (ImageView) findViewById(R.id.file_icon);
        LinearLayout iconPlaceholder = (LinearLayout) findViewById(R.id.icon_ph);
        LinearLayout applyPermissionsTo = (LinearLayout) findViewById(R.id.apply_permissions_to_layout);
        LinearLayout addManagers = (LinearLayout) findViewById(R.id.add_managers_layout);

        mAutoProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);

        Intent intent = getIntent();
        mWorkspace = "";
        mGuid = "";
        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        // Without extras there is no target to work on, so the screen closes before any view is
        // touched.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        bActiveDirectorySupported = intent.getExtras().getBoolean("server_supports_active_directory");
        mFileIcon = intent.getExtras().getInt("file_icon");
        mFod = (FolderOrDocument)intent.getExtras().get("document_details");

        // Only folders set mFolderId, so later code treats a null mFolderId with a non-empty mGuid
        // as a document target and a null mFolderId with an empty mGuid as the workspace root.
        if (mFod != null) {
            mFod.getName();
            mWorkspace = mFod.getRoom();
            mGuid = mFod.getGuid();
            if(mFod.isFolder()){
                mFolderId = mFod.getId();
            }
        }

        // The API client's account replaces the active account read above and is the one later
        // requests use.
        mAccount = getValnoRoAPIClient().getAccount();

        // The workspace extra may arrive as an Integer or as a String; when the cast fails the
        // value is parsed instead, so "42" gives 42.
        try{
            mWorkspaceId = (Integer)intent.getExtras().get("workspace");
        }
        catch(Exception e)
        {
            mWorkspaceId = Integer.parseInt((String)intent.getExtras().get("workspace"));
        }

        mName = (String)intent.getExtras().get("title");
        mShareWorkspaceSingleUser = intent.getExtras().containsKey("share_workspace_single_user") ?
                intent.getExtras().getBoolean("share_workspace_single_user") : false;

        // Share mode needs both the single-user request and server support for IMPROVE_SHARE;
        // either one alone leaves the classic add-entity layout.
        mIsShareMode = mShareWorkspaceSingleUser && (ServerDependentValues.getValue(ServerDependentValues.Value.IMPROVE_SHARE) != null);

        // Only a non-folder document can be an STM file, and the flag is only set in share mode.
        mIsStmFile = mIsShareMode && mFod != null && !mFod.isFolder() && ValnoroUtils.isStmFile(mFod);

        GroupPermissionsDetailsFragment grpPermissions = 
                (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

        // An STM file shared in share mode cannot carry a watermark, so the fragment's watermark
        // option is turned off before any defaults are applied.
        if(mIsShareMode && mIsStmFile)
            grpPermissions.disableWaterMark();

        // CMIS workspaces get no directory option, whatever the intent said, and the permissions
        // fragment is told it is working on CMIS.
        if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId))) {
            bActiveDirectorySupported = false;

            RadioButton activeDirectoryRb = (RadioButton) findViewById(R.id.radio_email_domain);
            activeDirectoryRb.setVisibility(View.GONE);

            grpPermissions.bmOnCmis=true;
        }

        setTitle(R.string.add_permitted_group_title);

        // Folders, and the workspace itself when mFod is null, show the composite icon in the
        // placeholder; a document shows the plain file icon and hides the apply-to-subitems block,
        // which only makes sense for containers.
        if(mFod != null && mFod.isFolder()) {
            Boolean isPermInherited = mFod.getIsPermsInherited();
            String folderRole = ((WDFolder) mFod).getFolderRole();
            ValnoroUtils.SetFolderIconResource(this, iconPlaceholder, isPermInherited != null && !isPermInherited, folderRole, ((WDFolder) mFod).getFolderCapabilities(), false, false);
            imageView.setVisibility(View.GONE);
            iconPlaceholder.setVisibility(View.VISIBLE);
        }
        else if (mFod == null && mWorkspaceId != null) {
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPlaceholder, mAccount, this);
            imageView.setVisibility(View.GONE);
            iconPlaceholder.setVisibility(View.VISIBLE);
        }
        else {
            iconPlaceholder.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(mFileIcon);
            applyPermissionsTo.setVisibility(View.GONE);
        }

        // For workspaces that IManageUtil.isImanage recognises, the comments permission row is
        // hidden.
        if(IManageUtil.isImanage(mWorkspaceId.toString())){
            View row = findViewById(R.id.table_row_comments);
            row.setVisibility(View.GONE);
        }

        // The apply-to-subitems block stays hidden unless the server reports
        // PERMISSION_TO_ALL_SUB_ITEMS; the radio listener below reads the same flag before showing
        // it again.
        boolean addToAllSubItems = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS) != null;
        if(!addToAllSubItems) {
            applyPermissionsTo.setVisibility(View.GONE);
        }

        fileName.setText(mName);

        // The icon helper works on a path, so the title's extension is given a short prefix:
        // "report.pdf" becomes "/aaa.pdf", while a title with no dot gives an empty string.
        String ext = "";
        if(mName.lastIndexOf(".")>=0)
            ext = "/aaa" + mName.substring(mName.lastIndexOf("."));
        int iconResourceIDFromFileName = ValnoroUtils.getIconResourceIDFromFileName(this, ext, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
        // Only a document target, a guid with no folder id, takes the icon derived from the title,
        // and it replaces the icon from the file_icon extra.
        if (!TextUtils.isEmpty(mGuid) && (mFolderId == null)) {
            imageView.setImageResource(iconResourceIDFromFileName);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any server value for GROUP_MANAGERS enables the managers field; without it the field
        // stays hidden for every type.
        mSupportGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null;

        if (!mSupportGroupManagers) {
            addManagers.setVisibility(View.GONE);
        }

        ((EnterEmailFragment) getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment)).setUsersOnly(true);

        // Holds the directory-group name; it is shown only when the directory type is selected,
        // while the other types use the group_name field.
        mAutoCompleteTextView =
                (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

        // set background for drop down
        mAutoCompleteTextView.setDropDownBackgroundResource(
                R.drawable.rounded_border_gray);

        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mShareButton = (Button) findViewById(R.id.btnShare);
        // Share mode with the existing-group option updates that group through EditPermissions;
        // every other case creates a new entity through AddGroupAction.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isSharingExistingGroup()) {
                        new EditPermissions().execute();
                } else {
                	new AddGroupAction().execute();
                }
            }
        });

        final EditText groupName = (EditText) findViewById(R.id.group_name);
        // Typing a group name re-evaluates the share button on every edit.
        groupName.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        groupName.requestFocus();

        // With PERMISSION_ADD_SINGLE_USER the user-list option is added first, so position 0 of
        // the spinner is the user list; without it position 0 is a group option.
        boolean singleMode = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null;

        dropDownArray = new java.util.ArrayList<ImageAndText>();

        if (singleMode)
            dropDownArray.add(new ImageAndText(getString(R.string.add_permitted_group_type_users),R.drawable.wd_ic_person_black_24dp));

        // Share mode offers separate existing-group and new-group options in place of the single
        // named-group option.
        if(mIsShareMode){
            dropDownArray.add(new ImageAndText(getString(R.string.existing_group), R.drawable.wd_ic_group_black_24dp));

            dropDownArray.add(new ImageAndText(getString(R.string.new_group), R.drawable.wd_ic_group_add_black_24dp));
        }
        else {
            dropDownArray.add(new ImageAndText(getString(R.string.add_permitted_group_type_valnoro), R.drawable.wd_ic_group_black_24dp));
        }

        // The email-domain option is left out for CMIS workspaces and for workspaces that
        // IManageUtil.isImanage recognises.
        if(!ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId)) && !IManageUtil.isImanage(String.valueOf(mWorkspaceId)))
            dropDownArray.add(new ImageAndText(getString(R.string.add_permitted_group_type_email), R.drawable.wd_ic_at_black_24dp));

        if (bActiveDirectorySupported) {
            dropDownArray.add(new ImageAndText(getString(R.string.add_permitted_group_type_active_directory),R.drawable.active_directory_24));
	    
            // The directory field gets its own AutoCompleteAdapter; its filter runs the directory
            // search for each typed prefix.
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
            mAutoCompleteTextView.setAdapter(adapter);
	    
        }

        // Edits in the directory field re-run the share-button check, which also resolves the
        // typed name to a guid.
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // The spinner is the visible type selector; the radio group it drives is hidden in share
        // mode and only carries the checked-change listener.
        final Spinner dropDown = (Spinner)findViewById(R.id.group_type_spinner);

        ArrayList<String> items =new ArrayList<String>();

        for(ImageAndText ee: dropDownArray) {
            items.add(ee.getText());
        }
        dropDown.setAdapter(new SpinnerWithImagesAdapter(this, R.layout.group_type_dropdown_row, dropDownArray, items));



        final RadioGroup group = (RadioGroup)findViewById(R.id.group_type_radio_group);

        dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Dispatches on the option's icon id. Each branch sets selectedRadioId and mostly
            // clears earlier input through resetScreenElements, and the final group.check fires
            // the radio listener to rebuild the layout. RadioGroup.check ignores an id that is
            // already checked, so moving between the existing and new group options, which share
            // an id, relies on the posted check of existing_or_new_group instead.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (dropDownArray.get(position).getImageResId())
                {
                    case R.drawable.wd_ic_group_black_24dp: {
                        selectedRadioId = R.id.radio_valnoro_group;
                        resetScreenElements();

                        // Posted rather than run inline so it runs after group.check below; for
                        // the existing option the radio listener also checks radio_existing_group,
                        // so the result is the same either way.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RadioGroup existingOrNewGroup = (RadioGroup) findViewById(R.id.existing_or_new_group);
                                existingOrNewGroup.check(R.id.radio_existing_group);
                            }
                        }, 1);

                        break;
                    }
                    case R.drawable.wd_ic_group_add_black_24dp: {
                        selectedRadioId = R.id.radio_valnoro_group;
                        resetScreenElements();

                        // Posted so it runs after group.check below, whose listener checks
                        // radio_existing_group for the named-group type; this ordering is what
                        // lets radio_new_group win for the new-group option.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RadioGroup existingOrNewGroup = (RadioGroup) findViewById(R.id.existing_or_new_group);
                                existingOrNewGroup.check(R.id.radio_new_group);
                            }
                        }, 1);

                        break;
                    }
                    case R.drawable.wd_ic_person_black_24dp: {
                        selectedRadioId = R.id.radio_user;
                        resetScreenElements();

                        break;
                    }
                    case R.drawable.active_directory_24: {
                        selectedRadioId = R.id.radio_active_diroctery;

                        // In share mode the directory option only rebuilds the layout and keeps
                        // entered members and message; outside share mode it clears them like the
                        // other types.
                        if(mIsShareMode)
                            setGroupLayoutAppearance();
                        else
                            resetScreenElements();

                        break;
                    }
                    case R.drawable.wd_ic_at_black_24dp: {
                        selectedRadioId = R.id.radio_email_domain;
                        resetScreenElements();

                        break;
                    }
                }
                // The listener only fires when the checked id actually changes, so picking a
                // second option of the same type does not rerun it.
                group.check(selectedRadioId);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Captured once so the radio listener can toggle these layouts without further lookups.
        final LinearLayout addMembersLayout = (LinearLayout) findViewById(R.id.add_members_layout);
        final LinearLayout groupNameLayout = (LinearLayout) findViewById(R.id.group_name_layout);

        // Member chips typed here also drive the share-button check, since user lists and existing
        // groups need at least one address.
        final EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        fragment.getMultiAutoCompleteTextView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // The named-group type is the initial state until the spinner or share mode picks another.
        selectedRadioId = R.id.radio_valnoro_group;


        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                TextView groupNameLabel = (TextView) findViewById(R.id.group_name_Label);
                EditText groupNameTxt = (EditText) findViewById(R.id.group_name);
                groupNameTxt.setHint("");
                TextView tvNewWorkspaceAddAdminLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);

                tvNewWorkspaceAddAdminLabel.setText(R.string.add_permitted_group_add_members);

                // Directory groups, domains and named groups accept all address kinds in the
                // member field; only the user list below restricts it to users.
                fragment.setUsersOnly(false);

                switch (selectedRadioId)
                {
                    case R.id.radio_user:
                        tvNewWorkspaceAddAdminLabel.setText(R.string.add_permitted_group_add_email_addresses);
                        fragment.setUsersOnly(true);
                        applyPermissionsTo.setVisibility(View.GONE);
                        addManagers.setVisibility(View.GONE);
                        break;

                    case R.id.radio_email_domain:
                        groupNameLabel.setText(R.string.add_permitted_group_domain_name);
                        groupNameTxt.setHint(R.string.add_permitted_group_domain_name_hint);
                        applyPermissionsTo.setVisibility(View.GONE);
                        addManagers.setVisibility(View.GONE);
                        break;

                    case R.id.radio_active_diroctery:
                        groupNameLabel.setText(R.string.add_permitted_group_active_directory_name);
                        mAutoCompleteTextView.setHint(R.string.add_permitted_group_active_directory_name_hint);
                        applyPermissionsTo.setVisibility(View.GONE);
                        addManagers.setVisibility(View.GONE);
                        break;

                    case R.id.radio_valnoro_group:
                        groupNameLabel.setText(R.string.add_permitted_group_group_name);

                        // The apply-to-subitems block comes back only when the server supports it
                        // and the target is a folder or the workspace root, never for a document.
                        if(addToAllSubItems) {
                            if((mFod != null && mFod.isFolder()) || (mFod == null && mWorkspaceId != null)) {
                                applyPermissionsTo.setVisibility(View.VISIBLE);
                            }
                        }

                        if (mSupportGroupManagers) {
                            addManagers.setVisibility(View.VISIBLE);
                        }

                        // Choosing the named-group type resets the existing/new choice to
                        // existing; the posted check in onItemSelected can override it afterwards.
                        RadioButton existing_group_rb = (RadioButton)findViewById(R.id.radio_existing_group);
                        existing_group_rb.setChecked(true);
                        break;

                }

                // User lists have no group name, so the name row is hidden for them only.
                groupNameLayout.setVisibility((selectedRadioId == R.id.radio_user) ? View.GONE : View.VISIBLE);

                GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
                // The fragment is reset with a flag that is true only for directory groups.
                fragment.ResetSelections(selectedRadioId == R.id.radio_active_diroctery);

                setGroupLayoutAppearance();

                // Member entry is offered only for named groups and user lists; domains and
                // directory groups take no members.
                addMembersLayout.setVisibility((selectedRadioId == R.id.radio_valnoro_group || selectedRadioId == R.id.radio_user)
                        ? View.VISIBLE : View.GONE );
                // Exactly one of the two name fields is visible: the directory field for directory
                // groups and the plain name field for every other type.
                mAutoCompleteTextView.setVisibility(selectedRadioId == R.id.radio_active_diroctery ? View.VISIBLE : View.GONE );
                groupName.setVisibility((selectedRadioId != R.id.radio_active_diroctery) ? View.VISIBLE : View.GONE );

                if (selectedRadioId != R.id.radio_active_diroctery) {
                    groupName.requestFocus();
                }
                else {
                    mAutoCompleteTextView.requestFocus();
                }

                // Any type switch disables sharing until the next input check finds valid data
                // again.
                mShareButton.setEnabled(false);
            }});

        // Share mode starts as a user list and hides the radio group so the spinner alone drives
        // the type. The title follows the target: the workspace title when mFod is null, otherwise
        // the folder or document title.
        if(mIsShareMode){
            selectedRadioId = R.id.radio_user;
            group.check(selectedRadioId);
            dropDown.setSelection(0);
            group.setVisibility(View.GONE);
            int menuTitleId = mFod == null ? R.string.share_workspace_menu_title :
                    (mFod.isFolder() ? R.string.share_menu_share_folder : R.string.share_document_menu_title );
            setTitle(menuTitleId);
            TextView tvNewWorkspaceAddAdminLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
            tvNewWorkspaceAddAdminLabel.setText(R.string.share_workspace_add_members);
            findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.notifyRecipients_layout).setVisibility(mShowNotifyUserSwitch? View.VISIBLE: View.GONE);
            findViewById(R.id.notifyRecipients_separator).setVisibility(mShowNotifyUserSwitch? View.VISIBLE: View.GONE);
            Button btnShare = (Button) findViewById(R.id.btnShare);
            btnShare.setText(R.string.share_workspace_button_share);
            if(mFod == null){
                ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPlaceholder, mAccount, this);
            }
        }

        // A document that cannot be converted to PDF is shared with full access, so the all-YES
        // set is installed before any task reads mPermissionSet.
        if(isFullAccess()){
            setAdminPermission();
        }

        // Share mode loads default permissions inside GetPermitionsGroupsTask; the classic layout
        // loads them on their own here.
        if (mIsShareMode) {
            initShareWorkspace();
        }
        else {
            new GetDefaultPermissionsTask().execute();
        }

        // Single-user sharing without server IMPROVE_SHARE support keeps the classic layout but
        // fixes it to a user list with a message field and no group name.
        if (mShareWorkspaceSingleUser && !mIsShareMode) {
            iconPlaceholder.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            selectedRadioId = R.id.radio_user;
            dropDown.setSelection(0);
            group.setVisibility(View.GONE);
            findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.notifyRecipients_layout).setVisibility(mShowNotifyUserSwitch? View.VISIBLE: View.GONE);
            findViewById(R.id.notifyRecipients_separator).setVisibility(mShowNotifyUserSwitch? View.VISIBLE: View.GONE);
            groupNameLayout.setVisibility(View.GONE);
        }

        // One final pass so visibility reflects every flag set above.
        setGroupLayoutAppearance();
    }

    /**
     * True when the member field holds at least one entry in any of the three lists from
     * getAddresses: index 0 addresses, index 1 distribution lists and index 2 the list
     * AddGroupAction sends as directory groups. Sizes 0, 1, 0 give true; a missing fragment, or
     * one not in the layout, gives false.
     */
    protected boolean dataFilledOut() {
        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        List<List<String>> addresses = null;
        if (fragment != null && fragment.isInLayout()) {
            addresses = fragment.getAddresses();
        }
        return ((addresses != null) && ((0 < addresses.get(0).size()) || (0 < addresses.get(1).size()) || (0 < addresses.get(2).size())));
    }

    /**
     * Hides the soft keyboard for the window that owns token and logs whether the input method
     * reported success.
     */
    protected void hideKeyboard(IBinder token, Context appContext) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean success = imm.hideSoftInputFromWindow(token, 0);
        WDLog.getLog().debug(getClass(), "closed keyboard with success " + (success?"Y":"N"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void adapterDataLoaded(int fragId) {
        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(fragId);
        if (fragment != null && fragment.isInLayout()) {
            fragment.mListDataLoaded = true;

            synchronized (mAdapterDataLoadedWait) {
                mAdapterDataLoaded = true;
                mAdapterDataLoadedWait.notify();
            }
        }
        mListDataLoaded = true;
        if (mListPopup != null && mToAutoCompleteAdapter != null) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) {
		case android.R.id.home:
            // app icon in action bar clicked; close activity
	        setResult(RESULT_CANCELED, null);
	        finish();
	        return true;

	    default:
	        return super.onOptionsItemSelected(item);
		}
	}

    @Override
	public void onBackPressed() {
	    finish();
	}

    @Override
    public void chipAdded() {

        GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment)getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
        if (fragment != null && fragment.isInLayout() && !isFullAccess()) {
            mPermissionSet = fragment.getPermissionSet();
        }

        if ((mPermissionSet != null) && (mRole != null)) {
            if(mIsShareMode)
                enableAddButtonIfShould();
            else
                mShareButton.setEnabled(true);
        }
    }

    @Override
    public void chipRemoved() {
        if(isSharingExistingGroup())
            enableAddButtonIfShould();
        else if(!dataFilledOut())
            mShareButton.setEnabled(false);
    }

    @Override
    public void chipsCorrupted() {
        mShareButton.setEnabled(false);
    }

    @Override
    public HelpAddUserDialog getListPopUp(){
        return mListPopup;
    }

    @Override
    public void setListPopUp(HelpAddUserDialog listPopup){
        mListPopup = listPopup;

        EnterEmailFragment fragment = (EnterEmailFragment) getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        boolean isMultiAutoCompleteTextViewEnabled = true;
        if(fragment !=null) {
            MultiAutoCompleteTextView textView = fragment.getMultiAutoCompleteTextView();
            if(textView !=null)
                isMultiAutoCompleteTextViewEnabled = textView.isEnabled();
        }

        mListPopup.getContentView().setVisibility(isMultiAutoCompleteTextViewEnabled?View.VISIBLE:View.GONE);

    }

    @Override
    public List<String> getCurrentEmailList(int resID) {
        EnterEmailFragment fragment = (EnterEmailFragment) getFragmentManager().findFragmentById(resID);
        return fragment.getCurrentEmails();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void OnDetaildChanged() {

        enableAddButtonIfShould();
    }

    /**
     * Central gate for the share button, called from every text watcher and fragment callback. It
     * refreshes mPermissionSet and mRole from the permissions fragment, checks the name or
     * addresses for the current type, sets the edit-field state, then enables sharing only when a
     * role is selected and a permission set exists, the role is the admin workspace role, or the
     * file is STM. An existing group must also be one of the loaded groups and have addresses
     * entered.
     */
    private void enableAddButtonIfShould(){
        boolean isEnabled = false;
        final boolean isUser = selectedRadioId == R.id.radio_user;

        EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
        // Group types cannot be checked without the name field, so the method gives up and leaves
        // the button as it was.
        if(isUser == false && groupNameEditText == null)
            return;

        GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
        // Full-access targets keep the all-YES permission set; only the role is read back from the
        // fragment for them.
        if (fragment != null && fragment.isInLayout()) {

            if(!isFullAccess()) {
                mPermissionSet = fragment.getPermissionSet();
            }
            mRole = fragment.getRole();

        }

        // User lists need at least one address; directory groups check the directory field and
        // other types the group-name field. For directory groups this call also stores the
        // matching guid as a side effect.
        boolean isValidGroupName =
                isUser ? dataFilledOut() :
                        isValidGroupName((selectedRadioId == R.id.radio_active_diroctery ?
                                mAutoCompleteTextView : groupNameEditText).getText().toString());

        // User lists: fields are always editable, except in share mode, where they need an
        // address. ValnoRo group in share mode with "existing": a group must be chosen. ValnoRo
        // group otherwise: a group name must be typed. Domain and active-directory types keep the
        // fields disabled.
        boolean shouldEnableEditFields = isUser ? (mIsShareMode ? isValidGroupName : true) :
                ((selectedRadioId == R.id.radio_valnoro_group) ? ((mSelectedExistingOrNewRadioId != R.id.radio_new_group) && mIsShareMode) ?
                        !(mAutoCompleteGroupsTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2)).getText().toString().isEmpty() :
                        !groupNameEditText.getText().toString().isEmpty() : false);

        // Field state is applied on every check, so typing or clearing a group name immediately
        // enables or clears the member, message and description fields.
        enableEditFields(shouldEnableEditFields);

        // Example: an admin role with mPermissionSet still null and a valid domain typed gives an
        // enabled button, because the role match alone satisfies the permission part.
        if ((mRole != null) && (fragment.isRoleSelected())) {
            if(isSharingExistingGroup()) {
                boolean isExistingGroupWithMembers = isOnExistingGroupWithMembers();
                isEnabled = (mPermissionSet != null) ||
                        ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(mRole.getUuid()) == 0 || mIsStmFile;
                // For an existing group the name need not pass isValidGroupName; it must match a
                // loaded group and have addresses, as checked by isOnExistingGroupWithMembers.
                isEnabled &= isExistingGroupWithMembers;
            }
            else
                isEnabled =
                        ((mPermissionSet != null) ||
                                (ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(mRole.getUuid()) == 0) || mIsStmFile) && isValidGroupName;
        }

        mShareButton.setEnabled(isEnabled);
    }

    /**
     * Empty text is invalid for every type. Domains are checked as email addresses, directory
     * groups must equal a name from the last search exactly and case-sensitively, and any other
     * type accepts any non-empty text.
     */
    private boolean isValidGroupName(String strAutoCompleteText) {
        if(TextUtils.isEmpty(strAutoCompleteText))
            return false;

        boolean bValidName = true;

        // fix domain name so it will be validated as email address
        if(selectedRadioId == R.id.radio_email_domain){
            int indexOfAtSign = strAutoCompleteText.indexOf('@',0);
            if (indexOfAtSign == -1)
                strAutoCompleteText = "jojo@" + strAutoCompleteText;

            bValidName = EmailChipTextWatcher.isValidEmail(strAutoCompleteText);
        }

        if(selectedRadioId == R.id.radio_active_diroctery){
            bValidName = false;

            if(mValidityData != null){
                for (int i = 0; i < mValidityData.size(); i++) {
                    // compareTo returning 0 means an exact match; the first matching name wins and
                    // its guid, at the same index, becomes mCurrActiveDirectoryAddresse.
                    int compareValue = mValidityData.get(i).compareTo(strAutoCompleteText);

                    if (compareValue == 0) {
                        mCurrActiveDirectoryAddresse = mActiveDirectoryAddresses.get(i);
                        bValidName = true;
                        break;
                    }
                }
            }
        }

        return bValidName;
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode, final Integer callbackObj) {
        if (callbackObj == null) {
            return;
        }

        Fragment frag = getFragmentManager().findFragmentById(callbackObj);
        if (frag instanceof EnterEmailFragment) {
            final EnterEmailFragment enterEmailFragment = (EnterEmailFragment) frag;

            // Run on the thread pool so its wait of up to ten seconds does not occupy the serial
            // executor that plain execute() uses for the other tasks on this screen.
            new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    synchronized (mAdapterDataLoadedWait) {
                        // The flag is cleared before initLoader starts, so a notice left over from
                        // an earlier load cannot release this wait early.
                        mAdapterDataLoaded = false;
                    }
                    enterEmailFragment.initLoader();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        synchronized (mAdapterDataLoadedWait) {
                            // Waits up to 10 seconds for adapterDataLoaded() to notify. A timeout
                            // still returns true, so doClick() then runs anyway; only an interrupt
                            // returns false. A load that ended before the wait starts has set
                            // mAdapterDataLoaded, so the wait is skipped.
                            if (!mAdapterDataLoaded) {
                                mAdapterDataLoadedWait.wait(10000); // wait for list data to load
                            }
                        }
                    } catch (InterruptedException e) {
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean loadWasSuccess) {
                    super.onPostExecute(loadWasSuccess);

                    if (PermittedAddGroupActivity.this == null) {
                        return;
                    }

                    // Only an interrupted wait skips the click; a load that finished or timed out
                    // both replay it.
                    if (loadWasSuccess) {
                        enterEmailFragment.doClick();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Asks for READ_CONTACTS with request code 0 and passes resId through as the callback object,
     * so performActionAfterPermissionGranted can find the fragment that asked.
     */
    public void requestReadPermissionAndPerformAction(int resId) {
        checkPermissionAndPerformAction(android.Manifest.permission.READ_CONTACTS, 0, resId);
    }

    // a document without PDF conversion support can only be shared with full access
    private boolean isFullAccess() {
        // Computed once and cached; later calls return the stored answer even if mFod changes.
        if (mIsFullAccess != null) {
            return mIsFullAccess;
        }

        mIsFullAccess = Boolean.FALSE;

        String pdfConversionStatus = null;
        Long downloadPdfSize = 0L;
        if (mFod != null && !mFod.isFolder()) {
            pdfConversionStatus = mFod.getPdfConversionStatus();
            downloadPdfSize = mFod.getDownloadPdfSize();
        }

        // A missing status falls back on the PDF download size: a positive size counts as
        // SUPPORTED, and a null or zero size as NOT_SUPPORTED. Example: a document with no status
        // and size 0 gives NOT_SUPPORTED and so full access; folders and the workspace root always
        // stay false.
        if (pdfConversionStatus == null) {
            pdfConversionStatus = "SUPPORTED";
            if (downloadPdfSize == null || downloadPdfSize.longValue() == 0L)
                pdfConversionStatus = "NOT_SUPPORTED";
        }

        if (mFod != null && !mFod.isFolder() && "NOT_SUPPORTED".compareToIgnoreCase(pdfConversionStatus) == 0) {
            mIsFullAccess = Boolean.TRUE;
        }

        return mIsFullAccess;
    }

    /**
     * Builds the all-YES permission set used for full-access targets; expiration and comment are
     * left unset here and are filled by the request code.
     */
    private void setAdminPermission() {
        mPermissionSet = new PermissionSetJson();
        mPermissionSet.setCopy(YesNoDefault.YES);
        mPermissionSet.setDownloadControlled(YesNoDefault.YES);
        mPermissionSet.setDownloadOriginal(YesNoDefault.YES);
        mPermissionSet.setEdit(YesNoDefault.YES);
        mPermissionSet.setPrint(YesNoDefault.YES);
        mPermissionSet.setProgrammaticAccess(YesNoDefault.YES);
        mPermissionSet.setSpotlight(YesNoDefault.YES);
        mPermissionSet.setWatermark(YesNoDefault.YES);
    }

//////////////////////////////////////////// Share Workspace  /////////////////////////////////////
    private boolean mIsShareMode = false;

    /**
     * Minimal AddUserItem for one group name in the existing-group popup. Name and email start
     * equal, and toString and getAutoCompleteName both return the email, so choosing an item
     * writes the group name into the text field. It is never treated as a group, an everyone entry
     * or an all-groups entry, and it starts as neither an exchange contact nor a distribution
     * list.
     */
    private class PermitionGroupItem implements AddUserItem
    {
        private String mName;
        private String mEmail;
        private boolean mIsExchangeContact;
        private String mActiveDirectoryGroup;
        private boolean mIsDistributionList;
        public boolean isSelected;

        public PermitionGroupItem(String name)
        {
            this.mName = name;
            mEmail = name;
            mIsExchangeContact = false;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String mEmail) {
            this.mEmail = mEmail;
        }

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public boolean isExchangeContact() {
            return mIsExchangeContact;
        }

        public void setIsExchangeContact(boolean mIsExchangeContact) {
            this.mIsExchangeContact = mIsExchangeContact;
        }

        public boolean isToAllPermitedMembers() { return false; }

        public String getActiveDirectoryGroup() {
            return mActiveDirectoryGroup;
        }

        public void setActiveDirectoryGroup(String mActiveDirectoryGroup) {
            this.mActiveDirectoryGroup = mActiveDirectoryGroup;
        }

        /**
         * Items compare by name only; an item with a null name is never equal to anything.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || mName == null) {
                return false;
            }

            if (obj instanceof PermitionGroupItem)
                return mName.equals(((PermitionGroupItem) obj).getName());
            else
                return false;
        }

        @Override public String toString() {
            return mEmail;
        }

        @Override
        public String getDisplayName() {
            return mName;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setIsSelected(boolean value) {
            isSelected = value;
        }

        @Override
        public boolean isGroup() {
            return false;
        }

        @Override
        public String getAutoCompleteName() {
            return mEmail;
        }

        @Override
        public boolean isDistributionList() {
            return mIsDistributionList;
        }
        public void setIsDistributionList(boolean value) { mIsDistributionList = value; }

        @Override
        public boolean isToAllGroups() {
            return false;
        }
    }

    /**
     * Watcher handed to the existing-group popup adapter with no button enabler. Its
     * afterTextChanged only moves the caret to the end of the text and its beforeTextChanged does
     * nothing, so the base chip handling for those two callbacks does not run here.
     */
    public class PermitionGroupChipTextWatcher extends BaseChipTextWatcher {
        AutoCompleteTextView mToAutoComplete;

        public PermitionGroupChipTextWatcher(
                AutoCompleteTextView toAutoComplete, IButtonEnabler buttonEnabler) {
            super(toAutoComplete, buttonEnabler);
            mToAutoComplete = toAutoComplete;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = mToAutoComplete.length();
            mToAutoComplete.setSelection(length);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Names of groups holding a live permission on the target that is not NO_ACCESS, filled by
     * GetPermitionsGroupsTask. They feed the existing-group suggestions and
     * isOnExistingGroupWithMembers.
     */
    private ArrayList<String> mPermitionGroups;
    /**
     * Permission details for the same groups; looked up by exact entity name to show a chosen
     * group's permissions and to copy them into the fragment.
     */
    private List<AggregatedPermissionDetailsResponseJson> mPermitedEntitiesToDisplayList;
    /**
     * Set when the help button is pressed before the group popup exists; GetPermitionsGroupsTask
     * then opens the popup as soon as it has built it.
     */
    private boolean mExistingGroupsPlusWasPressed = false;
    private ImageButton mHelpAddGroupButton;
    private AutoCompleteTextView mAutoCompleteGroupsTextView;
    private ProgressBar mAutoProgress;
    /**
     * Workspace defaults, first from the cache and then from the server, applied by
     * setDefaultPermissions.
     */
    private DefaultWorkspacePermissionsJson mDefaultWorkspacePermissionsJson;

    /**
     * Share-mode setup. It wires the existing/new radio group, the edit-permissions toggle, the
     * existing-group field with its input filter, help button and watcher, and the
     * advanced-settings link, then starts GetPermitionsGroupsTask. mAutoCompleteGroupsTextView is
     * only assigned here, so every share-mode path that reads it depends on this running first.
     */
    private void initShareWorkspace(){

        mSelectedExistingOrNewRadioId = R.id.radio_existing_group;

        RadioGroup existingOrNewGroup = (RadioGroup)findViewById(R.id.existing_or_new_group);

        existingOrNewGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each switch between existing and new stores the choice, rebuilds the layout,
                // locks the permissions and clears the chosen group so stale permissions are not
                // reused.
                mSelectedExistingOrNewRadioId = checkedId;
                setGroupLayoutAppearance();
                setFragmentReadOnly(true);
                mAutoCompleteGroupsTextView.setText("");
            }
        });

        View edit_permissions_lbl = findViewById(R.id.edit_permissions_lbl);
        edit_permissions_lbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the lock; going back to read-only reapplies the defaults, which discards
                // any edits made while unlocked.
                setFragmentReadOnly(!mbPermissionsReadOnly);

                if(mbPermissionsReadOnly){
                    setDefaultPermissions();
                }
            }
        });


        mAutoCompleteGroupsTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);

        // Blocks the listed characters as they are typed: a one-character insertion found in the
        // list becomes empty, so typing '#' inserts nothing. Returning null keeps the input
        // unchanged, and an insertion of several characters is kept unless it is itself a
        // substring of the list.
        InputFilter nameFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // remove white spaces and unwanted chars
                // characters: ~ # ^ | $ % & * ! SPACE TAB
                if(source != null && "~#^|$%&*! \t".contains("" + source))
                    return "";

                return null;
            }
        };

        mAutoCompleteGroupsTextView.setFilters(new InputFilter[] { nameFilter });

        // Suggestions for this field come from mPermitionGroups through the adapter's filter, not
        // from the adapter's own item list.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1);

        mHelpAddGroupButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);
        mHelpAddGroupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DisplayMetrics metrics = new DisplayMetrics();
                // Once the group popup exists it is shown under the button; before the load ends
                // the press is only recorded and progress shown, and GetPermitionsGroupsTask opens
                // the popup when it finishes.
                if (mGroupListPopup != null)
                {
                    try{
                        ValnoroUtils.showListPopupAsDropDown(mHelpAddGroupButton, mGroupListPopup, mAutoCompleteGroupsTextView, (int)(metrics.density * 5.0f));
                    }catch(Exception exeption){
                        WDLog.getLog().printStackTrace(exeption);
                    }
                } else {
                    mExistingGroupsPlusWasPressed = true;
                    mAutoProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        mAutoCompleteGroupsTextView.setAdapter(adapter);

        mAutoCompleteGroupsTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing closes an open group popup; the dismiss is posted so it does not run
                // inside the text-change callback.
                if((mGroupListPopup != null) && (mGroupListPopup.isShowing())){
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            mGroupListPopup.dismiss();

                        }
                    });
                }

                GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

                // For an existing group the permissions area and its label appear only when the
                // typed text exactly equals a loaded group name: "Sales" shows them, while "Sale"
                // or "sales" hides them.
                if(isSharingExistingGroup()) {

                    boolean entityExist = false;

                    String existingGroupName = mAutoCompleteGroupsTextView.getText().toString();

                    if (!existingGroupName.isEmpty() && mPermitedEntitiesToDisplayList != null && mPermitedEntitiesToDisplayList.size() > 0) {
                        for (AggregatedPermissionDetailsResponseJson detail : mPermitedEntitiesToDisplayList) {
                            if(detail.getPermittedEntityInRoom().getEntityName().equals(existingGroupName)) {
                                entityExist = true;
                                break;
                            }
                        }
                    }

                    fragment.getView().setVisibility(entityExist ? View.VISIBLE : View.GONE);
                    View permissionLblLayout = findViewById(R.id.edit_permissions_lbl_layout);
                    permissionLblLayout.setVisibility(entityExist ? View.VISIBLE : View.GONE);
                }

                // The Administrators group always gets full access only; when it is an existing
                // group the role is hidden for documents, comments are turned off and the fragment
                // is locked to show the admin settings.
                if(isAdminitratorsGroup()) {
                    fragment.setFullAccessOnly();

                    if(isSharingExistingGroup()){
                        if (mFod instanceof WDFile)
                            fragment.showRole(false);

                        fragment.setCommentOnly(false);
                        fragment.setReadOnly(true);
                        fragment.showAdminParams();
                    }
                }
                else
                {
                    setDefaultPermissions();
                }

                // Every change to the group field leaves the permissions locked, so the user must
                // press edit again to change them.
                setFragmentReadOnly(true);

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        View newGroupSettings = findViewById(R.id.share_new_group_settings);
        // Opens the advanced settings for a new group, passing the target, the current managers
        // text and the apply-to-subitems choice; onActivityResult reads the edited values back.
        newGroupSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setClass(PermittedAddGroupActivity.this,
                        ShareWorkspaceAdvancedSettingsActivity.class);

                sharingIntent.putExtra("workspace", mWorkspaceId);

                sharingIntent.putExtra("title", mName);

                if (mFod != null && !mFod.isFolder())
                    sharingIntent.putExtra("documentId", mFod.getName());
                sharingIntent.putExtra("file_icon", mFileIcon);
                sharingIntent.putExtra("document_details", mFod);

                EnterEmailFragment fragment = (EnterEmailFragment) getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
                sharingIntent.putExtra("only_group_manager", fragment.getMultiAutoCompleteTextView().getText().toString());

                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);
                boolean applyToAllSubitems = radioButton.isChecked();
                sharingIntent.putExtra(ShareWorkspaceAdvancedSettingsActivity.APPLY_TO_ALL,
                        applyToAllSubitems);

                startActivityForResult(sharingIntent, 0);
            }
        });

        // Fresh lists and counts are created before the task starts, because its onPostExecute
        // only appends to them.
        mPermitionGroups = new ArrayList<String>();
        mCountPerEntity = new HashMap<String, Integer>();
        GetPermitionsGroupsTask task = new GetPermitionsGroupsTask();
        task.execute();

        View permissionLblLayout = findViewById(R.id.edit_permissions_lbl_layout);
        permissionLblLayout.setVisibility(View.VISIBLE);

        // Defaults are applied right away so the fragment shows values before the task's loads
        // return.
        setDefaultPermissions();
    }

    /**
     * Recomputes visibility, labels and hints from selectedRadioId and
     * mSelectedExistingOrNewRadioId. In share mode it resets the permissions fragment to defaults,
     * locks it and disables the edit fields until enableAddButtonIfShould re-enables them. Outside
     * share mode it forces mSelectedExistingOrNewRadioId to the new-group id, so
     * isSharingExistingGroup stays false there.
     */
    private void setGroupLayoutAppearance()
    {
        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        EnterEmailFragment fragmentManagers = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));
        fragmentManagers.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));

        EditText groupNameTxt = (EditText) findViewById(R.id.group_name);

        if(mIsShareMode){
            View shareOptionLayout = findViewById(R.id.workspace_share_option_layout);
            shareOptionLayout.setVisibility(View.VISIBLE);

            View existingOrNewGroupLayout = findViewById(R.id.existing_or_new_group_layout);
            existingOrNewGroupLayout.setVisibility(View.GONE);

            View addManagerLayout = findViewById(R.id.add_managers_layout);
            addManagerLayout.setVisibility(View.GONE);

            View groupNameLayout = findViewById(R.id.group_name_layout);

            View applyPermissionsTo = findViewById(R.id.apply_permissions_to_radio_group);
            applyPermissionsTo.setVisibility(View.GONE);

            View permissionToLayout = findViewById(R.id.apply_permissions_to_layout);
            permissionToLayout.setVisibility(View.GONE);

            View existingGroupNameLayout = findViewById(R.id.existing_group_name_layout);
            // The existing-group name row is shown only while sharing with an existing group.
            existingGroupNameLayout.setVisibility(isSharingExistingGroup() ? View.VISIBLE : View.GONE);

            View newGroupDescriptionLayout = findViewById(R.id.new_group_description_layout);
            // The description and the advanced-settings link belong to the new-group option only.
            newGroupDescriptionLayout.setVisibility((selectedRadioId == R.id.radio_valnoro_group) &&
                            (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    View.VISIBLE : View.GONE);

            View shareNewGroupLayout = findViewById(R.id.share_new_group_settings);
            shareNewGroupLayout.setVisibility((selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ? View.VISIBLE : View.GONE);

            TextView tvNewWorkspaceAddAdminLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
            tvNewWorkspaceAddAdminLabel.setText(selectedRadioId == R.id.radio_valnoro_group && (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    R.string.new_shared_group_members : isSharingExistingGroup() ? R.string.share_workspace_existing_group_add_members : R.string.share_workspace_add_members);

            groupNameTxt.setHint(selectedRadioId == R.id.radio_valnoro_group && (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    getString(R.string.existing_group_name_hint) : "");

            // The group-name row is hidden for user lists and for the existing-group option, which
            // names its group in the other field.
            groupNameLayout.setVisibility((selectedRadioId == R.id.radio_user) || ((selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId != R.id.radio_new_group)) ?
                    View.GONE : View.VISIBLE);

            groupNameTxt.setHint((selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    getString(R.string.existing_group_name_hint) : selectedRadioId == R.id.radio_email_domain ? getString(R.string.add_permitted_group_domain_name_hint) : "");

            groupNameLayout.setVisibility((selectedRadioId == R.id.radio_user) || ((selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId != R.id.radio_new_group)) ?
                    View.GONE : View.VISIBLE);

            View messageLayout = findViewById(R.id.message_layout);
            // Domains and directory groups never carry a message, and an existing group shows it
            // only when the notify switch is available.
            messageLayout.setVisibility((selectedRadioId == R.id.radio_email_domain) || (selectedRadioId == R.id.radio_active_diroctery) ? View.GONE : View.VISIBLE);
            if (!mShowNotifyUserSwitch && isSharingExistingGroup())
                messageLayout.setVisibility(View.GONE);

            View shareDomainNote = findViewById(R.id.share_domain_note_Label);
            shareDomainNote.setVisibility((selectedRadioId == R.id.radio_email_domain) ? View.VISIBLE: View.GONE);

            View shareActiveDirectoryNote = findViewById(R.id.share_active_directory_note_Label);
            shareActiveDirectoryNote.setVisibility((selectedRadioId == R.id.radio_active_diroctery) ? View.VISIBLE: View.GONE);

            setDefaultPermissions();
            setFragmentReadOnly(true);

            GroupPermissionsDetailsFragment fragment1 = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
            View permissionFragmentLayout = fragment1.getView();
            // For an existing group the permissions area starts hidden; the group field's watcher
            // shows it once a known group is typed.
            permissionFragmentLayout.setVisibility(isSharingExistingGroup() ? View.GONE : View.VISIBLE);

            View permissionLblLayout = findViewById(R.id.edit_permissions_lbl_layout);
            permissionLblLayout.setVisibility(isSharingExistingGroup() ? View.GONE : View.VISIBLE);

            View usersAddedToExistingGroupNote = findViewById(R.id.usersAddedToExistingGroupNote);
            usersAddedToExistingGroupNote.setVisibility(isSharingExistingGroup() ? View.VISIBLE : View.GONE);

            // The fields start disabled; the enableAddButtonIfShould call that follows any input
            // enables them again when the input allows it.
            enableEditFields(false);

            if(selectedRadioId == R.id.radio_valnoro_group && !isSharingExistingGroup())
                fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_members_only_email));

            // Clearing the group field fires its watcher, which reapplies defaults and hides the
            // permissions area again.
            if(isSharingExistingGroup()){
                AutoCompleteTextView groupsTxt = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
                groupsTxt.setText("");
            }

        }
        else {
            groupNameTxt.setHint(selectedRadioId == R.id.radio_valnoro_group ? getString(R.string.existing_group_name_hint) : selectedRadioId == R.id.radio_email_domain ? getString(R.string.add_permitted_group_domain_name_hint) : "");

            View existingGroupNameLayout = findViewById(R.id.existing_group_name_layout);
            existingGroupNameLayout.setVisibility(View.GONE);

            View existingOrNewGroupLayout = findViewById(R.id.existing_or_new_group_layout);
            existingOrNewGroupLayout.setVisibility(View.GONE);

            View newGroupDescriptionLayout = findViewById(R.id.new_group_description_layout);
            newGroupDescriptionLayout.setVisibility(View.GONE);

            View shareNewGroupLayout = findViewById(R.id.share_new_group_settings);
            shareNewGroupLayout.setVisibility(View.GONE);

            View shareOptionLayout = findViewById(R.id.workspace_share_option_layout);
            shareOptionLayout.setVisibility(View.GONE);

            setDefaultPermissions();

            // Outside share mode every named group counts as a new group, which keeps
            // isSharingExistingGroup false.
            mSelectedExistingOrNewRadioId = R.id.radio_new_group;
        }

        // The notify switch shows only when the server supports it and the type can receive mail,
        // which excludes domains and directory groups.
        View notifyRecipientsLayout = findViewById(R.id.notifyRecipients_layout);
        notifyRecipientsLayout.setVisibility(mShowNotifyUserSwitch &&
                selectedRadioId != R.id.radio_email_domain && selectedRadioId != R.id.radio_active_diroctery?
                View.VISIBLE: View.GONE);
        View notifyRecipientsSeparator = findViewById(R.id.notifyRecipients_separator);
        notifyRecipientsSeparator.setVisibility(mShowNotifyUserSwitch &&
                selectedRadioId != R.id.radio_email_domain && selectedRadioId != R.id.radio_active_diroctery ?
                View.VISIBLE: View.GONE);
    }

    /**
     * Whether the target workspace is a CMIS one; used to choose paths and expiration formats in
     * the requests.
     */
    private boolean isOnCmis() {
        return ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId));
    }

    /**
     * Passed to ListPermittedGroupsAdapter.AddNoAccessGroups during the group load; created fresh
     * in initShareWorkspace.
     */
    Map<String, Integer> mCountPerEntity;
    /**
     * Share-mode loader. onPreExecute shows cached defaults at once; doInBackground fetches all
     * room entities with their members, the target's permission details and fresh defaults;
     * onPostExecute keeps the groups eligible for sharing and builds the group popup from them.
     */
    private class GetPermitionsGroupsTask extends AsyncTask<Void, Void, Boolean> {
        private ValnoRoApiManager apiManager;
        private DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = null;
        private ListBulkFolderPermissionsJson listFolderPermissionsBulk;
        private PagingItemListJson pagingItemList;
        private PermissionDetailsJson permissionDetails;
        PermitionGroupChipTextWatcher permitionGroupChipTextWatcher;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mPermitedEntitiesToDisplayList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
            // The watcher has no button enabler; it only keeps the caret at the end when an item
            // is chosen from the popup.
            permitionGroupChipTextWatcher = new PermitionGroupChipTextWatcher(
            		mAutoCompleteGroupsTextView,
                    null);
            permissionDetails = null;
            pagingItemList = null;
            apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this, mAccount);

            PathOrFolderIdJson pathOrFolderId = new PathOrFolderIdJson();
            pathOrFolderId.setPath("/");

            Set<PathOrFolderIdJson> pathOrFolderIds = new HashSet<PathOrFolderIdJson>();
            pathOrFolderIds.add(pathOrFolderId);

            listFolderPermissionsBulk = new ListBulkFolderPermissionsJson();

            listFolderPermissionsBulk.setRoomId(mWorkspaceId);
            listFolderPermissionsBulk.setFolderPathsOrIds(pathOrFolderIds);

            try {
                // A cache-only read on the UI thread, so the fragment shows defaults before any
                // network round trip; a failure here is only logged.
                defaultWorkspacePermissionsJson = apiManager.getCacheOnlyApiClient().listDefaultWorkspacePermissions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (defaultWorkspacePermissionsJson != null) {
                mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                setDefaultPermissions();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ValnoRoApiClient apiClient = apiManager.getSyncedCacheApiClient();

                ListRoomEntitiesJson request = new ListRoomEntitiesJson();
                request.setAscending(true);
                request.setRoomId(mWorkspaceId);
                request.setFetchMembers(true);
                // Page 0 with a page size of 99999 asks for the whole list in a single request.
                PaginationJson pagging = new PaginationJson();
                pagging.setPageNumber(0);
                pagging.setPageSize(99999);
                request.setPagination(pagging);

                pagingItemList = apiClient.entityPagedList(request);
                // The permission details for the target (workspace, folder or document) are what
                // decide which groups may be shared again.
                permissionDetails = ListPermittedGroupsActivity.getPermissionDetailsJson(apiClient, mWorkspaceId, mFolderId, mGuid, mFod, isOnCmis());

                ListPermittedGroupsAdapter.AddNoAccessGroups(permissionDetails,pagingItemList, mCountPerEntity);
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // If this call throws, defaultWorkspacePermissionsJson keeps the cached value read in
            // onPreExecute, which onPostExecute then stores.
            try {
                defaultWorkspacePermissionsJson = apiManager.getSyncedCacheApiClient().listDefaultWorkspacePermissions();
            } catch (Exception e) {
                e.printStackTrace();
                return  false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on failure too; the popup is still built, holding whatever groups were
            // gathered, possibly none.
            mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
            if (mIsShareMode)
                setDefaultPermissions();

            if (permissionDetails != null) {
                List<AggregatedPermissionDetailsResponseJson> data = permissionDetails.getAggregatedPermissionDetailsList();

                if(data != null){
                    for (AggregatedPermissionDetailsResponseJson entity : data) {
                        String type = entity.getPermittedEntityInRoom().getEntityType();
                        // Only entries of type GROUP are offered; users, domains and others are
                        // skipped.
                        if (TextUtils.isEmpty(type) || !type.equals("GROUP")) continue;
                        String templateName = entity.getAggregatedPermissions().getTemplateName();
                        // An expiration date before now excludes the group: one that expired
                        // yesterday is skipped, while a null date or one set for tomorrow keeps
                        // it.
                        boolean outOfLimit = (entity.getExpirationDate() != null && entity.getExpirationDate().before(new Date()));

                        // A group also needs a name and a template other than NO_ACCESS; those
                        // passing go into both lists at the same positions.
                        if (entity.getPermittedEntityInRoom().getEntityName() != null && !TextUtils.isEmpty(templateName) && (templateName.compareTo("NO_ACCESS") != 0) && (!outOfLimit)) {
                            mPermitionGroups.add(entity.getPermittedEntityInRoom().getEntityName());
                            mPermitedEntitiesToDisplayList.add(entity);
                        }
                    }
                }
            }

            // The popup is rebuilt from the gathered names, each wrapped as a PermitionGroupItem.
            mGroupListPopup = new HelpAddUserDialog(PermittedAddGroupActivity.this, R.layout.composer_help_add_user_dialog);

            List<AddUserItem> addresses = new ArrayList<AddUserItem>();

            for (String item: mPermitionGroups) {
                addresses.add(new PermitionGroupItem(item));
            }

            HelpAddUserAdapter adapter = new HelpAddUserAdapter(PermittedAddGroupActivity.this,
            		R.layout.composer_auto_complete_help_add_user_list_item,
                    addresses.toArray(),
                    permitionGroupChipTextWatcher, null, true, null);

            mGroupListPopup.setAdapter(adapter);
            mGroupListPopup.dataLoaded(null, null, null);
            mGroupListPopup.setOutsideTouchable(true);

            // A press on the help button during the load is honoured now: the popup opens and the
            // progress bar it showed is hidden.
            if (mExistingGroupsPlusWasPressed)
            {
                mExistingGroupsPlusWasPressed = false;

                try{
                    DisplayMetrics metrics = new DisplayMetrics();
                    ValnoroUtils.showListPopupAsDropDown(mHelpAddGroupButton, mGroupListPopup, mAutoCompleteGroupsTextView, (int)(metrics.density * 5.0f));
                }catch(Exception exeption){
                    WDLog.getLog().printStackTrace(exeption);
                }

                mAutoProgress.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Classic-layout loader for workspace defaults. It applies the cached defaults at once, then
     * the server's; if the server call fails, onPostExecute still applies the cached value kept in
     * the field.
     */
    private class GetDefaultPermissionsTask extends AsyncTask<Void, Void, Boolean> {
        private ValnoRoApiManager apiManager;
        private DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this, mAccount);

            try {
                defaultWorkspacePermissionsJson = apiManager.getCacheOnlyApiClient().listDefaultWorkspacePermissions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (defaultWorkspacePermissionsJson != null) {
                mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                setDefaultPermissions();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                defaultWorkspacePermissionsJson = apiManager.getSyncedCacheApiClient().listDefaultWorkspacePermissions();
            } catch (Exception e) {
                e.printStackTrace();
                return  false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
            setDefaultPermissions();
        }
    }
    /**
     * Puts defaults into the permissions fragment. For an existing group it copies that group's
     * current permissions, role and expiration and locks the fragment; for an STM document it
     * allows full access only, with the workspace's comment flag in share mode and the workspace's
     * expiration days; otherwise it applies the workspace defaults. Any exception, such as the STM
     * branch running before defaults have loaded, is logged and the fragment is left as it was.
     */
    private void setDefaultPermissions(){
        try {
            GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

            if (isSharingExistingGroup()) {

                DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = new DefaultWorkspacePermissionsJson();

                AggregatedPermissionDetailsResponseJson detailsJson = null;

                String existingGroupName = mAutoCompleteGroupsTextView.getText().toString();

                // The first entry whose name exactly equals the typed group supplies the values; a
                // null field in the source stays null in the copy.
                for (AggregatedPermissionDetailsResponseJson entity : mPermitedEntitiesToDisplayList){
                    if(entity.getPermittedEntityInRoom().getEntityName().equals(existingGroupName)) {
                        detailsJson = entity;

                        defaultWorkspacePermissionsJson.setRoomRole(entity.getRoomRole());
                        defaultWorkspacePermissionsJson.setCanCopy((entity.getAggregatedPermissions().getCanCopy() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getCanCopy()));
                        defaultWorkspacePermissionsJson.setCanDownloadOriginal((entity.getAggregatedPermissions().getCanDownloadOriginal() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getCanDownloadOriginal()));
                        defaultWorkspacePermissionsJson.setCanEdit((entity.getAggregatedPermissions().getCanEdit() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getCanEdit()));
                        defaultWorkspacePermissionsJson.setCanDownloadProtected((entity.getAggregatedPermissions().getCanDownloadProtected() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getCanDownloadProtected()));
                        defaultWorkspacePermissionsJson.setCanPrint((entity.getAggregatedPermissions().getCanPrint() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getCanPrint()));
                        defaultWorkspacePermissionsJson.setDefaultExpirationDays((entity.getExpirationDays() == null) ? null : Integer.valueOf(entity.getExpirationDays()));
                        defaultWorkspacePermissionsJson.setIsComment((entity.getIsComment() == null) ? null : Boolean.valueOf(entity.getIsComment()));
                        defaultWorkspacePermissionsJson.setIsSpotlight((entity.getAggregatedPermissions().getIsSpotlight() == null) ? null : Boolean.valueOf(entity.getAggregatedPermissions().getIsSpotlight()));
                        defaultWorkspacePermissionsJson.setIsWatermark((entity.getIsWaterMark() == null) ? null : Boolean.valueOf(entity.getIsWaterMark()));
                        break;
                    }
                }

                // With no matching group an empty defaults object and a null expiration are
                // applied.
                fragment.setNewGroupDefaultValues(defaultWorkspacePermissionsJson);
                fragment.setExpirationDays((detailsJson != null && detailsJson.getExpirationDays() != null) ? Integer.valueOf(detailsJson.getExpirationDays()) : null, (detailsJson != null) ? detailsJson.getExpirationDate() : null);
                // An existing group's permissions are only shown; the edit label is hidden so they
                // cannot be changed here.
                fragment.setReadOnly(true);

                View view = findViewById(R.id.edit_permissions_lbl);
                view.setVisibility(View.GONE);
            } else if(((mFod != null) && (!mFod.isFolder()) && (ValnoroUtils.isStmFile(mFod)))){
                fragment.setFullAccessOnly();
                if(mIsShareMode)
                    fragment.setComment((mDefaultWorkspacePermissionsJson.getIsComment() == null)? false: mDefaultWorkspacePermissionsJson.getIsComment().booleanValue());

                fragment.setExpirationDays(mDefaultWorkspacePermissionsJson.getDefaultExpirationDays(), null);
            }
            else
                fragment.setNewGroupDefaultValues(mDefaultWorkspacePermissionsJson);
        } catch (Exception e) {
            // Errors are only logged so a missing fragment or missing defaults never breaks the
            // screen.
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * True only in share mode, with the ValnoRo group type and the "existing" option selected.
     * Many visibility and request choices below depend on it.
     */
    private boolean isSharingExistingGroup() {
        return mIsShareMode && (selectedRadioId == R.id.radio_valnoro_group)
                && (mSelectedExistingOrNewRadioId == R.id.radio_existing_group);
    }

    /**
     * True only when the typed group name exactly equals a loaded group and at least one address
     * has been entered; an empty or unknown name gives false.
     */
    private boolean isOnExistingGroupWithMembers() {
        String existingGroupName = mAutoCompleteGroupsTextView.getText().toString();

        boolean groupExists = false;
        if (!TextUtils.isEmpty(existingGroupName)) {
            for (String permitionGroup : mPermitionGroups) {
                if (permitionGroup.equals(existingGroupName)) {
                    groupExists = true;
                    break;
                }
            }
        }

        return groupExists ? dataFilledOut() : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(data != null)
        {
            EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);

            String emails = (String)data.getExtras().get("only_group_manager");

            // The returned managers text replaces the content of the managers field.
            ShareWorkspaceAdvancedSettingsActivity.fillMultiAutoComplete(fragment.getMultiAutoCompleteTextView(), emails);

            Boolean applyToAllSubitems = (Boolean)data.getExtras().get(ShareWorkspaceAdvancedSettingsActivity.APPLY_TO_ALL);
            if(applyToAllSubitems)
            {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);
                radioButton.setChecked(true);
            }
            else
            {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_inherit_only_subitems);
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * Sets the fragment lock and keeps the edit label in step: hidden for the Administrators group
     * and for existing groups, otherwise reading edit while locked and back while unlocked.
     * mbPermissionsReadOnly records the state for the label's toggle.
     */
    private void setFragmentReadOnly(boolean bIsReadyOnly) {
        GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
        fragment.setReadOnly(bIsReadyOnly);
        fragment.getView().invalidate();

        TextView view = (TextView)findViewById(R.id.edit_permissions_lbl);
        view.setVisibility(isAdminitratorsGroup() || isSharingExistingGroup() ? View.GONE : View.VISIBLE);
        view.setText(getString(bIsReadyOnly? R.string.edit : R.string.back));

        mbPermissionsReadOnly = bIsReadyOnly;
    }

    /**
     * Reads the group name from the existing-group field or the plain name field, depending on the
     * mode, and compares it ignoring case: "administrators" matches, while " Administrators" with
     * a leading space does not.
     */
    private boolean isAdminitratorsGroup() {
        String groupName;

        if(isSharingExistingGroup())
        {
            groupName = mAutoCompleteGroupsTextView.getText().toString();
        }
        else
        {
            EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
            groupName = groupNameEditText.getText().toString();
        }

        if (!TextUtils.isEmpty(groupName) && groupName.equalsIgnoreCase("Administrators")) {
            return true;
        }

        return false;
    }

    /**
     * Clears everything typed for the previous type: members, managers, description, message and
     * group name, and resets apply-to-subitems to inherit only. mPermissionSet is dropped except
     * on full-access targets, which keep their all-YES set, and the fragment gets its defaults
     * back.
     */
    private void resetScreenElements() {
        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        fragment.emptyNames();

        EnterEmailFragment fragmentManagers = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        fragmentManagers.emptyNames();

        EditText descriptionTxt = (EditText)findViewById(R.id.new_group_description);
        descriptionTxt.setText("");

        EditText etMessage = (EditText)findViewById(R.id.etMessage);
        etMessage.setText("");

        RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_inherit_only_subitems);
        radioButton.setChecked(true);

        EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
        groupNameEditText.setText("");

        if (!isFullAccess()) {
            mPermissionSet = null;
        }

        setDefaultPermissions();
    }

    /**
     * Creates the new entity and grants it the chosen permissions. onPreExecute collects all input
     * from the views on the UI thread; doInBackground builds a document request when the target
     * has a guid, no folder id and a template name, a workspace-level domain request for a domain
     * on the workspace root, or a folder/workspace request otherwise. onPostExecute maps error
     * codes to messages and sets the result.
     */
    private class AddGroupAction extends AsyncTask<String, String, Boolean> {
    	List<String> emailAddresses;
    	List<String> distributionListAddresses;
    	List<String> activeDirectoryGroupListAddresses;
    	List<String> groupManagersEmailAddresses = new ArrayList<String>();
    	String groupNameTxt;
        String messageTxt;
        /**
         * Mail goes out by default only for named groups and user lists; onPreExecute may replace
         * this with the notify switch.
         */
        boolean bShowMessage = (selectedRadioId == R.id.radio_valnoro_group) ||
                (selectedRadioId == R.id.radio_user);
        private ProgressDialog mSpinner;
    	/**
    	 * -1 means no server error was recorded; any failure sets it from the exception's code.
    	 */
    	private int nErrorCode=-1;
        /**
         * Number of entities in the last request, compared with entitiesWithSameErrorCode to tell
         * whether all or only some of them were rejected.
         */
        int numberOfEntitiesAdded = 0;
        /**
         * Item ids that failed with the first error code found in the bulk result; used for the
         * all/some message and for the retry or review buttons.
         */
        List<String> entitiesWithSameErrorCode = new ArrayList<String>();
        private boolean bIncludeAllSubItems = false;

    	@Override
        protected void onPreExecute()  
        {
    		super.onPreExecute();

            // Managers are also added to the regular address list so they become members too:
            // members [a] with managers [m] give emailAddresses [a, m] and managers [m].
            List<List<String>> entityList=null, groupManagerList = null;

    		EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
            if ((fragment != null) && (fragment.isInLayout())) {
                entityList = fragment.getAddresses();
            }

            EnterEmailFragment fragmentManagers = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            if ((fragmentManagers != null) && (fragmentManagers.isInLayout())) {
                groupManagerList = fragmentManagers.getAddresses();
                if(groupManagerList!=null) {
                    groupManagersEmailAddresses.addAll(groupManagerList.get(0));
                    // When the member field is absent, an empty three-list structure is built so
                    // the managers still have a place in the regular list.
                    if(entityList == null){
                        entityList = new ArrayList<List<String>>();
                        List<String> regulars = new ArrayList<String>();
                        List<String> distribution = new ArrayList<String>();
                        List<String> escape = new ArrayList<String>();
                        entityList.add(regulars);
                        entityList.add(distribution);
                        entityList.add(escape);
                    }

                    entityList.get(0).addAll(groupManagerList.get(0));
                }
            }

            GroupPermissionsDetailsFragment permissionDetailsfragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
            if ((permissionDetailsfragment != null) && (permissionDetailsfragment.isInLayout())) {
                // Full-access targets keep the all-YES set; every other target sends what the
                // fragment shows.
                if (!isFullAccess()) {
                    mPermissionSet = permissionDetailsfragment.getPermissionSet();
                }

                mRole = permissionDetailsfragment.getRole();
                mIsRevoked = permissionDetailsfragment.getIsRevoked();
                mTemplateName = permissionDetailsfragment.getTemplateName();
                mPermissionExpirationDays = permissionDetailsfragment.getPermissionExpirationDays();
            }

            if(entityList != null) {
                emailAddresses = new ArrayList<String>();
                distributionListAddresses = new ArrayList<String>();
                activeDirectoryGroupListAddresses = new ArrayList<String>();
                emailAddresses.addAll(entityList.get(0));
                distributionListAddresses.addAll(entityList.get(1));
                activeDirectoryGroupListAddresses.addAll(entityList.get(2));

                // Addresses dropped through remove-and-share after an already-exists error are
                // taken out here, so the retry sends only the rest.
                if(mEmailsThatwereAddedList.size() > 0){
                    emailAddresses.removeAll(mEmailsThatwereAddedList);
                }
            }

            mSpinner = new ProgressDialog(PermittedAddGroupActivity.this);
            Resources res = getResources();

            String title0 = res.getString(R.string.permitted_adding_group);
            String title = (selectedRadioId == R.id.radio_user) ? res.getString(R.string.sharing) : title0;

            mSpinner.setTitle(title);
            mSpinner.setMessage("");
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);

            mSpinner.show();

            // Directory groups take their name from the directory field; every other type takes it
            // from the group-name field.
            if(selectedRadioId == R.id.radio_active_diroctery)
            {
                groupNameTxt = mAutoCompleteTextView.getText().toString();
            }
            else {
                EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
                groupNameTxt = groupNameEditText.getText().toString();
            }

            // Newlines become spaces, so "Sales\nTeam" is sent as "Sales Team".
            groupNameTxt = groupNameTxt.replace('\n',' ');

            // The message and switch are read for single-user sharing and for any type that can
            // receive mail when the switch is available.
            if(mShareWorkspaceSingleUser || (mShowNotifyUserSwitch && (selectedRadioId != R.id.radio_email_domain && selectedRadioId != R.id.radio_active_diroctery))){
                EditText etMessage = (EditText)findViewById(R.id.etMessage);
                messageTxt = etMessage.getText().toString();

                final SwitchCompat switchNotifyRecipients = (SwitchCompat)findViewById(R.id.cbNotifyRecipients);
                // When the notify switch is shown, it decides whether mail is sent. Otherwise mail
                // is sent by default only for ValnoRo groups and user lists.
                bShowMessage = mShowNotifyUserSwitch? switchNotifyRecipients.isChecked(): bShowMessage;
            }

            // Read for every type, though only named groups send it on the folder path.
            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);
            bIncludeAllSubItems = radioButton.isChecked();
        }
    	
        @SuppressWarnings("deprecation")
		@Override
        protected Boolean doInBackground(String... params) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this, mAccount);
            try {

                // When the server supports room-group permission entities, folder requests
                // describe the group through room groups instead of a permitted entity with group
                // members.
                boolean isRoomGroupsPermissionEntitiesSupported = ServerDependentValues.serverSupportsRoomGroupsPermissionEntities();
                // The document path needs a guid, no folder id and a template name from the
                // fragment; everything else goes to the folder/workspace path below.
                if (!TextUtils.isEmpty(mGuid) && (mFolderId == null) && (mTemplateName != null)){
                    AddDocumentEntityJson request = new AddDocumentEntityJson();
                    Set<String> documentGuids = new HashSet<String>();
                    documentGuids.add(mGuid);
                    request.setDocumentGuids(documentGuids);

                    request.setIsSendMail(bShowMessage);

                    // Domains never trigger mail, whatever the switch says.
                    if(selectedRadioId == R.id.radio_email_domain)
                        request.setIsSendMail(false);

                    request.setRole(mRole.getName());
                    request.setRoomId(mWorkspaceId);

                    request.setEmailMessage(messageTxt);

                    // The template carries the fragment's template name, watermark and expiration
                    // date; comment permission is added only when the server reports
                    // DOCUMENT_COMMENTS.
                    PermissionsTemplateRequestJson template = new PermissionsTemplateRequestJson();
                    template.setExpirationDate(mPermissionSet.getExpirationDate());
                    template.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);
                    template.setTemplateName(mTemplateName);

                    if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null) {
                        template.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
                    }

                    request.setPermissionsTemplate(template);

                    request.setIsWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);

                    // A new group in share mode is sent as a room group with its description and
                    // members.
                    if (mIsShareMode && (selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_new_group)) {
                        List<GroupAndMembersJson> groupAndMembersJsonList = new ArrayList<GroupAndMembersJson>();

                        GroupAndMembersJson groupAndMembers = new GroupAndMembersJson();
                        groupAndMembers.setGroupName(groupNameTxt);

                        EditText descriptionTxt = (EditText)findViewById(R.id.new_group_description);
                        if (descriptionTxt != null && descriptionTxt.getText() != null)
                            groupAndMembers.setDescription(descriptionTxt.getText().toString());

                        if(emailAddresses.size() > 0){
                            List<AddMemberToGroupJson> membersList = new ArrayList<AddMemberToGroupJson>();

                            for (String userName : emailAddresses) {
                                addMemberToGroup(membersList, userName, EntityType.USER);
                            }

                            groupAndMembers.setMembersList(membersList);
                        }

                        groupAndMembersJsonList.add(groupAndMembers);
                        request.setRoomGroups(groupAndMembersJsonList);
                    }


                    // With no explicit date, the days count becomes a date that many days from
                    // now: 30 days set today gives today plus 30. The date is written back into
                    // mPermissionSet so getPermissions sends it as well.
                    if (mPermissionSet.getExpirationDate() == null && mPermissionExpirationDays != null) {
                        Calendar dateInAdvance = Calendar.getInstance();
                        dateInAdvance.setTime(new Date());
                        dateInAdvance.add(Calendar.DATE, mPermissionExpirationDays);
                        Date expirationDate = new Date(dateInAdvance.getTimeInMillis());
                        mPermissionSet.setExpirationDate(expirationDate);
                    }

                    request.setExpirationDate(mPermissionSet.getExpirationDate());

                    Set<PermittedEntityFromUserJson> entityJsons = new HashSet<PermittedEntityFromUserJson>();
                    // A user list sends one USER entity per address and records how many were
                    // sent.
                    if (selectedRadioId == R.id.radio_user && emailAddresses != null) {
                        for (String email : emailAddresses) {
                            addEntityToList(entityJsons, email, EntityType.USER);
                        }

                        numberOfEntitiesAdded = entityJsons.size();
                        request.setRoomEntities(entityJsons);
                    }
                    else {
                        PermittedEntityFromUserJson newGroup = new PermittedEntityFromUserJson();
                        newGroup.setAddress(groupNameTxt);
                        newGroup.setEntityType(EntityType.GROUP);
                        if(selectedRadioId == R.id.radio_email_domain)
                            newGroup.setEntityType(EntityType.DOMAIN);

                        if(selectedRadioId == R.id.radio_active_diroctery) {
                            newGroup.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                            newGroup.setAddress(mCurrActiveDirectoryAddresse);
                        }

                        // The group is set as the permitted entity except when single-user sharing
                        // targets a named group with the existing option.
                        if(!mShareWorkspaceSingleUser || (selectedRadioId != R.id.radio_valnoro_group) || (mSelectedExistingOrNewRadioId == R.id.radio_new_group))
                            request.setPermittedEntity(newGroup);

                        // Members are sent when any of the four lists has entries; the count taken
                        // covers members only, not the separate managers list.
                        if(((emailAddresses != null) && (emailAddresses.size() > 0)) || ((distributionListAddresses != null) && (distributionListAddresses.size() > 0)) || ((activeDirectoryGroupListAddresses != null) && (activeDirectoryGroupListAddresses.size() > 0)) || ((groupManagersEmailAddresses != null) && (groupManagersEmailAddresses.size() > 0))) {
                            List<AddMemberToGroupJson> membersList = new ArrayList<AddMemberToGroupJson>();

                            for (String userName : emailAddresses) {
                                addMemberToGroup(membersList, userName, EntityType.USER);
                            }

                            for (String group : distributionListAddresses) {
                                addMemberToGroup(membersList, group, EntityType.DISTRIBUTION_LIST);
                            }

                            for (String dispalyName : activeDirectoryGroupListAddresses) {
                                addMemberToGroup(membersList, dispalyName, EntityType.ACTIVE_DIRECTORY_GROUP);
                            }

                            numberOfEntitiesAdded = membersList.size();

                            AddMembersToGroupJson groupPermittedMembers = new AddMembersToGroupJson();
                            groupPermittedMembers.setMembersList(membersList);

                            if ((groupManagersEmailAddresses != null) && (groupManagersEmailAddresses.size() > 0)) {
                                List<AddMemberToGroupJson> managersList = new ArrayList<AddMemberToGroupJson>();

                                for (String manager : groupManagersEmailAddresses) {
                                    addMemberToGroup(managersList, manager, EntityType.USER);
                                }

                                groupPermittedMembers.setManagersList(managersList);
                            }

                            request.setGroupMembers(groupPermittedMembers);
                        }
                    }

                    PermissionFromUserJson permissionSet = getPermissions();

                    apiManager.getWebOnlyApiClient().addEntityToDocument(request, permissionSet);
                }
                else {

                    // Both request objects are filled in parallel; requestEmail is sent only for a
                    // domain on the workspace root, and request in every other case.
                    AddFolderEntityJson request = new AddFolderEntityJson();
                    AddEntityVdrJson requestEmail = new AddEntityVdrJson();
                    PathOrFolderIdJson pathOrId = new PathOrFolderIdJson();

                    // A folder is addressed by guid when the server supports folder guids and the
                    // workspace is not CMIS, by full path for domains, and by numeric id
                    // otherwise; the workspace root is "/".
                    if (mFolderId != null) {
                        if ( (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) && !isOnCmis())
                            pathOrId.setFolderGuid(mFod.getGuid());
                        else if(selectedRadioId == R.id.radio_email_domain)
                            pathOrId.setPath(mFod.getFullPath());
                        else
                            pathOrId.setFolderId(mFolderId);
                    }
                    else {
                        pathOrId.setPath("/");
                    }

                    // CMIS targets always use a path ending in '/'. Example: full path
                    // "/Root/Docs" with CMIS folder "/root" matches ignoring case and becomes
                    // "/Docs/".
                    if (isOnCmis()) {
                        pathOrId.setPath("/");
                        if (mFod != null) {
                            String path = mFod.getFullPath() + "/";

                            // strip the CMIS root folder from the path (not on Dropbox)
                            if (mWorkspaceId == null || (!ValnoroSdkCmis.isDropbox(mWorkspaceId.toString())
                                    && mFod.getCmisFolder() != null
                                    && mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase()))) {
                                path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
                            }

                            pathOrId.setPath(path);
                        }
                    }
                
                    request.setFolderPathOrId(pathOrId);
                    request.setRoomId(mWorkspaceId);

                    // A revoked permission is sent as a non-default entity.
                    request.setIsDefaultEntity(!mIsRevoked);
                    request.setRole(mRole.getName());

                    // Sub-item inheritance is only sent for ValnoRo groups.
                    if(selectedRadioId == R.id.radio_valnoro_group)
                        request.setIncludeAllSubItems(bIncludeAllSubItems);

                    request.setEmailMessage(messageTxt);
                    request.setIsSendMail(bShowMessage);

                    if(selectedRadioId == R.id.radio_email_domain)
                        request.setIsSendMail(false);

                    // The domain request applies the entity to all documents and as a default
                    // entity, with the same role and permissions as the folder request.
                    requestEmail.setRole(mRole.getName());

                    requestEmail.setAddEntityToAllDocs(true);

                    requestEmail.setIsDefaultEntity(true);

                    PermissionFromUserJson permissionSet = getPermissions();

                    request.setNewPermissions(permissionSet);
                    requestEmail.setNewPermissions(permissionSet);

                    Set<PermittedEntityFromUserJson> entityJsons = new HashSet<PermittedEntityFromUserJson>();

                    if(selectedRadioId == R.id.radio_user) {
                        // An empty user list fails with the local format code, which onPostExecute
                        // shows as an address error; addresses failing isValidEmail are skipped
                        // without an error.
                        if(emailAddresses == null || emailAddresses.size() == 0)
                            throw new ValnoroSDKException("addPermittedUserErrorEmailsFormat", "addPermittedUserErrorEmailsFormat", addPermittedUserErrorEmailsFormat);

                        for (String email : emailAddresses) {
                            if(EmailChipTextWatcher.isValidEmail(email)) {
                                addEntityToList(entityJsons, email, EntityType.USER);
                            }
                        }

                        numberOfEntitiesAdded = entityJsons.size();
                        request.setRoomEntities(entityJsons);
                    }
                    else {
                        PermittedEntityFromUserJson newGroup = new PermittedEntityFromUserJson();
                        newGroup.setAddress(groupNameTxt);
                        newGroup.setEntityType(EntityType.GROUP);
                        if (selectedRadioId == R.id.radio_email_domain)
                            newGroup.setEntityType(EntityType.DOMAIN);

                        if (selectedRadioId == R.id.radio_active_diroctery) {
                            newGroup.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                            newGroup.setAddress(mCurrActiveDirectoryAddresse);
                        }

                        // With room-group support the group goes only into roomGroups further
                        // down, not into the permitted entity.
                        if (!isRoomGroupsPermissionEntitiesSupported)
                            request.setPermittedEntity(newGroup);

                        requestEmail.setPermittedEntity(newGroup);

                        // Domains and directory groups are also sent as room entities, the
                        // directory group by the guid found in isValidGroupName.
                        if (selectedRadioId == R.id.radio_email_domain) {
                            addEntityToList(entityJsons, groupNameTxt, EntityType.DOMAIN);
                            request.setRoomEntities(entityJsons);
                        }

                        if(selectedRadioId == R.id.radio_active_diroctery) {
                            addEntityToList(entityJsons, mCurrActiveDirectoryAddresse, EntityType.ACTIVE_DIRECTORY_GROUP);
                            request.setRoomEntities(entityJsons);
                        }

                        List<GroupAndMembersJson> groupAndMembersJsonList = new ArrayList<GroupAndMembersJson>();

                        GroupAndMembersJson groupAndMembers = new GroupAndMembersJson();
                        groupAndMembers.setGroupName(groupNameTxt);

                        // Members and managers are put in all the places the server may read them:
                        // the group-and-members entry, the folder request when room groups are
                        // unsupported, and the domain request.
                        if (((emailAddresses != null) && (emailAddresses.size() > 0)) || ((distributionListAddresses != null) && (distributionListAddresses.size() > 0)) || ((activeDirectoryGroupListAddresses != null) && (activeDirectoryGroupListAddresses.size() > 0)) || ((groupManagersEmailAddresses != null) && (groupManagersEmailAddresses.size() > 0))) {
                            List<AddMemberToGroupJson> membersList = new ArrayList<AddMemberToGroupJson>();

                            for (String userName : emailAddresses) {
                                addMemberToGroup(membersList, userName, EntityType.USER);
                            }

                            for (String group : distributionListAddresses) {
                                addMemberToGroup(membersList, group, EntityType.DISTRIBUTION_LIST);
                            }

                            for (String dispalyName : activeDirectoryGroupListAddresses) {
                                addMemberToGroup(membersList, dispalyName, EntityType.ACTIVE_DIRECTORY_GROUP);
                            }

                            numberOfEntitiesAdded = membersList.size();

                            AddMembersToGroupJson groupPermittedMembers = new AddMembersToGroupJson();
                            groupPermittedMembers.setMembersList(membersList);

                            if ((groupManagersEmailAddresses != null) && (groupManagersEmailAddresses.size() > 0)) {
                                List<AddMemberToGroupJson> managersList = new ArrayList<AddMemberToGroupJson>();

                                for (String manager : groupManagersEmailAddresses) {
                                    addMemberToGroup(managersList, manager, EntityType.USER);
                                }

                                groupAndMembers.setManagersList(managersList);
                                groupPermittedMembers.setManagersList(managersList);

                            }

                            if(!isRoomGroupsPermissionEntitiesSupported)
                            	request.setGroupMembers(groupPermittedMembers);

                            requestEmail.setGroupMembers(groupPermittedMembers);

                            groupAndMembers.setMembersList(membersList);
                        }
                        else {
                            // With no members or managers at all, both requests carry null group
                            // members.
                            request.setGroupMembers(null);

                            requestEmail.setGroupMembers(null);
                        }

                        groupAndMembersJsonList.add(groupAndMembers);

                        // Room groups are sent only when supported and never for directory groups.
                        if(isRoomGroupsPermissionEntitiesSupported && (selectedRadioId != R.id.radio_active_diroctery)) {
                            request.setRoomGroups(groupAndMembersJsonList);
                        }

                        // Only a new group in share mode carries a description, copied into all
                        // three request objects.
                        if (mIsShareMode && (selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_new_group)) {
                            EditText descriptionTxt = (EditText)findViewById(R.id.new_group_description);
                            if (descriptionTxt != null && descriptionTxt.getText() != null) {
                                groupAndMembers.setDescription(descriptionTxt.getText().toString());
                                requestEmail.setDescription(descriptionTxt.getText().toString());
                                request.setDescription(descriptionTxt.getText().toString());
                            }
                        }
                        
                    }

                    BulkOperationResultJson result;
                    // A domain on the workspace root goes through addEntity and its response is
                    // not inspected; every other case checks the bulk result for problem items.
                    if ((mFolderId == null) && (selectedRadioId == R.id.radio_email_domain)){
                        apiManager.getWebOnlyApiClient().addEntity(String.valueOf(mWorkspaceId), requestEmail);
                    }
                    else {
                    	result = apiManager.getWebOnlyApiClient().addEntityToFolder(request);
                    	
                    	if (result != null)
                    	{
                    		// Takes the first positive error code found and collects every item
                    		// that failed with that same code. Example: items A(286), B(286) and
                    		// C(361) give code 286 and the list [A, B].
                    		entitiesWithSameErrorCode.clear();
                    		int errorCode = 0;

                    		try {
	                    		for (int i = 0; i < result.getProblematicItems().size(); i++) {
	                    			ItemErrorInfoJson problematicItem = result.getProblematicItems().get(i);
	                    			for (int j = 0; j < problematicItem.getErrors().size(); j++) {
	                    				
	                    				if (errorCode < 1) {
	                    					errorCode = problematicItem.getErrors().get(j).getErrorCode();
	                    					entitiesWithSameErrorCode.add(problematicItem.getItemId());
	                    				}
	                    				else if (errorCode == problematicItem.getErrors().get(j).getErrorCode()) {
	                    					entitiesWithSameErrorCode.add(problematicItem.getItemId());
	                    				}
	                    			}
	                    		}
                    		}
                    		catch (Exception e) {
								// stop collecting on a malformed result
							}

                    		// A collected code turns into an exception carrying the first item's
                    		// first message, so the catch below records the code for
                    		// onPostExecute.
                    		if (errorCode != 0) {
                    			String errorMessage = result.getProblematicItems().get(0).getErrors().get(0).getErrorMessage();
                    			throw new ValnoroSDKException(errorMessage, errorMessage, errorCode);
                    		}
                    	}
                    }                
                }
            } catch (ValnoroSDKException e) {
            	// Only SDK exceptions are caught; the code decides which message onPostExecute
            	// shows.
            	nErrorCode = e.getErrorCode();
            	WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        /**
         * Turns the YES/NO/DEFAULT set into booleans: only YES becomes true, so NO and DEFAULT
         * both send false. A NEVER expiration sends neverExpires with no date; otherwise the date
         * and the default days are each sent when present. Comment permission goes only to servers
         * reporting DOCUMENT_COMMENTS.
         */
        private PermissionFromUserJson getPermissions() {
            PermissionFromUserJson permissionSet = new PermissionFromUserJson();

            permissionSet.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
            permissionSet.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
            permissionSet.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
            permissionSet.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
            permissionSet.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
            permissionSet.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
            permissionSet.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
    		permissionSet.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);

            if (mPermissionSet.getExpiration() == ExpirationOptions.NEVER) {
                permissionSet.setNeverExpires(true);
                permissionSet.setExpirationDate(null);
            } else {
                if (mPermissionSet.getExpirationDate() != null) {
                    permissionSet.setExpirationDate(mPermissionSet.getExpirationDate());
                }
                if (mPermissionExpirationDays != null) {
                    permissionSet.setDefaultExpirationDays(mPermissionExpirationDays);
                }
            }

            if(ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS)!=null) {
                permissionSet.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
            }

    		return permissionSet;
    	}
        
    	/**
    	 * Wraps one address and its entity type as a group-member entry and appends it to the
    	 * list.
    	 */
    	private void addMemberToGroup(List<AddMemberToGroupJson> list, String address, EntityType entityType) {
        	AddMemberToGroupJson member = new AddMemberToGroupJson();
        	PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
        	entity.setAddress(address);
        	entity.setEntityType(entityType);
        	member.setEntity(entity);
        	list.add(member);
    	}
    	
    	/**
    	 * Adds one permitted entity with the given address and type to the set.
    	 */
    	private void addEntityToList(Set<PermittedEntityFromUserJson> list, String address, EntityType entityType) {
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(address);
            entity.setEntityType(entityType);
            list.add(entity);
    	}

        @Override
        protected void onPostExecute(Boolean success) {
        	mSpinner.dismiss();
        	super.onPostExecute(success);

            // Cancelled is the default result; only a success below replaces it.
            setResult(RESULT_CANCELED, null);

            if (success)
            {
                // Single-user sharing reports success with a toast and returns the workspace name
                // to the caller.
                if(mShareWorkspaceSingleUser) {
                    final Intent data = new Intent();
                    data.putExtra("WORKSPACE_NAME", mName);
                    String msg = getString(R.string.share_folder_success_message, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, data);
                }
                else {
                    setResult(RESULT_OK, null);
                }
            }
            else
            {
                // Already-exists errors keep the screen open. For a new group in share mode the
                // group itself exists; otherwise the message depends on how many of the sent
                // entities were rejected.
                if(nErrorCode == addPermittedUserErrorAlreadyExist ) {
                    if((selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_new_group)) {
                        Toast.makeText(PermittedAddGroupActivity.this, R.string.share_workspace_error_group_already_exist, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Example: one user sent and one rejected gives the single message; three sent
                    // and three rejected gives the all message; three sent and two rejected gives
                    // the some dialog.
                    String errMsg1 = (numberOfEntitiesAdded == entitiesWithSameErrorCode.size()) ? getString(R.string.add_permitted_user_error_already_exist) :
                            getString(R.string.add_permitted_user_error_already_exist_some);

                    if ((numberOfEntitiesAdded == entitiesWithSameErrorCode.size()) && (numberOfEntitiesAdded > 1))
                        errMsg1 = getString(R.string.add_permitted_user_error_already_exist_all);

                    if(numberOfEntitiesAdded == entitiesWithSameErrorCode.size())
                    {
                        CommonExceptionHandler.showMessageDialog(PermittedAddGroupActivity.this, getString(mFod == null ? R.string.share_workspace_menu_title : R.string.share_menu_share_folder), errMsg1, false);
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PermittedAddGroupActivity.this);
                        builder.setTitle(getString(mFod == null ? R.string.share_workspace_menu_title : R.string.share_menu_share_folder));
                        builder.setMessage(getString(R.string.add_permitted_user_error_already_exist_some));
                        // Remove-and-share records the rejected addresses and runs the task again;
                        // its onPreExecute leaves those addresses out.
                        builder.setPositiveButton(R.string.remove_and_share, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                mEmailsThatwereAddedList.addAll(entitiesWithSameErrorCode);
                                new AddGroupAction().execute();
                            }
                        });

                        // Review keeps the screen open and marks the rejected addresses in the
                        // member field.
                        builder.setNegativeButton(R.string.review, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                EnterEmailFragment fragment = (EnterEmailFragment) getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
                                fragment.ConvertToRed(entitiesWithSameErrorCode);
                            }
                        });

                        // Cancel gives up and closes the screen with the cancelled result already
                        // set.
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();

                            }
                        });

                        builder.setCancelable(false);
                        builder.create().show();
                    }
                    return;
                }

            	// Each remaining code is tested on its own, so more than one toast can show; the
            	// network toast depends only on connectivity, not on the code.
            	if (nErrorCode == ErrorCodes.DROPBOX_UNABLE_TO_ADD_MEMBERS_TO_ADMIN_GROUP) {
    				Toast.makeText(PermittedAddGroupActivity.this, R.string.dropbox_unable_to_add_members_to_admin_group, Toast.LENGTH_LONG).show();
            	}
            	
            	if (nErrorCode == addPermittedGroupErrorAlreadyExist ) {
        			Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist, Toast.LENGTH_LONG).show();
                }

            	if (nErrorCode == addPermittedGroupErrorAlreadyExist ) {
        			Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist, Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedUserErrorEmailsFormat ) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.setEmailErrorMessage, Toast.LENGTH_LONG).show();
                }
                
                if (nErrorCode == addPermittedGroupErrorRoomNotFound ) {
            		String msg = getString(R.string.share_workspace_error_unpermitted_user1) + mName + getString(R.string.share_workspace_error_unpermitted_user2);
                    Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                
                if (nErrorCode == addPermittedGroupErrorFolderNotFound ) {
            		String msg = getString(R.string.share_folder_error, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                if (nErrorCode == unsafeHtmlCharacters ) {
                    String errorUnsafeHtmlMsg;
                     // An unsafe-HTML error gets the brackets message when the mail message
                     // contains '<' or '>', and the general message otherwise.
                     if (messageTxt != null && !messageTxt.isEmpty() && (messageTxt.indexOf('<')>=0 || messageTxt.indexOf('>')>=0)) {
                         errorUnsafeHtmlMsg = getString(R.string.share_error_msg_breackets);
                         Toast.makeText(PermittedAddGroupActivity.this, errorUnsafeHtmlMsg, Toast.LENGTH_LONG).show();
                     }
                     else {
                         errorUnsafeHtmlMsg = getString(R.string.error_unsafe_html_characters);
                         Toast.makeText(PermittedAddGroupActivity.this, errorUnsafeHtmlMsg, Toast.LENGTH_LONG).show();
                     }
                 }

                if (!NetworkHelper.isDataNetworkAvailable(PermittedAddGroupActivity.this)) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.composer_error_network, Toast.LENGTH_LONG).show();
                }

                // A bad name keeps the screen open for correction; named groups get the group-name
                // message and other types the domain message.
                if(nErrorCode == domainNameError){
                    String errorMsg = selectedRadioId == R.id.radio_valnoro_group ?
                                getString(R.string.new_permission_group_name_incorrect_msg):
                                getString(R.string.share_domain_name_error_txt);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Every path that did not return above closes the screen.
            finish();
        }
    }

    /**
     * Suggestion adapter shared by the directory field and the existing-group field. It serves
     * mData instead of ArrayAdapter's own list, and its filter fills mData either from
     * mPermitionGroups or from a blocking directory search.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> mData = new ArrayList<String>();

        /**
         * Replaces the whole list and refreshes the drop-down; called from the directory search's
         * onPostExecute on the UI thread.
         */
        public void setNewData(ArrayList<String> data){
            mData = data;
            notifyDataSetChanged();
        }

        public AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {

            return mData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row gets a click handler that writes the chosen text into the active field and
            // closes the drop-down. For the directory field the location part is stripped: "Sales
            // - HQ" becomes "Sales", which then matches mValidityData in isValidGroupName.
            final TextView originalView = (TextView)super.getView(position, convertView, parent);
            originalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String autoInsertedValue = originalView.getText().toString();
                    AutoCompleteTextView autoCompleteTextView;

                    if(isSharingExistingGroup())
                    {
                        autoCompleteTextView = mAutoCompleteGroupsTextView;
                    }
                    else
                    {
                        autoCompleteTextView = mAutoCompleteTextView;
                        autoInsertedValue = autoInsertedValue.substring(0, autoInsertedValue.indexOf(" - "));
                    }

                    autoCompleteTextView.setText(autoInsertedValue);
                    autoCompleteTextView.dismissDropDown();
                    autoCompleteTextView.setSelection(autoInsertedValue.length());
                }
            });

            return  originalView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    if((mGroupListPopup != null) && (mGroupListPopup.isShowing())){
                        return  filterResults;
                    }

                    if (constraint != null) {
                        String txtToSearch = constraint.toString();

                        if(isSharingExistingGroup())
                        {
                            // Built apart from mData, which the drop-down reads on the UI thread;
                            // publishResults puts the new list in place there.
                            ArrayList<String> groups = new ArrayList<String>();
                            for (String permission : mPermitionGroups) {
                                if (permission.toUpperCase().startsWith(txtToSearch.toUpperCase())) {
                                    groups.add(permission);
                                }
                            }
                            filterResults.values = groups;
                            filterResults.count = groups.size();
                            return filterResults;
                        }
                        else
                        {
                            try {
                                // get() blocks this worker thread until the search's
                                // doInBackground returns; errors are only logged and leave the
                                // earlier suggestions in place.
                                new getActiveDirectoryNames(txtToSearch).execute().get();
                            } catch (InterruptedException e1) {
                                WDLog.getLog().printStackTrace(e1);
                            } catch (ExecutionException e1) {
                                WDLog.getLog().printStackTrace(e1);
                            }
                        }

                        // For the directory branch the results point at mData; publishResults
                        // counts its size again before deciding whether to refresh.
                        filterResults.values = mData;
                        filterResults.count = mData.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The directory search's onPostExecute has run on this thread before this call,
                    // so its suggestions are counted here, not in performFiltering. Existing-group
                    // suggestions arrive in the results and replace mData here.
                    if (results != null && results.values != null) {
                        if (isSharingExistingGroup()) {
                            mData = (ArrayList<String>) results.values;
                        }
                        results.count = mData.size();
                    }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }};
        }
    }

    /**
     * Searches directory security groups for the partial name given to the constructor. On success
     * it fills three parallel lists: names for validation, guids for requests and "name -
     * location" strings for display. A failed search returns false and leaves the previous lists
     * untouched.
     */
    private class getActiveDirectoryNames extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;
        ProgressBar mProgressSpinner;
        private String mResha;
        List<ActiveDirectoryGroupSuggestionJson> activeDirectoryNames;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Takes the text typed so far as the partial name to search for.
         */
        public getActiveDirectoryNames(String Resha) {
            mResha = Resha;
        }

        @SuppressWarnings({"deprecation", "unchecked"})
        @Override
        protected Boolean doInBackground(String... params) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this, mAccount);
            try {

                ListActiveDirectoryGroupsSuggestionsJson activeDirectoryNamesRequest = new ListActiveDirectoryGroupsSuggestionsJson();
                activeDirectoryNamesRequest.setPartialName(mResha);

                Set<ADGroupType> entityTypesToFind = new HashSet<ADGroupType>();
                entityTypesToFind.add(ADGroupType.ALL_SECURITY_GROUPS);

                activeDirectoryNamesRequest.setEntityTypesToFind(entityTypesToFind);
                // Only security groups are requested, through ALL_SECURITY_GROUPS.
                activeDirectoryNames = (List<ActiveDirectoryGroupSuggestionJson>) apiManager.getWebOnlyApiClient().searchActiveDirectoryGroups(activeDirectoryNamesRequest).getItems();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                return;
            }

            ArrayList<String> listData = new ArrayList<String>();
            ArrayList<String> validityData = new ArrayList<String>();
            ArrayList<String> guildData = new ArrayList<String>();

            // Example: a group named "Sales" at location "HQ" adds "Sales" to the names, its guid
            // to the guids and "Sales - HQ" to the display list, all at the same index.
            if (activeDirectoryNames != null) {
                for (ActiveDirectoryGroupSuggestionJson name : activeDirectoryNames) {
                    validityData.add(name.getName());
                    guildData.add(name.getActiveDirectoryGroupGuid());

                    String autoCompleteName = name.getName() + " - " + name.getLocation();
                    listData.add(autoCompleteName);
                }
            }

            mValidityData = validityData;
            mActiveDirectoryAddresses = guildData;

            // The directory field's adapter is swapped to the new list, which the next
            // publishResults counts.
            AutoCompleteAdapter adapter = (AutoCompleteAdapter)mAutoCompleteTextView.getAdapter();
            adapter.setNewData(listData);
        }
    }


    /**
     * Lock and flag for the handshake between adapterDataLoaded and the permission task: the flag
     * is set under the lock before notify, so a finished load is never missed.
     */
    private final Object mAdapterDataLoadedWait = new Object();
    private boolean mAdapterDataLoaded = false;

    /**
     * Share-mode path for an existing group. It first updates the group's permission on the
     * target, then adds the entered members to the group. Non-CMIS documents use document calls;
     * folders, the workspace and CMIS targets use a change-entities request.
     */
    private class EditPermissions extends AsyncTask<String, String, Boolean> {
        List<String> emailAddresses;
        List<String> distributionListAddresses;
        private boolean bIncludeAllSubItems = false;
        private int nErrorCode=-1;
        private String existingGroupName;
        private ProgressDialog mSpinner;
        /**
         * Mail goes out by default; when the notify switch is available, it decides instead.
         */
        boolean bShowMessage = true;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mSpinner = new ProgressDialog(PermittedAddGroupActivity.this);
            Resources res = getResources();
            String title = res.getString(R.string.updating_permission_actions);

            mSpinner.setTitle(title);
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);

            mSpinner.show();

            List<List<String>> entityList=null;

            GroupPermissionsDetailsFragment permissionDetailsfragment = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
            existingGroupName = mAutoCompleteGroupsTextView.getText().toString();

            if ((permissionDetailsfragment != null) && (permissionDetailsfragment.isInLayout())) {
                // Unlike AddGroupAction, the fragment's set is always read here, even for
                // full-access targets.
                mPermissionSet = permissionDetailsfragment.getPermissionSet();
                mPermissionExpirationDays = permissionDetailsfragment.getPermissionExpirationDays();
                mRole = permissionDetailsfragment.getRole();
                mIsRevoked = permissionDetailsfragment.getIsRevoked();
            }
            else {
                cancel(true);
            }

            if (!permissionDetailsfragment.isRoleSeen() && !isSharingExistingGroup()) {
                mRole = null;
            }

            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);
            bIncludeAllSubItems = radioButton.isChecked();

            EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
            if ((fragment != null) && (fragment.isInLayout())) {
                entityList = fragment.getAddresses();
            }

            if(entityList != null) {
                emailAddresses = new ArrayList<String>();
                distributionListAddresses = new ArrayList<String>();
                emailAddresses.addAll(entityList.get(0));
                distributionListAddresses.addAll(entityList.get(1));
            }

            final SwitchCompat switchNotifyRecipients = (SwitchCompat)findViewById(R.id.cbNotifyRecipients);
            // The switch's state counts only when it is shown; otherwise the default of true
            // stays.
            bShowMessage = !mShowNotifyUserSwitch ? bShowMessage : switchNotifyRecipients.isChecked();
        }

        @Override
        protected Boolean doInBackground(String... msg) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this, mAccount);
            try {

                // A non-CMIS document is updated by guid; folders, the workspace root and CMIS
                // targets use the change-entities request below.
                if (!isOnCmis() && !TextUtils.isEmpty(mGuid) && (mFod != null) && (!mFod.isFolder())) {
                    // A revoked permission removes the group's access to the document and returns
                    // at once, so no members are added.
                    if (mIsRevoked) {
                        VdrRevokePermissionJson request = new VdrRevokePermissionJson();

                        Set<String> documentGuids = new HashSet<String>();
                        documentGuids.add(mGuid);
                        request.setDocumentGuids(documentGuids);

                        List<PermittedEntityFromUserJson> entities = new ArrayList<PermittedEntityFromUserJson>();
                        PermittedEntityFromUserJson groupRequest = new PermittedEntityFromUserJson();
                        groupRequest.setAddress(existingGroupName);
                        EntityType groupType = EntityType.GROUP;

                        String message = null;
                        request.setPersonalNote(message);

                        groupRequest.setEntityType(groupType);
                        entities.add(groupRequest);

                        request.setPermittedEntities(entities);


                        apiManager.getWebOnlyApiClient().revokePermissions(mWorkspace.toString(), request).isFullSuccess();

                        // revoking skips adding members
                        return true;
                    } else {
                        VdrAddPermissionsJson request = new VdrAddPermissionsJson();

                        Set<String> documentGuids = new HashSet<String>();
                        documentGuids.add(mGuid);
                        request.setDocumentGuids(documentGuids);

                        List<PermittedEntityFromUserJson> entities = new ArrayList<PermittedEntityFromUserJson>();
                        PermittedEntityFromUserJson groupRequest = new PermittedEntityFromUserJson();
                        groupRequest.setAddress(existingGroupName);
                        groupRequest.setEntityType(EntityType.GROUP);

                        entities.add(groupRequest);

                        request.setPermittedEntities(entities);

                        PermissionSetJson permissionSet = mPermissionSet;

                        // Example: no explicit date and 7 days gives a date one week from now,
                        // written into the shared mPermissionSet before sending.
                        if ((permissionSet.getExpirationDate()==null)&& (mPermissionExpirationDays != null))
                        {
                            Calendar dateInAdvance = Calendar.getInstance();
                            dateInAdvance.setTime(new Date());
                            dateInAdvance.add(Calendar.DATE, mPermissionExpirationDays);
                            Date expirationDate = new Date(dateInAdvance.getTimeInMillis());
                            permissionSet.setExpirationDate(expirationDate);
                        }
                        request.setPermissionSet(permissionSet);

                        apiManager.getWebOnlyApiClient().addPermissions(String.valueOf(mWorkspace), request).isFullSuccess();
                    }
                }
                else {
                    // The role is sent only when the server reports PERMISSION_ADD_SINGLE_USER and
                    // a role was chosen.
                    String userWithHigherRole = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER);
                    ChangeEntitiesVdrJson ChangeEntitiesVdr = new ChangeEntitiesVdrJson();
                    PathOrFolderIdJson pathOrId = new PathOrFolderIdJson();

                    // A folder target is addressed by id, anything else by "/", and CMIS targets
                    // always by "/".
                    if ((mFod != null) && (mFod.isFolder())) {
                        pathOrId.setFolderId(mFod.getId());
                    } else {
                        pathOrId.setPath("/");
                    }

                    if (isOnCmis()) {
                        pathOrId.setPath("/");
                    }

                    Set<PathOrFolderIdJson> folderPathsOrIds = new HashSet<PathOrFolderIdJson>();
                    folderPathsOrIds.add(pathOrId);

                    ChangeEntitiesVdr.setRoomId(mWorkspaceId);
                    ChangeEntitiesVdr.setFolderPathsOrIds(folderPathsOrIds);
                    // The change is forced, and inheritance is forced on descendants when
                    // apply-to-all-subitems is checked.
                    ChangeEntitiesVdr.setForceAction(true);

                    ChangeEntitiesVdr.setForceInheritanceOnDescendants(bIncludeAllSubItems);

                    Set<PermittedEntityWithPermissionsFromUserJson> groupsAndPermissions = new HashSet<PermittedEntityWithPermissionsFromUserJson>();
                    PermittedEntityWithPermissionsFromUserJson groupWithPermissions = new PermittedEntityWithPermissionsFromUserJson();

                    groupWithPermissions.setIsDefault(!mIsRevoked);

                    // Same mapping as AddGroupAction.getPermissions, except that CMIS targets get
                    // the days converted to a date from today, while others send default days.
                    PermissionFromUserJson permissionSet = new PermissionFromUserJson();

                    permissionSet.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
                    permissionSet.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
                    permissionSet.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
                    permissionSet.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
                    permissionSet.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
                    permissionSet.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
                    permissionSet.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
    				permissionSet.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);

                    if(ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS)!=null){
                        permissionSet.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
                    }

                    if (mPermissionSet.getExpiration() == ExpirationOptions.NEVER) {
                        permissionSet.setNeverExpires(true);
                    } else {
                        if (mPermissionSet.getExpirationDate() != null) {
                            permissionSet.setExpirationDate(mPermissionSet.getExpirationDate());
                        }

                        if (mPermissionExpirationDays != null) {
                            if (isOnCmis()) {
                                Date today = new Date();
                                Calendar dateInAdvance = Calendar.getInstance();
                                dateInAdvance.setTime(today);
                                dateInAdvance.add(Calendar.DATE, mPermissionExpirationDays);
                                permissionSet.setExpirationDate(dateInAdvance.getTime());
                            } else {
                                permissionSet.setDefaultExpirationDays(mPermissionExpirationDays);
                            }
                        }
                    }

                    groupWithPermissions.setPermissions(permissionSet);

                    groupWithPermissions.setRevokePermissions(mIsRevoked);

                    PermittedEntityFromUserJson permittedEntity = new PermittedEntityFromUserJson();
                    permittedEntity.setAddress(existingGroupName);
                    permittedEntity.setEntityType(EntityType.GROUP);

                    groupWithPermissions.setPermittedEntity(permittedEntity);

                    if ((userWithHigherRole != null) && (mRole != null))
                        groupWithPermissions.setRole(mRole.getName());

                    groupsAndPermissions.add(groupWithPermissions);

                    ChangeEntitiesVdr.setPermittedEntitiesWithPermissions(groupsAndPermissions);

                    if (TextUtils.isEmpty((existingGroupName)))
                    {
                        apiManager.getWebOnlyApiClient().changeDefaultPermissionsBulk(ChangeEntitiesVdr, false);
                    }
                }

            } catch (ValnoroSDKException e) {
                nErrorCode = e.getErrorCode();
                WDLog.getLog().printStackTrace(e);
                return false;
            }


            // Members are added when either the address list or the distribution list has entries;
            // the third address list is not sent on this path.
            if( (emailAddresses != null) && (distributionListAddresses != null) && (emailAddresses.size() > 0  || distributionListAddresses.size() > 0)) {
                AddMembersToGroupWithGroupJson request = new AddMembersToGroupWithGroupJson();
                request.setRoomId(mWorkspaceId);

                // isSendMail is set only when mail is off, leaving the server's default otherwise;
                // the notify switch, when shown, overrides both.
                if(!bShowMessage) {
                    request.setIsSendMail(bShowMessage);
                }

                request.setGroupName(existingGroupName);

                List<AddMemberToGroupJson> membersList = new ArrayList<AddMemberToGroupJson>();

                for (String userName : emailAddresses) {
                    addMemberToGroup(membersList, userName, EntityType.USER);
                }

                for (String group : distributionListAddresses) {
                    addMemberToGroup(membersList, group, EntityType.DISTRIBUTION_LIST);
                }

                request.setMembersList(membersList);

                if(mShowNotifyUserSwitch){
                    EditText etMessage = (EditText)findViewById(R.id.etMessage);
                    request.setEmailMessage(etMessage.getText().toString());

                    final SwitchCompat switchNotifyRecipients = (SwitchCompat)findViewById(R.id.cbNotifyRecipients);
                    request.setIsSendMail(switchNotifyRecipients.isChecked());
                }

                try{
                    // A failure while adding members fails the whole task even if the permission
                    // update above succeeded.
                    apiManager.getWebOnlyApiClient().addMembersToGroup(request);
                }catch (ValnoroSDKException e) {
                    nErrorCode = e.getErrorCode();
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }

            }

            return true;
        }

        /**
         * Same member wrapper as in AddGroupAction: one address with its entity type appended to
         * the list.
         */
        private void addMemberToGroup(List<AddMemberToGroupJson> list, String address, EntityType entityType) {
            AddMemberToGroupJson member = new AddMemberToGroupJson();
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(address);
            entity.setEntityType(entityType);
            member.setEntity(entity);
            list.add(member);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mSpinner.dismiss();

            // Autoboxed true is the cached Boolean.TRUE, so this identity test matches every
            // successful return.
            if (success == Boolean.TRUE) {
                final Intent data = new Intent();
                data.putExtra("WORKSPACE_NAME", mName);

                String msg = getString(R.string.share_folder_success_message, mName);
                Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();

                setResult(RESULT_OK, data);
            } else {
                // Each error code is checked on its own, as in AddGroupAction, and the network
                // toast depends only on connectivity.
                if (nErrorCode == ErrorCodes.DROPBOX_UNABLE_TO_ADD_MEMBERS_TO_ADMIN_GROUP) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.dropbox_unable_to_add_members_to_admin_group, Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorAlreadyExist) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist, Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedUserErrorEmailsFormat) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.setEmailErrorMessage, Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorRoomNotFound) {
                    String msg = getString(R.string.share_workspace_error_unpermitted_user1) + mName + getString(R.string.share_workspace_error_unpermitted_user2);
                    Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorFolderNotFound) {
                    String msg = getString(R.string.share_folder_error, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                if (!NetworkHelper.isDataNetworkAvailable(PermittedAddGroupActivity.this)) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.composer_error_network, Toast.LENGTH_LONG).show();
                }

                setResult(RESULT_CANCELED, null);
            }
            // Unlike AddGroupAction, this task always closes the screen, whatever the outcome.
            finish();
        }
    }

    /**
     * Last state applied by enableEditFields; null before the first call. It lets the clearing
     * step run only when the fields change to disabled.
     */
    private Boolean mEnableEditFields = null;
    /**
     * Enables or disables the member, manager, message, description and notify fields and restyles
     * them. User lists always keep the member field enabled. When the fields turn disabled,
     * entered members, managers, message and description are cleared, except during single-user
     * sharing.
     */
    private void enableEditFields(boolean enableFields) {
        boolean isUser = selectedRadioId == R.id.radio_user;

        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        EnterEmailFragment fragment1 = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        if(selectedRadioId == R.id.radio_valnoro_group && !isSharingExistingGroup())
            fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_members_only_email));
        else fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));

        fragment1.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));


        // For group types the member field follows enableFields; for user lists it is always
        // enabled with the normal border.
        if (!isUser) {
            if( (fragment != null) && (fragment.isInLayout())) {
                MultiAutoCompleteTextView textView = fragment.getMultiAutoCompleteTextView();
                textView.setEnabled(enableFields);
                if (enableFields) {
                    textView.setBackground(getResources().getDrawable(R.drawable.location_border, null));
                } else {
                    textView.setBackground(getResources().getDrawable(R.drawable.location_border_disabled, null));
                }
            }
        }
        else {
            if ((fragment != null) && (fragment.isInLayout())) {
                MultiAutoCompleteTextView textView = fragment.getMultiAutoCompleteTextView();
                textView.setEnabled(true);
                textView.setBackground(getResources().getDrawable(R.drawable.location_border, null));
            }
        }

        // The managers field follows enableFields for every type.
        if ((fragment1 != null) && (fragment1.isInLayout())) {
            MultiAutoCompleteTextView textView = fragment1.getMultiAutoCompleteTextView();
            textView.setEnabled(enableFields);
            if (enableFields) {
                textView.setBackground(getResources().getDrawable(R.drawable.location_border, null));
            }
            else {
                textView.setBackground(getResources().getDrawable(R.drawable.location_border_disabled, null));
            }
        }


        EditText etMsg = (EditText)findViewById(R.id.etMessage);
        etMsg.setEnabled(enableFields);
        if(enableFields)
            etMsg.setBackground(getResources().getDrawable(R.drawable.location_border, null));
        else
            etMsg.setBackground(getResources().getDrawable(R.drawable.location_border_disabled, null));

        SwitchCompat switchNotifyRecipients = (SwitchCompat)findViewById(R.id.cbNotifyRecipients);
        switchNotifyRecipients.setEnabled(enableFields);
        // The listener is replaced on each call; the notify switch then enables the message field
        // when checked and disables it when unchecked.
        switchNotifyRecipients.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etMsg.setEnabled(isChecked);

                if(isChecked)
                    etMsg.setBackground(getResources().getDrawable(R.drawable.location_border, null));
                else
                    etMsg.setBackground(getResources().getDrawable(R.drawable.location_border_disabled, null));
            }
        });

        EditText descriptionTxt = (EditText)findViewById(R.id.new_group_description);
        descriptionTxt.setEnabled(enableFields);
        if(enableFields)
            descriptionTxt.setBackground(getResources().getDrawable(R.drawable.location_border, null));
        else
            descriptionTxt.setBackground(getResources().getDrawable(R.drawable.location_border_disabled, null));

        // Labels go gray when disabled; the members label stays black for user lists, whose field
        // is always enabled.
        int textColor = enableFields?
                getResources().getColor(R.color.bottom_bar_text_color):
                getResources().getColor(R.color.composer_color_gray_bar);
        TextView txt = (TextView) findViewById(R.id.tvMessage);
        txt.setTextColor(textColor);

        txt = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
        txt.setTextColor(isUser? getResources().getColor(android.R.color.black): textColor);

        txt = (TextView) findViewById(R.id.new_group_description_Label);
        txt.setTextColor(textColor);

        SwitchCompat switchCompat = (SwitchCompat)findViewById(R.id.cbNotifyRecipients);
        switchCompat.setTextColor(textColor);

        // The suggestion popup follows the same state, matching the rule in setListPopUp.
        if (mListPopup != null && mListPopup.getContentView() != null){
            mListPopup.getContentView().setVisibility(enableFields?View.VISIBLE:View.GONE);
        }

        // Repeated calls with the same state return here, after the styling, so entries are
        // cleared only once per change: false then false clears once, and false, true, false
        // clears twice.
        if (mEnableEditFields != null && mEnableEditFields.booleanValue() == enableFields) {
            return;
        }

        mEnableEditFields = enableFields;
        if(!enableFields && !mShareWorkspaceSingleUser){
            if ((fragment != null) && (fragment.isInLayout())) {
                MultiAutoCompleteTextView textView = fragment.getMultiAutoCompleteTextView();
                String strMultiAutoComplete = textView.getText().toString();
                if(!strMultiAutoComplete.isEmpty())
                    fragment.emptyNames();
            }

            if ((fragment1 != null) && (fragment1.isInLayout())) {
                MultiAutoCompleteTextView textView = fragment1.getMultiAutoCompleteTextView();
                String strMultiAutoComplete = textView.getText().toString();
                if(!strMultiAutoComplete.isEmpty())
                    fragment1.emptyNames();
            }

            etMsg.setText("");
            descriptionTxt.setText("");
        }
    }

    /**
     * Addresses the user chose to drop after an already-exists error. Only remove-and-share adds
     * to it and no code here clears it, so each retry leaves out every address dropped so far.
     */
    private List<String> mEmailsThatwereAddedList = new ArrayList<String>();

}
