/*
 * Composes the sending or sharing of documents to recipients. Static starters check the network
 * and file types, then pack the choice into Intent extras, or into the singleton's temp storage
 * for a document list, and the activity reads them back, builds the form and posts the request.
 * onCreate only fixes the mode and asks for the contacts permission; init() runs from the
 * permission callbacks, so every view-dependent step, including the title set in onResume, waits
 * for it. The share button turns the To field's chips, read by getAddresses, into email,
 * distribution-list and directory-group lists, then uploads local files through UploadManager,
 * sends or shares one server document with SendShareDocument, copies several documents through
 * sendMultipleFiles, or shares a sent item's annotations. mCurrentShareExchangePermission is
 * filled from cached and fetched templates, replaced by the permissions dialog result, and read by
 * the send and upload paths.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.valnoro.android.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.adapter.HelpAddUserExpandableAdapter;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.GroupChipTextWatcher;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.AnnotationUser;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.OrganizationPolicy.ShareState;
import com.valnoro.android.model.OrganizationSyncPolicy;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.pdf.viewer.v2.PageAnnotationCache;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CopyMultipleDocumentsToExchangeAsyncJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;
import com.valnoro.api.sdk.json.DocumentIdentifierJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.GetPathInfoJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.ShareDocumentAnnotationJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity which handles the sharing and sending of documents, ie: the composer dialog.
 */
public class ComposerActivity extends AbstractBaseRoboSherlockFragmentActivity implements AutoCompleteBaseAdapter.IDataLoaded {

    /**
     * Intent extra keys that initShareModeUseAutoComplete and setBundleValues read back.
     * DOCUMENT_LIST is different: startComposerActivityForMultipleFiles stores the document list
     * under it in the singleton's temp storage instead of the Intent, and setBundleValues removes
     * it from there.
     */
    public static final String DOCUMENT_LIST = "DOCUMENT_LIST";
    public static final String USER_DETAILS = "USER_DETAILS";
    public static final String SPECIAL_TEXT_MODE = "SPECIAL_TEXT_MODE";
    public static final String DOC_NAME = "DOC_NAME";
    public static final String DOC_CONTENT_TYPE = "DOC_CONTENT_TYPE";
    public static final String UPLOAD_FILE_URI = "UPLOAD_FILE_URI";
    public static final String CREATED_FILE_ATTACHED = "CREATED_FILE_ATTACHED";
    public static final String SIMPLE_SENT_STATUS = "SIMPLE_SENT_STATUS";
    public static final String DOC_ENC_KEY = "DOC_ENC_KEY";
    public static final String UPLOAD_LIST_FILES_URI = "UPLOAD_LIST_FILES_URI";


    /**
     * COMPOSER_MODE_KEY carries ComposerMode.ordinal() and is decoded with
     * ComposerMode.values()[ordinal], so reordering the enum constants changes which mode an
     * already built Intent selects.
     */
    public static final String COMPOSER_MODE_KEY = "COMPOSER_MODE";
    public static final String WORKSPACE_TYPE = "WORKSPACE_TYPE";
    public static final String ROOM_ORG_POLICY = "ROOM_ORG_POLICY";
    public static final String EXCHANGES_POLICY = "EXCHANGES_POLICY";
    public static final String DOCUMENT_DETAILS = "document_details";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String DOC_GUID = "DOC_GUID";
    public static final String HAS_ANNOTATIONS = "HAS_ANNOTATIONS";

    /**
     * Set only in initShareModeUseAutoComplete from the USER_DETAILS extra;
     * getUnsupportedFilesAndImagesMsg dereferences it for its exchange and workspace policies.
     */
    private UserDataJson mUserDetails;
    private FolderOrDocument mDocument;
    private List<FolderOrDocument> mDocumentList;
    private String mDocName;
    private String mDocContentType;
    /**
     * mUploadFileUri is the single local file to upload, and mUploadFilesUri the list when more
     * than one was handed over. A non-empty mUploadFileEncKey selects the encrypted upload and
     * makes cancelling delete the local file.
     */
    private Uri mUploadFileUri;
    private String mUploadFileEncKey;
    private ArrayList<Uri> mUploadFilesUri;
    private String mDocumentGUID;
    private boolean mHasAnnotations;
    /**
     * FORWARD is chosen by the starters when the current user is the sender of the item; it
     * changes the title, the subject and the read-confirmation note.
     */
    private ComposerSpecialTextMode mSpecialText;
    private boolean mCreatedFileAttached;
    private boolean mIsSimpleSend;
    /**
     * True only in send mode, when the SIMPLE_SHARING server value is "true" and the exchange
     * policy enables simple sharing; it lets recipients open without sign-in.
     */
    private boolean mAllowSimpleShare;
    private String mUserEmail = "";
    /**
     * Becomes true once init() has run; onResume checks it because the first onResume comes before
     * the permission callback has inflated any views.
     */
    private boolean permissionChecked = false;

    private ImageView mPermissionsIcon;
    private TextView mPermissionsDescription;

    private EditText mBody;
    private EditText mSubject;
    private SwitchCompat mNotifyRecipientsSwitch;
    protected String mRoomId;

    private RadioButton mAdminOnlyRadio;
    private RadioButton mAllPermittedRadio;

    private OrganizationPolicy mRoomOrgPolicy;
    /**
     * In share mode, taken from the organization policy's use-auto-complete flag; it selects the
     * email adapter instead of the group adapter and decides which help popup list is shown.
     */
    private boolean mShareModeUseAutoComplete;
    private OrganizationPolicyJson mUserDataOrgPolicy;
    private String mSimpleSendSubject;
    private OrganizationWorkspacesPolicyJson mWorkspacePolicy;
    private OrganizationExchangePolicyJson mExchangesPolicy;
    private Consts.WorkspaceType mWorkSpaceType;

    //view defined in layout
    private MultiAutoCompleteTextView mToAutoComplete;
    private ImageButton mHelpAddUserButton;
    protected Button mCancelButton;
    protected Button mShareButton;

    private String mDefaultSubject;

    protected HelpAddUserDialog mListPopup;
    private List<PermissionTemplateResponseJson> mPermissionsTemplatesList;
    private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType;
    /**
     * The current permission is what gets sent and what the dialog edits. The original keeps the
     * template-derived defaults so the dialog can reseed from them when recipients need no
     * sign-in.
     */
    private PermissionsToUser mCurrentShareExchangePermission;
    private PermissionsToUser mOriginalShareExchangePermission;
    private OrganizationSyncPolicy mSyncPolicy;

    private SimpleSpanTokenizer mSimpleTokenizer;
    private BaseChipTextWatcher mChipWatcher;
    /**
     * Set in setCheckedTextListeners for a document id the CMIS check accepts when the user has no
     * annotations; in share mode the share click then refuses with an error.
     */
    private boolean m_bIsShareCmisWithNoAnnotations = false;

    private boolean isCellular = false;
    protected boolean mAnnotationsChecked = false;
    /**
     * The SendShareDocument for a single server document; cleanUp cancels it if it is still
     * running when the activity is destroyed.
     */
    protected AsyncTask<Void, Void, Boolean> mApiCallTask;
    private ImageView mPermissionsActions;
    /**
     * These three flags are passed to the permissions dialog; mSendFileAnnotations is also sent
     * with the request, and CheckAnnotationsExistTask and setCheckedTextListeners overwrite them.
     */
    private boolean mShowSendFileAnnotations = true;
    private boolean mSendFileAnnotations = false;
    private boolean mEnableSendFileAnnotations = true;
    private LinearLayout mPermissionsLayout;
    protected boolean mListDataLoaded = false;
    protected AlertDialog mAlertDialog;
    protected AlertDialog mAlertDialogClose;
    /**
     * False means simple sending with no recipient sign-in; it picks the subject text, the
     * full-access permission preset and the open-to-anyone request flag.
     */
    private boolean mRequireRecipientsSignIn = true;
    private boolean mbCollaboration;
    /**
     * Indexes into mPermissionsTemplatesList; a negative value means no template matched the
     * current permission, and the dialog and the full-access link checks then skip the template.
     */
    private int mDefaultTemplateIndex;
    private int mTemplateIndex;
    private boolean mDefaultExchangeWatermark = true;
    private boolean mSkipAnnotations = false;
    protected IButtonEnabler mShareButtonEnabler;
    /**
     * Monitor and flag pairing the contacts load with the task in
     * performActionAfterPermissionGranted; the flag lets a load that finishes before the wait
     * starts still be seen.
     */
    private final Object mAdapterDataLoadedWait = new Object();
    private boolean mAdapterDataLoaded = false;

    /**
     * FORWARD marks a resend of an item the user sent; NONE covers every other send or share.
     */
    public enum ComposerSpecialTextMode{
        FORWARD,
        NONE
    }

    /**
     * Transported by ordinal in the Intent; UNDEFINED is the fallback when the extra is missing.
     */
    public enum ComposerMode{
        SEND_MODE,
        SHARE_MODE,
        UNDEFINED
    }

