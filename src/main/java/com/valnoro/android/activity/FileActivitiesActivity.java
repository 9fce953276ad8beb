/*
 * Shows the activity log of one document, named by the intent extras, in a list. onCreate reads
 * the document name, workspace, guid and account from the extras, finishing at once when there are
 * none, and otherwise starts a JSONParse task. The task shows a non-cancelable spinner and fetches
 * the log on a background thread with retries. Back on the UI thread it fills the list, shows the
 * empty layout or closes the screen. onDestroy cancels a task that is still running and dismisses
 * its spinner.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.FileActivitiesAdapter;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.GetDocumentActivityLogRequestJson;

import java.util.List;

public class FileActivitiesActivity extends AbstractBaseRoboSherlockFragmentActivity
{

	/**
	 * Pause after each failed attempt; with MAX_ATTEMPTS at 10, a fetch that never succeeds sleeps
	 * ten times, about 50 seconds, before giving up.
	 */
	private static final long WAIT_BETWEEN_ATTEMPTS = 5000;
	private static final int MAX_ATTEMPTS = 10;

	private FileActivitiesAdapter mFileActivitiesAdapter;
	private Context mContext;
	private Account mAccount;
	private String mDocName;
	private String mWorkspace;
	private String mGuid;
	/**
	 * Kept so onDestroy can cancel the load; stays null when onCreate finished for lack of extras.
	 */
	private JSONParse mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		this.mContext = this;
		setContentView(R.layout.file_activities_layout);
		Intent intent = getIntent();
		mWorkspace="";
		mGuid="";
		// With no extras the screen closes and no task is started.
		if(intent.getExtras()==null){
			finish();
		}
		else{
			mDocName= intent.getExtras().getString("document-name");
			mWorkspace = intent.getExtras().getString("workspace");
			mGuid = intent.getExtras().getString("guid");
			mAccount = (Account)intent.getExtras().get("account");
			setTitle(R.string.file_activities);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mTask = new JSONParse();
			mTask.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes (closed or rotated) is cancelled with its
		// spinner: it makes no further attempt, and a cancelled task skips onPostExecute, so it
		// touches no view of this screen.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(false);
			mTask.mSpinner.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch (menuItem.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}

	}

	private class JSONParse extends AsyncTask<String, String, PagingItemListJson> {
		private ProgressDialog mSpinner;
		private ValnoroSDKException mException = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mSpinner = new ProgressDialog(mContext);
			Resources res = mContext.getResources();
			String loadActivitiesMsg = res.getString(R.string.loading_file_activities);
			mSpinner.setTitle(loadActivitiesMsg);
			mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
			mSpinner.show();

		}

		@Override
		protected PagingItemListJson doInBackground(String... args) {
			ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(FileActivitiesActivity.this,mAccount);

			PagingItemListJson json = null;
			// Stops at the first non-null result, after MAX_ATTEMPTS tries, or once the task is
			// cancelled.
			for (int attempt = 0; attempt < MAX_ATTEMPTS && json == null && !isCancelled(); attempt++) {
				try {

					// Workspace "0" together with an app name other than ANDROID_APP uses the
					// request-object form by document guid, with both paging values set to -1;
					// every other case asks by guid and workspace.
					if ((mWorkspace.compareTo("0") == 0) && ("ANDROID_APP".compareTo(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)) != 0))
					{
						GetDocumentActivityLogRequestJson getDocumentActivityLogRequest = new GetDocumentActivityLogRequestJson();
						getDocumentActivityLogRequest.setDocumentGuid(mGuid);
						getDocumentActivityLogRequest.setLastActionPerUser(false);
						getDocumentActivityLogRequest.setPageSize(-1);
						getDocumentActivityLogRequest.setPageNumber(-1);
						json = valnoRoApiManager.getWebOnlyApiClient().getActivityLog(getDocumentActivityLogRequest);
					} else {
						json = valnoRoApiManager.getWebOnlyApiClient().getActivityLog(mGuid, mWorkspace, false, null, null);
					}

				} catch (ValnoroSDKException ex) {
					// These two codes end the retries with an empty result and keep the exception
					// for onPostExecute; any other SDK error leaves json null, so the loop tries
					// again.
					if ((ex.getErrorCode() == 106) || (ex.getErrorCode() == ErrorCodes.DOCUMENT_NOT_FOUND)) {
						json=new PagingItemListJson();
						mException = ex;
					}
					WDLog.getLog().printStackTrace(ex);
				}


					// Only a failed attempt waits; an interrupted sleep is logged and the loop
					// continues.
					if (json==null) {
						try {
							Thread.sleep(WAIT_BETWEEN_ATTEMPTS);
						} catch (InterruptedException e) {
							WDLog.getLog().printStackTrace(e);
						}
					}
			}

			return json;
		}

		@Override
		protected void onPostExecute(PagingItemListJson json) {
			// Outcomes: null after all attempts closes the screen, document-not-found shows a
			// toast and closes, a total of 0 shows the empty layout, and anything else fills the
			// list.
			mSpinner.dismiss();
			if(json == null) {
				finish();
			} else if (mException != null && mException.getErrorCode() == ErrorCodes.DOCUMENT_NOT_FOUND) {
				Toast.makeText(FileActivitiesActivity.this, R.string.document_not_found, Toast.LENGTH_LONG).show();
				finish();
			} else if(json.getTotal() == 0) {
				findViewById(R.id.activities_list).setVisibility(View.GONE);
				findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);
			}else {
				ListView lv = (ListView)findViewById(R.id.activities_list);
				List activities =json.getItems();
				mFileActivitiesAdapter = new FileActivitiesAdapter(FileActivitiesActivity.this,activities ,mDocName);

				lv.setAdapter(mFileActivitiesAdapter);
			}
		}
	}


	@Override
	public void refreshContent() {

	}

}
