/*
 * Lets a user view and change the permissions one recipient holds on one or more documents: access
 * template, expiration, who can view, watermark, comments, read confirmation, collaboration
 * uploads, annotations and whether recipients must sign in. A caller starts it through a static
 * startActivityForResult, which packs every setting into intent extras. onCreate unpacks them,
 * hides or locks rows according to server features, user abilities and document conversion
 * support, and then snapshots the starting values into the BK fields. Each change goes through
 * onClick or onCheckedChanged into updateEntityPermission or updateResultIntent, which redraw the
 * rows, refresh the result handed back to the caller and, when a permitted entity exists, send an
 * edit or revoke request on a background task. Turning recipient sign-in off resets the values to
 * full-access defaults and blocks touches; turning it back on restores the snapshot.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.SdsEditPermissionsJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every click and switch listener on this screen and in its menu dialogs is this instance; onClick
 * and onCheckedChanged dispatch on the view id.
 */
public class ManageSentPermissionsActivity extends AbstractBaseRoboSherlockFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    /**
     * The menu dialog currently open. The dialog-button branches of onClick dismiss it after
     * acting, so those branches rely on one of the show...Dialog methods having set it first.
     */
    private Dialog mContextMenuDialog = null;
    /**
     * The recipient and its current permission set, as passed in by the caller. Its revoked flag
     * is changed in place by the no-access and template buttons, and that flag decides whether a
     * save becomes a revoke or an edit request.
     */
    private EntityPermissionJson mEntity;
    /**
     * Cleared in onCreate when there is no permitted entity, because the requests need that
     * entity's address and type; changes then reach the caller only through the result intent.
     */
    private boolean mSaveAfterEachChange = true;
    /**
     * A NEVER option normally comes with a null date here, and showCurrentExpiration treats a null
     * date as never in either case; SPECIFIC carries an end-of-day date.
     */
    private Date mExpirationDate;
    private ExpirationOptions mExpiration;
    /**
     * The BK fields hold the values captured at the end of onCreate, or taken from the original
     * share permission, so that turning sign-in back on can undo the full-access reset.
     */
    private Date mExpirationDateBK;
    private ExpirationOptions mExpirationBK;
    private boolean mShowCollaboration = false;
    private boolean mAllowUploadNewVersions;
    private boolean mShowCollaborationBK;
    private boolean mAllowUploadNewVersionsBK;
    private boolean mRequireRecipientsSignIn = true;
    private boolean mSendFileAnnotations = true;
    private boolean mSendFileAnnotationsBK;
    /**
     * Null means the comments row is hidden because the feature or a permission for it is missing;
     * constructPermissionSetJson then sends NO.
     */
    private Boolean mComments;
    private Boolean mCommentsBK;
    private Boolean mNotifyRecipients = false;
    /**
     * Can become null in onCreate when read confirmation is unavailable;
     * updateRequireRecipientsSignIn treats null as unchecked.
     */
    private Boolean mReadConfirmation = false;
    private Boolean mReadConfirmationBK;
    /**
     * The caller's request to show the read-confirmation row. It only takes effect when the
     * feature is also available.
     */
    private boolean mShowReadConfimation;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * The documents the permission applies to. Requests use only the first entry's guid, and
     * onCreate casts every entry to WDFile.
     */
    private List<FolderOrDocument> mFodList;
    /**
     * Created lazily by updateResultIntent and kept for the rest of the screen's life.
     */
    private Intent mResultIntent = null;
    /**
     * Must hold at least one entry: index 0 is the starting template, and it is also the reset
     * target when sign-in is turned off or no document can be converted.
     */
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList;
    private PermissionTemplateResponseJson mCurrentTemplate;
    private PermissionTemplateResponseJson mCurrentTemplateBK;
    private Account mAccount;
    /**
     * Decides which template buttons showPermissionTemplatesDialog makes visible. onCreate also
     * forces NO_PDF_CONVERTION when no document can be converted.
     */
    public enum EnterpriseType {ES_Restricted, Enterprise, ES, NO_PDF_CONVERTION };
    private EnterpriseType mEnterpriseType;
    /**
     * -1 hides the grant-access row. The values 0, 1 and 2 are the radio choices: recipients only,
     * recipients' email domain and everyone.
     */
    private int mWhoCanView;
    private int mWhoCanViewBK;
    /**
     * String tags used for the expiration dialog's radio buttons.
     */
    private final String NEVER = "never";
    private final String SPECIFIC = "specific" ;
    private YesNoDefault mWatermark;
    private YesNoDefault mWatermarkBK;
    /**
     * Permission from the share being exchanged, when the caller sends one. Its expiration and
     * who-can-view replace the snapshot values that are restored when sign-in is re-enabled.
     */
    private PermissionsToUser mOriginalShareExchangePermission;
    /**
     * When true, the read-confirmation switch shows its value but stays disabled. The enabling
     * paths in showCurrentPermissionTemplate and onClick both skip it in that case.
     */
    private Boolean mAddRecipients = false;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        mContext = this;

        setContentView(R.layout.manage_permissions_layout);
        
        setTitle(R.string.manage_permissions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras there is nothing to edit, so the screen closes at once. Every read of
        // extras below assumes they are present.
        Intent startIntent = getIntent();
        if (startIntent.getExtras() == null) {
            finish();
            return;
        }

        // The keys and casts must match what startActivityForResult puts in the intent.
        mEntity = (EntityPermissionJson)startIntent.getExtras().get("permission_entity");
        mFodList = (List<FolderOrDocument>) startIntent.getExtras().get("document_list");
        mAccount = (Account)startIntent.getExtras().get("account");
        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>)startIntent.getExtras().get("permission_templates_list");
        // The screen starts from the first template; further down it is replaced when the entity's
        // permissions match a template.
        mCurrentTemplate = mTemplatesList.get(0);
        mEnterpriseType = (EnterpriseType)startIntent.getExtras().get("enterprise_type");
        // -1 is the default when the key is absent. Only a value of 0 or more shows the row and
        // wires its edit icon.
        mWhoCanView = (Integer)startIntent.getExtras().getInt("who_can_view", -1);
        if (mWhoCanView >= 0) {
            showWhoCanView();
            ImageView iv = (ImageView) findViewById(R.id.permissions_grant_access_actions);
            iv.setOnClickListener(this);
        }

        // A permission counts as never expiring if it says so or if it has no date; otherwise its
        // stored date is kept as SPECIFIC.
        if (mEntity.getPermissions().getNeverExpires() || mEntity.getPermissions().getExpirationDate() == null) {
            mExpiration  = ExpirationOptions.NEVER;
            mExpirationDate = null;
        } else {
            mExpiration = ExpirationOptions.SPECIFIC;
            mExpirationDate = mEntity.getPermissions().getExpirationDate();
        }

        showCurrentExpiration();

        SwitchCompat sb = (SwitchCompat)findViewById(R.id.permission_comments);
        // User data comes from the cache-only client. Any failure leaves it null, and a null value
        // hides both the comments row and the read-confirmation row below.
        UserDataJson userData = null;
        try {
            ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(this,getValnoRoAPIClient().getAccount());
            userData = wdApiManager.getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            //unexpected exception
        }
        // Comments are offered only if the server reports the feature, user data loaded, the
        // user's abilities enable comments, and the organization policy flag is the Boolean.TRUE
        // instance. Otherwise mComments stays null.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) == null || userData == null || userData.getAbilities() == null || !userData.getAbilities().isEnableComments() || userData.getOrganizationPolicyJson().getEnableComments() != Boolean.TRUE) {
            mComments = null;
            findViewById(R.id.table_row_comments).setVisibility(View.GONE);
        } else {
            // The listener is attached after the initial setChecked, so loading the stored value
            // does not fire onCheckedChanged and does not start a save.
            mComments = mEntity.getPermissions().isComment();
            sb.setChecked(mComments);
            sb.setOnCheckedChangeListener(ManageSentPermissionsActivity.this);
        }

        // Null means read confirmation is not available. Otherwise this holds the exchange
        // policy's read-confirm-by-default value, which is used as the fallback for the extras
        // below.
        Boolean showShowReadConfirmation = null;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) == null 
                || userData == null || userData.getAbilities() == null
                || !userData.getAbilities().isEnableReadConfirmation() || !userData.getAbilities().getExchangesPolicy().isEnableReadConfirmation()) {
            showShowReadConfirmation = null;
        } else {
            showShowReadConfirmation = userData.getAbilities().getExchangesPolicy().isReadConfirmByDefault();
        }
        // Whenever the computed fallback is null, unboxing it for the getBoolean default throws
        // NullPointerException at the first call, before any of the four assignments. The catch
        // then leaves the show flag, notify and add-recipients at their field defaults and sets
        // the value to null.
        try {
            mShowReadConfimation = startIntent.getExtras().getBoolean("showReadConfirmation",showShowReadConfirmation);
            mReadConfirmation = startIntent.getExtras().getBoolean("readConfirmationValue",showShowReadConfirmation);
            mNotifyRecipients = startIntent.getExtras().getBoolean("notify_recipients",false);
            mAddRecipients = startIntent.getExtras().getBoolean("add_recipients",false);
        }catch (NullPointerException e) {
            mReadConfirmation = showShowReadConfirmation;
        }
        SwitchCompat read = (SwitchCompat)findViewById(R.id.permission_read_confirmation);
        
        // When adding recipients, the switch shows the value but is disabled. The colour list
        // tints its thumb grey when unchecked and the accent colour when checked.
        if (mAddRecipients) {
            read.setChecked(mReadConfirmation);
            read.setEnabled(false);
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked}, // unchecked
                    new int[] {android.R.attr.state_checked}, // checked
            };
            
            int[] colors = new int[] {
                    Color.GRAY,
                    getResources().getColor(R.color.accent_color)
            };
            // Tint the thumb of the disabled switch
            Drawable thumbDrawable = read.getThumbDrawable();
            thumbDrawable = DrawableCompat.wrap(thumbDrawable);
            DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, colors));
        } else {
            // Outside add-recipients, the row appears only when the caller asked for it and the
            // feature is available; only then is the listener attached.
            if (!mShowReadConfimation || showShowReadConfirmation == null) {
                findViewById(R.id.table_row_read_confirmation).setVisibility(View.GONE);
            } else {
                read.setChecked(mReadConfirmation);
                read.setOnCheckedChangeListener(this);
            }
        }

        // The watermark starts from the entity's flag. Its listener is attached after setChecked,
        // so loading does not trigger a save.
        mWatermark = (mEntity.getPermissions().getWatermark() ) ? YesNoDefault.YES : YesNoDefault.NO;
        SwitchCompat watermark = (SwitchCompat)findViewById(R.id.permission_watermark);
        watermark.setChecked(mWatermark == YesNoDefault.YES);
        watermark.setOnCheckedChangeListener(this);

        // Stays null when the caller did not send the key; startActivityForResult always puts it,
        // possibly as null.
        mOriginalShareExchangePermission = startIntent.getExtras().containsKey("original_share_exchange_permission") ? (PermissionsToUser) startIntent.getExtras().get("original_share_exchange_permission") : null;
        
        // The collaboration row is made visible only on request, and its switch changes only the
        // result intent.
        mShowCollaboration = startIntent.getExtras().getBoolean("showCollaboration", false);
        if (mShowCollaboration) {
            mAllowUploadNewVersions = startIntent.getExtras().getBoolean("collaboration", false);
            SwitchCompat allowUpload = (SwitchCompat) findViewById(R.id.permission_allow_upload);
            allowUpload.setChecked(mAllowUploadNewVersions);
            allowUpload.setOnCheckedChangeListener(this);
            LinearLayout rowCollaboration = (LinearLayout) findViewById(R.id.table_row_allow_upload);
            rowCollaboration.setVisibility(View.VISIBLE);
        }
        
        // The annotations row appears only on request. Its switch may be shown disabled, but it
        // keeps the value from the extras.
        if(startIntent.getExtras().getBoolean("ShowSendFileAnnotations", false) ){
            boolean enableSendFileAnnotations =  startIntent.getExtras().getBoolean("EnableSendFileAnnotations", false);
            mSendFileAnnotations = startIntent.getExtras().getBoolean("SendFileAnnotations", true);
            startIntent.putExtra("EnableSendFileAnnotations", enableSendFileAnnotations);
            LinearLayout rowSendAnnotations= (LinearLayout) findViewById(R.id.table_SendWithAnnotations);
            rowSendAnnotations.setVisibility(View.VISIBLE);
            SwitchCompat allowSendAnnotations = (SwitchCompat) findViewById(R.id.cbSendWithAnnotations);
            allowSendAnnotations.setChecked(mSendFileAnnotations);
            allowSendAnnotations.setEnabled(enableSendFileAnnotations);
            allowSendAnnotations.setOnCheckedChangeListener(this);
        }

        TextView entityName = (TextView) findViewById(R.id.entity_name);
        // Without a permitted entity there is no one to address requests to, so the name row is
        // hidden and saving after each change is turned off.
        if (mEntity.getPermittedEntity() == null) {
            LinearLayout parent = (LinearLayout) entityName.getParent();
            parent.setVisibility(View.GONE);
            mSaveAfterEachChange = false;
        } else {
            String name = mEntity.getPermittedEntity().getName();
            // The address is shown when the name is null or empty.
            entityName.setText(name == null || name.isEmpty() ? mEntity.getPermittedEntity().getAddress() : name);

            ImageView icon = (ImageView)findViewById(R.id.entity_icon);
            icon.setImageResource(ValnoroUtils.getIconForEntityType(mEntity.getPermittedEntity().getEntityType()));
        }

        final TextView permissionDescription = (TextView)findViewById(R.id.permission_description);

        ImageView actionIcon = (ImageView)findViewById(R.id.expiration_action);
        // A negative index means the permissions match no template. In that case, as for revoked
        // permissions, the expiration action is hidden, the watermark switch is disabled and the
        // first template stays current.
        int idx = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntity.getPermissions());
        if (idx < 0 || mEntity.getPermissions().getRevoked()) {
            actionIcon.setVisibility(View.GONE);
            watermark.setEnabled(false);
        } else {
            mCurrentTemplate = mTemplatesList.get(idx);
            showCurrentPermissionTemplate();
        }
        actionIcon.setOnClickListener(this);

        ImageView actionsIcon = (ImageView)findViewById(R.id.permissions_actions);
        // Scans the documents until one is convertible; a viewable image counts as convertible.
        // For example, if the first file is unsupported and the second is a viewable image, the
        // loop stops at the second with VIEWABLE. An empty list, or a list of unsupported files
        // only, leaves NOT_SUPPORTED.
        String pdfConverterStatus = "NOT_SUPPORTED";
        for (FolderOrDocument fod : mFodList) {
            pdfConverterStatus = ValnoroUtils.getPdfConversionStatus((WDFile) fod);
            if (((WDFile) fod).isViewableImage()){
                pdfConverterStatus = "VIEWABLE";
            }
            if ("NOT_SUPPORTED".compareToIgnoreCase(pdfConverterStatus) != 0) {
                break;
            }
        }
        //Start of - if conversion of the file is not supported, disable Watermarking and Read Confirmation
        if ("NOT_SUPPORTED".compareToIgnoreCase(pdfConverterStatus) == 0) {
            // Greys the labels, forces watermark and read confirmation off and unclickable, and
            // switches to the NO_PDF_CONVERTION template set with the first template. Listeners
            // may already be attached, so unchecking a switch that was on runs onCheckedChanged,
            // and with auto-save on that sends an edit request.
            LinearLayout fullAccessOnlyNote = (LinearLayout)findViewById(R.id.full_access_only_note);
            TextView permission_label = (TextView)findViewById(R.id.permission_label);
            SwitchCompat wm = (SwitchCompat)findViewById(R.id.permission_watermark);
            fullAccessOnlyNote.setVisibility(View.VISIBLE);
            permission_label.setTextColor(getResources().getColor(R.color.note_gray));
            permissionDescription.setTextColor(getResources().getColor(R.color.note_gray));
            wm.setTextColor(getResources().getColor(R.color.note_gray));
            watermark.setChecked(false);
            watermark.setClickable(false);

            read.setTextColor(getResources().getColor(R.color.note_gray));
            read.setChecked(false);
            read.setClickable(false);
            
            mEnterpriseType = EnterpriseType.NO_PDF_CONVERTION;
            mCurrentTemplate = mTemplatesList.get(0);
            showCurrentPermissionTemplate();
        }
        //End of - if conversion of the file is not supported, disable Watermarking and Read Confirmation

        mWhoCanViewBK = mWhoCanView;
        // This snapshot is taken after every forced change above, so re-enabling sign-in restores
        // the adjusted starting state rather than the raw extras.
        mShowCollaborationBK = mShowCollaboration;
        mAllowUploadNewVersionsBK = mAllowUploadNewVersions;
        mCurrentTemplateBK = mCurrentTemplate;
        mSendFileAnnotationsBK = mSendFileAnnotations;
        mWatermarkBK = mWatermark;
        mExpirationBK = mExpiration;
        mExpirationDateBK = mExpirationDate;
        mCommentsBK = mComments;
        mReadConfirmationBK = mReadConfirmation;
        if (mOriginalShareExchangePermission != null) {
            // With an original share permission, the expiration and who-can-view snapshots come
            // from it instead, using the same never-or-no-date rule as for the entity.
            mExpirationBK = mOriginalShareExchangePermission.getNeverExpires() == false && mOriginalShareExchangePermission.getExpirationDate() != null ? ExpirationOptions.SPECIFIC : ExpirationOptions.NEVER;
            mExpirationDateBK = mExpirationBK != ExpirationOptions.NEVER ? mOriginalShareExchangePermission.getExpirationDate() : null;
            mWhoCanViewBK = mOriginalShareExchangePermission.getWhoCanView();
        }
        // The listener is attached before setChecked. If this call changes the switch state,
        // onCheckedChanged immediately runs updateRequireRecipientsSignIn, which either restores
        // the snapshot or applies the full-access reset.
        if(startIntent.getExtras().getBoolean("ShowRequireRecipientsSignIn", false) ){
            mRequireRecipientsSignIn = startIntent.getExtras().getBoolean("RequireRecipientsSignIn", true);
            SwitchCompat cbSimpleShare = (SwitchCompat) findViewById(R.id.cbSimpleShare);
            cbSimpleShare.setOnCheckedChangeListener(this);
            cbSimpleShare.setChecked(mRequireRecipientsSignIn);
            cbSimpleShare.setVisibility(View.VISIBLE);
        }

        actionsIcon.setOnClickListener(this);
    }
    
    /**
     * Shortcut for a single document. It wraps the document in a list and passes defaults that
     * hide the collaboration, sign-in and annotation rows, require sign-in, and set read
     * confirmation, notify and add-recipients to false.
     */
    public static void startActivityForResult(Activity activity,
                                              Account account,
                                              EntityPermissionJson entity,
                                              FolderOrDocument fod,
                                              ArrayList<PermissionTemplateResponseJson> templates,
                                              EnterpriseType enterpriseType,
                                              int who_can_view,
                                              int resultCode){
        List<FolderOrDocument> fodList = new ArrayList<FolderOrDocument>();
        fodList.add(fod);
        startActivityForResult(activity,account,entity,fodList,templates,enterpriseType,who_can_view, resultCode , false, false, false, true, false, false, false, null, false, false, false, false);
    }

    /**
     * Packs every argument into the intent under the keys onCreate reads and starts the screen.
     * The parameter named resultCode is passed to Activity.startActivityForResult as the request
     * code.
     */
    public static void startActivityForResult(Activity activity,
                                              Account account,
                                              EntityPermissionJson entity,
                                              List<FolderOrDocument> fod,
                                              ArrayList<PermissionTemplateResponseJson> templates,
                                              EnterpriseType enterpriseType,
                                              int who_can_view,
                                              int resultCode,
                                              boolean showCollaboration,
                                              boolean collaboration,
                                              boolean ShowRequireRecipientsSignIn,
                                              boolean RequireRecipientsSignIn,
                                              boolean ShowSendFileAnnotations,
                                              boolean SendFileAnnotations,
                                              boolean EnableSendFileAnnotations,
                                              PermissionsToUser originalSharePermission,
                                              Boolean showReadConfirmation,
                                              Boolean readConfirmationValue,
                                              Boolean notify_recipients,
                                              Boolean addRecipients){
        
        // Cached user data is read here as well. If it fails, the error is logged and null is sent
        // under user_details.
        UserDataJson userData;
        try {
            ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            userData = wdApiManager.getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            userData =null;
        }
        Intent intent = new Intent(activity, ManageSentPermissionsActivity.class);            
        intent.putExtra("activeAccount", account);
        intent.putExtra("account", account);
        intent.putExtra("permission_entity", entity);
        // The list goes in as a Serializable extra, so its runtime class must implement
        // Serializable or this cast throws.
        intent.putExtra("document_list", (Serializable) fod);
        intent.putExtra("permission_templates_list", templates);
        intent.putExtra("enterprise_type", enterpriseType);
        intent.putExtra("who_can_view", who_can_view);
        intent.putExtra("showCollaboration", showCollaboration);
        intent.putExtra("collaboration", collaboration);
        intent.putExtra("ShowRequireRecipientsSignIn", ShowRequireRecipientsSignIn);
        intent.putExtra("RequireRecipientsSignIn", RequireRecipientsSignIn);
        intent.putExtra("ShowSendFileAnnotations", ShowSendFileAnnotations);
        intent.putExtra("SendFileAnnotations", SendFileAnnotations);
        intent.putExtra("EnableSendFileAnnotations", EnableSendFileAnnotations);
        intent.putExtra("original_share_exchange_permission",originalSharePermission);
        intent.putExtra("readConfirmationValue", readConfirmationValue);
        intent.putExtra("showReadConfirmation", showReadConfirmation);
        intent.putExtra("notify_recipients", notify_recipients);
        intent.putExtra("add_recipients", addRecipients);
        intent.putExtra("user_details", userData); 
        activity.startActivityForResult(intent, resultCode);
    }
    
    /**
     * Redraws the grant-access row from mWhoCanView. A negative value hides it; 1 shows the domain
     * text, 2 shows everyone, and 0 or any other value shows recipients only.
     */
    private void showWhoCanView() {
        LinearLayout grantAccess = (LinearLayout)findViewById(R.id.grant_access);
        if (this.mWhoCanView < 0) {
            grantAccess.setVisibility(View.GONE);
            return;
        }
        grantAccess.setVisibility(View.VISIBLE);

        int strId = R.string.permission_who_can_view_recipients_only;
        switch (mWhoCanView) {
            case 1:
                strId = R.string.permission_who_can_view_recipients_domain;
                break;
            case 2:
                strId = R.string.permission_who_can_view_everyone;
                break;
        }

        TextView txtAccess = (TextView) findViewById(R.id.permission_grant_access);
        txtAccess.setText(strId);
    }

    /**
     * Shows never when the option is NEVER or no date is set; otherwise it shows the date in the
     * device locale's medium date format.
     */
    private void showCurrentExpiration() {
        TextView expirationTextView = (TextView) findViewById(R.id.permission_expiration);
        if (mExpiration == ExpirationOptions.NEVER || mExpirationDate == null) {
            expirationTextView.setText(getString(R.string.permission_expiration_never));
        } else {
            java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(this);
            String formattedDate = dateFormat.format(mExpirationDate);
            expirationTextView.setText(formattedDate);
        }
    }
    
    /**
     * Picks the status icon and text. Revoked gives grey with no access, and a date already past
     * gives grey with expired. Otherwise it shows the template name and re-enables the controls:
     * green when both protected and original download are allowed, orange when only protected
     * download is, and red when protected download is not allowed.
     */
    private void showCurrentPermissionTemplate() {
        ImageView permissionIcon = (ImageView)findViewById(R.id.permission_icon);
        final TextView permissionDescription = (TextView)findViewById(R.id.permission_description);

        if (mEntity.getPermissions().getRevoked()) {
            permissionIcon.setImageResource(R.drawable.grey);
            permissionDescription.setText(getString(R.string.permission_no_access));
        } else {
            Date now = new Date();
            // The date is compared with the moment of the call, so a date that passes while the
            // screen is open shows as expired only at the next redraw.
            if (mExpirationDate != null && mExpirationDate.before(now))  {
                permissionIcon.setImageResource(R.drawable.grey);
                permissionDescription.setText(getString(R.string.permission_expiration_expired));
            } else {
                SwitchCompat wm = (SwitchCompat)findViewById(R.id.permission_watermark);
                SwitchCompat sb = (SwitchCompat)findViewById(R.id.permission_comments);
                SwitchCompat read = (SwitchCompat)findViewById(R.id.permission_read_confirmation);

                ImageView iv = (ImageView)findViewById(R.id.expiration_action);
                iv.setVisibility(View.VISIBLE);
                wm.setEnabled(true);
                sb.setEnabled(true);
                // The read switch stays locked while adding recipients.
                if (!mAddRecipients) {
                    read.setEnabled(true);
                }

                permissionDescription.setText(mCurrentTemplate.getDisplayedName());
                if (mCurrentTemplate.isCanDownloadProtected()) {
                    if (mCurrentTemplate.isCanDownloadOriginal()) {
                        permissionIcon.setImageResource(R.drawable.green);
                    } else {
                        permissionIcon.setImageResource(R.drawable.orange);
                    }
                } else {
                    permissionIcon.setImageResource(R.drawable.red);
                }
            }
        }
    }
   
    /**
     * The up arrow just closes the screen; any result already set by updateResultIntent is what
     * the caller receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshContent() {
        // Nothing to do
    }

    /**
     * Dispatches for the edit icons on the screen and for the buttons of whichever menu dialog is
     * open. Dialog branches apply the choice, pass through updateEntityPermission and then dismiss
     * mContextMenuDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permissions_actions:
                showPermissionTemplatesDialog();
                break;

            case R.id.permissions_grant_access_actions:
                showGrantAccessDialog();
                break;

            case R.id.expiration_action:
                showPermissionExpirationDialog();
                break;

            case R.id.everyone_button:
            case R.id.recipients_only_button:
            case R.id.recipients_email_domain_button:
                // The tag is 0, 1 or 2, as set in showGrantAccessDialog.
                mWhoCanView = (Integer)v.getTag();
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            case R.id.permission_no_access_button:
                // Revocation is recorded on the entity itself. updateEntityPermission then sees
                // the flag and passes a null set, which makes EditPermissions send a revoke
                // instead of an edit.
                mEntity.getPermissions().setRevoked(true);
                ImageView actionIcon = (ImageView) findViewById(R.id.expiration_action);
                actionIcon.setVisibility(View.GONE);
                SwitchCompat wm = (SwitchCompat)findViewById(R.id.permission_watermark);
                SwitchCompat sb = (SwitchCompat)findViewById(R.id.permission_comments);
                SwitchCompat read = (SwitchCompat)findViewById(R.id.permission_read_confirmation);
                wm.setEnabled(false);
                sb.setEnabled(false);
                read.setEnabled(false);
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            case R.id.permission_full_access_button:
            case R.id.permission_download_protected_edit_copy_print_button:
            case R.id.permission_download_protected_edit_print_button:
            case R.id.permission_download_protected_edit_button:
            case R.id.permission_download_protected_button:
            case R.id.permission_view_print_button:
            case R.id.permission_view_button:
            case R.id.permission_download_protected_print_button:
            case R.id.permission_spotlight_view_button:
                // The tag is the template object attached in showPermissionTemplatesDialog.
                // Clearing the revoked flag makes the next save an edit again.
                mEntity.getPermissions().setRevoked(false);
                ImageView iv = (ImageView)findViewById(R.id.expiration_action);
                iv.setVisibility(View.VISIBLE);

                wm = (SwitchCompat)findViewById(R.id.permission_watermark);
                wm.setEnabled(true);
                sb = (SwitchCompat)findViewById(R.id.permission_comments);
                sb.setEnabled(true);
                read = (SwitchCompat)findViewById(R.id.permission_read_confirmation);
                if(!mAddRecipients)
                    read.setEnabled(true);
                updateEntityPermission((PermissionTemplateResponseJson)v.getTag());
                mContextMenuDialog.dismiss();
                break;

            case R.id.expiration_never_button:
                mExpiration = ExpirationOptions.NEVER;
                mExpirationDate = null;
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            case R.id.expiration_week_button:
            case R.id.expiration_month_button:
            case R.id.expiration_year_button:
                // The tag is 7, 30 or 365 days, and the result is the end of that day. For
                // example, pressing the week button at 10:00 gives the date seven days ahead at
                // 23:59:59; milliseconds are left as they were.
                int days = (Integer)v.getTag();
                mExpiration = ExpirationOptions.SPECIFIC;
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, days);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                mExpirationDate = new Date(calendar.getTimeInMillis());
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            case R.id.expiration_specific_button:
                // The picker opens on the current expiration date, or today if there is none, but
                // never earlier than today at 00:00:01, which is also the earliest date it
                // accepts.
                calendar = Calendar.getInstance();
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.setTime(new Date());
                minCalendar.set(Calendar.HOUR_OF_DAY, 0);
                minCalendar.set(Calendar.MINUTE, 0);
                minCalendar.set(Calendar.SECOND, 1);
                Date calendarDate = new Date();
                if (mExpirationDate != null) {
                    calendarDate = new Date(mExpirationDate.getTime());
                }
                if (calendarDate.before(minCalendar.getTime()))
                    calendarDate = minCalendar.getTime();
                calendar.setTime(calendarDate);

                // The picker reports the chosen day to PickDate, which builds and saves the
                // expiration.
                mDatePickerDialog = new DatePickerDialog(this, new PickDate(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                mContextMenuDialog.dismiss();

                final long time = minCalendar.getTime().getTime();
                // time - Today 00:00:01
                mDatePickerDialog.getDatePicker().setMinDate(time);
                // Moves the embedded calendar view to its maximum date and back to its current
                // date without animation. Any exception is only logged, and the dialog is shown
                // regardless.
                try {
                    CalendarView cv = mDatePickerDialog.getDatePicker().getCalendarView();
                    long curTime = cv.getDate();
                    cv.setDate(cv.getMaxDate(),false,true);
                    cv.setDate(curTime,false,true);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                mDatePickerDialog.show();

                break;
        }
    }

    /**
     * Turns the picked day into a SPECIFIC expiration at 23:59:59 and saves it through
     * updateEntityPermission.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            picker.updateDate(year, month, day);

            mExpiration = ExpirationOptions.SPECIFIC;
            // The picker's month is zero-based, hence the +1. Day 5 of month index 0 gives "5 1
            // <year> 23:59:59", which is parsed in the default time zone.
            String s = ""+day+" "+(month + 1)+" "+year+" 23:59:59";
            SimpleDateFormat sdfDate = new SimpleDateFormat("d M yyyy HH:mm:ss");

            try {
                mExpirationDate = sdfDate.parse(s);
            } catch (ParseException e1) {
                mExpiration = ExpirationOptions.NEVER;
                WDLog.getLog().printStackTrace(e1);
            }

            updateEntityPermission(null);
            mDatePickerDialog.dismiss();
        }
    }

    /**
     * Sends the change for the first document and the current permitted entity off the UI thread.
     * A missing or null parameter means revoke; anything else means an edit with that permission
     * set. Each call to updateEntityPermission starts its own task.
     */
    private class EditPermissions extends AsyncTask<PermissionSetJson, String, Boolean> {

        @Override
        protected Boolean doInBackground(PermissionSetJson... permissionSetJson) {
            // The request uses the account from the intent, not the base class's current client.
            ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(ManageSentPermissionsActivity.this, mAccount);

            // Stays false if the SDK throws, so onPostExecute shows the error toast.
            Boolean result = Boolean.FALSE;
            String guid = mFodList.get(0).getGuid();
            
            if (permissionSetJson.length == 0 || permissionSetJson[0] == null) {
                try {
                    SdsRevokePermissionsJson revokePermissionsJson = new SdsRevokePermissionsJson();

                    Set<String> set  = new HashSet<String>();
                    set.add(guid);
                    revokePermissionsJson.setDocumentGuids(set);
                    List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<PermittedEntityFromUserJson>();

                    PermittedEntityFromUserJson fromUserJson = new PermittedEntityFromUserJson();
                    fromUserJson.setAddress(mEntity.getPermittedEntity().getAddress());
                    fromUserJson.setEntityType(mEntity.getPermittedEntity().getEntityType());

                    permittedEntities.add(fromUserJson);
                    revokePermissionsJson.setPermittedEntities(permittedEntities);
                    // Only the listed entity is revoked, not every entity on the document.
                    revokePermissionsJson.setRevokeAllEntities(false);

                    // The result is true only when the server reports full success.
                    result = wdApiManager.getWebOnlyApiClient().revokePermissions(revokePermissionsJson).isFullSuccess();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            else {
                try {
                    SdsEditPermissionsJson editPermissions = new SdsEditPermissionsJson();

                    Set<String> set  = new HashSet<String>();
                    set.add(guid);
                    editPermissions.setDocumentGuids(set);
                    // Only the listed entity's permissions change, not those of other entities on
                    // the document.
                    editPermissions.setEditAllEntities(false);
                    List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<PermittedEntityFromUserJson>();

                    PermittedEntityFromUserJson fromUserJson = new PermittedEntityFromUserJson();
                    fromUserJson.setAddress(mEntity.getPermittedEntity().getAddress());
                    fromUserJson.setEntityType(mEntity.getPermittedEntity().getEntityType());
                    permittedEntities.add(fromUserJson);
                    editPermissions.setPermittedEntities(permittedEntities);

                    editPermissions.setPermissionSet(permissionSetJson[0]);
                    result = wdApiManager.getWebOnlyApiClient().editPermissions(editPermissions).isFullSuccess();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A rejected or failed change is reported, so the screen does not pass it off as saved.
            if (!result) {
                Toast.makeText(ManageSentPermissionsActivity.this, R.string.unknown_error_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the permission set sent to the server and returned to the caller. Each template flag
     * is mapped to YES or NO, and the current expiration, watermark and comments are added; a null
     * mComments maps to NO. Read confirmation is not part of the set; it travels only in the
     * result intent.
     */
    private PermissionSetJson constructPermissionSetJson() {
        PermissionSetJson permissionSetJson = new PermissionSetJson();
        permissionSetJson.setCopy(mCurrentTemplate.isCanCopy() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setDownloadControlled((mCurrentTemplate.isCanDownloadProtected()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setDownloadOriginal((mCurrentTemplate.isCanDownloadOriginal()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setEdit((mCurrentTemplate.isCanEdit()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setExpiration(mExpiration);
        permissionSetJson.setExpirationDate(mExpirationDate);
        permissionSetJson.setPrint((mCurrentTemplate.isCanPrint()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setProgrammaticAccess((mCurrentTemplate.isProgrammaticAccess()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setSpotlight((mCurrentTemplate.isSpotlight()) ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSetJson.setWatermark(mWatermark);
        permissionSetJson.setComment((mComments != null && (mComments || mComments == Boolean.TRUE)) ? YesNoDefault.YES : YesNoDefault.NO);
        return permissionSetJson;
    }

    /**
     * Central path for permission changes. A non-null template replaces the current one; null
     * keeps it. The rows are then redrawn and the result intent refreshed, and with auto-save on a
     * background request starts. Revoked permissions send a null set, which EditPermissions turns
     * into a revoke.
     */
    private void updateEntityPermission(PermissionTemplateResponseJson permissionTemplate) {
        if (permissionTemplate != null) {
            mCurrentTemplate = permissionTemplate;
        }
        showCurrentPermissionTemplate();
        showCurrentExpiration();
        showWhoCanView();

        updateResultIntent();
        if (mSaveAfterEachChange) {
            PermissionSetJson permissionSetJson = null;

            if (mEntity.getPermissions().getRevoked() == false) {
                permissionSetJson = constructPermissionSetJson();
            }

            EditPermissions editPermissions = new EditPermissions();
            // The task runs asynchronously, so the screen does not wait for the server; a failure
            // only shows a toast later.
            editPermissions.execute(permissionSetJson);
        }
    }
    
    /**
     * Applies the sign-in switch. On, it restores the snapshot and shows the template action; off,
     * it hides the action and resets the values. It sends no request itself, but setChecked on
     * switches with listeners runs onCheckedChanged whenever their state changes. For watermark,
     * comments and read confirmation, that goes through updateEntityPermission and may save.
     * Touches on the details area are blocked while sign-in is off.
     */
    private void updateRequireRecipientsSignIn() {
        ImageView actionsIcon = (ImageView)findViewById(R.id.permissions_actions);
        actionsIcon.setVisibility( mRequireRecipientsSignIn ? View.VISIBLE :View.INVISIBLE);
        if(mRequireRecipientsSignIn){
            mWhoCanView = mWhoCanViewBK;
            mShowCollaboration = mShowCollaborationBK;
            mAllowUploadNewVersions = mAllowUploadNewVersionsBK;
            mCurrentTemplate = mCurrentTemplateBK;
            mSendFileAnnotations = mSendFileAnnotationsBK;
            mWatermark = mWatermarkBK;
            mExpiration = mExpirationBK;
            mExpirationDate = mExpirationDateBK;
            mComments = mCommentsBK;
            mReadConfirmation = mReadConfirmationBK;
        }else{
            // no sign-in required: reset to full access defaults
            ImageView icon = (ImageView) findViewById(R.id.permission_icon);
            icon.setImageResource(R.drawable.green);
            TextView description = (TextView) findViewById(R.id.permission_description);
            description.setText(R.string.permission_full_access);
            mCurrentTemplate = mTemplatesList.get(0);
            mExpirationDate = null;
            mExpiration = ExpirationOptions.NEVER;
            mWatermark = YesNoDefault.NO;
            mAllowUploadNewVersions = false;
            // 2 is the everyone choice in showWhoCanView.
            mWhoCanView = 2;
            mSendFileAnnotations = false;
            mComments = false;
            mReadConfirmation = false;
        }
        showCurrentPermissionTemplate();
        showCurrentExpiration();
        showWhoCanView();
        ((SwitchCompat)findViewById(R.id.permission_allow_upload)).setChecked(mAllowUploadNewVersions);
        ((SwitchCompat)findViewById(R.id.permission_watermark)).setChecked(mWatermark == YesNoDefault.YES);
        ((SwitchCompat)findViewById(R.id.permission_comments)).setChecked(mComments != null && (mComments || mComments == Boolean.TRUE));
        ((SwitchCompat)findViewById(R.id.cbSendWithAnnotations)).setChecked(mSendFileAnnotations);
        updateResultIntent();
        ((SwitchCompat)findViewById(R.id.permission_read_confirmation)).setChecked(mReadConfirmation != null && (mReadConfirmation.booleanValue() == true ));
        // Rows get a disabled-looking border while sign-in is off and the normal one while it is
        // on.
        int background = mRequireRecipientsSignIn ? R.drawable.bottom_border :R.drawable.bottom_border_disable;
        findViewById(R.id.table_row_read_confirmation).setBackgroundResource(background);
        findViewById(R.id.table_row_expiration).setBackgroundResource(background);
        findViewById(R.id.table_row_watermark).setBackgroundResource(background);
        findViewById(R.id.grant_access).setBackgroundResource(background);
        findViewById(R.id.table_row_comments).setBackgroundResource(background);
        findViewById(R.id.table_row_allow_upload).setBackgroundResource(background);
        findViewById(R.id.table_SendWithAnnotations).setBackgroundResource(background);
        findViewById(R.id.table_row_read_confirmation).setBackgroundResource(background);
        findViewById(R.id.permissions_layout).setBackgroundResource(background);
        // Passing true blocks touches on the whole details tree; false lets them through again.
        disableView((LinearLayout) findViewById(R.id.permission_details),!mRequireRecipientsSignIn);
    }

    /**
     * Upload and annotation toggles only update the result intent. Watermark, comments and read
     * confirmation go through updateEntityPermission and may be saved at once. The sign-in switch
     * applies the reset or the restore.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.permission_allow_upload:
                mAllowUploadNewVersions = buttonView.isChecked();
                updateResultIntent();
                break;
            case R.id.cbSendWithAnnotations:
                mSendFileAnnotations = buttonView.isChecked();
                updateResultIntent();
                break;
            case R.id.permission_watermark:
                mWatermark = buttonView.isChecked() ? YesNoDefault.YES : YesNoDefault.NO;
                updateEntityPermission(null);
                break;
            case R.id.permission_comments:
                mComments = buttonView.isChecked();
                updateEntityPermission(null);
                break;
            case R.id.permission_read_confirmation:
                mReadConfirmation = buttonView.isChecked();
                updateEntityPermission(null);
                break;
            case R.id.cbSimpleShare:
                mRequireRecipientsSignIn =  buttonView.isChecked();
                updateRequireRecipientsSignIn();
                break;
        }
    }

    /**
     * The intent is created and registered with setResult(RESULT_OK) on first use, and later calls
     * only overwrite extras on that same object. So after the first change the caller gets
     * RESULT_OK, even if the user leaves with the up arrow.
     */
    private void updateResultIntent() {
        if (mResultIntent == null) {
            mResultIntent = new Intent();
            setResult(RESULT_OK, mResultIntent);
        }
        mResultIntent.putExtra("who_can_view", mWhoCanView);
        mResultIntent.putExtra("showCollaboration", mShowCollaboration);
        mResultIntent.putExtra("collaboration", mAllowUploadNewVersions);

        // Under permission_entity the caller receives a PermissionSetJson, not the
        // EntityPermissionJson it passed in under the same key.
        mResultIntent.putExtra("permission_entity", constructPermissionSetJson());
        mResultIntent.putExtra("RequireRecipientsSignIn", mRequireRecipientsSignIn);
        mResultIntent.putExtra("SendFileAnnotations", mSendFileAnnotations);
        mResultIntent.putExtra("ReadFileConfirmation", mReadConfirmation);
        
    }

    /**
     * Recursively installs, on the view and every descendant, a touch listener that returns
     * bDisable. True consumes each touch, so nothing below reacts; false lets touches pass on. Any
     * touch listener already on those views is replaced.
     */
    public static void disableView(View view, final boolean bDisable) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bDisable;
            }
        });
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                disableView(parent.getChildAt(i),bDisable);
            }
        }
    }

    /**
     * Builds the who-can-view dialog with three radio rows, in the order recipients only, email
     * domain and everyone, using the ids that onClick handles.
     */
    private Dialog createGrantAccessDialog(Context context) {
        Dialog menuDialog = new WDMenuDialog(context,R.layout.permission_grant_access_dialog);
        RadioGroup radioGroup = (RadioGroup)menuDialog.findViewById(R.id.radGroup1);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Converts a 10 dp top margin to pixels with rounding: at density 2.0 that is 10*2+0.5 =
        // 20.5, which truncates to 20.
        final float scale = context.getResources().getDisplayMetrics().density;
        layoutParams.setMargins(0, (int) (10 * scale + 0.5f), 0, 0);

        GroupPermissionsDetailsFragment.addRadio(context, radioGroup, layoutParams,R.string.permission_who_can_view_recipients_only, R.id.recipients_only_button);
        GroupPermissionsDetailsFragment.addRadio(context, radioGroup, layoutParams, R.string.permission_who_can_view_recipients_domain, R.id.recipients_email_domain_button);
        GroupPermissionsDetailsFragment.addRadio(context, radioGroup, layoutParams, R.string.permission_who_can_view_everyone, R.id.everyone_button);

        return menuDialog;
    }

    /**
     * A new dialog is built on each call and stored in mContextMenuDialog, so onClick dismisses
     * this one.
     */
    private void showGrantAccessDialog() {
        mContextMenuDialog = createGrantAccessDialog(mContext);

        RadioButton recipientsOnlyRb = (RadioButton)mContextMenuDialog.findViewById(R.id.recipients_only_button);
        RadioButton emailDomainRb = (RadioButton)mContextMenuDialog.findViewById(R.id.recipients_email_domain_button);
        RadioButton everyoneRb = (RadioButton)mContextMenuDialog.findViewById(R.id.everyone_button);

        recipientsOnlyRb.setOnClickListener(this);
        emailDomainRb.setOnClickListener(this);
        everyoneRb.setOnClickListener(this);


        // The tags are the mWhoCanView values that onClick copies back.
        recipientsOnlyRb.setTag(0);
        emailDomainRb.setTag(1);
        everyoneRb.setTag(2);

        // Any value outside 0 to 2 preselects recipients only.
        RadioButton checked = recipientsOnlyRb;
        switch (mWhoCanView) {
            case 0:
                checked = recipientsOnlyRb;
                break;
            case 1:
                checked = emailDomainRb;
                break;
            case 2:
                checked = everyoneRb;
                break;
        }

        checked.setChecked(true);

        mContextMenuDialog.show();
    }

    /**
     * Opens the expiration dialog with all five options wired to onClick and preselects the option
     * that matches the current expiration.
     */
    private void showPermissionExpirationDialog() {
        mContextMenuDialog = GroupPermissionsDetailsFragment.createExpirationDialog(mContext, false);

        RadioButton neverRb = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_never_button);
        RadioButton specificRb = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_specific_button);
        RadioButton weekRb = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_week_button);
        RadioButton monthRb = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_month_button);
        RadioButton yearRb = (RadioButton)mContextMenuDialog.findViewById(R.id.expiration_year_button);


        neverRb.setOnClickListener(this);
        specificRb.setOnClickListener(this);
        weekRb.setOnClickListener(this);
        monthRb.setOnClickListener(this);
        yearRb.setOnClickListener(this);

        neverRb.setTag(NEVER);
        neverRb.setTag(SPECIFIC);
        // Day counts that onClick reads back to build an end-of-day date.
        weekRb.setTag(7);
        monthRb.setTag(30);
        yearRb.setTag(365);

        RadioButton checked = neverRb;
        // The whole days left decide the preselection, truncated toward zero. For example, if week
        // is chosen at 10:00 and the dialog is reopened right away, about 7 days and 14 hours
        // remain, so days is 7 and week is checked; reopened the next day, days is 6 and specific
        // is checked.
        if (mExpiration != ExpirationOptions.NEVER && mExpirationDate != null) {
            int days;
            Date now = new Date();
            long diff = mExpirationDate.getTime() - now.getTime();

            days = (int)(diff / (1000 * 60 * 60 * 24));

            checked = specificRb;
            if (days == 7)
                checked = weekRb;
            if (days == 30)
                checked = monthRb;
            if (days == 365)
                checked = yearRb;
        }
        checked.setChecked(true);
        mContextMenuDialog.show();
    }

    /**
     * Opens the template menu. Each template whose name matches a button, ignoring case, becomes
     * that button's tag for onClick and makes the button visible when the enterprise type allows
     * it. Its label is bolded when it is the current template and the permission is not revoked.
     * Templates whose names match no button are skipped.
     */
    private void showPermissionTemplatesDialog() {
        mContextMenuDialog = new WDMenuDialog(mContext,R.layout.permission_templates_dialog);

        LinearLayout fullAccessButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_full_access_button);
        LinearLayout downloadProtectedEditCopyPrintButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_button);
        LinearLayout downloadProtectedEditPrintButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_button);
        LinearLayout downloadProtectedPrintButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_download_protected_print_button);
        LinearLayout downloadProtectedEditButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_button);
        LinearLayout downloadProtectedButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_download_protected_button);
        LinearLayout viewPrintButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_view_print_button);
        LinearLayout viewButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_view_button);
        LinearLayout spotlightButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button);
        LinearLayout noAccessButton = (LinearLayout)mContextMenuDialog.findViewById(R.id.permission_no_access_button);

        fullAccessButton.setOnClickListener(this);
        downloadProtectedEditCopyPrintButton.setOnClickListener(this);
        downloadProtectedEditPrintButton.setOnClickListener(this);
        downloadProtectedEditButton.setOnClickListener(this);
        downloadProtectedButton.setOnClickListener(this);
        downloadProtectedPrintButton.setOnClickListener(this);
        viewPrintButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        spotlightButton.setOnClickListener(this);
        noAccessButton.setOnClickListener(this);

        // The no-access choice is made visible here only when the grant-access row is hidden, that
        // is, when mWhoCanView is below 0.
        if (mWhoCanView < 0) {
            noAccessButton.setVisibility(View.VISIBLE);
        }

        boolean bRevoked = mEntity.getPermissions().getRevoked();

        for (PermissionTemplateResponseJson putTemplate : mTemplatesList) {

            if (putTemplate.getName().equalsIgnoreCase("FULL_ACCESS")) {
                // Full access is offered for NO_PDF_CONVERTION, ES and Enterprise.
                if(mEnterpriseType == EnterpriseType.NO_PDF_CONVERTION || mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.Enterprise){
                    fullAccessButton.setVisibility(View.VISIBLE);
                }

                fullAccessButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate != null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_full_access_button_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("CONTROLLED_FULL")) {
                // The controlled templates, here and in the next four branches, are offered only
                // for ES and ES_Restricted.
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted){
                    downloadProtectedEditCopyPrintButton.setVisibility(View.VISIBLE);
                }

                downloadProtectedEditCopyPrintButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }

            } else if (putTemplate.getName().equalsIgnoreCase("CONTROLLED_PRINT_EDIT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted){
                    downloadProtectedEditPrintButton.setVisibility(View.VISIBLE);
                }

                downloadProtectedEditPrintButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("CONTROLLED_EDIT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted){
                    downloadProtectedEditButton.setVisibility(View.VISIBLE);
                }

                downloadProtectedEditButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("CONTROLLED_PRINT")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted){
                    downloadProtectedPrintButton.setVisibility(View.VISIBLE);
                }

                downloadProtectedPrintButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_download_protected_print_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }

            } else if (putTemplate.getName().equalsIgnoreCase("CONTROLLED")) {
                if(mEnterpriseType == EnterpriseType.ES || mEnterpriseType == EnterpriseType.ES_Restricted){
                    downloadProtectedButton.setVisibility(View.VISIBLE);
                }

                downloadProtectedButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_download_protected_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("PRINT")) {
                // Print, online view and spotlight are offered for every type except
                // NO_PDF_CONVERTION.
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION){
                    viewPrintButton.setVisibility(View.VISIBLE);
                }

                viewPrintButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_view_print_button_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("ONLINE_VIEW")) {
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION){
                    viewButton.setVisibility(View.VISIBLE);
                }

                viewButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_view_button_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            } else if (putTemplate.getName().equalsIgnoreCase("SPOTLIGHT_VIEW")) {
                if(mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION){
                    spotlightButton.setVisibility(View.VISIBLE);
                }

                spotlightButton.setTag(putTemplate);

                if (!bRevoked && mCurrentTemplate!= null && putTemplate.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button_txt);
                    String bold = "<b>" + txt.getText() + "</b>";
                    txt.setText(Html.fromHtml(bold));
                }
            }
        }

        // When the permission is revoked, no template label was bolded above, and the no-access
        // label is bolded instead.
        if (bRevoked) {
            TextView txt = (TextView)mContextMenuDialog.findViewById(R.id.permission_no_access_button_txt);
            String bold = "<b>" + txt.getText() + "</b>";
            txt.setText(Html.fromHtml(bold));
        }

        mContextMenuDialog.show();
    }
}
