/*
 * Edits one entity's access to a workspace, folder or document: its workspace role, permission
 * template, expiration, watermark and comments flag. onCreateView seeds the shared m* fields from
 * the hosting activity's intent extras, which hold an existing aggregated or counting-room entity,
 * the document and the template list. The menu dialogs opened from the action icons write choices
 * back into those fields through onClick or per-button listeners. Most changes then pass through
 * updateEntityPermission or showRole, which redraw the rows and call the host's OnDetaildChanged.
 * The host reads the result back through getPermissionSet, getRole, getTemplateName and the
 * expiration getters, and the public setters that touch views need onCreateView to have run first.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ManageSentPermissionsActivity.EnterpriseType;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GroupPermissionsDetailsFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private Dialog mContextMenuDialog = null;
    private DatePickerDialog mDatePickerDialog =  null;
    private final String NEVER = "never";
    private final String SPECIFIC = "specific";
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList;
    private PermissionTemplateResponseJson mCurrentTemplate;
    private ListOrganizationWorkspaceRolesResponseJson mRole;
    private ListOrganizationWorkspaceRolesResponseJson mOrigRole;
    /**
     * mExpiration, mExpirationDate and mExpirationDays together describe expiry: NEVER with both
     * values null, or SPECIFIC/DEFAULT with a fixed date, a day count from now, or both; when both
     * are set, ShowCurrentExpiration displays the day count.
     */
    private ExpirationOptions mExpiration;
    private Date mExpirationDate;
    private String mExpirationDays;
    private YesNoDefault mWatermark;
    private EnterpriseType mEnterpriseType;
    private PermissionTemplateNameRequest mTemplateName;
    /**
     * True when the entity has no access: the expiration then shows never, the expiration action
     * is hidden, the watermark is disabled and updateEntityPermission builds an all-NO permission
     * set.
     */
    private boolean mIsRevoked = false;
    private FolderOrDocument mFod;
    private UserDataJson mUserDetails;
    private AggregatedPermissionDetailsResponseJson mEntity;
    private CountingRoomEntityJson mEntityAll;
    /**
     * Stays null until a template is first applied; while it is null, updateEntityPermission(null)
     * only redraws and returns, so watermark, comment and expiration edits do not create a set on
     * their own. resetPermissionSet puts it back to null.
     */
    private PermissionSetJson mPermissionSet = null;
    private Intent intent = null;
    private OnDetaildChangedListener listener;
    private View thisFragment = null;
    /**
     * Lets the role dialog offer the administrators role; it is set by ResetSelections, or to true
     * for an existing Active Directory group entity.
     */
    private boolean bmWithAdminRole = false;
    /**
     * True until the user or an existing entity picks a template; while true, role changes do not
     * rebuild the permission set and the full-access option is not bolded in the template dialog.
     */
    private boolean bNewPermissionTemplate = true;
    public boolean bmOnCmis =  false;
    public boolean bOnIManage = false;
    private boolean mIsPrintOnly = false;
    private boolean mHideNoAccess = false;
    private Boolean mComments;
    /**
     * Visibilities and enabled flags captured by saveButtonsState and restored by
     * setReadOnly(false).
     */
    private int mIsRoleActionsShown = View.VISIBLE;
    private int mIsPermissionActionsShown = View.VISIBLE;
    private int mIsExpirationActionsShown = View.VISIBLE;
    private boolean mIsWaterMarkEnabled = true;
    private boolean mIsCommentsEnabled = true;
    /**
     * Set by setReadOnly; while true, disableRevokedActions and saveButtonsState do nothing.
     */
    private boolean mIsReadOnlyState = false;
    private boolean mIsShare = false;
    /**
     * Reported by isRoleSelected; true only when the permission row shows a usable template, not
     * the select prompt, no access or expired.
     */
    private boolean mIsPermissionSelected = false;
    /**
     * Remembered from showRole(boolean) so the layout-mode setters do not re-show a role row the
     * host hid.
     */
    private boolean mShowRole = true;

    public static int MANAGE_PERMISSION_INTENT_RESULT = 4242;

    /**
     * Implemented by the host activity and called after updates that may change what the host
     * reads through the getters.
     */
    public interface OnDetaildChangedListener {
        public void OnDetaildChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast throws ClassCastException if the host activity does not implement
        // OnDetaildChangedListener.
        listener = (OnDetaildChangedListener) activity;
        // Kept because onCreateView reads its extras and showPermissionTemplatesDialog reads its
        // text form.
        intent = activity.getIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisFragment = inflater.inflate(R.layout.group_permissions_details_layout, container, false);

        // Either mEntity (aggregated details) or mEntityAll (counting-room entity) describes an
        // existing permission, and both null means a new one; the entity getters below prefer
        // mEntity when both are present.
        mEntity = (AggregatedPermissionDetailsResponseJson) intent.getExtras().get("permission_entity");
        mEntityAll = (CountingRoomEntityJson) intent.getExtras().get("permission_entity_all");
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        mUserDetails = (UserDataJson) intent.getExtras().get("user_details");

        Integer room_id = (Integer) intent.getExtras().get("room_id");
        // && binds tighter than ||, so either the workspace id or the document GUID alone can mark
        // the content as CMIS-backed; CMIS hides the week, month and year expiration choices.
        if (room_id != null && ValnoroSdkCmis.isWorkspaceCmis(room_id.toString()) ||
                mFod != null && ValnoroSdkCmis.isDocumentCmis(mFod.getGuid())) {
            bmOnCmis = true;
        }
        // bOnIManage hides the comments row here and in the layout-mode setters.
        if (room_id != null && IManageUtil.isImanage(room_id.toString()) ||
                mFod != null && IManageUtil.isImanageGuid(mFod.getGuid())) {
            bOnIManage = true;
        }
        // Defaults to false when the extra is absent.
        mIsShare = (Boolean) (intent.getExtras().containsKey("share_workspace_single_user") ? intent.getExtras().getBoolean("share_workspace_single_user") : false);

        mRole = ValnoroSingleton.getVisitorWorkspaceRole();

        ImageView roleDetailsActions = ((ImageView) thisFragment.findViewById(R.id.role_actions));

        // Only its presence is tested: any non-null server value turns on single-user role
        // selection below.
        final String selectViewEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER);

        // These visibility rules run in order and later ones win: shown for a new entity or no
        // concrete document, shown for a folder when single-user selection is on, hidden for the
        // default contributor and visitor groups, and hidden along with the whole role row for a
        // document.
        if ((mEntity == null && mEntityAll == null) ||
                mFod == null || TextUtils.isEmpty(mFod.getGuid())) {
            roleDetailsActions.setVisibility(View.VISIBLE);
        }
        if (mFod != null && mFod.isFolder() && selectViewEnabled != null) {
            roleDetailsActions.setVisibility(View.VISIBLE);
        }

        if (mEntity != null && mEntity.getPermittedEntityInRoom() != null) {
            String entityName = mEntity.getPermittedEntityInRoom().getEntityName();
            if ("Default Contributors".equals(entityName) || "Default Visitors".equals(entityName)) {
                roleDetailsActions.setVisibility(View.GONE);
            }
        }

        if (mFod != null && !mFod.isFolder()) {
            roleDetailsActions.setVisibility(View.GONE);
            thisFragment.findViewById(R.id.table_row_role).setVisibility(View.GONE);
        }

        // Expiration is taken from whichever entity exists; with no entity, isNeverExpires returns
        // true and expiry starts as NEVER.
        if (isNeverExpires()) {
            mExpiration = ExpirationOptions.NEVER;
            mExpirationDate = null;
            mExpirationDays = null;
        } else {
            mExpiration = ExpirationOptions.SPECIFIC ;
            mExpirationDate = getExpirationDate();
            mExpirationDays = getExpirationDays();
        }
        // getWatermark returns false when no entity exists or the aggregated entity's flag is
        // absent.
        mWatermark = getWatermark() ? YesNoDefault.YES : YesNoDefault.NO;
        // mComments stays null when comments are switched off on the server or by the
        // organization, and that null later hides the comments row.
        mComments = getComments();

        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>)intent.getExtras().get("permission_templates_list");
        // A NO_ACCESS template name marks the entity as revoked even if a template index is found.
        String templateName = (mEntity != null) ? mEntity.getAggregatedPermissions().getTemplateName() : "";
        boolean isNoAccess = (!TextUtils.isEmpty(templateName) && templateName.compareTo("NO_ACCESS") == 0);

        int permissionTemplateIndex = 0;
        if(mEntity == null && mEntityAll == null)  {
            //
            // New permission
            //
            permissionTemplateIndex = 0;
        } else {
            if(mEntity != null)
                permissionTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntity);
            else
                permissionTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntityAll);

            // A negative index means no template matched the entity; it is reset to 0 so the list
            // lookups below stay in range, and the revoked state makes the screen show no access
            // rather than that template.
            if (permissionTemplateIndex < 0 || isNoAccess) {
                //
                // The user has no assigned template and need to show "no access"
                //
                mIsRevoked = true;
                mExpirationDate = null;
                mExpirationDays = null;
                mWatermark = YesNoDefault.NO;
                permissionTemplateIndex = 0;
            }
        }

        // Gives mCurrentTemplate a value while the role and switch handlers are set up; the index
        // chosen above replaces it after the role is resolved.
        mCurrentTemplate = mTemplatesList.get(0);

        mEnterpriseType = (EnterpriseType) intent.getExtras().get("enterprise_type");

        ShowCurrentExpiration();

        SwitchCompat waterMark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        // The initial state is set before the listener is attached, so it does not trigger
        // updateEntityPermission.
        waterMark.setChecked((mWatermark == YesNoDefault.YES));
        waterMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch back and rebuilds the permission set, which only happens once
                // mPermissionSet exists.
                mWatermark = ((SwitchCompat) thisFragment.findViewById(R.id.permission_watermark)).isChecked() ? YesNoDefault.YES : YesNoDefault.NO;
                updateEntityPermission(null);
            }
        });

        TextView permissionDescriptionView = (TextView) thisFragment.findViewById(R.id.permission_description);

        // With no existing entity the visitor role is the default, and a single document outside
        // the share flow cannot change role, so its role action is hidden.
        if ((mEntity == null || mEntity.getPermittedEntityInRoom() == null) && mEntityAll == null) {
            mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            if(mFod != null &&
                !TextUtils.isEmpty(mFod.getGuid()) && !mFod.isFolder() && !mIsShare){
                ((ImageView) thisFragment.findViewById(R.id.role_actions)).setVisibility(View.GONE);
            }
        } else {
            // For an aggregated entity the role comes from its permitted-entity record, falling
            // back to visitor when that record has no role; for a counting-room entity it is
            // looked up by name.
            if(mEntity != null)
                mRole = (mEntity.getPermittedEntityInRoom().getRoomRole() != null)
                        ? ValnoroSingleton.getWorkspaceRoleByName(mEntity.getPermittedEntityInRoom().getRoomRole()) : ValnoroSingleton.getVisitorWorkspaceRole();
            else
                mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntityAll.getRole());
            // With single-user selection on, folders and unsaved targets take the aggregated
            // entity's own room role instead, while a concrete document hides the role row.
            if(selectViewEnabled != null) {
                if(mFod == null || TextUtils.isEmpty(mFod.getGuid()) || mFod.isFolder()) {
                    if (mEntity != null)
                        mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntity.getRoomRole());
                } else {
                    ((LinearLayout) thisFragment.findViewById(R.id.table_row_role)).setVisibility(View.GONE);
                }

            }
        }

        // A failed lookup falls back to visitor for a new permission, or to a second lookup by the
        // entity's room role with the extra flag set. An administrator role cannot be changed
        // here, so its action icon is hidden.
        if (mRole == null) {
            if(mEntity == null)
                mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            else
                mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntity.getRoomRole(), true);
        } else if (mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) {
            roleDetailsActions.setVisibility(View.GONE);
        }
        // showRole also notifies the host and hides the permission rows for an administrator.
        showRole();

        // The template picked for the entity takes effect only now; for a new or revoked entity
        // this is the first template.
        mCurrentTemplate = mTemplatesList.get(permissionTemplateIndex);

        // The comments switch is wired only when comments are available and the content is not on
        // iManage; otherwise the row is hidden.
        if (mComments != null && !bOnIManage) {
            final SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
            comments.setChecked(mComments);
            comments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mComments = comments.isChecked();
                    updateEntityPermission(null);
                }
            });
        } else {
            thisFragment.findViewById(R.id.table_row_comments).setVisibility(View.GONE);
        }

        roleDetailsActions.setOnClickListener(this);

        ImageView permissionAction = ((ImageView) thisFragment.findViewById(R.id.permissions_actions));
        permissionAction.setOnClickListener(this);
        ((ImageView)thisFragment.findViewById(R.id.expiration_action)).setOnClickListener(this);

        // Only a document has a PDF conversion status. A null status counts as SUPPORTED unless no
        // downloadable PDF size is known: a null status with size 0 gives NOT_SUPPORTED. For a
        // folder this default is computed but has no effect, since the block below requires a
        // document.
        String converionStatus = null;
        Long downloadPdfSize = (long)0;
        if (mFod != null && !mFod.isFolder()) {
            converionStatus = mFod.getPdfConversionStatus();
            downloadPdfSize = mFod.getDownloadPdfSize();
        }

        if(converionStatus == null) {
            converionStatus = "SUPPORTED";
            if(downloadPdfSize == null || downloadPdfSize == 0) {
                converionStatus = "NOT_SUPPORTED";
            }
        }

        // Runs before the restriction block so a revoked entity's watermark and expiration action
        // are settled before the greyed layout is applied.
        disableRevokedActions();

        if(mFod != null &&
                !mFod.isFolder() &&
                "NOT_SUPPORTED".compareToIgnoreCase(converionStatus) == 0) {

            //
            // "PDF Conversion Status Restrictions"
            // show "Full Access Only" permissions and align all colors to Grey
            //
            LinearLayout fullAccess = (LinearLayout) thisFragment.findViewById(R.id.full_access_only_note);
            TextView permissionButNote = (TextView) thisFragment.findViewById(R.id.permission_label);
            SwitchCompat watermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);

            // Setting the enterprise type to NO_PDF_CONVERTION below also limits the template
            // dialog: among the templates, the loop there makes only the FULL_ACCESS option
            // visible.
            fullAccess.setVisibility(View.VISIBLE);
            permissionButNote.setTextColor(getResources().getColor(R.color.note_gray));
            permissionDescriptionView.setTextColor(getResources().getColor(R.color.note_gray));
            permissionAction.setVisibility(View.VISIBLE);
            watermark.setTextColor(getResources().getColor(R.color.note_gray));
            // Unchecking fires the watermark listener, which redraws the expiration but builds no
            // set while mPermissionSet is still null; after this the switch ignores taps.
            waterMark.setChecked(false);
            waterMark.setClickable(false);
            mEnterpriseType = EnterpriseType.NO_PDF_CONVERTION;

            // The first template replaces the entity's template here and is shown right away.
            mCurrentTemplate = mTemplatesList.get(0);
            showCurrentPermissionTemplate();
        }

        // An existing entity gets its permission set built now from mCurrentTemplate, so the host
        // can read it without any user action. Only an Active Directory group entity is offered
        // the administrators role.
        if((mEntity != null) || (mEntityAll != null)) {
            updateEntityPermission(mCurrentTemplate);
            bNewPermissionTemplate = false;
            bmWithAdminRole = mEntity != null && mEntity.getPermittedEntityInRoom() != null
                    && "ACTIVE_DIRECTORY_GROUP".equals(mEntity.getPermittedEntityInRoom().getEntityType());
        }

        // Snapshot of the resolved role that ResetSelections restores.
        mOrigRole = mRole;

        return thisFragment;

    }

    /**
     * Returns the editor to a blank new-permission state: no expiration, no watermark, the
     * original role for folders or unsaved targets, and the select prompt for the permission.
     * Under the PDF restriction the template set there is kept and still counts as selected.
     * mPermissionSet is left as it is.
     */
    public void ResetSelections(boolean bWithAdminRole) {
        bmWithAdminRole = bWithAdminRole;
        mExpiration = ExpirationOptions.NEVER;
        mExpirationDate = null;
        mExpirationDays = null;
        bNewPermissionTemplate = true;
        mWatermark = YesNoDefault.NO;

        if(mFod == null || TextUtils.isEmpty(mFod.getGuid()) || mFod.isFolder()) {
            mRole = mOrigRole;
            showRole();
        }
        TextView permission = ((TextView) thisFragment.findViewById(R.id.permission_description));
        mIsPermissionSelected = true;
        if ( mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION ) {
            mCurrentTemplate = mTemplatesList.get(0);
            permission.setText(getString(R.string.add_permitted_group_select));
            ((ImageView)thisFragment.findViewById(R.id.permission_icon)).setImageResource(R.drawable.grey);
            mIsPermissionSelected = false;
        }

        ShowCurrentExpiration();
        ((SwitchCompat) thisFragment.findViewById(R.id.permission_watermark)).setChecked(false);
    }

    /**
     * Shows never for NEVER, for no date and no day count, or when revoked. Otherwise a fixed date
     * is shown as is, but a day count is added to today and wins when both are set: with
     * mExpirationDays "30" the row shows the date 30 days from now. parseInt throws
     * NumberFormatException on a non-numeric count.
     */
    private void ShowCurrentExpiration() {
        TextView permissionExpiration = ((TextView) thisFragment.findViewById(R.id.permission_expiration));
        if (mExpiration == ExpirationOptions.NEVER ||
                (mExpirationDate == null && mExpirationDays == null) ||
                mIsRevoked) {
            permissionExpiration.setText(getString(R.string.permission_expiration_never));
        } else {
            if (mExpirationDate != null) {
                permissionExpiration.setText(DateFormat.getMediumDateFormat(mContext).format(mExpirationDate));
            }
            if (mExpirationDays != null) {
                Date date=new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DATE, Integer.parseInt(mExpirationDays));
                date =  cal.getTime();
                permissionExpiration.setText(DateFormat.getMediumDateFormat(mContext).format(date));
            }
        }
    }

    /**
     * Skipped in read-only mode so it does not re-show the expiration action that setReadOnly hid.
     * A revoked entity loses the expiration action and gets an unchecked, disabled watermark.
     */
    private void disableRevokedActions() {
        if (mIsReadOnlyState) {
            return;
        }

        SwitchCompat waterMark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        ((ImageView)thisFragment.findViewById(R.id.expiration_action)).setVisibility(mIsRevoked ? View.GONE : View.VISIBLE);

        if (mIsRevoked) {
            waterMark.setChecked(false);
        }
        waterMark.setEnabled(!mIsRevoked);
    }

    /**
     * Redraws the permission row and sets mIsPermissionSelected. Revoked and expired (a fixed date
     * already past; day counts are not checked) both show grey. Otherwise the icon follows the
     * template: green when both protected and original download are allowed, orange for protected
     * download only, red when protected download is off.
     */
    private void showCurrentPermissionTemplate() {
        ImageView icon = (ImageView) thisFragment.findViewById(R.id.permission_icon);
        TextView description = ((TextView) thisFragment.findViewById(R.id.permission_description));
        disableRevokedActions();
        icon.setVisibility(View.VISIBLE);
        if (mIsRevoked) {
            //
            // Revoked
            //
            icon.setImageResource(R.drawable.grey);
            description.setText(getString(R.string.permission_no_access));
            mIsPermissionSelected = false;
        } else {
            Date today = new Date();
            if (mExpirationDate != null && mExpirationDate.before(today)) {
                //
                // Expired
                //
                icon.setImageResource(R.drawable.grey);
                description.setText(getString(R.string.permission_expiration_expired));
                mIsPermissionSelected = false;
            } else {
                description.setText(mCurrentTemplate.getDisplayedName());
                mIsPermissionSelected = true;
                if (mCurrentTemplate.isCanDownloadProtected()) {
                    if (mCurrentTemplate.isCanDownloadOriginal()) {
                        icon.setImageResource(R.drawable.green);
                    } else {
                        icon.setImageResource(R.drawable.orange);
                    }
                } else {
                    icon.setImageResource(R.drawable.red);
                }
            }
        }
    }

    /**
     * Handles the three action icons and the buttons in the expiration and template dialogs, which
     * register this fragment as their click listener; buttons are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.role_actions:
                showRoleDialog();
                break;
            case R.id.permissions_actions:
                showPermissionTemplatesDialog();
                break;
            case R.id.expiration_action:
                showPermissionExpirationDialog();
                break;
            case R.id.expiration_never_button:
                mExpiration = ExpirationOptions.NEVER;
                mExpirationDate = null;
                mExpirationDays = null;
                updateEntityPermission(null);
                if (mContextMenuDialog != null) {
                    mContextMenuDialog.dismiss();
                }
                break;
            // The specific choice changes nothing until a date is picked in openDatePicker.
            case R.id.expiration_specific_button:
                openDatePicker();
                break;
            case R.id.expiration_month_button:
            case R.id.expiration_week_button:
            case R.id.expiration_year_button:
                // The tag is the day count set in showPermissionExpirationDialog: 7, 30 or 365.
                // The count replaces any fixed date.
                int days = (Integer)v.getTag();
                mExpiration = ExpirationOptions.SPECIFIC ;
                mExpirationDays = String.valueOf(days);
                mExpirationDate = null;
                updateEntityPermission(null);
                if (mContextMenuDialog != null) {
                    mContextMenuDialog.dismiss();
                }
                break;
            case R.id.permission_full_access_button:
            case R.id.permission_download_protected_edit_copy_print_button:
            case R.id.permission_download_protected_edit_print_button:
            case R.id.permission_download_protected_print_button:
            case R.id.permission_download_protected_edit_button:
            case R.id.permission_download_protected_button:
            case R.id.permission_view_print_button:
            case R.id.permission_view_button:
            case R.id.permission_spotlight_view_button:
                // Each template button carries its PermissionTemplateResponseJson as the tag set
                // in showPermissionTemplatesDialog; picking one clears the revoked state.
                mIsRevoked = false;
                PermissionTemplateResponseJson templateJson = (PermissionTemplateResponseJson)v.getTag();
                //map selection for CONTROLLED_EDIT to CONTROLLED
                if("CONTROLLED_EDIT".compareTo(templateJson.getName()) == 0) {
                    templateJson.setName("CONTROLLED");
                }
                // valueOf needs the name to match a PermissionTemplateNameRequest constant exactly
                // or it throws IllegalArgumentException; the mapping above makes a CONTROLLED_EDIT
                // pick request CONTROLLED.
                mTemplateName = PermissionTemplateNameRequest.valueOf(templateJson.getName());
                updateEntityPermission(templateJson);
                if (mContextMenuDialog != null) {
                    mContextMenuDialog.dismiss();
                }
                bNewPermissionTemplate = false;
                break;
            case R.id.permission_no_access_button:
                // Clears expiry and watermark. Passing null to updateEntityPermission skips the
                // template redraw, so showCurrentPermissionTemplate is called to show no access.
                mIsRevoked = true;
                mExpirationDate = null;
                mExpirationDays = null;
                mWatermark = YesNoDefault.NO;
                updateEntityPermission(null);
                showCurrentPermissionTemplate();
                if (mContextMenuDialog != null) {
                    mContextMenuDialog.dismiss();
                }
                bNewPermissionTemplate = false;
                break;
            default:
                break;
        }
    }

    /**
     * A non-null template becomes current and is redrawn, and the expiration is always redrawn.
     * Unless this is a null call with no set yet, a fresh PermissionSetJson is built from the
     * template, expiration, watermark and comments, the watermark switch is synced and the host is
     * notified.
     */
    private void updateEntityPermission(PermissionTemplateResponseJson permissionJson) {

        if (permissionJson != null) {
            mCurrentTemplate = permissionJson;
        }

        if (permissionJson != null) {
            showCurrentPermissionTemplate();
        }
        ShowCurrentExpiration();

        // A null template before any set exists only refreshes the display: toggling the watermark
        // on a new permission builds nothing.
        if (permissionJson == null && mPermissionSet == null) {
            return;
        }

        // The set is rebuilt from scratch each time, so fields not set below keep
        // PermissionSetJson's defaults.
        mPermissionSet = new PermissionSetJson();

        // A revoked set turns every right off and carries no expiration.
        if (mIsRevoked) {
            mPermissionSet.setCopy(YesNoDefault.NO);
            mPermissionSet.setDownloadControlled(YesNoDefault.NO);
            mPermissionSet.setDownloadOriginal(YesNoDefault.NO);
            mPermissionSet.setEdit(YesNoDefault.NO);
            mPermissionSet.setPrint(YesNoDefault.NO);
            mPermissionSet.setProgrammaticAccess(YesNoDefault.NO);
            mPermissionSet.setSpotlight(YesNoDefault.NO);
            mPermissionSet.setWatermark(YesNoDefault.NO);
            mPermissionSet.setComment(YesNoDefault.NO);
        } else {
            mPermissionSet.setCopy(mCurrentTemplate.isCanCopy() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setDownloadControlled(mCurrentTemplate.isCanDownloadProtected() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setDownloadOriginal(mCurrentTemplate.isCanDownloadOriginal() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setEdit(mCurrentTemplate.isCanEdit() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setExpiration(mExpiration);
            mPermissionSet.setExpirationDate(mExpirationDate);
            mPermissionSet.setPrint(mCurrentTemplate.isCanPrint() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setProgrammaticAccess(mCurrentTemplate.isProgrammaticAccess() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setSpotlight(mCurrentTemplate.isSpotlight() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setWatermark(mWatermark);
            // Comments are left out of the set when they are unavailable, which is when mComments
            // is null.
            if (mComments != null) {
                mPermissionSet.setComment(mComments ? YesNoDefault.YES : YesNoDefault.NO);
            }
        }

        SwitchCompat watermarkSwitch = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        // setChecked with the value already shown does not fire the change listener, so this sync
        // does not loop back into this method.
        watermarkSwitch.setChecked(mWatermark == YesNoDefault.YES);

        listener.OnDetaildChanged();
    }

    /**
     * Builds one radio button in the given group. Its view id is flagId, which is what onClick
     * switches on and how callers find it again; the same params object can be shared by every
     * button.
     */
    public static RadioButton addRadio(Context cx, RadioGroup rg, RadioGroup.LayoutParams params, int titleId, int flagId) {
        final RadioButton rb = new RadioButton(cx);
        rb.setLayoutParams(params);
        rb.setText(titleId);
        rb.setTextColor(cx.getResources().getColor(android.R.color.black));
        rb.setTextAppearance(cx, android.R.style.TextAppearance_Medium);
        rb.setChecked(false);
        rb.setId(flagId);
        rg.addView(rb);
        return rb;
    }

    /**
     * Adds the five expiration choices in display order.
     */
    public static Dialog createExpirationDialog(Context context, boolean isOnCmis) {
        final Dialog dialog = new WDMenuDialog(context, R.layout.permission_expiration_dialog);

        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radGroup1);
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Converts 10dp to pixels, rounded to nearest: at density 1.5 this is 15.5, cast to 15; at
        // 2.0 it is 20.5, cast to 20.
        int top = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(0, top, 0, 0);

        addRadio(context, rg, params, R.string.permission_expiration_never, R.id.expiration_never_button);
        addRadio(context, rg, params, R.string.permission_expiration_specific, R.id.expiration_specific_button);
        addRadio(context, rg, params, R.string.permission_expiration_week,  R.id.expiration_week_button);
        addRadio(context, rg, params, R.string.permission_expiration_month,  R.id.expiration_month_button);
        addRadio(context, rg, params, R.string.permission_expiration_year, R.id.expiration_year_button);

        return dialog;
    }

    private void showPermissionExpirationDialog() {

        // Stored in mContextMenuDialog so onClick can dismiss it after a choice.
        mContextMenuDialog = createExpirationDialog(mContext, bmOnCmis);

        RadioButton rRadioButton = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_never_button);
        RadioButton sRadioButton = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_specific_button);
        RadioButton wRadioButton = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_week_button);
        RadioButton mRadioButton = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_month_button);
        RadioButton yRadioButton = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_year_button);

        // CMIS content offers only never and a specific date.
        if (bmOnCmis) {
            wRadioButton.setVisibility(View.GONE);
            mRadioButton.setVisibility(View.GONE);
            yRadioButton.setVisibility(View.GONE);
        }

        rRadioButton.setOnClickListener(this);
        sRadioButton.setOnClickListener(this);
        wRadioButton.setOnClickListener(this);
        mRadioButton.setOnClickListener(this);
        yRadioButton.setOnClickListener(this);

        // The week, month and year tags are the Integer day counts that onClick casts back; never
        // and specific are handled by view id.
        rRadioButton.setTag(NEVER);
        sRadioButton.setTag(SPECIFIC);
        wRadioButton.setTag(7);
        mRadioButton.setTag(30);
        yRadioButton.setTag(365);

        // Never is preselected by default, specific when an expiry exists, and a preset when the
        // stored day count is exactly 7, 30 or 365; another count, such as 14, keeps specific
        // checked.
        RadioButton sel = rRadioButton;
        if (mExpiration != ExpirationOptions.NEVER && (mExpirationDate != null || mExpirationDays != null)) {
            sel = sRadioButton;
        }
        if (mExpirationDays != null) {
            if (mExpirationDays.equals("7")) {
                sel = wRadioButton;
            }
            if (mExpirationDays.equals("30")) {
                sel = mRadioButton;
            }
            if (mExpirationDays.equals("365")) {
                sel = yRadioButton;
            }
        }

        sel.setChecked(true);

        mContextMenuDialog.show();
    }

    /**
     * Lists the organization's workspace roles as radio buttons, leaving out administrators unless
     * bmWithAdminRole; the three built-in roles get localized labels, matched by UUID against the
     * singleton roles.
     */
    private void showRoleDialog() {
        mContextMenuDialog = new WDMenuDialog(mContext, R.layout.role_dialog);
        final RadioGroup rg = (RadioGroup) mContextMenuDialog.findViewById(R.id.radGroup1);
        int top = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

        for (ListOrganizationWorkspaceRolesResponseJson template: ValnoroSingleton.getWorkspaceRoles()) {
            if( (template.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) &&
                    (!bmWithAdminRole) ) {
                continue;
            }
            RadioButton radioButton = new RadioButton(mContext);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, top, 0, 0);
            radioButton.setLayoutParams(params);
            radioButton.setText(template.getName());
            if(template.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) {
                radioButton.setText(R.string.administrators);
            }else {
                if(template.getUuid().compareTo(ValnoroSingleton.getContributorWorkspaceRole().getUuid()) == 0) {
                    radioButton.setText(R.string.contributors);
                }
                if(template.getUuid().compareTo(ValnoroSingleton.getVisitorWorkspaceRole().getUuid()) == 0) {
                    radioButton.setText(R.string.visitors);
                }
            }
            radioButton.setTextColor(getResources().getColor(android.R.color.black));
            radioButton.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            radioButton.setTag(template);
            // The current role, matched by UUID, starts checked.
            radioButton.setChecked(mRole != null && template.getUuid().compareTo(mRole.getUuid()) == 0);
            rg.addView(radioButton);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ListOrganizationWorkspaceRolesResponseJson template = (ListOrganizationWorkspaceRolesResponseJson) view.getTag();
                    mRole = template;
                    showRole();
                    // The permission set is rebuilt for the new role only after a template has
                    // been chosen.
                    if (!bNewPermissionTemplate) {
                        updateEntityPermission(mCurrentTemplate);
                    }
                    if (mContextMenuDialog != null) {
                        mContextMenuDialog.dismiss();
                    }
                    // Choosing administrators resets template, expiration and watermark, then
                    // SetAdminPermission replaces the set just built with an all-YES one; the host
                    // was already notified by showRole above.
                    if (template.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) {
                        mCurrentTemplate = mTemplatesList.get(0);
                        mExpiration = ExpirationOptions.NEVER;
                        mExpirationDate = null;
                        mExpirationDays = null;
                        mWatermark = YesNoDefault.NO;
                        SetAdminPermission();
                    }
                }
            });
        }
        mContextMenuDialog.show();
    }

    /**
     * Every option is wired to onClick, but an option is made visible only when the template list
     * has its name and the enterprise type allows it; an option with no matching template keeps
     * its layout visibility and gets no tag.
     */
    private void showPermissionTemplatesDialog() {
        mContextMenuDialog = new WDMenuDialog(mContext, R.layout.permission_templates_dialog);

        LinearLayout fullAccess = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_full_access_button);
        LinearLayout fullAccessAll = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_button);
        LinearLayout downPrEdFull = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_button);
        LinearLayout downPrFull = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_print_button);
        LinearLayout downloadEditFull = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_button);
        LinearLayout downloadFull = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_button);
        LinearLayout viewPrint = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_view_print_button);
        LinearLayout view = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_view_button);
        LinearLayout spotlight = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button);
        LinearLayout noAccess = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_no_access_button);

        fullAccess.setOnClickListener(this);
        fullAccessAll.setOnClickListener(this);
        downPrEdFull.setOnClickListener(this);
        downPrFull.setOnClickListener(this);
        downloadEditFull.setOnClickListener(this);
        downloadFull.setOnClickListener(this);
        viewPrint.setOnClickListener(this);
        view.setOnClickListener(this);
        spotlight.setOnClickListener(this);
        noAccess.setOnClickListener(this);

        // Intent.toString includes the target component's class name, so no access is shown unless
        // that text contains PermittedAddGroupActivity's simple name.
        if (intent != null &&
                !intent.toString().contains(PermittedAddGroupActivity.class.getSimpleName())) {
            noAccess.setVisibility(View.VISIBLE);
        }

        // Names are matched case-insensitively. FULL_ACCESS shows for NO_PDF_CONVERTION, ES and
        // Enterprise; the CONTROLLED family only for ES and ES_Restricted; PRINT, ONLINE_VIEW and
        // SPOTLIGHT_VIEW for any type except NO_PDF_CONVERTION. The current template's label is
        // bolded unless the entity is revoked.
        for(PermissionTemplateResponseJson template : mTemplatesList) {

            if(template.getName().equalsIgnoreCase("FULL_ACCESS")) {
                if (mEnterpriseType == EnterpriseType.NO_PDF_CONVERTION || mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.Enterprise) {
                    fullAccess.setVisibility(View.VISIBLE);
                }
                fullAccess.setTag(template);

                // Full access alone also needs a template to have been chosen, so a new permission
                // showing the first template does not bold it.
                if(!mIsRevoked &&  mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName()) &&	!bNewPermissionTemplate) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_full_access_button_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("CONTROLLED_FULL")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted) {
                    fullAccessAll.setVisibility(View.VISIBLE);
                }
                fullAccessAll.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("CONTROLLED_PRINT_EDIT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted) {
                    downPrEdFull.setVisibility(View.VISIBLE);
                }
                downPrEdFull.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("CONTROLLED_EDIT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted) {
                    downloadEditFull.setVisibility(View.VISIBLE);
                }
                downloadEditFull.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("CONTROLLED_PRINT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted) {
                    downPrFull.setVisibility(View.VISIBLE);
                }
                downPrFull.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_print_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("CONTROLLED")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted) {
                    downloadFull.setVisibility(View.VISIBLE);
                }
                downloadFull.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("PRINT")) {
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    viewPrint.setVisibility(View.VISIBLE);
                }
                viewPrint.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_view_print_button_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("ONLINE_VIEW")) {
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    view.setVisibility(View.VISIBLE);
                }
                view.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_view_button_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            } else if(template.getName().equalsIgnoreCase("SPOTLIGHT_VIEW")) {
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    spotlight.setVisibility(View.VISIBLE);
                }
                spotlight.setTag(template);
                if(!mIsRevoked && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView) mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button_txt);
                    txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
                }
            }
        }
        // A revoked entity bolds the no-access option instead.
        if(mIsRevoked) {
            TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_no_access_button_txt);
            txt.setText(Html.fromHtml("<b>"+txt.getText()+"</b>"));
        }

        // Print-only mode trims the list to the print-capable options and removes no access.
        if (mIsPrintOnly) {

            downloadEditFull.setVisibility(View.GONE);
            downloadFull.setVisibility(View.GONE);

            viewPrint.setOnClickListener(this);
            view.setVisibility(View.GONE);
            spotlight.setVisibility(View.GONE);
            noAccess.setVisibility(View.GONE);
        }

        if (mHideNoAccess) {
            noAccess.setVisibility(View.GONE);
        }

        mContextMenuDialog.show();

    }

    /**
     * No expiry when the preferred entity has neither a date nor a day count; with no entity it
     * counts as never.
     */
    private boolean isNeverExpires() {
        if (mEntity != null) {
            return (mEntity.getExpirationDate() == null && mEntity.getExpirationDays() == null);
        } else if (mEntityAll != null) {
            return (mEntityAll.getExpirationDate() == null && mEntityAll.getExpirationDays() == null);
        } else {
            return true;
        }
    }

    private Date getExpirationDate() {
        if (mEntity != null) {
            return mEntity.getExpirationDate();
        } else if (mEntityAll != null) {
            return mEntityAll.getExpirationDate();
        } else {
            return null;
        }
    }

    private String getExpirationDays() {
        if (mEntity != null) {
            return mEntity.getExpirationDays();
        } else if (mEntityAll != null) {
            // The counting-room entity's day count is turned into text so both sources share the
            // String form kept in mExpirationDays.
            return mEntityAll.getExpirationDays() == null ? null : String.valueOf(mEntityAll.getExpirationDays());
        } else {
            return null;
        }
    }

    private boolean getWatermark() {
        if (mEntity != null) {
            if (mEntity.getIsWaterMark() == null) {
                return false;
            } else {
                // parseBoolean gives true only for "true" in any letter case, so any other text
                // reads as false.
                return Boolean.parseBoolean(mEntity.getIsWaterMark());
            }
        } else if (mEntityAll != null) {
            return mEntityAll.isPermissionWatermark();
        } else {
            return false;
        }
    }

    /**
     * Launches ManageGroupPermissionsActivity with the extras this fragment reads in onCreateView,
     * so the key names must stay in step with those reads. The account is stored under two keys
     * with the same value.
     */
    public static void startActivityForResult(
            ListPermittedGroupsActivity parent,
            Account activeAccount,
            AggregatedPermissionDetailsResponseJson entity,
            CountingRoomEntityJson enitityAll,
            FolderOrDocument fod,
            ArrayList<PermissionTemplateResponseJson> templatesList,
            EnterpriseType enterpriseType,
            int resultId,
            Integer room_id,
            String title) {

        Intent intent = new Intent(parent, ManageGroupPermissionsActivity.class);
        intent.putExtra("activeAccount", activeAccount);
        intent.putExtra("account", activeAccount);
        intent.putExtra("permission_entity", entity);
        intent.putExtra("permission_entity_all", enitityAll);
        intent.putExtra("document_details", fod);
        intent.putExtra("permission_templates_list", templatesList);
        intent.putExtra("enterprise_type", enterpriseType);
        intent.putExtra("room_id", room_id);
        intent.putExtra("title", title);

        parent.startActivityForResult(intent, resultId);
    }

    /**
     * Notifies the host before redrawing. A null role shows the select prompt; otherwise its name,
     * replaced by a localized label for the built-in roles. An administrator has all rights, so
     * the permission, expiration and watermark rows are hidden for it and shown for any other
     * role.
     */
    private void showRole() {
        listener.OnDetaildChanged();

        TextView role = ((TextView) thisFragment.findViewById(R.id.role_description));
        if(mRole == null) {
            role.setText(R.string.add_permitted_group_select);
        } else {
            role.setText(mRole.getName());
            if(mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) {
                role.setText(R.string.administrators);
            } else {
                if(mRole.getUuid().compareTo(ValnoroSingleton.getContributorWorkspaceRole().getUuid()) == 0) {
                    role.setText(R.string.contributors);
                }
                if(mRole.getUuid().compareTo(ValnoroSingleton.getVisitorWorkspaceRole().getUuid()) == 0) {
                    role.setText(R.string.visitors);
                }
            }
            LinearLayout permissionLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_permission);
            LinearLayout expirationLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_expiration);
            LinearLayout watermarkLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_watermark);

            boolean isAdmin = mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0 ? true : false;
            permissionLayout.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
            expirationLayout.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
            watermarkLayout.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        }
    }

    public PermissionSetJson getPermissionSet() {
        return mPermissionSet;
    }

    public PermissionTemplateNameRequest getTemplateName() {
        return mTemplateName;
    }

    public ListOrganizationWorkspaceRolesResponseJson getRole() {
        return mRole;
    }

    /**
     * True exactly when the role action icon is visible.
     */
    public boolean isRoleSeen() {
        return !(((ImageView) thisFragment.findViewById(R.id.role_actions)).getVisibility() != View.VISIBLE);
    }

    public boolean getIsRevoked() {
        return mIsRevoked;
    }

    /**
     * Returns the stored day count as a number, null when expiry is a fixed date only or never.
     */
    public Integer getPermissionExpirationDays() {
        if (mExpirationDays == null) {
            return null;
        } else {
            return Integer.parseInt(mExpirationDays);
        }
    }

    /**
     * Grants every right, with no expiration or comment field set; it does not notify the host.
     */
    private void SetAdminPermission() {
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

    /**
     * now is today at 00:00:01. The picker opens on the stored expiry date, or today when there is
     * none, and an expiry already in the past opens on today instead. The menu dialog is dismissed
     * first so only the picker is showing.
     */
    private void openDatePicker() {
        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 1);

        Date expiration = new Date();
        if (mExpirationDate != null) {
            expiration = new Date(mExpirationDate.getTime());
        }
        // Do not let the date to be before now
        c.setTime(expiration.before(now.getTime()) ? now.getTime(): expiration);

        if (mContextMenuDialog != null) {
            mContextMenuDialog.dismiss();
        }

        mDatePickerDialog =
                new DatePickerDialog(mContext, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        long minDate = now.getTime().getTime();
        mDatePickerDialog.getDatePicker().setMinDate(minDate);

        // getCalendarView throws UnsupportedOperationException when the picker is in calendar
        // mode, so failures are only logged and the dialog still opens. The calendar is moved to
        // its maximum date and then back to the selected one.
        try {
            CalendarView cv = mDatePickerDialog.getDatePicker().getCalendarView();
            long cvSelectedDate = cv.getDate();
            cv.setDate(cv.getMaxDate(), false, true);
            cv.setDate(cvSelectedDate, false, true);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        mDatePickerDialog.show();
    }

    /**
     * Stores the picked day as a fixed expiry at 23:59:59 local time and drops any day count.
     * DatePicker months start at 0, so day 5 in month 2 becomes "5 3 <year> 23:59:59". If that
     * moment has already passed, the picker is reopened and updateEntityPermission is not called;
     * a parse failure falls back to NEVER.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            view.updateDate(year, month, day);
            mExpiration = ExpirationOptions.SPECIFIC;
            String date = day + " " + (month + 1) + " " + year + " " + "23:59:59";
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d M yyyy HH:mm:ss");
                    mExpirationDate = dateFormat.parse(date);
                    mExpirationDays = null;
                if (System.currentTimeMillis() > mExpirationDate.getTime()) {
                    mDatePickerDialog.dismiss();
                    openDatePicker();
                    return;
                }
                } catch (ParseException e) {
                    mExpiration = ExpirationOptions.NEVER;
                    WDLog.getLog().printStackTrace(e);
                }

            updateEntityPermission(null);
            mDatePickerDialog.dismiss();
        }
    }

    /**
     * Returns null, which hides the comments row, when the server has no comments value or the
     * organization disables comments. An existing aggregated entity supplies its own flag, false
     * when absent; otherwise, including a counting-room-only entity, the organization's default is
     * used, which needs mUserDetails and its policy to be present.
     */
    private Boolean getComments() {
        if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) == null) {
            return null;
        } else if (mUserDetails != null &&
                mUserDetails.getOrganizationPolicyJson() != null &&
                mUserDetails.getOrganizationPolicyJson().getEnableComments() == Boolean.FALSE) {
            return null;
        } else if (mEntity != null) {
            if (mEntity.getAggregatedPermissions().getIsComment() == null) {
                return false;
            } else {
                return Boolean.parseBoolean(mEntity.getAggregatedPermissions().getIsComment());
            }
        } else {
            return mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue();
        }
    }

    /**
     * Shows only the expiration: role, permission, watermark, comments and the expiration label
     * are hidden when true. The role row also honors mShowRole, and comments stay hidden on
     * iManage either way.
     */
    public void setTimeOnly(boolean timeOnly) {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !timeOnly ? View.VISIBLE : View.GONE);
        thisFragment.findViewById(R.id.table_row_permission).setVisibility(timeOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(timeOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_comments).setVisibility(bOnIManage ? View.GONE : timeOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.expiration_label).setVisibility(timeOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Read by showPermissionTemplatesDialog to trim the options to the print-capable set.
     */
    public void setPrintOnly(boolean printOnly) {
        mIsPrintOnly = printOnly;
    }

    /**
     * Shows only the permission row; role, expiration, watermark, comments and the permission
     * label are hidden when true.
     */
    public void setPermissionsOnly(boolean permissionsOnly) {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !permissionsOnly ? View.VISIBLE : View.GONE);
        thisFragment.findViewById(R.id.table_row_expiration).setVisibility(permissionsOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(permissionsOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_comments).setVisibility(bOnIManage ? View.GONE : permissionsOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.permission_label).setVisibility(permissionsOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows only the comments row; the comments row itself is left as it is.
     */
    public void setCommentOnly(boolean commentOnly) {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !commentOnly ? View.VISIBLE : View.GONE);
        thisFragment.findViewById(R.id.table_row_permission).setVisibility(commentOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_expiration).setVisibility(commentOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(commentOnly ? View.GONE : View.VISIBLE);
        thisFragment.findViewById(R.id.permission_label).setVisibility(commentOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates both the stored flag and the switch; if onCreateView attached the switch listener, a
     * change fires it and rebuilds the set. Unboxing needs a non-null value.
     */
    public void setComment(Boolean commentsDefaultValue) {
        mComments = commentsDefaultValue;
        ((SwitchCompat) thisFragment.findViewById(R.id.permission_comments)).setChecked(mComments);
    }

    /**
     * A null count and a null date together mean NEVER; any other pair is SPECIFIC, and the
     * display prefers the count.
     */
    public void setExpirationDays(Integer expirationDays, Date expirationDate) {
        mExpirationDays = expirationDays == null ? null : String.valueOf(expirationDays);
        mExpirationDate = expirationDate;
        if (expirationDays == null && expirationDate == null) {
            mExpiration = ExpirationOptions.NEVER;
        } else {
            mExpiration = ExpirationOptions.SPECIFIC;
        }

        ShowCurrentExpiration();
    }

    /**
     * Forces comments on and locks the switch. The tint keeps the disabled thumb grey when
     * unchecked and the accent color when checked, so it still reads as on. mComments follows only
     * through the switch listener, when one was attached.
     */
    public void setCommentAlwaysOn() {
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        comments.setChecked(true);
        comments.setEnabled(false);
        int[][] states = new int[][] {new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked }};
        int[] colors = new int[] { Color.GRAY, getContext().getResources().getColor(R.color.accent_color)};
        DrawableCompat.setTintList(DrawableCompat.wrap(comments.getThumbDrawable()), new ColorStateList(states, colors));

    }

    public void setCommentAlwaysOff() {
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        comments.setChecked(false);
        comments.setEnabled(false);
        // Recording false here keeps setReadOnly(false) from enabling the switch again.
        mIsCommentsEnabled = comments.isEnabled();
    }

    public void hideRoleActions(boolean hideTableRow) {
        // Hides either the whole role row or just its action icon.
        thisFragment.findViewById(hideTableRow ? R.id.table_row_role : R.id.role_actions).setVisibility(View.GONE);
    }

    /**
     * Stores both a date and the count: with days 7, mExpirationDate is now plus 7 days and
     * mExpirationDays is "7". null means never.
     */
    public void updateExpTime(Integer days) {
        if (days == null) {
            mExpirationDate = null;
            mExpirationDays = null;
            mExpiration = ExpirationOptions.NEVER;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, days);
            mExpirationDate = c.getTime();
            mExpirationDays = String.valueOf(days);
            mExpiration = ExpirationOptions.SPECIFIC;
        }
        ShowCurrentExpiration();
    }

    public Date getSelectedExpirationDate() {
        return mExpirationDate;
    }

    public void hideNoAccess(boolean hideNoAccess) {
        // Read by showPermissionTemplatesDialog to hide the no-access option.
        mHideNoAccess = hideNoAccess;
    }

    /**
     * Applies the first template named FULL_ACCESS, matched case-insensitively, and optionally
     * hides the permission action so it cannot be changed; if the list has none, nothing is
     * applied.
     */
    private void setFullAccessOnly(boolean hideActions) {
        if (hideActions) {
            thisFragment.findViewById(R.id.permissions_actions).setVisibility(View.GONE);
        }
        for(PermissionTemplateResponseJson template : mTemplatesList) {
            if(template.getName().equalsIgnoreCase("FULL_ACCESS")) {
                mTemplateName = PermissionTemplateNameRequest.valueOf(template.getName());
                updateEntityPermission(template);
                break;
            }
        }
    }

    public void setFullAccessOnly() {
        setFullAccessOnly(true);
    }

    /**
     * Turning read-only on hides the three action icons and shows both switches disabled through
     * the colored helper; turning it off restores the visibilities and enabled states last
     * captured by saveButtonsState.
     */
    public void setReadOnly(boolean readOnly) {
        ImageView role = (ImageView) thisFragment.findViewById(R.id.role_actions);
        ImageView permission = (ImageView) thisFragment.findViewById(R.id.permissions_actions);
        ImageView expiration = (ImageView) thisFragment.findViewById(R.id.expiration_action);

        role.setVisibility(readOnly ? View.GONE : mIsRoleActionsShown);
        permission.setVisibility(readOnly ? View.GONE : mIsPermissionActionsShown);
        expiration.setVisibility(readOnly ? View.GONE : mIsExpirationActionsShown);

        SwitchCompat waterMark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        SwitchCompat comment = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);

        if (readOnly) {
            ValnoroUtils.showDisabledSwitchWithColor(waterMark, mContext);
            ValnoroUtils.showDisabledSwitchWithColor(comment, mContext);
        } else {
            waterMark.setEnabled(mIsWaterMarkEnabled);
            comment.setEnabled(mIsCommentsEnabled);
        }

        mIsReadOnlyState = readOnly;
    }

    /**
     * Skipped while read-only so the hidden, disabled state is not recorded as the one to restore.
     */
    public void saveButtonsState() {

        if (mIsReadOnlyState) {
            return;
        }
        ImageView role = (ImageView) thisFragment.findViewById(R.id.role_actions);
        ImageView permission = (ImageView) thisFragment.findViewById(R.id.permissions_actions);
        ImageView expiration = (ImageView) thisFragment.findViewById(R.id.expiration_action);
        SwitchCompat waterMark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        SwitchCompat comment = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);

        mIsRoleActionsShown = role.getVisibility();
        mIsPermissionActionsShown = permission.getVisibility();
        mIsExpirationActionsShown = expiration.getVisibility();
        mIsWaterMarkEnabled = waterMark.isEnabled();
        mIsCommentsEnabled = comment.isEnabled();
    }

    /**
     * Seeds a new group from workspace defaults, or from plain defaults when permissions is null.
     * Comments follow the default's flag, then the current mComments, then true.
     */
    public void setNewGroupDefaultValues(DefaultWorkspacePermissionsJson permissions) {
        SwitchCompat watermark = ((SwitchCompat) thisFragment.findViewById(R.id.permission_watermark));
        watermark.setChecked(
                permissions == null ? false : Boolean.TRUE.equals(permissions.getIsWatermark()));

        SwitchCompat comment = ((SwitchCompat) thisFragment.findViewById(R.id.permission_comments));
        comment.setChecked(
                (permissions != null && permissions.getIsComment() != null) ? permissions.getIsComment()
                        : (mComments != null) ? mComments : true);

        mWatermark =
                permissions == null ?
                        YesNoDefault.NO :
                        Boolean.TRUE.equals(permissions.getIsWatermark()) ?
                                YesNoDefault.YES :
                                YesNoDefault.NO;

        // Set Contributor by default
        mRole = ValnoroSingleton.getContributorWorkspaceRole();

        // The default's role name is matched case-insensitively against the server roles, with
        // "ADMINS" also matching "Administrators": a default of "administrators" matches the
        // server role "ADMINS". The three built-in names then override the loop with the singleton
        // roles.
        if (permissions != null && permissions.getRoomRole() != null) {
            for (ListOrganizationWorkspaceRolesResponseJson role : ValnoroSingleton.getWorkspaceRoles()) {
                String roleName = permissions.getRoomRole();
                String roleNameOnServer = role.getName();
                String diff = "ADMINS".equals(roleNameOnServer) ? "Administrators" : roleNameOnServer;

                if (roleName.equalsIgnoreCase(roleNameOnServer) ||
                        roleName.equalsIgnoreCase(diff) ) {
                    mRole = role;
                    break;
                }
            }

            if (permissions.getRoomRole().equalsIgnoreCase("Administrators")) {
                mRole = ValnoroSingleton.getAdminWorkspaceRole();
            }
            if (permissions.getRoomRole().equalsIgnoreCase("Contributors")) {
                mRole = ValnoroSingleton.getContributorWorkspaceRole();
            }
            if (permissions.getRoomRole().equalsIgnoreCase("visitors")) {
                mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            }
        }
        showRole();

        mExpiration = ExpirationOptions.NEVER;
        mExpirationDate = null;
        mExpirationDays = null;
        // A default day count uses the DEFAULT option rather than SPECIFIC, with no fixed date.
        if (permissions != null && permissions.getDefaultExpirationDays() != null) {
            mExpiration = ExpirationOptions.DEFAULT ;
            mExpirationDays = String.valueOf(permissions.getDefaultExpirationDays());
        }

        // A single STM document outside the share flow, or no defaults at all, gets full access
        // with the permission action still visible.
        if (!mIsShare && (mFod != null) && !mFod.isFolder() &&
                ValnoroUtils.isStmFile(mFod)) {
            setFullAccessOnly(false);
        } else if (permissions == null) {
            setFullAccessOnly(false);
        } else {
            // Otherwise the default rights are packed as text into a synthetic aggregated entity
            // so the template lookup used for existing entities finds the matching template;
            // String.valueOf turns a null flag into "null".
            AggregatedPermissionDetailsResponseJson aggregatedPermission = new AggregatedPermissionDetailsResponseJson();

            AggregatedPermissionTemplateJson aggregatedPermissionTemplate = new AggregatedPermissionTemplateJson();
            aggregatedPermissionTemplate.setCanCopy(String.valueOf(permissions.getCanCopy()));
            aggregatedPermissionTemplate.setCanDownloadOriginal(String.valueOf(permissions.getCanDownloadOriginal()));
            aggregatedPermissionTemplate.setCanDownloadProtected(String.valueOf(permissions.getCanDownloadProtected()));
            aggregatedPermissionTemplate.setCanEdit(String.valueOf(permissions.getCanEdit()));
            aggregatedPermissionTemplate.setCanPrint(String.valueOf(permissions.getCanPrint()));
            aggregatedPermissionTemplate.setIsProgrammaticAccess(String.valueOf(permissions.getIsProgrammaticAccess()));
            aggregatedPermissionTemplate.setIsSpotlight(String.valueOf(permissions.getIsSpotlight()));
            aggregatedPermission.setAggregatedPermissions(aggregatedPermissionTemplate);

            int permissionTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, aggregatedPermission);
            PermissionTemplateResponseJson permissionTemplate = mTemplatesList.get(permissionTemplateIndex);
            mTemplateName = PermissionTemplateNameRequest.valueOf(permissionTemplate.getName());
            updateEntityPermission(permissionTemplate);
        }

        // The buttons' state is captured after setup so later setReadOnly(false) calls restore it.
        saveButtonsState();
        showCurrentPermissionTemplate();
    }

    public void disableWaterMark() {
        SwitchCompat watermark = ((SwitchCompat) thisFragment.findViewById(R.id.permission_watermark));
        watermark.setEnabled(false);
    }

    /**
     * After this, null updates only redraw until a template is applied again.
     */
    public void resetPermissionSet() {
        mPermissionSet = null;
    }

    /**
     * Reports whether the permission row holds a usable template (mIsPermissionSelected), not
     * whether a role is chosen.
     */
    public boolean isRoleSelected() {
        return mIsPermissionSelected;
    }

    /**
     * Also remembered in mShowRole so the layout-mode setters keep the row hidden.
     */
    public void showRole(boolean show) {
        LinearLayout role = (LinearLayout) thisFragment.findViewById(R.id.table_row_role);
        role.setVisibility(show ? View.VISIBLE : View.GONE);
        mShowRole = show;
    }

    /**
     * Sets the visible admin defaults: role label, never expiry, watermark off and comments on. It
     * does not call updateEntityPermission directly, though the switch listeners fire when a
     * switch's state changes.
     */
    public void showAdminParams() {
        ((TextView)thisFragment.findViewById(R.id.role_description)).setText(R.string.administrators);
        mExpirationDays = null;
        mExpirationDate = null;
        mExpiration = ExpirationOptions.NEVER;
        mWatermark = YesNoDefault.NO;
        ((SwitchCompat)thisFragment.findViewById(R.id.permission_watermark)).setChecked(false);
        mComments = true;
        ((TextView) thisFragment.findViewById(R.id.permission_expiration)).setText(getString(R.string.permission_expiration_never));
        ((SwitchCompat)thisFragment.findViewById(R.id.permission_comments)).setChecked(mComments);
    }

    public void showReadOnlyNote(boolean show) {
        // Toggles the note row that marks the screen as read-only.
        thisFragment.findViewById(R.id.permissions_readonly_note).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
