/*
 * Shows, updates and cancels this app's status-bar notifications and reads the notification
 * preferences. The notify methods either build a fresh Notification through createNotification or
 * adjust a caller-held one through updateNotification, set its flags, then hand it to
 * postNotification. postNotification posts through NotificationManager only if the ID is not one
 * of the three suppressed ones (203, 300, 402), the show_notifications preference is on and
 * filterEventPreConditions passes. A single launcher PendingIntent is built lazily and cached in a
 * static field shared by all callers. The remaining methods read per-account sound and vibration
 * preferences or cancel everything at once.
 */
package com.valnoro.android.watchdoxapi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

public class NotificationUtils {

	public static final int NOTIFICATION_WAITING_SYNC_ID = 203;

	public static final int NOTIFICATION_STRUCTURE_SYNC_ID = 300;

	public static final int NOTIFICATION_DOCUMENT_DOWNLOAD_ID = 200;

	public static final int NOTIFICATION_ERROR_ID = 400;
	
	public static final int NOTIFICATION_DOCUMENT_DOWNLOAD__PAUSE_ID = 201;
	
	public static final int NOTIFICATION_PASSCODE_ID = 402;
	
	public static final int NOTIFICATION_MEM_EXHAUSTED_ERROR_ID = 401;
	
	public static final int NOTIFICATION_ACCOUNT_ERROR_INVALID_GRANT_ID = 403;
	
	public static final int NOTIFICATION_DOWNLOAD_FAILED_ID = 555;
	/**
	 * notifyDownloadCompletion always posts under this ID, so each completion notice replaces the
	 * previous one rather than stacking.
	 */
	public static final int DOWNLOAD_COMPLETE_ID = 100;
	public static final int SECURE_DOWNLOAD_COMPLETE_ID = 500;

    public static final int UPLOAD_NOTIFICATION = 600;
    public static final int UPLOAD_NOTIFICATION_COMPLETE = 601;

	/**
	 * Built once by getPendingIntentForApp and then reused for the life of the process; being
	 * static, it is shared by all callers whatever Context they pass.
	 */
	private static PendingIntent mPendingIntentForApp = null;

	/**
	 * Returns 0 without doing anything for the suppressed IDs, and otherwise returns the ID even
	 * when the preference is off and nothing is shown. For example, notifyStatus(ctx, t, m, 50,
	 * 200) posts an ongoing notification and returns 200, while the same call with ID 300 returns
	 * 0.
	 */
	public static int notifyStatus(Context context, String title, String msg, int progressPercentage, int notificationID) {
		if (notificationID == NOTIFICATION_STRUCTURE_SYNC_ID || notificationID == NOTIFICATION_PASSCODE_ID || notificationID == NOTIFICATION_WAITING_SYNC_ID) {
			return 0;
		}		
		else  {
			if (isNotificationEnabled(context)) {
				Notification note = createNotification(context, title, msg, progressPercentage, getPendingIntentForApp(context));
				// Document-download progress (200) is made ongoing so the user cannot swipe it
				// away while it runs; every other ID is auto-cancelled when tapped.
				if (notificationID == NOTIFICATION_STRUCTURE_SYNC_ID || notificationID == NOTIFICATION_DOCUMENT_DOWNLOAD_ID) {
					note.flags |= Notification.FLAG_ONGOING_EVENT;
                } else {
                    note.flags |= Notification.FLAG_AUTO_CANCEL;
                }
				postNotification(context, note, notificationID);
			}
		}
		return notificationID;
	}

	/**
	 * Reuses a caller-held Notification, so reposting it under the same ID replaces the visible
	 * one in place; a null note or a disabled preference makes the call do nothing.
	 */
	public static void notifyStatus(Context context, String title, String msg,
			int progressPercentage, int notificationID, Notification note) {
		if (notificationID == NOTIFICATION_STRUCTURE_SYNC_ID || notificationID == NOTIFICATION_PASSCODE_ID || notificationID == NOTIFICATION_WAITING_SYNC_ID) {
			return;
		}
		
		else if (isNotificationEnabled(context)) {
			if (note == null) {
				return;
			} else {
				updateNotification(context, title, msg, progressPercentage, notificationID, note,getPendingIntentForApp(context));
				if (notificationID == NOTIFICATION_STRUCTURE_SYNC_ID || notificationID == NOTIFICATION_DOCUMENT_DOWNLOAD_ID) {
					note.flags |= Notification.FLAG_ONGOING_EVENT;
					// Keeps repeated progress updates for the same ID from alerting the user again
					// on every update.
					note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				} else {
					note.flags |= Notification.FLAG_AUTO_CANCEL;
				}
				postNotification(context, note, notificationID);
			}
		}
	}

