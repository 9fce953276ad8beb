/*
 * Lets the user change one permitted entity's permissions on a workspace, folder or document, then
 * sends the change to the server. Callers launch it through the static startActivityForResult
 * helper, which packs the entity, document and room into Intent extras. onCreate reads those
 * extras, works out the entity type and address, and takes a baseline of values from
 * GroupPermissionsDetailsFragment. Each edit in that fragment calls OnDetaildChanged, which
 * enables Apply only when the values differ from the baseline. Apply shows a confirmation dialog,
 * and EditPermissions then sends either a bulk default-permissions change or a document add or
 * revoke call.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.storage.contentprovider.ServerDependentValues.Value;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen for editing one permitted entity's permissions (group, domain, Active Directory group or
 * user) on a workspace, a folder or a single document. It reports RESULT_OK to the caller only
 * after the server update finishes without a ValnoroSDKException.
 */
public class ManageGroupPermissionsActivity extends AbstractBaseRoboSherlockFragmentActivity implements View.OnClickListener, GroupPermissionsDetailsFragment.OnDetaildChangedListener {

    /**
     * Holds this activity so the inner EditPermissions task can build its ProgressDialog and read
     * resources.
     */
    private Context mContext;

    /**
     * Assigned in onCreate; OnDetaildChanged does nothing while it is still null.
     */
    private Button okButton = null;

    public static int MANAGE_PERMISSION_INTENT_RESULT = 4242;

    /**
     * Every assignment in this class sets it to false, so the bulk request's
     * setForceInheritanceOnDescendants always receives false.
     */
    private boolean mInheritChange = false;
    /**
     * Taken from the fragment in onCreate as the baseline for OnDetaildChanged, then replaced in
     * onPreExecute by the values actually sent.
     */
    private PermissionSetJson mPermissionSet = null;
    private Integer mPermissionExpirationDays = null;

    /**
     * Role chosen in the fragment; onPreExecute clears it when the fragment reports the role was
     * not seen, so no role is sent from it.
     */
    private ListOrganizationWorkspaceRolesResponseJson mRole = null;

    private String mName;

    /**
     * Shown as the entity name and used as the address for GROUP and DOMAIN entities; for a USER
     * coming from mEntityAll it holds the identifier.
     */
    private String mGroupName;
    /**
     * Address sent for USER entities in place of mGroupName.
     */
    private String mUserddress;
    /**
     * Address sent for ACTIVE_DIRECTORY_GROUP entities in place of mGroupName.
     */
    private String mActiveDirectoryGroupAddress;
    /**
     * Stays GROUP unless one of the type checks in onCreate matches, so any unrecognised entity
     * type is treated as a group.
     */
    private RoomEntityType mCurrentElementType = RoomEntityType.GROUP;
    private Account mAccount;

    private AggregatedPermissionDetailsResponseJson mEntity;

    /**
     * Read after mEntity in onCreate, so when both extras are present its name and type override
     * those of mEntity.
     */
    private CountingRoomEntityJson mEntityAll;

    /**
     * Empty when there is no document; an empty value selects the workspace dialog in saveChanges
     * and the bulk branch in doInBackground.
     */
    private String mGuid;
    private FolderOrDocument mFod;
    private Integer mWorkspace;

