/*
 * Settings screen that rebuilds its whole layout on every resume from shared preferences, account
 * state and cached server data, then attaches a click handler to each control. Storage limit,
 * Wi-Fi-only, pause caching, vibration and sound choices are written straight to shared
 * preferences. Passcode and fingerprint changes go through PINLockActivity and are reconciled in
 * onActivityResult. Notification toggles combine the OS-level permission, a local
 * show_notifications flag and per-type device settings, which are read and pushed through the API
 * clients on background threads. A preference listener active from onCreate to onDestroy refreshes
 * labels, network events enable or disable the pause control, and cache wiping runs in a
 * background task that ends by broadcasting a cache-wipe event.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.log.GDLogManager;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBasePreferenceActivity;
import com.valnoro.android.adapter.AccountListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.dialog.ConfirmSignoutDialog;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.good.GDUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the preference listener to react to keys written by its own handlers and
 * GDStateListener, whose callbacks all do nothing here; network events arrive through
 * onValnoRoEventOccurred.
 */
public class ValnoroPreferencesActivity extends AbstractBasePreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		GDStateListener {
	
	/**
	 * Passcode on/off switch; its checked state decides whether the change-passcode entry and the
	 * fingerprint switch are shown and enabled.
	 */
	private Switch mUsePassCodePreference;
	private Switch mUseFingerprintPreference;
	private Switch mWifiOnlyPreference;
	private TextView mSetPassCodePreference;
	private TextView helpButton;
	private TextView qsgButton;
	private TextView privacyPolicyButton;
	private TextView supportButton;
	private TextView newInThisVersionButton;
	private TextView signOutButton;
	private TextView tosButton;
	private TextView mPauseSetting;
    private TextView mWhatisNewButton;
    private TextView clearCacheButton;
	/**
	 * Works in megabytes: the max is the total storage size and the progress is the limit chosen
	 * by the user.
	 */
	private SeekBar mStorageLimitSeekbar;
	private TextView mStorageLimitText;
	private Switch mShowNotifications;
	private AccountListAdapter mAccountListAdapter;
	private ListView mAccountsList;
    private TextView mAddAccount;
    private TextView mAppVersion;
    private TextView mServerVersion;
    private TextView mGDVersionTitle;
    private TextView mGDVersion;
    private TextView mUploadLogs;
    private TextView mChangePhoneSettings;
    private LinearLayout mNotificationSoundLayout;
    private TextView mNotificationSelectedSound;
    private Switch mNotificationsVibrate;
    private LinearLayout mAdvancedNotifications;
    private Switch mNotificationsMentions;
    private Switch mNotificationsComments;
    private Switch mNotificationsNewShared;
    private Switch mNotificationsEditShared;
    private Switch mNotificationsRequests;

	/**
	 * Assigned only when more than one active account exists at sign-out time.
	 */
	private ConfirmSignoutDialog mConfirmSignoutDialog = null;
	private static final int MBOFFSET = 1024 * 1024;
	/**
	 * Created in onCreate, which runs on the main thread, so posts from enablePauseSetting reach
	 * the views on that thread whatever thread delivered the network event.
	 */
	private Handler mEventHandler;

