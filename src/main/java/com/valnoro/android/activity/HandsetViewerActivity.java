/*
 * Shows one document inside a ViewerFragment placed in the layout_pdfview_holder container.
 * onCreate runs init1 at once: it reads the launch extras, checks the user, and builds the
 * fragment from the cached getViewerOptions bundle. init2 runs 100 ms later: it records last usage
 * and adds the fragment. Load-progress events set startedDocOpeningProgress. On Android Q and
 * above, back-press handling waits for that flag, polling every 500 ms behind a dialog that cannot
 * be cancelled. The intent extras are saved under DOCUMENT_STATE and restored into mExtras.
 */
package com.valnoro.android.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class HandsetViewerActivity extends AbstractBaseRoboSherlockFragmentActivity implements GDStateListener {

    private static final String TAG = HandsetViewerActivity.class.getSimpleName();

    /**
     * Static display size, so it is shared by every instance; onResume overwrites it with the
     * default display's width and height.
     */
    public static int width;
    public static int Height;
    private static final String DOCUMENT_STATE = "document_state";
    /**
     * Set from the "document_detail" extra, both in init1 and again in getViewerOptions; the
     * annotation-sync check and the last-usage update need it to be non-null.
     */
    private FolderOrDocument mDocument = null;
    private Bundle mExtras;
    private String mCommentLink;
    private Boolean mCommentLinkReply;
    private Bundle mViewerOptions;
    private ViewerFragment viewerFragment;
    /**
     * Stays 0 unless init1 finds a non-null document to derive the large icon from.
     */
    private int imageResId;
    /**
     * Set to true once a progress event carries the opening_document text; nothing here sets it
     * back to false.
     */
    private boolean startedDocOpeningProgress;
    /**
     * Created at the end of init2, so annotation-sync errors that arrive before then are not
     * shown.
     */
    private Handler mEventHandler;

    /**
     * Counts polling rounds of startPendingAndroidQClose; 0 means no polling is running.
     */
    private int pendingAndroidQClose = 0;
    private ProgressDialog mPendingAndroidQCloseDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        // Runs before setContentView, so the fragment is built and configured here but only added
        // to the container in init2.
        init1(savedInstanceState);

        setContentView(R.layout.layout_viewer);

        // Draw the activity first and only then run init2.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Receives the same savedInstanceState that onCreate got, so it can tell a fresh
                // start from a recreation.
                init2(savedInstanceState);
            }
        }, 100);
    }

    private void init1(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent extras are read only if mExtras is not already set.
        if (mExtras == null)
            mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if (mExtras.containsKey("document_detail")) {
                this.mDocument = (FolderOrDocument) mExtras
                        .getSerializable("document_detail");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // show the document name in the task description
                    setTaskDescription(new ActivityManager.TaskDescription(this.mDocument.getName()));
                }

				if (mDocument != null) {

					ValnoroUtils.getMimeGroupFromContentType(mDocument.getContentType());

					this.imageResId = ValnoroUtils.getIconResourceIDFromFileName(this, this.mDocument.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
                }
            }

            // If we have user detail extra we validate it is belongs to the
            // current account we are logged in
            UserDataJson user = null;
            if (mExtras.containsKey("user_detail")) {
                user = (UserDataJson) mExtras.getSerializable("user_detail");
            }
            // The active account name must contain the user's email; otherwise an error is raised
            // and the method returns before any fragment exists, so viewerFragment stays null.
            if (user != null
                    && !ValnoRoAccountManager.getActiveAccount(this).name.contains(user.getEmail())) {
                CommonExceptionHandler
                        .handleError(this, ResultCode.DOCUMENT_LOAD_ERROR, null, true);
                return;
            }

            if (mExtras.containsKey("document_link_comments")) {
                this.mCommentLink = mExtras.getString("document_link_comments");
                // The reply flag is read only when a comment link exists; otherwise it stays null.
                if (mExtras.containsKey("document_link_comments_reply"))
                    this.mCommentLinkReply = mExtras.getBoolean("document_link_comments_reply");
            }

            setTitle(mExtras.getString("document-name"));

            // On a fresh start a new fragment is configured here; on recreation the fragment
            // manager's restored instance is looked up instead.
            if (savedInstanceState == null) {
                ValnoroSDKUtils.LogTrace(TAG, "new ViewerFragment");
                viewerFragment = new ViewerFragment();
                viewerFragment.setArguments(getViewerOptions());
                viewerFragment.setAPIClient(getValnoRoAPIClient());
                if (mDocument != null)
                    viewerFragment.setDocumentDetails(mDocument, NetworkHelper.isDataNetworkAvailable(this), this);

            } else {
                viewerFragment = (ViewerFragment)
                        getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
            }
            if (mCommentLink != null)
                viewerFragment.setCommentLink(mCommentLink, mCommentLinkReply);
        } else {
            // With no extras at all there is nothing to show, so a toast is displayed and the
            // activity finishes.
            Toast.makeText(this, getText(R.string.document_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void init2(Bundle savedInstanceState) {
        if (mDocument != null)
            try {
                String room = mDocument.getRoom();
				Integer folderId = null;
				// A parent folder id is passed only when the last slash is past index 1. For
				// example, "/a/b.pdf" gives 2 and uses the parent, while "/b.pdf" gives 0 and
				// leaves the id null.
				if (mDocument.getFullPath() != null && mDocument.getFullPath().lastIndexOf("/") > 1)
					folderId = mDocument.getParentFolderId();
                String cmisFolderPath = null;


                // For a CMIS workspace whose document guid is not a CMIS guid, the path is
                // prefixed with the workspace CMIS path and hashed into a transient guid that
                // replaces the document's guid.
                if(ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) && !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid())){
                    String fullPath = mDocument.getFullPath();
                    // The case-insensitive contains check means a path that already holds the
                    // workspace path is not prefixed twice.
                    if(!fullPath.toLowerCase().contains(ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()).toLowerCase())){
                        // The four branches join the two parts with exactly one slash. For
                        // example, "/ws/" with "/a.pdf" and "/ws" with "a.pdf" both give
                        // "/ws/a.pdf".
                        if( ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()).endsWith("/")){
                            if(fullPath.startsWith("/")){
                                fullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + fullPath.substring(1);
                            }else{
                                fullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + fullPath;
                            }
                        }else{
                            if(fullPath.startsWith("/")){
                                fullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + fullPath;
                            }else{
                                fullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + "/" + fullPath;
                            }
                        }
                    }
                    String transientGuid = ValnoroSdkCmis.getTransientGuid(fullPath, ValnoroSdkCmis.getWorkspaceCmisGuid(mDocument.getRoom()));
                    mDocument.setGuid(transientGuid);
                }

                if(ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) || mDocument.getRoom() == null){
					cmisFolderPath = mDocument.getCmisFolder();
					// Removes every occurrence of "/" plus the name. For example, "/ws/f/a.pdf"
					// with the name "a.pdf" becomes "/ws/f".
					cmisFolderPath = cmisFolderPath.replace("/" + mDocument.getName(),"");
					// For CMIS or room-less documents, the workspace CMIS id is reported as the
					// room instead of the raw room value.
					room = ValnoroSdkCmis.getWorkspaceCmisId(mDocument.getRoom());
				}

                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), mDocument.getGuid(), room, folderId, cmisFolderPath);
            } catch (Exception exception) {
            }

        // Added only on a fresh start; after recreation the fragment manager already holds the
        // fragment.
        if (savedInstanceState == null)
            try {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_pdfview_holder, viewerFragment)
                        .commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        mEventHandler = new Handler();
    }

    /**
     * Built once and then cached, so reloadDocument gets the same bundle without reading the
     * extras again.
     */
    private Bundle getViewerOptions() {
        if (mViewerOptions == null) {
            mViewerOptions = new Bundle();
            if (mExtras != null) {
                // A non-empty guid takes precedence over a resource id. Only -1 is skipped, and
                // getInt yields 0 when the key is absent.
                if (!TextUtils.isEmpty(mExtras.getString("guid"))) {
                    mViewerOptions.putString("guid", mExtras.getString("guid"));
                    if (!TextUtils.isEmpty(mExtras.getString("annotating_user_address")))
                        mViewerOptions.putString("annotating_user_address", mExtras.getString("annotating_user_address"));
                } else if (mExtras.getInt("document-resource-id") != -1)
                    mViewerOptions.putInt("document-resource-id", mExtras.getInt("document-resource-id"));
                if (mExtras.containsKey("document_detail")) {
                    this.mDocument = (FolderOrDocument) mExtras
                            .getSerializable("document_detail");
                }
                if (mExtras.containsKey("document_version")) {
                    mViewerOptions.putSerializable("document_version", mExtras.getSerializable("document_version"));
                }
                if (mExtras.containsKey("user_detail")) {
                    UserDataJson user = (UserDataJson) mExtras.getSerializable("user_detail");
                    mViewerOptions.putSerializable("user_detail", user);
                }
                String workspaceId = null;
                if (mExtras.containsKey("workspace")) {
                    workspaceId = mExtras.getString("workspace");
                    mViewerOptions.putString("workspace", workspaceId);
                }


                // The ids "-1", "-2" and "0" are passed on to the fragment but never trigger a
                // workspace-info lookup.
                if (workspaceId != null &&
                        !workspaceId.equals("-1") &&
                        !workspaceId.equals("-2") &&
                        !workspaceId.equals("0")) {
                    ValnoRoApiManager valnoRoApiManager = null;
                    try {
                        // execute().get() blocks the calling thread until the background task
                        // returns the API manager.
                        valnoRoApiManager = new AsyncTask<Void, Void, ValnoRoApiManager>() {
                            @Override
                            protected ValnoRoApiManager doInBackground(Void... params) {
                                return ValnoRoComponentManager
                                        .getValnoRoApiManager(HandsetViewerActivity.this, getValnoRoAPIClient().getAccount());
                            }
                        }.execute().get();
                    } catch (InterruptedException e) {
                        WDLog.getLog().printStackTrace(e);
                    } catch (ExecutionException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    WorkspaceInfoJson workspaceInfo = null;
                    try {
                        // This lookup runs on the calling thread; on an SDK exception it is logged
                        // and "workspaceInfo" is left out of the options.
                        workspaceInfo = valnoRoApiManager.getWebAndCacheApiClient().getWorkspaceInfo(workspaceId);
                        mViewerOptions.putSerializable("workspaceInfo", workspaceInfo);
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // The value is copied only when it is present and non-null.
                Serializable serializable = mExtras.getSerializable("conv_sre_on_demand");
                if (serializable != null)
                    mViewerOptions.putSerializable("conv_sre_on_demand", serializable);
            }
        }
        return mViewerOptions;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        Height = display.getHeight();
        // The activity forwards its resume to the fragment directly, in addition to the fragment's
        // own lifecycle.
        if (viewerFragment != null) {
            viewerFragment.onResume();
        }
    }

    @Override
    public void onBackPressed() {

        // In lock task mode the activity finishes at once, skipping fragment cleanup and the
        // return to the list.
        if (isAppInLockTaskMode()) {
            finish();
            return;
        }

        // Below Q the activity closes at once if there is no fragment, or else when the fragment
        // allows it. On Q and above it closes only after opening has started.
        boolean isAndroidQOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        boolean isBelowAndroidQ = !isAndroidQOrAbove;

        // On Android Q and above, wait until the document opening has started before closing.
        if (isAndroidQOrAbove) {
            // Example: on Q, opening not started and no polling running, so the dialog appears,
            // the counter becomes 1 and nothing closes yet.
            if ((viewerFragment == null || !startedDocOpeningProgress) && pendingAndroidQClose == 0) {
                startPendingAndroidQClose();
            }
        }

        // On Q and above this branch does nothing, because closing is left to the polling loop,
        // which calls onBackPressed again.
        if(viewerFragment == null || (isAndroidQOrAbove && !startedDocOpeningProgress)) {
            // Close here only when android is below q.
            if (isBelowAndroidQ)
                closeOnBackPressed();
        } else {
            // do not call closeOnBackPressed if viewerFragment.shouldCloseOnBackPressed() returns false.
            if (viewerFragment.shouldCloseOnBackPressed()) {
                closeOnBackPressed();
            }
        }
    }

    /**
     * First call shows a non-cancelable dialog. Each round checks after 500 ms whether opening has
     * started. After 120 rounds the dialog is dismissed and polling stops; the counter is reset
     * to 0, so a later back press starts polling again.
     */
    private void startPendingAndroidQClose(){
        // The dialog is created only on the first round; later rounds reuse it.
        if(pendingAndroidQClose == 0){
            mPendingAndroidQCloseDialog = ProgressDialog.show(this, getString(R.string.download_cancel), getString(R.string.please_wait), true);
            mPendingAndroidQCloseDialog.setCanceledOnTouchOutside(false);
            mPendingAndroidQCloseDialog.setCancelable(false);
        }
        pendingAndroidQClose++;
        // With 500 ms between rounds, 120 rounds give up after roughly a minute.
        if (pendingAndroidQClose >= 120) {
            if (mPendingAndroidQCloseDialog != null)
                mPendingAndroidQCloseDialog.dismiss();
            pendingAndroidQClose = 0;
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If viewerFragment is available (not null) and startedDocOpeningProgress is true,
                    // the document opening has started, so the back press can be handled again
                    if (viewerFragment != null && startedDocOpeningProgress) {
                        if (mPendingAndroidQCloseDialog != null)
                            mPendingAndroidQCloseDialog.dismiss();

                        // After the dialog is dismissed, onBackPressed runs again 500 ms later,
                        // now with the flag set, so the fragment decides whether to close. The
                        // counter is not reset on this path, so isPendingClose stays true.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 500);

                    }
                    else{
                        startPendingAndroidQClose();
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        },500);
    }

    /**
     * Tells the fragment to handle back and cancel its work, removes it, returns to the list
     * activity, and then lets the base class finish.
     */
    public void closeOnBackPressed(){
        if (viewerFragment != null) {
            viewerFragment.onBackPressed();
            viewerFragment.cancel();
            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(viewerFragment)
                        .commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        ValnoroSDKUtils.backToListActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (mPendingAndroidQCloseDialog != null && mPendingAndroidQCloseDialog.isShowing())
            mPendingAndroidQCloseDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the extras saved by onSaveInstanceState.
        if (savedInstanceState != null)
            mExtras = savedInstanceState.getBundle(DOCUMENT_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The original intent extras are saved, not the current mExtras.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && savedInstanceState != null)
            savedInstanceState.putBundle(DOCUMENT_STATE, intentExtras);
    }



    /**
     * Opens a document given by a resource id, titled with the help string; it has no guid, so
     * getViewerOptions passes the resource id on.
     */
    public static void startActivity(Context activity, int resourceId) {
        Intent documentDetails = new Intent(activity, HandsetViewerActivity.class);
        documentDetails.putExtra("document-resource-id", resourceId);
        documentDetails.putExtra("document-name",
                activity.getString(R.string.help));
        activity.startActivity(documentDetails);
    }

    @Override
    public void onValnoRoEventOccurred(int eventId, Bundle data) {
        super.onValnoRoEventOccurred(eventId, data);
        // Progress events need a document and a fragment. A missing byte count defaults to 0, and
        // a missing text or guid defaults to null.
        if (eventId == ValnoRoAppEvents.VALNORO_EVENT_DOCUMENT_LOAD_PROGRESS && data != null && mDocument != null && viewerFragment != null) {
            long index = 0;
            String message = null;
            String documentGuid = null;
            if (data.containsKey("com.valnoro.android.progress.bytes.downloaded")) {
                index = data.getLong("com.valnoro.android.progress.bytes.downloaded");
            }
            if (data.containsKey("com.valnoro.android.progress.text")) {
                message = data.getString("com.valnoro.android.progress.text");
                if(message != null
                    && message.compareTo(getString(R.string.opening_document)) == 0){
                    startedDocOpeningProgress = true;
                }
            }
            if (data.containsKey("com.valnoro.android.document.guid")) {
                documentGuid = data.getString("com.valnoro.android.document.guid");
            }

            viewerFragment.onDocumentLoadProgress(documentGuid, index, message);
        } else if (eventId == ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC && data != null && data.containsKey("com.valnoro.android.document.guid") && mDocument != null
                && mDocument.getGuid().equals(data.getString("com.valnoro.android.document.guid"))) {
            // valueOf throws if the result string is absent or not a constant name.
            final ResultCode resultCode = ResultCode.valueOf(data.getString("com.valnoro.operation.result"));
            String tempMessage = null;
            if (data.containsKey("com.valnoro.operation.error.message")) {
                tempMessage = data.getString("com.valnoro.operation.error.message");
            }
            final String errorMessage = tempMessage;
            // Errors other than success and an invalid OAuth grant are posted through
            // mEventHandler, which was created in init2, so they are shown from that handler's
            // thread.
            if (resultCode != null && resultCode != ResultCode.SUCCESS
                    && resultCode != ResultCode.INVALID_OAUTH_GRANT
                    && mEventHandler != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonExceptionHandler.handleError(HandsetViewerActivity.this, resultCode, errorMessage, null);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OAuth results never reach the fragment. A successful sign-in while the document is still
        // unloaded finishes the activity.
        if (requestCode == OAuthActivity.OAUTH_ACTIVITY_REQUEST_CODE) {
            if (resultCode == OAuthActivity.OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS && viewerFragment != null && !viewerFragment.isDocumentLoaded()
                    && mDocument != null) {
                finish();
            }
            return;
        }
        if (viewerFragment != null) {
            viewerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Replaces the fragment with a new one built from the cached options; commitAllowingStateLoss
     * lets this run even after the state has been saved.
     */
    private void reloadDocument() {
        getSupportFragmentManager().beginTransaction().remove(viewerFragment).commitAllowingStateLoss();
        ValnoroSDKUtils.LogTrace(TAG, "new ViewerFragment 2");
        viewerFragment = new ViewerFragment();
        Bundle arguments = getViewerOptions();
        viewerFragment.setArguments(arguments);
        viewerFragment.setAPIClient(getValnoRoAPIClient());
        if (mDocument != null)
            viewerFragment.setDocumentDetails(mDocument, NetworkHelper.isDataNetworkAvailable(this), this);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_pdfview_holder, viewerFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onWorkOfflineClick() {
        super.onWorkOfflineClick();
        // Going offline before the document has loaded ends the viewer.
        if (mDocument != null && viewerFragment != null && !viewerFragment.isDocumentLoaded())
            finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu and back keys are consumed on key up, even when there is no fragment to notify.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            if (viewerFragment != null) {
                viewerFragment.onDeviceMenuClick();
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From M on, any lock task state other than none counts. Lollipop up to M uses
     * isInLockTaskMode, and older versions always return false.
     */
    public boolean isAppInLockTaskMode() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int lockTaskModeState = am.getLockTaskModeState();
            if (lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (am.isInLockTaskMode()) return true;

        return false;
    }

    public int getDocumentImageResId() {
        return this.imageResId;
    }

    public FolderOrDocument getDocument() {
        return mDocument;
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);
        // Completes the open-with flow after the storage permission requested by
        // checkPermissionAndOpenWith is granted.
        if (requestCode == FolderAndDocumentListActivity.OPEN_WITH_ACTION) {
            FolderAndDocumentListActivity.openWith(mDocument, null, this);
        }
    }

    public void checkPermissionAndOpenWith() {
        // Uses the same request code that performActionAfterPermissionGranted checks for.
        checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", FolderAndDocumentListActivity.OPEN_WITH_ACTION);
    }

    /**
     * True from the first polling round on, until a timed-out polling resets the counter.
     */
    public boolean isPendingClose() {
        return pendingAndroidQClose > 0;
    }
}
