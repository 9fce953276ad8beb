/*
 * Shows a file's previous versions in a dialog that appears only after the version list has
 * loaded. show() starts VersionHistoryTask, which fetches the versions off the main thread behind
 * a spinner. It then either fills the list through VersionHistoryAdapter and adds Cancel, View and
 * Set-as-current buttons, or shows an error with a single OK button, and finally calls
 * showDialog(). The shared click listener reads the adapter's selected version to open it or to
 * start SetAsCurrentVersionTask, which asks the activity to refresh after a full success.
 */
package com.valnoro.android.dialog;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.adapter.VersionHistoryAdapter;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;

import java.util.List;

public class VersionHistoryDialog extends AlertDialog {
    private FolderAndDocumentListActivity mActivity = null;
    private WDFile mFile = null;
    private Account mAccount = null;
    private View mContentView = null;
    private VersionHistoryAdapter mVersionHistoryAdapter = null;
    private VersionHistoryClickListener mButtonListener = null;
    /**
     * These alias the standard button slots, so the error case's OK button sits in the same
     * positive slot as Set as current.
     */
    private static int BUTTON_SET_AS_CURRENT = BUTTON_POSITIVE; 
    private static int BUTTON_VIEW = BUTTON_NEGATIVE;
    // Server error code returned when the document has no previous versions
    private static final int ERROR_CODE_GET_DOCUMENT_VERSIONS_NO_CONTENT = 106;

    /**
     * The header views are filled from the file here; the list and buttons are added later, once
     * the versions load.
     */
    public VersionHistoryDialog(FolderAndDocumentListActivity activity, WDFile file, Account account) {
        super(activity);
        mActivity = activity;
        mFile = file;
        mAccount = account;
        LayoutInflater inflater = mActivity.getLayoutInflater();
        mContentView = inflater.inflate(R.layout.version_history_dialog, null);
        setView(mContentView);
        setTitle(mActivity.getString(R.string.previous_versions));
        
        ImageView fileIconView = mContentView.findViewById(R.id.file_icon);
        fileIconView.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(getContext(), mFile.getFilename(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        
        TextView fileNameTextView = mContentView.findViewById(R.id.file_name);
        fileNameTextView.setText(mFile.getFilename());
        
        TextView fileUpdatedDateTextView = mContentView.findViewById(R.id.file_updated_date);
        // The trailing separator divides the date from the updater shown in file_last_updater.
        fileUpdatedDateTextView.setText(DateFormat.getMediumDateFormat(mActivity).format(mFile.getLastUpdateDate()) + "  |  ");
        
        TextView fileLastUpdaterTextView = mContentView.findViewById(R.id.file_last_updater);
        String lastVersionUploaderUserAddres = mFile.getLastVersionUploaderUserAddress();
        // Falls back to the sender when the file has no recorded last-version uploader.
        fileLastUpdaterTextView.setText((lastVersionUploaderUserAddres == null) ? mFile.getSender() : lastVersionUploaderUserAddres);
        
        mButtonListener = new VersionHistoryClickListener();
    }
    
    /**
     * Disables Set as current while the selected version is already current. AlertDialog.getButton
     * returns null before the dialog is created, so this needs to run after showDialog.
     */
    public void updateDialogButtons(boolean isSelectedVersionCurrentVersion) {
        if (isSelectedVersionCurrentVersion) {
            getButton(BUTTON_SET_AS_CURRENT).setEnabled(false);
        } else {
            getButton(BUTTON_SET_AS_CURRENT).setEnabled(true);
        }
    }
    
    /**
     * Defers the real show: the dialog appears from onPostExecute once the versions load, so the
     * list and buttons are in place first.
     */
    @Override
    public void show() {
        VersionHistoryTask versionHistoryTask = new VersionHistoryTask();
        versionHistoryTask.execute();
        
    }
    
    /**
     * Calls AlertDialog.show directly; calling the overridden show() here would start another
     * fetch instead of displaying the dialog.
     */
    private void showDialog() {
        super.show();
    }
    
    private class VersionHistoryClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Assumes the adapter exists, which holds because this listener is only attached on
            // the successful load path.
            int selectedPosition = mVersionHistoryAdapter.getSelectedPosition();
            DocumentVersionJson selectedVersion = (DocumentVersionJson)mVersionHistoryAdapter.getItem(selectedPosition);
            // Cancel and the error OK have no listener and just close the dialog, so only View and
            // Set as current reach this method.
            if (which == BUTTON_VIEW) {
                // The current version can always be viewed; older ones need download permission,
                // otherwise the user is offered a permission request instead.
                if(selectedVersion.isIsCurrentVersion() || mFile.getPermissionsJson().getDownload()) {
                	mActivity.handleViewDocumentFromVersionHistoryDialog(mFile, selectedVersion);
                }else {
                	CommonExceptionHandler.showRequestPermissionDialog(mActivity, null, true, mFile.getGuid(), null, null, mAccount);
                }
            } else if (which == BUTTON_SET_AS_CURRENT) {
                new SetAsCurrentVersionTask(selectedVersion).execute();
            }
        }
    }
    
