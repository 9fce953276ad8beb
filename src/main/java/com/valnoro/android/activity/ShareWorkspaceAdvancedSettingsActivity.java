/*
 * Collects the group-manager emails and the apply-to-all-subitems choice for a workspace share,
 * then hands them back to the caller as the activity result. init reads the intent extras, picks a
 * folder, workspace or file icon, pre-fills the EnterEmailFragment's field from the
 * only_group_manager extra and wires Cancel and OK. OK returns the field's raw text under
 * only_group_manager and the radio state under APPLY_TO_ALL with RESULT_OK. For the
 * contacts-permission path, performActionAfterPermissionGranted waits on a background thread until
 * adapterDataLoaded signals through the shared mAdapterDataLoaded flag, which is guarded by the
 * mAdapterDataLoadedWait monitor.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShareWorkspaceAdvancedSettingsActivity extends AbstractBaseRoboSherlockFragmentActivity implements AutoCompleteBaseAdapter.IDataLoaded,IButtonEnabler,EnterEmailFragment.IListPopUpHolder {

    /**
     * Extra key used both for the incoming initial radio state and for the returned choice.
     */
    public static String APPLY_TO_ALL = "apply_to_all";

    protected HelpAddUserDialog mListPopup;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    /**
     * Monitor for mAdapterDataLoaded: the UI thread sets the flag and notifies in
     * adapterDataLoaded, and the background task in performActionAfterPermissionGranted waits on
     * it.
     */
    private final Object mAdapterDataLoadedWait = new Object();
    private boolean mAdapterDataLoaded = false;
    protected boolean mListDataLoaded = false;
    private Integer mWorkspaceId;
    private FolderOrDocument mFod;
    private Account mAccount;
    private int mFileIcon;
    protected Button mCancelButton;
    protected Button mOKButton;


    public static Intent getActivityIntent(Context context, InvitationMessagesInfoJson infoJson) {
        Intent intent = new Intent(context, ShowMessageActivity.class);
        intent.putExtra(ShowMessageActivity.EXTRA_INVITATION_MESSAGE_INFO_JSON, infoJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		init();
	}

    private void init() {
        setContentView(R.layout.share_workspace_settings_layout);
        final LinearLayout iconPh = (LinearLayout) findViewById(R.id.icon_ph);
        final ImageView ivFileIcon = (ImageView) findViewById(R.id.file_icon);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        setTitle(R.string.new_group_advanced_settings);
        if(!getExtras()){
            finish();
            return;
        }

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final EnterEmailFragment enterEmailFragment = (EnterEmailFragment) getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        final RadioButton radioButtonApplyToAll = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);

        enterEmailFragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));

        Intent intent = getIntent();
        // The workspace extra may arrive as an Integer or a String. For a String the cast throws
        // ClassCastException and the value is parsed instead, so "42" becomes 42. A missing extra
        // casts to null without throwing and leaves mWorkspaceId null, while a non-numeric string
        // throws NumberFormatException.
        try {
            mWorkspaceId = (Integer) intent.getExtras().get("workspace");
        } catch (Exception e) {
            mWorkspaceId = Integer.parseInt((String) intent.getExtras().get("workspace"));
        }

        // A documentId extra means a single document is being shared, so the apply-to-subitems
        // option and its separator are hidden.
        if(intent.getExtras().get("documentId") != null ){
            findViewById(R.id.apply_permissions_to_layout).setVisibility(View.GONE);
            findViewById(R.id.separator1).setVisibility(View.GONE);
        }

        String onlyGroupManager = (String) intent.getExtras().get("only_group_manager");
        // APPLY_TO_ALL must be present as a Boolean; unboxing a missing value throws
        // NullPointerException.
        boolean isChecked = (Boolean)intent.getExtras().get(APPLY_TO_ALL);
        if (isChecked) {
            radioButtonApplyToAll.setChecked(true);
        }

        mFileIcon = intent.getExtras().getInt("file_icon");
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");

        // Icon choice: a folder gets a folder icon whose not-inherited flag is true only when
        // getIsPermsInherited returns FALSE, so null counts as inherited. With no document but a
        // workspace id, the workspace icon is shown. Anything else shows the file_icon resource.
        if(mFod != null && mFod.isFolder()){
            final Boolean isInherit = mFod.getIsPermsInherited();
            final String folderRole = ((WDFolder) mFod).getFolderRole();
            final Set<WorkspaceCapabilityType> folderCapabilities = ((WDFolder) mFod).getFolderCapabilities();
            ValnoroUtils.SetFolderIconResource(this, iconPh, null != isInherit && !isInherit, folderRole,folderCapabilities, false,false);
            ivFileIcon.setVisibility(View.GONE);
            iconPh.setVisibility(View.VISIBLE);
        } else if(mFod == null && mWorkspaceId != null) {
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPh, mAccount, this);
            ivFileIcon.setVisibility(View.GONE);
            iconPh.setVisibility(View.VISIBLE);
        } else {
            iconPh.setVisibility(View.GONE);
            ivFileIcon.setVisibility(View.VISIBLE);
            ivFileIcon.setImageResource(mFileIcon);
        }

        // Replaces the image for a document with a GUID, or for a folder without an id, using only
        // the name's extension. "report.pdf" is looked up as "/aaa.pdf", and a name without a dot
        // as an empty string. In the folder case ivFileIcon was hidden above and stays hidden.
        if (mFod != null && !TextUtils.isEmpty(mFod.getGuid()) && (!mFod.isFolder() || mFod.getId() == null)) {
            int resourceIDFromFileName = ValnoroUtils.getIconResourceIDFromFileName(this, mFod.getName().lastIndexOf(".") >= 0 ? "/aaa" + mFod.getName().substring(mFod.getName().lastIndexOf(".")) : "" , ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
            ivFileIcon.setImageResource(resourceIDFromFileName);
        }

        ((TextView)findViewById(R.id.file_name)).setText((String) intent.getExtras().get("title"));

        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mOKButton = (Button) findViewById(R.id.btnShare);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent returnData = new Intent();
                returnData.putExtra("only_group_manager", enterEmailFragment.getMultiAutoCompleteTextView().getText().toString());
                returnData.putExtra(APPLY_TO_ALL, radioButtonApplyToAll.isChecked());
                setResult(Activity.RESULT_OK, returnData);
                finish();
            }
        });

        if (!TextUtils.isEmpty(onlyGroupManager)) {
            onlyGroupManager = onlyGroupManager.trim();
        }

        fillMultiAutoComplete(enterEmailFragment.getMultiAutoCompleteTextView(), onlyGroupManager);
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode, final Integer nonPermissionData) {
        if (nonPermissionData == null) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentById(nonPermissionData);
        if (fragment instanceof EnterEmailFragment) {
            final EnterEmailFragment enterEmailFragment = (EnterEmailFragment) fragment;
            (new AsyncTask<Void, Void, Boolean>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The flag is cleared before initLoader so a result from an earlier load
                    // cannot end the wait early; adapterDataLoaded sets it again.
                    synchronized (mAdapterDataLoadedWait) {
                        mAdapterDataLoaded = false;
                    }
                    enterEmailFragment.initLoader();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Waits at most 10 s (10*1000 ms), or not at all if loading already
                        // finished and set the flag. A timeout also returns true, so doClick runs
                        // even when no data arrived. Only an interrupt returns false and skips the
                        // click.
                        synchronized (mAdapterDataLoadedWait) {
                            if (!mAdapterDataLoaded) {
                                mAdapterDataLoadedWait.wait(10*1000);
                            }
                        }
                    } catch (InterruptedException e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean isLoadedAdapter) {
                    super.onPostExecute(isLoadedAdapter);
                    if (isLoadedAdapter) {
                        enterEmailFragment.doClick();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void requestReadPermissionAndPerformAction(int objectId) {
        // READ_CONTACTS is requested with request code 0, and the fragment id is passed as the
        // extra value that performActionAfterPermissionGranted expects.
        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0, objectId);
    }

    private Boolean getExtras() {
        final Bundle extras = getIntent().getExtras();
        if (null == extras) {
            WDLog.getLog().debug(getClass(), "Missing extras.");
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up arrow closes this screen without setting a result; other items are
        // reported as unhandled.
        if (id == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        handleBack();
        super.onBackPressed();
    }

    private void handleBack() {
    }

    /**
     * Only a fragment that is found and currently in the layout releases the waiting task.
     * mListDataLoaded and the popup refresh happen regardless.
     */
    @Override
    public void adapterDataLoaded(int fragmentId) {
        EnterEmailFragment enterEmailFragment = (EnterEmailFragment) getFragmentManager().findFragmentById(fragmentId);
        if (enterEmailFragment != null && enterEmailFragment.isInLayout()) {
            enterEmailFragment.mListDataLoaded = true;
            synchronized(mAdapterDataLoadedWait) {
                mAdapterDataLoaded = true;
                mAdapterDataLoadedWait.notify();
            }

        }

        mListDataLoaded = true;
        // The popup receives the adapter's items, expandable items and group titles only when both
        // the popup and the adapter are set.
        if ((mListPopup != null) && (mToAutoCompleteAdapter!= null)) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }

    }

    @Override
    public void chipAdded() {
    }

    @Override
    public void chipRemoved() {
    }

    @Override
    public void chipsCorrupted() {
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public HelpAddUserDialog getListPopUp() {
        return mListPopup;
    }

    @Override
    public void setListPopUp(HelpAddUserDialog helpAddUserDialog) {
        mListPopup = helpAddUserDialog;

    }

    /**
     * The fragment for idRes must exist in this activity; a null lookup fails on getCurrentEmails.
     */
    @Override
    public List<String> getCurrentEmailList(int idRes) {
        EnterEmailFragment enterEmailFragment = (EnterEmailFragment) getFragmentManager().findFragmentById(idRes);
        return enterEmailFragment.getCurrentEmails();
    }

    /**
     * Appends each space-separated address from extra that is not already a chip, each followed by
     * a space, and keeps existing text. Null, empty or whitespace-only input clears the field
     * instead.
     */
    public static void fillMultiAutoComplete(MultiAutoCompleteTextView to, String extra) {
        if (TextUtils.isEmpty(extra)) {
            to.setText("");
            return;
        }
        extra = extra.trim();
        if (TextUtils.isEmpty(extra)) {
            to.setText("");
            return;
        }

        final List<String> recipientList = new ArrayList<String>();
        final Editable editable = to.getText();
        final BaseChipTextWatcher.ClickSpan[] clickSpans = editable.getSpans(0, to.getText().length(), BaseChipTextWatcher.ClickSpan.class);
        for (BaseChipTextWatcher.ClickSpan clickSpan : clickSpans) {
            recipientList.add(clickSpan.getEmail());
        }

        final String[] cc = extra.split(" ");
        for (String name : cc) {
            if (!recipientList.contains(name)) {
                to.append(name);
                to.append(" ");
            }
        }
    }
}
