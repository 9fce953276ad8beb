/*
 * Shows the details of one activity-log entry for a document, read from the launching intent's
 * extras: the document name and icon, who acted, what was done, when, where, and from which IP and
 * device. The screen is filled once in onCreate. The only later change comes from a background
 * request for acknowledgement entries: once the server's current version id is known, it relabels
 * the action and hides the details row. The up button in the action bar closes the screen.
 */
package com.valnoro.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;

public class FileOneActivityActivity extends AbstractBaseRoboSherlockFragmentActivity {

	private ActivityLogRecordJson mLogRecord;
	private static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		setContentView(R.layout.file_activity_info_layout);

		Intent i = getIntent();
		// Without extras there is no record to show, so the screen closes before any view is
		// filled, and the return stops onCreate from going on.
		if (i.getExtras() == null) {
			finish();
			return;
		}

		final String documentName = i.getExtras().getString("document-name");
		// The record arrives as an extra under "documentActivityInfo", and every field shown below
		// is read from it.
		mLogRecord = (ActivityLogRecordJson) i.getExtras().get("documentActivityInfo");

		setTitle(R.string.file_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.file_name)).setText(documentName);
		final ImageView image = (ImageView) findViewById(R.id.file_icon);
		// Keeps the extension with its dot behind a fixed prefix, so the icon lookup sees a
		// file-like name: "report.pdf" gives "/aaa.pdf", while "notes" with no dot gives an empty
		// string.
		final String fileExt =
				(documentName.lastIndexOf(".") >= 0)? "/aaa" + documentName.substring(documentName.lastIndexOf(".")) : "";
		image.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(
				this, fileExt, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

		((TextView) findViewById(R.id.activity_email)).setText(mLogRecord.getEmail());

		final TextView activityTV = ((TextView) findViewById(R.id.activity_activity));

		// The raw activity text is the label that stays whenever no matching string resource is
		// found below.
		String activity = mLogRecord.getActivity();
		 try {
			 // Builds a string resource name from the action type, so action type "VIEW" gives
			 // "file_activity_info_activity_view". If no such resource exists, getIdentifier
			 // returns 0 and getString throws, which the catch logs and the raw text is kept. A
			 // null action type fails the same way.
			 final String methodName = "file_activity_info_activity_"+mLogRecord.getActionType().toLowerCase();
			 int id = getResources().getIdentifier(methodName, "string", getPackageName());
			 activity = getString(id);
		 } catch (Exception e) {
			 WDLog.getLog().printStackTrace(e);
		 }


		activityTV.setText(activity);
		((TextView) findViewById(R.id.activity_details)).setText(mLogRecord.getDetails());
		// For acknowledgements, the label depends on whether the acknowledged version is still the
		// document's current version on the server, which is asked off the UI thread. On any
		// failure the label set above stays and the details row stays visible.
		if (mLogRecord.getActivity().equals("has read and acknowledged")) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						// Asks the server for the document's current version id off the UI thread;
						// any exception along the chain returns null, which onPostExecute treats
						// as "change nothing".
						return ValnoRoComponentManager.getValnoRoApiManager(FileOneActivityActivity.this, ValnoRoAccountManager.getActiveAccount(FileOneActivityActivity.this))
								.getWebOnlyApiClient().getDocumentInfo(mLogRecord.getDocumentUuid()).getDocumentCurrentVersion()
								.getCurrentVersionUuid();
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(String currentVersionUuid) {
					if (currentVersionUuid == null) {
						return;
					}
					// Equal ids mean the acknowledged version is still the current one; any other
					// id means an older version was acknowledged.
					if (currentVersionUuid.equals(mLogRecord.getVersionUuid())) {
						activityTV.setText(R.string.log_ack_reading);
					} else {
						activityTV.setText(R.string.log_ack_reading_older_version);
					}
					findViewById(R.id.activity_details_row).setVisibility(View.GONE);
				}
			}.execute();
		}
		((TextView) findViewById(R.id.activity_activity_date)).setText(
				DateFormat.getMediumDateFormat(this).format(mLogRecord.getTime()));
		final TextView tx=(TextView) findViewById(R.id.activity_activity_location);
		String location=mLogRecord.getLocation();
		 // drop the last two comma-separated parts of the location
		 try
		 {
			 // "a, b, c, d" becomes "a, b, c" and then "a, b". With only one comma the second
			 // lastIndexOf gives -1 and substring throws, so the once-cut text is shown. With no
			 // comma the first cut throws and the whole string is shown.
			 location=location.substring(0,location.lastIndexOf(","));
			 location=location.substring(0,location.lastIndexOf(","));
		 }
		 catch (Exception e) {
			 // A null location also lands here, and null is then set as the text.
			 Log.i(this.getClass().getName(), "Couldn't cut location string for " + location + ": " + e.getMessage());
		 }

		tx.setText(location);
		((TextView) findViewById(R.id.activity_activity_ip)).setText(mLogRecord.getIp());
		((TextView) findViewById(R.id.activity_activity_device_id)).setText(mLogRecord.getDevice());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refreshContent() {
		// No Operation
	}

	@Override
	protected void onPause() {
			super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
			// This is the up arrow enabled in onCreate; it only finishes, returning to the screen
			// beneath.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
