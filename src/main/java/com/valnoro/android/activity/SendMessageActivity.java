/*
 * Lets the user send a message about a workspace, folder or document to one or more recipients.
 * The intent extras give the target and, optionally, one fixed recipient, and the workspace info
 * is fetched before any view is set up. Without a fixed recipient, the To field turns entries into
 * chips, and getAddresses sorts them into users, groups and active-directory groups. A shared
 * watcher keeps Send enabled only while subject, body and at least one recipient are present. Send
 * passes the three recipient sets to SendMessageTask, and the task reports back through the
 * postAlertMessage methods.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.async.SendMessageTask;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.GroupChipTextWatcher;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements IDataLoaded so the To adapter can report when its items have loaded, and the help
 * popup can then be filled.
 */
public class SendMessageActivity extends AbstractBaseRoboSherlockFragmentActivity implements AutoCompleteBaseAdapter.IDataLoaded {

	private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
	private BaseChipTextWatcher mChipWatcher;
    private Account mAccount;
    private String mWorkspace;
    /**
     * When non-null, the recipient is fixed by the intent: the To field is hidden, and Send uses
     * mRecipientAddress, filed by mRecipientType.
     */
    private String mRecipient;
    private String mRecipientType;
    private String mRecipientAddress;
    private FolderOrDocument mFod;
    private WorkspaceInfoJson mWorkspaceInfo;
	private ButtonEnabler mShareButtonEnabler;
	private MultiAutoCompleteTextView mToAutoComplete;
	private ImageButton mHelpAddUserButton;
    private Button mBtnSend;
    private ImageView mElementIcon;
    private LinearLayout mIconPH;
    private EditText mBody;
    private TextView mElementName;
    private EditText mSubject;
	protected AlertDialog mAlertDialog;
	protected HelpAddUserDialog mListPopup;
    /**
     * Set once the adapter has loaded its data, so a help popup created afterwards can be told at
     * once instead of waiting for another callback.
     */
    protected boolean mListDataLoaded = false;
    private SimpleSpanTokenizer mSimpleTokenizer;

