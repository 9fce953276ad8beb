/*
 * Replays work that was queued in the local cache back to the server on a background thread. It
 * sends three kinds of work in a fixed order: cached activity-log entries, cached document read
 * confirmations, then notification settings changed offline. Each item is uploaded through the
 * web-only client, and only afterwards removed or marked synced through the cache-only client. So
 * an item whose upload throws stays queued for a later run. A static flag makes a task return at
 * once if another run is still inside doInBackground.
 */
package com.valnoro.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;

import java.util.Date;
import java.util.List;

/**
 * Run Log Actions Tasks, but only if there are logs that Failed earlier
 */
public class ReconnectActionsTask extends AsyncTask<Void, Void, Void>{

	/**
	 * Shared by all instances. It is set at the start of doInBackground and cleared at its end,
	 * also after an exception caught there.
	 */
	private static boolean mIsRunning = false;


	private Context mContext;

	/**
	 * @param context Activity context to base on the AsyncTask
	 */
	public ReconnectActionsTask(Context context) {
		mContext = context;
	}


	@Override
	protected Void doInBackground(Void... params) {
		if(mIsRunning){
			return null;
		}
		mIsRunning = true;
		
		try{
			// Both clients come from the manager for the same active account: one talks to the
			// server, the other reads and updates the local queue.
			ValnoRoApiClient webClient = ValnoRoComponentManager.getValnoRoApiManager(mContext,
					ValnoRoAccountManager.getActiveAccount(mContext)).getWebOnlyApiClient();
			
			ValnoRoApiClient cacheClient = ValnoRoComponentManager.getValnoRoApiManager(mContext,
					ValnoRoAccountManager.getActiveAccount(mContext)).getCacheOnlyApiClient();
			
			// sendLogActionsIfNeeded catches only ValnoroSDKException. A runtime error there,
			// such as a malformed cached entry, reaches the outer catch and skips the read
			// confirmations and notification settings for this run.
			sendLogActionsIfNeeded(webClient, cacheClient);
			
			// sendReadConfirmationsIfNeeded catches only ValnoroSDKException, so any other
			// exception from it also skips the notification settings step.
			sendReadConfirmationsIfNeeded(webClient, cacheClient);
			sendEmbeddedNotificationsConfigIfNeeded(webClient, cacheClient);
			
		}catch(Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
		mIsRunning = false;
		return null;
	}


	/**
	 * Uploads only when the cache reports an offline change, and marks the settings synced only
	 * after the server call returns. A failed upload therefore leaves the change flagged. The
	 * device type "ANDROID" is set on both the query and the returned settings.
	 */
	private void sendEmbeddedNotificationsConfigIfNeeded(
			ValnoRoApiClient webClient, ValnoRoApiClient cacheClient) {
		
		try{
			boolean modified = cacheClient.wasUserDeviceNotificationSettingsListModifiedOffline();
			if(modified){
				DeviceTypeJson deviceTypeJson = new DeviceTypeJson();
				deviceTypeJson.setDeviceType("ANDROID");
				UserDeviceNotificationTypeSettingsJson deviceSettings = cacheClient.getUserDeviceNotificationSettingsList(deviceTypeJson);
				deviceSettings.setDeviceType("ANDROID");
				webClient.setUserDeviceNotificationSettings(deviceSettings);
				cacheClient.markUserDeviceNotificationSettingsListAsSynced();
			}
		}catch(Exception e) {
			WDLog.getLog().printStackTrace(e);
		}

	}


	/**
	 * Each cached entry is split on "#": field 0 is the first argument to logAction, field 1 names
	 * a LogActionType, and field 2 is a millisecond timestamp that also keys the entry's removal.
	 * For example, "d1#VIEW#1000" is sent as type VIEW with date 1000 ms after the epoch.
	 */
	private void sendLogActionsIfNeeded(ValnoRoApiClient webClient, ValnoRoApiClient cacheClient){
		try{
			String logAction = cacheClient.getLoggedAction();
			
			// Entries are removed only after the server accepts them, and the cache is re-read
			// each time. A ValnoroSDKException ends the loop and leaves the remaining entries for
			// the next run.
			while(logAction != null){
				String[] parsedLogAction = logAction.split("#");
				CreateActivityLogRecordJson createActivityLogRecordJson = new CreateActivityLogRecordJson();
				createActivityLogRecordJson.setApplication("Android");
				
				try{
					// An unknown type name, or a missing field 1, falls back to VIEW instead of
					// dropping the entry.
					createActivityLogRecordJson.setType(Enum.valueOf(LogActionType.class, parsedLogAction[1]));
				}catch(Exception e){
					WDLog.getLog().printStackTrace(e);
					createActivityLogRecordJson.setType(LogActionType.VIEW);
				}
				
				// The client date is the send time; the record date is the time stored with the
				// entry.
				createActivityLogRecordJson.setClientDate(new Date());
				createActivityLogRecordJson.setDate(new Date(Long.parseLong(parsedLogAction[2])));
				webClient.logAction(parsedLogAction[0], createActivityLogRecordJson);
				cacheClient.removeLoggedAction(parsedLogAction[2]);
				
				logAction = cacheClient.getLoggedAction();
			}
		}catch(ValnoroSDKException e){
			WDLog.getLog().printStackTrace(e);
		}
	}
	
	/**
	 * Confirmations go one pair at a time, each marked sent right after its upload. A
	 * ValnoroSDKException ends the loop and leaves the remaining pairs cached.
	 */
	private void sendReadConfirmationsIfNeeded(ValnoRoApiClient webClient, ValnoRoApiClient cacheClient){
		try {
			List<Pair<String, String>> cachedDocumentConfirmationList = cacheClient.listCachedDocumentConfirmation();
			for(Pair<String, String> pair : cachedDocumentConfirmationList){
				String documentId = pair.first;
				String versionId = pair.second;
				webClient.addDocumentReadConfirmation(documentId, versionId);
				cacheClient.markDocumentConfirmationSentToServer(documentId, versionId);
			}
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
		}
	}
	
	
	

}