    private class VersionHistoryTask extends AsyncTask<String, String, ItemListJson>{

    	/**
    	 * The spinner is not cancelable, so the user waits for the fetch to finish before
    	 * interacting.
    	 */
    	private ProgressDialog mSpinner = null;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		Resources res = mActivity.getResources();
    	    mSpinner = new ProgressDialog(mActivity);
            mSpinner.setTitle(res.getString(R.string.loading_previous_versions));
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
    	}
    	
		@Override
        protected ItemListJson doInBackground(String... param) {
            ItemListJson documentVersionInfo = null;
            final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);
            try {
                documentVersionInfo = valnoRoApiManager.getWebOnlyApiClient().getDocumentVersionInfo(mFile.getGuid());
            } catch (ValnoroSDKException e) {
                if (e.getErrorCode() == ERROR_CODE_GET_DOCUMENT_VERSIONS_NO_CONTENT) {
                    documentVersionInfo = new PagingItemListJson();
                    WDLog.getLog().printStackTrace(e);
                }
                else {
                	WDLog.getLog().printStackTrace(e);
                }
            }
            return documentVersionInfo;
        }

        @Override
        protected void onPostExecute(ItemListJson result) {
        	mSpinner.dismiss();
        	ListView listView = mContentView.findViewById(R.id.version_history_list);
            // A null result hides the list and shows the error text; the OK button has no
            // listener, so it only closes the dialog.
            if (result == null) {
                TextView errorMsg = mContentView.findViewById(R.id.error_message);
                errorMsg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // enable only ok button
                setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), (OnClickListener)null);
            }
            else {
            	// The unchecked cast relies on the version-info call returning DocumentVersionJson
            	// items.
            	List<DocumentVersionJson> tempList = (List<DocumentVersionJson>) result.getItems();
            	mVersionHistoryAdapter = new VersionHistoryAdapter(mActivity, VersionHistoryDialog.this, tempList, mFile.getGuid());
            	listView.setAdapter(mVersionHistoryAdapter);
                
                setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.cancel), (OnClickListener)null);
                setButton(BUTTON_VIEW, mActivity.getString(R.string.view), mButtonListener);
                setButton(BUTTON_SET_AS_CURRENT, mActivity.getString(R.string.version_set_as_current), mButtonListener);
            }
            // Both paths end here, so the dialog is shown once, after the spinner is dismissed.
            showDialog();
        }
    }
    
    /**
     * Makes the chosen version the document's current one; isSuccess stays false when the SDK
     * throws, so failures are only logged.
     */
    private class SetAsCurrentVersionTask extends AsyncTask<Void, Void, Boolean> {
        
        private DocumentVersionJson mVersionJson = null;

        SetAsCurrentVersionTask(DocumentVersionJson documentVersion) {
            mVersionJson = documentVersion;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSuccess = false;
            final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);
            try {
                // Only a full success counts; anything less is treated as failure.
                isSuccess = valnoRoApiManager.getWebOnlyApiClient()
                        .setDocumentCurrentVersion(mFile.getGuid(), mVersionJson.getVersionUuid()).isFullSuccess();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the activity reloads its listing so the new current version appears; on
            // failure nothing is shown to the user.
            if (result) {
                mActivity.OnAsyncRefresh();
            }
        }
    }
}
