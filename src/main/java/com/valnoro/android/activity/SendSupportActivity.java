/*
 * Lets the user type a support message and send it to the server. The Send button is enabled only
 * while the body holds non-whitespace text. A click disables it and starts a background task that
 * sends the body through the web-only API client. On success the screen closes with a toast; on
 * failure the button is re-enabled from the current text and a toast chosen by the error type is
 * shown.
 */
package com.valnoro.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.json.SendSupportEmailJson;

public class SendSupportActivity extends AbstractBaseRoboSherlockFragmentActivity
{
	protected EditText mBody;
    protected Button mCancelButton;
    protected Button mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, true);
        setContentView(R.layout.support_message_layout);
        setTitle(R.string.contact_support_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(
    			new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View view)
    				{
    					SendSupportActivity.this.finish();
    				}
    			}
    		);
        mSendButton = (Button) findViewById(R.id.btnSend);
        mSendButton.setOnClickListener(
    			new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View view)
    				{
    					// Disabling before the task starts stops a second tap from sending a
    					// duplicate message while the request runs; only the failure path turns it
    					// back on.
    					mSendButton.setEnabled(false);
    					sendSupportMessage();
    				}
    			}
    		);
        mBody = (EditText) findViewById(R.id.etBody);
        mBody.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			// The text is trimmed before the check, so a body of only spaces, e.g. "   ", keeps
			// Send disabled.
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				str = str != null ? str.trim() : str;
				mSendButton.setEnabled(!TextUtils.isEmpty(str));
			}
		});
	}

	/**
	 * The Up arrow closes the screen without sending, the same as Cancel.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
    }

	private void sendSupportMessage() {
		new AsyncTask<Void, Void, Boolean>() {

			// Field initializers run when the task is built on the UI thread, so the body is
			// captured at click time; edits made while the request runs are not sent.
			String bodyTxt = mBody.getText().toString();
			// Stays empty unless the failure was a ValnoroSDKCommunicationErrorException; it is
			// written in doInBackground and read in onPostExecute to pick the toast.
			String errorType = "";

			@Override
			protected Boolean doInBackground(Void... params){
				try {
					SendSupportEmailJson ssej = new SendSupportEmailJson();
					ssej.setEmailBody(bodyTxt);
					String result = ValnoRoComponentManager.getValnoRoApiManager(SendSupportActivity.this, getValnoRoAPIClient().getAccount()).getWebOnlyApiClient().sendSupportEmail(ssej);
					// Only a reply equal to "success", ignoring case, counts as sent. "SUCCESS"
					// passes and "error" fails. A null reply makes compareToIgnoreCase throw,
					// which the catch below turns into false.
					if ("success".compareToIgnoreCase(result) == 0) {
						return true;
					}
					return false;
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
					if (e instanceof ValnoroSDKCommunicationErrorException) {
						errorType = ((ValnoroSDKCommunicationErrorException)e).getErrorType();
					}
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					SendSupportActivity.this.finish();
					Toast.makeText(SendSupportActivity.this, getString(R.string.message_sent_successfully), Toast.LENGTH_LONG).show();
				} else {
					// Uses the same trimmed-text rule as the watcher, so an emptied body leaves
					// Send disabled after a failure.
					mSendButton.setEnabled(!TextUtils.isEmpty(mBody.getText().toString().trim()));
					// A COMMUNICATION_ERROR type gets its own message; every other failure,
					// including a non-success reply, gets the generic support error.
					if("COMMUNICATION_ERROR".equals(errorType))
						Toast.makeText(SendSupportActivity.this, getString(R.string.so_upload_after_upload_error), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(SendSupportActivity.this, getString(R.string.contact_support_error), Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void refreshContent() { }
}