    /**
     * When true, the bulk request marks the entity as revoked and not default, and the document
     * path calls revokePermissions instead of addPermissions.
     */
    private boolean mIsRevoked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, true);

        mContext = this;

        setContentView(R.layout.manage_group_permissions_layout);

        setTitle(R.string.manage_permissions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();

        // Set before the extras check so the TextUtils.isEmpty tests treat a missing document as a
        // workspace-level change.
        mGuid = "";

        // Without extras there is nothing to edit, so the screen returns RESULT_CANCELED at once;
        // the return keeps the rest of onCreate from touching views and fields.
        if (intent.getExtras() == null) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return;
        }
        else {
            mName = (String) intent.getExtras().get("title");
            mEntity = (AggregatedPermissionDetailsResponseJson) intent.getExtras().get("permission_entity");
            mEntityAll = (CountingRoomEntityJson) intent.getExtras().get("permission_entity_all");

            mFod = (FolderOrDocument) intent.getExtras().get("document_details");
            // Bundle.getInt returns 0 when no "room_id" extra is stored, so this field is set
            // whenever extras exist.
            mWorkspace = intent.getExtras().getInt("room_id");
            if (mFod != null) {
                // This is the only place mGuid becomes non-empty, so a non-empty mGuid implies
                // mFod is present.
                mGuid = mFod.getGuid();
            }


            mAccount = (Account) intent.getExtras().get("account");
        }

        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnApply);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        TextView entityName = (TextView) findViewById(R.id.entity_name);

        mGroupName = "";

        mCurrentElementType = RoomEntityType.GROUP;

        ImageView icon = (ImageView) findViewById(R.id.entity_icon);

        // The entity type here is a string, and compareTo(...) == 0 is an exact, case-sensitive
        // match. The three strings are distinct, so at most one branch matches; a GROUP keeps the
        // icon from the layout.
        if (mEntity != null) {
            mGroupName = mEntity.getPermittedEntityInRoom().getEntityName();

            // A DOMAIN entity gets no separate address; mGroupName is what is sent for it.
            if("DOMAIN".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0){
                mCurrentElementType = RoomEntityType.DOMAIN;
                icon.setImageResource(R.drawable.permissions_entire_domain);
            }

            if("ACTIVE_DIRECTORY_GROUP".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0){
                mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
                mActiveDirectoryGroupAddress = mEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
                icon.setImageResource(R.drawable.permissions_ad_group);
            }

            if("USER".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0){
                mCurrentElementType = RoomEntityType.USER;
                mUserddress = mEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
                icon.setImageResource(R.drawable.permissions_user);
            }
        }

        // The entity type here is an enum compared by identity. The DOMAIN and
        // ACTIVE_DIRECTORY_GROUP cases leave the icon as it was set above.
        if (mEntityAll != null) {
            mGroupName = mEntityAll.getName();
            if (mEntityAll.getEntityType() == RoomEntityType.DOMAIN) {
                mCurrentElementType = RoomEntityType.DOMAIN;
            }

            if (mEntityAll.getEntityType() == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
                mActiveDirectoryGroupAddress = mEntityAll.getIdentifier();
            }

            // For a USER, the identifier becomes the displayed name, while getAddress becomes the
            // address sent to the server.
            if (mEntityAll.getEntityType() == RoomEntityType.USER) {
                mCurrentElementType = RoomEntityType.USER;
                mGroupName = mEntityAll.getIdentifier();
                mUserddress = mEntityAll.getAddress();
                icon.setImageResource(R.drawable.permissions_user);
            }
        }

        entityName.setText(mGroupName);

        String pdfConversionStatus = null;
        Long downloadPdfSize = 0L;

        if (mFod != null && !mFod.isFolder()) {
            pdfConversionStatus = mFod.getPdfConversionStatus();
            downloadPdfSize = mFod.getDownloadPdfSize();
        }

        boolean displayPermissionsLink = false;
        int sign = 1;
        if (!(pdfConversionStatus != null || downloadPdfSize == null)) {
            sign = downloadPdfSize < 0 ? -1 : (downloadPdfSize == 0 ? 0 : 1);
        }
        if (sign > 0) {
            displayPermissionsLink = true;
        } else {
            displayPermissionsLink = false;
        }

        displayPermissionsLink = true;

        // The fragment is declared in the layout; the values read here form the baseline that
        // OnDetaildChanged compares edits against.
        GroupPermissionsDetailsFragment groupPermissionsDetails = (GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

        if (groupPermissionsDetails != null && groupPermissionsDetails.isInLayout()) {
            mPermissionSet = groupPermissionsDetails.getPermissionSet();

            // On CMIS the watermark in the baseline comes from the entity's string flag:
            // Boolean.valueOf gives YES only for "true" in any letter case, and NO for any other
            // string.
            if (isOnCmis() && mEntity != null && mEntity.getIsWaterMark() != null) {
                mPermissionSet.setWatermark(Boolean.valueOf(mEntity.getIsWaterMark()) ? YesNoDefault.YES : YesNoDefault.NO);
            }

            mPermissionExpirationDays = groupPermissionsDetails.getPermissionExpirationDays();
            mRole = groupPermissionsDetails.getRole();
            mIsRevoked = groupPermissionsDetails.getIsRevoked();
        }

        // Apply starts disabled; OnDetaildChanged enables it once the fragment's values differ
        // from the baseline.
        okButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar Up button acts like Cancel, returning RESULT_CANCELED without saving.
        if (item.getItemId() == android.R.id.home) {

            setResult(Activity.RESULT_CANCELED, null);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Apply does not save directly; saveChanges first shows a confirmation dialog.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnApply:
                saveChanges();
                break;
            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Packs everything onCreate needs into extras; onCreate itself reads only title,
     * permission_entity, permission_entity_all, document_details, room_id and account. If reading
     * the cached user data throws, the exception is logged and user_details is stored as null, so
     * the launch still goes ahead.
     */
    public static void startActivityForResult(ListPermittedGroupsActivity listPermittedGroupsActivity, Account account, AggregatedPermissionDetailsResponseJson permissionEntity, CountingRoomEntityJson entityAll,
                                              FolderOrDocument fod, ArrayList<PermissionTemplateResponseJson> permittedUserTemplates, ManageSentPermissionsActivity.EnterpriseType enterpriseType, int requestCode, Integer roomId, String title) {
        Intent intent = new Intent(listPermittedGroupsActivity, ManageGroupPermissionsActivity.class);
        UserDataJson userDetails = null;
        try {
            userDetails = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        intent.putExtra("activeAccount", account);
        intent.putExtra("account", account);
        intent.putExtra("permission_entity", permissionEntity);
        intent.putExtra("permission_entity_all", entityAll);
        intent.putExtra("document_details", fod);
        intent.putExtra("permission_templates_list", permittedUserTemplates);
        intent.putExtra("enterprise_type", enterpriseType);
        intent.putExtra("room_id", roomId);
        intent.putExtra("title", title);
        intent.putExtra("user_details", userDetails);

        // The caller receives RESULT_OK under requestCode only when EditPermissions reports
        // success.
        listPermittedGroupsActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Chooses the confirmation text by target. The folder test comes first, so a folder gets the
     * folder dialog whatever its guid; an empty guid then means the workspace, and anything else a
     * single document. Each positive button starts a new EditPermissions, and the negative button
     * closes the dialog without changes. setCancelable(false) means the user must choose one of
     * the two buttons.
     */
    private void saveChanges() {

        if (mFod != null && mFod.isFolder()) {
            mInheritChange = false;

            String message = getString(R.string.folder_permission_group_change_header, mGroupName, mName);

            if (mCurrentElementType == RoomEntityType.USER) {
                message = getString(R.string.folder_permission_user_change_header, mGroupName, mName);
            }

            new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.folder_group_permission_change_confirm_title)).setPositiveButton(getString(R.string.workspace_group_permission_change_button), new Dialog.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    new EditPermissions().execute();
                }
            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();

            // Returning here keeps the folder case from also showing the workspace or document
            // dialog.
            return;
        }


        if (TextUtils.isEmpty(mGuid)) {
            mInheritChange = false;
            String message = getString(R.string.workspace_group_permission_change_message, mGroupName, mName);

            if (mCurrentElementType == RoomEntityType.USER) {
                message = getString(R.string.workspace_user_permission_change_message, mGroupName, mName);
            }

            new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.workspace_group_permission_change_title)).setPositiveButton(getString(R.string.workspace_group_permission_change_button), new Dialog.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    new EditPermissions().execute();
                }
            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
            return;
        }
        else {
            // mGuid is non-empty only when it came from mFod, so mFod is present in this branch.
            String message = getString(R.string.file_group_permission_change_message, mGroupName, mFod.getName());

            if (mCurrentElementType == RoomEntityType.USER) {
                message = getString(R.string.file_user_permission_change_message, mGroupName, mFod.getName());
            }

            new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.file_group_permission_change_title)).setPositiveButton(getString(R.string.file_group_permission_change_button), new Dialog.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    new EditPermissions().execute();
                }
            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
        }

    }

    /**
     * Runs one server update off the UI thread. onPreExecute shows a blocking spinner and reloads
     * the fragment's current values, doInBackground builds and sends the request, and
     * onPostExecute closes the spinner and finishes the activity.
     */
    private class EditPermissions extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            mSpinner.setTitle(res.getString(R.string.updating_permission_actions));
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            // The document-specific spinner text is used only for a non-folder document with a
            // guid.
            if (!TextUtils.isEmpty(mGuid) && mFod != null && !mFod.isFolder()) {
                mSpinner.setTitle(res.getString(R.string.file_group_permission_change_spinner_title));
                mSpinner.setMessage(res.getString(R.string.file_group_permission_change_spinner_msg));
            }
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();

            // Re-reading the fragment here sends the user's current choices rather than the
            // onCreate baseline.
            GroupPermissionsDetailsFragment groupPermissionsDetails = ((GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));

            if (groupPermissionsDetails != null && groupPermissionsDetails.isInLayout()) {
                mPermissionSet = groupPermissionsDetails.getPermissionSet();
                mPermissionExpirationDays = groupPermissionsDetails.getPermissionExpirationDays();
                mRole = groupPermissionsDetails.getRole();
                mIsRevoked = groupPermissionsDetails.getIsRevoked();
            } else {
                cancel(true);
            }

            // A role the user never saw is not sent; the bulk path may still read one for iManage
            // rooms below.
            if (!groupPermissionsDetails.isRoleSeen()) {
                mRole = null;
            }
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            // Starts as true, so the bulk path reports success unless an exception is thrown; the
            // document path replaces it with isFullSuccess.
            Boolean success = true;
            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ManageGroupPermissionsActivity.this, mAccount);

            try {
                // The bulk default-permissions call handles CMIS, workspace-level (empty guid),
                // missing-document and folder targets. Only a non-CMIS, non-folder document with a
                // guid reaches the add or revoke branch below; for example, a plain document with
                // a guid outside CMIS goes to addPermissions.
                if (isOnCmis() || TextUtils.isEmpty(mGuid) || mFod == null || mFod.isFolder()) {
                    // Read up front; a non-null value is one of the two conditions for sending
                    // mRole's name further down.
                    String permissionAddSingleUser = ServerDependentValues.getValue(Value.PERMISSION_ADD_SINGLE_USER);
                    ChangeEntitiesVdrJson changeEntitiesVdrJson = new ChangeEntitiesVdrJson();

                    PathOrFolderIdJson pathOrFolderId = new PathOrFolderIdJson();
                    // A folder is targeted by id and anything else by the root path "/"; on CMIS
                    // the block below replaces this with a path.
                    if (mFod != null && mFod.isFolder()) {
                        pathOrFolderId.setFolderId(mFod.getId());
                    }
                    else {
                        pathOrFolderId.setPath("/");
                    }

                    //cmis
                    if (isOnCmis()) {
                        // A CMIS document uses the path derived from its guid. A CMIS folder uses
                        // its full path plus "/", with the CMIS folder prefix removed unless the
                        // room is Dropbox, the folder has no CMIS folder, or the path does not
                        // start with it (compared case-insensitively). Example: full path
                        // "/Root/A" with CMIS folder "/Root" gives "/A/".
                        pathOrFolderId.setPath("/");
                        if (mFod != null) {
                            if (isOnCmisDocument()) {
                                pathOrFolderId.setPath(ValnoroSdkCmis.getPathFromGuid(mFod.getGuid()));
                            }
                            else {
                                String pathWithSlash = mFod.getFullPath() + "/";
                                if (mWorkspace != null && (ValnoroSdkCmis.isDropbox(mWorkspace.toString()) || mFod.getCmisFolder() == null || !mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase()))) {
                                    pathOrFolderId.setPath(pathWithSlash);
                                }
                                else {
                                    String pathFixed = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
                                    pathOrFolderId.setPath(pathFixed);
                                }
                            }
                        }
                    }

                    // The request takes a set of targets, but only this one path or id is ever
                    // added.
                    Set<PathOrFolderIdJson> pathsOrIds = new HashSet<PathOrFolderIdJson>();
                    pathsOrIds.add(pathOrFolderId);

                    changeEntitiesVdrJson.setRoomId(mWorkspace);
                    changeEntitiesVdrJson.setFolderPathsOrIds(pathsOrIds);
                    changeEntitiesVdrJson.setForceAction(true);

                    changeEntitiesVdrJson.setForceInheritanceOnDescendants(mInheritChange);

                    Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions = new HashSet<PermittedEntityWithPermissionsFromUserJson>();
                    PermittedEntityWithPermissionsFromUserJson permittedEntityWithPermissions = new PermittedEntityWithPermissionsFromUserJson();

                    // A revoked entity is sent as not default; for other entities the flag is
                    // true.
                    permittedEntityWithPermissions.setIsDefault(!mIsRevoked);

                    PermissionFromUserJson permissions = new PermissionFromUserJson();
                    // Each flag is true only for YES; both NO and DEFAULT become false.
                    permissions.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
                    permissions.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
                    permissions.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
                    permissions.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
                    permissions.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
                    permissions.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
                    permissions.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
                    permissions.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);

                    // The comment flag is sent only when the server reports a DOCUMENT_COMMENTS
                    // value; otherwise it is left unset.
                    if (ServerDependentValues.getValue(Value.DOCUMENT_COMMENTS) != null) {
                        permissions.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
                    }

                    // NEVER sets neverExpires. Otherwise an explicit date is copied first, and
                    // then any day count is applied: on CMIS it becomes an absolute date that
                    // replaces the explicit one, and elsewhere it is sent as default days.
                    // Example: 7 days on CMIS gives now plus 7 days.
                    if (mPermissionSet.getExpiration() == ExpirationOptions.NEVER) {
                        permissions.setNeverExpires(true);
                    }
                    else {
                        if (mPermissionSet.getExpirationDate() != null) {
                            permissions.setExpirationDate(mPermissionSet.getExpirationDate());
                        }
                        if (mPermissionExpirationDays != null) {
                            if (isOnCmis()) {
                                Date date = new Date();
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(date);
                                c1.add(Calendar.DAY_OF_MONTH, mPermissionExpirationDays);
                                permissions.setExpirationDate(c1.getTime());
                            }
                            else {
                                permissions.setDefaultExpirationDays(mPermissionExpirationDays);
                            }
                        }
                    }
                    
                    permittedEntityWithPermissions.setPermissions(permissions);
                    permittedEntityWithPermissions.setRevokePermissions(mIsRevoked);
                    PermittedEntityFromUserJson permittedEntity = new PermittedEntityFromUserJson();
                    // Starts with the GROUP address and type; the checks below replace the type
                    // for DOMAIN, and both the type and the address for AD groups and users.
                    permittedEntity.setAddress(mGroupName);
                    permittedEntity.setEntityType(EntityType.GROUP);

                    if (mCurrentElementType == RoomEntityType.DOMAIN) {
                        permittedEntity.setEntityType(EntityType.DOMAIN);
                    }

                    if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                        permittedEntity.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                        permittedEntity.setAddress(mActiveDirectoryGroupAddress);
                        permittedEntityWithPermissions.setIsDefault(!mIsRevoked);
                    }

                    if (mCurrentElementType == RoomEntityType.USER) {
                        permittedEntity.setEntityType(EntityType.USER);
                        permittedEntity.setAddress(mUserddress);
                    }

                    permittedEntityWithPermissions.setPermittedEntity(permittedEntity);
                    // mRole's name is sent when the server supports PERMISSION_ADD_SINGLE_USER and
                    // a role is set. Otherwise, for iManage rooms, the name is read straight from
                    // the fragment; any exception there, such as a missing role, is logged and the
                    // request goes out without a role.
                    if (permissionAddSingleUser != null && mRole != null ) {
                        permittedEntityWithPermissions.setRole(mRole.getName());
                    } else if (IManageUtil.isImanage(String.valueOf(mWorkspace))) {
                        try {
                            GroupPermissionsDetailsFragment groupPermissionsDetails = ((GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
                            permittedEntityWithPermissions.setRole(groupPermissionsDetails.getRole().getName());
                        }
                        catch(Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    permittedEntitiesWithPermissions.add(permittedEntityWithPermissions);

                    changeEntitiesVdrJson.setPermittedEntitiesWithPermissions(permittedEntitiesWithPermissions);
                    // The second argument tells the client whether the target is a single CMIS
                    // document.
                    api.getWebOnlyApiClient().changeDefaultPermissionsBulk(changeEntitiesVdrJson, isOnCmisDocument());
                }
                else {
                    // Both document calls name only this one guid and one entity, with the address
                    // and type chosen the same way as in the bulk request.
                    if (mIsRevoked) {
                        VdrRevokePermissionJson vdrRevokePermissionJson = new VdrRevokePermissionJson();
                        Set<String> guids = new HashSet<String>();
                        guids.add(mGuid);

                        vdrRevokePermissionJson.setDocumentGuids(guids);

                        List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<PermittedEntityFromUserJson>();
                        PermittedEntityFromUserJson permittedEntityFromUserJson = new PermittedEntityFromUserJson();
                        permittedEntityFromUserJson.setAddress(mGroupName);

                        EntityType entityType = EntityType.GROUP;
                        if (mCurrentElementType == RoomEntityType.DOMAIN) {
                            entityType = EntityType.DOMAIN;
                        }

                        if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                            entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
                            permittedEntityFromUserJson.setAddress(mActiveDirectoryGroupAddress);
                        }

                        if (mCurrentElementType == RoomEntityType.USER) {
                            entityType = EntityType.USER;
                            permittedEntityFromUserJson.setAddress(mUserddress);
                        }


                        vdrRevokePermissionJson.setPersonalNote(null);
                        permittedEntityFromUserJson.setEntityType(entityType);

                        permittedEntities.add(permittedEntityFromUserJson);
                        vdrRevokePermissionJson.setPermittedEntities(permittedEntities);

                        // A partial result counts as failure, so onPostExecute finishes without
                        // RESULT_OK.
                        success = api.getWebOnlyApiClient().revokePermissions(mWorkspace.toString(), vdrRevokePermissionJson).isFullSuccess();

                    }
                    else {
                        VdrAddPermissionsJson vdrAddPermissionsJson = new VdrAddPermissionsJson();

                        Set<String> guids = new HashSet<String>();
                        guids.add(mGuid);

                        vdrAddPermissionsJson.setDocumentGuids(guids);

                        List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<PermittedEntityFromUserJson>();
                        PermittedEntityFromUserJson permittedEntityFromUserJson = new PermittedEntityFromUserJson();
                        permittedEntityFromUserJson.setAddress(mGroupName);

                        EntityType entityType = EntityType.GROUP;
                        if (mCurrentElementType == RoomEntityType.DOMAIN) {
                            entityType = EntityType.DOMAIN;
                        }

                        if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                            entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
                            permittedEntityFromUserJson.setAddress(mActiveDirectoryGroupAddress);
                        }

                        if (mCurrentElementType == RoomEntityType.USER) {
                            entityType = EntityType.USER;
                            permittedEntityFromUserJson.setAddress(mUserddress);
                        }

                        permittedEntityFromUserJson.setEntityType(entityType);

                        permittedEntities.add(permittedEntityFromUserJson);
                        vdrAddPermissionsJson.setPermittedEntities(permittedEntities);
                        //taking default expiration date
                        if (mPermissionSet.getExpirationDate() == null && mPermissionExpirationDays != null) {
                            Calendar c = Calendar.getInstance();
                            Date currentDate = new Date();
                            c.setTime(currentDate);

                            c.add(Calendar.DATE, mPermissionExpirationDays);
                            Date expiryDate = new Date(c.getTimeInMillis());

                            mPermissionSet.setExpirationDate(expiryDate);
                        }
                        vdrAddPermissionsJson.setPermissionSet(mPermissionSet);
                        success = api.getWebOnlyApiClient().addPermissions(String.valueOf(mWorkspace), vdrAddPermissionsJson).isFullSuccess();
                    }
                }
            }
            catch (ValnoroSDKException e) {
                // A ValnoroSDKException is logged and reported as failure.
                WDLog.getLog().printStackTrace(e);
                return false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mSpinner.dismiss();

            // Finishing always happens; when the result is not true, no result is set here, so the
            // caller gets whatever result was set before, which for an Activity defaults to
            // RESULT_CANCELED.
            if (result == true) {
                setResult(Activity.RESULT_OK, null);
            }

            finish();
        }
    }

    /**
     * Called by the fragment on each edit. Compares the fragment's current role, expiration days,
     * flags, revoked state and expiration date with the baseline from onCreate; Apply stays
     * enabled only while something differs.
     */
    public void OnDetaildChanged() {

        if (okButton != null) {
            GroupPermissionsDetailsFragment groupPermissionsDetails = ((GroupPermissionsDetailsFragment) getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
            PermissionSetJson newPermissionSet = null;
            Integer newExpirationDays = null;
            ListOrganizationWorkspaceRolesResponseJson role = null;

            // With no fragment in the layout there is nothing to compare, so the button is left as
            // it is.
            if (groupPermissionsDetails != null && groupPermissionsDetails.isInLayout()) {
                newPermissionSet = groupPermissionsDetails.getPermissionSet();
                newExpirationDays = groupPermissionsDetails.getPermissionExpirationDays();
                role = groupPermissionsDetails.getRole();
            }
            else {
                return;
            }

            // A missing set on either side also leaves the button unchanged.
            if (mPermissionSet == null || newPermissionSet == null) {
                return;
            }
            else {
                // Roles are compared by uuid, and a missing role matches only another missing
                // role. The two expiration-date checks together treat two nulls as equal
                // and a null against a date as a change.
                if ((mRole == null ? role == null : role != null && mRole.getUuid().compareTo(role.getUuid()) == 0) && newExpirationDays == mPermissionExpirationDays && mPermissionSet.getCopy() == newPermissionSet.getCopy() && mPermissionSet.getEdit() == newPermissionSet.getEdit() && mPermissionSet.getDownloadControlled() == newPermissionSet.getDownloadControlled() && mPermissionSet.getDownloadOriginal() == newPermissionSet.getDownloadOriginal() && mPermissionSet.getWatermark() == newPermissionSet.getWatermark() && mPermissionSet.getComment() == newPermissionSet.getComment()
                        && mPermissionSet.getPrint() == newPermissionSet.getPrint() && mPermissionSet.getProgrammaticAccess() == newPermissionSet.getProgrammaticAccess() && mPermissionSet.getSpotlight() == newPermissionSet.getSpotlight() && groupPermissionsDetails.getIsRevoked() == mIsRevoked && (newPermissionSet.getExpirationDate() == null || newPermissionSet.getExpirationDate().equals(mPermissionSet.getExpirationDate())) && (mPermissionSet.getExpirationDate() == null || mPermissionSet.getExpirationDate().equals(newPermissionSet.getExpirationDate()))) {
                    okButton.setEnabled(false);
                }
                else {
                    okButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Nothing is reloaded in this screen.
     */
    @Override
    public void refreshContent() {

    }
    
    /**
     * Uses the room id when there is one and otherwise falls back to the document guid.
     */
    private boolean isOnCmis() {
        return (mWorkspace != null ? ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspace)) : ValnoroSdkCmis.isDocumentCmis(mFod.getGuid()));
    }

    /**
     * True only for a CMIS target that is a non-folder document with a guid.
     */
    private boolean isOnCmisDocument() {
        return isOnCmis() && mFod != null && !TextUtils.isEmpty(mGuid) && !mFod.isFolder();
    }

}