    /**
     * All setup is in init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters here: extras and workspace info first, then the views, then the autocomplete,
     * which needs the views and mFod, then the listeners, and the title last.
     */
    private void init(){
        setContentView(R.layout.send_message_activity);
        setTitle(R.string.permission_message);
        mAccount  = ValnoRoAccountManager.getActiveAccount(SendMessageActivity.this);
        // Runs before initAutoComplete and setTitleAndIcon, which both read mFod, mWorkspace and
        // mRecipient. A failed workspace lookup finishes the screen, and nothing more is set up.
        getExtras();
        if (isFinishing()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBtnSend = (Button)findViewById(R.id.btnSend);
        mSubject = (EditText) findViewById(R.id.etSubject);
        mBody = (EditText) findViewById(R.id.etBody);
        mElementName = (TextView) findViewById(R.id.tvFileName);
        mElementIcon = (ImageView) findViewById(R.id.ivFileIcon);
        mIconPH = (LinearLayout) findViewById(R.id.icon_ph);
        initAutoComplete();
        mSubject.addTextChangedListener(mSimpleTextWatcher);
        mBody.addTextChangedListener(mSimpleTextWatcher);
        mToAutoComplete.addTextChangedListener(mSimpleTextWatcher);
        // A single dialog is reused by every postAlertMessage call. The OK button has no listener,
        // so it only dismisses.
        mAlertDialog = new AlertDialog.Builder(SendMessageActivity.this).setNeutralButton(android.R.string.ok, null).create();
        setTitleAndIcon();
        // With a fixed recipient there is nothing to type, so the To row and the add-user row are
        // removed.
        if(mRecipient != null){
            findViewById(R.id.rlToAutoCompelete).setVisibility(View.GONE);
            findViewById(R.id.rlAddUser).setVisibility(View.GONE);
        }
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> entitySet = null;
                Set<String> userSet = null;
                Set<String> adGroupSet = null;
                if(mRecipient != null){
                    // The fixed recipient goes into exactly one set, chosen by its type, and the
                    // other two stay null. Any type not listed falls back to the user set.
                    if(mRecipientType.equals("USER")){
                        userSet = new HashSet();
                        userSet.add(mRecipientAddress);
                    } else if(mRecipientType.equals("ACTIVE_DIRECTORY_GROUP")){
                        adGroupSet = new HashSet();
                        adGroupSet.add(mRecipientAddress);
                    } else if(mRecipientType.equals("GROUP")){
                        entitySet = new HashSet();
                        entitySet.add(mRecipientAddress);
                    } else {
                        userSet = new HashSet();
                        userSet.add(mRecipientAddress);
                    }
                } else {
                    // Index 0 holds users, 1 holds groups and 2 holds active-directory groups. A
                    // null result, from trailing text that is not a valid email, leaves all three
                    // sets null. An empty list also leaves its set null rather than empty.
                    List<List<String>> recipientsList = getAddresses(mSimpleTokenizer, mToAutoComplete);
                    if (recipientsList != null && recipientsList.get(0).size() > 0) {
                        userSet = new HashSet();
                        userSet.addAll(recipientsList.get(0));
                    }

                    if (recipientsList != null && recipientsList.get(1).size() > 0) {
                        entitySet = new HashSet();
                        entitySet.addAll(recipientsList.get(1));
                    }

                    if (recipientsList != null && recipientsList.get(2).size() > 0) {
                        adGroupSet = new HashSet();
                        adGroupSet.addAll(recipientsList.get(2));
                    }
                }

                // Recipient sets that were never filled are passed as null.
                SendMessageTask mailTask = new SendMessageTask(mAccount, SendMessageActivity.this, mWorkspace.toString(), mFod, entitySet, userSet, adGroupSet, mSubject.getText().toString(), mBody.getText().toString());
                mailTask.execute();
            }
        });
    }

    /**
     * Reads the target and the optional recipient from the intent under fixed keys.
     * "document_details" is absent when the target is the whole workspace.
     */
    private void getExtras(){
        mWorkspace = getIntent().getExtras().getString("workspace");
        mFod = (FolderOrDocument)getIntent().getExtras().get("document_details");
        mRecipient = getIntent().getExtras().getString("permission_entity");
        mRecipientType = getIntent().getExtras().getString("enterprise_type");
        mRecipientAddress = getIntent().getExtras().getString("permission_entity_address");
        try
        {
            // This call blocks on the calling thread. On failure the activity finishes, and init
            // stops there.
            mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
        }
        catch (ValnoroSDKException e)
        {
            WDLog.getLog().printStackTrace(e);
            finish();
        }
    }

    /**
     * A null mFod means the target is the workspace itself, so the name and icon come from
     * mWorkspaceInfo. Otherwise they come from the folder or the document.
     */
    private void setTitleAndIcon(){
        if(mFod == null){
            mElementName.setText(mWorkspaceInfo.getName());
            mIconPH.setVisibility(View.VISIBLE);
            mElementIcon.setVisibility(View.GONE);
            ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(),mIconPH, mAccount, SendMessageActivity.this);
        } else{
            mElementName.setText(mFod.getName());
            if(mFod.isFolder()){
                mIconPH.setVisibility(View.VISIBLE);
                mElementIcon.setVisibility(View.GONE);
                // This is the negation of getIsPermsInherited, with null treated as false. For
                // example, TRUE gives false, and FALSE gives true.
                boolean isInheritPermission = mFod.getIsPermsInherited()!= null ? !mFod.getIsPermsInherited(): false;
                // The cast relies on isFolder being true on this branch.
                ValnoroUtils.SetFolderIconResource(this, mIconPH, isInheritPermission, "ADMINS", ((WDFolder)mFod).getFolderCapabilities(), false, false);
            }else{
                mElementIcon.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(this,mFod.getFilename(),mFod.getContentType(),ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
            }
        }
        ((RelativeLayout)findViewById(R.id.rlFileNameIcon)).setVisibility(View.GONE);
        // Shows the fixed recipient's name with an icon chosen by its entity type.
        if(mRecipient != null){
            ((RelativeLayout)findViewById(R.id.rlRecipientNameIcon)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tvRecipientName)).setText(mRecipient);
            ((ImageView)findViewById(R.id.ivRecipientIcon)).setImageResource(ValnoroUtils.getIconForEntityType(mRecipientType));
        }
    }

    private void initAutoComplete() {
		mToAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactvTo);
		mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
		mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());

		ProgressBar progressBar= (ProgressBar)findViewById(R.id.pbAutoCompleteLoading);
		mShareButtonEnabler = new ButtonEnabler();

		mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
		// There is no entity guid when the target is the workspace.
		String entity_guid = mFod == null ? null : mFod.getGuid();
		// CMIS workspaces are passed to the adapter by their CMIS id, and all others by the
		// workspace string as it is.
		String workspace = ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) ? ValnoroSdkCmis.getWorkspaceCmisId(mWorkspace) : mWorkspace;
		String folderId = null;
		// The folder used for lookups is the folder's own id for a folder, the parent folder's id
		// for a document, and null for a workspace or when the id is missing.
		if(mFod != null){
			if(mFod.isFolder() && mFod.getId() != null){
				folderId = mFod.getId().toString();
			}else if(!mFod.isFolder() && mFod.getParentFolderId() != null){
				folderId = mFod.getParentFolderId().toString();
			}
		}
		mToAutoCompleteAdapter = new AutoCompleteGroupAdapter(this, 0, workspace, entity_guid, OrganizationPolicy.ShareState.SEND_MESSAGE, false, progressBar, folderId);
		mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked item is recorded on the chip watcher before the edit. Appending a
				// space changes the text, so the watchers on the field run with the selection
				// already known.
				HelpAddUserAdapter.AddUserItem getSelectedItem = mToAutoCompleteAdapter.getItemAt(position);
				mChipWatcher.mAutoSelected = true;
				mChipWatcher.setLastItemSelected(getSelectedItem);
				mToAutoComplete.getEditableText().append(" ");
			}
		});

		mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
		mToAutoComplete.setTokenizer(mSimpleTokenizer);
		// The chip watcher is registered here, before init adds mSimpleTextWatcher to the same
		// field, so on each edit the chip watcher runs first.
		mToAutoComplete.addTextChangedListener(mChipWatcher);
		mToAutoComplete.setAdapter(mToAutoCompleteAdapter);

		mHelpAddUserButton = (ImageButton)findViewById(R.id.imgbtnHelpAddUser);

		mToAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Only an empty field triggers setFocus. Gaining focus with text already present
				// does nothing.
				if (hasFocus && mToAutoComplete.getEditableText().length() == 0) {
					setFocus();
				}
			}
		});

		mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A second press only clears the selected state, and the popup is not touched
				// here.
				if(mHelpAddUserButton.isSelected()){
					mHelpAddUserButton.setSelected(false);
				}else{
					// hide the keyboard
					hideKeyboard(mToAutoComplete.getWindowToken(), v.getContext());
					mHelpAddUserButton.setSelected(true);
					// The popup is created once and reused on each later press.
					if (mListPopup == null) {
						mListPopup = new HelpAddUserDialog(v.getContext(), R.layout.composer_help_add_user_dialog);
						mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
						{
							@Override
							public void onDismiss() {
								mListPopup.setFocusable(false);
								mListPopup.setOutsideTouchable(true);
								mHelpAddUserButton.performClick();
							}
						});
					}
					// While open, the popup takes focus and ignores outside touches.
					mListPopup.setFocusable(true);
					mListPopup.setOutsideTouchable(false);
					//disable filtering of data in the main to field
					mToAutoCompleteAdapter.disableFiltering(true);
					// A new adapter is built on each open from a snapshot array of the To
					// adapter's current items.
					HelpAddUserAdapter adapter = new HelpAddUserAdapter(v.getContext(), R.layout.composer_auto_complete_help_add_user_list_item, mToAutoCompleteAdapter.getItems().toArray(), mChipWatcher, mToAutoComplete, true, mSimpleTokenizer);
					mListPopup.setAdapter(adapter);
					// If the data finished loading before this popup existed, adapterDataLoaded
					// skipped it. This call with nulls tells it now.
					if(mListDataLoaded){
						mListPopup.dataLoaded(null, null, null);
					}
					// The drop-down offset is 5 dp converted to pixels. For example, a density of
					// 2.0 gives 10 px.
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					mListPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					// This replaces any earlier dismiss listener. Each close turns filtering back
					// on and unselects the help button.
					mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss() {
							//reenable filtering of list based on the auto complete view
							mToAutoCompleteAdapter.disableFiltering(false);
							mHelpAddUserButton.setSelected(false);
						}
					});
					ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete, (int)(metrics.density * 5));
				}
			}
		});

	}

    /**
     * Send is enabled only when the trimmed subject and body are both non-empty and a recipient
     * exists. For example, a subject of "  " trims to empty and disables it. Chips followed by
     * trailing text that is not a valid email make getAddresses return null, which also disables
     * it.
     */
    private void SetSendButtonStateIfNeeded()	{

        // This is true when a recipient exists, either fixed from the intent or
        // parsed from the To field.
        boolean hasRecipient = false;
        if (mRecipient != null) {
            hasRecipient = true;
        }

        if (!hasRecipient) {

            List<List<String>> recipientsList = getAddresses(mSimpleTokenizer, mToAutoComplete);
            if (recipientsList != null &&
                    (recipientsList.get(0).size() > 0 ||
                            recipientsList.get(1).size() > 0 ||
                            recipientsList.get(2).size() > 0)) {
                hasRecipient = true;
            }

        }
            // Re-evaluated on every call, so clearing any of the three inputs turns Send off
            // again.
            if (mSubject.getText().toString().trim().isEmpty() || mBody.getText().toString().trim().isEmpty() || !hasRecipient) {
                mBtnSend.setEnabled(false);
            }else {
                mBtnSend.setEnabled(true);
            }
    }

    /**
     * Shared by subject, body and the To field. Only afterTextChanged acts.
     */
    private TextWatcher mSimpleTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            SetSendButtonStateIfNeeded();
        }
    };

    /**
     * The chip watcher calls these when chips change. chipsCorrupted disables Send directly,
     * without re-checking the fields.
     */
    public class ButtonEnabler implements IButtonEnabler
    {
        @Override
        public void chipAdded() {
            SetSendButtonStateIfNeeded();
        }

        @Override
        public void chipRemoved() {
            SetSendButtonStateIfNeeded();
        }

        @Override
        public void chipsCorrupted() {
            mBtnSend.setEnabled(false);
        }
    }

    /**
     * Only the action-bar home item is handled, and it closes the screen. Returning false leaves
     * other items unconsumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * The title, the failed-entities text and the message are joined with no separators, so any
     * spacing must come from the strings themselves.
     */
    public void postAlertMessage(int titleId, int messageId,String failedEntitiesStr) {
        Resources resources = getResources();
        postAlertMessageString(resources.getString(titleId)+failedEntitiesStr+resources.getString(messageId));
    }

    /**
     * The dismiss listener is set on the shared dialog and never removed. Once set, dismissing any
     * later alert also finishes the screen.
     */
    public void postAlertMessage(int messageId, boolean finishOnDismiss) {
        Resources resources = getResources();
        if(finishOnDismiss){
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog){
                    SendMessageActivity.this.finish();
                }
            }
            );
        }
        postAlertMessageString(resources.getString(messageId));
    }

    /**
     * Shows the message without closing the screen on dismiss.
     */
    public void postAlertMessage(int messageId) {
        postAlertMessage(messageId, false);
    }

    /**
     * Replaces the message on the shared dialog and shows it.
     */
    public void postAlertMessageString(String message) {

        mAlertDialog.setMessage(message);
        mAlertDialog.show();
    }

    /**
     * itemsAdded is not read. The flag is set whether or not the popup exists yet.
     */
    @Override
    public void adapterDataLoaded(int itemsAdded)
    {
        mListDataLoaded = true;
        if(mListPopup != null){
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }

    /**
     * Logs Y or N depending on whether the keyboard was actually hidden.
     */
    protected void hideKeyboard(IBinder windowToken, Context baseContext)
    {
        InputMethodManager imm = (InputMethodManager) baseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean success = imm.hideSoftInputFromWindow(windowToken, 0);
        WDLog.getLog().debug(this.getClass(), "closed keyboard with success "+((success==true)?"Y":"N"));
    }


    /**
     * Returns null if either argument is null or if uncommitted trailing text is not a valid
     * email. Otherwise it returns three lists: users, groups and active-directory groups. A valid
     * trailing email becomes the first user.
     */
    public List<List<String>> getAddresses(SimpleSpanTokenizer simpleSpanTokenizer,
                                           MultiAutoCompleteTextView mactvTo) {

        if (simpleSpanTokenizer == null || mactvTo == null)
            return null;

        String emailToBeSent = null;
        if (simpleSpanTokenizer.hasTextAtEnd()) {
            String text = simpleSpanTokenizer
                    .getTrailingText();
            if (EmailChipTextWatcher.isValidEmail(text)) {
                emailToBeSent = text;
            } else
                return null;
        }

        BaseChipTextWatcher.ClickSpan[] spans = mactvTo.getText().getSpans(0,
                mactvTo.getText().length(),
                BaseChipTextWatcher.ClickSpan.class);

        List<String> users = new ArrayList<String>();
        if (emailToBeSent != null)
            users.add(emailToBeSent);
        List<String> groups = new ArrayList<String>();
        List<String> activeDirectoryGroups = new ArrayList<String>();

        for (BaseChipTextWatcher.ClickSpan span : spans) {

            String activeDirectoryAddress=null;
            // Spans marked as going to all groups start with their email as the active-directory
            // address. Other spans start with their active-directory group, which may be null.
            if (span.isToAllGourps()) {
                activeDirectoryAddress = span.getEmail();
            } else {
                activeDirectoryAddress = span.getActiveDirectoryGroup();
            }
            // An email of the form "Name <addr>" overrides that with "addr": the text is cut from
            // "<" and both brackets are removed. A "<" at index 0 does not count.
            if (span.getEmail().indexOf("<") > 0
                    && span.getEmail().indexOf(">") > 0)
                activeDirectoryAddress = span.getEmail()
                        .substring(span.getEmail().indexOf("<"))
                        .replace("<", "").replace(">", "");

            // Exchange distribution lists and ordinary groups go to groups by their raw email. Any
            // span left with an active-directory address, including every "Name <addr>" span that
            // is not a group, goes to active-directory groups. Only the rest become users.
            if ((span.isExchange() && span.isDistrubutionList())
                    || (span.isGroup() && !span.isToAllGourps())) {
                groups.add(span.getEmail());
            } else if (activeDirectoryAddress != null) {
                activeDirectoryGroups.add(activeDirectoryAddress);
            } else {
                users.add(span.getEmail());
            }
        }
        List<List<String>> result = new ArrayList<List<String>>();
        result.add(users);
        result.add(groups);
        result.add(activeDirectoryGroups);

        return result;
    }

    /**
     * Focuses the To field on the UI thread, then types a space and a delete on a worker thread.
     * The text ends unchanged, but each key passes through the field.
     */
    public void setFocus() {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                // Try to prompt the user to enter the address by giving the
                // To text box the focus
                mToAutoComplete.setFocusable(true);
                mToAutoComplete.requestFocus();
                mToAutoComplete.setCursorVisible(true);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    // Instrumentation key injection must not run on the main thread, which is why
                    // this is in doInBackground. Any failure is swallowed, and the focus change
                    // from onPreExecute remains.
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
                    Thread.sleep(20);
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                    Thread.sleep(20);
                } catch (Exception e) {

                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nothing to reload, because the content is set once in init.
     */
    @Override
    public void refreshContent() {
    }
}