    //values were filled up in initShareModeUseAutoComplete()
    private ComposerMode mShareMode = ComposerMode.UNDEFINED;
    /**
     * Static so the starters can record which list activity opened the composer;
     * shareAnnotationsFromSentItems shows toasts on it after this activity finishes, and the
     * new-file paths reset its dialog state.
     */
    public static AbstractBaseListActivity mCallingActivity;
    /**
     * NO_ERROR marks that SendShareDocument has chosen no message resource. EMAIL, DISTRIBUTION
     * and ACTIVE_DIRECTORY are the positions of the three lists that getAddresses returns.
     */
    public static final int NO_ERROR = -1;
    public static final int EMAIL = 0;
    public static final int DISTRIBUTION = 1;
    public static final int ACTIVE_DIRECTORY = 2;
    public static final int PERMISSIONS_REQUEST_CODE = 1212;
    /**
     * Null until the policy check in setBundleValues or the permissions dialog sets it; the code
     * that must tolerate null compares it with Boolean.TRUE.equals.
     */
    private Boolean mReadConfirmation = null;
    private boolean mReadConfirmationWasRequired = false;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass is given an extra flag; everything that needs views is left to init(),
        // which runs only after the permission callback.
        super.onCreate(savedInstanceState, true);
        initShareModeUseAutoComplete();
        // The callbacks below run init() when their param is null and reload contacts when it is
        // not; this call passes no param, while the help button passes 0.
        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0);
    }

    /**
     * Reads the mode and user data before any views exist. In share mode it sets
     * mShareModeUseAutoComplete from the organization policy flag, but only when the user data,
     * its policy and that flag are all present; otherwise the field keeps false. It assumes the
     * Intent has extras.
     */
    private void initShareModeUseAutoComplete() {
        Bundle extras = getIntent().getExtras();
        mShareMode = ComposerMode.values()[extras.getInt(COMPOSER_MODE_KEY , ComposerMode.UNDEFINED.ordinal())];
        if(extras.containsKey(USER_DETAILS) && mShareMode == ComposerMode.SHARE_MODE){
            UserDataJson ud = (UserDataJson) extras.getSerializable(USER_DETAILS);
            if(ud != null && ud.getOrganizationPolicyJson() != null && ud.getOrganizationPolicyJson().getUseAutoComplete() != null){
                mShareModeUseAutoComplete = true;
                if(mShareMode == ComposerMode.SHARE_MODE){
                    mShareModeUseAutoComplete = ud.getOrganizationPolicyJson().getUseAutoComplete();
                }

            }
        }
        if (extras.containsKey(USER_DETAILS)) {
            mUserDetails = (UserDataJson) extras.getSerializable(USER_DETAILS);
        }

    }

    @Override
    protected void performActionAfterPermissionDenied(int requestCode, final Integer param) {
        if (param!=null)
            return;
        performActionAfterPermissionGranted(requestCode, param);
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode, final Integer param) {
        // A non-null param means the user pressed the help button: contacts are reloaded with that
        // param, and the popup opens once the adapter reports the data or the wait times out.
        if (param != null) {

            new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected void onPreExecute(){
                    super.onPreExecute();
                    // The flag is cleared under the lock before the loader starts, so a true left
                    // from an earlier load cannot let the background wait pass before this load
                    // ends.
                    synchronized (mAdapterDataLoadedWait){
                        mAdapterDataLoaded = false;
                    }
                    if (mToAutoCompleteAdapter!=null)
                        mToAutoCompleteAdapter.initLoader(param);
                }
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        synchronized (mAdapterDataLoadedWait){
                            // wait() releases the lock while it waits, and adapterDataLoaded must
                            // hold the same lock to call notify(). A load that ended before this
                            // wait starts has set mAdapterDataLoaded, so the wait is skipped.
                            if (!mAdapterDataLoaded) {
                                // Waits at most 10000 ms; after a timeout the task still returns
                                // true, so the popup opens with whatever the adapter holds by
                                // then.
                                mAdapterDataLoadedWait.wait(10000);
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait returns false, and onPostExecute then leaves the
                        // popup closed.
                        return false;
                    }
                    return true;
                }
                @Override
                protected void onPostExecute(Boolean result){
                    super.onPostExecute(result);
                    // doClick touches views, so it runs here on the UI thread and not in
                    // doInBackground.
                    if (result)
                        doClick();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows
            // behind it instead of being consumed here.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Both dialogs are created once and reused: mAlertDialog by postAlertMessageString,
            // mAlertDialogClose by createYesNoDialog, which swaps its buttons and text on each
            // call.
            mAlertDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok,
                    null).create();
            mAlertDialogClose = new AlertDialog.Builder(this).create();
            mShareButtonEnabler = new ButtonEnabler();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // init() must come before permissionChecked is set, and onResume is called by hand
            // because the system onResume has already passed without setting the title.
            init();
            permissionChecked = true;
            onResume();
        }
    }

    /**
     * Called when the annotation question is settled: from CheckAnnotationsExistTask, from init
     * when annotations are skipped, and from initAutoComplete in share mode with autocomplete. It
     * only ever enables the button; if no recipients exist yet, ButtonEnabler.chipAdded enables it
     * later, which it does only once mAnnotationsChecked is true.
     */
    public void annotationsChecked(){
        mAnnotationsChecked = true;
        boolean bFieldsOk = dataFilledOut(false);
        if(bFieldsOk){
            mShareButton.setEnabled(true);
        }
    }

    /**
     * The steps depend on their order. setBundleValues fills the fields that setViews reads,
     * setViews inflates the layout and finds the notify switch that attachTextViews uses,
     * attachTextViews builds the default subjects that the template code compares against, and
     * initActionButtons creates mShareButton before checkAnnotations disables it.
     */
    protected void init() {

        boolean sendMode;

        setBundleValues();

        setViews();

        setFileNameIcon();

        attachTextViews();

        initPermissionsTemplates();

        initActionButtons();

        sendMode = mShareMode == ComposerMode.SEND_MODE;

        // An empty name passes, which is the case for document lists; a non-empty name that
        // ValnoroUtils.fileNameIsOK rejects ends the activity with a toast before anything is
        // sent.
        if(TextUtils.isEmpty(mDocName) || ValnoroUtils.fileNameIsOK(mDocName)){
           //do nothing
        } else {
            Toast.makeText(this, getString(R.string.upload_error_filename), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Used when the caller reported no annotations and the document carries no annotation
        // records of its own; it asks the server whether any user annotated the document.
        if(!mSkipAnnotations && !mHasAnnotations && mDocument != null && (mDocument.getAnnotationsList()== null ||
                mDocument.getAnnotationsList().getAnnotationRecordJsons()==null ||
                mDocument.getAnnotationsList().getAnnotationRecordJsons().isEmpty())){
            try {
                // get() makes the calling thread wait for the task's result, so init does not go
                // on until the annotation users are known.
                List<AnnotationUser> users = (List<AnnotationUser>) new ViewerFragment.GetAnnotationUsersTask(getValnoRoAPIClient(),
                                                                                       mDocument.getGuid()).execute().get();
                mHasAnnotations = users != null && users.size() > 0;
            }
            catch (Exception e) {
                // On any failure mHasAnnotations stays false, and setCheckedTextListeners then
                // hides the send-annotations option.
                WDLog.getLog().printStackTrace(e);
            }
        }

        // Must follow the lookup above, because it clears the annotation flags whenever
        // mHasAnnotations is still false.
        setCheckedTextListeners();

        //Check for the existence of annotations unless they are skipped;
        //the share button is enabled in annotationsChecked() which is called at the end of the async task
        if(!mSkipAnnotations){
            // The task disables the share button in onPreExecute and re-enables it through
            // annotationsChecked in onPostExecute.
            checkAnnotations();
        } else {
            // Uploads of local files skip annotations: the option is hidden and off, and the
            // button check runs at once.
            mSendFileAnnotations = false;
            mShowSendFileAnnotations = false;
            annotationsChecked();
        }

        Resources res = getResources();

           // Send mode only relabels the button. Share mode also picks which of the three
           // recipient layouts is visible from the room's share state.
           if (sendMode){
                mShareButton.setText(res.getString(R.string.composer_button_send));
           } else { // here starts share mode

               RelativeLayout autoCompleteLayout = (RelativeLayout) findViewById(R.id.rlToAutoCompelete);
               RelativeLayout buttonsLayout = (RelativeLayout) findViewById(R.id.rlToRadio);
               RelativeLayout textLayout = (RelativeLayout) findViewById(R.id.rlToTextOnly);

               // A forward is labelled Send even in share mode.
               if(mSpecialText == ComposerSpecialTextMode.FORWARD){
                    mShareButton.setText(res.getString(R.string.composer_button_send));
               } else {
                    mShareButton.setText(res.getString(R.string.composer_button_share));
               }

               TextView text = (TextView) findViewById(R.id.tvToTextOnlyText);

               // For example, TEXT_ONLY_ADMIN shows the text layout with the admin-only label and
               // hides the radios and the autocomplete field, while the three SELECTED_* states
               // show only the autocomplete field. A state with no case here leaves the layouts as
               // the layout file inflated them.
               if(mRoomOrgPolicy != null){
                   ShareState shareState = mRoomOrgPolicy.getShareState();

                   switch(shareState){
                       case SELECTED_GROUPS_USERS:
                       case SELECTED_USERS:
                       case SELECTED_GROUPS:
                                     swapViewVisibility(autoCompleteLayout,buttonsLayout,textLayout);
                                     break;
                       case TEXT_ONLY_ADMIN:
                                     text.setText(R.string.composer_radio_choice_admin_only);
                                     swapViewVisibility(textLayout,buttonsLayout,autoCompleteLayout);
                                     break;
                       case TEXT_ONLY_ALL_PERMITTED:
                                     text.setText(R.string.composer_radio_choice_all_permitted);
                                     swapViewVisibility(textLayout,buttonsLayout,autoCompleteLayout);
                                     break;
                       case MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED:
                                     swapViewVisibility(buttonsLayout,textLayout,autoCompleteLayout);
                                     break;
                   }
               }
            }

            // Only share mode passes the room policy on; send mode passes null.
            OrganizationPolicy optOrganizationPolicy = null;

            if(!sendMode){

                optOrganizationPolicy = mRoomOrgPolicy;
            }

           initAutoComplete(sendMode,optOrganizationPolicy);

           // Forwards check whether the original item required read confirmation and show the note
           // about it.
           if(mSpecialText == ComposerSpecialTextMode.FORWARD) {
               setReadConfirmationNote();
           }

           showConfirmationNoteIfNeeded();
    }

    /**
     * Inflates the layout and decides whether the notify switch and the subject and body fields
     * are shown; it relies on setBundleValues having set the mode, the special text and the user's
     * policy.
     */
    private void setViews() {
        setContentView(R.layout.composer_activity);

        // The banner about sending a copy appears only for a forward of an item that was simply
        // sent, which is when mIsSimpleSend was read from SIMPLE_SENT_STATUS.
        RelativeLayout sendCopy = (RelativeLayout) findViewById(R.id.rlSimpleSent);
        if(mIsSimpleSend && mSpecialText == ComposerSpecialTextMode.FORWARD){
            sendCopy.setVisibility(View.VISIBLE);
        } else {
            sendCopy.setVisibility(View.GONE);
        }
        mNotifyRecipientsSwitch = (SwitchCompat) findViewById(R.id.cbNotifyRecipients);

        // The switch starts visible in send mode only, and the checks below may still hide it.
        mNotifyRecipientsSwitch.setVisibility(mShareMode == ComposerMode.SEND_MODE ? View.VISIBLE : View.GONE);

        // Hidden when the server-dependent GROUP_MANAGERS value is absent; otherwise the user's
        // policy decides.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) == null){
           mNotifyRecipientsSwitch.setVisibility(View.GONE);
        }
        else if(mUserDataOrgPolicy != null && mUserDataOrgPolicy.getEnableSharingWithoutEmailNotification() != null){

            // A policy that forbids sharing without an email notification hides the switch,
            // leaving it at its inflated state.
            if(!mUserDataOrgPolicy.getEnableSharingWithoutEmailNotification()){
                mNotifyRecipientsSwitch.setVisibility(View.GONE);
            } else {
                // When notifications are off by default, the switch starts unchecked and the
                // subject and body are disabled and hidden, matching what the switch listener set
                // in attachTextViews does on uncheck.
                if(!mUserDataOrgPolicy.getShareFilesWithNotificationByDefault()){
                    mNotifyRecipientsSwitch.setChecked(false);
                    mBody = (EditText) findViewById(R.id.etBody);
                    mSubject = (EditText) findViewById(R.id.etSubject);
                    mBody.setEnabled(false);
                    mSubject.setEnabled(false);
                    mSubject.setBackgroundColor(getResources().getColor(R.color.composer_color_gray_disabled));
                    mBody.setBackgroundColor(getResources().getColor(R.color.composer_color_gray_disabled));
                    mBody.setVisibility(View.GONE);
                    mSubject.setVisibility(View.GONE);
                    findViewById(R.id.tvSubjectLabel).setVisibility(View.GONE);
                }
            }
        } else {
            mNotifyRecipientsSwitch.setVisibility(View.GONE);
        }
        // Phones are locked to portrait; isCellular records this so onDestroy can release the
        // orientation.
        if (!ValnoroUtils.isTablet(this)){//if phone
            isCellular = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Keeps the task in mCheckAnnotationsTask so cleanUp can cancel it if it is still running.
     */
    private void checkAnnotations() {

       mCheckAnnotationsTask = new CheckAnnotationsExistTask(getApplicationContext());

       mCheckAnnotationsTask.execute();
    }

    private CheckAnnotationsExistTask mCheckAnnotationsTask;


    /**
     * Works out in the background whether the current user annotated the document or documents;
     * the result decides in onPostExecute whether the send-annotations option is offered. It is
     * given the application context for the annotation cache calls.
     */
    private class CheckAnnotationsExistTask extends AsyncTask<Void, Void, Boolean>{

        Context mAppContext;
        public CheckAnnotationsExistTask(Context appContext)
        {
            mAppContext = appContext;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The share button stays disabled until onPostExecute calls annotationsChecked.
            mShareButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Share mode always counts as annotated; onPostExecute forces sending annotations for
            // it anyway.
            if(mShareMode == ComposerMode.SHARE_MODE){
                return true;
            }
            // Without a single GUID the document list is checked: every document must carry an
            // annotation record by this user. An empty list gives true, a null list false.
            if(TextUtils.isEmpty(mDocumentGUID)){
                if(mDocumentList != null){
                    for(FolderOrDocument doc:mDocumentList){
                        if (!userAnnotatedDocument(doc, mUserEmail)) {
                            return false;
                        }
                    }
                    return true;
                }

                return false;
            }
            // Waits for annotation sync and loads the page annotation cache before asking for the
            // annotation users; a failure in either call is only logged and leaves users null.
            PageAnnotationCache.checkAndWaitForSyncAnnotation(mAppContext, getValnoRoAPIClient().getAccount(), mDocumentGUID);
            List<AnnotationUser> users = null;

            try {

                PageAnnotationCache.getAnnotation(mAppContext, mDocumentGUID, null);

                users = getValnoRoAPIClient().getAllAnnotationUsers(mDocumentGUID);

            }
            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            // A user counts as annotating when the annotation user id equals the account email
            // exactly, so a difference in letter case gives false.
            if (users != null && users.size() > 0) {
                for (AnnotationUser user : users){
                    if (user.getUserId().equals(mUserEmail)){
                        return true;
                    }
                }
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs first so the button can be enabled; the flags below are read only later, by the
            // permissions dialog and when sending.
            annotationsChecked();
            if (mShareMode == ComposerMode.SHARE_MODE) {
                mShowSendFileAnnotations = false;
                //always send anotations is share mode
                mSendFileAnnotations = true;
            } else {
                if (!result) {
                    mShowSendFileAnnotations = false;
                    mSendFileAnnotations = false;
                } else {
                    mShowSendFileAnnotations = true;
                    mSendFileAnnotations = false;
                }
            }
        }
    }

    /**
     * Reads every extra with a default, so a missing key gives an empty string, false or the base
     * enum value rather than null. The source of the document or documents is picked in priority
     * order: DOCUMENT_DETAILS, then the temp-storage list, then UPLOAD_LIST_FILES_URI, then a
     * single item built from the name.
     */
    private void setBundleValues() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The mode is read again from the same extra so init() does not rely on
            // initShareModeUseAutoComplete having run.
            mShareMode = ComposerMode.values()[extras.getInt(COMPOSER_MODE_KEY , ComposerMode.UNDEFINED.ordinal())];
            if (extras.containsKey(ROOM_ORG_POLICY)) {
                mRoomOrgPolicy  = (OrganizationPolicy) extras.getSerializable(ROOM_ORG_POLICY);
            }
            else {
                mRoomOrgPolicy = null;
            }
            if (extras.containsKey(ROOM_ID)) {
                mRoomId = extras.getString(ROOM_ID);
            } else {
                mRoomId = "";
            }

            // An empty GUID is what makes CheckAnnotationsExistTask treat the item as a document
            // list.
            if (extras.containsKey(DOC_GUID)) {
                mDocumentGUID = extras.getString(DOC_GUID);
            } else {
                mDocumentGUID = "";
            }

            if (extras.containsKey(HAS_ANNOTATIONS)) {
                mHasAnnotations = extras.getBoolean(HAS_ANNOTATIONS);
            } else {
                mHasAnnotations = false;
            }

            if (extras.containsKey(DOC_NAME)) {
                mDocName = extras.getString(DOC_NAME);
            } else {
                mDocName = "";
            }

            if (extras.containsKey(DOC_ENC_KEY)) {
                mUploadFileEncKey = extras.getString(DOC_ENC_KEY);
            } else {
                mUploadFileEncKey = "";
            }

            // Without a workspace type the composer acts as in a workspace, which also selects the
            // user's workspace policy below.
            if (extras.containsKey(WORKSPACE_TYPE)) {
                mWorkSpaceType = (Consts.WorkspaceType) extras.getSerializable(WORKSPACE_TYPE);
            }
            else {
                mWorkSpaceType = Consts.WorkspaceType.WORKSPACE;
            }

            if (extras.containsKey(SPECIAL_TEXT_MODE)) {
                mSpecialText = (ComposerSpecialTextMode) extras.getSerializable(SPECIAL_TEXT_MODE);
            } else {
               mSpecialText = ComposerSpecialTextMode.NONE;
            }

            if (extras.containsKey(CREATED_FILE_ATTACHED)) {
                mCreatedFileAttached = extras.getBoolean(CREATED_FILE_ATTACHED);
            } else {
                mCreatedFileAttached = false;
            }

            // Two separate PermissionsToUser objects are built from the same default exchange
            // permissions, so edits to the current one leave the original untouched. The watermark
            // default is remembered for setDefaultSharePermission.
            if (extras.containsKey(USER_DETAILS) && extras.getSerializable(USER_DETAILS) != null) {
                UserDataJson userData = (UserDataJson) extras.getSerializable(USER_DETAILS);
                mUserEmail = userData.getEmail();
                mUserDataOrgPolicy = userData.getOrganizationPolicyJson();
                mCurrentShareExchangePermission  = new PermissionsToUser(userData.getDefaultExchangePermissions());
                mDefaultExchangeWatermark = mCurrentShareExchangePermission.isWatermark();
                mOriginalShareExchangePermission  = new PermissionsToUser(userData.getDefaultExchangePermissions());
                if (userData.getAbilities() != null) {
                    mExchangesPolicy = userData.getAbilities().getExchangesPolicy();
                    // Outside a workspace, a new workspace policy with autocomplete enabled is
                    // used instead of the user's own.
                    if(mWorkSpaceType == Consts.WorkspaceType.WORKSPACE){
                        mWorkspacePolicy  = userData.getAbilities().getWorkspacesPolicy();
                    } else {
                        mWorkspacePolicy  = new OrganizationWorkspacesPolicyJson();
                        mWorkspacePolicy.setUseAutoComplete(true);
                    }


                    // Simple sharing needs the server value to be exactly "true". Otherwise it is
                    // off, and in share mode it keeps its default false; in send mode from a
                    // workspace, inbox or sent list the exchange policy's flag decides.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING) == null || !ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING).equals("true")){
                        mAllowSimpleShare = false;
                    } else if(mShareMode == ComposerMode.SEND_MODE){

                        boolean isSend     = (mShareMode==ComposerMode.SEND_MODE);
                        boolean workspace  = (mWorkSpaceType==Consts.WorkspaceType.WORKSPACE);
                        boolean inbox      = (mWorkSpaceType==Consts.WorkspaceType.INBOX);
                        boolean outbox     = (mWorkSpaceType==Consts.WorkspaceType.SENT);

                        if(isSend && (workspace || inbox || outbox)){

                                mAllowSimpleShare  = mExchangesPolicy != null && mExchangesPolicy.isEnableSimpleSharing();
                        }
                    }
                    try {

                        // Read confirmation defaults to on only when the server value exists and
                        // the exchange policy and the user's abilities both enable it and its
                        // default is on. If one of those calls throws, the exception is logged and
                        // mReadConfirmation keeps its earlier value.
                        mReadConfirmation =
                                ((ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) != null &&
                                        mExchangesPolicy != null && mExchangesPolicy.isEnableReadConfirmation() &&
                                        userData.getAbilities().isEnableReadConfirmation() &&
                                        userData.getAbilities().getExchangesPolicy().isReadConfirmByDefault()) ? true : false);

                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                }
                // The local sync policy is computed only when no room id was passed; the
                // multi-file upload checks each file against it.
                if (TextUtils.isEmpty(mRoomId))
                //local policy
                {
                    mSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(userData, null);
                }


            } else {
                //require share policy even if shouldn't really be sending without information
                mExchangesPolicy = new OrganizationExchangePolicyJson();
                // Without user data, empty policies and permissions are created so later code
                // still finds objects.
                mWorkspacePolicy = new OrganizationWorkspacesPolicyJson();
                mCurrentShareExchangePermission  = new PermissionsToUser();
                mOriginalShareExchangePermission  = new PermissionsToUser();
            }
            if(extras.containsKey(DOC_CONTENT_TYPE)){
                mDocContentType = extras.getString(DOC_CONTENT_TYPE);
            } else {
                mDocContentType = "";
            }
            // An upload URI takes its name from the URI and skips the annotation check. The
            // content type comes from the extension: for "report.docx" the substring from the last
            // '.' is ".docx" and the lookup gets "aaa.docx". A name without '.' keeps the
            // DOC_CONTENT_TYPE value.
            if(extras.containsKey(UPLOAD_FILE_URI)){
                mUploadFileUri = Uri.parse(extras.getString(UPLOAD_FILE_URI));
                mSkipAnnotations = true;
                if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
                    mDocName = GDUtils.getGoodFileName(mUploadFileUri.toString());
                } else {
                    mDocName = DocumentLinkHandler.getDocumentNameFromUri(mUploadFileUri);
                }
                if(mDocName.contains(".")){
                    mDocContentType = DocumentLinkHandler.getDocumentContentTypeFromFileName("aaa" + mDocName.substring(mDocName.lastIndexOf("."), mDocName.length()));
                }
            }

            // The simply-sent status is read only for forwards; the starters put it there only
            // then.
            if(mSpecialText == ComposerSpecialTextMode.FORWARD && extras.containsKey(SIMPLE_SENT_STATUS)){
                mIsSimpleSend = extras.getBoolean(SIMPLE_SENT_STATUS);
            }

            // A document in room "0" that is not a forward becomes a one-element list with
            // mDocument cleared, so the share click goes down the multi-document copy path instead
            // of SendShareDocument.
            if (extras.containsKey(DOCUMENT_DETAILS)) {
                mDocument = (FolderOrDocument) extras.get(DOCUMENT_DETAILS);
                mbCollaboration            = mDocument.getCollaboration();
                if ((mRoomId != null) && (mRoomId.equals("0")) && (mSpecialText.name().equals("NONE"))) {
                    mDocumentList = new ArrayList<FolderOrDocument>();
                    mDocumentList.add(mDocument);
                    mDocument = null;
                    mSkipAnnotations = true;
                }

            }
            else if(ValnoroSingleton.getInstance().getTempStorage().containsKey(DOCUMENT_LIST)){
                mDocumentList = (List<FolderOrDocument>) ValnoroSingleton.getInstance().getTempStorage().get(DOCUMENT_LIST);
                ValnoroSingleton.getInstance().getTempStorage().clear();
            }
            else if(extras.containsKey(UPLOAD_LIST_FILES_URI)){

                // Several local files each get a WDFile built from their name only, used for the
                // count, the conversion status and the viewable-file checks.
                mUploadFilesUri = (ArrayList<Uri>) extras.getSerializable(UPLOAD_LIST_FILES_URI);
                mSkipAnnotations = true;
                mDocumentList = new ArrayList<FolderOrDocument>();
                for(Uri fileUri : mUploadFilesUri){
                    String fileName;
                    if (GDUtils.isGoodFile(fileUri.toString())) {
                        fileName = GDUtils.getGoodFileName(fileUri.toString());
                    }
                    else {
                        fileName = DocumentLinkHandler.getDocumentNameFromUri(fileUri);
                    }

                    mDocumentList.add(docNameToFod(fileName));
                }
            }
            else {
                // With none of the above, a single WDFile is built from mDocName, which is empty
                // unless DOC_NAME or an upload URI set it.
                mDocument = docNameToFod(mDocName);
            }
        }
    }

    /**
     * A named item shows its name and type icon. Otherwise the item count is shown without an
     * icon: for three documents the string is filled with "3", and with no list at all "0".
     */
    private void setFileNameIcon(){
        TextView fileName = (TextView) findViewById(R.id.tvFileName);
        ImageView image = (ImageView) findViewById(R.id.ivFileIcon);
        if(!TextUtils.isEmpty(mDocName)){
            fileName.setText(mDocName);
            image.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(this, mDocName, mDocContentType, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
        } else {
            fileName.setText(getString(R.string.number_of_items, String.valueOf((mDocumentList!=null)
                                                                                ?mDocumentList.size()
                                                                                :(mUploadFilesUri!=null)
                                                                                 ?mUploadFilesUri.size()
                                                                                 :0)));
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first view and hides the other two.
     */
    private void swapViewVisibility(View viewVisible, View viewGone1, View viewGone2){
        viewVisible.setVisibility(View.VISIBLE);
        viewGone1.setVisibility(View.GONE);
        viewGone2.setVisibility(View.GONE);
    }

    /**
     * The default subject is the user's email followed by a text picked by mode: send and forward
     * use the send text, and share mode always uses the share-annotations text. isSubjectChanged
     * and setCurrentPermissionsTemplate compare the field against these exact strings to tell a
     * user edit from a default.
     */
    private void attachTextViews(){
        mSubject = (EditText) findViewById(R.id.etSubject);

        Resources res = getResources();
        int subjectTextID = ((mShareMode == ComposerMode.SEND_MODE) || (mSpecialText == ComposerSpecialTextMode.FORWARD)) ? R.string.composer_default_subject_send : R.string.composer_default_subject_share;

        if(mShareMode == ComposerMode.SHARE_MODE){
            subjectTextID = R.string.composer_default_subject_share_annotations;
        }

        mDefaultSubject = mUserEmail + res.getString(subjectTextID);
        mSimpleSendSubject =  mUserEmail + res.getString(R.string.composer_default_subject_simple_send);

        // A forward of a simply-sent item starts with the simple-send subject.
        if(mSpecialText == ComposerSpecialTextMode.FORWARD && mIsSimpleSend){
            changeSubject(mSimpleSendSubject);
        } else {
            changeSubject(mDefaultSubject);
        }

        mBody = (EditText) findViewById(R.id.etBody);
        mAdminOnlyRadio = (RadioButton) findViewById(R.id.rbAdminOnly);
        mAllPermittedRadio = (RadioButton) findViewById(R.id.rbAll);

        mAdminOnlyRadio.setOnCheckedChangeListener(new BoldOnSelect());
        mAllPermittedRadio.setOnCheckedChangeListener(new BoldOnSelect());

        // Unchecking disables, greys and hides the subject and body, and checking restores them;
        // the read-confirmation note is re-evaluated because it depends on the switch.
        mNotifyRecipientsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mBody.setEnabled(isChecked);
                mSubject.setEnabled(isChecked);
                mSubject.setBackgroundColor(getResources().getColor((isChecked ? R.color.annotation_color_white : R.color.composer_color_gray_disabled)));
                mBody.setBackgroundColor(getResources().getColor((isChecked ? R.color.annotation_color_white : R.color.composer_color_gray_disabled)));
                mBody.setVisibility((isChecked ? View.VISIBLE : View.GONE));
                mSubject.setVisibility((isChecked ? View.VISIBLE : View.GONE));
                findViewById(R.id.tvSubjectLabel).setVisibility((isChecked ? View.VISIBLE : View.GONE));
                showConfirmationNoteIfNeeded();
            }
        });
    }

    private void changeSubject(String subject){
        mSubject.setText(subject);
    }


    /**
     * Bolds a radio button's text when it is checked and returns it to normal when unchecked.
     */
    private class BoldOnSelect implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               buttonView.setTextAppearance(buttonView.getContext(), (isChecked ? R.style.ComposerRadioBoldText : R.style.ComposerRadioNormalText));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the layout is not inflated yet; the permission callback calls
        // onResume again once init() has run.
        if(permissionChecked) {
            setTitleText();
        }
    }


    /**
     * The title follows the mode: a plain send shows send-to-recipient for a newly created file
     * and send-copy otherwise, a forward shows the forward title and the read-confirmation note if
     * it was required, and all other cases show the share-annotations title.
     */
    protected void setTitleText(){
        Resources res = getResources();
        boolean sendMode = mShareMode == ComposerMode.SEND_MODE;
        if(sendMode && mSpecialText == ComposerSpecialTextMode.NONE) {
            if (mCreatedFileAttached)
            {
                setTitle(res.getString(R.string.composer_title_send_to_recipient));
            }
            else
            {
                setTitle(res.getString(R.string.composer_title_send_copy));
            }
        }
        else if(mSpecialText == ComposerSpecialTextMode.FORWARD){
            setTitle(res.getString(R.string.share_menu_send_in_outbox_forward));
            if(mReadConfirmationWasRequired){
                findViewById(R.id.recipients_required_acknowledge_note).setVisibility(View.VISIBLE);
            }
        }
        else{
            setTitle(res.getString(R.string.composer_title_share_my_annotations));
        }

        // Last, a list of several documents with no single document gets the send-copy title
        // regardless of the mode chosen above.
        if (mRoomId == "" && mDocumentList!= null && mDocumentList.size() > 1 && mDocument == null){
            setTitle(res.getString(R.string.composer_title_send_copy));
        }
    }

    private void initActionButtons() {
        mCancelButton = (Button) findViewById(R.id.btnCancel);
        // Cancel passes false so a newly created file gets the delete confirmation rather than a
        // plain back navigation.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyClose(false);
            }
        });

        mPermissionsActions = (ImageView) findViewById(R.id.ivPermissionsActions);
        // Opens the permissions dialog seeded from the current permission; onActivityResult
        // applies the result under PERMISSIONS_REQUEST_CODE.
        mPermissionsActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<PermissionTemplateResponseJson> templates = (ArrayList<PermissionTemplateResponseJson>) mPermissionsTemplatesList;
                // Template names are refreshed for display before the list is handed to the
                // dialog.
                ValnoroUtils.UpdatePermissionTemplateNames(ComposerActivity.this, templates);
                EntityPermissionJson permission = new EntityPermissionJson();
                PermissionsToUserForGetPermissionsJson templateName = new PermissionsToUserForGetPermissionsJson();
                templateName.setNeverExpires(mCurrentShareExchangePermission.getNeverExpires());
                templateName.setRevoked(false);
                templateName.setCopy(mCurrentShareExchangePermission.isCopy());
                templateName.setDownload(mCurrentShareExchangePermission.isDownload());
                templateName.setDownloadOriginal(mCurrentShareExchangePermission.isDownloadOriginal());
                templateName.setEdit(mCurrentShareExchangePermission.isEdit());
                templateName.setExpirationDate(mCurrentShareExchangePermission.getExpirationDate());
                templateName.setPrint(mCurrentShareExchangePermission.isPrint());
                templateName.setProgAccess(mCurrentShareExchangePermission.isProgAccess());
                templateName.setSpotlight(mCurrentShareExchangePermission.isSpotlight());
                templateName.setWatermark(mCurrentShareExchangePermission.isWatermark());
                templateName.setComment  (mCurrentShareExchangePermission.isComment());
                // When recipients need no sign-in the current permission holds the full-access
                // preset, so the dialog is seeded instead from the default template and the
                // original permission, and changing back to signed-in starts from those defaults.
                if(!mRequireRecipientsSignIn && mDefaultTemplateIndex>=0) {
                    PermissionTemplateResponseJson defaultTemplate = mPermissionsTemplatesList.get(mDefaultTemplateIndex);
                    templateName.setNeverExpires(mOriginalShareExchangePermission.getNeverExpires());
                    templateName.setDefaultExpirationDays(mOriginalShareExchangePermission.getDefaultExpirationDays());
                    templateName.setWatermark(mOriginalShareExchangePermission.isWatermark());
                    templateName.setCopy(defaultTemplate.isCanCopy());
                    templateName.setDownload(defaultTemplate.isCanDownloadProtected());
                    templateName.setDownloadOriginal(defaultTemplate.isCanDownloadOriginal());
                    templateName.setEdit(defaultTemplate.isCanEdit());
                    templateName.setPrint(defaultTemplate.isCanPrint());
                    templateName.setProgAccess(defaultTemplate.isProgrammaticAccess());
                    templateName.setSpotlight(defaultTemplate.isSpotlight());
                    templateName.setComment(mOriginalShareExchangePermission.isComment());
                }

                permission.setPermissions(templateName);
                // The collaboration option appears only for a plain send, and only when the
                // COLLABORATION server value is present.
                boolean showCollaboation = false;
                if (mShareMode == ComposerMode.SEND_MODE && mSpecialText == ComposerSpecialTextMode.NONE){
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.COLLABORATION) != null ){
                        showCollaboation = true;
                    }
                }
                // The dialog always receives a list: the single document wrapped in one, or the
                // document list.
                List<FolderOrDocument> docList = null;
                if (mDocument != null)
                {
                    docList = new ArrayList<FolderOrDocument>();
                    docList.add(mDocument);
                }
                else
                {
                    docList = mDocumentList;
                }
                // The later flags tell the dialog whether viewable files exist (checked only
                // outside forwards), whether read confirmation is on (the original requirement for
                // forwards, the current choice otherwise) and whether recipients are notified
                // (switch both visible and checked).
                ManageSentPermissionsActivity.startActivityForResult(ComposerActivity.this,
                                                                     getValnoRoAPIClient().getAccount(),
                                                                     permission,
                                                                     docList,
                                                                     templates,
                                                                     mEnterpriseType,
                                                                     mCurrentShareExchangePermission.getWhoCanView(),
                                                                     PERMISSIONS_REQUEST_CODE,
                                                                     showCollaboation,
                                                                     mbCollaboration,
                                                                     mAllowSimpleShare,
                                                                     mRequireRecipientsSignIn,mShowSendFileAnnotations,mSendFileAnnotations,mEnableSendFileAnnotations
                        ,mOriginalShareExchangePermission
                        ,(mSpecialText.equals(ComposerSpecialTextMode.NONE) && containsViewableFiles()),
                        ((mSpecialText == ComposerSpecialTextMode.FORWARD) ? mReadConfirmationWasRequired : Boolean.TRUE.equals(mReadConfirmation)),
                        (mNotifyRecipientsSwitch.isChecked() && (mNotifyRecipientsSwitch.getVisibility() == View.VISIBLE)),
                        mSpecialText.equals(ComposerSpecialTextMode.FORWARD));
            }
        });

        mShareButton = (Button) findViewById((R.id.btnShare));

        // Validates the recipients, then picks the send path by what is being sent: several local
        // files, one local file, one server document, or a document list.
        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                boolean shareMode = (mShareMode == ComposerMode.SHARE_MODE);

                // Send mode is strict: trailing typed text is accepted when it is a valid email.
                // In share mode any trailing text makes getAddresses return null, which shows the
                // error below.
                List<List<String>> stringGroups = getAddresses(mSimpleTokenizer, mToAutoComplete, !shareMode);

                if(stringGroups == null){
                    int messageId = (shareMode ? R.string.composer_invalid_group_on_send :  R.string.setEmailErrorMessage);
                    postAlertMessage(messageId);
                    return;
                }
                // A CMIS document the user never annotated cannot be shared, because share mode
                // sends only annotations.
                if(shareMode && m_bIsShareCmisWithNoAnnotations)
                {
                     postAlertMessage(R.string.only_annotated_share_error_txt);
                     return;
                }
                final List<String> emailList = stringGroups.get(EMAIL);
                final List<String> distributionList = stringGroups.get(DISTRIBUTION);
                final List<String> activeDirectoryList = stringGroups.get(ACTIVE_DIRECTORY);

                // Recipients may be empty only in share mode under a state that is not one of the
                // SELECTED_* states, or when the all-permitted option is chosen. For example,
                // share mode with TEXT_ONLY_ADMIN and no chips goes on, while send mode with no
                // chips stops here.
                ShareState shareState = ShareState.NONE;
                if(mRoomOrgPolicy != null){
                    shareState = mRoomOrgPolicy.getShareState();
                }
                boolean allPermitedUsersSelected = shareMode && mToAutoCompleteAdapter != null && mToAutoCompleteAdapter.isAllPermitedUsersSelected();
                boolean bIsSelectedRecipientsState = (shareState == ShareState.SELECTED_GROUPS)
                                                     || (shareState == ShareState.SELECTED_USERS)
                                                     || (shareState == ShareState.SELECTED_GROUPS_USERS);
                boolean bIsEmptySelection = ((emailList.size() <= 0) && (distributionList.size() <= 0) && (activeDirectoryList.size() <= 0));
                boolean bIsPermitedSend = (shareMode && !bIsSelectedRecipientsState) || !bIsEmptySelection || allPermitedUsersSelected;

                if(!bIsPermitedSend){
                    int messageId = (shareMode ? R.string.composer_error_no_recipients_send :  R.string.composer_error_no_recipients_share);
                    postAlertMessage(messageId);
                    return;
                }

                //Multiple files are sent by files Uri's, not as FolderOrDocument but as WDFile
                if ( mUploadFilesUri!= null ){
                    // send multiple files
                    final ArrayList<WDFile> listFiles = new ArrayList<>();
                    // Each URI is checked and turned into a WDFile. Files that fail the sync
                    // policy are left out, and their reasons are gathered into one toast.
                    String errorMessage = "";
                    for ( Uri file : mUploadFilesUri ){
                        File fileToCheck;
                        if (GDUtils.isGoodFile(file.toString())) {
                            fileToCheck = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(file.toString()));
                        }
                        else {
                            fileToCheck = new File(file.getPath());
                        }
                        // One empty file stops the whole send, including files already checked.
                        if (fileToCheck.length()==0){
                            Toast.makeText(ComposerActivity.this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String fileName;
                        if (GDUtils.isGoodFile(file.toString())) {
                            fileName = GDUtils.getGoodFileName(file.toString());
                        }
                        else {
                            fileName = DocumentLinkHandler.getDocumentNameFromUri(file);
                        }
                        DocumentJson docJson = new DocumentJson();
                        docJson.setRoom(null);
                        docJson.setFolder(null);
                        docJson.setName(fileName);
                        docJson.setDocumentName(fileName);
                        docJson.setFilename(fileName);
                        String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
                        // An unknown extension is sent as application/octet-stream and gets no
                        // download sizes; known types get the file length as both download sizes.
                        if(contentType == null){
                              // unknown type
                              contentType = "application/octet-stream";
                        }
                        else
                        {
                              docJson.setDownloadPdfSize(fileToCheck.length());
                              docJson.setDownloadSize(fileToCheck.length());
                        }
                        docJson.setContentType(contentType);
                        // set the file size because it's not set in the constructor.
                        docJson.setOriginalSize(fileToCheck.length());
                        docJson.setUrl(getUploadedFilePath(file));
                        WDFile doc = new WDFile(docJson);
                        // Files the sync policy accepts go into listFiles; size and name failures
                        // add a line to the message; any other result leaves the file out without
                        // a message.
                        ValnoroUtils.ORG_POLICY_TEST_RESULT test_res = ValnoroUtils.checkOrgSyncPolicy(mSyncPolicy, doc);
                        if (test_res == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK) {
                            listFiles.add(doc);
                        }
                        else  if (test_res == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) {
                            errorMessage += fileName + " - " + getString(R.string.org_sync_restrictions_size, mSyncPolicy.getMaxSizeMB().toString()) + "\n";
                        }
                        else  if (test_res == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) {
                            errorMessage += fileName + " - " + getString(R.string.org_sync_restrictions_filename) + "\n";
                        }
                    }
                    if (!errorMessage.isEmpty()){
                        Toast.makeText(ComposerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    // If every file was rejected, nothing is sent and the composer stays open.
                    if (listFiles.size() == 0) {
                        //no need to send empty doc list
                        return;
                    }
                    List<FolderOrDocument> files = new ArrayList<>();
                    files.addAll(listFiles);
                    // A non-null message lists settings that will not apply; the user confirms
                    // with Send or goes back, and the message's link is made clickable by
                    // LinkMovementMethod.
                    Spanned message = getUnsupportedFilesAndImagesMsg(files);
                     if(message != null){
                         AlertDialog alertDialog = new AlertDialog.Builder(ComposerActivity.this)
                                 .setTitle(R.string.some_settings_not_applied)
                                 .setMessage(message)
                                 .setNegativeButton(R.string.back, null)
                                 .setPositiveButton(R.string.send,
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface d,
                                                                 int which) {
                                                 getSendJSONAndSend(emailList, distributionList, activeDirectoryList, null, mNotifyRecipientsSwitch.isChecked(), listFiles);
                                             }
                                         }).create();
                         alertDialog.show();
                         TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                     }
                     else{
                         getSendJSONAndSend(emailList, distributionList, activeDirectoryList, null, mNotifyRecipientsSwitch.isChecked(), listFiles);
                     }
                 } else if (mUploadFileUri != null) {
                     // The button is disabled before the upload is built so a second press cannot
                     // start another.
                     mShareButton.setEnabled(false);
                     File fileToCheck;
                     if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
                         fileToCheck = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(mUploadFileUri.toString()));
                     }
                     else {
                         fileToCheck = new File(mUploadFileUri.getPath());
                     }
                     if (fileToCheck.length()==0){
                         Toast.makeText(ComposerActivity.this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();
                         return;
                     }
                     DocumentJson docJson = new DocumentJson();
                     docJson.setRoom(null);
                     docJson.setFolder(null);
                     docJson.setName(mDocName);
                     docJson.setDocumentName(mDocName);
                     docJson.setFilename(mDocName);
                     String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(mDocName);
                     if(contentType == null){
                           // unknown type
                           contentType = "application/octet-stream";
                     }
                     else
                     {
                           docJson.setDownloadPdfSize(fileToCheck.length());
                           docJson.setDownloadSize(fileToCheck.length());
                     }
                     docJson.setContentType(contentType);
                     // set the file size because it's not set in the constructor.
                     docJson.setOriginalSize(fileToCheck.length());
                     // The single file becomes a WDFile like the multi-file case; its sync-policy
                     // check happens later, in getSendJSONAndSend.
                     final FolderOrDocument doc = new WDFile(docJson);
                     final List<FolderOrDocument> files = new ArrayList<>();
                     files.add(doc);
                     Spanned message = getUnsupportedFilesAndImagesMsg(files);

                     if(message != null){
                         AlertDialog alertDialog = new AlertDialog.Builder(ComposerActivity.this)
                                 .setTitle(R.string.some_settings_not_applied)
                                 .setMessage(message)
                                 .setNegativeButton(R.string.back, null)
                                 .setPositiveButton(R.string.send,
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface d,
                                                                 int which) {

                                                 getSendJSONAndSend(emailList, distributionList, activeDirectoryList, doc, mNotifyRecipientsSwitch.isChecked(), null);
                                             }
                                         }).create();
                         alertDialog.show();
                         TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                         messageView.setMovementMethod(LinkMovementMethod.getInstance());
                     }
                     else{
                         getSendJSONAndSend(emailList, distributionList, activeDirectoryList, doc, mNotifyRecipientsSwitch.isChecked(), null);
                     }
                } else if (mDocument != null) {
                    // An unchanged default subject is passed as null; only a subject the user
                    // edited is sent.
                    String subject = (isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn)? mSubject.getText().toString() : null);
                    // The document counts as in the exchange when the composer was opened from the
                    // inbox or sent list.
                    boolean showSendCopy =  ((mWorkSpaceType == Consts.WorkspaceType.INBOX) || (mWorkSpaceType == Consts.WorkspaceType.SENT));
                    boolean bEnableSimpleShare=false;
                    if (getValnoRoAPIClient().getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase()))
                    {
                        bEnableSimpleShare = true;
                    }

                    // The task is built before the confirmation dialog so its Send button can run
                    // it; the SendShareDocument constructor also replaces
                    // mCurrentShareExchangePermission with the permission passed in.
                    mApiCallTask = new SendShareDocument(emailList,
                                                         distributionList,
                                                         activeDirectoryList,
                                                         subject,
                                                         mBody.getText().toString(),
                                                         mDocumentGUID,
                                                         mSendFileAnnotations,
                                                         (mNotifyRecipientsSwitch.getVisibility() == View.GONE ? true : mNotifyRecipientsSwitch.isChecked()),
                                                         mRoomId, v.getContext(),
                                                         mShareMode,
                                                         getValnoRoAPIClient(),
                                                         mDocName,
                                                         mCurrentShareExchangePermission,
                                                         !mRequireRecipientsSignIn,
                                                         allPermitedUsersSelected,
                                                         showSendCopy,
                                                         bEnableSimpleShare,
                                                         mbCollaboration);

                     // Only the unsupported-types warning is checked here; the file-type rules
                     // were applied by the starter before the composer opened.
                     List<FolderOrDocument> files = new ArrayList<>();
                     files.add(mDocument);

                     Spanned message = getUnsupportedFilesAndImagesMsg(files);
                     if(message != null){
                         AlertDialog alertDialog = new AlertDialog.Builder(ComposerActivity.this)
                                 .setTitle(R.string.some_settings_not_applied)
                                 .setMessage(message)
                                 .setNegativeButton(R.string.back, null)
                                 .setPositiveButton(R.string.send,
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface d, int which) {
                                                 mApiCallTask.execute();
                                             }
                                         }).create();
                         alertDialog.show();
                         TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                         messageView.setMovementMethod(LinkMovementMethod.getInstance());
                     }
                     else{
                         mApiCallTask.execute();
                     }


                }
                else if (mDocumentList!= null && mUploadFilesUri == null) {

                    // Document lists warn first; with no warning, a share from the sent list
                    // shares annotations, and everything else copies the documents.
                    Spanned message = getUnsupportedFilesAndImagesMsg(mDocumentList);
                    if(message != null){
                        AlertDialog alertDialog = new AlertDialog.Builder(ComposerActivity.this)
                                .setTitle(R.string.some_settings_not_applied)
                                .setMessage(message)
                                .setNegativeButton(R.string.back, null)
                                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface d, int which) {
                                                     sendMultipleFiles(emailList, distributionList, activeDirectoryList);
                                                 }
                                             }).create();
                        alertDialog.show();
                        TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    else
                    {
                         // Sharing from the sent list shares annotations of the first document
                         // only.
                         if ((mShareMode == ComposerMode.SHARE_MODE) &&
                             (mWorkSpaceType == Consts.WorkspaceType.SENT) &&
                             (mDocumentList != null) &&
                             (mDocumentList.size() > 0)) {
                             String subject = (isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn)? mSubject.getText().toString() : null);
                             String mailBody = mBody.getText().toString();
                             shareAnnotationsFromSentItems(mDocumentList.get(0), emailList, distributionList, activeDirectoryList, subject, mailBody);
                         } else {
                             sendMultipleFiles(emailList, distributionList, activeDirectoryList);
                         }
                    }
                }
            }

            // Builds the upload request for local files. DeviceType.valueOf must find a constant
            // named by the API_APP_NAME server value, or it throws IllegalArgumentException. The
            // recipient lists are copied into sets, so duplicate addresses are sent once.
            private void getSendJSONAndSend(List<String> emailList, List<String> distributionList, List<String> activeDirectoryList, final FolderOrDocument doc, boolean bNotifyViaMail, final ArrayList<WDFile> listFiles) {
                SubmitDocumentSdsJson reqData = new SubmitDocumentSdsJson();
                reqData.setUserRecipients(new HashSet<>(emailList));
                reqData.setListRecipients(new HashSet<>(distributionList));
                reqData.setActiveDirectoryGroupsRecipients(new HashSet<>(activeDirectoryList));
                reqData.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                String simpleShareValue = ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING);
                // Open to anyone only when the SIMPLE_SHARING value is exactly "true" and
                // recipients need no sign-in.
                reqData.setIsOpenToAnyone(((simpleShareValue != null && simpleShareValue.equals("true")) ? !mRequireRecipientsSignIn : false));
                reqData.setIsSendEmail(bNotifyViaMail);
                reqData.setMailMessage(mBody.getText().toString());
                reqData.setMailSubject(isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn)? mSubject.getText().toString() : null);
                reqData.setIsCollaboration(mbCollaboration);
                reqData.setReadConfirmation(mReadConfirmation);

                // The background step only fetches the default sharing permission when no current
                // one exists; the checks and the upload enqueue run in onPostExecute on the UI
                // thread.
                new AsyncTask<SubmitDocumentSdsJson, Void, PermissionsToUser>()
                {
                    SubmitDocumentSdsJson sendJson;
                    @Override
                    protected PermissionsToUser doInBackground(SubmitDocumentSdsJson... params) {
                        sendJson = params[0];
                        PermissionsToUser permissions = mCurrentShareExchangePermission;

                        if (permissions == null) {
                            try {
                                permissions = getValnoRoAPIClient().getDefaultSharingPermission();
                            } catch (Exception e) {
                                return null;
                            }
                        }
                        return permissions;
                    }
                    @Override
                    protected void onPostExecute(final PermissionsToUser samplePermission) {
                        // A single file is checked against the sync policy here; a failure shows a
                        // dialog and nothing is uploaded.
                        if (doc != null) {
                            ValnoroUtils.ORG_POLICY_TEST_RESULT test_res = ValnoroUtils.checkOrgSyncPolicy(mSyncPolicy, doc);

                            if (test_res == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) {
                                CommonExceptionHandler.showMessageDialog(
                                        ComposerActivity.this,
                                        getString(R.string.permission_error_title),
                                        getString(R.string.org_sync_restrictions_size, mSyncPolicy.getMaxSizeMB().toString()),
                                        true);
                                return;
                            }
                            else if (test_res == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) {
                                CommonExceptionHandler.showMessageDialog(
                                        ComposerActivity.this,
                                        getString(R.string.permission_error_title),
                                        getString(R.string.org_sync_restrictions_filename),
                                        true);
                                return;
                            }
                        }
                        // A permission limited to the recipients' domain cannot be combined with
                        // group or list recipients; the button is re-enabled so the user can
                        // change either.
                        if((samplePermission.getWhoCanViewString().compareTo(WhoCanView.ANYONE_WITH_RECEIPIENTS_DOMAIN) == 0) &&
                           ((sendJson.getActiveDirectoryGroupsRecipients() != null && sendJson.getActiveDirectoryGroupsRecipients().size() > 0) ||
                            (sendJson.getListRecipients() != null && sendJson.getListRecipients().size() > 0))){
                            CommonExceptionHandler.showMessageDialog(
                                    ComposerActivity.this,
                                    getString(R.string.error_title),
                                    getString(R.string.composer_error_recipient_domain_and_lists),
                                    false);
                            mShareButton.setEnabled(true);
                            return;
                        }
                        // The request carries the permission and who-can-view so the upload
                        // manager can send the document once uploaded.
                        sendJson.setPermission(samplePermission.getJson());
                        sendJson.setWhoCanView(samplePermission.getWhoCanViewString());
                        ArrayList<UploadTask> taskList = new ArrayList<>();

                        // Several files go through one enqueue call. A single file is enqueued as
                        // a plain upload, or as an encrypted one with its key when
                        // mUploadFileEncKey is set.
                        if (listFiles != null) {
                            UploadManager uploadManager = UploadManager
                                    .getUploadManager(ComposerActivity.this);
                            taskList = uploadManager.enqueueNewFileUploadTask(listFiles,
                                                                              ComposerActivity.this,
                                                                              null,
                                                                              UploadManager.UploadTarget.NEW_WORKSPACE_FILE,
                                                                              false,
                                                                              sendJson,
                                                                              true);
                        } else {
                            String fileToUpload = getUploadedFilePath(mUploadFileUri);
                            if (TextUtils.isEmpty(mUploadFileEncKey)) {
                                UploadManager uploadManager = UploadManager
                                        .getUploadManager(ComposerActivity.this);
                                taskList = uploadManager.enqueueNewFileUploadTask(doc,
                                                                                  ComposerActivity.this,
                                                                                  fileToUpload,
                                                                                  UploadManager.UploadTarget.NEW_WORKSPACE_FILE,
                                                                                  false,
                                                                                  sendJson,
                                                                                  true);
                            } else {
                                UploadManager uploadManager = UploadManager
                                        .getUploadManager(ComposerActivity.this);
                                taskList = uploadManager.enqueueNewEncFileUploadTask(doc,
                                                                             ComposerActivity.this,
                                                                             fileToUpload,
                                                                             UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC,
                                                                             true,
                                                                             sendJson,
                                                                             true,
                                                                             mUploadFileEncKey);
                            }
                        }

                        // Whichever way the user answers the Wi-Fi prompt, or when there is none,
                        // this ends the activity.
                        needNoWifiDialogStartUpload(taskList);
                    }
                }.execute(reqData);
            }
        });

        mHelpAddUserButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);

        // In share mode from the sent list the help button gets no listener, and the field's
        // drop-down arrow is removed.
        if((mShareMode == ComposerMode.SHARE_MODE) &&
           (mWorkSpaceType == Consts.WorkspaceType.SENT)){
            mToAutoComplete = (MultiAutoCompleteTextView)findViewById(R.id.mactvTo);
            // Remove autocomplete arrow
            mToAutoComplete.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else {
            mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the contacts permission the popup opens at once; otherwise the request
                    // carries param 0, so the granted callback reloads contacts and then calls
                    // doClick.
                    if (ContextCompat.checkSelfPermission(ComposerActivity.this, Manifest.permission.READ_CONTACTS)
                            ==PackageManager.PERMISSION_GRANTED)
                        doClick();
                    else
                        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0, 0);

                }
            });
        }
    }

    /**
     * Toggles the help popup and keeps the button's selected state matching it: a selected button
     * is deselected, otherwise the popup is built or reused and shown below the field.
     */
    private void doClick(){
        if(mHelpAddUserButton.isSelected()){
            mHelpAddUserButton.setSelected(false);
        }
        else{
            hideKeyboard(mToAutoComplete.getWindowToken(), this);
            mHelpAddUserButton.setSelected(true);
            if(mListPopup == null){
                mListPopup = new HelpAddUserDialog(this, R.layout.composer_help_add_user_dialog);
                mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mListPopup.setFocusable(false);
                        mListPopup.setOutsideTouchable(true);
                        mHelpAddUserButton.performClick();
                    }
                });
            }
            mListPopup.setFocusable(true);
            mListPopup.setOutsideTouchable(false);

            // Filtering is stopped while the popup is open so the field's drop-down stays out of
            // the way; the dismiss listener below turns it back on.
            mToAutoCompleteAdapter.disableFiltering(true);

            // Share mode without autocomplete shows the expandable group list. Otherwise a flat
            // list is shown, which holds only the all-permitted option when share autocomplete is
            // on and the document's room is not "0".
            if(mShareMode == ComposerMode.SHARE_MODE && !mShareModeUseAutoComplete){
                HelpAddUserExpandableAdapter adapter = new HelpAddUserExpandableAdapter(this, R.layout.composer_auto_complete_help_add_user_list_item,
                                                                                                ((AutoCompleteGroupAdapter) mToAutoCompleteAdapter).getExpandableItems(),
                                                                                                mChipWatcher, mToAutoComplete, mSimpleTokenizer,
                                                                                                ((AutoCompleteGroupAdapter) mToAutoCompleteAdapter).getGroupTitles());
                mListPopup.setExpandableAdapter(adapter);
            } else {
                boolean isAllGroups = mDocument!= null && mDocument.getRoom() != null && mDocument.getRoom().compareTo("0") == 0;
                HelpAddUserAdapter adapter = new HelpAddUserAdapter(this, R.layout.composer_auto_complete_help_add_user_list_item,
                                    ((mShareModeUseAutoComplete && !isAllGroups) ? ((AutoCompleteEmailAdapter) mToAutoCompleteAdapter).getAllPermitedMembersOption() : mToAutoCompleteAdapter.getItems().toArray()),
                                    mChipWatcher, mToAutoComplete, (mShareMode == ComposerMode.SEND_MODE || mShareModeUseAutoComplete), mSimpleTokenizer);
                mListPopup.setAdapter(adapter);
            }

            // If the adapter already finished loading, the popup is told now; otherwise
            // adapterDataLoaded tells it when the data arrives.
            if(mListDataLoaded){
                mListPopup.dataLoaded(null, null, null);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mListPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mToAutoCompleteAdapter.disableFiltering(false);
                    mHelpAddUserButton.setSelected(false);
                }
            });

            // The offset is 5 dp turned into pixels: at a density of 2.0 it is (int) 10.0, so 10
            // px.
            ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete,
                                                  (int)(5.0f*displayMetrics.density));
        }
    }


    /**
     * Shares the current user's annotations on a sent document with the chosen recipients through
     * the web-only client, under a modal spinner.
     */
    private void shareAnnotationsFromSentItems(final FolderOrDocument file,
                                               final List<String> emailList,
                                               final List<String> distributionList,
                                               final List<String> activeDirectoryList,
                                               final String mailSubject,
                                               final String mailBody) {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                Resources res = getResources();
                String spinnerTitle = res.getString(R.string.share_menu_share_within_workspace);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(res.getString(R.string.processing));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
                        .getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount());

                ValnoRoApiClient apiClient = null;

                ShareDocumentAnnotationJson json = new ShareDocumentAnnotationJson();
                json.setMailSubject(mailSubject);
                json.setMailBody(mailBody);

                // Each recipient set is filled only when its list is non-empty, so empty lists
                // leave that field of the request unset.
                if (activeDirectoryList != null && activeDirectoryList.size() > 0) {
                    Set<String> activeDirectorySet = new HashSet<>();
                    for (String user : activeDirectoryList) {
                        activeDirectorySet.add(user);
                    }
                    json.setActiveDirectoryGroupsGuids(activeDirectorySet);
                }
                if (emailList != null && emailList.size() > 0) {
                    Set<String> emailSet = new HashSet<>();
                    for (String user : emailList) {
                        emailSet.add(user);
                    }
                    json.setUserAddressesToShareWith(emailSet);
                }
                if (distributionList != null && distributionList.size() > 0) {
                    Set<String> distributionSet = new HashSet<>();
                    for (String user : distributionList) {
                        distributionSet.add(user);
                    }
                    json.setGroupsToShareWith(distributionSet);
                }

                try {
                    // A ValnoroSDKException is logged and turns into false; other exceptions are
                    // not caught here.
                    apiClient = valnoRoApiManager.getWebOnlyApiClient();
                    apiClient.shareUserDocumentAnnotation(file.getGuid(), json);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                mSpinner.dismiss();

                // Without a calling activity, the composer just finishes, whatever the result.
                if (mCallingActivity == null) {
                    finish();
                    return;
                }

                try {
                    // The success toast uses the calling activity because this one finishes right
                    // after. A failure keeps the composer open, with a no-connection or general
                    // toast.
                    if (result == true) {
                        Toast.makeText(mCallingActivity,
                                mCallingActivity.getText(R.string.share_annotation_success),
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    } else {
                        if (!NetworkHelper
                                .isDataNetworkAvailable(mCallingActivity) == true) {
                            Toast.makeText(mCallingActivity,
                                    mCallingActivity
                                            .getText(R.string.share_annotation_failed_no_connection),
                                    Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(mCallingActivity,
                                    mCallingActivity
                                            .getText(R.string.share_annotation_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a copy or shares one server document in the background under a spinner, then closes on
     * success or shows an alert built from error and error2.
     */
    private class SendShareDocument extends AsyncTask<Void, Void, Boolean>{
        List<String> mEmailAddresses;
        List<String> mListRecipients;
        List<String> mActiveDirectoryGroups;
        String mSubject;
        String mBody;
        String mDocumentGUID;
        boolean mSendFileAnnotations;
        boolean mNotifyViaEmail;
        String mRoomID;
        ComposerMode mShareSendMode;
        ValnoRoAPIClient mApiClient;
        String mDocName;
        boolean mIsSimpleShare;
        boolean mIsInExchange;
        boolean mIsOwner;
        boolean mIsCollaboration;
        boolean mShareWithAllPermitedUsers;

        ProgressDialog mSpinner;

        /**
         * Records the multi-choice radio answer: 1 for admin only, 2 for all permitted, -1 when
         * neither is checked.
         */
        int mMultiChoiceAnswer = -1;
        /**
         * Resource ids of the alert text; NO_ERROR in both means no message has been chosen yet.
         */
        int error2 = NO_ERROR;
        int error = NO_ERROR;

        public SendShareDocument(List<String> aEmailAddresses,
                                 List<String> aListRecipients,
                                 List<String> aActiveDirectoryGroups,
                                 String aSubject,
                                 String aBody,
                                 String aDocumentGUID,
                                 boolean bSendFileAnnotations,
                                 boolean bNotifyViaEmail,
                                 String roomID,
                                 Context context,
                                 ComposerMode shareSendMode,
                                 ValnoRoAPIClient apiClient,
                                 String docName,
                                 PermissionsToUser permissionsToUse,
                                 boolean bIsSimpleShare,
                                 boolean bShareWithAllPermitedUsers,
                                 boolean bIsInExchange,
                                 boolean bIsOwner,
                                 boolean bIsCollaboration){

            mEmailAddresses     = aEmailAddresses;
            mListRecipients     = aListRecipients;
            mActiveDirectoryGroups = aActiveDirectoryGroups;
            mSubject            = aSubject;
            mBody               = aBody;
            mDocumentGUID       = aDocumentGUID;
            mSendFileAnnotations = bSendFileAnnotations;
            mNotifyViaEmail = bNotifyViaEmail;
            mRoomID = roomID;
            mShareSendMode = shareSendMode;
            mApiClient = apiClient;
            mDocName = docName;
            mCurrentShareExchangePermission = permissionsToUse;
            mIsSimpleShare = bIsSimpleShare;
            mIsInExchange = bIsInExchange;
            mIsOwner = bIsOwner;
            mIsCollaboration = bIsCollaboration;
            mShareWithAllPermitedUsers = bShareWithAllPermitedUsers;
            // The spinner is built in the constructor from the given context and shown in
            // onPreExecute.
            mSpinner = new ProgressDialog(context);
            Resources res = context.getResources();
            String spinnerTitle = res.getString(mShareSendMode == ComposerMode.SEND_MODE ? R.string.composer_sending_spinner_title : R.string.composer_sharing_spinner_title);
            mSpinner.setTitle(spinnerTitle);
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mSpinner.show();
            // The radios are read here on the UI thread because doInBackground runs on a worker
            // thread.
            if(mShareSendMode == ComposerMode.SHARE_MODE && mRoomOrgPolicy.getShareState() == ShareState.MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED){
                // 1 - admin only, 2 - all permitted
                mMultiChoiceAnswer = (mAdminOnlyRadio.isChecked() ? 1 : (mAllPermittedRadio.isChecked() ? 2 : -1));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
           boolean bSuccess;

           try{
               if(!isCancelled() && mApiClient != null){
                   // Send mode uses the current permission, fetching the default one only when it
                   // is null, and sendCopy.
                   if(mShareSendMode == ComposerMode.SEND_MODE) {
                       PermissionsToUser permissions = mCurrentShareExchangePermission;

                       if (permissions == null) {
                           try {
                               permissions = mApiClient.getDefaultSharingPermission();
                           } catch (Exception e) {
                               WDLog.getLog().printStackTrace(e);
                           }
                       }
                       // Starts true, so a missing cached user data or policy leaves sharing with
                       // workspace admins allowed.
                       boolean allowSharingDocumnetWithWorkspaceAdmin = true;
                       try {
                           ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
                                   .getValnoRoApiManager(ComposerActivity.this,
                                                          getValnoRoAPIClient().getAccount());

                           UserDataJson userData = valnoRoApiManager.getCacheOnlyApiClient()
                                                                     .getUserData();
                           allowSharingDocumnetWithWorkspaceAdmin = userData.getOrganizationPolicyJson().
                                                                    getIsAllowedToShareDocumentsWithWorkspaceAdmins();
                       } catch (Exception e) {
                           //Do nothing, set allowSharingDocumnetWithWorkspaceAdmin to be true so it will not be ignored
                       }
                       bSuccess = mApiClient.sendCopy(mEmailAddresses,
                                                      mListRecipients,
                                                      mActiveDirectoryGroups,
                                                      permissions,
                                                      mSubject,
                                                      mBody,
                                                      mDocumentGUID,mSendFileAnnotations,
                                                      mNotifyViaEmail,
                                                      mRoomID,
                                                      mIsSimpleShare,
                                                      allowSharingDocumnetWithWorkspaceAdmin,
                                                      mIsInExchange,
                                                      mIsOwner,
                                                      mIsCollaboration,
                                                      mReadConfirmation);
                   } else {

                       // Empty means neither the all-permitted option nor a directory group was
                       // chosen; email and list recipients do not count here.
                       boolean bIsEmpty = ((!mShareWithAllPermitedUsers) && ((mActiveDirectoryGroups == null) || (mActiveDirectoryGroups.size() <= 0)));
                       boolean bAllowAdmin, bAllowAllPermited;
                       ShareState shareState = (mRoomOrgPolicy.getShareState());
                       // For example, TEXT_ONLY_ALL_PERMITTED always allows all permitted users;
                       // answer 1 allows the admin, and all permitted only when not empty; the
                       // SELECTED_* states, NONE and any other state disallow the admin and allow
                       // all permitted only when not empty.
                       switch(shareState){
                           case SELECTED_GROUPS:
                           case SELECTED_USERS:
                           case SELECTED_GROUPS_USERS:
                           case NONE:
                               bAllowAdmin  = false;
                               bAllowAllPermited = !bIsEmpty;
                               break;
                           case TEXT_ONLY_ADMIN:
                               bAllowAdmin = true;
                               bAllowAllPermited = !bIsEmpty;
                               break;
                           case TEXT_ONLY_ALL_PERMITTED:
                               //If there is no recipients selected, the autocomplete will be disabled and allPermitted = true;
                               bAllowAdmin  = false;
                               bAllowAllPermited = true;
                               break;
                           case MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED:
                               switch(mMultiChoiceAnswer){
                                   case 1:
                                       bAllowAdmin = true;
                                       bAllowAllPermited = !bIsEmpty;
                                       break;
                                   case 2:
                                       bAllowAdmin  = false;
                                       bAllowAllPermited = true;
                                       break;
                                       //If none was selected
                                   default:
                                       bAllowAdmin = false;
                                       bAllowAllPermited =  !bIsEmpty;
                                       break;
                               }
                               break;
                           default:
                               bAllowAdmin = false;
                               bAllowAllPermited = !bIsEmpty;
                               break;
                       }
                       boolean allowSharingDocumnetWithWorkspaceAdmin = true;
                       try {
                           ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
                                   .getValnoRoApiManager(ComposerActivity.this,
                                                          getValnoRoAPIClient().getAccount());

                           UserDataJson userData = valnoRoApiManager.getCacheOnlyApiClient()
                                                                     .getUserData();
                           allowSharingDocumnetWithWorkspaceAdmin = userData.getOrganizationPolicyJson().
                                                                    getIsAllowedToShareDocumentsWithWorkspaceAdmins();
                       } catch (Exception e) {
                           //Do nothing, set allowSharingDocumnetWithWorkspaceAdmin to be true so it will not be ignored
                       }

                       // Share mode passes the email and list recipients with the two allow flags;
                       // directory groups only affect the flags through bIsEmpty.
                       bSuccess = mApiClient.shareUserDocument(mEmailAddresses, mListRecipients, bAllowAdmin, bAllowAllPermited, mSubject, mBody, mDocumentGUID, mSendFileAnnotations, mNotifyViaEmail, allowSharingDocumnetWithWorkspaceAdmin);
                   }
               }
               else{
                   bSuccess = false;
               }
           } catch(ValnoroNetworkException e){
               error = R.string.composer_error_network;
               bSuccess = false;
               WDLog.getLog().printStackTrace(e);
           } catch(ValnoRoAccountException e){
               setGeneralError();
               bSuccess = false;
               WDLog.getLog().printStackTrace(e);
           } catch(ValnoroServerException e){

               try{
                   // Only the first message's code is inspected; any problem reading it falls back
                   // to the general error.
                   int code = e.getErrorMessage().getMessages().get(0).getCode();
                   if(code == ErrorCodes.RECIPIENTS_DOMAIN_WITH_NON_USER_RECIPIENT){
                       error = R.string.composer_error_recipient_domain_and_lists;
                   }
                   else if (code == ErrorCodes.DOCUMENT_NOT_FOUND){
                       error = R.string.document_not_found;
                   } else if(!mBody.isEmpty() && (mBody.indexOf('<') >= 0 || mBody.indexOf('>') >= 0)){
                       error = R.string.composer_error_can_not_send_1;
                       error2 = R.string.send_error_msg_breackets;
                   } else {
                       setGeneralError();
                   }
               }catch(Exception ex2){
                    setGeneralError();
               }
               bSuccess = false;
               WDLog.getLog().printStackTrace(e);
           }
           return bSuccess;
        }

        /**
         * Picks the two-part general message for send or share; the two parts surround the
         * document name in postAlertMessage.
         */
        protected void setGeneralError(){

            if(mShareSendMode == ComposerMode.SEND_MODE) {
                error = R.string.composer_error_can_not_send_1;
                error2 = R.string.composer_error_can_not_send_2;
            }
            else{
                error = R.string.composer_error_can_not_share_1;
                error2 = R.string.composer_error_can_not_share_2;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success){
            super.onPostExecute(success);
            mSpinner.dismiss();
            if(success && (error == NO_ERROR)){
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
                            .getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount());

                    valnoRoApiManager.getCacheOnlyApiClient().setExchangeFileCount(false, null);

                    if(mShareSendMode == ComposerMode.SEND_MODE) {
                        String message = "'" + mDocName + "'" + getString(R.string.send_document_success_message);
                        Toast.makeText(ComposerActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                finish();
            }  else if(error != NO_ERROR){
                if(error2 == NO_ERROR){
                    postAlertMessage(error);
                }
                else{
                    postAlertMessage(error, error2, mDocName);
                }
            }
            else{//default error message
                // A false result with no message chosen gets the general two-part message.
                setGeneralError();
                postAlertMessage(error, error2, mDocName);
            }
        }

    }

    /**
     * URIs that GDUtils.isGoodFile accepts keep their full string; others give only their path.
     */
    private String getUploadedFilePath(Uri fileUri) {
        if (GDUtils.isGoodFile(fileUri.toString())) {
            return fileUri.toString();
        } else {
            return fileUri.getPath();
        }
    }




    /**
     * Sets up the To field with its adapter, chip watcher and tokenizer; a threshold of 1 shows
     * suggestions after one typed character.
     */
    private void initAutoComplete(boolean sendMode, OrganizationPolicy organizationPolicy) {

        mToAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactvTo);
        mToAutoComplete.setThreshold(1);
        mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
        mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);

        // Send mode and share mode with autocomplete take email chips; share mode without it takes
        // group chips from the room.
        if(sendMode || mShareModeUseAutoComplete){
            mChipWatcher = new EmailChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
            mToAutoCompleteAdapter = new AutoCompleteEmailAdapter(this, 0,
                                                                                  mToAutoComplete,
                                                                                  progressBar,
                                                                                  (mShareModeUseAutoComplete || (mExchangesPolicy != null && mExchangesPolicy.isUseAutoComplete()==true)),
                                                                                  !mShareModeUseAutoComplete,
                                                                                  mShareModeUseAutoComplete, mRoomId,mDocumentGUID);
            // Contacts load here only if the permission is already held; otherwise the help button
            // loads them on demand.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    ==PackageManager.PERMISSION_GRANTED)
                mToAutoCompleteAdapter.initLoader(0);
            // Hands the chosen item to the chip watcher before the text changes, then appends a
            // space after it.
            mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,View clickedView, int position, long id) {
                    HelpAddUserAdapter.AddUserItem selectedItem = mToAutoCompleteAdapter.getItemAt(position);
                    mChipWatcher.setLastItemSelected(selectedItem);
                    Editable text = mToAutoComplete.getEditableText();
                    text.append(" ");
                }
            });

            // Share autocomplete suggests users only.
            if(mShareModeUseAutoComplete){
                mToAutoCompleteAdapter.setUsersOnly(true);
            }

        } else {

            // The group adapter gets the document's GUID and a folder id: the folder's own id for
            // a folder, or the parent folder id for a document.
            String roomId = null;
            String folderId = null;
            if(mDocument != null){
                roomId = mDocument.getGuid();
                if(mDocument.isFolder()){
                    if(mDocument.getId() != null){
                        folderId = mDocument.getId().toString();
                    }
                } else {
                    if(mDocument.getParentFolderId() != null){
                        folderId = mDocument.getParentFolderId().toString();
                    }
                }
            }

            mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);

            mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);

            mToAutoCompleteAdapter = new AutoCompleteGroupAdapter(this, 0, mRoomId, roomId,
                    ShareState.SEND_MESSAGE, false, progressBar, folderId);
            mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,View clickedView, int position, long id) {
                    HelpAddUserAdapter.AddUserItem selectedItem = mToAutoCompleteAdapter.getItemAt(position);
                    // Marks the selection as made from the drop-down before recording it.
                    mChipWatcher.mAutoSelected = true;
                    mChipWatcher.setLastItemSelected(selectedItem);
                    Editable text = mToAutoComplete.getEditableText();
                    text.append(" ");
                }
            });

        }
        // The tokenizer shares the chip watcher; getAddresses later reads the trailing text from
        // this tokenizer.
        mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
        mToAutoComplete.setTokenizer(mSimpleTokenizer);
        mToAutoComplete.addTextChangedListener(mChipWatcher);

        mToAutoComplete.setAdapter(mToAutoCompleteAdapter);
        // Share mode with autocomplete counts annotations as checked at once, because share mode
        // always sends annotations.
        if(!sendMode && mShareModeUseAutoComplete){
            annotationsChecked();
        }
    }



    /**
     * Keeps the share button in step with the chips: adding one enables it once the annotation
     * check has run, removing one disables it when no recipients remain, and an invalid chip
     * always disables it.
     */
    public class ButtonEnabler implements IButtonEnabler
    {

        @Override
        public void chipAdded() {
            if(!mAnnotationsChecked){
                return;
            }
            mShareButton.setEnabled(true);
        }

        @Override
        public void chipRemoved() {
            if(!dataFilledOut(false)){
                 mShareButton.setEnabled(false);
            }
        }

        @Override
        public void chipsCorrupted() {
            mShareButton.setEnabled(false);
        }
    }

    /**
     * With no annotations by the user, the option is hidden and off, and a CMIS document is marked
     * so a share attempt is refused. Simple sharing takes its sign-in default from the exchange
     * policy, and share mode always sends annotations without offering the option.
     */
    private void setCheckedTextListeners() {
        if(!mHasAnnotations){
            if (ValnoroSdkCmis.isDocumentCmis(mDocumentGUID))
            {
                m_bIsShareCmisWithNoAnnotations = true;
            }
            mSendFileAnnotations = false;
            mShowSendFileAnnotations = false;
        }
        // room sharing is allowed with room policy, not with simple sharing
        if ( mAllowSimpleShare ){
            // When the policy defaults to simple sharing, the permission summary starts as full
            // access.
            mRequireRecipientsSignIn =  !mExchangesPolicy.isSimpleSharingDefault();
            if ( mRequireRecipientsSignIn == false ) {
                mPermissionsIcon.setImageResource(R.drawable.green);
                mPermissionsDescription.setText(R.string.permission_full_access);
            }
        }
        if(mShareMode == ComposerMode.SHARE_MODE) {
            mSendFileAnnotations = true;
            mShowSendFileAnnotations = false;
        }
    }

    /**
     * Compares with the subject that matches the sign-in choice; for example, with sign-in
     * required, a subject equal to mDefaultSubject counts as unchanged and is sent as null.
     */
    protected boolean isSubjectChanged(String subject, boolean requireRecipientsSignIn) {
        if(!requireRecipientsSignIn) {
            return !mSimpleSendSubject.equals(subject);
        }
        return !mDefaultSubject.equals(subject);
    }

    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners, tasks and the popup are released before the orientation is unlocked and the
        // superclass is destroyed.
        cleanUp();
        if (isCellular) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDestroy();
    }

    /**
     * Frees the chip bitmaps and the adapter, cancels running tasks, and dismisses an open popup
     * so it does not outlive the window.
     */
    protected void cleanUp(){
        if(mChipWatcher != null){
            mChipWatcher.clearBmpCache();
        }
        if(mToAutoCompleteAdapter != null){
            mToAutoCompleteAdapter.recycle();
        }

        if(mApiCallTask != null && mApiCallTask.getStatus() == AsyncTask.Status.RUNNING){
            mApiCallTask.cancel(true);
        }
        if(mListPopup != null && mListPopup.isShowing()){
            mListPopup.dismiss();
            mHelpAddUserButton.setSelected(false);
            mListPopup = null;
        }
        if(mCheckAnnotationsTask != null && mCheckAnnotationsTask.getStatus() == AsyncTask.Status.RUNNING){
            mCheckAnnotationsTask.cancel(true);
        }
        mCheckAnnotationsTask = null;
    }

    /**
     * Builds the text as start string, then name, then end string, and shows it in the shared
     * dialog.
     */
    public void postAlertMessage(int startId, int endId, String name){
        Resources res = getResources();
        postAlertMessageString(res.getString(startId) + name + res.getString(endId));
    }

    public void postAlertMessage(int messageID, final boolean bFinishOnDismiss)
    {
        Resources res = getResources();
        if (bFinishOnDismiss){
            // The listener stays on the shared dialog, so every later dismissal of it also
            // finishes the activity.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        postAlertMessageString(res.getString(messageID));
    }

    public void postAlertMessage(int messageID)
    {
        postAlertMessage(messageID, false);
    }

    public void postAlertMessageString(String alertMessage){
        mAlertDialog.setMessage(alertMessage);
        mAlertDialog.show();
    }

    /**
     * Hides the soft keyboard for the given window and logs whether it was shown before.
     */
    protected void hideKeyboard(IBinder windowToken, Context appContext) {

        InputMethodManager inputManager = (InputMethodManager) appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean bHide = inputManager.hideSoftInputFromWindow(windowToken, 0);
        WDLog.getLog().debug(ComposerActivity.class, "closed keyboard with success " + (bHide ? "Y" : "N"));
    }

    public List<List<String>> getAddresses(SimpleSpanTokenizer simpleSpanTokenizer, MultiAutoCompleteTextView toAutoComplete, boolean bStrict){

        if(simpleSpanTokenizer == null || toAutoComplete == null){
            return null;
        }

        String lastEditText = null;
        List<List<String>> emailsAndGroupsList = new ArrayList<List<String>>();

        // Strict mode accepts leftover text only when it is a valid email, and puts it first in
        // the email list.
        if(simpleSpanTokenizer.hasTextAtEnd()){
            if(!bStrict){
                return null;
            }
            lastEditText = simpleSpanTokenizer.getTrailingText();
            if(!EmailChipTextWatcher.isValidEmail(lastEditText)){
                return null;
            }
        }
        BaseChipTextWatcher.ClickSpan[] currentSpans = toAutoComplete.getText().getSpans(0,toAutoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);
        List<String> emailList = new ArrayList<String>();
        if(lastEditText != null){
                 emailList.add(lastEditText);
        }
        List<String> distributionList = new ArrayList<String>();
        List<String> activeDirectoryList = new ArrayList<String>();

        // The all-permitted chip is skipped. An exchange distribution list, or a group that is not
        // the all-groups chip, is a distribution list; of the rest, a chip with a directory name
        // is a directory group, and every other chip is an email.
        for(BaseChipTextWatcher.ClickSpan span : currentSpans){
            if (span.isToAllPermitedMembers() == true) {
                continue;
            }
            String activeDirectoryName = null;
            if (span.isToAllGourps() == true) {
                activeDirectoryName = span.getEmail();
            }
            else {
                activeDirectoryName = span.getActiveDirectoryGroup();
            }
            if ((span.isExchange() && span.isDistrubutionList()) ||
                    (span.isGroup() && (span.isToAllGourps() == false))) {
                distributionList.add(span.getEmail());
            } else {
                if (activeDirectoryName != null){
                    activeDirectoryList.add(activeDirectoryName);
                }
                else {
                    emailList.add(span.getEmail());
                }
            }
        }
        emailsAndGroupsList.add(emailList);
        emailsAndGroupsList.add(distributionList);
        emailsAndGroupsList.add(activeDirectoryList);

        return emailsAndGroupsList;
    }

    @Override
    public void onBackPressed() {
        verifyClose(true);
    }

    /**
     * A newly created file either goes back through the system or asks to delete the file.
     * Otherwise entered recipients or body text ask for confirmation before closing, and an empty
     * form closes at once; both close paths delete an encrypted upload's local file.
     */
    protected void verifyClose(boolean systemDefaultBackpress) {

        if(mCreatedFileAttached){
            if(systemDefaultBackpress){
                super.onBackPressed();
            } else{
                showCancelCreatedFileConfirmationMessage();
            }
        }
        else if (dataFilledOut(true)) {
            createYesNoDialog(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      if(!TextUtils.isEmpty(mUploadFileEncKey)){
                        deleteUploadedFile();
                      }
                      ComposerActivity.this.finish();
                  }
            }, R.string.cancel,
               new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
            }, R.string.composer_close_composer_dialog_title,
               R.string.composer_close_composer_dialog_message);
        } else {
            if(!TextUtils.isEmpty(mUploadFileEncKey)){
                deleteUploadedFile();
            }
            super.onBackPressed();
        }
    }

    /**
     * Deletes the local upload file; mUploadFileUri must be set, as it is when an upload URI was
     * passed.
     */
    public void deleteUploadedFile(){
        if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
            File fileToCheck = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(mUploadFileUri.toString()));
            fileToCheck.delete();
        }
        else {
            File fileToCheck = new File(mUploadFileUri.getPath());
            fileToCheck.delete();
        }

    }

   /**
    * Asks whether to discard the created file; the Delete button resets the calling activity's
    * new-file state, deletes the file and finishes.
    */
   public void showCancelCreatedFileConfirmationMessage(){
       String message = getResources().
               getString(R.string.cancel_created_file_confirmation);
       String positiveButtonMsg = getResources().
               getString(R.string.delete);
       AlertDialog alert = new AlertDialog.Builder(this)
               .setMessage(message)
               .setNegativeButton(getResources().
                       getString(R.string.no), null)
               .setCancelable(false)
               .setPositiveButton(positiveButtonMsg,
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               if(!TextUtils.isEmpty(mUploadFileEncKey)){
                                   deleteUploadedFile();
                               }
                               if (mCallingActivity != null) {
                                   mCallingActivity.setNewFileDialogState(false);
                               }
                               deleteUploadedFile();
                               finish();
                           }
                       }).create();
       alert.show();
   }

    /**
     * Reuses mAlertDialogClose, replacing both buttons, the title and the message on each call.
     */
    public void createYesNoDialog(int prositiveStringID,
                                            DialogInterface.OnClickListener positiveButtonClickListener,
                                             int negativeStringID,
                                             DialogInterface.OnClickListener negativeButtonClickListener,
                                             int titleStringID,
                                             int messageStringID){

        Resources res = getResources();

        mAlertDialogClose.setButton(DialogInterface.BUTTON_POSITIVE,
                res.getString(prositiveStringID),
                positiveButtonClickListener);

        mAlertDialogClose.setButton(DialogInterface.BUTTON_NEGATIVE,
                res.getString(negativeStringID),
                negativeButtonClickListener);
        mAlertDialogClose.setTitle(res.getString(titleStringID));
        mAlertDialogClose.setMessage(res.getString(messageStringID));
        mAlertDialogClose.show();
    }

    /**
     * True when any recipient exists. With filledWithBody, body text also counts, which is how
     * verifyClose decides whether to confirm. Share mode in a room without autocomplete counts as
     * filled unless body text is being checked.
     */
    protected boolean dataFilledOut(boolean filledWithBody){
         boolean filledOut = false;
         if(!filledWithBody && mShareMode == ComposerMode.SHARE_MODE && mRoomOrgPolicy != null && mRoomOrgPolicy.hasNoAutoComplete()){
             return true;
         }
         List<List<String>> stringGroups = getAddresses(mSimpleTokenizer, mToAutoComplete, (mShareMode != ComposerMode.SHARE_MODE));

         filledOut = stringGroups != null && (stringGroups.get(EMAIL).size() > 0 || stringGroups.get(DISTRIBUTION).size() > 0 || stringGroups.get(ACTIVE_DIRECTORY).size() > 0);
         if(!filledOut && filledWithBody){
             filledOut = (mBody.getText().length() > 0);
         }

        return filledOut;
    }

    /**
     * The overloads below fill in null for the missing URI, key or list and false for
     * createdFileAttached.
     */
    public static void startComposerActivity(Context appContext, Account activeAccount, OrganizationPolicy organizationPolicy, FolderOrDocument document, ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specialTextMode, boolean disableAutoCompleteSharing, UserDataJson userDataJson){
         startComposerActivity(appContext, activeAccount, organizationPolicy, document, mode, workSpaceType, specialTextMode, disableAutoCompleteSharing, userDataJson, null, null);
    }

    public static void startComposerActivity(Context appContext, Account activeAccount, OrganizationPolicy organizationPolicy, FolderOrDocument document, ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specialTextMode, boolean disableAutoCompleteSharing, UserDataJson userDataJson, Uri uri){
        startComposerActivity(appContext, activeAccount, organizationPolicy, document, mode, workSpaceType, specialTextMode, disableAutoCompleteSharing, userDataJson, uri, null);
    }

    public static void startComposerActivity(Context appContext, Account activeAccount, OrganizationPolicy organizationPolicy, FolderOrDocument document, ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specialTextMode, boolean disableAutoCompleteSharing, UserDataJson userDataJson, ArrayList<Uri> uploadUris){
        startComposerActivity(appContext, activeAccount, organizationPolicy, document, mode, workSpaceType, specialTextMode, disableAutoCompleteSharing, userDataJson, null, null, false, uploadUris);
    }

    public static void startComposerActivity(Context appContext, Account activeAccount, OrganizationPolicy organizationPolicy, FolderOrDocument document, ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specialTextMode, boolean disableAutoCompleteSharing, UserDataJson userDataJson, Uri uri, String docEncKey){
        startComposerActivity(appContext, activeAccount, organizationPolicy, document, mode, workSpaceType, specialTextMode, disableAutoCompleteSharing, userDataJson, uri, docEncKey, false, null);
    }

    /**
     * Checks the network and, outside share mode, the file types, then packs the choice into
     * extras and starts the composer. A failed check shows an alert and nothing starts.
     */
    public static void startComposerActivity(Context appContext, Account activeAccount, OrganizationPolicy organizationPolicy, FolderOrDocument document, ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specialTextMode, boolean disableAutoCompleteSharing, UserDataJson userDataJson, Uri uri, String docEncKey, boolean createdFileAttached, ArrayList<Uri> list){

        if(!NetworkHelper.isDataNetworkAvailable(appContext)){
            new AlertDialog.Builder(appContext).setNeutralButton(android.R.string.ok, null)
                                               .setMessage(R.string.composer_error_network)
                                               .create().show();
            return;
        }
        // Every file in the list must pass; without a list the document name is checked, or the
        // URI string when the document has no name.
        if(mode != ComposerMode.SHARE_MODE) {
            boolean allowedFilesCheck = true;
            if(list != null)
            {
                for (Uri fileUri: list)
                {
                    if (!isFileTypeAllowed(userDataJson, fileUri.toString()))
                    {
                        allowedFilesCheck=false;
                        break;
                    }
                }
            }
            else
            {
                String fileNameToUse = ((document != null)&& (document.getName() != null)) ? document.getName() : uri.toString();
                allowedFilesCheck = isFileTypeAllowed(userDataJson, fileNameToUse);
            }
            if(!allowedFilesCheck){
                AlertDialog alert = new AlertDialog.Builder(appContext).setNeutralButton(android.R.string.ok, null)
                                                                       .setMessage(R.string.can_not_upload_not_supported_msg)
                                                                       .create();
                alert.show();
                return;
            }
        }
        Intent intent = new Intent(appContext, ComposerActivity.class);
        intent.putExtra("activeAccount", activeAccount);

        // Share mode passes the room policy. When autocomplete sharing is disabled for a plain
        // share and document user lists are supported, the admin policy is sent instead, carrying
        // the two manual-sharing flags when they are set.
        if(mode == ComposerMode.SHARE_MODE) {

            OrganizationPolicy policy = organizationPolicy;

            if (disableAutoCompleteSharing && specialTextMode == ComposerSpecialTextMode.NONE && ValnoroSDKUtils.isSupportsDocumentUserLists) {
                Boolean allowRoomSharingAnnotationsWithUsers = organizationPolicy.getIsAllowedToShareAnnotationsWithUsersManually();
                Boolean allowUserSharingDocumentsWithUsers = userDataJson.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithUsersManually();

                policy = OrganizationPolicy.getAdminPolicy();

                if(allowRoomSharingAnnotationsWithUsers != null) {
                    policy.setIsAllowedToShareAnnotationsWithUsersManually(allowRoomSharingAnnotationsWithUsers);
                }
                if(allowUserSharingDocumentsWithUsers != null) {
                    policy.setIsAllowedToShareDocumentsWithUsersManually(allowUserSharingDocumentsWithUsers);
                }
            }

            intent.putExtra(ROOM_ORG_POLICY, policy);
        }
        intent.putExtra(USER_DETAILS, userDataJson);

        // A document sends its own details. A list of several URIs goes as UPLOAD_LIST_FILES_URI,
        // while a one-element list is sent as a single UPLOAD_FILE_URI.
        if(document != null){
            intent.putExtra(ROOM_ID, document.getRoom());
            intent.putExtra(DOC_GUID, document.getGuid());
            intent.putExtra(DOC_CONTENT_TYPE, document.getContentType());
            intent.putExtra(HAS_ANNOTATIONS, userAnnotatedDocument(document, userDataJson.getEmail()));
            intent.putExtra(DOC_NAME, document.getName());
            intent.putExtra(DOCUMENT_DETAILS, document);
        } else if(list != null){
            if(list.size()>1)
            {
                intent.putExtra(UPLOAD_LIST_FILES_URI, list);
            }
            else
            {
                intent.putExtra(UPLOAD_FILE_URI, list.get(0).toString());
            }
        } else {
            intent.putExtra(UPLOAD_FILE_URI, uri.toString());
        }

        // The key goes only when non-empty; an absent key reads back as an empty string, which
        // selects the unencrypted upload.
        if(!TextUtils.isEmpty(docEncKey)){
            intent.putExtra(DOC_ENC_KEY, docEncKey);
        }

        intent.putExtra(COMPOSER_MODE_KEY , mode.ordinal());
        intent.putExtra(WORKSPACE_TYPE , workSpaceType);
        intent.putExtra(SPECIAL_TEXT_MODE, specialTextMode);
        intent.putExtra(CREATED_FILE_ATTACHED, createdFileAttached);
        if(specialTextMode == ComposerSpecialTextMode.FORWARD){
            intent.putExtra(SIMPLE_SENT_STATUS, document.getOpenToAnyone());
        }
        // The calling activity is reset on every start, so one that is not a list activity leaves
        // it null.
        mCallingActivity = null;
        if (appContext instanceof AbstractBaseListActivity)
            mCallingActivity = (AbstractBaseListActivity) appContext;
        appContext.startActivity(intent);
    }
    /**
     * Starts a send-mode composer for server documents; the list goes through the singleton's temp
     * storage because it is not put in the Intent.
     */
    public static void startComposerActivityForMultipleFiles(Context appContext,
                                               Account activeAccount,
                                               UserDataJson userDataJson,
                                               Consts.WorkspaceType workSpaceType,
                                               List<FolderOrDocument> list){

        if(!NetworkHelper.isDataNetworkAvailable(appContext)){
            new AlertDialog.Builder(appContext)
                    .setNeutralButton(android.R.string.ok, null)
                    .setMessage(R.string.composer_error_network)
                    .create()
                    .show();
            return;
        }
        boolean allowedFilesCheck = true;
        for (FolderOrDocument file: list)
        {
            if (!isFileTypeAllowed(userDataJson, file.getName()))
            {
                allowedFilesCheck=false;
                break;
            }
        }
        if(!allowedFilesCheck){
            AlertDialog alert = new AlertDialog.Builder(appContext).setNeutralButton(android.R.string.ok, null)
                    .setMessage(R.string.can_not_upload_not_supported_msg)
                    .create();
            alert.show();
            return;
        }


        Intent intent = new Intent(appContext, ComposerActivity.class);
        intent.putExtra("activeAccount", activeAccount);
        intent.putExtra(USER_DETAILS, userDataJson);
        intent.putExtra(WORKSPACE_TYPE , workSpaceType);
        intent.putExtra(COMPOSER_MODE_KEY , ComposerMode.SEND_MODE.ordinal());

        ComposerSpecialTextMode specialTextMode = ComposerSpecialTextMode.NONE;

        // Outside a workspace, the send becomes a forward when the user is the sender of every
        // document, and SIMPLE_SENT_STATUS is true only if all of them are open to anyone.
        if(workSpaceType != Consts.WorkspaceType.WORKSPACE) {
            boolean createdByCurrentUser = true;
            String userName = activeAccount.name.toLowerCase();
            boolean openToAnyoneForFiles = true;
            for (FolderOrDocument doc : list) {
                if (!userName.startsWith(doc.getSender().toLowerCase())) {
                    createdByCurrentUser = false;
                    break;
                } else {
                    if (!doc.getOpenToAnyone()) {
                        openToAnyoneForFiles = false;
                    }
                }
            }
            if (createdByCurrentUser) {
                specialTextMode = ComposerSpecialTextMode.FORWARD;
                intent.putExtra(SIMPLE_SENT_STATUS, openToAnyoneForFiles);
            }
        }
        intent.putExtra(SPECIAL_TEXT_MODE, specialTextMode);
        ValnoroSingleton.getInstance().getTempStorage().put(DOCUMENT_LIST, list);
        mCallingActivity = null;
        if (appContext instanceof AbstractBaseListActivity)
            mCallingActivity = (AbstractBaseListActivity) appContext;
        appContext.startActivity(intent);
    }
    /**
     * Document, presentation, spreadsheet, PDF and text types always pass. Images need
     * non-controllable types allowed or image protection on, and every other group follows the
     * non-controllable setting. "a.pdf" is looked up as "aaa.pdf"; a name without '.' makes
     * substring(-1) throw, so it also follows that setting.
     */
    public static boolean isFileTypeAllowed(UserDataJson userDataJson , String uri){

        boolean isFileTypeAllowed = true;

        boolean allowNoneControllable = userDataJson.getAbilities().getExchangesPolicy().isAllowNonControllableFileTypes();
        try{
            String fileExt = String.valueOf("aaa" + uri.substring(uri.lastIndexOf(".")));
            MimeGroup group = ValnoroUtils.getMimeGroupFromFilename(fileExt);
            switch(group){
                case PDF :
                case PRESENTATION :
                case SPREADSHEET :
                case DOCUMENT :
                case TEXT :
                    break;
                case IMAGE :
                    if(!allowNoneControllable && (!userDataJson.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments())){
                        isFileTypeAllowed = false;
                    }
                    break;
                default:
                    isFileTypeAllowed = allowNoneControllable;
                    break;
            }

        } catch(Exception ex){
            isFileTypeAllowed = allowNoneControllable;
        }
        return isFileTypeAllowed;
    }

    /**
     * True when any annotation record's annotating address equals the email exactly; a document
     * without an annotation list gives false.
     */
    public static boolean userAnnotatedDocument(FolderOrDocument doc, String userEmail){
        DocumentAnnotationsListJson annotationsListJson = doc.getAnnotationsList();
        if(annotationsListJson == null){
             return false;
        }
        Collection<DocumentAnnotationsListRecordJson> annotationCollection = annotationsListJson.getAnnotationRecordJsons();
        if(annotationCollection != null){
           for(DocumentAnnotationsListRecordJson record : annotationCollection){
               if(record.getAnnotatingUserAddress().equals(userEmail)){
                   return true;
               }
           }
        }

        return false;
    }

    @Override//wakes up the task waiting for the data before doClick
    public void adapterDataLoaded(int count) {
        mListDataLoaded = true;
        synchronized (mAdapterDataLoadedWait){
            mAdapterDataLoaded = true;
            mAdapterDataLoadedWait.notify();
        }
        if(mListPopup != null){
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }
    @Override
    public void refreshContent() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         inflateMenu(menu);
         return true;
    }

    /**
     * Clearing first keeps items from being added twice when the menu is inflated again.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menu.clear();
        menuInflater.inflate(R.menu.composer_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes without the close confirmation. Learn more picks its text for forward,
        // send or share.
        switch(item.getItemId()){
            case android.R.id.home:
                 finish();
                 return true;
            case R.id.learn_more:
                 if(mSpecialText == ComposerSpecialTextMode.FORWARD){
                     postAlertMessage(R.string.composer_learn_more_text_forward);
                 } else if(mShareMode == ComposerMode.SEND_MODE) {
                     postAlertMessage(R.string.composer_learn_more_text_send);
                 } else {
                     postAlertMessage(R.string.composer_learn_more_text_share);
                 }
                 return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the permission summary from cached templates and the stored default right away.
     * Outside share mode, when the network is up, it then refetches templates and the default
     * permission in the background and redraws the summary.
     */
    private void initPermissionsTemplates() {
        mPermissionsIcon = (ImageView) findViewById(R.id.ivPermissionsIcon);
        mPermissionsDescription = (TextView) findViewById(R.id.tvPermissionsDescription);
        mPermissionsLayout = (LinearLayout) findViewById(R.id.permissions_layout);
        mPermissionsLayout.setVisibility(View.GONE);
        ImageView divider2 = (ImageView) findViewById(R.id.divider2);
        divider2.setVisibility(View.GONE);
        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this,
                                                                                           getValnoRoAPIClient()
                                                                                           .getAccount());
            // Any failure in this cached phase is logged, and the summary stays hidden.
            ItemListJson itemList = apiManager.getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
            if (itemList != null) {
                mPermissionsTemplatesList = (List<PermissionTemplateResponseJson>)itemList.getItems();
                ValnoroUtils.UpdatePermissionTemplateNames(this, mPermissionsTemplatesList);
            }
            mEnterpriseType = ValnoroUtils.getEnterpriseType();
            int default_expiration_days = 0;
            SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(this);
            // The preference keys are per account; the stored expiration days default to 0 when
            // absent.
            if (prefs.contains(ValnoRoAccountManager
                    .getAccountedPrefKey("default_sharing_permissions_expiration_days", this))) {
                default_expiration_days = prefs
                        .getInt(ValnoRoAccountManager.getAccountedPrefKey(
                                "default_sharing_permissions_expiration_days", this), 0);
            }
            // A stored template index means the current permission is rebuilt from that template.
            if (prefs.contains(ValnoRoAccountManager
                    .getAccountedPrefKey("default_sharing_permissions", this))) {
                setDefaultSharePermission(default_expiration_days);
            }

            if ((mPermissionsTemplatesList!=null) && (mEnterpriseType != null)&& (mCurrentShareExchangePermission!=null)) {
                setCurrentPermissionsTemplate();
                mPermissionsLayout.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }


        // Share mode never shows the permission summary and does not refresh it.
        if (mShareMode == ComposerMode.SHARE_MODE) {
            mPermissionsLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            return;
        }


        // Without data, the cached templates and permission shown above stay.
        if (!NetworkHelper.isDataNetworkAvailable(this)) {
            //no data network - keep the cached permissions

            return;
        }

        new AsyncTask<String, String, Boolean>() {

            ProgressDialog mSpinner;
            Context mAppContext = ComposerActivity.this;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                mSpinner.setMessage(getString(R.string.loading));
                mSpinner.setCancelable(false);
                mSpinner.show();
            }


            @Override
            protected Boolean doInBackground(String... params) {

                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this,
                                                                                               getValnoRoAPIClient()
                                                                                                 .getAccount());
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);


                try {
                    int default_expiration_days = 0;
                    SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(ComposerActivity.this).edit();
                    ItemListJson itemList = apiManager.getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
                    mEnterpriseType = ValnoroUtils.getEnterpriseType();
                    try {
                        mPermissionsTemplatesList = (List<PermissionTemplateResponseJson>) itemList.getItems();
                        ValnoroUtils.UpdatePermissionTemplateNames(mAppContext,mPermissionsTemplatesList);
                    } catch (Exception e) {}
                    // The comment and read-confirmation choices are kept across the refetch, which
                    // replaces the current permission object.
                    Boolean readFileConfirmationJson = null;
                    Boolean commentJson = null;
                    if(mCurrentShareExchangePermission != null){
                        commentJson = mCurrentShareExchangePermission.isComment();
                        readFileConfirmationJson = mCurrentShareExchangePermission.isReadConfirmation();
                    }
                    mCurrentShareExchangePermission = getValnoRoAPIClient().getDefaultSharingPermission();

                    // Expiring permissions with set default days store that number; otherwise 0 is
                    // stored, meaning no expiration date.
                    if ( (mCurrentShareExchangePermission.getNeverExpires() == false) &&
                            (mCurrentShareExchangePermission.getDefaultExpirationDays() != null) ) {
                        default_expiration_days = mCurrentShareExchangePermission.getDefaultExpirationDays();
                    }
                    editor.putInt(ValnoRoAccountManager
                                  .getAccountedPrefKey("default_sharing_permissions_expiration_days",
                                                       ComposerActivity.this),
                                  default_expiration_days);
                    // For example, 7 days sets the expiration to seven days after now by adding to
                    // the day of the month, which Calendar rolls over into the next month.
                    if (default_expiration_days > 0) {
                        Date currentDate = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(currentDate);
                        cal.add(Calendar.DAY_OF_MONTH, default_expiration_days);
                        Date expirationDate = cal.getTime();
                        mCurrentShareExchangePermission.setExpirationDate(expirationDate);
                    }
                    mCurrentShareExchangePermission.setComment(commentJson);
                    mCurrentShareExchangePermission.setReadConfirmation(readFileConfirmationJson);
                    // A template matching the fetched permission becomes the stored default, and
                    // the current permission is rebuilt from it. A negative index leaves the
                    // fetched permission and the stored index as they were.
                    mTemplateIndex =  ValnoroUtils.getPermissionTemplateIndex(mPermissionsTemplatesList,mCurrentShareExchangePermission);
                    mDefaultTemplateIndex = mTemplateIndex;
                    if (mTemplateIndex >= 0) {
                        editor.putInt(ValnoRoAccountManager
                                      .getAccountedPrefKey("default_sharing_permissions",
                                                           ComposerActivity.this),
                                      mTemplateIndex);
                        editor.apply();
                        setDefaultSharePermission(default_expiration_days);
                    }
                    // The permission is reset to recipients only, whatever the fetch returned.
                    mCurrentShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mSpinner.dismiss();
                // The summary is redrawn even when the refresh failed, as long as templates were
                // loaded at some point.
                if (mPermissionsTemplatesList != null) {
                    setCurrentPermissionsTemplate();
                    mPermissionsLayout.setVisibility(View.VISIBLE);
                    ImageView divider2 = (ImageView) findViewById(R.id.divider2);
                    divider2.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Redraws the permission summary and applies the chosen template. An unedited subject is first
     * swapped to match the sign-in choice, so switching to simple sending changes the default
     * subject too.
     */
    private void setCurrentPermissionsTemplate() {
        if(mSimpleSendSubject.equals(mSubject.getText().toString()) || mDefaultSubject.equals(mSubject.getText().toString())) {
            if (!mRequireRecipientsSignIn) {
                mSubject.setText(mSimpleSendSubject);
            } else {
                mSubject.setText(mDefaultSubject);
            }
        }
        if (mPermissionsTemplatesList == null || mPermissionsTemplatesList.isEmpty()) {
            return;
        }
        //File not supported
        String fileConversionStatus = "NOT_SUPPORTED";
        // A single document uses its own conversion status. A list stops at the first document
        // that is not NOT_SUPPORTED, so the status is NOT_SUPPORTED only when all of them are.
        if(mDocument != null)
        {
            fileConversionStatus = ValnoroUtils.getPdfConversionStatus(mDocument);
        }
        else if(mDocumentList != null)
        {
            for(int i=0;i<mDocumentList.size();i++)
            {
                fileConversionStatus = ValnoroUtils.getPdfConversionStatus(mDocumentList.get(i));
                if("NOT_SUPPORTED".compareToIgnoreCase(fileConversionStatus)!=0)
                {
                    break;
                }
            }
        }
        // Files that cannot be converted take the first template's rights, and both indexes move
        // to 0.
        if("NOT_SUPPORTED".compareToIgnoreCase(fileConversionStatus)==0)
        {
            mTemplateIndex = 0;
            mDefaultTemplateIndex = 0;
            PermissionTemplateResponseJson template = mPermissionsTemplatesList.get(0);
            mCurrentShareExchangePermission.setCopy(template.isCanCopy());
            mCurrentShareExchangePermission.setDownload(
                    template.isCanDownloadProtected());
            mCurrentShareExchangePermission.setDownloadOriginal(
                    template.isCanDownloadOriginal());
            mCurrentShareExchangePermission.setEdit(
                    template.isCanEdit());
            mCurrentShareExchangePermission.setPrint(
                    template.isCanPrint());
            mCurrentShareExchangePermission.setProgAccess(
                    template.isProgrammaticAccess());
            mCurrentShareExchangePermission.setSpotlight(
                    template.isSpotlight());
        }
            //Full access for simple sharing
        if (mAllowSimpleShare && (mRequireRecipientsSignIn == false) ) {
            mPermissionsIcon.setImageResource(R.drawable.green);
            mPermissionsDescription.setText(R.string.permission_full_access);
            mCurrentShareExchangePermission.setCopy(true);
            mCurrentShareExchangePermission.setDownload(
                                                        true);
            mCurrentShareExchangePermission.setDownloadOriginal(
                                                        true);

            mCurrentShareExchangePermission.setEdit(
                                                        true);
            mCurrentShareExchangePermission.setPrint(
                                                        true);
            mCurrentShareExchangePermission.setProgAccess(
                                                        false);
            mCurrentShareExchangePermission.setSpotlight(
                                                        false);
            mCurrentShareExchangePermission.setWatermark(
                                                        false);
            mCurrentShareExchangePermission.setNeverExpires(true);

            return;
        }
        // The icon follows the template's download rights: green with both protected and original
        // download, orange with protected download only, red without protected download.
        if (mTemplateIndex >= 0) {
            String name = mPermissionsTemplatesList.get(mTemplateIndex)
                                                   .getDisplayedName();
                PermissionTemplateResponseJson template = mPermissionsTemplatesList.get(mTemplateIndex);
                mCurrentShareExchangePermission.setCopy(template.isCanCopy());
                mCurrentShareExchangePermission.setDownload(
                        template.isCanDownloadProtected());
                mCurrentShareExchangePermission.setDownloadOriginal(
                        template.isCanDownloadOriginal());
                mCurrentShareExchangePermission.setEdit(
                        template.isCanEdit());
                mCurrentShareExchangePermission.setPrint(
                        template.isCanPrint());
                mCurrentShareExchangePermission.setProgAccess(
                        template.isProgrammaticAccess());
                mCurrentShareExchangePermission.setSpotlight(
                        template.isSpotlight());

            mPermissionsDescription.setText(name);
            if (mPermissionsTemplatesList.get(mTemplateIndex).isCanDownloadProtected()){
                if (mPermissionsTemplatesList.get(mTemplateIndex).isCanDownloadOriginal()){
                    mPermissionsIcon.setImageResource(R.drawable.green);
                }
                else {
                    mPermissionsIcon.setImageResource(R.drawable.orange);
                }
            }
            else {
                mPermissionsIcon.setImageResource(R.drawable.red);
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PermissionSetJson permissionsToUser  =  (PermissionSetJson) data.getExtras().get("permission_entity");
                mCurrentShareExchangePermission.setCopy(permissionsToUser.getCopy()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setDownload(permissionsToUser.getDownloadControlled()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setDownloadOriginal(permissionsToUser.getDownloadOriginal()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setEdit(permissionsToUser.getEdit()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setExpirationDate(permissionsToUser.getExpirationDate());
                mCurrentShareExchangePermission.setNeverExpires(permissionsToUser.getExpiration() == ExpirationOptions.NEVER);
                mCurrentShareExchangePermission.setPrint(permissionsToUser.getPrint()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setProgAccess(permissionsToUser.getProgrammaticAccess()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setSpotlight(permissionsToUser.getSpotlight()==YesNoDefault.YES);
                mCurrentShareExchangePermission.setWatermark(permissionsToUser.getWatermark()==YesNoDefault.YES);
                // Comment rights are applied only when the DOCUMENT_COMMENTS server value exists.
                if(ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null) {
                   mCurrentShareExchangePermission.setComment(permissionsToUser.getComment() == YesNoDefault.YES);
                }
                mReadConfirmation = data.getBooleanExtra("ReadFileConfirmation", false);
                // The note asking to notify recipients appears when read confirmation is on, the
                // switch is off and viewable files exist.
                if(mReadConfirmation && !mNotifyRecipientsSwitch.isChecked() && containsViewableFiles()){
                    findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.GONE);
                }
                    mCurrentShareExchangePermission.setWhoCanView(data.getExtras().getInt("who_can_view"));
                    mTemplateIndex =  ValnoroUtils.getPermissionTemplateIndex(mPermissionsTemplatesList,mCurrentShareExchangePermission);
                // A missing extra means sign-in is required.
                mRequireRecipientsSignIn  = data.getExtras().getBoolean("RequireRecipientsSignIn", true);
                mSendFileAnnotations = data.getExtras().getBoolean("SendFileAnnotations",mSendFileAnnotations);
                // Collaboration changes only when the dialog showed that option.
                if (data.getExtras().getBoolean("showCollaboration",false)) {
                    mbCollaboration = data.getExtras().getBoolean("collaboration",false);
                }

                setCurrentPermissionsTemplate();

            }
        }
    }
    /**
     * Rebuilds the current and original permissions from the template at the stored index, default
     * 0, with an expiration days ahead or none when days is 0. The current one keeps the user's
     * watermark default, while the original always has a watermark. Both keep their comment and
     * read-confirmation values.
     */
    private void setDefaultSharePermission(int default_expiration_days) {
        Date expirationDate = null;
        if (default_expiration_days > 0) {
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.DAY_OF_MONTH, default_expiration_days);
            expirationDate = cal.getTime();
        }
        Boolean readFileConfirmationJson = null;
        Boolean commentJson = null;
        if(mCurrentShareExchangePermission != null){
            commentJson = mCurrentShareExchangePermission.isComment();
            readFileConfirmationJson = mCurrentShareExchangePermission.isReadConfirmation();
        }
        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(this);
        mTemplateIndex = prefs.getInt(ValnoRoAccountManager
                                      .getAccountedPrefKey("default_sharing_permissions", this), 0);

        mDefaultTemplateIndex =  mTemplateIndex;
        PermissionTemplateResponseJson template = mPermissionsTemplatesList.get(mTemplateIndex);
        mCurrentShareExchangePermission = new PermissionsToUser();
        mCurrentShareExchangePermission.setCopy(template.isCanCopy());
        mCurrentShareExchangePermission.setDownload(
                template.isCanDownloadProtected());
        mCurrentShareExchangePermission.setDownloadOriginal(
                template.isCanDownloadOriginal());
        mCurrentShareExchangePermission.setEdit(
                template.isCanEdit());
            mCurrentShareExchangePermission.setExpirationDate(expirationDate);
            mCurrentShareExchangePermission.setNeverExpires(expirationDate == null);
        mCurrentShareExchangePermission.setPrint(
                template.isCanPrint());
        mCurrentShareExchangePermission.setProgAccess(
                template.isProgrammaticAccess());
        mCurrentShareExchangePermission.setSpotlight(
                template.isSpotlight());

        mCurrentShareExchangePermission.setWatermark(mDefaultExchangeWatermark);
        mCurrentShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());
        mCurrentShareExchangePermission.setComment(commentJson);
        mCurrentShareExchangePermission.setReadConfirmation(readFileConfirmationJson);
        Boolean readOriginalFileConfirmationJson = null;
        Boolean originalCommentJson = null;
        if(mOriginalShareExchangePermission != null){
            originalCommentJson = mOriginalShareExchangePermission.isComment();
            readOriginalFileConfirmationJson = mOriginalShareExchangePermission.isReadConfirmation();
        }
        mOriginalShareExchangePermission = new PermissionsToUser();
        mOriginalShareExchangePermission.setCopy(template.isCanCopy());
        mOriginalShareExchangePermission.setDownload(
                template.isCanDownloadProtected());
        mOriginalShareExchangePermission.setDownloadOriginal(
                template.isCanDownloadOriginal());
        mOriginalShareExchangePermission.setEdit(
                template.isCanEdit());
        mOriginalShareExchangePermission.setExpirationDate(expirationDate);
        mOriginalShareExchangePermission.setNeverExpires(expirationDate == null);
        mOriginalShareExchangePermission.setPrint(
                template.isCanPrint());
        mOriginalShareExchangePermission.setProgAccess(
                template.isProgrammaticAccess());
        mOriginalShareExchangePermission.setSpotlight(
                template.isSpotlight());

        mOriginalShareExchangePermission.setWatermark(true);
        mOriginalShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());
        mOriginalShareExchangePermission.setComment(originalCommentJson);
        mOriginalShareExchangePermission.setReadConfirmation(readOriginalFileConfirmationJson);
    }

    /**
     * Copies several server documents to the exchange in one request, then polls its transaction
     * until it is done.
     */
    private void sendMultipleFiles(final List<String> emailList,final List<String> distributionList,final List<String> activeDirectoryList) {
        CopyMultipleDocumentsToExchangeAsyncJson reqData = new CopyMultipleDocumentsToExchangeAsyncJson();
        reqData.setUserRecipients(new HashSet<>(emailList));
        reqData.setListRecipients(new HashSet<>(distributionList));
        reqData.setActiveDirectoryGroupsRecipients(new HashSet<>(activeDirectoryList));
        reqData.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
        // Open to anyone when recipients need no sign-in and the SIMPLE_SHARING value is present.
        reqData.setIsOpenToAnyone((!mRequireRecipientsSignIn && ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING) != null));
        reqData.setIsCollaboration(mbCollaboration);
        boolean notifyViaEmail = mNotifyRecipientsSwitch.isChecked();
        reqData.setIsSendEmail(notifyViaEmail);
        // The message and subject are set only when recipients are notified; an unchanged default
        // subject goes as null.
        if (notifyViaEmail){
          reqData.setMailMessage(mBody.getText().toString());
          reqData.setMailSubject(isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn)? mSubject.getText().toString() : null);
        }

        // CMIS documents are identified by path and workspace; the others by their GUID.
        Set<DocumentIdentifierJson> docsSet = new HashSet<DocumentIdentifierJson>();
        for (int i = 0;i<mDocumentList.size(); i++){
            FolderOrDocument doc = mDocumentList.get(i);
            DocumentIdentifierJson docIdentifierJson = new DocumentIdentifierJson();
            String guid = doc.getGuid();
            if(ValnoroSdkCmis.isDocumentCmis(guid))
            {
                GetPathInfoJson p = new GetPathInfoJson();
                String path = ValnoroSdkCmis.getPathFromGuid(guid);
                p.setPath(path);
                p.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(doc.getRoom()));
                docIdentifierJson.setPathInfoJson(p);
            }
            else {
                docIdentifierJson.setDocumentUuid(guid);
            }
            docsSet.add(docIdentifierJson);
        }
        reqData.setListDocumentIdentifiersJson(docsSet);
        new AsyncTask<CopyMultipleDocumentsToExchangeAsyncJson, Void, TransactionStatusJson>()
        {

            ProgressDialog mSpinner;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                Resources res = getResources();
                String title = res.getString(R.string.composer_sending_multiple_spinner_title);
                mSpinner.setTitle(title);
                mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();

            }

            @Override
            protected TransactionStatusJson doInBackground(CopyMultipleDocumentsToExchangeAsyncJson... params) {
                // The current permission is used, or the default one is fetched when it is null; a
                // failed fetch returns null, which onPostExecute reports as a generic error.
                PermissionsToUser permissions = mCurrentShareExchangePermission;

                if (permissions == null) {
                    try {
                        permissions = getValnoRoAPIClient().getDefaultSharingPermission();
                    } catch (Exception e) {
                        return null;
                    }
                }
                CopyMultipleDocumentsToExchangeAsyncJson sendReqJson = params[0];
                sendReqJson.setPermission(permissions.getJson());
                sendReqJson.setWhoCanView(permissions.getWhoCanViewString());
                sendReqJson.setReadConfirmation(mReadConfirmation);
                sendReqJson.setIsCopyAnnotations(mSendFileAnnotations);
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this,
                                                                                                   getValnoRoAPIClient()
                                                                                                   .getAccount());

                    ValnoRoApiClient apiClient = apiManager.getWebOnlyApiClient();
                    // An empty transaction id returns null. Otherwise the status is polled once a
                    // second until it leaves STARTED.
                    String transactionUuid = apiClient.copyMultipleDocumentsToExchange(sendReqJson).getTransactionUuid();
                    if(!TextUtils.isEmpty(transactionUuid))
                    {
                        TransactionStatusJson trStatus;
                        TransactionStatusEnum statusValue;
                        do {
                            trStatus = apiClient.getTransactionStatus(transactionUuid);
                            statusValue = trStatus.getStatus();
                            Thread.sleep(1000);
                        }while(statusValue == TransactionStatusEnum.STARTED);
                        return trStatus;
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(final TransactionStatusJson result){
                super.onPostExecute(result);
                mSpinner.dismiss();
                boolean errorFlag = false;
                String errorMessage = "";
                try {
                    if (result != null && result.getStatus() == TransactionStatusEnum.SUCCESS) {
                        //all is good, don't do anything
                    } else if (result == null) {
                        errorFlag = true;
                        errorMessage = getString(R.string.sending_multiple_files_error_generic_message);
                    } else {
                        String resultJson = result.getResultJson();
                        BulkOperationResultJson bulkResult = APIRunner.JACKSON_CONTEXT_RESOLVER
                                .getContext(BulkOperationResultJson.class
                                           ).readValue(resultJson, BulkOperationResultJson.class);
                        int problematicItemSize = bulkResult.getProblematicItems().size();

                        // For example, with three documents and one problem item the dialog lists
                        // that file's name; with all three failing, the generic message is shown
                        // instead.
                        if (problematicItemSize != mDocumentList.size())
                        {
                            List<String> filesLists = new ArrayList<>();
                            for (int i = 0; i < problematicItemSize; i++) {
                                String filename = getFilename(bulkResult.getProblematicItems()
                                                                        .get(i)
                                                                        .getItemId());
                                if (!TextUtils.isEmpty(filename))
                                {
                                    filesLists.add(filename);
                                }
                            }
                            if (filesLists.size() > 0) {
                                errorFlag = true;
                                errorMessage = getString(R.string.sending_multiple_files_error_message) + '\n';
                                for (int i = 0; i < filesLists.size(); i++) {

                                    errorMessage += "\n    " + filesLists.get(i);

                                }
                            }
                        }
                        else
                        {
                            errorFlag = true;
                            errorMessage = getString(R.string.sending_multiple_files_error_generic_message);
                        }
                    }
                    if (errorFlag)
                    {
                        new AlertDialog.Builder(ComposerActivity.this)
                                .setTitle(R.string.sending_multiple_files_error_title)
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
                catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
                if (!errorFlag)
                {
                    String message = getString(R.string.send_documents_success_message);
                    Toast.makeText(ComposerActivity.this, message, Toast.LENGTH_LONG).show();
                    finish();
                }

            }
            // Maps a problem item id back to a file name, matching the CMIS path for CMIS
            // documents and the GUID for the others; null when nothing matches.
            private String getFilename(String uuid)
            {
                for (int i=0;i<mDocumentList.size();i++)
                {
                    FolderOrDocument doc = mDocumentList.get(i);
                    String guid = doc.getGuid();
                    if(ValnoroSdkCmis.isDocumentCmis(guid))
                    {
                        String path = ValnoroSdkCmis.getPathFromGuid(guid);
                        if (uuid.equals(path))
                        {
                            return doc.getFilename();
                        }
                    }
                    else
                    {
                        if (uuid.equals(guid))
                        {
                            return doc.getFilename();
                        }
                    }
                }
                return null;
            }
        }.execute(reqData);
    }

    /**
     * Builds a WDFile from a bare name and marks its conversion status. A name without '.' after
     * the first character, such as "notes" or ".bashrc", stays ARCHIVE and is marked
     * NOT_SUPPORTED.
     */
    private WDFile docNameToFod(String docName){
        DocumentJson docJson = new DocumentJson();
        docJson.setName(docName);
        docJson.setDocumentName(docName);
        docJson.setFilename(docName);
        docJson.setCollaboration(Boolean.FALSE);
        WDFile doc = new WDFile(docJson);
        MimeGroup group = MimeGroup.ARCHIVE;

        if(docName.lastIndexOf(".")>0)
        {
            group = ValnoroUtils.getMimeGroupFromFilename("aaa" + docName.substring(docName.lastIndexOf("."), docName.length()));
        }

        boolean    convert;
        switch(group)
        {
            case DOCUMENT:
            case PRESENTATION:
            case PDF:
            case TEXT:
            case SPREADSHEET:
                convert = true;
                break;

            case IMAGE:
                // Images convert only when the relevant policy protects them: the exchange policy
                // in send mode, the workspace policy otherwise.
                convert = ((mShareMode==ComposerMode.SEND_MODE)? (mExchangesPolicy!=null && mExchangesPolicy.isProtectImagesInExchangeDocuments()): mWorkspacePolicy!=null && mWorkspacePolicy.isProtectImagesInWorkspaces() );
                break;

            default:
                convert = false;
        }
        doc.setPdfConversionStatus(convert? "COMPLETED" : "NOT_SUPPORTED");
        return doc;

    }

    /**
     * True when a viewable image or a file with a convertible status is present; missing content
     * types are filled in from the extension first so the image check can work.
     */
    private boolean containsViewableFiles(){
        String pdfConversionStatus = "NOT_SUPPORTED";
        if(mDocument != null){

            if (mDocument.getContentType() == null){
                // A name without '.' gets ".abc" appended so the substring below always starts at
                // a dot.
                String fileNameToUse = "aaa" + mDocName;
                if (fileNameToUse.lastIndexOf(".")==-1)
                {
                    fileNameToUse+=".abc";
                }
                ((WDFile) mDocument).getDocumentJson().setContentType(DocumentLinkHandler.getDocumentContentTypeFromFileName(fileNameToUse.substring(fileNameToUse.lastIndexOf("."),fileNameToUse.length())));
            }

            if(mDocument.isViewableImage()){
                return true;
            }
            pdfConversionStatus = ValnoroUtils.getPdfConversionStatus(mDocument);
        }
        else if (mDocumentList != null) {
            // The loop stops at the first viewable image or convertible file; otherwise the last
            // document's status decides.
            for (FolderOrDocument folderOrDocument : mDocumentList) {
                WDFile doc = (WDFile) folderOrDocument;
                pdfConversionStatus = ValnoroUtils.getPdfConversionStatus(doc);

                if (doc.getContentType() == null){
                    String docName = doc.getName();
                    int position = docName.lastIndexOf(".");
                    String ext = (position==-1)?"": "."+docName.substring(position, docName.length());
                    String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName("aaa" + ext);
                    doc.getDocumentJson().setContentType(contentType);
                }

                if(doc.isViewableImage()){
                    return true;
                }
                if(!"NOT_SUPPORTED".equalsIgnoreCase(pdfConversionStatus)){
                    break;
                }
            }
        }

        return !pdfConversionStatus.equals("NOT_SUPPORTED");
    }

    /**
     * Builds an HTML warning of files whose settings will not apply, or null when there is nothing
     * to warn about. Unprotected images and permitted non-controllable types are listed. A
     * non-controllable type the workspace policy forbids shows its own dialog and is left out.
     */
    private Spanned getUnsupportedFilesAndImagesMsg(List<FolderOrDocument> docList){
        ArrayList<String> imgFiles = new ArrayList<String>();
        ArrayList<String> permittedUnsupportedFiles = new ArrayList<String>();
        boolean isProtectImagesInExchangeDocuments = mUserDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments();

        for(FolderOrDocument doc : docList){
             String fileName = doc.getName();
             String mimeType = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
             if(mimeType == null){
                 mimeType = "application/octet-stream";
             }
             MimeGroup group = MimeMapper.getMimeGroup(mimeType);
             switch(group){
                 case PDF :
                 case PRESENTATION :
                 case SPREADSHEET :
                 case DOCUMENT:
                 case TEXT:
                      break;
                 case IMAGE:
                     if(!isProtectImagesInExchangeDocuments){
                            imgFiles.add(fileName);
                     }
                     break;
                 default:
                     if(!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()){
                         CommonExceptionHandler.showMessageDialog(this, fileName, getString(R.string.can_not_upload_not_supported_msg));
                     } else {
                         permittedUnsupportedFiles.add(fileName);
                     }
                     break;
             }
        }

        if(imgFiles.size() <= 0 && permittedUnsupportedFiles.size() <= 0){
            return null;
        }

        ArrayList<String> both_imgAndUnsupported = new ArrayList<String>();
        ArrayList<String> imgOnly = new ArrayList<String>();
        ArrayList<String> unsupportedOnly = new ArrayList<String>();
        ArrayList<String> acknowledgeOnly = new ArrayList<String>();

        // The full-access link is shown only when there are templates, the chosen one is not
        // FULL_ACCESS and some file is listed. With no link, the image and unsupported lists stay
        // empty.
        boolean doNotShowFullAccessLnk = mPermissionsTemplatesList == null ||
                mPermissionsTemplatesList.isEmpty() ||
                mTemplateIndex<0 ||
                "FULL_ACCESS".compareToIgnoreCase(mPermissionsTemplatesList.get(mTemplateIndex).getName()) == 0 ||
                (imgFiles.size() + permittedUnsupportedFiles.size() <= 0);
        boolean showFullAccessLnk = false;

        if(!doNotShowFullAccessLnk){
            showFullAccessLnk = true;
            for(String fileName : imgFiles){
                imgOnly.add(fileName);
            }
            for(String fileName : permittedUnsupportedFiles){
                unsupportedOnly.add(fileName);
            }
        }

        boolean isContainsViewableFiles;
        isContainsViewableFiles = mSpecialText.equals(ComposerSpecialTextMode.NONE) && containsViewableFiles();
        // When read confirmation is on and viewable files exist, unsupported files also cannot
        // confirm reading, so they are listed for acknowledgement.
        if(mReadConfirmation && isContainsViewableFiles && permittedUnsupportedFiles.size() > 0){
            for(String fileName : permittedUnsupportedFiles){
                acknowledgeOnly.add(fileName);
            }
        }
        // A file in both lists is moved into the combined group and removed from the other two, so
        // each file appears once.
        for(String fileName : unsupportedOnly){
            if(acknowledgeOnly.contains(fileName)){
                both_imgAndUnsupported.add(fileName);
            }
        }
        unsupportedOnly.removeAll(both_imgAndUnsupported);
        acknowledgeOnly.removeAll(both_imgAndUnsupported);
        String str = "";

        // The heading is singular for one file and plural otherwise, for example one image and one
        // unsupported file give the plural heading.
        int notAppliedCount = imgOnly.size() + unsupportedOnly.size();
        if(notAppliedCount > 0){
            str = "<div>" + getString((notAppliedCount == 1 ? R.string.file_setting_not_applied : R.string.files_setting_not_applied)) + "</div>";
            for(String fileName : imgOnly){
                str += fileName + "<br/>";
            }
            for(String fileName : unsupportedOnly){
                str += fileName + "<br/>";
            }
        }
        if(acknowledgeOnly.size() > 0){
               str += "<div>" + getString((acknowledgeOnly.size() == 1? R.string.file_acknowledgement_not_applied : R.string.files_acknowledgement_not_applied)) + "</div>";
            for(String fileName : acknowledgeOnly){
                str += fileName + "<br/>";
            }
        }
        if(both_imgAndUnsupported.size() > 0) {
            str += "<div>" + getString((both_imgAndUnsupported.size() == 1? R.string.file_setting_and_acknowledgement_not_applied : R.string.files_setting_and_acknowledgement_not_applied)) + "</div>";
            for(String fileName : both_imgAndUnsupported){
                str += fileName + "<br/>";
            }
        }

        if(TextUtils.isEmpty(str)){
             return null;
        }
        if(showFullAccessLnk){
            str += "<br/><a href='";
            str += getString(R.string.document_will_have_full_access_dialog_url);
            str += "'>";
            str += getString(R.string.document_will_have_full_access_dialog_lnk);
            str += "</a><br/>";
        }
        return Html.fromHtml(str);

    }

    /**
     * A forward shows the read-confirmation note when the cached document info required it and
     * viewable files exist; errors in the lookup are logged and leave the note hidden.
     */
    private void setReadConfirmationNote() {
        try {

            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());
            if(apiManager.getCacheOnlyApiClient().getDocumentInfo(mDocumentGUID).getReadConfirmation() && containsViewableFiles()){
                mReadConfirmationWasRequired = true;
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        if(mReadConfirmationWasRequired){
            findViewById(R.id.recipients_required_acknowledge_note).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the result toast and finishes. When data transfer is restricted it asks first: waiting
     * keeps the uploads queued, and transferring forces each one. Either choice finishes. It
     * returns true only when the prompt was shown.
     */
    private boolean needNoWifiDialogStartUpload(final ArrayList<UploadTask> taskList){

        String str;
        // A single-file send names the document; other cases use the one-file or many-files queued
        // text.
        if(mUploadFilesUri == null && mUploadFileUri != null && mShareMode == ComposerMode.SEND_MODE && !TextUtils.isEmpty(mDocName)){
            str = "'" + mDocName + "'" + getString(R.string.send_document_success_message);
        } else {
            str = getString(taskList.size() < 2 ? R.string.so_upload_enqueued_toast : R.string.so_upload_files_enqueued_toast);
        }

        if(ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            String title = getString(R.string.no_wifi_dialog_title);
            String content = getString(R.string.no_wifi_dialog_text);
            final String message = str;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(content)
                    .setTitle(title)
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mCreatedFileAttached && mCallingActivity != null){
                                  mCallingActivity.setNewFileDialogState(false);
                            }
                            finish();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (UploadTask task : taskList) {
                                task.forceUpload();
                            }
                            Toast.makeText(ComposerActivity.this, message, Toast.LENGTH_LONG).show();
                            if(mCreatedFileAttached && mCallingActivity != null){
                                mCallingActivity.setNewFileDialogState(false);
                            }
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
            return true;
        } else {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            if(mCreatedFileAttached && mCallingActivity != null){
                mCallingActivity.setNewFileDialogState(false);
            }
            finish();
            return false;
        }
    }

    /**
     * Shows the notify-recipients note when read confirmation applies (the original requirement
     * for forwards, the current choice otherwise), the switch is off and viewable files exist.
     */
    private void showConfirmationNoteIfNeeded(){
        boolean shouldShow = ((mSpecialText == ComposerSpecialTextMode.FORWARD) ? mReadConfirmationWasRequired : Boolean.TRUE.equals(mReadConfirmation));

        if(shouldShow && !mNotifyRecipientsSwitch.isChecked() && containsViewableFiles()){
            findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.GONE);
        }
    }
}
