/*
 * Screen that collects a workspace name, an emoji-free description capped at 200 characters,
 * read-confirmation and force-PIN switches, and email addresses entered as chips with contact
 * autocomplete. init reads the USER_DETAILS extra, then builds views that depend on it, then
 * starts a cursor loader whose result builds the autocomplete adapter, chip watcher and tokenizer
 * in onLoadFinished. On Create, chip emails plus a valid trailing typed address go with the form
 * values into a NewWorkspaceTask run in the background. The mActivityEnding flag makes
 * onPostResume finish the screen once creation has started, and onPause and cleanUp cancel the
 * task.
 */
package com.valnoro.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.async.NewWorkspaceTask;
import com.valnoro.android.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.valnoro.android.autocomplete.adapter.ContactDetail;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.ArrayList;
import java.util.List;

public class NewWorkspaceActivity extends ComposerActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    public static final int CREATE_NEW_WORKSPACE_MAX_DESCRIPTION_CHAR_LENGTH = 200;
    private EditText mWorkspaceName, mWorskspaceDescription;
    private SwitchCompat mReadAckRequired, mForcePin;
    private Button mCancelButton, mCreateButton;
	/**
	 * Request code that startNewWorkspaceComposer passes to startActivityForResult, so the caller
	 * can match the result.
	 */
	public final static int CREATE_NEW_WORKSPACE_RESULT = 102;
    private ImageButton mHelpAddUserButton;
    //Auto complete specific initializers
    private MultiAutoCompleteTextView mAutoView;
    private AutoCompleteEmailAdapter mAutoAdapter;
    private EmailChipTextWatcher mChipWatcher;
    private SimpleSpanTokenizer mTokenizer;
	private UserDataJson mUserDetails;
	private ProgressBar mAutoProgress;
	private OrganizationExchangePolicyJson mExchangesPolicy;
    /**
     * Set when Create is tapped and cleared again if address validation fails; while true,
     * onPostResume finishes the activity.
     */
    private boolean mActivityEnding = false;
    /**
     * Task from the last Create tap; onPause cancels and nulls it, cleanUp cancels it if it is
     * still running.
     */
    private NewWorkspaceTask mTask;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	@SuppressLint("InflateParams")
	protected void init(){
        setContentView(R.layout.new_workspace_activity);

        // Must run before initViews, which reads mUserDetails to decide which switches to show.
        initBundle();
        initViews();
        // Only finds the views; the adapter, chip watcher and tokenizer are attached later in
        // onLoadFinished.
        initAutoCompelte();

		// Loader id 0 with this activity as callbacks; a failure here is only logged, leaving
		// autocomplete without contacts.
		try {
			// Prepare the loader.  Either re-connect with an existing one, or start a new one.
			getSupportLoaderManager().initLoader(0, null, this);
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
    }

	private void initViews() {
        mWorkspaceName = (EditText)findViewById(R.id.etNewWorkspaceName);
        mWorkspaceName.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});
        mWorkspaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Create is enabled only for a name that is non-empty after trimming, so "   "
                // keeps it disabled.
                mCreateButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });
        mWorskspaceDescription = (EditText)findViewById(R.id.etNewWorkspaceDesc);
        mWorskspaceDescription.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter(), new InputFilter.LengthFilter(CREATE_NEW_WORKSPACE_MAX_DESCRIPTION_CHAR_LENGTH)});
        mReadAckRequired = (SwitchCompat)findViewById(R.id.read_ack_required_workspace);

        // The read-confirmation switch and its note are hidden unless the server value exists and
        // both the user's abilities and the workspace policy enable it; when shown, it starts
        // checked if the policy confirms by default.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) == null || mUserDetails.getAbilities() == null ||
                !mUserDetails.getAbilities().isEnableReadConfirmation() ||
                !mUserDetails.getAbilities().getWorkspacesPolicy().isEnableReadConfirmation()) {
            mReadAckRequired.setVisibility(View.GONE);
            findViewById(R.id.workspaces_read_confirmation_note).setVisibility(View.GONE);
        } else if (mUserDetails.getAbilities().getWorkspacesPolicy().isReadConfirmByDefault()){
            mReadAckRequired.setChecked(true);
        }
        mForcePin = (SwitchCompat)findViewById(R.id.force_pin);
        // The force-PIN switch and note are shown only when the server value exists and the
        // organization policy holds Boolean true; its checked state is still read on Create either
        // way.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null &&
                mUserDetails.getOrganizationPolicyJson() != null &&
                mUserDetails.getOrganizationPolicyJson().getForcePinWorkspaces() != null &&
                mUserDetails.getOrganizationPolicyJson().getForcePinWorkspaces()) {
            mForcePin.setVisibility(View.VISIBLE);
            findViewById(R.id.force_pin_confirmation_note).setVisibility(View.VISIBLE);
        }
        mCancelButton = (Button)findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mCreateButton = (Button)findViewById(R.id.btnCreate);
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
                String workspaceName = mWorkspaceName.getText().toString().trim();
				// Rechecked here because the button state alone does not guard this handler.
				if (TextUtils.isEmpty(workspaceName)) {
					return;
				}
                mActivityEnding = true;
                final NewWorkspaceActivity self = NewWorkspaceActivity.this;
				ValnoroUtils.hideSoftKeyboard(self);
				List<String> initialList = null;
				try {
					// Passing true accepts one valid typed address after the last chip; before the
					// loader finishes the tokenizer is null and the list comes back null.
					initialList = getAddressesSingleList(mTokenizer, mAutoView, true);
				} catch (InvalidEmailException e) {
					// Cleared so the next resume does not finish the screen, letting the user
					// correct the address.
					mActivityEnding = false;
					postAlertMessage(R.string.setEmailErrorMessage);
					return;
				}

				mTask = new NewWorkspaceTask(self, self.getValnoRoAPIClient().getAccount(), initialList, mWorskspaceDescription.getText().toString(), workspaceName, mUserDetails.getEmail(), mCancelButton, mCreateButton,
                        mReadAckRequired.isChecked(), mForcePin.isChecked());
				// From Honeycomb on, executeOnExecutor runs the task on the shared thread pool
				// instead of the serial default executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					mTask.execute();
				}
			}
		});
		
        mHelpAddUserButton = (ImageButton)findViewById(R.id.imgbtnHelpAddUser);
		mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A second tap while selected only clears the selected state.
				if (mHelpAddUserButton.isSelected()) {
					mHelpAddUserButton.setSelected(false);
				} else {
					hideKeyboard(mAutoView.getWindowToken(), v.getContext());
					mHelpAddUserButton.setSelected(true);

					if (mListPopup == null) {
						// Built once and reused on later taps.
						mListPopup = new HelpAddUserDialog(v.getContext(), R.layout.composer_help_add_user_dialog);
						mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								mListPopup.setFocusable(false);
								mListPopup.setOutsideTouchable(true);
								mHelpAddUserButton.performClick();
							}
						});
					}
					// While shown, the popup takes focus and ignores outside touches.
					mListPopup.setFocusable(true);
					mListPopup.setOutsideTouchable(false);

					if (mAutoAdapter != null) {
						// Filtering is turned off while the help popup lists the adapter's items,
						// and the dismiss listener set below, or an empty list, turns it back on.
						mAutoAdapter.disableFiltering(true);
						HelpAddUserAdapter tempAdapter = new HelpAddUserAdapter(v.getContext(), R.layout.composer_auto_complete_help_add_user_list_item, 
								mAutoAdapter.getItems().toArray(), mChipWatcher, mAutoView, true, mTokenizer);
						mListPopup.setAdapter(tempAdapter);
						// With no items the popup is never shown, so no dismiss will undo the
						// filtering and selection; both are reset here before returning.
						if (tempAdapter.getCount() == 0) {
							Toast.makeText(NewWorkspaceActivity.this, getString(R.string.composer_recipient_no_dl_hint), Toast.LENGTH_LONG).show();
							mAutoAdapter.disableFiltering(false);
							mHelpAddUserButton.setSelected(false);
							return;
						}
					}
					// When the inherited mListDataLoaded flag is set, the popup is told its data
					// is ready.
					if (mListDataLoaded) {
						mListPopup.dataLoaded(null, null, null);
					}

					DisplayMetrics displayMetrics  = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					mListPopup.setWindowLayoutMode(ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT);

					mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							if (mAutoAdapter != null) {
								mAutoAdapter.disableFiltering(false);
							}
							mHelpAddUserButton.setSelected(false);
						}
					});
					
					// The offset is 5 dp in pixels; at density 2.0 that is 10 px.
					ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mAutoView, (int)(1 * displayMetrics.density * 5));
				}
			}
		});
	}
	
	 private void initBundle() {
		 Bundle bundle = getIntent().getExtras();
		 // The key matches the one written by startNewWorkspaceComposer.
		 if ((bundle != null) && bundle.containsKey("USER_DETAILS")) {
			 mUserDetails = (UserDataJson)bundle.getSerializable("USER_DETAILS");
			 if (mUserDetails != null && mUserDetails.getAbilities() != null) {
				 // Handed to AutoCompleteEmailAdapter; stays null when the user has no abilities.
				 mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
			 }
		 }
	 }

	private void initAutoCompelte() {
        mAutoView = (MultiAutoCompleteTextView) findViewById(R.id.acNewWorkspaceAddAdmin);
        mAutoProgress = (ProgressBar)findViewById(R.id.pbAutoCompleteLoading);
        // Suggestions appear after the first typed character.
        mAutoView.setThreshold(1);
	}
   
    public static void startNewWorkspaceComposer(Activity activity, UserDataJson userDetails) {
		Intent intent = new Intent(activity, NewWorkspaceActivity.class);
		intent.putExtra("USER_DETAILS", userDetails);
		activity.startActivityForResult(intent, CREATE_NEW_WORKSPACE_RESULT);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
		List<ContactDetail> contactList = AutoCompleteEmailAdapter.extractContactEmailList(dataCursor);

		try {
            // Built here because they need the contact list; until then mAutoAdapter, mChipWatcher
            // and mTokenizer are null, so the help button skips the adapter step and Create sends
            // a null address list.
            mAutoAdapter = new AutoCompleteEmailAdapter(this, 0, contactList, mAutoView, mAutoProgress, mExchangesPolicy);
            mChipWatcher = new EmailChipTextWatcher(mAutoView, null);
            mTokenizer = new com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer(mAutoView, mChipWatcher);
            // Wiring of adapter, watcher and tokenizer onto the view is shared with
            // ShareWorkspaceActivity.
            ShareWorkspaceActivity.initAutoCompletes(mAutoView, mAutoAdapter, mChipWatcher, mTokenizer);

		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	@Override
	protected void setTitleText() {
		this.setTitle(getResources().getString(R.string.new_workspace_title));		
	}

	@Override
	protected boolean dataFilledOut(boolean storeData) {
		// Any non-empty name counts, including whitespace only, unlike the trimmed check that
		// enables Create.
		return (mWorkspaceName != null && mWorkspaceName.getEditableText().length() > 0);
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	protected void cleanUp() {
		if(mChipWatcher != null)
			mChipWatcher.clearBmpCache();
        if (mAutoAdapter != null)
            mAutoAdapter.recycle();
        // Only a task in RUNNING state is cancelled here; a PENDING one is left alone.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen abandons an unfinished creation; nulling the field keeps cleanUp from
        // touching the cancelled task.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    private class InvalidEmailException extends Exception {
		private static final long serialVersionUID = -4466679543829896228L;
    }

	public List<String> getAddressesSingleList(SimpleSpanTokenizer tokenizer, MultiAutoCompleteTextView autoView, boolean allowTrailing) throws InvalidEmailException {
		if (tokenizer == null || autoView == null) {
			return null;
		}

		String trailingEmail = null;
		// Text after the last chip must be a valid email; with allowTrailing false any such text
		// is rejected.
		if (tokenizer.hasTextAtEnd()) {
			if (allowTrailing) {
				trailingEmail = tokenizer.getTrailingText();
				if (!EmailChipTextWatcher.isValidEmail(trailingEmail)) {
					throw new InvalidEmailException();
				}
			} else {
				throw new InvalidEmailException();
			}
		}

		// Chips are found as ClickSpan spans over the whole text, so only text turned into chips
		// counts besides the trailing address.
		BaseChipTextWatcher.ClickSpan[] clickSpans = autoView.getText().getSpans(0, autoView.getText().length(),
                BaseChipTextWatcher.ClickSpan.class);

		List<String> emails = new ArrayList<>();

		if (trailingEmail != null) {
			emails.add(trailingEmail);
		}

		List<String> ret = new ArrayList<>(emails);

		for (BaseChipTextWatcher.ClickSpan clickSpan : clickSpans) {
			ret.add(clickSpan.getEmail());
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		// Back finishes directly without going through the superclass handling.
		this.finish();
	}

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Once creation has started, the screen closes on its next resume.
        if (mActivityEnding) {
            finish();
        }
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
