/*
 * Adds users, distribution lists and Active Directory groups as members of a group, and users as
 * managers, using a group name and room id passed as intent extras. Two EnterEmailFragment
 * instances collect the addresses. Their chip callbacks turn the share button on or off, and the
 * managers fragment is hidden when managers can't be added. Pressing share runs JSONParse. Its
 * onPreExecute copies the entered addresses on the UI thread and shows a blocking spinner.
 * doInBackground first fetches the group's info and stops if any entered address is already in it,
 * then sends all members and managers in one addMembersToGroup request. onPostExecute closes the
 * screen, or stays open with a toast when a member already exists.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.AddMemberToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.MembersJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.RoomEntityJson;

import java.util.ArrayList;
import java.util.List;

public class PermittedGroupAddMemberActivity extends
		AbstractBaseRoboSherlockFragmentActivity implements
		AutoCompleteBaseAdapter.IDataLoaded, IButtonEnabler, EnterEmailFragment.IListPopUpHolder {

    protected Button mCancelButton;
    protected Button mShareButton;

    /**
     * Set by adapterDataLoaded once any autocomplete adapter reports its data.
     */
    protected boolean mListDataLoaded = false;
    /**
     * True when the server reports a GROUP_MANAGERS value.
     */
    private boolean mSupportGroupManagers = false;

    protected HelpAddUserDialog mListPopup;
	private Account mAccount;
	private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    private String mGroupName;
    private Integer mRoomId;
    /**
     * Read from the only_group_manager extra; when true the managers section is hidden.
     */
    private boolean mIsOnlyGroupManager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.permitted_group_add_member_layout);
		TextView mGroupNameView = (TextView) findViewById(R.id.group_name);


		mAccount = ValnoRoAccountManager.getActiveAccount(this);
		
            final Intent intent = getIntent();
            if (intent.getExtras() == null) {
                finish();
                return;
            }
		mGroupName = intent.getExtras().getString("title");
        // Bundle.getInt returns 0 when room_id is absent, so a missing extra yields room 0, not
        // null.
        mRoomId = intent.getExtras().getInt("room_id");
		mIsOnlyGroupManager = intent.getExtras().getBoolean("only_group_manager");
        mGroupNameView.setText(mGroupName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.add_permitted_group_member);

		LinearLayout addManagerLayout = (LinearLayout) findViewById(R.id.add_managers_layout);
        mSupportGroupManagers = ServerDependentValues.getValue(
                ServerDependentValues.Value.GROUP_MANAGERS) != null;
		// The Administrators group is matched case-insensitively and never gets the managers
		// section.
		boolean isAdmins = mGroupName.equalsIgnoreCase("Administrators");
		if (!mSupportGroupManagers || mIsOnlyGroupManager || isAdmins)
        {
            addManagerLayout.setVisibility(View.GONE);
        }
        else
        {
            final EnterEmailFragment managersEmailFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            managersEmailFragment.setHint(getString(R.string.add_permitted_group_add_email_addresses));
            // Managers may only be users, matching onPreExecute, which reads just the users list
            // from this fragment.
            managersEmailFragment.setUsersOnly(true);
        }

        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShareButton = (Button) findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                new JSONParse().execute();
            }

        });

        final EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        enterEmailFragment.setHint(getString(R.string.add_permitted_group_add_members));

        enterEmailFragment.setFocus();

	}

	@Override
	public void adapterDataLoaded(int adapterId) {
		// The adapter id is used as the id of the fragment that owns the adapter.
		EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(adapterId);
		if (enterEmailFragment != null && enterEmailFragment.isInLayout())
		{
			enterEmailFragment.mListDataLoaded = true;
		}
		mListDataLoaded = true;
		
	}

	protected boolean dataFilledOut(int viewId) {
		EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(viewId);
		List<List<String>> addresses = null;
		if (enterEmailFragment != null && enterEmailFragment.isInLayout())
		{
			addresses = enterEmailFragment.getAddresses();
		}
		// getAddresses is expected to return at least three lists: users, distribution lists, then
		// Active Directory groups. Any non-empty list counts as filled.
		if (addresses != null && (addresses.get(0).size() > 0 || addresses.get(1).size() > 0 || addresses.get(2).size() > 0))
		{
			
			return true;
		}
		return false;
	}



	
	protected void hideKeyboard(IBinder binder, Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(INPUT_METHOD_SERVICE);
		boolean b = inputManager.hideSoftInputFromWindow(binder, 0);
		// The return value tells whether the keyboard was actually hidden, and it is logged as Y
		// or N.
		WDLog.getLog().debug(getClass(),"closed keyboard with success " + (b?"Y":"N"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without sending anything.
		finish();
	}

    @Override
    public void chipAdded() {
        // Any added chip is enough to allow sending.
        mShareButton.setEnabled(true);
    }

    @Override
    public void chipRemoved() {
        // Sending is disabled only when both the members and managers fields are empty.
        if (!dataFilledOut(R.id.enter_mail_fragment) && !dataFilledOut(R.id.enter_managers_mail_fragment))
        {
            mShareButton.setEnabled(false);
        }
    }

    @Override
    public void chipsCorrupted() {
        // A corrupted chip disables sending even when other valid chips remain.
        mShareButton.setEnabled(false);
    }

    /*
     * List Popup
     */
    @Override
    public HelpAddUserDialog getListPopUp() {
        return mListPopup;
    }

    @Override
    public void setListPopUp(HelpAddUserDialog listPopup) {
        this.mListPopup = listPopup;
    }

    @Override
    public List<String> getCurrentEmailList(int emailsList) {
        EnterEmailFragment fragment = (EnterEmailFragment)getFragmentManager().findFragmentById(emailsList);
        // The id must name an EnterEmailFragment present in this layout.
        return fragment.getCurrentEmails();
    }

    @Override
    public void refreshContent() {

    }

    /**
	 * Async Task that adds the entered members and managers to the group
	 **/
	private class JSONParse extends AsyncTask<String, String, Boolean> {

		private ProgressDialog mSpinner;
		/**
		 * Stays null, as do the other two member lists, when the members fragment is not in the
		 * layout; doInBackground then returns false. The managers list starts empty, never null.
		 */
		List<String> emailAddresses;
        List<String> groupManagersEmailAddresses = new ArrayList<String>();
        List<String> distributionListAddresses;
        List<String> activeDirectoryGroupListAddresses;
        /**
         * -1 means no SDK error code was received.
         */
        private int nErrorCode = -1;
        /**
         * Set by checkIfMembersAlreadyExist and chooses between finishing and the already-exists
         * toast in onPostExecute.
         */
        private boolean mHasMember = false;
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_mail_fragment);
			List<List<String>> addresses = null;
			if (enterEmailFragment != null && enterEmailFragment.isInLayout())
			{
				addresses = enterEmailFragment.getAddresses();
			}
			if (addresses != null)
            {
                emailAddresses = new ArrayList<String>();
                distributionListAddresses = new ArrayList<String>();
                activeDirectoryGroupListAddresses = new ArrayList<String>();

                // The lists are copied so later edits in the fragment don't change what is sent.
                emailAddresses.addAll(addresses.get(0));
                distributionListAddresses.addAll(addresses.get(1));
                activeDirectoryGroupListAddresses.addAll(addresses.get(2));
            }

            final EnterEmailFragment managersFragment = (EnterEmailFragment)getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            addresses = null;
            if (managersFragment != null && managersFragment.isInLayout())
            {
                addresses = managersFragment.getAddresses();
            }
            if (addresses != null)
            {
                groupManagersEmailAddresses.addAll(addresses.get(0));
            }

			mSpinner = new ProgressDialog(PermittedGroupAddMemberActivity.this);
            String title = PermittedGroupAddMemberActivity.this.getResources().getString(R.string.adding_group_members);
			mSpinner.setTitle(title);
			mSpinner.setMessage("");
			mSpinner.setIndeterminate(true);
			// Not cancelable, so the user can't act on the screen until the request ends.
			mSpinner.setCancelable(false);
			mSpinner.show();

		}

		@Override
		protected Boolean doInBackground(String... args) {
            // && binds tighter than ||, so the last clause is true only when all four lists are
            // empty. Entering nothing returns false, and onPostExecute then simply finishes.
            if (emailAddresses == null ||
                distributionListAddresses == null ||
                activeDirectoryGroupListAddresses == null ||

                groupManagersEmailAddresses == null ||
                emailAddresses.size() <= 0 && distributionListAddresses.size() <=0 &&
                        activeDirectoryGroupListAddresses.size() <= 0
                && groupManagersEmailAddresses.size() <= 0)
			{
				return false;
			}
			
			ValnoRoApiManager apiManager = ValnoRoComponentManager
					.getValnoRoApiManager(PermittedGroupAddMemberActivity.this,
							mAccount);
			//Check if one of the users are in the group already
            checkIfMembersAlreadyExist(apiManager, emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, groupManagersEmailAddresses);
            // One address already in the group aborts the whole request; nothing is added.
            if(mHasMember){
                return false;
            }
            //Try to add the users/distribution list to group
			AddMembersToGroupWithGroupJson json = new AddMembersToGroupWithGroupJson();
            json.setRoomId(mRoomId);
			json.setGroupName(mGroupName);
            List<AddMemberToGroupJson> membersList = new ArrayList<AddMemberToGroupJson>();

            for (String currentEmail : emailAddresses) {
                addMemberToGroup(membersList, currentEmail, EntityType.USER);
            }

            for (String currentEmail : distributionListAddresses) {
                addMemberToGroup(membersList, currentEmail, EntityType.DISTRIBUTION_LIST);
            }

            for (String currentEmail : activeDirectoryGroupListAddresses) {
                addMemberToGroup(membersList, currentEmail, EntityType.ACTIVE_DIRECTORY_GROUP);
            }

            json.setMembersList(membersList);


            List<AddMemberToGroupJson> managersList = new ArrayList<AddMemberToGroupJson>();

            if (groupManagersEmailAddresses != null) {
                for(String currentEmail : groupManagersEmailAddresses) {
                   addMemberToGroup(managersList,currentEmail, EntityType.USER);
                }

                // The managers list is set even when empty.
                json.setManagersList(managersList);
            }



            try {
                // Success means no exception; the call's result is not read.
                apiManager.getWebOnlyApiClient().addMembersToGroup(json);
			}catch (ValnoroSDKException e) {
                // The SDK error code is kept so onPostExecute can show the admin-group message.
                nErrorCode = e.getErrorCode();
                WDLog.getLog().printStackTrace(e);
				return false;
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
				return false;
			}

			return true;
		}

        /**
         * Checks manager addresses first, then users, Active Directory groups and distribution
         * lists, and stops at the first match with mHasMember true. Any exception is only logged
         * and leaves mHasMember unchanged, false on a fresh task, so the add request still goes
         * ahead.
         */
        private void checkIfMembersAlreadyExist(ValnoRoApiManager apiManager, List<String> users, List<String> distributionListAddresses, List<String> groupListAddresses, List<String> managersEmailAddresses) {
            try {
                GetGroupInfoJson json = new GetGroupInfoJson();
                json.setRoomId(mRoomId);
                json.setGroupName(mGroupName);
                RoomEntityJson groupInfo = apiManager.getWebOnlyApiClient().getGroupInfo(json);
                mHasMember = false;

                if (groupInfo != null) {
                    MembersJson members = groupInfo.getMembers();
                    MembersJson managers = groupInfo.getManagers();

                    if (managersEmailAddresses.size()>0) {
                        for (String curMemberAddress : managersEmailAddresses) {
                            //Check if member found in group list or in managers list
                            if (managers != null && managers.getUserMembers() != null && managers.getUserMembers().contains(curMemberAddress)) {
                                mHasMember = true;
                                break;
                            }
                            if (members != null && members.getUserMembers() != null)
                            {
                                if (members.getUserMembers().contains(curMemberAddress)) {
                                    mHasMember = true;
                                    break;
                                }
                            }

                        }
                    }

                    if (mHasMember)
                    {
                        return;
                    }

                    if (members != null && members.getUserMembers() != null && users.size()>0) {
                        for (String curUser : users) {

                            if (members.getUserMembers().contains(curUser)) {
                                mHasMember = true;
                                break;
                            }
                        }
                    }

                    if (mHasMember)
                    {
                        return;
                    }

                    // Entered group values are matched against the member groups' GUIDs, not their
                    // names.
                    if (members != null && members.getActiveDirectoryGroupsMembersGuids() != null
                            && groupListAddresses.size()>0) {
                        for (String curUserGroup : groupListAddresses) {
                            if (members.getActiveDirectoryGroupsMembersGuids()
                                    .contains(curUserGroup)) {
                                mHasMember = true;
                                break;
                            }
                        }
                    }

                    if (mHasMember)
                    {
                        return;
                    }

                    if (members != null && members.getDistributionListMembers() != null
                            && distributionListAddresses.size()>0) {
                        for (String curDistributionList : distributionListAddresses) {
                            if (members.getDistributionListMembers()
                                    .contains(curDistributionList)) {
                                mHasMember = true;
                                break;
                            }
                        }
                    }

                    if (mHasMember)
                    {
                        return;
                    }
                }
            }  catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        /**
         * Wraps the address and entity type in an entity and appends it; no duplicate check is
         * made here.
         */
        private void addMemberToGroup(List<AddMemberToGroupJson> membersList, String currentEmail, EntityType entityType) {
            AddMemberToGroupJson member = new AddMemberToGroupJson();
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(currentEmail);
            entity.setEntityType(entityType);
            member.setEntity(entity);
            membersList.add(member);
        }

        @Override
		protected void onPostExecute(Boolean success) {
			// The spinner is dismissed first so it never stays up over a toast or a closed screen.
			mSpinner.dismiss();
			super.onPostExecute(success);
            // On success, and on any failure without an existing member, the screen closes. Only
            // the admin-group error code shows a toast first. With an existing member the screen
            // stays open so the entries can be edited.
            if (!mHasMember)
            {
                if (Boolean.FALSE.equals(success) && nErrorCode == ErrorCodes.DROPBOX_UNABLE_TO_ADD_MEMBERS_TO_ADMIN_GROUP)
                {
                    Toast.makeText(PermittedGroupAddMemberActivity.this, R.string.dropbox_unable_to_add_members_to_admin_group, Toast.LENGTH_LONG).show();
                }
                finish();
            }
            else
            {
                Toast.makeText(PermittedGroupAddMemberActivity.this, R.string.member_already_exist, Toast.LENGTH_LONG).show();
            }

		}
		
	}

}
