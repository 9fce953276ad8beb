/*
 * Invites people to a workspace in two roles, contributors and visitors, each entered in a
 * chip-style autocomplete field fed by a contacts cursor loader. init builds the layout, reads the
 * room id, workspace name and exchange policy from the intent, then starts the loader.
 * onLoadFinished creates each field's adapter, chip watcher and tokenizer, so those stay null
 * until contacts arrive. The Share button parses both fields, requires at least one recipient and
 * runs ShareWorkspaceTask, which calls the API off the UI thread. The task either returns the
 * workspace name as the result or shows an alert, and cleanUp releases the chip bitmaps, the
 * adapters and a running task.
 */
package com.valnoro.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.valnoro.android.autocomplete.adapter.ContactDetail;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;

import java.util.List;

public class ShareWorkspaceActivity extends ComposerActivity 
							implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final int SHARE_WORKSPACE_ACTIVITY_RESULT = 101;
	/**
	 * Used both as the key for reading the name from the starting intent and as the key for
	 * returning it in the result intent.
	 */
	public static final String WORKSPACE_NAME = "WORKSPACE_NAME";
	private EditText mBody;
	private MultiAutoCompleteTextView mContrib;
	private ProgressBar mContribProgress;
	private MultiAutoCompleteTextView mVisitor;
	private ProgressBar mVisitorProgress;
	private String mWorkspaceName;
	/**
	 * Passed to both autocomplete adapters; it stays null when the intent carries no extras.
	 */
	private OrganizationExchangePolicyJson mExchangesPolicy;

	private AutoCompleteEmailAdapter mContribAdapter;
	private AutoCompleteEmailAdapter mVisitorAdapter;

	/**
	 * Each field has its own watcher and tokenizer; the tokenizer is what getAddresses uses to
	 * split the field into recipients.
	 */
	private EmailChipTextWatcher mContribChipTextWatcher;
	private SimpleSpanTokenizer mContribTokenizer;
	private EmailChipTextWatcher mVisitorChipTextWatcher;
	private SimpleSpanTokenizer mVisitorTokenizer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void init() {
		mAnnotationsChecked = true;
		setContentView(R.layout.share_workspace_activity);
		mBody = (EditText) findViewById(R.id.etBody);
		mContrib = (MultiAutoCompleteTextView) findViewById(R.id.mactvContrib);
		mVisitor = (MultiAutoCompleteTextView) findViewById(R.id.mactvVisitor);
		mContribProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoadingContrib);
		mVisitorProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoadingVisitor);

		mCancelButton = (Button) findViewById(R.id.btnCancel);
		mCancelButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						verifyClose(false);
					}
				}
				);

		mShareButton = (Button) findViewById(R.id.btnShare);
		mShareButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// A null result from either field is reported as an address error before
						// any recipient check. Otherwise each result holds emails, distribution
						// lists and directory groups at indexes 0, 1 and 2.
						List<List<String>> contribEmailsAndGroups = getAddresses(mContribTokenizer,mContrib,true);
						List<List<String>> visitorsEmailsAndGroups =getAddresses(mVisitorTokenizer,mVisitor,true);
						if(contribEmailsAndGroups == null || visitorsEmailsAndGroups== null){
							postAlertMessage(R.string.setEmailErrorMessage);
						}
						else{
							List<String> contribs = contribEmailsAndGroups.get(0);
							List<String> contribDistLists = contribEmailsAndGroups.get(1);
							List<String> contribAdGroups = contribEmailsAndGroups.get(2);
							List<String> visitors = visitorsEmailsAndGroups.get(0);
							List<String> visitorDistLists = visitorsEmailsAndGroups.get(1);
							List<String> visitorAdGroups = visitorsEmailsAndGroups.get(2);

							// Neither role is required on its own: one visitor email with an empty
							// contributor field is enough to share.
							if(!checkAtLeastOneRecipient(contribs,
									contribDistLists, contribAdGroups,
									visitors,
									visitorDistLists, visitorAdGroups)){
								postAlertMessage(R.string.share_workspace_error_recipients);
							}else{
								// The task captures the note text and room id at click time; it
								// keeps its own copies, so later edits do not affect the request.
								mApiCallTask = new ShareWorkspaceTask(contribs,contribDistLists,contribAdGroups,
										visitors,visitorDistLists,visitorAdGroups,
										mBody.getText().toString(),mRoomId,view.getContext(),getValnoRoAPIClient());
								mApiCallTask.execute();
							}
						}
					}
				}
				);

		Bundle extras = getIntent().getExtras();
		// Without extras, the room id, name and policy keep their previous values, which are null
		// on a first start.
		if (extras != null){
			mRoomId = extras.getString("ROOM_ID");
			mWorkspaceName = extras.getString(WORKSPACE_NAME);
			mExchangesPolicy = (OrganizationExchangePolicyJson)extras.getSerializable("EXCHANGES_POLICY");
		}

		// A loader failure is only logged; the fields then never get adapters, watchers or
		// tokenizers.
		try {
			getSupportLoaderManager().initLoader(0, null, this);
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	/**
	 * Returns on the first non-empty list; a null list counts as empty.
	 */
	private boolean checkAtLeastOneRecipient(List<String> contribs,
			List<String> contribDistLists, List<String> contribAdGroups,
			List<String> visitors, List<String> visitorDistLists,
			List<String> visitorAdGroups) {
		if(checkAtLeastOne(contribs)){
			return true;
		}
		else if(checkAtLeastOne(contribDistLists)){
			return true;
		}
		else if(checkAtLeastOne(contribAdGroups)){
			return true;
		}
		else if(checkAtLeastOne(visitors)){
			return true;
		}
		else if(checkAtLeastOne(visitorDistLists)){
			return true;
		}
		else if(checkAtLeastOne(visitorAdGroups)){
			return true;
		}
		return false;
	}

	private boolean checkAtLeastOne(List<String> list){
		return list!=null && list.size() > 0 ;

	}

	@Override
	protected void cleanUp(){
		// Each null check covers a cleanUp that runs before onLoadFinished has created these
		// objects.
		if(mVisitorChipTextWatcher != null) {
			mVisitorChipTextWatcher.clearBmpCache();
		}

		if(mContribChipTextWatcher != null) {
			mContribChipTextWatcher.clearBmpCache();
		}

		if(mVisitorAdapter != null) {
			mVisitorAdapter.recycle();
		}

		if(mContribAdapter != null) {
			mContribAdapter.recycle();
		}

		// Only a task still running is cancelled. cancel(true) may interrupt the thread during the
		// server call. A cancelled task skips onPostExecute, so its spinner is closed here.
		if(mApiCallTask != null && mApiCallTask.getStatus() == AsyncTask.Status.RUNNING) {
			mApiCallTask.cancel(true);
			((ShareWorkspaceTask) mApiCallTask).mSpinner.dismiss();
		}
	}

	/**
	 * Throws if any argument is null, which onLoadFinished catches and logs. On a suggestion
	 * click, the selected item is handed to the chip watcher first. The space appended next fires
	 * the watcher's text-change callback, which then sees that selection. The watcher is
	 * registered before the adapter is set.
	 */
	public static void initAutoCompletes(final MultiAutoCompleteTextView autoCompleteView, final AutoCompleteEmailAdapter adapter,
			final EmailChipTextWatcher chipWatcher, SimpleSpanTokenizer tokenizer) throws Exception{
		if(autoCompleteView == null || adapter == null || chipWatcher == null || tokenizer == null){
			throw new Exception("Illegal Params");
		}
		autoCompleteView.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
		autoCompleteView.setMovementMethod(LinkMovementMethod.getInstance());
		autoCompleteView.setTokenizer(tokenizer);
		autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long longID) {
				chipWatcher.setLastItemSelected( (HelpAddUserAdapter.AddUserItem)(adapter.getItem(position)) );
				autoCompleteView.getEditableText().append(" ");
			}
		});
		autoCompleteView.addTextChangedListener(chipWatcher);
		autoCompleteView.setAdapter(adapter);	
	}

	@Override
	protected boolean dataFilledOut(boolean checkNote){
		// Returns true when any recipient list is non-empty. Otherwise, including a null parse, it
		// depends on the note. For example, with no recipients and a body of "hi", it returns true
		// only if checkNote is true.
		List<List<String>> contribAddresses = getAddresses(mContribTokenizer,mContrib,true);
		List<List<String>> visitorAddresses = getAddresses(mVisitorTokenizer,mVisitor,true);

		if(contribAddresses == null || visitorAddresses == null || 
				( contribAddresses.get(0).size() <= 0 &&
						contribAddresses.get(1).size() <= 0 &&
						contribAddresses.get(2).size() <= 0 &&

						visitorAddresses.get(0).size() <= 0 &&
						visitorAddresses.get(1).size() <= 0&&
						visitorAddresses.get(2).size() <= 0 ) ){
			return checkNote && mBody.getText().length() > 0;
		} else
			return true;
	}

	@Override
	protected void setTitleText() {
		setTitle(getResources().getString(R.string.share_workspace_menu_title));	
	}

	/**
	 * Runs the share call in the background and shows a non-cancellable progress dialog for its
	 * duration; its result and the two error ids decide how onPostExecute ends the screen.
	 */
	private class ShareWorkspaceTask extends AsyncTask<Void, Void, Boolean>{

		private List<String> mContribEmailAddresses;
		private List<String> mContribDistListRecipients;
		private List<String> mContribActiveDirectoryGroups;
		private List<String> mVisitorEmailAddresses;
		private List<String> mVisitorDistListRecipients;
		private List<String> mVisitorActiveDirectoryGroups;
		private String mBody;
		private String mRoomID;
		private ValnoRoAPIClient mApiClient;
		private ProgressDialog mSpinner;

		/**
		 * -1 means no error was recorded; the catch blocks in doInBackground set these, and
		 * onPostExecute reads them.
		 */
		int errorResId = -1;
		int errorDetailResId = -1;

		public ShareWorkspaceTask(List<String> contribEmailAddresses, 
								  List<String> contribDistListRecipients,
								  List<String> contribActiveDirectoryGroups, 
								  List<String> visitorEmailAddresses,
								  List<String> visitorDistListRecipients,
								  List<String> visitorActiveDirectoryGroups,
								  String body, 
								  String roomID,
								  Context context, 
								  ValnoRoAPIClient apiClient){
			mContribEmailAddresses = contribEmailAddresses; 
			mContribDistListRecipients = contribDistListRecipients;
			mContribActiveDirectoryGroups = contribActiveDirectoryGroups; 
			mVisitorEmailAddresses = visitorEmailAddresses;
			mVisitorDistListRecipients = visitorDistListRecipients; 
			mVisitorActiveDirectoryGroups = visitorActiveDirectoryGroups;
			mBody = body; 
			mRoomID = roomID; 
			mApiClient = apiClient;
			// The dialog is built with the clicking view's context and is shown in onPreExecute.
			// It is dismissed in onPostExecute, or by cleanUp when the task is cancelled.
			mSpinner = new ProgressDialog(context);
			Resources r = context.getResources();
			mSpinner.setTitle(r.getString(R.string.share_workspace_spinner_title));
			mSpinner.setMessage(r.getString(R.string.composer_spinner_body_text));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean retVal = false;
			try {
				// A cancelled task or a missing client returns false without an error id, so
				// onPostExecute falls back to the network error message.
				if(!isCancelled() && mApiClient != null){
					retVal = mApiClient.shareWorkspace(mContribEmailAddresses, mContribDistListRecipients, 
							mContribActiveDirectoryGroups, mVisitorEmailAddresses, mVisitorDistListRecipients, 
							mVisitorActiveDirectoryGroups, mBody, mRoomID);
				} else {
					return false;	
				}
			} catch (ValnoroNetworkException e) {
				errorResId = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoRoAccountException e){
				// Account failures are shown with the same network message as connectivity
				// failures.
				errorResId = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoroServerException e) {
				ResultCode resultCode = e.getResultCode();
				// Permission and not-found results produce a two-part alert that includes the
				// workspace name; any other server code gets the network message.
				if (resultCode == ResultCode.UNPERMITTED_USER || resultCode == ResultCode.DOCUMENT_NOT_FOUND){
					errorResId = R.string.share_workspace_error_unpermitted_user1;
					errorDetailResId = R.string.share_workspace_error_unpermitted_user2;
				}
				else{
					errorResId = R.string.composer_error_network;
				}
				WDLog.getLog().printStackTrace(e);
			}
			// When the API returns false without throwing, errorResId stays -1 and the generic
			// message is shown.
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSpinner.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mSpinner.dismiss();
			// Success needs both a true result and no recorded error. The workspace name goes back
			// to the caller with RESULT_OK.
			if (result && errorResId == -1) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(WORKSPACE_NAME, mWorkspaceName);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (errorDetailResId != -1) {
				postAlertMessage(errorResId, errorDetailResId, mWorkspaceName);
			} else {
				postAlertMessage(errorResId != -1 ? errorResId : R.string.composer_error_network);
			}
		}	
		
				
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A single loader with id 0 supplies the contacts for both fields.
		return AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Both adapters share this one contact list, so each field suggests the same contacts.
		List<ContactDetail> contactList = AutoCompleteEmailAdapter.extractContactEmailList(data);
		try{
			mContribAdapter = new AutoCompleteEmailAdapter(this, 0, contactList, mContrib,mContribProgress, mExchangesPolicy);
			mContribChipTextWatcher = new EmailChipTextWatcher(mContrib, mShareButtonEnabler);
			mContribTokenizer = new SimpleSpanTokenizer(mContrib, mContribChipTextWatcher);

			initAutoCompletes(mContrib, mContribAdapter, mContribChipTextWatcher, mContribTokenizer);

			mVisitorAdapter = new AutoCompleteEmailAdapter(this, 0, contactList, mVisitor,mVisitorProgress, mExchangesPolicy);
			mVisitorChipTextWatcher = new EmailChipTextWatcher(mVisitor, mShareButtonEnabler);
			mVisitorTokenizer = new SimpleSpanTokenizer(mVisitor, mVisitorChipTextWatcher);

			initAutoCompletes(mVisitor, mVisitorAdapter,mVisitorChipTextWatcher, mVisitorTokenizer);
			}catch(Exception e){
				WDLog.getLog().printStackTrace(e);
			}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.finish();
			return true;
		case R.id.learn_more:
			// Learn More only shows an explanatory alert and keeps the screen open.
			postAlertMessage(R.string.composer_learn_more_text_share_workspace);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void refreshContent() {
	}

}
