/*
 * Opens when an upload conflicts with an existing document. It reads documentId, documentName, the
 * active account and the upload target from the intent, looks up the pending UploadTask, and
 * offers three choices: update the existing document, save under a "Conflicted" name, or discard.
 * Update and save-as-new run on an AsyncTask, then PostUpload either shows an error dialog and
 * re-enables Continue, or calls notify() on the task's monitor and finishes. Discard calls
 * notify() at once. notify() wakes a thread waiting on the task object, so that call is what
 * releases the choice. Back presses are ignored, so the user must choose.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.api.sdk.ValnoroSDKException;

public class AfterUploadActivity extends GoodActivity {
	private Account account;
	private String documentName, documentId;
	private UploadTask uploadTask;
	private UploadManager.UploadTarget uploadTarget;

	private static final String TAG=AfterUploadActivity.class.toString();
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_upload_layout);

		// The launcher must supply these four extras. getExtras() returns null without them, and a
		// value of the wrong type fails the cast.
		documentId = (String) getIntent().getExtras().get("documentId");
		documentName = (String) getIntent().getExtras().get("documentName");
		account = (Account) getIntent().getExtras().get(ActivityParamConstants.EXTRA_ACTIVE_ACCOUNT);
		uploadTarget = (UploadManager.UploadTarget) getIntent().getExtras().get("uploadTarget");

		// The task is looked up by the document id. Without one there is nothing to resolve, so
		// the activity shows a failure toast and closes.
		uploadTask = UploadManager.getUploadManager(this).getTask(documentId);
		if (uploadTask == null) {//just to be on safe side
			Toast.makeText(this, getString(R.string.so_conflicted_upload_failed_ticker), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		TextView newNameTextView = (TextView) findViewById(R.id.after_upload_newName);
		TextView updateTextView = (TextView) findViewById(R.id.after_upload_title);

		// Prepends the document name to the title text from the layout.
		updateTextView.setText(documentName + " " + updateTextView.getText());
		// Shows the first suggested name (the i = 1 form). Later retries may add a counter that is
		// not shown here.
		newNameTextView.setText("'" + getConflictedName(this, account, documentName) + "'");
		ImageView imgView = ((ImageView) findViewById(R.id.vlp_imgview_doc_icon));
		int resourceID = ValnoroUtils.getIconResourceIDFromFileName(this,
				documentName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
		imgView.setImageDrawable(getResources().getDrawable(resourceID));
		// With no room, or room "0", the save-as-new choice and its name are hidden, leaving
		// update and discard.
		if (uploadTask.getDocument().getRoom() == null || uploadTask.getDocument().getRoom().equals("0")) {
			newNameTextView.setVisibility(View.GONE);
			((RadioButton) findViewById(R.id.after_upload_rb_save_new)).setVisibility(View.GONE);
		}

		button = (Button) findViewById(R.id.after_upload_continue);
		button.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("StaticFieldLeak")
			@Override
			public void onClick(View view) {
				// Clears the conflict notification before acting. Disabling Continue blocks a
				// second submit, and only the error dialog in PostUpload enables it again.
				uploadTask.setConflictedNotification(false);
				UploadManager.getUploadManager(AfterUploadActivity.this).removeConflictedNotification(documentId);
				button.setEnabled(false);
				RadioButton rbUpdate = (RadioButton) findViewById(R.id.after_upload_rb_update);
				RadioButton rbNew = (RadioButton) findViewById(R.id.after_upload_rb_save_new);

				if (rbUpdate.isChecked()) {

					new AsyncTask<Void, Void, Response<String>>() {

						@Override
						protected Response<String> doInBackground(Void... voids) {
							try {
								// Workspace targets go through submitNewDocumentToWorkspace with
								// no name and the true flag, while other targets resubmit with a
								// null name.
								if (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE ||
										uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC) {
									uploadTask.submitNewDocumentToWorkspace(null, true);
								} else
									uploadTask.submitDocument(null);
								// Any ValnoroSDKException gives null, and PostUpload treats null
								// as an error.
								Response<String> resp = new Response(null);
								resp.setResultCode(ResultCode.SUCCESS);
								return resp;
							} catch (ValnoroSDKException e) {
								Log.e(TAG, "overwrite (add new version): " + e.getErrorType());
							}
							// Reached only after a ValnoroSDKException, and PostUpload treats it
							// as failure.
							return null;
						}

						@Override
						protected void onPostExecute(Response<String> response) {
							super.onPostExecute(response);
							PostUpload(response);
						}
					}.execute();
				} else if (rbNew.isChecked()) {
					new AsyncTask<Void, Void, Response<String>>() {
						@Override
						protected Response<String> doInBackground(Void... voids) {

							String newName;


							// Builds the name on the background thread, because looking up the
							// account's mail happens inside getConflictedName.
							newName = getConflictedName(AfterUploadActivity.this, account, documentName);


							if (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE ||
									uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC) {
								try {
									// The workspace path makes one attempt with the suggested name
									// and gives up on any error.
									uploadTask.submitNewDocumentToWorkspace(newName, false);
								} catch (ValnoroSDKException e) {
									Log.e(TAG, "submit with new (suggested) name for new file: " + e.getErrorType());
									return null;
								}
								Response<String> resp = new Response(null);
								resp.setResultCode(ResultCode.SUCCESS);
								return resp;
							} else {
								// Retries while the name is taken. For "report.pdf" the attempts
								// are "report - Conflicted (mail).pdf", then "... (mail)(2).pdf",
								// "(3)" and so on. Any other error code returns null. The loop
								// ends only on success or on such an error.
								for (int i = 1; true; ++i) {
									try {
										uploadTask.submitDocument(newName);
										Response<String> resp = new Response(null);
										resp.setResultCode(ResultCode.SUCCESS);
										return resp;
									} catch (ValnoroSDKException e) {
										Log.e(TAG, "submit with new name for existing file: " + e.getErrorType());
										if (e.getErrorCode() == ErrorCodes.NEW_API_DOCUMENT_NAME_ALREADY_EXIST) {//could not submit as this name is already taken
											newName = AfterUploadActivity.getConflictedName(
													AfterUploadActivity.this,
													account, documentName, i + 1);
										} else
											return null;
									}
								}
							}
						}

						@Override
						protected void onPostExecute(Response<String> response) {
							super.onPostExecute(response);
							PostUpload(response);
						}
					}.execute();

				} else {//i.e. discard
					// Discard submits nothing. It only wakes the thread waiting on the task, then
					// closes.
					synchronized (uploadTask) {
						uploadTask.notify();
					}
					finish();
					Toast.makeText(AfterUploadActivity.this, getString(R.string.so_upload_discard), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Left empty on purpose, so Back cannot leave without a choice. The activity closes only
	 * through a choice or the missing-task check.
	 */
	@Override
	public void onBackPressed(){

	}

	/**
	 * Failure means a null response, an error message, or NETWORK_ERROR. The dialog's OK enables
	 * Continue again, and the task is not notified. On success the task is notified before
	 * finishing, so the waiting thread goes on.
	 */
	protected void PostUpload(Response<String> resp) {
		if (resp == null || resp.getErrorMessage() != null || resp.getResultCode() == ResultCode.NETWORK_ERROR) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AfterUploadActivity.this);
			builder.setMessage(getString(R.string.so_upload_after_upload_error));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// let the user choose again
					button.setEnabled(true);
				}
			});
			builder.show();
		} else {
			synchronized (uploadTask) {
				uploadTask.notify();
			}
			Toast.makeText(AfterUploadActivity.this, getString(R.string.so_after_submit), Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Splits at the last dot so the extension stays after the suffix. For "a.b.txt" the base is
	 * "a.b". For "notes" the dot index becomes 5, giving "notes - Conflicted (mail)". When i > 1
	 * the counter is added as "(i)" right after the mail's closing parenthesis, with no space.
	 */
	private static String getConflictedName(final Context context, final Account account,
											String documentName, int i) {
		int dot = documentName.lastIndexOf('.');
		// names without an extension get the suffix at the end
		if (dot < 0)
			dot = documentName.length();
		if (i > 1)
			return documentName.substring(0, dot) +
					" - Conflicted (" + ValnoRoAccountManager.getMailFromAccountName(context,
					account.name) + ")" + "(" + i + ")" +
					documentName.substring(dot);
		else
			return documentName.substring(0, dot) +
					" - Conflicted (" + ValnoRoAccountManager.getMailFromAccountName(context,
					account.name) + ")" +
					documentName.substring(dot);
	}

	/**
	 * The first suggestion, with no counter, equal to calling the private overload with i = 1.
	 */
	public static String getConflictedName(final Context context, final Account account,
										   String documentName) {
		return getConflictedName(context, account, documentName, 1);
	}


}
