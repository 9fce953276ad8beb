/*
 * Shows one document in a PDF viewer inside its host activity and drives everything around that
 * viewer. Document id, version, workspace and user details arrive through setArguments,
 * setAPIClient and setDocumentDetails, or are rebuilt from saved state in onCreate; mAPIClient
 * must be set before onCreateView because loading and the view both read its account. onCreate
 * builds the ValnoRoPDFView, onCreateView starts a DocumentLoader, and the loader's callbacks
 * attach the document, the read-confirmation banner and the menus. setLocalVariables recomputes
 * every menu flag from cached document JSON, network state and organization policy each time the
 * options menu or bottom sheet is prepared. Annotation editing is a small state machine over
 * mAnnotationOperationMode and mCreateAnnotationType, while server actions run as AsyncTasks that
 * replace mDocument.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.Menu.AnnotationMenu;
import com.valnoro.android.Menu.CustomMenuItem;
import com.valnoro.android.Menu.GotoMenu;
import com.valnoro.android.Menu.SearchMenu;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.async.DocumentLoader;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.AnnotationUser;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.OrganizationSyncPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.model.PdfBookmark;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.pdf.viewer.v2.ValnoRoPDFView;
import com.valnoro.android.popups.AnnotationMovePopup;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.BottomSheetMenuDialog;
import com.valnoro.android.view.LoadingProgressView;
import com.valnoro.android.viewer.AnnotationListener;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationConstants;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.mime.MimeGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewerFragment extends Fragment implements DocumentLoader.DocumentLoadListener, PDFViewer.PDFViewHostListener, AnnotationListener,
        AnnotationMenu.OnMenuItemClickListener, AnnotationMenu.OnPrepareMenuListener, ValnoRoPDFView.OnSearchActionHooks, SearchMenu.OnSearchMenuItemClick,
        GotoMenu.OnGotoPageMenuItemClick, ValnoRoPDFView.OnMoveAnnotationHostListener, AnnotationMovePopup.IAnnoMvPopupHostListener,ContentRefreshListener {


    /**
     * Class object rather than a String; the background tasks pass it to WDLog.error as the log
     * tag.
     */
    private static final Class TAG = ViewerFragment.class;
    /**
     * Bundle keys that carry the two smart-office flags through onSaveInstanceState into onCreate,
     * where the edit flag is checked again against policy.
     */
    private static final String CAN_VIEW_WITH_SMARTOFFICE_FLAG = "can_view_smartoffice_flag";
    private static final String CAN_EDIT_WITH_SMARTOFFICE_FLAG = "can_edit_smartoffice_flag";
    /**
     * SharedPreferences keys for the remembered single-page presentation mode, stored separately
     * for presentation files and for all other files so each kind keeps its own choice.
     */
    public static final String VIEW_MODE = "show_single_page_mode";
    public static final String VIEW_MODE_PPT = "show_single_page_ppt_mode";

    /**
     * Extra bytes added to the expected download size for the progress display and its cap; a
     * 1,000,000-byte document shows a total of 1,055,000. It is static and not final, so one
     * change affects every viewer instance.
     */
    public static long m_nSecuritySizeAddToFileSize = 55000L;

    /**
     * Compared against the resultCode, not the requestCode, in onActivityResult, so the child
     * activities must return these values as their result codes.
     */
    public static final int TEXT_COMMENT_ACTIVITY_RESULT_CODE = 101;
    public static final int ANNOTATION_SETTING_ACTIVITY_RESULT_CODE = 102;
    public static final int BOOKMARKS_ACTIVITY_RESULT_CODE = 103;

    /**
     * Replaced with a fresh WDFile from cached JSON in startLoadingDocument, setLocalVariables,
     * toggleFavorite and toggleLock; several methods cast it to WDFile and rely on that type.
     */
    private FolderOrDocument mDocument;

    /**
     * Resource id of a document opened without a guid; -1 means none. A document with no guid but
     * a resource id is treated as a deep-link document by setLocalVariables.
     */
    private int mDocumentResId = -1;

    /**
     * Workspace id string; the special values "-1" and "-2" mark exchange workspaces in isExchange
     * and sendCopy.
     */
    private String mWorkspaceId;

    private WorkspaceInfoJson mWorkspace;

    /**
     * Version being viewed; when set and not the current version, setLocalVariables leaves
     * annotation and file actions disabled.
     */
    private DocumentVersionJson mVersionJson;

    /**
     * Document guid; when null the loader falls back to mDocumentResId, and the bottom-menu touch
     * tracking is not installed.
     */
    private String mGuid;

    /**
     * Created in onCreate, returned as the fragment's root view, cleaned up and set to null in
     * onDestroy. Most callers cast it to ValnoRoPDFView, the only type createPDFView builds.
     */
    private AbsPDFViewer mPdfView;

    private DocumentLoader mDocumentLoader;

    /**
     * Looked up from the activity layout in initProgressView, so it stays null when that layout
     * has no loading_progress_view.
     */
    private LoadingProgressView mProgressView;

    /**
     * Kept mutually exclusive by checkAndSetSmartOfficeFlag: view is true only when edit is false.
     */
    private boolean mCanViewWithSmartOffice;

    private boolean mCanEditWithSmartOffice;

    /**
     * Set from the organization policy in setDocumentDetails; decides whether a failed PDF render
     * offers open-with or falls back to the online editor.
     */
    private boolean mPolicyAllowOpenWith;

    /**
     * True only when the server supports read confirmation and both the exchange policy and the
     * user's abilities enable it; computed in setArguments.
     */
    private boolean mReadConfirmationEnabled;

    /**
     * Set once the user taps the banner's close image, so a later onDocumentLoaded does not show
     * the banner again.
     */
    private boolean mReadConfirmationClosed;

    /**
     * Whether the current version is confirmed; shouldCloseOnBackPressed uses it to decide whether
     * leaving needs a warning.
     */
    private boolean mReadConfirmed;

    private UserDataJson mUserDetails;

    private SearchMenu mSearchMenu;

    private GotoMenu mGotoMenu;

    private AnnotationMenu mAnnotationMenu;

    private AnnotationEditPalletes mColorPallete;

    private AnnotationMovePopup mAnnotationMovePopup;

    /**
     * Annotation tool currently armed in the viewer: NONE, TEXT_COMMENT, FREE_DRAWING, HIGHLIGHT,
     * LINE or ERASER.
     */
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;

    /**
     * CREATE_ANNOTATION while the annotation menu bar is open, OPERATION_NONE otherwise;
     * onPrepareAnnotationMenu closes the bar whenever this is not CREATE_ANNOTATION.
     */
    private AnnotationConstants.AnnotationOperation mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.OPERATION_NONE;

    /**
     * Page count of the loaded document; used to clamp onGotoPage and to offer page navigation and
     * view-mode switching only for more than one page.
     */
    private int mPageCount;

    /**
     * This flag and the boolean flags down to mCanDocuSign are all reset to false and recomputed
     * by setLocalVariables, then read by onPrepareOptionsMenu and getBottomSheetMenu.
     */
    private boolean mEnableCreateAnnotate;

    private boolean mEnableFileMenu;

    private boolean mGotoPage;

    private boolean mSmartOfficeEdit;

    private boolean mSmartOfficeView;

    private boolean mOpenWithEnabled;

    private boolean mShareFile;

    private boolean mSendCopy;

    private boolean mRenameSendCopy;

    private boolean mAnnotateBookmarks;

    private boolean mBookmarks;

    private boolean mShareAnnotations;

    private boolean mOfflineAccessEnabled;

    private boolean mFavoriteEnabled;

    private boolean mLockFileEnabled;

    private boolean mShareLink;

    private boolean mCanDocuSign;

    /**
     * True once the viewer reports that drawing started and until the drawing is saved, cancelled
     * or the menu closes. It enables the done button, blocks the plus menu, and stops the swipe
     * tracking in setupBottomMenu.
     */
    public boolean mIsAnnotationDrawn;

    /**
     * Set only in onDocumentLoaded; until then the options menu hides every action.
     */
    private boolean documentLoaded = false;

    /**
     * Set when the arguments contain conv_sre_on_demand, whatever its value, and handed to each
     * DocumentLoader.
     */
    private boolean mStartedFromConversionOnDemandRetry = false;

    /**
     * True while the text-comment activity is in front; onPause then passes false so saving does
     * not close the annotation menu, and onActivityResult clears it.
     */
    boolean mTextCommentShowing = false;

    /**
     * Pending comment deep link and reply flag, handed to CommentsActivity by showComments, which
     * clears both afterwards.
     */
    private String mCommentLink;

    private Boolean mCommentLinkReply;

    /**
     * Expected download size used by the progress display; -1 until initProgressView fills it.
     */
    private long mTotalDocSize = -1;

    private ValnoRoAPIClient mAPIClient;

    /**
     * Guards against launching CommentsActivity twice; onResume clears it after refreshing the
     * counter.
     */
    private boolean mWasSwitchedToComments = false;

    /**
     * Counter button inside the comments action view; looked up once, which also makes
     * onPrepareOptionsMenu set up comments only on its first pass.
     */
    private Button mCommentsCounter;

    /**
     * Last comment list read from the cache or synced cache; also passed to CommentsActivity.
     */
    private ItemListJson mCommentsList;

    /**
     * Bundle returned by AnnotationSettingActivity and handed back to it on the next launch.
     */
    private Bundle mAnnotationSettingUserInfo;

    /**
     * Loaded document; read for bookmark presence in setLocalVariables and for the bookmark tree
     * in the bottom sheet.
     */
    private FoxitDoc mFoxitDoc;

    private boolean mAnnotationMenuShowing;
    private boolean mColorPalletShowing;
    /**
     * Bottom-sheet dialog shown from the plus item; dismissDialogs closes it after any item is
     * chosen.
     */
    private Dialog mActionMenuDialog;
    /**
     * Comment count as text, or an empty string when no list is available.
     */
    private String mNumberOfComments = "";
    /**
     * True for single-page presentation mode, false for continuous scrolling; loaded from
     * SharedPreferences in onCreate and toggled from the bottom sheet.
     */
    private boolean mPresentationMode = false;
    private MenuItem commentsBtn;

    /**
     * Snapshots of an annotation taken when a move starts, handed back to the view on cancel to
     * restore its position; cleared on done and in cleanupAnnoMovePopup.
     */
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLineInitialMvValues;

    /**
     * Password typed into showPasswordDialog; null until then, and passed to every new
     * DocumentLoader.
     */
    private String mPassWord = null;
    /**
     * Set once a load fails because of a password; onPrepareOptionsMenu then greys the annotations
     * button unless the server supports annotating protected PDFs.
     */
    private boolean mIsPasswordProtected = false;

    /**
     * Fetches the users who have annotations on one document from a background thread.
     * doInBackground returns null when the call throws, so callers must accept a null list as well
     * as an empty one.
     */
    public static class GetAnnotationUsersTask extends AsyncTask<Void, Void, List> {

        String docGuid;
        ValnoRoAPIClient mAPIClient;

        public GetAnnotationUsersTask(ValnoRoAPIClient apiClient, String guid) {
            docGuid = guid;
            mAPIClient = apiClient;
        }

        @Override
        protected List doInBackground(Void... params) {
            List<AnnotationUser> users = null;
            try {
                users = mAPIClient.getAllAnnotationUsers(docGuid);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            // Null when getAllAnnotationUsers threw; the exception is only logged.
            return users;
        }
    }

    /**
     * Copies launch arguments into fields; only keys present in the bundle change anything. Both
     * smart-office flags are reset to false on any non-null bundle, so they become true only
     * through setDocumentDetails or restored state.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mCanViewWithSmartOffice = false;
            mCanEditWithSmartOffice = false;
            if (args.containsKey("guid")) {
                mGuid = args.getString("guid");
            }
            if (args.containsKey("document_version")) {
                mVersionJson = (DocumentVersionJson) args.getSerializable("document_version");
            }
            if (args.containsKey("document-resource-id")) {
                mDocumentResId = args.getInt("document-resource-id");
            }
            if (args.containsKey("user_detail")) {
                mUserDetails = (UserDataJson) args.getSerializable("user_detail");

                // Needs a non-null server value for READ_CONFIRMATION, a user with abilities and
                // an exchange policy, and the flag enabled in both the exchange policy and the
                // abilities; any missing part gives false.
                mReadConfirmationEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) != null &&
                        mUserDetails != null && mUserDetails.getAbilities() != null && mUserDetails.getAbilities().getExchangesPolicy() != null &&
                        mUserDetails.getAbilities().getExchangesPolicy().isEnableReadConfirmation() && mUserDetails.getAbilities().isEnableReadConfirmation();
                mReadConfirmationClosed = false;
            }
            // Without a workspace id the workspace info is cleared, although a workspaceInfo entry
            // below can set it again.
            if (args.containsKey("workspace")) {
                mWorkspaceId = args.getString("workspace");
            } else {
                mWorkspace = null;
            }
            if (args.containsKey("workspaceInfo")) {
                mWorkspace = (WorkspaceInfoJson) args.getSerializable("workspaceInfo");
            }
            // Only the key's presence matters; its value is not read.
            if (args.containsKey("conv_sre_on_demand")) {
                mStartedFromConversionOnDemandRetry = true;
            }
        }
    }

    public void setAPIClient(ValnoRoAPIClient mAPIClient) {
        this.mAPIClient = mAPIClient;
    }

    /**
     * Rebuilds state after recreation, then sets up the view, search, go-to-page and move popups.
     * Saved values are applied only when the arguments did not already supply them, and mAPIClient
     * is rebuilt from the saved account.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("doc")) {
                mDocument = (FolderOrDocument) savedInstanceState.getSerializable("doc");
            }
            // Guid takes precedence over the resource id, mirroring onSaveInstanceState, which
            // writes only one of them.
            if (savedInstanceState.containsKey("guid")) {
                mGuid = savedInstanceState.getString("guid");
            } else if (savedInstanceState.containsKey("document-resource-id")) {
                mDocumentResId = savedInstanceState.getInt("document-resource-id");
            }

            if (savedInstanceState.containsKey("document_version")) {
                mVersionJson = (DocumentVersionJson) savedInstanceState.getSerializable("document_version");
            }
            // The saved workspace applies only if the arguments supplied none, and its id replaces
            // mWorkspaceId.
            if (savedInstanceState.containsKey("workspaces") && mWorkspace == null) {
                mWorkspace = (WorkspaceInfoJson) savedInstanceState.getSerializable("workspaces");
                if (mWorkspace != null) {
                    mWorkspaceId = mWorkspace.getId();
                }
            }
            if (savedInstanceState.containsKey("user_detail") && mUserDetails == null) {
                mUserDetails = (UserDataJson) savedInstanceState.getSerializable("user_detail");
            }

            // Policy compliance is computed before restoring the edit flag, because editing also
            // needs it.
            OrganizationSyncPolicy orgSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, mWorkspace);
            ValnoroUtils.ORG_POLICY_TEST_RESULT policyResult = ValnoroUtils.checkOrgSyncPolicy(orgSyncPolicy, mDocument);
            boolean isOrgPolicyCompliant = policyResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK;

            // Edit is restored only if policy still allows it, the saved flag was true and
            // mDocument, as a WDFile, has a non-empty online editor URL.
            if (savedInstanceState.containsKey(CAN_EDIT_WITH_SMARTOFFICE_FLAG)) {
                mCanEditWithSmartOffice = isOrgPolicyCompliant &&
                        savedInstanceState.getBoolean(CAN_EDIT_WITH_SMARTOFFICE_FLAG) && !TextUtils.isEmpty(((WDFile) mDocument).getOnlineEditorUrl());
            }
            if (savedInstanceState.containsKey(CAN_VIEW_WITH_SMARTOFFICE_FLAG)) {
                mCanViewWithSmartOffice = savedInstanceState.getBoolean(CAN_VIEW_WITH_SMARTOFFICE_FLAG);
            }
            // The account saved in onSaveInstanceState is used to recreate the API client through
            // ValnoRoAPIClientFactory.
            Account account = (Account) savedInstanceState.getParcelable("account");
            if (account != null) {
                mAPIClient = ValnoRoAPIClientFactory.getValnoRoApiClient(getActivity(), account);
                // With no workspace yet, its info is fetched from the web-only client by
                // mWorkspaceId; on failure the error is logged and mWorkspace stays null.
                if(mWorkspace == null){
                    try {
                        mWorkspace = ValnoRoComponentManager.getValnoRoApiManager(getActivity(), mAPIClient.getAccount()).getWebOnlyApiClient().getWorkspaceInfo(mWorkspaceId);
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        }

        // Presentation files default to single-page mode (true), others to continuous (false). If
        // mDocument is not set yet, isPowerPointDocument returns false and the non-presentation
        // key is used.
        if (isPowerPointDocument()) {
            mPresentationMode = ValnoroSDKUtils.getSharedPreferences(getActivity()).getBoolean(VIEW_MODE_PPT, true);
        } else {
            mPresentationMode = ValnoroSDKUtils.getSharedPreferences(getActivity()).getBoolean(VIEW_MODE, false);
        }

        // Built here so onCreateView can return it; it depends on mPresentationMode and mAPIClient
        // already being set above.
        mPdfView = createPDFView();
        mPdfView.setPDFViewHostListener(this);
        mPdfView.setAnnotationListener(this);
        setHasOptionsMenu(true);
        // Scales the comment icons once and stores them on the shared AnnotationColor icon store.
        loadResources(getResources());
        mSearchMenu = new SearchMenu(getActivity());
        mSearchMenu.setOnSearchMenuItemClickListener(this);
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setOnSearchActionHooks(this);
        }
        // If the go-to-page menu cannot be built, the error is logged and the host activity is
        // finished.
        try {
            mGotoMenu = new GotoMenu(getActivity());
            mGotoMenu.setOnGotoPageMenuItemClick(this);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            getActivity().finish();
        }

        // The move popup reports back through IAnnoMvPopupHostListener, implemented further down.
        mAnnotationMovePopup = new AnnotationMovePopup(getActivity());
        mAnnotationMovePopup.setIAnnoMvPopupHostListener(this);

        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setOnMoveAnnotationHostListener(this);
        }
    }

    /**
     * Runs the loader on the shared thread pool instead of the serial default executor, so it does
     * not queue behind other AsyncTasks. It executes the field mDocumentLoader, which the caller
     * sets first.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeTaskInPool(DocumentLoader task) {
        mDocumentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves just enough to rebuild the viewer: document, id, version, smart-office flags, account,
     * workspace and user details.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // With neither a guid nor a resource id there is nothing to reopen, so only the superclass
        // state is kept.
        if (mGuid == null && mDocumentResId == -1) {
            return;
        }

        if (mDocument != null) {
            savedInstanceState.putSerializable("doc", mDocument);
        }
        // Only one identifier is written; onCreate reads the guid first and the resource id only
        // when no guid was saved.
        if (!TextUtils.isEmpty(mGuid)) {
            savedInstanceState.putString("guid", mGuid);
        } else if (mDocumentResId != -1) {
            savedInstanceState.putInt("document-resource-id", mDocumentResId);
        }
        if (mVersionJson != null) {
            savedInstanceState.putSerializable("document_version", mVersionJson);
        }
        savedInstanceState.putBoolean(CAN_VIEW_WITH_SMARTOFFICE_FLAG, mCanViewWithSmartOffice);
        savedInstanceState.putBoolean(CAN_EDIT_WITH_SMARTOFFICE_FLAG, mCanEditWithSmartOffice);

        // The account lets onCreate rebuild mAPIClient, which the loader and the view need.
        if (mAPIClient != null && mAPIClient.getAccount() != null) {
            savedInstanceState.putParcelable("account", mAPIClient.getAccount());
        }
        if (mWorkspace != null) {
            savedInstanceState.putSerializable("workspaces", mWorkspace);
        }
        if (mUserDetails != null) {
            savedInstanceState.putSerializable("user_detail", mUserDetails);
        }
    }

    /**
     * Starts loading every time the view is created and returns the single mPdfView built in
     * onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startLoadingDocument(true);
        return mPdfView;
    }

    /**
     * Picks the document identity, refreshes mDocument from the synced cache and starts a
     * DocumentLoader. showText is false on a password retry, so the progress view already set up
     * is reused.
     */
    private void startLoadingDocument(boolean showText) {
        if (showText) {
            initProgressView();
        }

        // iManage document without guid: take the guid from the document json
        if (mGuid == null && mWorkspaceId != null && IManageUtil.isImanage(mWorkspaceId)) {
            // Only HandsetViewerActivity can supply the document here; other hosts leave mGuid
            // null, and loading then falls back to the resource id.
            FragmentActivity act = getActivity();
            if (act instanceof HandsetViewerActivity) {
                FolderOrDocument doc = ((HandsetViewerActivity) act).getDocument();
                if (doc != null) {
                    WDFile wdFile = ((WDFile) doc);
                    if (wdFile.getDocumentJson() != null && wdFile.getDocumentJson().getMap() != null) {
                        mGuid = (String) wdFile.getDocumentJson().getMap().get("guid");
                        mDocument = doc;
                        mDocument.setGuid(mGuid);
                    }
                }
            }
        }

        // Guid documents reload their metadata from the synced cache by mDocument's guid; a lookup
        // error is logged and the older mDocument is used.
        if (!TextUtils.isEmpty(mGuid)) {
            try {
                DocumentJson documentJson = ValnoRoComponentManager.getValnoRoApiManager(getContext(), mAPIClient.getAccount()).getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                if (documentJson != null) {
                    mDocument = new WDFile(documentJson);
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            // The loader gets the password, which is null until the password dialog has been
            // answered.
            mDocumentLoader = new DocumentLoader(getActivity(), this, mDocument, mVersionJson, mAPIClient, mStartedFromConversionOnDemandRetry, mPassWord);
            // Before Honeycomb the default execute already ran tasks in parallel; from Honeycomb
            // on it is serial, so the pool is chosen explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeTaskInPool(mDocumentLoader);
            } else mDocumentLoader.execute();

        } else if (mDocumentResId != -1) {
            // Resource-id documents use plain execute, which runs on the serial executor on
            // Honeycomb and later.
            mDocumentLoader = new DocumentLoader(getActivity(), this, mDocumentResId, mAPIClient, mStartedFromConversionOnDemandRetry, mPassWord);
            mDocumentLoader.execute();
        }
    }

    /**
     * Called by the loader when the document is ready: hands it to the view, records the page
     * count, hides the progress view, shows the holder layout and refreshes the menu. It then sets
     * up the read-confirmation banner and accept button if the document requires confirmation.
     */
    @Override
    public void onDocumentLoaded(FoxitDoc doc) {
        mPdfView.setPdfDocument(doc);
        // Stored for onGotoPage clamping and for the page-count checks in the menus.
        mPageCount = doc.CountPages();
        mFoxitDoc = doc;
        documentLoaded = true;
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
        final View layout = getActivity().findViewById(R.id.layout_pdfview_holder);

        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
        refreshMenuOptions();

        // Swipe tracking is installed only for documents opened by guid.
        if (mGuid != null) {
            setupBottomMenu();
        }

        Boolean isUserHomeWorkspace = mDocument.getRoom().equals("0");
        Boolean imgDoc = false;
        if (isUserHomeWorkspace) {
            if (mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase())) {
                imgDoc = true;
            }
        }

        // The banner appears only when read confirmation is enabled for this user, the document
        // asks for it and the user has not closed the banner.
        if (mReadConfirmationEnabled && Boolean.TRUE.equals(mDocument.getReadConfirmation()) && !mReadConfirmationClosed) {
            mReadConfirmed = false;
            String docGuid = mDocument.getGuid();
            String versionGuid = mDocument.getDocumentCurrentVersion().getCurrentVersionUuid();
            // The cache is checked first; only when it says not confirmed is the server asked. Any
            // exception leaves mReadConfirmed false, so the user is asked to confirm again.
            try {
                ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
                mReadConfirmed = client.isDocumentReadConfirmed(docGuid, versionGuid);
                if (!mReadConfirmed) {
                    mReadConfirmed = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().isDocumentReadConfirmed(docGuid, versionGuid);
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            // These views come from the activity layout; the banner and its border are used only
            // when the banner layout exists.
            final LinearLayout bannerLayout = (LinearLayout) getActivity().findViewById(R.id.read_confirmation_banner);
            final TextView banner = (TextView) getActivity().findViewById(R.id.read_confirmation_banner_tv);
            final View bannerBorder = getActivity().findViewById(R.id.read_confirmation_banner_separator);
            final LinearLayout acceptView = (LinearLayout) getActivity().findViewById(R.id.read_confirmation_accept_view);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerBorder.setVisibility(View.VISIBLE);

                final ImageView closeImage = (ImageView) getActivity().findViewById(R.id.read_confirmation_banner_close_button_image);
                // An already confirmed version shows the "read" message instead of the default
                // banner text.
                if (mReadConfirmed) {
                    mReadConfirmationClosed = false;
                    banner.setText(getString(R.string.read_confirmation_banner_read_message));
                }

                // Closing hides the banner for the rest of this fragment's life, since
                // mReadConfirmationClosed blocks it in onDocumentLoaded.
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mReadConfirmationClosed = true;
                        bannerLayout.setVisibility(View.GONE);
                        bannerBorder.setVisibility(View.GONE);
                        ((ValnoRoPDFView) mPdfView).forceRefresh();
                    }
                });
            }
            // An unconfirmed version puts the view into confirmation-required mode; for a one-page
            // document the accept view is shown at once.
            if (!mReadConfirmed) {
                ((ValnoRoPDFView) mPdfView).setReadConfirmationRequired(true);
                if (((ValnoRoPDFView) mPdfView).getPageCount() == 1) {
                    acceptView.setVisibility(View.VISIBLE);
                }
                // Effectively final copies for the click listener below.
                final String id = docGuid;
                final String vId = versionGuid;
                final TextView acceptButton = (TextView) getActivity().findViewById(R.id.read_confirmation_accept_button);
                // Sets the accept label to fit the screen width before the button is used.
                setAckText();
                // Accepting updates the UI first, records the confirmation in the cache, clears
                // the view's requirement, then sends it to the server when a data network is
                // available and marks it as sent. Offline or on any error a toast says the
                // confirmation will be sent once online.
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mReadConfirmed = true;
                        acceptView.setVisibility(View.GONE);
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerBorder.setVisibility(View.VISIBLE);
                        banner.setText(getString(R.string.read_confirmation_banner_read_message));
                        ((ValnoRoPDFView) mPdfView).forceRefresh();
                        try {
                            ValnoRoApiClient cacheClient = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
                            cacheClient.addDocumentReadConfirmation(id, vId);
                            ((ValnoRoPDFView) mPdfView).setReadConfirmationRequired(false);
                            if(NetworkHelper.isDataNetworkAvailable(getActivity())){
                                ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().addDocumentReadConfirmation(id, vId);
                                cacheClient.markDocumentConfirmationSentToServer(id, vId);
                            }else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.ack_will_be_sent_on_online), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.ack_will_be_sent_on_online), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
        ((RelativeLayout) getActivity().findViewById(R.id.progress_view)).setBackgroundColor(Color.GRAY);
    }

    /**
     * Uses the one-line form of the accept label when it fits within 80% of the screen width,
     * otherwise the resource text with its line breaks. On a 1080-pixel screen the limit is 864
     * pixels, so a 500-pixel label is joined into one line.
     */
    private void setAckText() {
        TextView tv = (TextView) getActivity().findViewById(R.id.read_confirmation_accept_button);
        // Only a visible button is adjusted; a hidden one keeps its text.
        if (tv.getVisibility() == View.VISIBLE) {
            String acceptString = getActivity().getString(R.string.accept).replace("\n", " ");
            float textWidth = tv.getPaint().measureText(acceptString);
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (textWidth < metrics.widthPixels * 0.8) {
                tv.setText(acceptString);
            } else {
                tv.setText(getActivity().getString(R.string.accept));
            }
        }
    }

    /**
     * Recomputes the menu flags, then shows or hides the toolbar items. Comment loading and the
     * counter's click listener are set up only on the first pass, while mCommentsCounter is still
     * null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {//Refresh menu
        setLocalVariables();

        // While loading or while a search runs, every item is hidden (see the else branch).
        if (isDocumentLoaded() && !((ValnoRoPDFView) mPdfView).isSearchinProgress()) {
            menu.findItem(R.id.search).setVisible(true);
            MenuItem annoItem = menu.findItem(R.id.annotations_button);
            annoItem.setVisible(mEnableCreateAnnotate);

            // For a password-protected PDF the annotations button stays visible but is disabled
            // and tinted grey, unless the server reports support for annotating protected PDFs.
            if (mIsPasswordProtected && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS) == null) {
                annoItem.setEnabled(false);
                Drawable annoIcon = getResources().getDrawable(R.drawable.wd_ic_gesture_black_24dp);
                annoIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                annoItem.setIcon(annoIcon);
            }
            menu.findItem(R.id.plus).setVisible(mEnableFileMenu);
            commentsBtn = menu.findItem(R.id.comments_button);
            // Workspaces for which IManageUtil.isImanage is true get no comments button.
            if (IManageUtil.isImanage(mDocument.getRoom())) {
                commentsBtn.setVisible(false);
            } else {
                commentsBtn.setVisible(true);
            }

            // mUserDetails must be non-null here, since its organization policy is read without a
            // check.
            if (mCommentsCounter == null) {
                mCommentsCounter = (Button) commentsBtn.getActionView().findViewById(R.id.comments_count);
                // Comments need server support, which is a non-null DOCUMENT_COMMENTS value, and
                // an organization policy with comments enabled; otherwise the button is hidden.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null && mUserDetails.getOrganizationPolicyJson().getEnableComments().equals(Boolean.TRUE)) {
                    // Compared by reference with Boolean.TRUE, so this holds only for the cached
                    // TRUE instance, which autoboxing and Boolean.valueOf return.
                    if (mDocument.getPermissionsJson().getComment() == Boolean.TRUE) {
                        ListDocumentCommentsJson docRequest = new ListDocumentCommentsJson();
                        docRequest.setDocumentUuid(mDocument.getGuid());

                        try {
                            // On this first pass the button is shown only if the cached list
                            // already has at least one comment.
                            mCommentsList = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listComments(docRequest);

                            int size = 0;
                            if (mCommentsList != null && mCommentsList.getItems() != null) {
                                size = mCommentsList.getItems().size();
                            }

                            if (IManageUtil.isImanage(mDocument.getRoom())) {
                                commentsBtn.setVisible(false);
                            } else {
                                commentsBtn.setVisible(size > 0);
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        // The asynchronous refresh sets the count text and later shows the button
                        // again, except for IManageUtil workspaces.
                        updateCommentsCounter();
                    }

                    mCommentsCounter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showComments();
                        }
                    });
                } else {
                    commentsBtn.setVisible(false);
                }
            }

        } else {
            // Before the document loads, or during a search, all four actions are hidden.
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.annotations_button).setVisible(false);
            menu.findItem(R.id.plus).setVisible(false);
            menu.findItem(R.id.comments_button).setVisible(false);
        }
        // Applied last so IManageUtil rooms hide annotations and comments even when the branch
        // above showed them.
        if (IManageUtil.isImanage(mDocument.getRoom())) {
            menu.findItem(R.id.annotations_button).setVisible(false);
            menu.findItem(R.id.comments_button).setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.viewer_menu, menu);
    }

    /**
     * Handles toolbar items; every id, including unknown ones, returns true and so is reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;

            case R.id.annotations_button:
                createAnnotation();
                return true;

            case R.id.comments_button:
                showComments();
                return true;

            case R.id.plus:
                // The plus menu is ignored while the annotation bar is open with an unsaved
                // drawing.
                if (mAnnotationMenu != null && mIsAnnotationDrawn) {
                    return true;
                }

                // The bottom sheet is rebuilt on each tap so its items follow the latest flags.
                mActionMenuDialog = getBottomSheetMenu();

                mActionMenuDialog.show();

                return true;

            case R.id.search:
                // Search toggles its menu after closing the annotation bar and the go-to-page
                // menu, so only one of these bars is shown at a time.
                closeAnnotationMenu();

                if (mGotoMenu != null && mGotoMenu.isShowing()) {
                    mGotoMenu.dismiss();
                }
                if (mSearchMenu != null) {
                    if (!mSearchMenu.isShowing()) {
                        mSearchMenu.show();
                    } else {
                        mSearchMenu.dismiss();
                    }
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Recomputes every menu flag. All start false, deep-link documents get only open-with and
     * view, and loaded documents derive each flag from version, network, cache state, workspace
     * type and policy.
     */
    private void setLocalVariables() {

        mShareFile = false;
        mGotoPage = false;
        mSmartOfficeEdit = false;
        mSmartOfficeView = false;
        mOpenWithEnabled = false;
        mSendCopy = false;
        mAnnotateBookmarks = false;
        mShareAnnotations = false;
        mFavoriteEnabled = false;
        mOfflineAccessEnabled = false;
        mLockFileEnabled = false;
        mShareLink = false;
        mCanDocuSign = false;
        mEnableCreateAnnotate = false;
        mEnableFileMenu = false;
        mRenameSendCopy = false;
        mBookmarks = false;

        // Refreshes mDocument from the cache-only client; on error the existing document is kept.
        if (mGuid != null) {
            try {
                DocumentJson documentJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(mGuid);
                if (documentJson != null) {
                    mDocument = new WDFile(documentJson);
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        // A document with a resource id and no guid has no server actions except opening with
        // another app or viewing.
        boolean isDeepLinkDoc = mGuid == null && mDocumentResId != -1;

        if (isDeepLinkDoc) {
            mOpenWithEnabled = true;
            mSmartOfficeView = true;
        } else if (isDocumentLoaded()) {
            // True when no version was given or the given version is the current one.
            boolean isCurrentVersion = !(mVersionJson != null && !mVersionJson.isIsCurrentVersion());

            boolean hasConnection = NetworkHelper.isDataNetworkAvailable(getActivity());
            boolean docInCache = mDocument.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
            // Editing, viewing and open-with need either a network or a cached copy of the
            // document.
            boolean networkAndMediaAvailable = hasConnection || docInCache;

            // Room "0" is the user's home workspace.
            Boolean isUserHomeWorkspace = mDocument.getRoom().equals("0");
            Boolean isSender = false;
            if (isUserHomeWorkspace) {
                // In the user home workspace ownership is determined by the sender
                if (mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase())) {
                    isSender = true;
                }
            }

            // CMIS workspaces count as an external repository unless the server provides the
            // EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE value; sharing, send copy, annotation
            // sharing and links are then off.
            boolean isExternalRepository = ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) &&
                    ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE) == null;

            // The drawn flag is reset only outside an annotation session, so an unsaved drawing
            // survives a menu refresh.
            if (mAnnotationOperationMode == AnnotationConstants.AnnotationOperation.OPERATION_NONE) {
                mIsAnnotationDrawn = false;
            }
            mEnableCreateAnnotate = (isCurrentVersion && !mPdfView.isSearchinProgress());
            // Page navigation is offered only with at least two pages.
            mGotoPage = mPageCount > 1;
            mSmartOfficeEdit = isCurrentVersion && (mCanEditWithSmartOffice && networkAndMediaAvailable);
            mSmartOfficeView = isCurrentVersion && (mCanViewWithSmartOffice && networkAndMediaAvailable);
            mOpenWithEnabled = isCurrentVersion && (mPolicyAllowOpenWith && networkAndMediaAvailable);
            // Favorites need the current version and a live connection.
            mFavoriteEnabled = (isCurrentVersion && hasConnection);
            // Without server support for TRANSIENT_FAVORITES, CMIS documents cannot be favorited.
            if (mFavoriteEnabled && ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES) == null) {
                mFavoriteEnabled = !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid());
            }
            // IManageUtil and Dropbox workspaces never offer favorites.
            if (IManageUtil.isImanage(mWorkspaceId) || ValnoroSdkCmis.isDropbox(mWorkspaceId)) {
                mFavoriteEnabled = false;
            }
            // When the containing folder is already marked for offline use, the per-document
            // toggle is hidden.
            if (FolderAndDocumentListActivity.checkFolderMarkedForOffline(mWorkspaceId, null, mDocument)) {
                mOfflineAccessEnabled = false;
            } else {
                mOfflineAccessEnabled = isCurrentVersion && mDocument.canSaveForOffline();
            }
            // Share and send copy use the same rule: current version, connection, original
            // download allowed, home workspace or an admin or contributor role, and not an
            // external repository.
            mShareFile = isCurrentVersion && hasConnection && mDocument.canDownloadOriginal() && (isUserHomeWorkspace || ValnoroUtils.userHasAdminOrContrib(mWorkspace)) && !isExternalRepository;
            mSendCopy = isCurrentVersion && hasConnection && mDocument.canDownloadOriginal() && (isUserHomeWorkspace || ValnoroUtils.userHasAdminOrContrib(mWorkspace)) && !isExternalRepository;
            // Forward-style send copy applies only to the sender of a home-workspace document;
            // otherwise the flag keeps its reset value false.
            if (isCurrentVersion && isUserHomeWorkspace && hasConnection) {
                mRenameSendCopy = isSender;
            }
            List<AnnotationUser> users = new ArrayList<AnnotationUser>();
            // Annotation users are fetched only when the view has annotations; a null result from
            // the task disables annotation bookmarks.
            if (((ValnoRoPDFView) mPdfView).haveAnnotations()) {
                try {
                    users = new GetAnnotationUsersTask(mAPIClient, mGuid).execute().get();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            mAnnotateBookmarks = users != null && !users.isEmpty();

            // A first-bookmark handle of 0 means the document has no bookmarks.
            long b1 = mFoxitDoc.getFirstBookMark();
            mBookmarks = b1 != 0;

            // Sharing annotations needs an organization policy that allows sharing and the current
            // user among the annotation authors.
            if (isCurrentVersion && hasConnection && !isExternalRepository) {
                OrganizationPolicy orgPolicy = ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails);
                if (orgPolicy != null && orgPolicy.isAllowedToShare()) {
                    for (int i = 0; users != null && i < users.size(); i++) {
                        String uName = users.get(i).getUserId();
                        // Ids of the form "A, B" are reduced to "B" before comparing with the
                        // user's email; the match is exact and case-sensitive.
                        if (uName.contains(",")) {
                            uName = uName.split(",")[1].trim();
                        }
                        if (!TextUtils.isEmpty(uName) && uName.equals(mUserDetails.getEmail())) {
                            mShareAnnotations = true;
                            break;
                        }
                    }
                }
            }
            // Locking needs the current version, a connection, server LOCK_FILES support, a
            // workspace other than home, and a non-CMIS document; IManageUtil workspaces and an
            // explicit policy false then turn it off, while a null policy value leaves it on.
            mLockFileEnabled = isCurrentVersion && hasConnection &&
                    ServerDependentValues.getValue(ServerDependentValues.Value.LOCK_FILES) != null && !isUserHomeWorkspace &&
                    !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid());
            if (mLockFileEnabled && IManageUtil.isImanage(mWorkspaceId)) {
                mLockFileEnabled = false;
            }
            if (mLockFileEnabled && mUserDetails.getOrganizationPolicyJson().getAllowLockingDocuments() != null && !mUserDetails.getOrganizationPolicyJson().getAllowLockingDocuments()) {
                mLockFileEnabled = false;
            }

            mCanDocuSign = isCurrentVersion && canDocuSign();
            // Share link depends only on the version and on not being an external repository; it
            // does not check the network.
            mShareLink = isCurrentVersion && !isExternalRepository;
            mSmartOfficeView = false;
            // The plus item is shown when any file action is available.
            mEnableFileMenu = (mLockFileEnabled || mShareFile || mGotoPage || mShareAnnotations || mSendCopy || mAnnotateBookmarks || mSmartOfficeView || mSmartOfficeEdit || mOpenWithEnabled || mFavoriteEnabled || mOfflineAccessEnabled || mShareLink || mCanDocuSign || mBookmarks);
        }
    }

    /**
     * Rooms "-1" and "-2" are exchange rooms; any other value, including "0", returns false.
     */
    public boolean isExchange(String room) {
        if (room.equals("-2") || room.equals("-1")) {
            return true;
        }
        return false;
    }

    /**
     * Commits the annotation being created for the current tool; the flag tells the view whether
     * to close the annotation menu afterwards.
     */
    private void saveAnnotation(boolean closeAnnotationMenu) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, closeAnnotationMenu);
        }
    }

    /**
     * Opens the online editor for result, then closes the annotation bar and palette and cancels
     * any running download. Setting mReadConfirmed means shouldCloseOnBackPressed will not warn
     * afterwards.
     */
    private void editWithSmartOffice() {
        Intent intent = new Intent(getActivity(), OfficeOnlineActivity.class);
        intent.putExtra("doc4edit", mDocument);
        startActivityForResult(intent, AbstractBaseListActivity.OFFICE_ONLINE);
        onBackPressed();
        cancel();

        mReadConfirmed = true;

    }

    /**
     * Toggles the go-to-page menu after closing search and the annotation bar.
     */
    private void gotoPage() {
        if (mSearchMenu != null && mSearchMenu.isShowing()) {
            mSearchMenu.dismiss();
        }
        closeAnnotationMenu();

        if (mGotoMenu != null && mGotoMenu.isShowing()) {
            mGotoMenu.dismiss();
        } else {
            mGotoMenu.show();
        }
    }

    /**
     * search, next, previous and clearSearch forward to the view and do nothing after onDestroy
     * has cleared it.
     */
    public void search(String key) {
        if (mPdfView != null) {
            mPdfView.search(key);
        }
    }

    private void next() {
        if (mPdfView != null) {
            mPdfView.findNext();
        }
    }

    private void previous() {
        if (mPdfView != null) {
            mPdfView.findPrevious();
        }
    }

    private void clearSearch() {
        if (mPdfView != null) {
            mPdfView.clearSearch();
        }
    }

    /**
     * Releases the view's resources; nulling it makes the null checks in later callbacks skip
     * their work.
     */
    @Override
    public void onDestroy() {
        if (mPdfView != null) {
            mPdfView.cleanup();
            mPdfView = null;
        }
        super.onDestroy();
    }

    /**
     * Lets the view prepare for the document before it finishes loading, including whether it is
     * password protected.
     */
    @Override
    public void onPreDocumentLoaded(FoxitDoc doc, boolean isPasswordProtected) {
        if (mPdfView != null) {
            mPdfView.prepareForDocument(doc, isPasswordProtected);
        }
    }

    /**
     * Asks the activity to rebuild the options menu, which calls onPrepareOptionsMenu again;
     * ignored when detached.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void refreshMenuOptions() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Passes the guid so the view can load and sync this document's annotations.
     */
    private AbsPDFViewer createPDFView() {
        ValnoRoPDFView view = new ValnoRoPDFView(getActivity(), mPresentationMode);
        view.setAPIClient(mAPIClient, mGuid);
        return view;
    }

    /**
     * A password failure asks for a password: directly the first time, after a wrong-password
     * alert otherwise. Any other failure finishes the host activity.
     */
    @Override
    public void onDocumentLoadFailed(boolean isPasswordProtected) {
        if (isPasswordProtected) {
            mIsPasswordProtected = isPasswordProtected;
            // An empty mPassWord means nothing was tried yet, so the alert is skipped.
            if (TextUtils.isEmpty(mPassWord)) {
                showPasswordDialog();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.protected_pdf_incorrect_password_toast_msg))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPasswordDialog();
                            }
                        }).setCancelable(false)
                        .show();
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Called when the PDF cannot be rendered; acts only inside HandsetViewerActivity. It offers
     * open-with when policy allows, otherwise the online editor when online and editable,
     * otherwise a toast and closing.
     */
    @Override
    public void onDocumentViewPdfFailed() {
        if (!(getActivity() instanceof HandsetViewerActivity)) {
            return;
        }

        if (mPolicyAllowOpenWith) {

            new AlertDialog.Builder(getActivity()).setMessage(R.string.fail_open_message).setPositiveButton(R.string.fail_open_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HandsetViewerActivity) getActivity()).checkPermissionAndOpenWith();
                    // The viewer closes one second after open-with starts, leaving time for the
                    // permission check to begin.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((HandsetViewerActivity) getActivity()).closeOnBackPressed();
                        }
                    }, 1000);
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HandsetViewerActivity) getActivity()).closeOnBackPressed();
                }
            }).setCancelable(false).show();
        } else {
            boolean hasConnection = (NetworkHelper.isDataNetworkAvailable(getActivity(), true));
            // Without both a connection and edit rights the user only gets a notice and the viewer
            // closes.
            if (!(hasConnection && mCanEditWithSmartOffice)) {
                Toast.makeText(getActivity(), getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
                ((HandsetViewerActivity) getActivity()).closeOnBackPressed();
            } else {
                Intent intent = new Intent(getActivity(), OfficeOnlineActivity.class);
                intent.putExtra("doc4edit", mDocument);
                startActivityForResult(intent, AbstractBaseListActivity.OFFICE_ONLINE);
            }
        }
    }

    /**
     * Set document details.
     *
     * @param document     document details.
     * @param orgSyncReady
     * @param context
     */
    public void setDocumentDetails(FolderOrDocument document, boolean orgSyncReady, Context context) {
        mDocument = document;

        // Compliance with the workspace's sync policy is one condition for editing.
        OrganizationSyncPolicy orgSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, mWorkspace);
        ValnoroUtils.ORG_POLICY_TEST_RESULT policyResult = ValnoroUtils.checkOrgSyncPolicy(orgSyncPolicy, mDocument);
        boolean isOrgPolicyCompliant = policyResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK;
        checkAndSetSmartOfficeFlag(context, isOrgPolicyCompliant);

        // mUserDetails must be set before this call, since its organization policy is read without
        // a check.
        OrganizationPolicy orgPolicy = new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson());
        mPolicyAllowOpenWith = FolderAndDocumentListActivity.canOpenWith(mDocument, orgPolicy);
    }

    /**
     * Edit and view are exclusive: view is offered only when edit is not. Edit also needs policy
     * compliance and a document that ValnoroUtils.isLockedBy reports as not locked.
     */
    private void checkAndSetSmartOfficeFlag(Context context, boolean isOrgPolicyCompliant) {
        // Edit needs policy compliance, permission from DocumentLoader.canEditWithSmartOffice and
        // no lock reported by isLockedBy; view is checked only when edit is false.
        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getActivity(), mAPIClient.getAccount());
        mCanEditWithSmartOffice = isOrgPolicyCompliant &&
                DocumentLoader.canEditWithSmartOffice(apiManager, mUserDetails, mDocument, mWorkspace, mAPIClient.getAccount()) &&
                !ValnoroUtils.isLockedBy(mDocument, mAPIClient.getAccount(), false);
        mCanViewWithSmartOffice = !mCanEditWithSmartOffice &&
                DocumentLoader.canViewWithSmartOffice(apiManager, mUserDetails, mDocument, mWorkspace, mAPIClient.getAccount());
    }

    /**
     * Make the viewer cancel its downloads
     *
     * @return always true.
     */
    public boolean cancel() {
        // Stops a running download; safe to call before any loader exists.
        if (mDocumentLoader != null) {
            mDocumentLoader.cancelDocumentLoading();
        }
        return true;
    }

    /**
     * Forwards byte counts for a guid to the current loader; ignored when none exists.
     */
    public void onDocumentLoadProgress(String guid, long bytes, String label) {

        if (mDocumentLoader != null) {
            mDocumentLoader.updateProgress(guid, bytes, label);
        }
    }

    /**
     * Closes the color palette and the move popup and drops the move snapshots.
     */
    public void dismissPopUps() {
        if (mColorPallete != null) {
            mColorPallete.dismissColorPallete();
        }
        cleanupAnnoMovePopup();
    }

    /**
     * Marks the text-comment screen as open before launching it, so onPause keeps the annotation
     * menu and onActivityResult clears the mark.
     */
    @Override
    public void onTextCommentTap(TextCommentAnnotation commentAnnotation, boolean isInserModeOn) {
        mTextCommentShowing = true;
        TextCommentAnnotationActivity.startActivityForResult(getActivity(), mAPIClient.getAccount(), commentAnnotation.getUserAddress(), commentAnnotation
                .getAnnotationColor(), commentAnnotation.getText(), commentAnnotation.getLastModifiedDate(), commentAnnotation.isEditable(), commentAnnotation
                .getAnnotationLocalId(), commentAnnotation.getPageNumber(), commentAnnotation.isInsert(), isInserModeOn);
    }

    /**
     * Opens an edit palette anchored to the tapped drawing; any previous popup is closed first so
     * only one is shown.
     */
    @Override
    public void onFreeDrawingTap(ViewerInteractionEvent event, FreeDrawing fDrawing, Rect rect) {
        dismissPopUps(); //Dismiss poup windows before showing next
        mColorPallete = new AnnotationEditPalletes(event, getActivity(), mPdfView, rect, fDrawing, this);
        fDrawing.onTap(false);
    }

    @Override
    public void onStraightLineTap(ViewerInteractionEvent event, StraightLine line, Rect rect) {
        dismissPopUps(); //Dismiss poup windows before showing next
        mColorPallete = new AnnotationEditPalletes(event, getActivity(), mPdfView, rect, line, this);
        line.onTap(false);
    }

    /**
     * Same as the drawing and line taps, except the highlight gets no onTap call.
     */
    @Override
    public void onHighLightTextTap(ViewerInteractionEvent event, HighlightAnnotation hLight, Rect rect, Point point) {
        dismissPopUps(); //Dismiss poup windows before showing next
        mColorPallete = new AnnotationEditPalletes(event, getActivity(), mPdfView, rect, hLight, this);
    }

    /**
     * Handles the three child activities by their result codes; each branch only acts when its
     * expected extras are present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTextCommentShowing = false;
        if (resultCode == ANNOTATION_SETTING_ACTIVITY_RESULT_CODE) {

            // When the settings screen reports changed annotations, the view reloads them from
            // local storage.
            if (data.hasExtra("update_annotation")) {
                if (data.getBooleanExtra("update_annotation", false)) {
                    if (mPdfView != null && mPdfView instanceof ValnoRoPDFView) {
                        ((ValnoRoPDFView) mPdfView).reloadAnnotationsFromLocal();
                    }
                }
            }

            // The user info bundle is kept for the next settings launch, or cleared when none was
            // returned.
            if (data.hasExtra("annotation_setting_user_info")) {
                mAnnotationSettingUserInfo = data.getBundleExtra("annotation_setting_user_info");
            } else {
                mAnnotationSettingUserInfo = null;
            }

            // A jump needs page index ≥ 0, a type other than -1 and at least four coordinates; the
            // first four build the target rectangle.
            if (data.hasExtra("annotation_page_index")) {
                int nPageIndex = data.getIntExtra("annotation_page_index", -1);
                int nAnnotationType = data.getIntExtra("annotation_type", -1);
                float[] coordinates = data.getFloatArrayExtra("annotation_coordinates");

                if (nPageIndex > -1 && nAnnotationType != -1 && coordinates != null && coordinates.length > 3) {
                    Rectangle jumpRect = new Rectangle(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);

                    if (mPdfView instanceof ValnoRoPDFView) {
                        ((ValnoRoPDFView) mPdfView).gotoAnnotation(nPageIndex, jumpRect, nAnnotationType);
                    }
                }
            }

        } else if (resultCode == TEXT_COMMENT_ACTIVITY_RESULT_CODE) {

            if (data != null && data.hasExtra("annotation_detail_bundle")) {

                Bundle bdl = data.getBundleExtra("annotation_detail_bundle");
                if (mPdfView instanceof ValnoRoPDFView) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshTextCommentAnnotation(bdl);
                }
            }
        } else if (resultCode == BOOKMARKS_ACTIVITY_RESULT_CODE) {

            // A page index of 0 or more from the bookmark screen moves the view to that page.
            if (data != null && data.hasExtra("bookmarks_page")) {
                int pageIndex = data.getIntExtra("bookmarks_page", -1);
                if (pageIndex > -1 && mPdfView instanceof ValnoRoPDFView) {
                    ((ValnoRoPDFView) mPdfView).gotoPage(pageIndex);
                }
            }
        }
    }

    /**
     * Applies the palette's final values to the edited annotation and writes all annotations to
     * local storage, then resets the edited-line state and drops the palette.
     */
    @Override
    public void onPopUpWindowDismiss(Annotation annotation) {
        if (annotation != null && mPdfView != null && mPdfView instanceof ValnoRoPDFView) {
            ValnoRoPDFView pdfView = (ValnoRoPDFView) mPdfView;

            if (annotation instanceof FreeDrawing) {
                pdfView.updateAndRefreshFreeDrawingAnnotation(annotation, false);
                pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);

            } else if (annotation instanceof StraightLine) {
                pdfView.updateAndRefreshStraightLineAnnotation(annotation);
                pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);

            } else if (annotation instanceof HighlightAnnotation) {
                pdfView.updateAndRefreshHighlightAnnotation(annotation);
                pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);

            }
        }
        ((ValnoRoPDFView) mPdfView).resetnEditedStraightLine();
        mColorPallete = null;
    }

    /**
     * Redraws the view after any annotation change.
     */
    @Override
    public void onAnnotationEdit() {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).invalidate();
        }
    }

    /**
     * Repaints once the annotations have been read from local storage.
     */
    @Override
    public void onAnnotationsLoadedfromLocal() {
        if (mPdfView != null) {
            (((ValnoRoPDFView) mPdfView)).refresh(true);
        }
    }

    public void onDeviceMenuClick() {
    }

    /**
     * Popups are closed on rotation because they are placed in screen coordinates; the accept
     * label is refitted to the new width and the view is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mAnnotationMenu != null) {
            mAnnotationMenuShowing = true;

            if (mColorPallete != null && !mColorPallete.isInEditMode()) {
                mColorPalletShowing = true;
            }
        }
        dismissPopUps();
        setAckText();

        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).forceRefresh(100l);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Decodes the four comment icons and stores scaled copies on shared enum constants, so each
     * new viewer replaces the icons for the whole process.
     */
    private void loadResources(Resources resources) {
        if (resources == null) return;

        AnnotationColor.TextCommentIconStore.RED.setCorrColorBitmaps(setIconAsPerDpi(resources, BitmapFactory.decodeResource(resources, R.drawable.wd_ic_comment_red_large)));
        AnnotationColor.TextCommentIconStore.YELLOW.setCorrColorBitmaps(setIconAsPerDpi(resources, BitmapFactory.decodeResource(resources, R.drawable.wd_ic_comment_yellow_large)));
        AnnotationColor.TextCommentIconStore.BLUE.setCorrColorBitmaps(setIconAsPerDpi(resources, BitmapFactory.decodeResource(resources, R.drawable.wd_ic_comment_blue_large)));
        AnnotationColor.TextCommentIconStore.GREEN.setCorrColorBitmaps(setIconAsPerDpi(resources, BitmapFactory.decodeResource(resources, R.drawable.wd_ic_comment_green_large)));
    }

    /**
     * Screens below xhigh density (320 dpi) get 40×40-pixel icons, others 48×48. A 240 dpi screen
     * therefore uses 40×40.
     */
    private Bitmap setIconAsPerDpi(Resources res, Bitmap iconBitmap) {
        if (res != null && res.getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 40, 40, true);
        } else {
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 48, 48, true);
        }
        return iconBitmap;
    }

    public boolean isDocumentLoaded() {
        return documentLoaded;
    }

    /**
     * Saves pending annotation work when the fragment pauses and writes annotations to local
     * storage with the account.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mPdfView instanceof ValnoRoPDFView) {
            // While the text-comment screen is open, false is passed so saving does not close the
            // annotation menu.
            saveAnnotation(mTextCommentShowing == false);

            Account account = null;
            if (mAPIClient != null) {
                account = mAPIClient.getAccount();
                (((ValnoRoPDFView) mPdfView)).updateAnnotationsToLocal(getActivity(), account, mTextCommentShowing == false);
            }
        }
    }


    /**
     * Called by the view to restart creation: no tool selected, creation mode on, and the
     * annotation menu redrawn.
     */
    @Override
    public void invalidateOptionsMenu() {
        mCreateAnnotationType = AnnotationType.NONE;
        mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION;
        invalidateAnnotationMenu();
    }

    /**
     * Builds a new-annotation palette with the view's current color, width, opacity and line ends
     * for the given tool, and opens it centred just under the highlight item.
     */
    private void showColorPallete(View view, AnnotationType type) {
        dismissPopUps();

        if (view != null) {
            View viewToAdjustWrtPallet = view.findViewById(R.id.mnu_anno_highlight);
            ValnoRoPDFView pdfView = (ValnoRoPDFView) mPdfView;
            mColorPallete = new AnnotationEditPalletes(getActivity(), mPdfView, type, this, pdfView.getAnnotationColor(), pdfView.getAnnotationLineWidth(type),
                    pdfView.getLineOpacity(type), pdfView.getBeginEdjeType(), pdfView.getEndEdjeType());

            // Position from the item's screen location: an item at x=100, y=200, 48 wide and 56
            // tall puts the palette at (124, 258), 2 pixels below its bottom edge.
            int[] pt = new int[2];
            viewToAdjustWrtPallet.getLocationOnScreen(pt);
            int mX = pt[0];
            int mY = pt[1];
            mX = mX + viewToAdjustWrtPallet.getWidth() / 2;
            mY = mY + viewToAdjustWrtPallet.getHeight() + 2;

            mColorPallete.show(mPdfView, mX, mY);
        }
    }

    /**
     * With an annotation, the change is applied to it and redrawn; without one, it becomes the
     * default color for new annotations of that type, and the menu icons are redrawn.
     */
    @Override
    public void onAnnotationColorChange(Annotation annotation, AnnotationType type, int color) {

        if (mPdfView != null) {
            invalidateAnnotationMenu();

            if (annotation != null) {
                if (annotation instanceof FreeDrawing) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshFreeDrawingAnnotation(annotation, true);
                } else if (annotation instanceof StraightLine) {
                    (((ValnoRoPDFView) mPdfView)).updateAndRefreshStraightLineAnnotation(annotation);
                } else if (annotation instanceof HighlightAnnotation) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshHighlightAnnotation(annotation);
                }
            } else {
                ((ValnoRoPDFView) mPdfView).setAnnotationColor(type, color);
                invalidateAnnotationMenu();
            }
        }
    }

    /**
     * The width is stored in the view first, then an existing annotation is redrawn with it.
     */
    @Override
    public void onAnnotationLineWidthChange(Annotation annotation, int nLineWeight, AnnotationType type) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationLineWidth(annotation, nLineWeight, type);
            invalidateAnnotationMenu();

            if (annotation != null) {
                if (annotation instanceof FreeDrawing) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshFreeDrawingAnnotation(annotation, true);
                } else if (annotation instanceof StraightLine) {
                    (((ValnoRoPDFView) mPdfView)).updateAndRefreshStraightLineAnnotation(annotation);
                } else if (annotation instanceof HighlightAnnotation) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshHighlightAnnotation(annotation);
                }
            }
        }
    }

    /**
     * Only straight lines carry line ends, so only they are redrawn.
     */
    @Override
    public void onAnnotationEdjeTypeChange(Annotation annotation, AnnotationLineEndStyle begin, AnnotationLineEndStyle end) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationEdjeTypes(annotation, begin, end);
            invalidateAnnotationMenu();

            if (annotation != null && annotation instanceof StraightLine) {
                StraightLine line = (StraightLine) annotation;
                (((ValnoRoPDFView) mPdfView)).updateAndRefreshStraightLineAnnotation(line);
            }
        }
    }

    /**
     * Marks unsaved drawing so onPrepareAnnotationMenu enables the done button.
     */
    @Override
    public void onStartCreateAnnotation() {
        mIsAnnotationDrawn = true;
        invalidateAnnotationMenu();
    }

    /**
     * A zero-byte update with the "opening document" label switches the progress view to its
     * post-download phase; positive counts update the progress bar.
     */
    @Override
    public void onProgressUpdate(String guid, long bytes, String label) {//Update progress dialog
        if (bytes == 0 && getString(R.string.opening_document).equals(label)) {
            if (mProgressView != null) {
                mProgressView.startPostLoadingProgress(null, null, label);
            }
        } else if (bytes > 0) {
            // progress update while the download is running
            if (bytes > mTotalDocSize + m_nSecuritySizeAddToFileSize) {
                // Capped at the displayed total: for a 2,000,000-byte document a count of
                // 2,100,000 shows as 2,055,000.
                bytes = mTotalDocSize + m_nSecuritySizeAddToFileSize;
            }

            // The total is shown only when a positive size is known.
            String totalSizeText = "";
            if (mTotalDocSize > 0) {
                totalSizeText = " / " + CacheStorageUtils.getSizeInString(mTotalDocSize + m_nSecuritySizeAddToFileSize);
            }
            if (mProgressView != null) {
                mProgressView.setProgress(label, (int) bytes, totalSizeText, false);
            }
        }
    }

    /**
     * Sets up the loading screen with icon, name and expected size, or a plain loading state for a
     * resource-id document.
     */
    private void initProgressView() {
        mProgressView = (LoadingProgressView) getActivity().findViewById(R.id.loading_progress_view);

        if (mDocument != null) {
            // A PDF with a version uses the version size; other files prefer the converted PDF
            // size, then the version size, then the download size. A file with no converted size
            // and no version falls back to its download size.
            if (ValnoroUtils.getMimeGroupFromContentType(mDocument.getContentType()) == MimeGroup.PDF && mVersionJson != null) {
                mTotalDocSize = mVersionJson.getVersionSize();
            } else {

                mTotalDocSize = mDocument.getDownloadPdfSize() != null ? mDocument.getDownloadPdfSize() : 0;

                if (mTotalDocSize <= 0) {
                    if (mVersionJson != null) {
                        mTotalDocSize = mVersionJson.getVersionSize();
                    } else {
                        mTotalDocSize = mDocument.getDownloadSize();
                    }
                }
            }
            int resourceId = ValnoroUtils.getIconResourceIDFromFileName(getActivity(), mDocument.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
            mProgressView.setDetails(getActivity().getResources().getDrawable(resourceId), mDocument.getName(), mTotalDocSize, m_nSecuritySizeAddToFileSize);
            mProgressView.startPreLoadingProgress(getString(R.string.opening_document));
        } else if (mDocumentResId != -1) {
            mProgressView.showLoadingFile();
        }
    }

    @Override
    public void onAnnotationMenuItemClick(CustomMenuItem item) {

        // Done and cancel are shown once any tool is chosen.
        if (mAnnotationMenu != null) {
            mAnnotationMenu.findItem(R.id.mnu_anno_done).getView().setVisibility(android.view.View.VISIBLE);
            mAnnotationMenu.findItem(R.id.mnu_anno_cancel).getView().setVisibility(android.view.View.VISIBLE);
        }

        // Switching tools first saves pending work for some transitions, then arms the new tool in
        // the view, opens its palette and redraws the menu.
        switch (item.getId()) {
            case R.id.mnu_anno_sticky:

                // Text comments save only a pending drawing, line or highlight left behind by the
                // previous tool.
                if (AnnotationType.FREE_DRAWING == mCreateAnnotationType || AnnotationType.LINE == mCreateAnnotationType || AnnotationType.HIGHLIGHT ==
                        mCreateAnnotationType) {
                    saveAnnotation(false);
                }

                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.TEXT_COMMENT;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.TEXT_COMMENT);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;

            case R.id.mnu_anno_free_draw:

                // Free drawing and line save pending work unless the previous tool was text
                // comment.
                if (AnnotationType.TEXT_COMMENT != mCreateAnnotationType) {
                    saveAnnotation(false);
                }

                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.FREE_DRAWING;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.FREE_DRAWING);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;

            case R.id.mnu_anno_highlight:

                // Highlight and eraser save only when something was actually drawn.
                if (mIsAnnotationDrawn) {
                    saveAnnotation(false);
                }

                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.HIGHLIGHT;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.HIGHLIGHT);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;

            case R.id.mnu_anno_straight_line:

                if (AnnotationType.TEXT_COMMENT != mCreateAnnotationType) {
                    saveAnnotation(false);
                }

                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.LINE;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.LINE);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;

            case R.id.mnu_anno_eraser:

                if (mIsAnnotationDrawn) {
                    saveAnnotation(false);
                }

                // A second tap on the eraser turns it off and returns to no tool.
                if (AnnotationType.ERASER == mCreateAnnotationType) {
                    mCreateAnnotationType = AnnotationType.NONE;

                    if (mPdfView != null) {
                        ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                    }
                } else {
                    mCreateAnnotationType = AnnotationType.ERASER;

                    if (mPdfView != null) {
                        ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.ERASER);
                    }
                }
                invalidateAnnotationMenu();
                break;

            // Cancel discards the pending annotation, disarms the view and closes the bar.
            case R.id.mnu_anno_cancel:

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onMenuOptionItemCancel(mCreateAnnotationType);
                    ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                }
                closeAnnotationMenu();
                break;

            // Done commits with the account and disarms the view, but keeps the bar open for
            // further tools.
            case R.id.mnu_anno_done:

                mIsAnnotationDrawn = false;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, false);
                    ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                }
                mCreateAnnotationType = AnnotationType.NONE;
                invalidateAnnotationMenu();
            default:
                break;
        }
    }

    /**
     * Updates the bar before it is drawn. In creation mode done is enabled only after drawing, and
     * the active tool's icon takes the current color; outside creation mode the bar is closed.
     */
    @Override
    public void onPrepareAnnotationMenu(AnnotationMenu menu) {

        if (AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION == mAnnotationOperationMode) {
            // Default behavior
            menu.findItem(R.id.mnu_anno_done).setEnabled(false);
            // The 'done' button is enabled only if annotation modifications are done and not saved
            if (mIsAnnotationDrawn) {
                menu.findItem(R.id.mnu_anno_done).setEnabled(true);
            } else {
                // The icon is mutated before tinting so the grey filter does not change other
                // users of the same drawable.
                CustomMenuItem doneMenuItem = menu.findItem(R.id.mnu_anno_done);
                Drawable doneIcon = doneMenuItem.getIcon();
                doneIcon.mutate();
                doneIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                doneMenuItem.setIcon(doneIcon);
                doneMenuItem.setEnabled(false);
            }
            //Reset side annotation button icons
            if (AnnotationType.FREE_DRAWING == mCreateAnnotationType) {
                CustomMenuItem markerMenuItem = menu.findItem(R.id.mnu_anno_free_draw);
                if (mPdfView != null) {
                    markerMenuItem.setIcon(AnnotationUtils.getFreeDrawingIcon(getActivity(), ((ValnoRoPDFView) mPdfView).getAnnotationColor()));
                }
            } else if (AnnotationType.LINE == mCreateAnnotationType) {
                CustomMenuItem lineMenuItem = menu.findItem(R.id.mnu_anno_straight_line);
                if (mPdfView != null) {
                    lineMenuItem.setIcon(AnnotationUtils.getStraightLineIcon(getActivity(), ((ValnoRoPDFView) mPdfView).getAnnotationColor()));
                }
                //Done button disabled
                CustomMenuItem doneMenuItem = menu.findItem(R.id.mnu_anno_done);
                // With the line tool, done stays disabled and grey even after drawing.
                Drawable doneIcon = doneMenuItem.getIcon();
                doneIcon.mutate();
                doneIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                doneMenuItem.setIcon(doneIcon);
                doneMenuItem.setEnabled(false);
            } else if (AnnotationType.TEXT_COMMENT == mCreateAnnotationType) {
                CustomMenuItem stickyMenuItem = menu.findItem(R.id.mnu_anno_sticky);
                if (mPdfView != null) {
                    stickyMenuItem.setIcon(AnnotationUtils.getTextCommentIcon(getActivity(), ((ValnoRoPDFView) mPdfView).getAnnotationColor()));
                }
            } else if (AnnotationType.HIGHLIGHT == mCreateAnnotationType) {
                CustomMenuItem highLightMenuItem = menu.findItem(R.id.mnu_anno_highlight);
                if (mPdfView != null) {
                    highLightMenuItem.setIcon(AnnotationUtils.getHighlightIcon(getActivity(), ((ValnoRoPDFView) mPdfView).getAnnotationColor()));
                }
            } else if (AnnotationType.ERASER == mCreateAnnotationType) {
                CustomMenuItem eraseMenuItem = menu.findItem(R.id.mnu_anno_eraser);
                if (mPdfView != null) {
                    eraseMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.wd_ic_eraser_black_24dp_blue));
                }
            } else {
                // No tool armed: nothing counts as drawn, done is greyed, and the line tool is
                // hidden when the server lacks LINE_ANNOTATION.
                mIsAnnotationDrawn = false;
                // Default behavior
                CustomMenuItem lineItem = menu.findItem(R.id.mnu_anno_straight_line);
                if (ServerDependentValues.getValue(ServerDependentValues.Value.LINE_ANNOTATION) == null) {
                    lineItem.getView().setVisibility(View.GONE);
                }

                CustomMenuItem doneMenuItem = menu.findItem(R.id.mnu_anno_done);
                Drawable doneIcon = doneMenuItem.getIcon();
                doneIcon.mutate();
                doneIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                doneMenuItem.setIcon(doneIcon);
                doneMenuItem.setEnabled(false);
            }

        } else {//Dismiss annotation menu
            closeAnnotationMenu();
        }
    }

    /**
     * Ends an annotation session: closes move popups, resets tool and mode, disarms the view,
     * closes the bar and refreshes the view.
     */
    private void closeAnnotationMenu() {
        cleanupAnnoMovePopup();

        mCreateAnnotationType = AnnotationType.NONE;
        mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.OPERATION_NONE;
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
        }
        mIsAnnotationDrawn = false;

        if (mAnnotationMenu != null) {
            mAnnotationMenu.close();
            mAnnotationMenu = null;
        }

        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).forceRefresh(100l);
        }
    }

    /**
     * Asks the bar to run onPrepareAnnotationMenu again; no effect when the bar is closed.
     */
    public void invalidateAnnotationMenu() {
        if (mAnnotationMenu != null) {
            mAnnotationMenu.invalidateMenu();
        }
    }

    /**
     * Registers for sync refreshes, so OnAsyncRefresh reloads annotations, and writes the current
     * annotations locally.
     */
    public void updateAnnotationView() {
        AnnotationSyncManager.getAnnotationSyncManager(getContext(),mAPIClient.getAccount()).setRefreshListener(this);
        ((ValnoRoPDFView) mPdfView).updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);
    }

    public boolean shouldCloseOnBackPressed() {
        Boolean isUserHomeWorkspace = mDocument.getRoom().equals("0");
        Boolean imgDoc = false;
        if (isUserHomeWorkspace) {
            if (mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase())) {
                imgDoc = true;
            }
        }

        // Leaving is allowed unless the loaded document requires read confirmation and it has not
        // been given.
        boolean shouldClose = true;
        if(isDocumentLoaded() && mReadConfirmationEnabled && Boolean.TRUE.equals(mDocument.getReadConfirmation())){
            shouldClose = mReadConfirmed;
        }

        // When leaving is blocked, a dialog lets the user close anyway through the host activity
        // or go back to the file.
        if(!shouldClose){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(R.string.read_confirmation_dialog_message).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity instanceof HandsetViewerActivity) {
                        ((HandsetViewerActivity) activity).closeOnBackPressed();
                    }
                }
            }).setNegativeButton(getString(R.string.back_to_file), null).setCancelable(false);
            builder.show();
        }

        return shouldClose;
    }

    /**
     * Closes the annotation bar and palette without resetting the creation mode or the view's
     * state.
     */
    public void onBackPressed() {

        if (mAnnotationMenu != null) {
            mAnnotationMenu.close();
            mAnnotationMenu = null;
        }
        if (mColorPallete != null) {
            mColorPallete.dismissColorPallete();
            mColorPallete = null;
        }
    }

    /**
     * Search-bar callbacks forward to the view, and the view's search results are passed back to
     * the search bar.
     */
    @Override
    public void onGo(String query) {
        search(query);
    }

    @Override
    public void onNext() {
        next();
    }

    @Override
    public void onPrevious() {
        previous();
    }

    @Override
    public void onCancel() {
        clearSearch();
    }

    @Override
    public void onSearchResult(int count) {
        if (mSearchMenu != null) {
            mSearchMenu.onSearchResult(count);
        }
    }

    /**
     * After a cancelled search the view is refreshed.
     */
    @Override
    public void onSearchCancel() {
        if (mSearchMenu != null) {
            mSearchMenu.onSearchCancelled();
            if (mPdfView != null) {
                ((ValnoRoPDFView) mPdfView).forceRefresh();
            }
        }
    }

    @Override
    public void onSearchNextResult(int remaining) {
        if (mSearchMenu != null) {
            mSearchMenu.onSearchNextResult(remaining);
        }
    }

    @Override
    public void onSearchPreviousResult(int remaining) {
        if (mSearchMenu != null) {
            mSearchMenu.onSearchPreviousResult(remaining);
        }
    }

    /**
     * Hides the keyboard using the window token of the search menu view found in the activity.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ((Activity) this.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        View search = getActivity().findViewById(R.id.id_search_menu);
        imm.hideSoftInputFromWindow(((ViewGroup) search).getWindowToken(), 0);
    }

    /**
     * Clamps the requested index into the page range: with 10 pages, 15 becomes 9 and -3 becomes
     * 0.
     */
    @Override
    public void onGotoPage(int pageNumber) {
        if (pageNumber < 0) {
            pageNumber = 0;
        }

        if (pageNumber > mPageCount - 1) {
            pageNumber = mPageCount - 1;
        }

        if (mPdfView != null) {
            mPdfView.gotoPage(pageNumber);
            // Only in single-page mode is the go-to menu closed after jumping; in continuous mode
            // it stays open.
            if (mPresentationMode && (mGotoMenu != null && mGotoMenu.isShowing())) {
                mGotoMenu.dismiss();
            }
        }
    }

    /**
     * The view stores the opacity, then an existing annotation is updated and redrawn; anything
     * that is not a FreeDrawing is cast to StraightLine here.
     */
    @Override
    public void onAnnotationLineOpacityChange(Annotation annotation, float lineOpacity, AnnotationType annotationType) {

        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationLineOpacity(annotation, lineOpacity, annotationType);

            if (annotation != null) {
                ValnoRoPDFView pdfView = (ValnoRoPDFView) mPdfView;
                if (annotation instanceof FreeDrawing) {
                    ((FreeDrawing) annotation).setLineOpacity(lineOpacity);
                    pdfView.updateAndRefreshFreeDrawingAnnotation(annotation, true);
                } else {
                    ((StraightLine) annotation).setLineOpacity(lineOpacity);
                    pdfView.updateAndRefreshStraightLineAnnotation(annotation);
                }
            }
        }
    }

    /**
     * When a drawing is released and no move popup is open, its border is shown and the pre-move
     * values are kept for a later cancel.
     */
    @Override
    public void onActionUpForFreeDrawingAnno(FreeDrawing selectedfreeDrawingAnnotation, FreeDrawing initialMarkUpValues) {
        if (selectedfreeDrawingAnnotation != null && mAnnotationMovePopup != null & mPdfView != null) {
            if (!mAnnotationMovePopup.isShowing()) {
                selectedfreeDrawingAnnotation.setDisplayBorderRect(true);
                mAnnoFreeDrawingInitialMvValues = initialMarkUpValues;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).refresh(false);
                }
            }
        }
    }

    /**
     * Same as the free-drawing case, for straight lines.
     */
    @Override
    public void onActionUpForStraitLineAnno(StraightLine selectedstraightLine, StraightLine initialMarkUpValues) {
        if (selectedstraightLine != null && mAnnotationMovePopup != null & mPdfView != null) {
            if (!mAnnotationMovePopup.isShowing()) {
                selectedstraightLine.setDisplayBorderRect(true);
                mAnnoStraightLineInitialMvValues = initialMarkUpValues;

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).refresh(false);
                }
            }
        }
    }

    @Override
    public void onAnnoMvPopupDismiss(Annotation selectedMarkup) {
    }

    /**
     * Shows the move popup at the border rectangle the view reports, unless one is already open.
     */
    @Override
    public void onDispRectDrawForFreeDrawing(FreeDrawing selectedfreeDrawingAnnotation, Rect dispRect) {
        if (selectedfreeDrawingAnnotation != null && mAnnotationMovePopup != null && mPdfView != null) {
            if (!mAnnotationMovePopup.isShowing()) {
                mAnnotationMovePopup.show(selectedfreeDrawingAnnotation, mPdfView, dispRect);
            }
        }
    }

    @Override
    public void onDispRectDrawForStraightLine(StraightLine selectedstraightLine, Rect rect) {
        if (selectedstraightLine != null && mAnnotationMovePopup != null && mPdfView != null) {
            if (!mAnnotationMovePopup.isShowing()) {
                mAnnotationMovePopup.show(selectedstraightLine, mPdfView, rect);
            }
        }
    }

    /**
     * Confirms a move: hides the border, drops the snapshot, lets the view commit and repaints.
     */
    @Override
    public void onAnnoMvPopupDoneClick(Annotation selectedMarkup) {
        if (selectedMarkup != null && mPdfView != null) {
            if (selectedMarkup instanceof FreeDrawing) {
                ((FreeDrawing) selectedMarkup).setDisplayBorderRect(false);
                mAnnoFreeDrawingInitialMvValues = null;
                ((ValnoRoPDFView) mPdfView).onAnnoMvPopupDoneClick(selectedMarkup);
                ((ValnoRoPDFView) mPdfView).refresh(true);
            }

            if (selectedMarkup instanceof StraightLine) {
                ((StraightLine) selectedMarkup).setDisplayBorderRect(false);
                mAnnoStraightLineInitialMvValues = null;
                ((ValnoRoPDFView) mPdfView).onAnnoMvPopupDoneClick(selectedMarkup);
                ((ValnoRoPDFView) mPdfView).refresh(true);
            }
        }
    }

    /**
     * Reverts a move by handing the view the snapshot taken when the annotation was released.
     */
    @Override
    public void onAnnoMvPopupCancel(Annotation selectedAnnotation) {
        if (selectedAnnotation != null) {
            if (selectedAnnotation instanceof FreeDrawing) {
                ((FreeDrawing) selectedAnnotation).setDisplayBorderRect(false);

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onAnnoMvPopupCancel(selectedAnnotation, mAnnoFreeDrawingInitialMvValues);
                    ((ValnoRoPDFView) mPdfView).refresh(true);
                }
            }

            if (selectedAnnotation instanceof StraightLine) {
                ((StraightLine) selectedAnnotation).setDisplayBorderRect(false);

                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onAnnoMvPopupCancel(selectedAnnotation, mAnnoStraightLineInitialMvValues);
                    ((ValnoRoPDFView) mPdfView).refresh(true);
                }
            }
        }
    }

    /**
     * Switches the view into move mode for the chosen annotation.
     */
    @Override
    public void onAnnotaionMoveClick(AbsBaseAnnotation annotation) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setMoveAnnotationMode(annotation, true);
        }
    }

    /**
     * Clears the move popup and both snapshots, so a later cancel has no stale values.
     */
    private void cleanupAnnoMovePopup() {
        if (mAnnotationMovePopup != null) {
            mAnnotationMovePopup.cleanUp();
        }

        mAnnoFreeDrawingInitialMvValues = null;
        mAnnoStraightLineInitialMvValues = null;
    }

    /**
     * Move state does not survive the fragment stopping.
     */
    @Override
    public void onStop() {
        cleanupAnnoMovePopup();
        super.onStop();
    }

    /**
     * Called after an annotation sync; reloads the annotations from local storage.
     */
    @Override
    public void OnAsyncRefresh() {
        ((ValnoRoPDFView) mPdfView).reloadAnnotationsFromLocal();
    }

    @Override
    public void onRefreshCompleted() {

    }

    @Override
    public void onRefreshStart(boolean manualRefresh) {
    }

    /**
     * The watermarks are drawn with the user's email and full name, so mUserDetails must be set.
     */
    @Override
    public void onWatermarksLoaded(WatermarkList watermarks) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setWatermarks(watermarks, mUserDetails.getEmail(), mUserDetails.getFullName());
        }
    }

    /**
     * Installs a touch listener that records vertical swipe direction in mIsUp; it always returns
     * false, so the view still handles every touch.
     */
    private void setupBottomMenu() {
        mPdfView.setOnTouchListener(new View.OnTouchListener() {

            // y1 is the baseline of the current drag, y2 the last position seen.
            float y1;
            float y2;
            boolean mIsUp = true;
            boolean wasToggled = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isUp;

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = motionEvent.getY();
                        wasToggled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y2 = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A short touch (under 50 pixels of travel) after a downward state resets
                        // to the upward state.
                        if (!wasToggled && !mIsUp && Math.abs(y1 - motionEvent.getY()) < 50) { // on UP toggle visibility
                            mIsUp = true;

                            return false;
                        }
                        break;
                    default:
                        break;
                }

                // While drawing an annotation, swipes are not tracked.
                if (mIsAnnotationDrawn) {
                    return false;
                }

                // After a toggle in the same drag, further movement in the same direction moves
                // the baseline, so only a reversal of more than 50 pixels toggles again.
                if (wasToggled) {
                    if ((y1 < y2) && mIsUp) {
                        y1 = y2;
                    } else if ((y1 > y2) && !mIsUp) {
                        y1 = y2;
                    }
                }

                // A drag from y=300 to y=380 moves 80 pixels, more than 50, so isUp becomes true
                // because y1 < y2. y2 > 0 requires a move to have been seen.
                if (Math.abs(y1 - y2) > 50 && y2 > 0) {
                    isUp = y1 < y2;

                    wasToggled = true;
                    y1 = motionEvent.getY();

                    if (mIsUp != isUp) {
                        mIsUp = isUp;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Long-press tooltip for annotation menu items, shown as a toast at the item's left edge, half
     * its height down; the annotation menu must be open for the title lookup.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            @SuppressWarnings("deprecation") String title;

            // Cancel is labelled with the cancel text while a drawing is pending; other items use
            // their menu title.
            if (R.id.mnu_anno_cancel == v.getId() && mIsAnnotationDrawn) {
                title = getString(R.string.cancel);
            } else {
                title = mAnnotationMenu.findItem(v.getId()).getTitle();
            }

            int[] pt = new int[2];
            v.getLocationOnScreen(pt);
            int mX = pt[0];
            int mY = pt[1];
            mY = mY + v.getHeight() / 2;
            Toast temp = Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT);
            temp.setGravity(Gravity.TOP | Gravity.LEFT, mX, mY);
            temp.setText(title);
            temp.show();

            return true;
        }
    };

    /**
     * Toggles the annotation bar: closes it when creation is active, otherwise opens a new one in
     * creation mode with no tool armed. Does nothing when annotation is not allowed.
     */
    private void createAnnotation() {
        if (!mEnableCreateAnnotate) {
            return;
        }

        if (mSearchMenu != null && mSearchMenu.isShowing()) {
            mSearchMenu.dismiss();
        }

        if (AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION == mAnnotationOperationMode) {
            closeAnnotationMenu();
        } else {
            // A new bar is built on each opening, and closeAnnotationMenu drops it.
            mAnnotationMenu = new AnnotationMenu(getActivity());
            mAnnotationMenu.setOnPrepareAnnotationMenuListener(this);
            mAnnotationMenu.setOnMenuItemClickListener(this);
            mAnnotationMenu.setOnLongClickListener(mOnLongClickListener);

            mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION;
            mCreateAnnotationType = AnnotationType.NONE; //Default mode

            // The view checks the user's annotation visibility before the bar appears.
            if (mPdfView != null) {
                ((ValnoRoPDFView) mPdfView).checkUserAnnotationVisibility();
            }

            mAnnotationMenu.show();

            if (mPdfView != null) {
                ((ValnoRoPDFView) mPdfView).forceRefresh(100l);
            }
        }
    }

    /**
     * Opens the composer in send mode after checking the organization sync policy; a size or
     * file-name violation shows an error dialog and nothing is sent.
     */
    private void sendCopy() {

        boolean isRestricted = false;

        // perform policy check only if the document is not listed under an exchange workspace
        if (!mDocument.isFolder() && !"-2".equals(mWorkspaceId) && !"-1".equals(mWorkspaceId)) {
            OrganizationSyncPolicy orgSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, null);
            ValnoroUtils.ORG_POLICY_TEST_RESULT policyResult = ValnoroUtils.checkOrgSyncPolicy(orgSyncPolicy, mDocument);
            // For a size violation the dialog shows the policy limit in MB.
            if (policyResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) { // restricted while file size larger than current policy allows
                isRestricted = true;
                CommonExceptionHandler.showMessageDialog(getActivity(), getString(R.string.permission_error_title), getString(R.string.org_sync_restrictions_size, String.valueOf(orgSyncPolicy.getMaxSizeMB())));
            } else if (policyResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) { // restricted while file name contains unsupported chars
                isRestricted = true;
                CommonExceptionHandler.showMessageDialog(getActivity(), getString(R.string.permission_error_title), getString(R.string.org_sync_restrictions_filename));
            }
        }

        if (!isRestricted) {
            boolean isOutbox = ValnoroUtils.isOutbox(mWorkspaceId);
            // Admin rights count as false when the workspace is unknown.
            boolean isUserAdmin = (mWorkspace != null) ? ValnoroUtils.userHasAdmin(mWorkspace) : false;

            // Forward mode is used when setLocalVariables set mRenameSendCopy for the
            // home-workspace sender.
            ComposerActivity.startComposerActivity(getActivity(), mAPIClient.getAccount(), ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails), mDocument, ComposerActivity
                    .ComposerMode.SEND_MODE, Consts.WorkspaceType.getWorkSpaceType(isOutbox, ValnoroUtils.isInbox(mWorkspaceId)),
            mRenameSendCopy ? ComposerActivity.ComposerSpecialTextMode.FORWARD : ComposerActivity.ComposerSpecialTextMode.NONE, isUserAdmin, mUserDetails);
        }
    }

    /**
     * Runs the workspace-sharing task with roles for this document on the thread pool.
     */
    private void shareFile() {
        new AbstractBaseListActivity.ShareWorkspaceWithRolesTask(mWorkspace, mDocument, mUserDetails, getActivity(), mAPIClient.getAccount()).executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the composer in share mode; mWorkspace is passed to userHasAdmin without a null check.
     */
    private void shareAnnotations() {
        boolean isUserAdmin = ValnoroUtils.userHasAdmin(mWorkspace);
        ComposerActivity.startComposerActivity(getActivity(), mAPIClient.getAccount(), ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails), mDocument, ComposerActivity.ComposerMode.SHARE_MODE,
                Consts.WorkspaceType.getWorkSpaceType(ValnoroUtils.isOutbox(mWorkspaceId), ValnoroUtils.isInbox(mWorkspaceId)), ComposerActivity.ComposerSpecialTextMode.NONE, isUserAdmin, mUserDetails);
    }

    /**
     * The first plain-text share intent becomes the chooser's target and the rest become its
     * initial intents; at least one intent must be returned.
     */
    private void shareLink() {
        List<Intent> intents = CommonMenuHandler.getPlainTextIntentsExceptValnoRo(getActivity(), mDocument.getViewerUrl());

        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(intents.remove(0), getString(R.string.share_menu_share_link));

        // Add the rest of the intents as INITIAL_INTENTS
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        startActivity(chooser);
    }

    /**
     * Recomputes the flags and builds the bottom-sheet menu, then wires its check and click
     * listeners.
     */
    protected BottomSheetMenuDialog getBottomSheetMenu() {
        setLocalVariables();
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(getActivity(), R.menu.viewer_bottom_menu);
        dialog.getTitleTextView().setText(mDocument.getName());
        int resourceId = ValnoroUtils.getIconResourceIDFromContentType(getActivity(), mDocument.getFilename(), mDocument.getContentType(), ValnoroUtils.DocumentIconSize
                .DOCUMENT_ICON_SMALL);

        dialog.getTitleImageView().setImageResource(resourceId);
        Menu menu = dialog.getMenu();

        // Send copy is renamed and given a person icon when it works as a forward.
        if (mRenameSendCopy) {
            MenuItem item = menu.findItem(R.id.send_copy_menu_item);
            item.setTitle(R.string.share_menu_send_in_outbox_forward);
            item.setIcon(R.drawable.wd_ic_person_add_black_24dp); // Update icon
        }

        // Only the mode not in use is offered, and only for documents with more than one page.
        menu.findItem(R.id.single_page_view_menu_item).setVisible(!mPresentationMode && mPageCount > 1);
        menu.findItem(R.id.continuous_view_menu_item).setVisible(mPresentationMode && mPageCount > 1);

        menu.findItem(R.id.share_file_menu_item).setVisible(mShareFile);
        menu.findItem(R.id.toggle_lock_file_menu_item).setVisible(mLockFileEnabled);
        menu.findItem(R.id.goto_page_menu_item).setVisible(mGotoPage);
        menu.findItem(R.id.send_copy_menu_item).setVisible(mSendCopy);
        menu.findItem(R.id.share_annotations_menu_item).setVisible(mShareAnnotations);
        // Edit also checks the network again when the sheet is built.
        menu.findItem(R.id.edit_menu_item).setVisible(mSmartOfficeEdit && NetworkHelper.isDataNetworkAvailable(getActivity()));
        menu.findItem(R.id.annotation_bookmarks_menu_item).setVisible(mAnnotateBookmarks);
        menu.findItem(R.id.view_in_editor_menu_item).setVisible(mSmartOfficeView);
        menu.findItem(R.id.open_with_menu_item).setVisible(mOpenWithEnabled);
        menu.findItem(R.id.share_link_menu_item).setVisible(mShareLink);
        menu.findItem(R.id.docusign_menu_item).setVisible(mCanDocuSign);
        menu.findItem(R.id.bookmarks_menu_item).setVisible(mBookmarks);

        menu.findItem(R.id.toggle_offline_access_menu_item).setVisible(mOfflineAccessEnabled);

        if (mOfflineAccessEnabled) {
            // Any cache status except NOT_CACHED shows offline access as on.
            menu.findItem(R.id.toggle_offline_access_menu_item).setChecked(mDocument.getCacheStatus() != FolderOrDocument.CacheStatus.NOT_CACHED);
        }

        menu.findItem(R.id.toggle_favorite_menu_item).setVisible(mFavoriteEnabled);

        if (mFavoriteEnabled) {
            menu.findItem(R.id.toggle_favorite_menu_item).setChecked((mDocument.getStarred() == Boolean.TRUE) ? true : false);
        }

        menu.findItem(R.id.toggle_lock_file_menu_item).setVisible(mLockFileEnabled);

        if (mLockFileEnabled) {
            // The lock toggle shows as checked when isLockedBy reports a lock.
            boolean checkLock = ValnoroUtils.isLockedBy(mDocument, mAPIClient.getAccount(), null);
            menu.findItem(R.id.toggle_lock_file_menu_item).setChecked(checkLock);
        }

        // Check items close the other menus, run their toggle with the new checked state, then
        // close the sheet.
        dialog.setOnItemCheckListener(new BottomSheetMenuDialog.OnItemCheckListener() {
            @Override
            public void onItemCheck(MenuItem item) {
                closeMenus();

                switch (item.getItemId()) {
                    case R.id.toggle_offline_access_menu_item:
                        toggleOfflineAccess(item.isChecked());
                        break;
                    case R.id.toggle_favorite_menu_item:
                        toggleFavorite(item.isChecked());
                        break;
                    case R.id.toggle_lock_file_menu_item:
                        toggleLock(item.isChecked());
                        break;
                }
                dismissDialogs();
            }
        });

        dialog.setOnItemClickListener(new BottomSheetMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                closeMenus();

                switch (item.getItemId()) {
                    case R.id.continuous_view_menu_item:
                    case R.id.single_page_view_menu_item:
                        // Both view-mode items flip the current mode; the new value is applied to
                        // the view and saved under the key for this file type with apply, which
                        // writes in the background.
                        mPresentationMode = !mPresentationMode;

                        if (mPdfView != null) {
                            ((ValnoRoPDFView) mPdfView).setPresentationMode(mPresentationMode);
                        }

                        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putBoolean(isPowerPointDocument() ? VIEW_MODE_PPT : VIEW_MODE, mPresentationMode);
                        editor.apply();
                        break;
                    case R.id.share_link_menu_item:
                        shareLink();
                        break;
                    case R.id.share_file_menu_item:
                        shareFile();
                        break;
                    case R.id.goto_page_menu_item:
                        gotoPage();
                        break;
                    case R.id.send_copy_menu_item:
                        sendCopy();
                        break;
                    case R.id.annotation_bookmarks_menu_item:
                        AnnotationSettingActivity.startActivityForResult(getActivity(), mAPIClient.getAccount(), mGuid, mAnnotationSettingUserInfo);
                        break;
                    case R.id.bookmarks_menu_item:
                        // Reads the bookmark tree from handle 0 and opens the bookmark screen,
                        // which returns through BOOKMARKS_ACTIVITY_RESULT_CODE.
                        PdfBookmark bm = mFoxitDoc.getBookMarks(0L);

                        PdfBookMarksActivity.startActivityForResult(getActivity(), bm, mDocument);
                        break;
                    case R.id.edit_menu_item:
                        editWithSmartOffice();
                        break;
                    case R.id.share_annotations_menu_item:
                        shareAnnotations();
                        break;
                    case R.id.open_with_menu_item:
                        if (getActivity() instanceof HandsetViewerActivity) {
                            ((HandsetViewerActivity) getActivity()).checkPermissionAndOpenWith();
                        }
                        break;
                    case R.id.docusign_menu_item:
                        handleDocuSign();
                        break;
                }
                dismissDialogs();
            }
        });
        dialog.refresh();

        return dialog;
    }

    /**
     * Closes search, go-to-page and the annotation bar, which also resets the annotation state.
     */
    protected void closeMenus() {
        if (mSearchMenu != null && mSearchMenu.isShowing()) {
            mSearchMenu.dismiss();
        }

        if (mGotoMenu != null && mGotoMenu.isShowing()) {
            mGotoMenu.dismiss();
        }
        closeAnnotationMenu();
    }

    protected void dismissDialogs() {
        if (mActionMenuDialog != null && mActionMenuDialog.isShowing()) {
            mActionMenuDialog.dismiss();
        }
    }

    /**
     * Turning offline access off asks for confirmation first, with a different message when
     * offline; turning it on starts at once with a toast.
     */
    protected void toggleOfflineAccess(boolean makeAvailableOffline) {

        if (!makeAvailableOffline) {

            int message = R.string.confirm_wipe_cache_message;
            if (!NetworkHelper.isDataNetworkAvailable(getActivity())) {
                message = R.string.confirm_wipe_cache_message_while_offline;
            }

            new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toggleOfflineAccessTask(false);
                }
            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.saving_for_offline) + ": " + mDocument.getFilename(), Toast.LENGTH_SHORT).show();
            toggleOfflineAccessTask(true);
        }
    }

    /**
     * Marks the document for caching, passing the inverse of makeAvailableOffline, then starts the
     * background cache update and, when transfers are restricted, asks whether to force it.
     */
    private void toggleOfflineAccessTask(final boolean makeAvailableOffline) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    ValnoRoComponentManager.getValnoRoApiManager(getActivity(), mAPIClient.getAccount()).getCacheOnlyApiClient().markForCache(null, null, mDocument.getGuid(), !makeAvailableOffline);
                    BackgroundUpdateManager m = BackgroundUpdateManager.getBackgroundUpdateManager(getActivity(), mAPIClient.getAccount(), null);
                    // Home-workspace documents refresh the general cache; others refresh only
                    // their room.
                    if (mDocument.getRoom().equals("0")) {
                        m.cacheNow();
                    } else {
                        m.cacheNow(mDocument.getRoom());
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().error(TAG, "Caught exception while updating offline access", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                
                // When data transfer is restricted, Transfer forces the update anyway and Wait
                // does nothing.
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(getContext())) {
                    CharSequence noWifyAvalaible = getText(R.string.no_wifi_dialog_text);

                    AlertDialog.Builder builderAlert = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.no_wifi_dialog_title)).setMessage(noWifyAvalaible);

                    builderAlert.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BackgroundUpdateManager.getBackgroundUpdateManager(getActivity(), mAPIClient.getAccount(), null).forceUpdateNoWifi(true);
                        }
                    });
                    builderAlert.setCancelable(false).setNegativeButton(getString(R.string.button_wait), null);
                    builderAlert.show();
                }
            }
        }.execute();
    }

    /**
     * Sends the favorite change to the server in the background and updates the local JSON right
     * away, so the UI shows the new state before the server answers.
     */
    protected void toggleFavorite(final boolean favorite) {
        new AsyncTask<Void, Void, Void>() {
            protected static final String OPERATION = "STARRED";
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mSpinner = new ProgressDialog(getActivity());
                Resources res = getActivity().getResources();
                String title = res.getString(R.string.favorites);
                mSpinner.setTitle(title);
                String messageStr = res.getString(R.string.processing);
                mSpinner.setMessage(messageStr);
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);

                mSpinner.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String room = mDocument.getRoom();
                    Set<String> docs = new HashSet<>();
                    // CMIS documents are marked through their CMIS folder value, others by guid.
                    if (ValnoroSdkCmis.isWorkspaceCmis(room)) {
                        docs.add(mDocument.getCmisFolder());
                    } else {
                        docs.add(mDocument.getGuid());
                    }
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    // Home or unknown rooms use the SDS selection request; other rooms use the VDR
                    // request with the room id.
                    if (room == null || room.compareTo("0") == 0) {
                        MarkDocumentsSelectionSdsJson folder = new MarkDocumentsSelectionSdsJson();
                        folder.setDocumentGuids(docs);
                        folder.setValue(favorite);
                        folder.setOperation(OPERATION);

                        valnoRoApiManager.getWebOnlyApiClient().mark(folder);
                    } else {
                        MarkDocumentsSelectionVdrJson vdrJson = new MarkDocumentsSelectionVdrJson();
                        vdrJson.setDocumentGuids(docs);
                        vdrJson.setValue(favorite);
                        vdrJson.setOperation(OPERATION);
                        valnoRoApiManager.getWebOnlyApiClient().mark(room, vdrJson);
                    }

                    // After marking, mDocument is reloaded from the synced cache; errors are only
                    // logged.
                    DocumentJson documentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                    if (documentJson != null) {
                        mDocument = new WDFile(documentJson);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().error(TAG, "Caught exception while updating favorite", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                mSpinner.dismiss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // update local json as well so that UI changes reflect favorite changes
        ((WDFile) mDocument).getDocumentJson().setStarred(favorite);
        // The favorite date is set to now, or cleared when the favorite is removed.
        mDocument.SetAddedToFavorites(favorite ? new Date() : null);
    }

    /**
     * Locks or unlocks the document after comparing with the server's current lock holder; results
     * are reported by toast.
     */
    protected void toggleLock(final boolean lockFile) {
        new AsyncTask<Void, Void, Void>() {
            // Null until a lock or unlock request returns, and reset to null on any exception;
            // onPostExecute picks its toast from it.
            BulkOperationResultJson result = null;
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mSpinner = new ProgressDialog(getActivity());
                Resources res = getActivity().getResources();
                String title = res.getString(R.string.lock_file);
                mSpinner.setTitle(title);
                String messageStr = res.getString(R.string.processing);
                mSpinner.setMessage(messageStr);
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);

                mSpinner.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    DocumentJson documentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                    // The account's short mail is compared case-insensitively with the locking
                    // user's address.
                    String shortMail = ValnoRoAccountManager.getMailFromAccountName(getActivity(), mAPIClient.getAccount().name);

                    // No request is needed when unlocking an unlocked document or locking one this
                    // user already holds; only the local lock address is updated.
                    if ((TextUtils.isEmpty(documentJson.getLockingUserAddress()) && !lockFile) || (!TextUtils.isEmpty(documentJson.getLockingUserAddress()) && lockFile && documentJson
                            .getLockingUserAddress().compareToIgnoreCase(shortMail) == 0)) {
                        ((WDFile) mDocument).setLockingUserAddress(lockFile ? mAPIClient.getAccount().name : null);

                        return null;
                    } else if (!TextUtils.isEmpty(documentJson.getLockingUserAddress()) && lockFile && documentJson.getLockingUserAddress().compareToIgnoreCase(shortMail) != 0) {
                        ((WDFile) mDocument).setLockingUserAddress(documentJson.getLockingUserAddress());

                        // A lock held by someone else keeps that holder's address locally.
                        Toast.makeText(getActivity(), R.string.file_lock_fail_toast, Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        if (lockFile) {
                            LockDocumentsRequestJson lockDocumentsRequestJson = new LockDocumentsRequestJson();
                            // The room id is parsed as an integer, so a non-numeric room ends in
                            // the exception branch.
                            lockDocumentsRequestJson.setRoomId(Integer.valueOf(mDocument.getRoom()));
                            Set<String> docs = new HashSet<>();
                            docs.add(mDocument.getGuid());

                            lockDocumentsRequestJson.setDocumentUuids(docs);
                            result = valnoRoApiManager.getWebOnlyApiClient().lockDocuments(lockDocumentsRequestJson);
                        } else {
                            UnlockDocumentsRequestJson unlockDocumentsRequestJson = new UnlockDocumentsRequestJson();
                            unlockDocumentsRequestJson.setRoomId(Integer.valueOf(mDocument.getRoom()));
                            Set<String> docs = new HashSet<>();
                            docs.add(mDocument.getGuid());

                            unlockDocumentsRequestJson.setDocumentUuids(docs);
                            result = valnoRoApiManager.getWebOnlyApiClient().unlockDocuments(unlockDocumentsRequestJson);
                        }

                        // After a full success the document is reloaded with the extra fetch flags
                        // so the new lock state is picked up.
                        if (result.isFullSuccess()) {
                            DocumentJson newDocumentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid(), true, true, true);
                            if (newDocumentJson != null) {
                                mDocument = new WDFile(newDocumentJson);
                            }
                        }
                    }
                } catch (Exception e) {
                    result = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);

                mSpinner.dismiss();

                // Success requires a result reporting full success.
                if (null != this.result && this.result.isFullSuccess()) {
                    Toast.makeText(getActivity(), (lockFile) ? R.string.file_lock_success_toast : R.string.file_lock_unlock_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), (lockFile) ? R.string.file_lock_fail_toast : R.string.file_unlock_fail_toast, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores a comment link and its reply flag for the next showComments call.
     */
    public void setCommentLink(String link, Boolean reply) {
        mCommentLink = link;
        mCommentLinkReply = reply;
    }

    private boolean canDocuSign() {
        return false;
    }

    /**
     * Asks for confirmation before uploading the document for signing; cancel does nothing.
     */
    private void handleDocuSign() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_docu_sign_message).setPositiveButton(R.string.confirm_docusign_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocuSignTask();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).show();
    }

    /**
     * Uploads the document guid for signing and, when a URL comes back, opens its sender view in
     * BrowserActivity; a null result shows a failure toast.
     */
    private void DocuSignTask() {
        new AsyncTask<Void, Void, DocuSignURLJson>() {
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                mSpinner = new ProgressDialog(getActivity());
                Resources res = getActivity().getResources();
                String title = res.getString(R.string.performing_docusign_spinner_title);
                mSpinner.setTitle(title);
                String messageStr = res.getString(R.string.composer_spinner_body_text);
                mSpinner.setMessage(messageStr);
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);

                mSpinner.show();
            }

            @Override
            protected DocuSignURLJson doInBackground(Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                DocuSignUploadJson docuSignUploadJson = new DocuSignUploadJson();
                List<String> docGuid = new ArrayList<>();
                docGuid.add(mDocument.getGuid());
                docuSignUploadJson.setDocumentGuids(docGuid);

                DocuSignURLJson docuSignURLJson = null;
                try {
                    // Errors are logged and return null, which onPostExecute reports as failure.
                    docuSignURLJson = valnoRoApiManager.getWebOnlyApiClient().uploadToDocuSign(docuSignUploadJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return docuSignURLJson;
            }

            @Override
            protected void onPostExecute(DocuSignURLJson docuSignURLJson) {
                mSpinner.dismiss();
                if (docuSignURLJson == null) {
                    Toast.makeText(getActivity(), getString(R.string.docusign_failed_toast), Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("file_path", docuSignURLJson.getSenderViewUri());
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the comments screen when the document grants comment permission, otherwise offers to
     * request it. The pending comment link is cleared on both paths.
     */
    private void showComments() {

        if (mDocument.getPermissionsJson().getComment() == Boolean.TRUE) {
            // A repeat call before onResume is ignored, so the screen cannot be launched twice.
            if (mWasSwitchedToComments) {
                return;
            }

            mWasSwitchedToComments = true;
            Intent intent = new Intent(getActivity(), CommentsActivity.class);
            intent.putExtra("document_detail", mDocument);
            intent.putExtra("activeAccount", mAPIClient.getAccount());
            // The cached comment list and any pending link are passed along so the screen can open
            // at that comment.
            intent.putExtra("document_comments", mCommentsList);
            intent.putExtra("user_detail", mUserDetails);
            intent.putExtra("document_link_comments", mCommentLink);
            intent.putExtra("document_link_comments_reply", mCommentLinkReply);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.comments_appear_up, R.anim.no_anim);
        } else {
            // The positive button gets a placeholder message and its real listener in onShow; a
            // listener set on the button itself stops the dialog from closing on click, and the
            // task receives the dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage(getActivity().getString(R.string.comment_request_permission));
            alertDialog.setTitle(getActivity().getString(R.string.document_no_view_permission_positive_button));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.comment_request_button), new Message());
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button sendRequest = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    sendRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new RequestPermissionTask(getActivity(), RequestPermissionTask.PermissionType.DOCUMENT, mDocument.getGuid(), mDocument.getFolder(), false, mAPIClient.getAccount(), alertDialog,
                                    PermissionRequestTypeExternalInterface.COMMENT, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        // A link is used at most once.
        mCommentLink = null;
        mCommentLinkReply = null;
    }

    /**
     * After returning from comments, the counter is refreshed and the launch guard is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWasSwitchedToComments) {
            updateCommentsCounter();

            mWasSwitchedToComments = false;
        }
    }

    /**
     * Refreshes the comment count in three steps: the cached list on the main thread, the synced
     * list in the background for documents that are not IManageUtil ones, then the count and
     * button on the main thread.
     */
    private void updateCommentsCounter() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    ListDocumentCommentsJson docRequest = new ListDocumentCommentsJson();
                    docRequest.setDocumentUuid(mDocument.getGuid());

                    mCommentsList = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listComments(docRequest);

                    // Three items show "3"; a missing list shows an empty string.
                    mNumberOfComments = (mCommentsList != null && mCommentsList.getItems() != null) ? String.valueOf(mCommentsList.getItems().size()) : "";
                    mCommentsCounter.setText(mNumberOfComments);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    // The IManageUtil check uses the document JSON, so those documents keep the
                    // cached list.
                    boolean isImanage = IManageUtil.isImanage(((WDFile) mDocument).getDocumentJson());
                    if (!isImanage) {
                        ListDocumentCommentsJson docRequest = new ListDocumentCommentsJson();
                        docRequest.setDocumentUuid(mDocument.getGuid());

                        mCommentsList = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().listComments(docRequest);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                mNumberOfComments = (mCommentsList != null && mCommentsList.getItems() != null) ? String.valueOf(mCommentsList.getItems().size()) : "";
                mCommentsCounter.setText(mNumberOfComments);

                // The button is shown even with zero comments, except in IManageUtil workspaces.
                if (IManageUtil.isImanage(mWorkspaceId)) {
                    commentsBtn.setVisible(false);
                } else {
                    commentsBtn.setVisible(true);
                }

                // A pending comment link opens the comments screen once the count is up to date.
                if (mCommentLink != null) {
                    showComments();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * True only for a named document whose file name maps to MimeGroup.PRESENTATION.
     */
    private boolean isPowerPointDocument() {
        if (mDocument != null && mDocument.getName() != null) {
            return ValnoroUtils.getMimeGroupFromFilename(mDocument.getName()).equals(MimeGroup.PRESENTATION);
        }
        return false;
    }

    /**
     * Asks for the PDF password; Open stays disabled until something is typed, Open retries
     * loading with the password, and Cancel finishes the host activity.
     */
    private void showPasswordDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.password_layout, null);
        final EditText password = (EditText) v.findViewById(R.id.password);
        final AlertDialog passWordDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.protected_pdf_title))
                .setMessage(getString(R.string.protected_pdf_message))
                .setView(v)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPassWord = password.getText().toString();
                        // false keeps the existing progress view instead of setting it up again.
                        startLoadingDocument(false);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();

        // Disabled at first because the field starts empty; the text watcher enables it once text
        // is present.
        passWordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passWordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
    }
}
