/*
 * Runs one screen in two modes: creating a new external workspace, or re-entering the login for an
 * existing one, chosen by whether the launching intent carries a workspace name. The two static
 * launchers first set the shared static domain flag and uuid, then start the activity for a result
 * with request code 102 or 103. On creation the screen reads the extras, wires the fields and
 * starts a contacts loader. Text watchers enable the action button only once the required fields
 * are non-blank. A click then runs either NewWorkspaceExtTask with the form values or the inner
 * reconnect task, which saves the credentials through the web API and sets the activity result.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.async.BaseProgressTask;
import com.valnoro.android.async.NewWorkspaceExtTask;
import com.valnoro.android.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.valnoro.android.autocomplete.adapter.ContactDetail;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.SaveTransientWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.List;

public class NewWorkspaceExtActivity extends ComposerActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Intent extra keys read by initBundle; only the reconnect launcher puts them, so their
	 * presence marks reconnect mode.
	 */
	static final String WORKSPACE_NAME = "workspace_name";
	static final String WORKSPACE_GUID = "workspace_guid";
	static final String USER_NAME = "user_name";


	private Button mCancelExtButton;
	private Button mCreateExtButton;

	private EditText mWorskspaceExtDescription;

	private EditText mWorkspaceExtName;
	private EditText mWorkspaceExtPath;
	private EditText mWorkspaceExtDomain;
	private EditText mWorkspaceExtUser;
	private EditText mWorkspaceExtPass;
	private UserDataJson mUserDetails;
	private OrganizationExchangePolicyJson mExchangesPolicy;
	private NewWorkspaceExtTask mTask;
	public static final int CREATE_NEW_WORKSPACE_RESULT = 102;
	public static final int RECONNECT_WORKSPACE_RESULT = 103; //result for NewWorkspaceExtActivity.startReconnectWorkspaceExt


	private EmailChipTextWatcher mChipWatcher;
	private SimpleSpanTokenizer mTokenizer;
	private AutoCompleteEmailAdapter mAutoAdapter;
	private MultiAutoCompleteTextView mAutoView;
	private ProgressBar mAutoProgress;

	/**
	 * Static rather than per instance: a launcher writes these before starting the activity, and
	 * initViews, the create click and the reconnect task read them later, so every launch must go
	 * through one of the two launchers to set them.
	 */
	private static boolean mShowDomain;
	private static String mUuid;

	private String mWorkspaceName;
	private String mWorkspaceGuid;
	private String mUserName;

	private TextView mWorkspaceExtDomainLabel;
	private ReconnectWorkspaceExtTask mReconnectWorkspaceExtTask;
	private TextView mWorkspaceExtUserLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}





	@Override
	protected void init() {
		setContentView(R.layout.new_workspace_ext_activity);

		initBundle();

		initViews();

			try {
				// Loader id 0 reports back to this activity's callbacks; in reconnect mode
				// onCreateLoader returns null. Any exception here is logged, and the screen still
				// opens without contact suggestions.
				getSupportLoaderManager().initLoader(0, null, this);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}




	}




	/**
	 * Used only in reconnect mode. The button stays enabled while password and user are non-blank
	 * after trimming, and while the domain is non-blank too if it is shown. For example, with
	 * password "x", user "bob" and the domain shown but holding "  ", the trimmed domain is empty,
	 * so the button is disabled.
	 */
	private void enableReconnectButtonIfShould(){
		if(!isReconnectMode()){
			return;
		}

		String pass = mWorkspaceExtPass.getText().toString().trim();
		String user = mWorkspaceExtUser.getText().toString().trim();
		String domain = mWorkspaceExtDomain.getText().toString().trim();
		mCreateExtButton.setEnabled(!pass.isEmpty() && !user.isEmpty() && (!mShowDomain || !domain.isEmpty()));


	}




	/**
	 * Finds the form fields, installs the watchers that gate the action button, and lays out the
	 * screen for the current mode. The user field's watcher must be added before its text is
	 * prefilled further down.
	 */
	private void initViews() {
		mWorkspaceExtPath = (EditText) findViewById(R.id.etNewWorkspaceExtPath);
		mWorkspaceExtDomain = (EditText) findViewById(R.id.etNewWorkspaceExtDomain);
		mWorkspaceExtUser = (EditText) findViewById(R.id.etNewWorkspaceExtUser);
		mWorkspaceExtPass = (EditText) findViewById(R.id.etNewWorkspaceExtPass);
		mCreateExtButton = (Button) findViewById(R.id.btnCreateExt);


		mWorkspaceExtDomainLabel = (TextView) findViewById(R.id.tvNewWorkspaceExtDomainLabel);
		mWorkspaceExtUserLabel = (TextView) findViewById(R.id.tvNewWorkspaceExtUserLabel);
		// The domain row is shown or removed as a whole; with View.GONE it takes no layout space.
		if(mShowDomain) {
			mWorkspaceExtDomainLabel.setVisibility(View.VISIBLE);
			mWorkspaceExtDomain.setVisibility(View.VISIBLE);
		}
		else{
			mWorkspaceExtDomainLabel.setVisibility(View.GONE);
			mWorkspaceExtDomain.setVisibility(View.GONE);
		}

		mWorkspaceExtName = (EditText) findViewById(R.id.etNewWorkspaceExtName);

		mWorkspaceExtName.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});

		if(!isReconnectMode()) {
			mWorkspaceExtName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// enable the "continue button only if needed
					boolean newEnabledState = !(s.toString().trim().isEmpty());
					// In create mode the button needs a non-blank name, and also a non-blank
					// domain when the domain is shown. Example: name "Docs" with the domain hidden
					// gives enabled; the same name with the domain shown but empty gives disabled.
					newEnabledState = newEnabledState && !(mShowDomain && (mWorkspaceExtDomain.getText().toString().trim().isEmpty()));
					mCreateExtButton.setEnabled(newEnabledState);
				}
			});
		}
		else{
			// In reconnect mode the name, path and description rows are hidden below, so the
			// labels are re-anchored to close the gap.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWorkspaceExtUserLabel.getLayoutParams();
			// An anchor of 0 clears the BELOW rule, so the user label no longer sits under the
			// hidden rows.
			params.addRule(RelativeLayout.BELOW, 0);
			mWorkspaceExtUserLabel.setLayoutParams(params);
			params = (RelativeLayout.LayoutParams) mWorkspaceExtDomainLabel.getLayoutParams();
			// Moves the domain row under the password field, so in reconnect mode it comes after
			// user and password.
			params.addRule(RelativeLayout.BELOW, R.id.etNewWorkspaceExtPass);
			mWorkspaceExtDomainLabel.setLayoutParams(params);
		}


		mWorkspaceExtPath.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mWorkspaceExtDomain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The domain field's watcher serves both modes, so it applies whichever enable
				// rule the current mode uses.
				if(isReconnectMode()){
					enableReconnectButtonIfShould();
				}
				else {
					// enable the "continue button only if needed
					boolean newEnabledState = !(mWorkspaceExtName.getText().toString().trim().isEmpty());
					// Mirrors the name watcher's rule from the domain side, so editing either
					// field re-checks both.
					newEnabledState = newEnabledState && !(mShowDomain && (s.toString().trim().isEmpty()));
					mCreateExtButton.setEnabled(newEnabledState);
				}
			}
		});

		mWorkspaceExtUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				enableReconnectButtonIfShould();
			}
		});
		// Setting the text fires the user watcher added above, which calls
		// enableReconnectButtonIfShould. The password is still empty at that point, so the button
		// starts out disabled.
		if(isReconnectMode()){
			mWorkspaceExtUser.setText(mUserName);
		}

		mWorkspaceExtPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				enableReconnectButtonIfShould();
			}
		});


		mWorskspaceExtDescription = (EditText) findViewById(R.id.etNewWorkspaceExtDesc);
		mWorskspaceExtDescription.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});

		// Reconnect mode hides every create-only row, gives the password field focus because the
		// user name is already filled in, and relabels the action button.
		if(isReconnectMode()){
			findViewById(R.id.tvNewWorkspaceExtNameLabel).setVisibility(View.GONE);
			findViewById(R.id.etNewWorkspaceExtName).setVisibility(View.GONE);
			findViewById(R.id.tvNewWorkspaceExtPathLabel).setVisibility(View.GONE);
			findViewById(R.id.etNewWorkspaceExtPath).setVisibility(View.GONE);
			findViewById(R.id.tvNewWorkspaceExtDescLabel).setVisibility(View.GONE);
			findViewById(R.id.etNewWorkspaceExtDesc).setVisibility(View.GONE);
			mWorkspaceExtPass.requestFocus();

			mCreateExtButton.setText(R.string.transient_workspace_reconnect_button_txt);
		}


		mCancelExtButton = (Button) findViewById(R.id.btnCancelExt);
		mCancelExtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Reconnect mode goes straight to the credentials task. Create mode checks the same
		// conditions as the watchers again before starting a task.
		mCreateExtButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				if(isReconnectMode()){
					handleReconnectTask();
					return;
				}

					String workspaceName = mWorkspaceExtName.getText().toString().trim();
					if (TextUtils.isEmpty(workspaceName) || (mShowDomain && TextUtils.isEmpty(mWorkspaceExtDomain.getText().toString().trim()))) {

					} else {
						ValnoroUtils.hideSoftKeyboard(NewWorkspaceExtActivity.this);
						// The domain is passed only when it is shown, and null otherwise. Both
						// buttons go to the task along with the uuid the launcher stored.
						mTask = new NewWorkspaceExtTask(NewWorkspaceExtActivity.this, getValnoRoAPIClient().getAccount(), mWorkspaceExtPath.getText().toString(),
								mShowDomain? mWorkspaceExtDomain.getText().toString(): null, mWorskspaceExtDescription.getText().toString(),
								workspaceName,
								mWorkspaceExtUser.getText().toString(),
								mWorkspaceExtPass.getText().toString(),
								mCancelExtButton, mCreateExtButton, mUuid);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// executeOnExecutor returns the same task, hence the cast. Using the
							// thread pool lets this task run alongside other AsyncTasks instead of
							// waiting in the default serial queue used from API 11 on.
							mTask = (NewWorkspaceExtTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
						} else {
							mTask.execute();
						}
					}

			}
		});
	}

	/**
	 * True only when the intent carried a non-empty workspace name. startNewWorkspaceExtComposer
	 * never puts one, so it always opens in create mode.
	 */
	private boolean isReconnectMode() {
		return !TextUtils.isEmpty(mWorkspaceName);
	}


	/**
	 * All extras are optional; with no bundle, every mode field stays null, and the screen opens
	 * in create mode with no exchange policy.
	 */
	private void initBundle(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.containsKey("USER_DETAILS")){
				mUserDetails = (UserDataJson) bundle.getSerializable("USER_DETAILS");
				if(mUserDetails != null && mUserDetails.getAbilities() != null){
					// The exchange policy is kept only when both the user details and their
					// abilities exist; it is later passed to the email autocomplete adapter.
					mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
				}

			}
			mWorkspaceName = bundle.getString(NewWorkspaceExtActivity.WORKSPACE_NAME);
			mWorkspaceGuid = bundle.getString(NewWorkspaceExtActivity.WORKSPACE_GUID);
			mUserName = bundle.getString(NewWorkspaceExtActivity.USER_NAME);
		}

	}
	
	/**
	 * Sets the static fields before starting the activity, because the new instance reads them
	 * rather than intent extras. The caller's onActivityResult receives request code 102.
	 */
	public static void startNewWorkspaceExtComposer(Activity activity, UserDataJson userDetails, String uuid, boolean showDomain){
		mUuid = uuid;
		mShowDomain = showDomain;
		Intent intent = new Intent(activity, NewWorkspaceExtActivity.class);
		intent.putExtra("USER_DETAILS", userDetails);
		activity.startActivityForResult(intent, CREATE_NEW_WORKSPACE_RESULT);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private class InvalidEmailException extends Exception{

		private static final long serialVersionUID = -4466679543829896228L;

	}

	@Override
	public void refreshContent() {

	}

	/**
	 * Only create mode loads contacts for email autocomplete; returning null in reconnect mode
	 * means no cursor is ever delivered.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(!isReconnectMode()) {
			return AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
		}
		else{
			return null;
		}
	}

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Turns the contact cursor into ContactDetail entries and builds the adapter, chip watcher
		// and tokenizer around the autocomplete view. Any failure is logged, and the form stays
		// usable without suggestions.
		if(!isReconnectMode()) {
			List<ContactDetail> contact = AutoCompleteEmailAdapter.extractContactEmailList(data);
			try {
				mAutoAdapter = new AutoCompleteEmailAdapter(this, 0, contact, mAutoView, mAutoProgress, mExchangesPolicy);
				mChipWatcher = new EmailChipTextWatcher(mAutoView, null);
				mTokenizer = new SimpleSpanTokenizer(mAutoView, mChipWatcher);
				ShareWorkspaceActivity.initAutoCompletes(mAutoView, mAutoAdapter, mChipWatcher, mTokenizer);
			}
			catch(Exception e){
				WDLog.getLog().printStackTrace(e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	protected void setTitleText() {
		Resources res = getResources();
		if(isReconnectMode()) {
			setTitle(res.getString(R.string.reauthenticate));
		}
		else {
			setTitle(res.getString(R.string.new_workspace_title));
		}
	}

	@Override
	protected boolean dataFilledOut(boolean showMessage) {
		// Looks only at the name field and counts raw characters, so a name made only of spaces
		// still counts as filled; showMessage is not consulted.
		return ((mWorkspaceExtName != null) && (mWorkspaceExtName.getEditableText().length() > 0));
	}
	
	

	/**
	 * Releases the chip bitmap cache and the adapter if they were built, and cancels the create
	 * task only while it is in the RUNNING state.
	 */
	@Override
	protected void cleanUp() {
		if(mChipWatcher != null)
			mChipWatcher.clearBmpCache();
		if(mAutoAdapter != null)
			mAutoAdapter.recycle();
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels an unfinished create task and drops the reference, so a later
        // click starts a fresh task. The reconnect task is not touched here.
        if(mTask != null && !mTask.isCancelled()){
            mTask.cancel(true);
            mTask = null;
        }
    }


	/**
	 * Same static setup as the create launcher, plus the workspace name, guid and user name as
	 * extras, which switch the screen into reconnect mode. The result arrives with request code
	 * 103.
	 */
	public static void startReconnectWorkspaceExt(Activity activity, UserDataJson data, String uuid, String workspaceName, String workspaceGuid,
												  String userName, boolean showDomain){

		mShowDomain = showDomain;
		mUuid = uuid;
		Intent intent = new Intent(activity, NewWorkspaceExtActivity.class);
		intent.putExtra("USER_DETAILS", data);
		intent.putExtra(WORKSPACE_NAME, workspaceName);
		intent.putExtra(WORKSPACE_GUID, workspaceGuid);
		intent.putExtra(USER_NAME, userName);

		activity.startActivityForResult(intent, RECONNECT_WORKSPACE_RESULT);
	}

	/**
	 * A new task is built on every click, because an AsyncTask can be executed only once.
	 */
	private void handleReconnectTask() {
		mReconnectWorkspaceExtTask = new ReconnectWorkspaceExtTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mReconnectWorkspaceExtTask = (ReconnectWorkspaceExtTask) mReconnectWorkspaceExtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
		} else {
			mReconnectWorkspaceExtTask.execute();
		}
	}

	/**
	 * Sends the entered credentials for the stored workspace guid through the web-only API client,
	 * then finishes with RESULT_OK or stays open with RESULT_CANCELED. Button, loading and message
	 * handling are supplied through the BaseProgressTask hooks below.
	 */
	class ReconnectWorkspaceExtTask extends BaseProgressTask{

		private SaveTransientWorkspaceCredentialsJson saveTransientWorkspaceCredentialsJson;
		private GetFolderInfoJson folderInfoJson = new GetFolderInfoJson();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			saveTransientWorkspaceCredentialsJson = new SaveTransientWorkspaceCredentialsJson();
			saveTransientWorkspaceCredentialsJson.setPassword(mWorkspaceExtPass.getText().toString());
			saveTransientWorkspaceCredentialsJson.setUserName(mWorkspaceExtUser.getText().toString());
			saveTransientWorkspaceCredentialsJson.setWorkspaceGuid(mWorkspaceGuid);
			if(mShowDomain) {
				saveTransientWorkspaceCredentialsJson.setDomain(mWorkspaceExtDomain.getText().toString());
			}

			folderInfoJson.setRoomGuid(NewWorkspaceExtActivity.this.mWorkspaceGuid);
			folderInfoJson.setPath("/" + NewWorkspaceExtActivity.this.mWorkspaceName);

		}

		@Override
		protected ResultCode doInBackground(String... params) {
			ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager();
			try {
				manager.getWebOnlyApiClient().saveTransientWorkspaceCredentials(saveTransientWorkspaceCredentialsJson);
			}catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
				if (e.getErrorType().equals("LOGOUT_FAILED")) {
					return ResultCode.TRANSIENT__USER_DONT_HAVE_PERMISSIONS;
				} else if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED) {
					return ResultCode.TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED;
				} else {
					// Every other SDK failure becomes UNKNOWN, which getErrorMessage shows as a
					// communication error.
					return ResultCode.UNKNOWN;
				}
			}
			return ResultCode.SUCCESS;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// getErrorMessage returns -1 only for SUCCESS, so any other code goes to the base
			// class's handling and leaves the screen open with RESULT_CANCELED.
			if(getErrorMessage(resultCode) != -1) {
				super.onPostExecute(resultCode);
				NewWorkspaceExtActivity.this.setResult(Activity.RESULT_CANCELED);
			}
			else{
				// The result is set before closeUIComponent calls finish, so the caller receives
				// RESULT_OK.
				NewWorkspaceExtActivity.this.setResult(Activity.RESULT_OK);
				Toast.makeText(NewWorkspaceExtActivity.this, getSuccessMessage(), Toast.LENGTH_LONG).show();
				closeUIComponent();
			}
		}

		@Override
		protected Button getNegetiveButton() {
			return NewWorkspaceExtActivity.this.mCancelExtButton;
		}

		@Override
		protected Button getPositiveButton() {
			return NewWorkspaceExtActivity.this.mCreateExtButton;
		}

		@Override
		protected int getErrorMessage(ResultCode resultCode) {

			if(resultCode == ResultCode.SUCCESS)
				return -1;

			switch(resultCode){
				case TRANSIENT__USER_DONT_HAVE_PERMISSIONS:
					return R.string.transient_workspace_permissions_denied;
				case TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED:
					return R.string.invalid_login_credentials;
				default:
					return R.string.communication_error;

			}
		}

		@Override
		protected void closeUIComponent() {
			NewWorkspaceExtActivity.this.finish();
		}

		@Override
		protected View getContentView() {
			NewWorkspaceExtActivity activity = NewWorkspaceExtActivity.this;
			if(activity != null){
				return activity.findViewById(R.id.newWorkspaceExtContent);
			}
			return null;
		}

		@Override
		protected LayoutInflater getLayoutInflater() {
			return NewWorkspaceExtActivity.this.getLayoutInflater();
		}

		/**
		 * Puts back a cancel listener that simply finishes the activity, as set up in initViews.
		 */
		@Override
		protected void resetNegativeOnClickListenet() {
			final Activity act = NewWorkspaceExtActivity.this;
			NewWorkspaceExtActivity.this.mCancelExtButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.finish();
				}
			});
		}

		@Override
		protected int getLoadingMessage() {
			return R.string.transient_workspace_reconnecting;
		}

		@Override
		protected int getSuccessMessage() {
			return R.string.transient_workspace_success_reconnect_message;
		}
	}

}