    /**
     * Sets up the session and the preference listener only; the layout is built by rebuildUI from
     * onResume, not here.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Only when GDUtils.isFenveRaApp reports true is the activity registered with GDAndroid;
        // the version rows and log upload in rebuildUI use the same check.
        if (GDUtils.isFenveRaApp(this)){
            GDAndroid.getInstance().activityInit(this);
        }

		mEventHandler = new Handler();
		// Registered on the application-context preferences and removed in onDestroy on the same
		// object, so the listener stays active exactly as long as this activity exists.
		ValnoroSDKUtils.getSharedPreferences(getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this); 
	}
	
	/**
	 * Inflates the layout afresh and re-reads every value, replacing all view fields and
	 * listeners. Because onResume calls it, changes made in PINLockActivity, system settings or
	 * other screens show up when the user returns.
	 */
	private void rebuildUI(){
		setContentView(R.layout.preferences_layout);

		mUsePassCodePreference = (Switch) findViewById(R.id.use_passcode);
		mSetPassCodePreference = (TextView) findViewById(R.id.set_passcode);
		mUseFingerprintPreference = (Switch) findViewById(R.id.use_fingerprint);

		helpButton = (TextView) findViewById(R.id.show_help);
		newInThisVersionButton = (TextView) findViewById(R.id.new_in_this_version);
		qsgButton = (TextView) findViewById(R.id.show_qsg);
		supportButton = (TextView) findViewById(R.id.drawer_support_btn);
		privacyPolicyButton = (TextView) findViewById(R.id.privacy_policy);
		tosButton = (TextView) findViewById(R.id.terms_of_service);
		mPauseSetting = (TextView) findViewById(R.id.setting_pause_caching);
		mWhatisNewButton = (TextView) findViewById(R.id.show_what_is_new);
		clearCacheButton = (TextView) findViewById(R.id.clear_offline_cache);
		
		mStorageLimitSeekbar = (SeekBar) findViewById(R.id.storage_size_for_valnoro);
		mStorageLimitText = (TextView) findViewById(R.id.storage_size_for_valnoro_text);
		mStorageLimitSeekbar.setMax(0);
		// The seek bar max becomes the total storage size in MB, and the stored user limit is read
		// by StorageUtils with that max passed in; the label shows the same number as text.
		int free = (int) StorageUtils.convertToMB(CacheStorageUtils
								.getTotalStorageSize(this));
		mStorageLimitSeekbar.setMax(free);
		int progress = (int) StorageUtils.getStorageLimitSetByUser(this, free);
		mStorageLimitSeekbar.setProgress(progress);
		mStorageLimitText
				.setText(CacheStorageUtils.getMBSizeInString(progress));
		mStorageLimitSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Clamps the limit so it never drops below what the app already uses: with 300 MB
				// already cached, dragging to 120 snaps the bar back to 300 and stores 300.
				int appUsedMemory = (int) StorageUtils.convertToMB(CacheStorageUtils
								.getAppUsedMemorySize(ValnoroPreferencesActivity.this));
				if (progress < appUsedMemory) {
					seekBar.setProgress(appUsedMemory);
					progress = appUsedMemory;
				}
				// Committed on every progress change, so storage_size_for_valnoro always matches
				// the bar; the nested callback caused by setProgress above stores the same clamped
				// value again.
				SharedPreferences.Editor editor = ValnoroSDKUtils
						.getSharedPreferences(ValnoroPreferencesActivity.this).edit();
				editor.putInt("storage_size_for_valnoro", progress);
				editor.commit();
				mStorageLimitText.setText(CacheStorageUtils
						.getMBSizeInString(progress));
				// Each change asks the active account's background manager to run caching now, so
				// the new limit is applied without waiting for the next scheduled run.
				BackgroundUpdateManager manager = BackgroundUpdateManager
						.getBackgroundUpdateManager(
								ValnoroPreferencesActivity.this,
								ValnoRoAccountManager
										.getActiveAccount(ValnoroPreferencesActivity.this),
								null);
				manager.cacheNow();

			}
		});
		mShowNotifications = (Switch) findViewById(R.id.show_notifications);
        mAppVersion = (TextView) findViewById(R.id.version_number);
        // Falls back to empty text if the package cannot be looked up.
        try {
             mAppVersion.setText(getPackageManager().getPackageInfo(getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            mAppVersion.setText("");
        }

        mServerVersion = (TextView) findViewById(R.id.server_version_number);
        // Shows the cached server version followed by its build in parentheses, for example 7.2
        // (1034); stays empty when no server version has been cached yet.
        if (ServerDependentValues.getServerVersion() != null){
            mServerVersion.setText(ServerDependentValues.getServerVersion().getServerVersion() + " (" + ServerDependentValues.getServerVersion().getBuildNumber() + ")");
        }else{
            mServerVersion.setText("");
        }

        // GD version number
        if (GDUtils.isFenveRaApp(this)){
            mGDVersion = (TextView) findViewById(R.id.gd_sdk_version);
            mGDVersionTitle = (TextView) findViewById(R.id.gd_sdk_version_number);
            mGDVersion.setVisibility(View.VISIBLE);
            mGDVersionTitle.setVisibility(View.VISIBLE);
            mGDVersionTitle.setText(getText(R.string.gd_sdk_version) + " " + getText(R.string.version).toString());
            mGDVersion.setText(GDAndroid.getVersion());

            // Log upload is offered only in this branch; the toast confirms only that the upload
            // was started, not that it finished.
            mUploadLogs = (TextView) findViewById(R.id.gd_upload_logs);
            mUploadLogs.setVisibility(View.VISIBLE);
            mUploadLogs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GDLogManager.getInstance().startUpload();
                    Toast.makeText(ValnoroPreferencesActivity.this, getString(R.string.gd_uploading_logs), Toast.LENGTH_LONG).show();
                }
            });
        }

		// Server enforcement wins: the switch is forced on and disabled, so the click listener
		// below is never attached to it.
		if (ValnoRoAccountManager.isPasscodeEnforced(this)) {
			// passcode was enforced by the server
			mUsePassCodePreference.setChecked(true);
			mUsePassCodePreference.setEnabled(false);
		} else if (PasscodeHelper.isPasscodeSet(this)) {
			// user had set passcode on the past
			mUsePassCodePreference.setChecked(true);
		}

        // Fingerprint is shown as on only when the passcode switch is on and PINLockActivity
        // reports that fingerprint use was chosen.
        if  (mUsePassCodePreference.isChecked() && PINLockActivity.isUseFingerprint(this)) {
            mUseFingerprintPreference.setChecked(true);
        }

		// check if passcode related fields visibility should be changed
		setPasscodeRelatedFields();


		// A listener is attached only while the switch is enabled, which means the server does not
		// enforce the passcode.
		if (mUsePassCodePreference != null && mUsePassCodePreference.isEnabled()) {
			mUsePassCodePreference
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The click has already toggled the switch, so isChecked is the
                            // requested state. On with no passcode yet starts initial setup; on
                            // with a passcode already set does nothing; off starts verification
                            // before removal. The final state is settled in onActivityResult.
                            if (mUsePassCodePreference.isChecked()) {
                                // create
                                if (!PasscodeHelper
                                        .isPasscodeSet(ValnoroPreferencesActivity.this)) {
                                    // start passcode creation
                                    boolean change = false;
                                    PINLockActivity
                                            .startActivityForResult(
                                                    ValnoroPreferencesActivity.this,
                                                    PINLockActivity.PIN_INITIAL_SET,
                                                    change);
                                }
                            } else {
                                // start passcode verification
                                PINLockActivity
                                        .startActivityForResult(
                                                ValnoroPreferencesActivity.this,
                                                PINLockActivity.PIN_REMOVE,
                                                false);
                            }
                            // Visibility follows the switch at once, before the PIN screen
                            // returns.
                            setPasscodeRelatedFields();
                        }
                    });
		}

		if (mUseFingerprintPreference != null) {
            mUseFingerprintPreference
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Turning fingerprint on first goes through PIN validation in
                            // PINLockActivity. Turning it off clears the stored choice directly,
                            // without asking for the PIN.
                            if (mUseFingerprintPreference.isChecked()) {
                                PINLockActivity.startActivityForResult(
                                        ValnoroPreferencesActivity.this,
                                        PINLockActivity.PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT,
                                        false);
                            } else {
                              PINLockActivity.clearUseFingerprint(ValnoroPreferencesActivity.this);
                            }
                        }
                    });

        }

		// Changing the passcode always goes through PINLockActivity in PIN_CHANGE mode; this entry
		// is only visible while the passcode switch is on.
		mSetPassCodePreference
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PINLockActivity.startActivityForResult(
                                ValnoroPreferencesActivity.this,
                                PINLockActivity.PIN_CHANGE, false);
                    }
                });

		if(helpButton != null) {
			helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The {lang} placeholder in the help link is replaced with the device language
                    // code, such as en or fr, before the link opens in BrowserActivity.
                    String url = getString(R.string.help_link);
                    url = url.replace("{lang}", Locale.getDefault().getLanguage());

                    Intent intent = new Intent(ValnoroPreferencesActivity.this, BrowserActivity.class);
                    intent.putExtra("file_path", url);
                    startActivity(intent);
                }
            });
		}

        if (newInThisVersionButton != null) {
            newInThisVersionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores a fixed value under what_is_new_version and resets the navigation
                    // selection, then restarts at the main screen. finish() keeps Back from
                    // returning to settings.
                    SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this);
                    String version = "abcde";
                    preferences.edit().putString("what_is_new_version", version).commit();
                    NavigationListAdapter.resetItemSelected();
                    // HomePageActivity is used when the server provides a HOME value, otherwise
                    // WorkspaceListActivity.
                    Class mainActivity = ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null ?
                            HomePageActivity.class : WorkspaceListActivity.class;
                    Intent intent = new Intent(ValnoroPreferencesActivity.this, mainActivity);
                    startActivity(intent);
                    finish();
                }
            });
        }

		if(qsgButton != null) {
			qsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ValnoroPreferencesActivity.this, BrowserActivity.class);
                    String url = null;
                    try {
                        // The guide link comes only from cached user data, with no network call;
                        // an SDK error leaves url null.
                        url = ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this, getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient().getUserData().getOrganizationSubdomainCustomization().getQuickStartGuideLink();
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    // A link that is present but malformed is replaced with the default from
                    // ValnoroSDKUtils; a null url is passed on unchanged.
                    if(url != null) {
                        try {
                            new URL(url);
                        } catch (MalformedURLException e) {
                            url = ValnoroSDKUtils.getQSGLink(ValnoroPreferencesActivity.this);
                        }
                    }
                    intent.putExtra("file_path", url);
                    startActivity(intent);
                }
            });
		}

		if(supportButton != null) {
			supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The organization's contact link is tried only when the server provides
                    // SHOW_CONTRACT_MESSAGE_OR_LINK, the link's show flag is true and the link is
                    // non-empty. Any exception, including missing customization data, falls
                    // through to the email support handler.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SHOW_CONTRACT_MESSAGE_OR_LINK) != null) {
                        try {
                            UserDataJson userData = ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this, getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient().getUserData();
                            String supportLink = userData.getOrganizationSubdomainCustomization().getContactSupportLink();
                            boolean showSupportLink = Boolean.TRUE.equals(userData.getOrganizationSubdomainCustomization().getShowContactSupportLink());
                            if (showSupportLink && !TextUtils.isEmpty(supportLink)) {
                                Intent intent = new Intent(ValnoroPreferencesActivity.this, BrowserActivity.class);
                                intent.putExtra("file_path", supportLink);
                                startActivity(intent);
                                return;
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                   CommonMenuHandler.handleEmailSupport(ValnoroPreferencesActivity.this);
                }
            });
		}

        if(signOutButton != null) {
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signOutIfNeeded();
                }
            });
        }

		if(privacyPolicyButton != null) {
			privacyPolicyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The localized resource link is used first; the organization's cached privacy
                    // URL is used only when that resource is empty.
                    String url = getString(R.string.privacy_policy_link);
                    url = url.replace("{lang}", Locale.getDefault().getLanguage());
                    if (TextUtils.isEmpty(url)) {
                        try {
                            url = ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this, getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient().getUserData().getOrganizationSubdomainCustomization().getPrivacyPolicyUrl();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    Intent intent = new Intent(ValnoroPreferencesActivity.this, BrowserActivity.class);
                    intent.putExtra("file_path", url);
                    startActivity(intent);
                }
            });
		}

		if(tosButton != null) {
			tosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ValnoroSDKUtils.getTOSLink is used first, falling back to the cached
                    // organization URL when that is empty; an SDK error leaves the empty value in
                    // place.
                    String url = ValnoroSDKUtils.getTOSLink(ValnoroPreferencesActivity.this);
                    if (TextUtils.isEmpty(url)) {
                        try {
                            url = ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this, getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient().getUserData().getOrganizationSubdomainCustomization().getTermsAndConditionsUrl();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    Intent intent = new Intent(ValnoroPreferencesActivity.this, BrowserActivity.class);
                    intent.putExtra("file_path", url);
                    startActivity(intent);
                }
            });
		}
		
		if (mPauseSetting != null) {
			mPauseSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pause flag is stored per account through getAccountedPrefKey and flipped
                    // on each click. The write fires onSharedPreferenceChanged, which updates the
                    // button text through managePauseSetting.
                    boolean isPause = ValnoroSDKUtils
                            .getSharedPreferences(ValnoroPreferencesActivity.this).getBoolean(
                            ValnoRoAccountManager
                                    .getAccountedPrefKey(
                                            "setting_pause_caching",
                                            ValnoroPreferencesActivity.this),
                            false);

                    SharedPreferences.Editor editor = ValnoroSDKUtils
                            .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean(
                            ValnoRoAccountManager
                                    .getAccountedPrefKey(
                                            "setting_pause_caching",
                                            ValnoroPreferencesActivity.this),
                            !isPause);
                    editor.apply();

                    BackgroundUpdateManager manager = BackgroundUpdateManager
                            .getBackgroundUpdateManager(
                                    ValnoroPreferencesActivity.this,
                                    ValnoRoAccountManager.getActiveAccount(ValnoroPreferencesActivity.this),
                                    null);
                    // isPause holds the old value: if caching was running it is paused now, and if
                    // it was paused it is resumed.
                    if (!isPause){
                        manager.pauseCache();
                    }else{
                        manager.resumeCache();
                    }
                }
            });
		}

		if (mAddAccount != null) {
			mAddAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ValnoroPreferencesActivity.this,
                            LaunchActivity.class);
                    intent.putExtra("ADD_USER_ACCOUNT", true);
                    startActivity(intent);
                    finish();
                }
            });
		}

        if (mWhatisNewButton != null) {
            mWhatisNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the what's-new screen needs a data network; without one an error
                    // dialog is shown instead.
                    if (!NetworkHelper.isDataNetworkAvailable(ValnoroPreferencesActivity.this)) {
                        new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                                .setTitle(getString(R.string.composer_error_title))
                                .setMessage(getString(R.string.so_upload_after_upload_error))
                                .show();
                    } else {
                        Intent intent = new Intent(ValnoroPreferencesActivity.this,WhatIsNewActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // When the server supports embedded notifications, the per-type device settings are read
        // here through the synced-cache client. The result is reused further down to preset the
        // type switches.
        UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson = null;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null){
            try {
                DeviceTypeJson json = new DeviceTypeJson();
                json.setDeviceType("ANDROID");
                userDeviceNotificationTypeSettingsJson =
                        ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this, getValnoRoAPIClient().getAccount()).
                                getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(json);
                // Keeps the local flag in line with the server. If all six types are off while the
                // flag is on, or any type is on while the flag is off, show_notifications is
                // flipped. For example, all six false with the flag true turns the flag off.
                if (userDeviceNotificationTypeSettingsJson.getCommentMentioned() == false &&
                        userDeviceNotificationTypeSettingsJson.getCommentReplied() == false &&
                        userDeviceNotificationTypeSettingsJson.getSharedFile() == false &&
                        userDeviceNotificationTypeSettingsJson.getEditFile() == false &&
                        userDeviceNotificationTypeSettingsJson.getPendingPermissionRequest() == false &&
                        userDeviceNotificationTypeSettingsJson.getOtherNotifications() == false &&
                        NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this) == true){
                    changeGeneralNotificationsState();
                }else
                if ((userDeviceNotificationTypeSettingsJson.getCommentMentioned() ||
                        userDeviceNotificationTypeSettingsJson.getCommentReplied() ||
                        userDeviceNotificationTypeSettingsJson.getSharedFile() ||
                        userDeviceNotificationTypeSettingsJson.getEditFile() ||
                        userDeviceNotificationTypeSettingsJson.getPendingPermissionRequest() ||
                        userDeviceNotificationTypeSettingsJson.getOtherNotifications())&&
                        NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this) == false){
                    changeGeneralNotificationsState();
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        // Notifications count as enabled only when the OS allows them for the app and the local
        // flag is on; if either is off, the whole group starts disabled.
        boolean notificationIsEnabled;
        boolean isOsNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isOsNotificationEnabled == false ||
                NotificationUtils.isNotificationEnabled(this) == false) {
            notificationIsEnabled = false;
        } else {
            notificationIsEnabled = true;
        }

        // Looked up by the same id as mNotificationsVibrate below; these locals are captured by
        // the master-switch handlers.
        final Switch mNotificationsSwitch = (Switch) findViewById(R.id.notifications_vibrate);
        final TextView notificationSoundTitle = ((TextView) findViewById(R.id.notification_sound));
        final TextView notificationSoundSelected = ((TextView) findViewById(R.id.notification_selected_sound));

        mNotificationsMentions = (Switch) findViewById(R.id.show_notifications_mentions);
        mNotificationsComments = (Switch) findViewById(R.id.show_notifications_comments);
        mNotificationsNewShared = (Switch) findViewById(R.id.show_notifications_new_shared);
        mNotificationsEditShared = (Switch) findViewById(R.id.show_notifications_edit_shared);
        mNotificationsRequests = (Switch) findViewById(R.id.show_notifications_requests);

        // Disable buttons if settings are turned of at OS level
        mNotificationsSwitch.setTextColor(getResources().getColor(android.R.color.black));
        // The vibrate switch and the five type switches all follow the combined state.
        mNotificationsSwitch.setEnabled(notificationIsEnabled);
        mNotificationsMentions.setEnabled(notificationIsEnabled);
        mNotificationsComments.setEnabled(notificationIsEnabled);
        mNotificationsNewShared.setEnabled(notificationIsEnabled);
        mNotificationsEditShared.setEnabled(notificationIsEnabled);
        mNotificationsRequests.setEnabled(notificationIsEnabled);
        notificationSoundTitle.setTextColor(getResources().getColor(android.R.color.black));
        notificationSoundSelected.setTextColor(getResources().getColor(android.R.color.black));

        // Warns on each rebuild while the OS blocks notifications, unless the do-not-show-again
        // flag is set; the checkbox writes that flag per account as soon as it changes.
        if(!isOsNotificationEnabled && !NotificationUtils.isNotificationPopUpDoNotShowAgain(this)) {

            View checkBoxView = LayoutInflater.from(this).inflate(R.layout.checkbox_layout, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                    SharedPreferences.Editor editor = ValnoroSDKUtils
                            .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean(
                            ValnoRoAccountManager.getAccountedPrefKey(
                                    "notifications_disabled_do_not_show_again",
                                    ValnoroPreferencesActivity.this), true);
                    editor.apply();
                }
            });
            checkBox.setText(R.string.do_not_show_again);

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.show_notification_os_disabled_title))
                    .setView(checkBoxView)
                    .setCancelable(false)
                    .setMessage(getString(R.string.show_notification_os_disabled_msg))
                    .setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // API 26 and above open the app's own notification settings page;
                            // older versions open the app details page, which is addressed by
                            // package URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Supported vesrions of API 26 and above
                                Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

        }

        // The master switch shows the combined state; the handler below is attached only when the
        // OS allows notifications.
        mShowNotifications.setChecked(notificationIsEnabled);
        if (isOsNotificationEnabled == false) {   // notifications are blocked at OS level
            mShowNotifications.setEnabled(false);
            mNotificationsSwitch.setEnabled(false);
            mNotificationsSwitch.setChecked(false);
            mNotificationsSwitch.setTextColor(getResources().getColor(android.R.color.darker_gray));
            notificationSoundTitle.setTextColor(getResources().getColor(android.R.color.darker_gray));
            notificationSoundSelected.setTextColor(getResources().getColor(android.R.color.darker_gray));

	    } else {
            mShowNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Reads the stored flag rather than the switch, so isNotificationEnabled is
                    // the state before the click. Turning off needs confirmation, and cancel puts
                    // the switch back on; turning on goes ahead at once.
                    final boolean isNotificationEnabled = ValnoroSDKUtils
                            .getSharedPreferences(ValnoroPreferencesActivity.this).getBoolean(
                                    "show_notifications", true);
                    if (isNotificationEnabled) {

                        new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                                .setTitle(getString(R.string.embedded_notification_remove_warning_msg_title))
                                .setCancelable(false)
                                .setMessage(getString(R.string.embedded_notification_remove_one_warning_msg))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        internalShowRemoveAllNotificationsOnClick(isNotificationEnabled,
                                                mNotificationsSwitch, notificationSoundTitle, notificationSoundSelected);
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((CompoundButton)v).setChecked(true);
                                    }
                                })
                                .show();

                    } else {
                        internalShowRemoveAllNotificationsOnClick(isNotificationEnabled,
                                mNotificationsSwitch, notificationSoundTitle, notificationSoundSelected);
                    }

                }
            });

        }

		// Wi-Fi-only defaults to true when it has never been set.
		final boolean isWifiOnlyEnabled = ValnoroSDKUtils.getSharedPreferences(
                ValnoroPreferencesActivity.this).getBoolean("download_only_via_wifi", true);
        mWifiOnlyPreference = (Switch) findViewById(R.id.download_only_via_wifi);
        // When the OS restricts background data for the app, the switch is forced on and disabled,
        // and a link to the system data-restriction settings is shown for this package.
        if(WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this)) {
            mWifiOnlyPreference.setEnabled(false);
            mWifiOnlyPreference.setChecked(true);
            mChangePhoneSettings = (TextView) findViewById((R.id.change_phone_settings));
            mChangePhoneSettings.setVisibility(View.VISIBLE);
            mChangePhoneSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
        }
        else
        {
            mWifiOnlyPreference.setChecked(isWifiOnlyEnabled);
        }

        mWifiOnlyPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Decides from the stored value, default true. Turning Wi-Fi-only off needs
                // confirmation, and cancel restores the switch to the stored value; turning it on
                // is saved at once.
                final boolean bIsWifiOnlyEnabled = ValnoroSDKUtils.getSharedPreferences(
                        ValnoroPreferencesActivity.this).getBoolean("download_only_via_wifi", true);

                if(bIsWifiOnlyEnabled) {
                    new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                            .setTitle(getString(R.string.preferences_wifi_only_warning_title))
                            .setCancelable(false)
                            .setMessage(getString(R.string.preferences_wifi_only_warning_msg))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = ValnoroSDKUtils
                                            .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                                    editor.putBoolean("download_only_via_wifi", !bIsWifiOnlyEnabled);
                                    editor.apply();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mWifiOnlyPreference.setChecked(bIsWifiOnlyEnabled);
                                }
                            })
                            .show();
                }else {
                    SharedPreferences.Editor editor = ValnoroSDKUtils
                            .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean("download_only_via_wifi", !bIsWifiOnlyEnabled);
                    editor.apply();
                }
            }
        });

		if (clearCacheButton != null) {
			clearCacheButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                            .setTitle(getString(R.string.wipe_cache_dialog_title))
                            .setMessage(getString(R.string.wipe_cache_message))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After confirmation the wipe runs on the thread pool, and
                                    // WipeCacheTask shows a progress dialog while it works.
                                    WipeCacheTask wipeCacheTask = new WipeCacheTask();
                                    executeTaskInPool(wipeCacheTask);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();

                }
            });
		}
		// Sets the initial pause button text, and enables or disables the passcode-related
		// controls, from the current state.
		managePauseSetting();
		managePasscodePrefState();
		// The pause control starts enabled only when a data network is available. Later changes
		// arrive through onValnoRoEventOccurred.
		enablePauseSetting(NetworkHelper.isDataNetworkAvailable(this));
		// Cached user data decides which links appear. Help and the quick start guide are hidden
		// when the data is missing or their show flag is explicitly false; a null flag keeps them
		// visible.
		try {
			UserDataJson userData = ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this,
					getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient().getUserData();
			if (userData==null || Boolean.FALSE.equals(userData.getOrganizationSubdomainCustomization().getShowHelpLink())) {
				helpButton.setVisibility(View.GONE);
			}
			if (userData==null || Boolean.FALSE.equals(userData.getOrganizationSubdomainCustomization().getShowQuickStartGuideLink())) {
				qsgButton.setVisibility(View.GONE);
			}

			// Support stays visible when user data exists and either its flag is not explicitly
			// false or the server has SHOW_CONTRACT_MESSAGE_OR_LINK. Its text is replaced when
			// SEND_SUPPORT_EMAIL is present; otherwise it is hidden.
			if (userData != null && (!Boolean.FALSE.equals(userData.getOrganizationSubdomainCustomization().getShowSupportLink()) || ServerDependentValues.getValue(ServerDependentValues.Value.SHOW_CONTRACT_MESSAGE_OR_LINK)!= null)) {
				if (ServerDependentValues.getValue(ServerDependentValues.Value.SEND_SUPPORT_EMAIL)!= null) {
					supportButton.setText(getString(R.string.preference_contact_support_button_txt)); // override button text
				}
			}
			else {
				supportButton.setVisibility(View.GONE);
			}

			// When the mdm string resource equals true, the whole security section, including the
			// passcode and fingerprint controls, is hidden.
			if (getString(R.string.mdm).equals("true")){
                mUsePassCodePreference.setVisibility(View.GONE);
                mSetPassCodePreference.setVisibility(View.GONE);
                mUseFingerprintPreference.setVisibility(View.GONE);
                findViewById(R.id.settings_security).setVisibility(View.GONE);
                findViewById(R.id.settings_sperator_before_passcode).setVisibility(View.GONE);
            }

		} catch (NullPointerException e){
			WDLog.getLog().debug(this.getClass(), "Old server; couldn't get show support link");

		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
		}

        // Checked only when the OS allows notifications and the stored vibrate preference is on;
        // the text is grey when unchecked.
        mNotificationsVibrate = (Switch) findViewById(R.id.notifications_vibrate);
        if (isOsNotificationEnabled == false ||
                NotificationUtils.isNotificationVibrate(this) == false) {
            mNotificationsVibrate.setChecked(false);
        } else {
            mNotificationsVibrate.setChecked(true);
        }
        mNotificationsVibrate.setTextColor(getResources().getColor(
                mNotificationsVibrate.isChecked() ? android.R.color.black : android.R.color.darker_gray));

        mNotificationsVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrate is stored per account with a default of true and flipped from its stored
                // value; the text color follows the new value.
                final boolean isVibrateEnabled = ValnoroSDKUtils
                        .getSharedPreferences(ValnoroPreferencesActivity.this).getBoolean(
                                ValnoRoAccountManager.getAccountedPrefKey(
                                        "notifications_vibrate",
                                        ValnoroPreferencesActivity.this), true);
                SharedPreferences.Editor editor = ValnoroSDKUtils
                        .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                editor.putBoolean(
                        ValnoRoAccountManager.getAccountedPrefKey(
                                "notifications_vibrate",
                                ValnoroPreferencesActivity.this), !isVibrateEnabled);
                editor.apply();
                mNotificationsVibrate.setTextColor(getResources().getColor(
                        !isVibrateEnabled ? android.R.color.black : android.R.color.darker_gray));
            }
        });
        mNotificationSoundLayout = (LinearLayout) findViewById(R.id.notifications_sound_layout);
        mNotificationSelectedSound = (TextView) findViewById(R.id.notification_selected_sound);

        // The selected sound title comes from NotificationUtils and is greyed out when the OS
        // blocks notifications.
        String soundTitle = NotificationUtils.getNotificationSoundTitle(ValnoroPreferencesActivity.this);
        mNotificationSelectedSound.setText(soundTitle);
        mNotificationSelectedSound.setTextColor(getResources().getColor(isOsNotificationEnabled ? android.R.color.black
                                        : android.R.color.darker_gray));

        if (isOsNotificationEnabled) {
            mNotificationSoundLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

					// The picker opens only while the local flag is on. It offers silent and
					// default entries, preselects the current sound and returns to
					// onActivityResult with request code 1961.
					boolean isNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
							ValnoroPreferencesActivity.this).getBoolean(
									"show_notifications", true);
                    if(isNotificationEnabled == false) {
                        return;
					}
                    Uri currentSound = NotificationUtils.getNotificationSound(ValnoroPreferencesActivity.this);

                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);

                    startActivityForResult(intent, 1961);

                }
            });
        }

        mAdvancedNotifications = (LinearLayout) findViewById(R.id.advanced_notifications);
        // The type switches are all on when the earlier fetch produced nothing; otherwise they
        // mirror the server values, gated by the combined state. updateNotificationsState then
        // refreshes them and attaches their listeners.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {
            mAdvancedNotifications.setVisibility(View.VISIBLE);

            if (userDeviceNotificationTypeSettingsJson == null) {
                mNotificationsMentions.setChecked(true);
                mNotificationsComments.setChecked(true);
                mNotificationsNewShared.setChecked(true);
                mNotificationsEditShared.setChecked(true);
                mNotificationsRequests.setChecked(true);
            } else {
                mNotificationsMentions.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getCommentMentioned() : false);
                mNotificationsComments.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getCommentReplied() : false);
                mNotificationsNewShared.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getSharedFile() : false);
                mNotificationsEditShared.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getEditFile() : false);
                mNotificationsRequests.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getPendingPermissionRequest():false);
            }
            updateNotificationsState();

        }

	}

    /**
     * Applies a master-switch flip. isNotificationEnabled is the state before the click, so true
     * means turning everything off. It flips the stored flag, greys or restores the vibrate and
     * sound rows, and sets all five type switches to the new state. With embedded notifications,
     * all six server types are sent with that value.
     */
    private void internalShowRemoveAllNotificationsOnClick(boolean isNotificationEnabled,
                                                           Switch mNotificationsSwitch,
                                                           TextView notificationSoundTitle,
                                                           TextView notificationSoundSelected) {
        changeGeneralNotificationsState();
        mNotificationsSwitch.setTextColor(getResources().getColor(
                isNotificationEnabled ? android.R.color.darker_gray : android.R.color.black));
        // Vibrate can be changed only while notifications are on.
        mNotificationsSwitch.setEnabled(isNotificationEnabled ? false : true);
        notificationSoundTitle.setTextColor(getResources().getColor(
                isNotificationEnabled ? android.R.color.darker_gray : android.R.color.black));

        notificationSoundSelected.setTextColor(getResources().getColor(
                isNotificationEnabled ? R.color.alert_grey : android.R.color.darker_gray));

        // For example, turning off (isNotificationEnabled true) unchecks and disables all five
        // type switches.
        mNotificationsMentions.setChecked(isNotificationEnabled ? false : true);
        mNotificationsComments.setChecked(isNotificationEnabled ? false : true);
        mNotificationsNewShared.setChecked(isNotificationEnabled ? false : true);
        mNotificationsEditShared.setChecked(isNotificationEnabled ? false : true);
        mNotificationsRequests.setChecked(isNotificationEnabled ? false : true);

        mNotificationsMentions.setEnabled(!isNotificationEnabled);
        mNotificationsComments.setEnabled(!isNotificationEnabled);
        mNotificationsNewShared.setEnabled(!isNotificationEnabled);
        mNotificationsEditShared.setEnabled(!isNotificationEnabled);
        mNotificationsRequests.setEnabled(!isNotificationEnabled);
        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {
            UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson =
                    new UserDeviceNotificationTypeSettingsJson();
            userDeviceNotificationTypeSettingsJson.setPendingPermissionRequest(isNotificationEnabled ? false : true);
            userDeviceNotificationTypeSettingsJson.setOtherNotifications(isNotificationEnabled ? false : true);
            userDeviceNotificationTypeSettingsJson.setCommentMentioned(isNotificationEnabled ? false : true);
            userDeviceNotificationTypeSettingsJson.setCommentReplied(isNotificationEnabled ? false : true);
            userDeviceNotificationTypeSettingsJson.setSharedFile(isNotificationEnabled ? false : true);
            userDeviceNotificationTypeSettingsJson.setEditFile(isNotificationEnabled ? false : true);
            sendNotificationsUpdateAndRefresh(userDeviceNotificationTypeSettingsJson);
        }
    }

    /**
     * Controls visibility only; enablement is handled separately by managePasscodePrefState.
     */
    private void setPasscodeRelatedFields() {
        boolean isPasscodeChecked = mUsePassCodePreference.isChecked();
        setPasscodeRelatedFieldsVisible(isPasscodeChecked);
	}

    private void setPasscodeRelatedFieldsEnable(boolean enable) {
        mSetPassCodePreference.setEnabled(enable);
        mUseFingerprintPreference.setEnabled(enable);
    }

    /**
     * The change-passcode entry shows together with the passcode switch; the fingerprint switch
     * also needs PINLockActivity to report fingerprint as available.
     */
    private void setPasscodeRelatedFieldsVisible(boolean isPasscodeChecked) {
        mSetPassCodePreference.setVisibility((isPasscodeChecked) ? View.VISIBLE : View.GONE);
        boolean isFingerprintAvailable = PINLockActivity.isFingerprintAvailable(this);
        mUseFingerprintPreference.setVisibility((isPasscodeChecked && isFingerprintAvailable) ? View.VISIBLE: View.GONE);
    }

    /**
     * Inverts show_notifications (default true) and passes the new value to
     * ValnoroNotificationManager; for example, a stored true becomes false and
     * showNotifications(false).
     */
    private void changeGeneralNotificationsState() {
        boolean isNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
                ValnoroPreferencesActivity.this).getBoolean("show_notifications", true);
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this)
                .edit();
        // This write fires onSharedPreferenceChanged, which hides all shown notifications once the
        // master switch is unchecked.
        editor.putBoolean("show_notifications", isNotificationEnabled == false ? true
                : false);
        editor.apply();
        ValnoroNotificationManager.getInstance(ValnoroPreferencesActivity.this).showNotifications(isNotificationEnabled == false);
    }

    /**
     * Fetches the per-type settings again on the thread pool. Only on success does it update the
     * five switches on the main thread and attach mNotificationSwitchListener, so until then those
     * freshly inflated switches have no click handler.
     */
    private void updateNotificationsState() {

        new AsyncTask<Void, Void, Void>() {

            private UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson;

            @Override
            protected Void doInBackground(Void... contributors) {
                userDeviceNotificationTypeSettingsJson = null;
                try {
                    DeviceTypeJson json = new DeviceTypeJson();
                    json.setDeviceType("ANDROID");
                    userDeviceNotificationTypeSettingsJson =
                            ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                    ValnoroPreferencesActivity.this.getValnoRoAPIClient().getAccount())
                                    .getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(json);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void ignore) {
                super.onPostExecute(ignore);
                if (userDeviceNotificationTypeSettingsJson != null) {
                    // The combined OS and local state is recomputed here because it may have
                    // changed while the fetch ran.
                    boolean isOsNotificationEnabled = NotificationManagerCompat.from(ValnoroPreferencesActivity.this).areNotificationsEnabled();
                    boolean notificationIsEnabled;

                    if (isOsNotificationEnabled == false ||
                            NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this) == false) {
                        notificationIsEnabled = false;
                    } else {
                        notificationIsEnabled = true;
                    }

                    mNotificationsMentions.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getCommentMentioned():false);
                    mNotificationsComments.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getCommentReplied():false);
                    mNotificationsNewShared.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getSharedFile():false);
                    mNotificationsEditShared.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getEditFile():false);
                    mNotificationsRequests.setChecked(notificationIsEnabled?userDeviceNotificationTypeSettingsJson.getPendingPermissionRequest():false);

                    mNotificationsMentions.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsComments.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsNewShared.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsEditShared.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsRequests.setOnClickListener(mNotificationSwitchListener);

                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by the five type switches; isChecked is the new state after the click. Turning a type
     * on is sent at once; turning it off asks first, and cancel checks the switch again.
     */
    private  View.OnClickListener mNotificationSwitchListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final boolean isNotificationEnabled = ((CompoundButton)v).isChecked();

            if (isNotificationEnabled == true) { // turning the notification on
                internalShowRemoveOneNotificationOnClick(v, isNotificationEnabled);
            } else { // turning the notification off
                new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                        .setTitle(getString(R.string.embedded_notification_remove_warning_msg_title))
                        .setCancelable(false)
                        .setMessage(getString(R.string.embedded_notification_remove_one_warning_msg))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                internalShowRemoveOneNotificationOnClick(v, isNotificationEnabled);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CompoundButton)v).setChecked(true);
                            }
                        })
                        .show();
            }

        }
    };

    /**
     * Builds a settings object with only the clicked type set from the switch's id. If the master
     * flag is off it is turned on first, so enabling one type also turns notifications back on in
     * general.
     */
    private void internalShowRemoveOneNotificationOnClick(View v, boolean isNotificationEnabled) {
        UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson = new UserDeviceNotificationTypeSettingsJson();
        userDeviceNotificationTypeSettingsJson.setDeviceType("ANDROID");

        switch (v.getId()) {
            case R.id.show_notifications_mentions:
                userDeviceNotificationTypeSettingsJson.setCommentMentioned(isNotificationEnabled);
                break;
            case R.id.show_notifications_comments:
                userDeviceNotificationTypeSettingsJson.setCommentReplied(isNotificationEnabled);
                break;
            case R.id.show_notifications_new_shared:
                userDeviceNotificationTypeSettingsJson.setSharedFile(isNotificationEnabled);
                break;
            case R.id.show_notifications_edit_shared:
                userDeviceNotificationTypeSettingsJson.setEditFile(isNotificationEnabled);
                break;
            case R.id.show_notifications_requests:
                userDeviceNotificationTypeSettingsJson.setPendingPermissionRequest(isNotificationEnabled);
                break;
        }

        boolean isGeneralNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
                ValnoroPreferencesActivity.this).getBoolean("show_notifications", true);

        // Make sure general notifications switch is set to on.
        if (isGeneralNotificationEnabled == false) {
            changeGeneralNotificationsState();
        }

        sendNotificationsUpdateAndRefresh(userDeviceNotificationTypeSettingsJson);

    }

    /**
     * Offline, the change is written only through the cache client, and no failure is shown.
     * Online, it is sent through the web-only client, the synced cache is refreshed with a new
     * list, and a toast is shown unless the bulk result reports full success. An SDK error counts
     * as failure.
     */
    private void sendNotificationsUpdateAndRefresh(final UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson) {
        userDeviceNotificationTypeSettingsJson.setDeviceType("ANDROID");
        if (NetworkHelper.isDataNetworkAvailable(this) == false) {
            try {
                ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this,
                        ValnoroPreferencesActivity.this.getValnoRoAPIClient()
                                .getAccount()).getCacheOnlyApiClient().
                        setUserDeviceNotificationSettings(userDeviceNotificationTypeSettingsJson);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    BulkOperationResultJson bulkOperationResultJson =
                            ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                    ValnoroPreferencesActivity.this.getValnoRoAPIClient().getAccount())
                                    .getWebOnlyApiClient().setUserDeviceNotificationSettings(userDeviceNotificationTypeSettingsJson);
                    DeviceTypeJson json = new DeviceTypeJson();
                    json.setDeviceType("ANDROID");
                    ValnoRoComponentManager.getValnoRoApiManager(ValnoroPreferencesActivity.this,
                            ValnoroPreferencesActivity.this.getValnoRoAPIClient().getAccount())
                            .getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(json);
                    // The refreshed list is discarded here; it only updates the synced cache for
                    // later reads.
                    return bulkOperationResultJson.isFullSuccess();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSucceeded) {
                super.onPostExecute(isSucceeded);
                if (isSucceeded.equals(false)) {
                    Toast.makeText(ValnoroPreferencesActivity.this, R.string.show_notification_set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Enables the change-passcode entry and the fingerprint switch only while the passcode switch
	 * is on.
	 */
	private void managePasscodePrefState() {
        boolean isSwitchChecked = mUsePassCodePreference.isChecked();
        setPasscodeRelatedFieldsEnable(isSwitchChecked);

	}

	/**
	 * The button text shows the action on offer: resume when paused, pause otherwise.
	 */
	private void managePauseSetting() {
		boolean isPause = ValnoroSDKUtils
				.getSharedPreferences(ValnoroPreferencesActivity.this).getBoolean(
				ValnoRoAccountManager
						.getAccountedPrefKey(
								"setting_pause_caching",
								ValnoroPreferencesActivity.this),
				false);
		if (isPause){
			mPauseSetting.setText(getString(R.string.setting_resume_download));
		}else{
			mPauseSetting.setText(getString(R.string.setting_pause_download));
		}
	}

	@Override
	protected void onDestroy() {
		ValnoroSDKUtils.getSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	    // Ringtone picker result. A silent choice gives a null URI, which is stored as a fixed
	    // placeholder string together with the no-sound title. Otherwise the URI and the
	    // ringtone's title are stored per account. Returns early so the passcode handling below is
	    // skipped.
	    if (resultCode == RESULT_OK && requestCode == 1961){
            Uri ringToneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferences.Editor editor = ValnoroSDKUtils
                    .getSharedPreferences(this).edit();
            editor.putString(ValnoRoAccountManager.getAccountedPrefKey(
                    "notifications_sound", this), ringToneUri==null?"sheket":ringToneUri.toString());
            editor.apply();
            String ringtoneTitle;
            if (ringToneUri != null) {
                // The title is read from the system ringtone so the label matches what the picker
                // showed.
                Ringtone ringtone = RingtoneManager.getRingtone(this, ringToneUri);
                ringtoneTitle = ringtone.getTitle(this);
            } else {
                ringtoneTitle = getString(R.string.notification_no_sound);
            }

            editor.putString(ValnoRoAccountManager.getAccountedPrefKey(
                    "notifications_sound_title", this), ringtoneTitle);
            editor.apply();
            mNotificationSelectedSound.setText(ringtoneTitle);
            return;
        }
		// Any other request goes to the base class first, and the passcode switch is then adjusted
		// for the two PIN request codes.
		super.onActivityResult(requestCode, resultCode, data);

		// passcode creation result
		if (requestCode == PINLockActivity.PIN_INITIAL_SET
                && resultCode != RESULT_CANCELED) {
            mUsePassCodePreference.setChecked(false);
        }

		// passcode verification result
		if (requestCode == PINLockActivity.PIN_REMOVE
                && resultCode != RESULT_CANCELED) {
            mUsePassCodePreference.setChecked(true);
        }
		// check if passcode related fields visibility should be changed
		setPasscodeRelatedFields();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {


		// When show_notifications changes while the master switch is off, every shown notification
		// is cleared.
		if ("show_notifications".equals(key)) {
			if (!(mShowNotifications.isChecked())) {
				NotificationUtils.HideAllNotification(this);
			}
		}

		// use_passcode refreshes passcode enablement; the per-account pause key refreshes the
		// pause button text.
		if ("use_passcode".equals(key)) {
			managePasscodePrefState();
		} else if (ValnoRoAccountManager.getAccountedPrefKey(
				"setting_pause_caching", this).equals(key)) {
			managePauseSetting();
		}

	}

	/**
	 * A blocking alert whose only button signs out the current account through CommonMenuHandler;
	 * setCancelable(false) means Back cannot close it.
	 */
	public void showMessage(final String title, final String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMenuHandler.signOut(
										ValnoroPreferencesActivity.this,
										getValnoRoAPIClient().getAccount());
							}
						});
		alert.show();
	}

    /**
     * Only network availability events are handled; they toggle the pause control.
     */
    @Override
    public void onValnoRoEventOccurred(int eventId, Bundle data) {
        switch (eventId) {
            case ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE:
                enablePauseSetting(true);
                break;
            case ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE:
                enablePauseSetting(false);
                break;
        }

    }

    /**
     * Skipped while the handler is missing or the activity is in the background; the state missed
     * then is set again by rebuildUI on resume. The change is posted to mEventHandler so it runs
     * on the main thread.
     */
    private void enablePauseSetting(final boolean isEnabled) {
        if (mEventHandler != null && !isActivityInBackground()) {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPauseSetting != null) {
                        mPauseSetting.setEnabled(isEnabled);
                    }
                }
            });
        }
    }

    /**
     * Runs on the shared thread pool instead of the serial default executor, so the wipe does not
     * queue behind other AsyncTasks.
     */
    @TargetApi(11)
    private void executeTaskInPool(AsyncTask<Object, Void, Boolean> asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        // Every resume rebuilds the full screen, so nothing shown is left over from before the
        // pause.
        rebuildUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When started with the fromGDLauncher extra set to true, Back opens LaunchActivity
        // instead of just closing this screen.
        if((getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("fromGDLauncher")){
            LaunchActivity.startActivity(this);
        }else{
            super.onBackPressed();
        }

    }



    /**
     * Shows an indeterminate progress dialog, then removes the account's temporary directory and
     * all cached data off the main thread. It waits one more second, dismisses the dialog and
     * broadcasts VALNORO_EVENT_CACHE_WIPE. The result is always true.
     */
    private class WipeCacheTask extends AsyncTask<Object, Void, Boolean> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog
                    .show(ValnoroPreferencesActivity.this,
                            ValnoroPreferencesActivity.this.getString(R.string.wipe_cache_dialog_title),
                            ValnoroPreferencesActivity.this.getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Account activeAccount = ValnoRoAccountManager.getActiveAccount(ValnoroPreferencesActivity.this);
            BackgroundUpdateManager manager = BackgroundUpdateManager.getBackgroundUpdateManager(ValnoroPreferencesActivity.this, activeAccount, null);
            SecureStorageManager.removeTmpDirForAccount(ValnoroPreferencesActivity.this, activeAccount);
            manager.clearAllCache();
            try {
                // Adds 1000 ms after clearing, so the progress dialog stays up for at least one
                // second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Errors while dismissing are ignored, so the cache-wipe event is still broadcast.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    //Ignore
                }
            }
            ValnoRoEventManager.getInstance().notifyEvent(ValnoroPreferencesActivity.this, ValnoRoAppEvents.VALNORO_EVENT_CACHE_WIPE, null);
        }
    }

    /**
     * The GDStateListener callbacks from here on have no effect on this screen.
     */
    @Override
    public void onAuthorized() {
    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onWiped() {

    }

    @Override
    public void onUpdatePolicy(Map<String,Object> map) {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> map) {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void refreshContent() {

    }

    /**
     * A single active account signs out at once through LogoutActivity; more than one opens
     * ConfirmSignoutDialog; a null list does nothing.
     */
    protected void signOutIfNeeded() {
        //don't show signout dialog during a monkey test
        if (ActivityManager.isUserAMonkey()) {
            return;
        }

        Account[] accountsList = ValnoRoAccountManager.getActiveAccountList(this);
        if (accountsList != null){
            if (accountsList.length == 1) {
                LogoutActivity.startActivity(this, null, true);
            } else {
                mConfirmSignoutDialog = new ConfirmSignoutDialog(this);
                mConfirmSignoutDialog.show();
            }

        }

    }

}