	public static void notifyError(Context context, String title, String res, int notificationID) {
		if (notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_PASSCODE_ID && notificationID != NOTIFICATION_WAITING_SYNC_ID) {

			if (isNotificationEnabled(context)) {
				Notification note = createNotification(context, title, res, 0, getPendingIntentForApp(context));

				note.flags |= Notification.FLAG_AUTO_CANCEL;
				postNotification(context, note, notificationID);
			}
		}
	}

	/**
	 * Unlike the other overload, this one does not check the preference itself and dereferences
	 * note directly, so note must be non-null; postNotification still applies the preference and
	 * network checks before anything is shown.
	 */
	public static void notifyError(Context context, String title, String res, int notificationID, Notification note) {
		if (notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_PASSCODE_ID && notificationID != NOTIFICATION_WAITING_SYNC_ID) {
			updateNotification(context, title, res, 0, notificationID, note, getPendingIntentForApp(context));

			note.flags |= Notification.FLAG_AUTO_CANCEL;
			note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;			
			postNotification(context, note, notificationID);
		}
	}

	/**
	 * The three suppressed IDs are ignored here, so they are never cancelled through this method.
	 */
	public static void removeNotification(Context context, int notificationID) {
		if (notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_PASSCODE_ID && notificationID != NOTIFICATION_WAITING_SYNC_ID) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(notificationID);
		}
	}

	/**
	 * The single gate in front of NotificationManager.notify; posting again with an ID that is
	 * already shown replaces that notification.
	 */
	private static void postNotification(Context context, Notification note, int notificationID) {
		if (notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_PASSCODE_ID && notificationID != NOTIFICATION_WAITING_SYNC_ID) {
			if (isNotificationEnabled(context)) {
				if (filterEventPreConditions(context, notificationID)) {
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(notificationID, note);
				}
			}
		}
	}

	/**
	 * Lets every allowed ID through while a data network is available; when offline, only
	 * document-download progress (200) is held back. For example, offline with ID 400 returns
	 * true, and offline with ID 200 returns false.
	 */
	private static boolean filterEventPreConditions(Context context, int notificationID) {
		if (notificationID == NOTIFICATION_STRUCTURE_SYNC_ID || notificationID == NOTIFICATION_PASSCODE_ID || notificationID == NOTIFICATION_WAITING_SYNC_ID) {
			return false;
		}
		boolean onlyNetworkConnection = NetworkHelper.isDataNetworkAvailable(context);
		if (onlyNetworkConnection) return true;
		return ((notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_DOCUMENT_DOWNLOAD_ID));
	}

	private static Notification createNotification(Context context, String title, String res, int progressPercentage, PendingIntent contentIntent) {
		Notification.Builder note = new Notification.Builder(context);
		note.setContentTitle(title).setContentText(res).setSmallIcon(R.drawable.ic_notification).setContentIntent(contentIntent);

		Notification b = note.build();
		// Lights are added to the built object; callers then OR in their own ongoing or
		// auto-cancel flags before posting.
		b.flags |= Notification.FLAG_SHOW_LIGHTS;

		return b;
	}

	/**
	 * Changes only the flags of the given note, adding lights and alert-once; for the suppressed
	 * IDs it leaves the note untouched.
	 */
	private static void updateNotification(Context context, String title, String res, int progressPercentage, int notificationID, Notification note, PendingIntent contentIntent) {
		if (notificationID != NOTIFICATION_STRUCTURE_SYNC_ID && notificationID != NOTIFICATION_PASSCODE_ID && notificationID != NOTIFICATION_WAITING_SYNC_ID) {
			note.flags |= Notification.FLAG_SHOW_LIGHTS;
			note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
	}

	/**
	 * Builds an explicit launcher intent for a hard-coded activity and wraps it with request code
	 * 0 and no flags, using the application context.
	 */
	private static PendingIntent getPendingIntentForApp(Context context) {
		if (null == mPendingIntentForApp) {

			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName comp = new ComponentName("com.valnoro.android",
					"com.valnoro.android.activity.LaunchActivity");

			launchIntent.setComponent(comp);

			mPendingIntentForApp = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, 0);
			}
		return mPendingIntentForApp;
	}

	/**
	 * The caller's ID still passes through postNotification's filters before anything is shown.
	 */
	public static void notifyPasscode(Context context, String title, String msg, int notificationID) {
		if (isNotificationEnabled(context)) {
			Notification note = createNotification(context, title, msg, 0, getPendingIntentForApp(context));
			note.flags |= Notification.FLAG_AUTO_CANCEL;
			postNotification(context, note, notificationID);
		}
		
	}
	/**
	 * Bypasses the preference and every ID and network filter, and uses the support-library
	 * builder with a fixed channel id; tapping runs the caller's PendingIntent and removes the
	 * notice.
	 */
	public static void notifyDownloadCompletion(Context context, long documnetDlownLoadId, String tiltle, String msg, PendingIntent resultPendingIntent) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "blackberry_workspaces");
		mBuilder.setContentTitle(tiltle).setContentText(msg).setSmallIcon(R.drawable.ic_notification).setContentIntent(resultPendingIntent);
		Notification note = mBuilder.build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// Issues the notification.
		mNotifyMgr.notify(DOWNLOAD_COMPLETE_ID, note);

	}

	/**
	 * Cancels every notification this app has posted, ongoing ones included, without the ID
	 * filtering used elsewhere.
	 */
	public static void ClearAllNotifications(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	public static void HideAllNotification(Context context) {
		HideAllNotifiactionManually(context);
	}

	/**
	 * Global switch read by the notify paths; a missing key counts as enabled. Unlike the keys
	 * below, it is not made per-account through getAccountedPrefKey.
	 */
	public static boolean isNotificationEnabled(Context context) {
		return ValnoroSDKUtils.getSharedPreferences(context)
				.getBoolean("show_notifications", true);
	}

	public static boolean isNotificationPopUpDoNotShowAgain(Context context) {
		return ValnoroSDKUtils.getSharedPreferences(context).getBoolean(
				ValnoRoAccountManager.getAccountedPrefKey("notifications_disabled_do_not_show_again", context), false);
	}

	public static boolean isNotificationVibrate(Context context) {
		return ValnoroSDKUtils.getSharedPreferences(context).getBoolean(
				ValnoRoAccountManager.getAccountedPrefKey("notifications_vibrate", context), true);
	}

	/**
	 * The system default notification ringtone title is looked up on every call and used only when
	 * no per-account title is stored.
	 */
	public static String getNotificationSoundTitle(Context context) {
		String titleDefaultSound = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.getTitle(context);

		return ValnoroSDKUtils.getSharedPreferences(context).getString(
				ValnoRoAccountManager.getAccountedPrefKey("notifications_sound_title", context), titleDefaultSound);
	}

	/**
	 * Falls back to the default notification sound URI when nothing is stored; a stored value
	 * equal to the literal "sheket" yields null instead of a URI.
	 */
	public static Uri getNotificationSound(Context context) {
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		String notificationSound = ValnoroSDKUtils.getSharedPreferences(context).getString(
				ValnoRoAccountManager.getAccountedPrefKey("notifications_sound", context), defaultSoundUri.toString());

		if ("sheket".equals(notificationSound)) {
			return null;
		} else {
			return Uri.parse(notificationSound);
		}
	}

	private static void HideAllNotifiactionManually(Context context) {
		NotificationManagerCompat.from(context).cancelAll();
	}

	/**
	 * Tapping opens a hard-coded dialog activity, reusing it if it is already on top. No
	 * auto-cancel flag is set here, so the notice stays after it is tapped.
	 */
	public static void notifyInvalidGrantError(Context context, String title, String res, int notificationID){
		if (isNotificationEnabled(context)) {
			Intent intent=new Intent();
			ComponentName comp = new ComponentName("com.valnoro.android",
					"com.valnoro.android.activity.InvalidGrantDialogActivity");
			intent.setComponent(comp);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
			Notification note = createNotification(context, title, res,0,contentIntent);
			postNotification(context, note, notificationID);

		}
	}

}
