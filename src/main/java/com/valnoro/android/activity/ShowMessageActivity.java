/*
 * Displays an invitation message, with its subject, body and the workspace, folder or document it
 * concerns, plus a button that opens the message's link through LaunchActivity. getExtras loads
 * the InvitationMessagesInfoJson extra and the workspace's info from the API client, and init
 * closes the screen if either is missing or the call fails. The message's object type string
 * chooses the title, icon and button label, and unknown types are treated as a workspace. Back and
 * Up start LaunchActivity first when the app has a single task.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.databinding.ShowMessageActivityBinding;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.HashSet;
import java.util.List;

public class ShowMessageActivity extends AbstractBaseRoboSherlockFragmentActivity {

	public static final String EXTRA_INVITATION_MESSAGE_INFO_JSON = "extra_json_info";
	private InvitationMessagesInfoJson mInfoJson;
	private Account mAccount;
	private WorkspaceInfoJson mWorkspaceInfo;
	private ShowMessageActivityBinding mBinding;

	/**
	 * NEW_TASK allows starting from a non-activity context; CLEAR_TOP drops any activities above
	 * an existing instance of this one in the task.
	 */
	public static Intent getActivityIntent(Context context, InvitationMessagesInfoJson infoJson) {
		Intent intent = new Intent(context, ShowMessageActivity.class);
		intent.putExtra(ShowMessageActivity.EXTRA_INVITATION_MESSAGE_INFO_JSON, infoJson);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
        setContentView(R.layout.show_message_activity);
		mAccount = ValnoRoAccountManager.getActiveAccount(this);
		setTitle(R.string.permission_message);
		if(!getExtras()){
			finish();
			return;
		}

		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
        // mBinding must be assigned here, before setTitleAndIcon and displayMessageInfo, which
        // reach every view through it.
        mBinding = DataBindingUtil.setContentView(this, R.layout.show_message_activity);
		setTitleAndIcon();
		displayMessageInfo();
		mBinding.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mBinding.btnGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The message's link is passed as the intent data for LaunchActivity to handle,
				// and this screen then closes.
				final String link = mInfoJson.getLink();
				final Intent intent = new Intent(ShowMessageActivity.this, LaunchActivity.class);
				intent.setData(Uri.parse(link));
				startActivity(intent);
				finish();
			}
		});
	}

	private Boolean getExtras() {
		final Bundle extras = getIntent().getExtras();
		if (null == extras) {
			WDLog.getLog().debug(getClass(), "Missing extras.");
			return false;
		}

		mInfoJson = (InvitationMessagesInfoJson) extras.get(EXTRA_INVITATION_MESSAGE_INFO_JSON);

		if (null == mInfoJson) {
			return false;
		}

		// The workspace is looked up by the message's uuid because setTitleAndIcon needs its name
		// and id. A ValnoroSDKException is logged and makes init finish the activity.
		final String workspaceId = mInfoJson.getWorkspaceUuid();
		try {
			mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getWebAndCacheApiClient().getWorkspaceInfo(workspaceId);
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
			return false;
		}

		return true;
	}

	public enum JSONObjectType {
		WORKSPACE,
		FOLDER,
		DOCUMENT,
	}

	/**
	 * Maps the message's object type to the enum, and unmatched strings fall to WORKSPACE. An
	 * unrecognised type therefore shows the workspace title, icon and button label. A null object
	 * type throws NullPointerException in the string switch.
	 */
	private JSONObjectType getJSONObjectType() {
		JSONObjectType jsonObjectType;
		final String objectType = mInfoJson.getObjectType();
		switch (objectType) {
			case "FOLDER_INVITATION_MESSAGE":
				jsonObjectType = JSONObjectType.FOLDER;
				break;
			case "DOCUMENT_INVITATION_MESSAGE":
				jsonObjectType = JSONObjectType.DOCUMENT;
				break;
			case "WORKSPACE_INVITATION_MESSAGE":
			default:
				jsonObjectType = JSONObjectType.WORKSPACE;
		}

		return jsonObjectType;
	}

	private String getGotoBtnText() {
		String gotoBtnText;

		final JSONObjectType jsonObjectType = getJSONObjectType();
		switch (jsonObjectType) {
			case FOLDER:
				gotoBtnText = getText(R.string.open_containing_folder).toString();
				break;
			case DOCUMENT:
				gotoBtnText = getText(R.string.show_message_activity_go_to_file).toString();
				break;
			case WORKSPACE:
			default:
				gotoBtnText = getText(R.string.show_message_activity_go_to_workspace).toString();
		}

		return gotoBtnText;
	}

	private void setTitleAndIcon() {
		final JSONObjectType jsonObjectType = getJSONObjectType();
		if (jsonObjectType == JSONObjectType.WORKSPACE) {
			mBinding.tvFileName.setText(mWorkspaceInfo.getName());
			mBinding.iconPh.setVisibility(View.VISIBLE);
			mBinding.ivFileIcon.setVisibility(View.GONE);
			ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), mBinding.iconPh, mAccount, this);
		} else {
			// Folders show a fixed folder icon: not inherited, role "ADMINS", no capabilities.
			// Documents take their icon from the object name's extension.
			final Boolean isFolder = jsonObjectType == JSONObjectType.FOLDER ? true : false;
			final String objectName = mInfoJson.getObjectName();
			mBinding.tvFileName.setText(objectName);
			if (isFolder) {
				mBinding.iconPh.setVisibility(View.VISIBLE);
				mBinding.ivFileIcon.setVisibility(View.GONE);
				ValnoroUtils.SetFolderIconResource(this, mBinding.iconPh, false, "ADMINS", new HashSet<String>(), false, false);
			} else {
				int resourceIDFromFileName = ValnoroUtils.getIconResourceIDFromFileName(this, objectName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
				mBinding.ivFileIcon.setImageResource(resourceIDFromFileName);
			}
		}
	}

	private void displayMessageInfo() {
		mBinding.tvSubject.setText(mInfoJson.getSubject());
		mBinding.tvBody.setText(mInfoJson.getMessage());
		mBinding.btnGoto.setText(getGotoBtnText());
	}

	@Override
	public void refreshContent() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			handleBack();
			finish();
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		handleBack();
		super.onBackPressed();
	}

	private void handleBack() {
		// getAppTasks exists only from Lollipop on. On older versions the flag stays false and
		// back behaves normally.
		boolean isSingleHistoryItem = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			final List<ActivityManager.AppTask> appTasks = am.getAppTasks();
			if (appTasks.size() == 1) {
				isSingleHistoryItem = true;
			}
		}

		// Last task of the app: go back to the launcher screen instead of leaving the app
		if (isSingleHistoryItem) {
			final Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}
	}
}
