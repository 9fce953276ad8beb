/*
 * Turns push messages from Firebase Cloud Messaging into Android notifications, and carries out
 * the actions a user takes on them. onMessageReceived drops a message when notifications are off,
 * when its type is not known, or when it comes from a server other than the active account's. It
 * then builds a ShownNotificationInfo, posts it under an id taken from mInd, and refreshes a group
 * summary. Posted notifications are kept in mShownNotofocations, and their count is kept in shared
 * preferences. Button and dismiss broadcasts come back through the onNotification* handlers: each
 * one lowers the count, looks the entry up by id, removes it, and then replies, locks, approves,
 * denies or opens the app. The registerAccountIfChanged and unRegisterAccount methods register or
 * remove the device's Firebase token with the active account's server, and mSvrUrl records which
 * server it is registered with.
 */
package com.valnoro.android.model;

import android.accounts.Account;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.sdk.R;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.android.watchdoxtask.GetInviteMessagesTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.NotificationError;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentNotificationDataJson;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateForFolderRequestJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDirectMembershipResolveDataJson;
import com.valnoro.api.sdk.json.UserShareNewFilesNotificationJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class ValnoroNotificationManager.
 */
public class ValnoroNotificationManager
{
	
	/** The abstract watch dox event listener. */
	private final AbstractValnoRoEventListener	mAbstractValnoRoEventListener;
	
	/** The notification manager. */
	private NotificationManagerCompat	        notificationManager;
	
	/**
	 * Extra key for the launch intent built in openWithNow; its value there is OPEN_WITH_ACTION,
	 * which tells LaunchActivity which action the user chose from the notification.
	 */
	public static final String                  PUSH_NOTIFICATION_ACTION	    = "push_notification_action";
	
	/**
	 * Intent actions that addActionButton puts on each notification button's broadcast.
	 * onNotificationRemovedReply compares the incoming action with REPLY_ACTION, ignoring case, to
	 * tell a reply tap from a plain dismissal.
	 */
	public static String                        REPLY_ACTION                    = "com.valnoro.android.model.REPLY_ACTION",
	                                            LOCK_AGAIN_ACTION               = "com.valnoro.android.model.LOCK_AGAIN_ACTION",
	                                            APPROVE_REQUEST_ACTION          = "com.valnoro.android.model.APPROVE_REQUEST_ACTION",
	                                            DENY_REQUEST_ACTION             = "com.valnoro.android.model.DENY_REQUEST_ACTION",
	                                            MANAGE_REQUEST_ACTION           = "com.valnoro.android.model.MANAGE_REQUEST_ACTION",
	                                            OPEN_WITH_ACTION                = "com.valnoro.android.model.OPEN_WITH_ACTION";         

	/**
	 * Key under which the inline reply text is stored in the RemoteInput results, both when the
	 * reply action is built and when getReplyMessage reads it back.
	 */
	public static final String                  KEY_REPLY                       = "key_reply";
	
	/**
	 * Extra key for the permission-request JSON built by getPermissionRequestJson, attached both
	 * to the notification's content intent and to the Manage launch intent.
	 */
	private static final String                 PERMISSION_REQUSET              = "permission_request";

	/** The context. */
	private Context	                            mContext;

	/** The Valnoro notification manager. */
	private static ValnoroNotificationManager	mValnoroNotificationManager;
	/**
	 * Shared Jackson resolver, used by ShownNotificationInfo to parse the
	 * documentNotificationDataJsonList payload field into JSON model objects.
	 */
	public static final JacksonContextResolver	JACKSON_CONTEXT_RESOLVER	    = new JacksonContextResolver();

    private static final Class                  TAG                             = ValnoroNotificationManager.class;
    /**
     * Prefix of the notification channel id. The real id is this prefix followed by channelCount,
     * so with channelCount 3 the channel is the prefix plus "3".
     */
    private String                              PUSH_CHANNEL_ID                 = "blackberry_workspaces_push_notification";
    /**
     * Extra key under which the workspace or room id of a permission request is handed to
     * LaunchActivity.
     */
    private final String                        WORKSPACE                       = "workspace";
    private final String                        DOCUMENT_ID                     = "documentId";
    /**
     * Number of characters of comment text kept in a notification before formattedCommentData
     * appends "...".
     */
    private final int                           MAX_COMMENT_LENGTH              = 50;
    /**
     * Numeric suffix of the current channel id. It grows by one each time the notification sound
     * changes, and setPushNotificationChannel adopts a higher number found on an existing channel.
     */
    private int                                 channelCount                    = 1;
    /**
     * Sound the current channel was created with. sendNotification compares the current setting
     * with it to decide whether the channel must be replaced.
     */
    private Uri                                 mNotificationSoundUri           = null;
    /**
     * Last notification id handed out. onMessageReceived raises it before each new notification,
     * so the first one gets id 1012. Merged comment notifications keep their old id.
     */
    private int                                 mInd                            = 1011;
    /**
     * Server URL the Firebase token is currently registered with; null means not registered.
     * isAccountChanged compares it with the active account's server.
     */
    private String                              mSvrUrl                         = null;
    /**
     * Master switch. When false, incoming messages are ignored and registration calls return
     * early.
     */
    private boolean                             mShowNotifications              = true;
    /**
     * Notifications posted by this instance and not yet dismissed or acted on. It lives only in
     * memory, while the matching count is kept in shared preferences by setShownNotifications.
     */
    private ArrayList<ShownNotificationInfo>    mShownNotofocations             = new ArrayList<>();
    /**
     * Link recorded by setFilePolled, with mFilePolledDate holding the time it was set in epoch
     * milliseconds, or null when cleared.
     */
    private String                              mFilePolled                     = null;
    private Long                                mFilePolledDate                 = null;

    /**
     * Extra keys placed on action, content and dismiss intents. The notification id is what every
     * handler uses to find the matching ShownNotificationInfo.
     */
    private static final String                 FCM_NOTIFICATION_ID             = "fcm.valnoro.notificationid";
    private static final String                 FCM_NOTIFICATION_LINK           = "fcm.valnoro.notification.link";
    private static final String                 FCM_NOTIFICATION_FILE_UUID      = "fcm.valnoro.notification.fileuuid";
    private static final String                 FCM_NOTIFICATION_COMMENT_UUID   = "fcm.valnoro.notification.commentuuid";

    /**
     * Builds the comment preview appended to mention and reply notifications. The text is split on
     * single spaces, each token fully wrapped in angle brackets is reduced to its inside, and the
     * tokens are joined with a trailing space. The result is cut to 50 characters plus "..." and
     * prefixed with a newline. A null comment gives an empty string, so nothing is appended.
     */
    private String formattedCommentData(String commentData){
        if(commentData == null){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String commentStringArr[] = commentData.split(" ");
        String str = "";
        for (String s : commentStringArr) {
            // Strips a bracketed token up to its first ">" only: "<user>" becomes "user", while
            // "<a>b>" becomes "a". Tokens with a bracket only at one end are kept as they are.
            if(s.startsWith("<") && s.endsWith(">")){
                s = s.substring(1, s.indexOf(">"));
            }
            str += s + " ";
        }
        // The length counts the trailing space added by the loop. A 60-character result keeps its
        // first 50 characters and gains "...", 53 in all, while "hi there " (9 characters) is kept
        // whole.
        commentData = (str.length() > MAX_COMMENT_LENGTH) ? str.substring(0, MAX_COMMENT_LENGTH) + "..." : str;
        return stringBuilder.append("\n" + commentData).toString();
    }

	/**
	 * Gets the single instance of ValnoroNotificationManager.
	 * 
	 * @param context
	 *            the context
	 * @return single instance of ValnoroNotificationManager
	 */
	public static ValnoroNotificationManager getInstance(Context context)
	{
        // Lazy singleton. The first call with a non-null context creates the instance, and later
        // contexts are ignored. A null context before creation returns null, so callers must
        // handle a null manager.
        if(mValnoroNotificationManager == null && context != null){
            mValnoroNotificationManager = new ValnoroNotificationManager(context);
        }
		return mValnoroNotificationManager;
	}

	/**
	 * Instantiates a new valnoro notification manager.
	 * 
	 * @param context
	 *            the context
	 */
	private ValnoroNotificationManager(Context context)
	{
        // Starts from the caller's context; onMessageReceived replaces this with a manager built
        // from the context of each incoming message.
        notificationManager = NotificationManagerCompat.from(context);
		// Listens for network events from ValnoRoEventManager. When the network comes back and the
		// server is reachable, it retries token registration through registerAccountIfChanged();
		// the unavailable event is only logged.
		mAbstractValnoRoEventListener = new AbstractValnoRoEventListener() {
			@Override
			public void onValnoRoEventOccurred(int eventType, final Bundle arguementBundle)
			{
				// network available
				if(eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE)
				{
					if(NetworkHelper.isServerReachable(mContext)){
						WDLog.getLog().debug(TAG, "------VALNORO_NETWORK_AVAILABLE----");
						 ValnoroNotificationManager.this.registerAccountIfChanged();
					 }
				}
				// network unavailable
				if(eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE)
				{
					WDLog.getLog().debug(TAG,"------VALNORO_NETWORK_.._UN_AVAILABLE----");
				}
			}
		};
		
		ValnoRoEventManager.getInstance().addListener(mAbstractValnoRoEventListener);
		
		// The application context is kept rather than the caller's, so the long-lived singleton
		// holds no reference to the calling component. mContext is read by nearly every method
		// below.
		mContext = context.getApplicationContext();

		// Initial on/off state comes from the user's notification setting; showNotifications
		// changes it later.
		mShowNotifications = NotificationUtils.isNotificationEnabled(mContext);

        // The sound is read before the channel is set up, because setPushNotificationChannel gives
        // the new channel this sound.
        mNotificationSoundUri = NotificationUtils.getNotificationSound(context);

		setPushNotificationChannel(context);
	}

	/**
	 * Checks if is known notification.
	 * 
	 * @param PushNotificationsType
	 *            the push notifications type
	 * @return true, if is known notification
	 */
	private boolean isKnownNotification(String PushNotificationsType)
	{		
		// A null type is rejected at once. Otherwise only the listed type strings get through, and
		// onMessageReceived drops every other type after logging it.
		if(PushNotificationsType == null)
		{
		    return false;	
		}
		
		if(!PushNotificationsType.equals("COMMENTS_MENTIONED")
				&& !PushNotificationsType.equals("COMMENTS_REPLIED")
				&& !PushNotificationsType.equals("SHARED_WORKSPACE")
				&& !PushNotificationsType.equals("SHARED_FOLDER")
				&& !PushNotificationsType.equals("RECEIVED_FILE")				
				&& !PushNotificationsType.equals("RECEIVED_FILE_MULTI")
				&& !PushNotificationsType.equals("SHARED_FILE_MULTI")
				&& !PushNotificationsType.equals("SHARED_FILE")
				&& !PushNotificationsType.equals("SHARED_ANNOTATIONS")
				&& !PushNotificationsType.equals("READ_CONFIRMATION")
				&& !PushNotificationsType.equals("READ_CONFIRMATION_MULTI")
				&& !PushNotificationsType.equals("SEND_WORKSPACE_MESSAGE")
				&& !PushNotificationsType.equals("SEND_DOCUMENT_MESSAGE")
				&& !PushNotificationsType.equals("SEND_FOLDER_MESSAGE")
				&& !PushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_TIMEOUT")
				&& !PushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_ANOTHER_USER")
				&& !PushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION")
				&& !PushNotificationsType.equals("SHARED_FILE_WITH_READ_CONFIRMATION")
				&& !PushNotificationsType.equals("UPDATE_FILE")
				&& !PushNotificationsType.equals("UPDATE_FILE_WITH_READ_CONFIRMATION")
				&& !PushNotificationsType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION")
				&& !PushNotificationsType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION")
				&& !PushNotificationsType.equals("NEW_VERSION")
                && !PushNotificationsType.equals("VIEW_PERMISSION_REQUEST")
                && !PushNotificationsType.equals("COMMENT_PERMISSION_REQUEST")
                && !PushNotificationsType.equals("EXTENSION_PERMISSION_REQUEST")
                && !PushNotificationsType.equals("PERMISSION_RESPONSE_APPROVED")
                && !PushNotificationsType.equals("PERMISSION_RESPONSE_DENIED"))
		{
            WDLog.getLog().debug(TAG,"UN KnownNotification - " + PushNotificationsType);
		    return false;
		}
		
		return true;
	}	
	
    /**
     * On message received.
     * 
     * @param remoteMessage:          RemoteMessage
     * @param context:                The context.
     */
    public void onMessageReceived(RemoteMessage remoteMessage, Context context){
        // Entry point for each push message. The order of checks matters: the global switch, the
        // known type, the account's server, then the merge with an existing comment notification.
        // A new id is taken only when no merge happens.
        if(!mShowNotifications){
            WDLog.getLog().debug(TAG,"---onMessageReceived--- but...NOT SHOWN");
            return;
        }
        // Messages with no data, or with a type rejected by isKnownNotification, are discarded
        // before any other work.
        if(remoteMessage == null || remoteMessage.getData() == null ||
                !isKnownNotification(remoteMessage.getData().get("pushNotificationsType"))){
            WDLog.getLog().debug(TAG,"---onMessageReceived--- but...UN KnownNotification");
            return;
        }
        // With no active account svrUrl is null and the server check is skipped. Otherwise the
        // message's siteUrl must equal the account's server URL, ignoring case, or the message is
        // dropped.
        final String svrUrl = getAccountServer(mContext);
        if(svrUrl != null && svrUrl.compareToIgnoreCase(remoteMessage.getData().get("siteUrl")) != 0){
            WDLog.getLog().debug(TAG,"---onMessageReceived--- but...from wrong server:");
            return;
        }
        // Uses the caller's context for posting; the manager is kept in the field and is also used
        // for cancels in the action handlers.
        notificationManager = NotificationManagerCompat.from(context);

        final String pushNotificationsType = remoteMessage.getData().get("pushNotificationsType");

        String link = remoteMessage.getData().get("url");

        if(pushNotificationsType != null &&
                (pushNotificationsType.equals("COMMENTS_MENTIONED") || pushNotificationsType.equals("COMMENTS_REPLIED")) &&
                isFilePolled(link)){
            WDLog.getLog().debug(TAG,"---onMessageReceived--- but...File comments are visible (polled)");
            return;
        }

        // The sign is the document guid plus "#" plus the type, so two replies on the same
        // document share a sign, while a reply and a mention on it do not.
        final String linkSign = getLinkSign(link, pushNotificationsType);


        // For mention and reply types, a message whose sign matches a notification already shown
        // is merged into it. The count of links is raised, the data is replaced, and the
        // notification is posted again under the same id. With two replies on one document,
        // mNumOfLinks becomes 2, the title switches to the plural form and the Reply button is
        // dropped.
        if(!TextUtils.isEmpty(linkSign) && (pushNotificationsType.equals("COMMENTS_MENTIONED") || pushNotificationsType.equals("COMMENTS_REPLIED"))){
            for(ShownNotificationInfo shownNotificationInfo : mShownNotofocations){
                if(shownNotificationInfo.getLinkSign().equalsIgnoreCase(linkSign)){
                    shownNotificationInfo.incNumOfLinks();
                    shownNotificationInfo.setNotificationParams(remoteMessage.getData());
                    sendNotification(context, shownNotificationInfo);
                    WDLog.getLog().debug(TAG,"---onMessageReceived--- appended no");
                    return;
                }
            }
        }

        // The id is raised only for new notifications, so merged ones keep their original id and
        // replace their own entry in the shade.
        mInd++;
        // A delta of 0 only reads the stored count; it is logged next to the new id.
        WDLog.getLog().debug(TAG,"---onMessageReceived--- (" + String.valueOf(setShownNotifications(0)) + ") notificationId=" + String.valueOf(mInd));

        // Message types need their message bodies fetched from the server first, so posting waits
        // for GetInviteMessagesTask and its result is passed on as the extra JSON.
        if(isSendMessageType(pushNotificationsType)) {
            // Copies the id now, since mInd may be raised by later messages before the task calls
            // back.
            final int notificationId = mInd;
            InvitationMessagesJson invitationMessagesJson = new InvitationMessagesJson();
            // Each "message" query parameter of the link is one message uuid; the set drops
            // repeated ones.
            Set<String> messagesUuids = new HashSet<>(Uri.parse(link).getQueryParameters("message"));
            invitationMessagesJson.setMessagesUuids(messagesUuids);

            GetInviteMessagesTask getInviteMessagesTask = new GetInviteMessagesTask(context, invitationMessagesJson,
                    new GetInviteMessagesTask.GetInviteMessagesCallbackInterface() {
                        @Override
                        public void onGetInviteMessagesFinished(Context context, InvitationMessagesInfoJson invitationMessagesInfoJson) {
                            // The notification is posted only when the task calls back, under the
                            // id taken when the message arrived.
                            sendNotificationAndSetSummary(context, pushNotificationsType, remoteMessage.getData(), notificationId, linkSign, invitationMessagesInfoJson);
                        }
                    });
            getInviteMessagesTask.execute();
        }
        else{
            // Every other type is posted at once under the current mInd, with no extra JSON.
            sendNotificationAndSetSummary(context, pushNotificationsType, remoteMessage.getData(), mInd, linkSign, null);
        }
    }

    /**
     * Only called after isKnownNotification has accepted the type, so the switch never sees null
     * here. It returns true for the three SEND_*_MESSAGE types.
     */
    private Boolean isSendMessageType(String pushNotificationsType){
        switch(pushNotificationsType){
            case "SEND_WORKSPACE_MESSAGE":
            case "SEND_FOLDER_MESSAGE":
            case "SEND_DOCUMENT_MESSAGE":
                return true;
            default:
                return false;
        }
    }

    /**
     * Posts the notification, records it, then raises the stored count before rebuilding the
     * summary, so the summary's number already includes the new notification.
     */
    private void sendNotificationAndSetSummary(Context context, String pushNotificationsType, Map<String, String> notificationData,
                                               int notificationId, String linkSign, InvitationMessagesInfoJson invitationMessagesInfoJson){
        ShownNotificationInfo shownNotificationInfo = new ShownNotificationInfo(pushNotificationsType, notificationData,
                notificationId, linkSign, invitationMessagesInfoJson);
        sendNotification(context, shownNotificationInfo);
        mShownNotofocations.add(shownNotificationInfo);
        setShownNotifications(1);
        setSummaryNotification(context);
    }

    /**
     * An empty link gives "", which turns off merging in onMessageReceived. A link with "/ngdox"
     * but neither "/ngdox/s/" nor "/ngdox/#" is rewritten so the handler can read it:
     * ".../ngdox/view" becomes ".../ngdox/#/view".
     */
    private String getLinkSign(String link, String pushNotificationsType){
        if(TextUtils.isEmpty(link)) {
            return "";
        }
        if(link.contains("/ngdox") && !link.contains("/ngdox/s/") && !link.contains("/ngdox/#")){
            link = link.replace("/ngdox", "/ngdox/#");
        }

        Uri uri = Uri.parse(link);
        // The guid stays "" when the handler rejects the URI or throws, so every such link of one
        // type gets the same sign, "#" plus the type.
        DocumentLinkHandler dlh = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
        String guid = "";
        if(dlh.validateUri(uri)) {
            try {
                guid = dlh.getGuidFromUri(uri);
            } catch (ValnoroNetworkException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoroServerException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // A null type leaves the bare guid as the sign.
        return (pushNotificationsType != null) ?  guid + "#" + pushNotificationsType : guid;
    }

    /**
     * True when the intent carries a non-zero notification id. A missing extra reads as 0 and
     * gives false; the -1 set on launch intents counts as true.
     */
    public static boolean isFcmNotification(Intent intent){
        if(intent == null || intent.getExtras() == null ||
                intent.getExtras().getInt(FCM_NOTIFICATION_ID, 0) == 0){
            return false;
        }
        return true;
    }

    /**
     * On notification removed.
     *
     * @param context
     *            the context
     * @param intent
     *            the intent
     */
    public void onNotificationRemovedReply(Context context, Intent intent){
        // Handles both the dismiss broadcast from createOnDismissedIntent, which has no action,
        // and the Reply button. Only the Reply action sets fromAction. The stored count is lowered
        // either way, but only an action cancels the notification, because a dismissed one is
        // already gone.
        if(!isFcmNotification(intent)){
            return;
        }
        boolean fromAction = true;
        if(intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase(REPLY_ACTION)) {
            fromAction = false;
        }
        String link = "", fileUuid = "", commentUuid = "";
        ShownNotificationInfo shownNotificationInfo;
        setShownNotifications(-1);
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        if(fromAction) {
            notificationManager.cancel(notificationId);
        }
        // The entry is looked up by id in mShownNotofocations. When the list is empty, the link
        // and uuids come from the extras that addActionButton put on the intent. If the list is
        // not empty but holds no entry with this id, all three values stay "".
        if(mShownNotofocations.size() != 0){
            for(int ind = 0; ind < mShownNotofocations.size(); ind++){
                shownNotificationInfo = mShownNotofocations.get(ind);
                if(shownNotificationInfo.getInd() == notificationId){
                    if(fromAction) {
                        link = shownNotificationInfo.getLink();
                    }
                    fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                    // The parent comment uuid wins, so a reply to a reply is posted under the
                    // thread's first comment; the comment's own uuid is used only when there is no
                    // parent.
                    commentUuid = shownNotificationInfo.getNotificationParam("parentCommentUuid");
                    if(TextUtils.isEmpty(commentUuid)){
                        commentUuid = shownNotificationInfo.getNotificationParam("commentUuid");
                    }
                    mShownNotofocations.remove(shownNotificationInfo);
                    break;
                }
            }
        }
        else{
            if(fromAction) {
                link = intent.getExtras().getString(FCM_NOTIFICATION_LINK);
            }
            fileUuid = intent.getExtras().getString(FCM_NOTIFICATION_FILE_UUID);
            commentUuid = intent.getExtras().getString(FCM_NOTIFICATION_COMMENT_UUID);
        }
        setSummaryNotification(context);

        // A reply with text and a known comment is posted in the background and no activity is
        // opened. getReplyMessage returns null when the button carried no text field.
        if(fromAction){
            String replyMsg = getReplyMessage(intent);
            if(replyMsg != null && !TextUtils.isEmpty(commentUuid)){
                replyNow(context, replyMsg, fileUuid, commentUuid);
                return;
            }
        }

        // Without reply text, the Reply button opens the app on the link. "&reply=true" is added
        // as one more query parameter, so ".../x?doc=1" becomes ".../x?doc=1&reply=true".
        if(fromAction && !TextUtils.isEmpty(link)){
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The -1 id goes with the launch intents built here and in the other handlers.
            launchIntent.putExtra(FCM_NOTIFICATION_ID, -1);
            launchIntent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.activity.LaunchActivity"));
            launchIntent.setData(Uri.parse(link + "&reply=true"));
            context.startActivity(launchIntent);
        }
    }

    /**
     * Handles the Manage button of a permission request. The notification is removed and its data
     * collected, then LaunchActivity is started with the permission-request link, the request JSON
     * and the workspace. getElementInfo makes its server calls on the caller's thread.
     */
    public void onNotificationManageRequest(Context context, Intent intent){
        if(!isFcmNotification(intent)){
            return;
        }

        ShownNotificationInfo shownNotificationInfo;
        setShownNotifications(-1);
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);
        Uri link = null;
        String fileUuid = null, filePath = null, sender = null, folderUuid = null, folderPath = null, workspaceUuid = null,
                workspaceName = null, notificationType = null, reason = null;
        for (ShownNotificationInfo shownNotification : mShownNotofocations) {
            shownNotificationInfo = shownNotification;
            if(shownNotificationInfo.getInd() == notificationId){
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                filePath = shownNotificationInfo.getNotificationParam("filePath");
                sender = shownNotificationInfo.getNotificationParam("sender");
                folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
                folderPath = shownNotificationInfo.getNotificationParam("folderPath");
                workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
                workspaceName = shownNotificationInfo.getNotificationParam("workspaceName");
                reason = shownNotificationInfo.getNotificationParam("message");
                notificationType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
                link = shownNotificationInfo.getPermissionRequestLink();
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }
        setSummaryNotification(context);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra(FCM_NOTIFICATION_ID, -1);
        launchIntent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.activity.LaunchActivity"));
        FolderOrDocument fileOrFolder = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
        // When the element's guid is a CMIS guid, that guid replaces the payload's uuid for the
        // file or folder, so the request JSON refers to the element the server resolved.
        if(fileOrFolder != null && fileOrFolder.getGuid() != null && ValnoroSdkCmis.isGuidCmis(fileOrFolder.getGuid())){
            if(fileOrFolder.isFolder()) {
                folderUuid = fileOrFolder.getGuid();
            }
            else{
                fileUuid = fileOrFolder.getGuid();
            }
        }
        // link stays null when no shown entry matched the id, and the activity is then started
        // without data.
        launchIntent.setData(link);
        PermissionRequestType requestType = getPermissionRequestType(notificationType);
        // The request JSON and workspace are attached only when the element lookup succeeded.
        // getElementInfo returns null on any failure.
        if(fileOrFolder != null) {
            launchIntent.putExtra(PERMISSION_REQUSET, getPermissionRequestJson(fileOrFolder, fileUuid, folderUuid, folderPath, workspaceUuid, workspaceName, requestType, sender, reason));
            // When the element carries no room but the workspace uuid is known to ValnoroSdkCmis,
            // that workspace's id is sent; otherwise the element's own room is sent.
            if(workspaceUuid != null && fileOrFolder.getRoom() == null && ValnoroSdkCmis.getWorkspace(workspaceUuid) != null) {
                launchIntent.putExtra(WORKSPACE, ValnoroSdkCmis.getWorkspace(workspaceUuid).getId());
            }
            else {
                launchIntent.putExtra(WORKSPACE, fileOrFolder.getRoom());
            }
        }
        context.startActivity(launchIntent);
    }

    /**
     * Handles the Lock again button. The notification is removed, the file uuid is read from the
     * shown entry, and the file is locked again. The lock call and its toast run on the calling
     * thread.
     */
    public void onNotificationRemovedLockAgain(Context context, Intent intent){
        ShownNotificationInfo shownNotificationInfo;
        setShownNotifications(-1);
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);
        String fileUuid = "";
        for (ShownNotificationInfo shownNotification : mShownNotofocations) {
            shownNotificationInfo = shownNotification;
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }
        setSummaryNotification(context);
        // A missing fileUuid payload field gives null here, and then no lock is attempted.
        if(fileUuid != null) {
            lockFileAgainNow(fileUuid);
        }
    }

    /**
     * Handles the Open with button by removing the notification and starting LaunchActivity with
     * the file uuid and the site's open-with link. A null fileUuid skips the launch.
     */
    public void onNotificationOpenWithRequest(Context context, Intent intent){
        ShownNotificationInfo shownNotificationInfo;
        setShownNotifications(-1);
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);
        Uri link = null;
        String fileUuid = "";
        for (ShownNotificationInfo shownNotification : mShownNotofocations) {
            shownNotificationInfo = shownNotification;
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                link = shownNotificationInfo.getOpenWithLink();
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }
        setSummaryNotification(context);
        if(fileUuid != null) {
            openWithNow(context, fileUuid, link);
        }
    }

    /**
     * Handles the Approve and Deny buttons; bApproveRequest picks which. The notification is
     * removed at once, and the server call runs only when a target uuid, the sender and the type
     * are all present.
     */
    public void onNotificationRemovedApproveOrDenyRequest(Context context, Intent intent, final boolean bApproveRequest){
        ShownNotificationInfo shownNotificationInfo;
        setShownNotifications(-1);
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);
        String sender = null, fileUuid = null, filePath = null, folderUuid = null, folderPath = null, workspaceUuid = null, notificationType = null;
        for (ShownNotificationInfo shownNotification : mShownNotofocations) {
            shownNotificationInfo = shownNotification;
            if(shownNotificationInfo.getInd() == notificationId){
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                filePath = shownNotificationInfo.getNotificationParam("filePath");
                sender = shownNotificationInfo.getNotificationParam("sender");
                folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
                folderPath = shownNotificationInfo.getNotificationParam("folderPath");
                workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
                notificationType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }
        setSummaryNotification(context);
        if((fileUuid != null || folderUuid != null || workspaceUuid != null) && sender != null && notificationType != null) {
            // When the payload carries a file path, the transient guid built from the path and
            // workspace is used instead of the payload's file uuid.
            final String finalFileUuid = TextUtils.isEmpty(filePath) ? fileUuid : ValnoroSdkCmis.getTransientGuid(filePath, workspaceUuid);
            final String finalFilePath = filePath;
            final String finalSender = sender;
            final String finalFolderUuid = folderUuid;
            final String finalFolderPath = folderPath;
            final String finalWorkspaceUuid = workspaceUuid;
            final String finalPushNotificationsType = notificationType;
            // The thread-pool executor lets this server call run alongside other AsyncTasks rather
            // than waiting in the default serial queue.
            new AsyncTask<Void, Void, NotificationError>(){
                @Override
                protected NotificationError doInBackground(Void... args) {
                    NotificationError notificationError = NotificationError.SUCCESS;
                    if(bApproveRequest){
                        notificationError = approveRequest(finalFileUuid, finalFilePath, finalSender, finalFolderUuid, finalFolderPath, finalWorkspaceUuid, finalPushNotificationsType);
                    }
                    else{
                        notificationError = denyRequest(finalFileUuid, finalFilePath, finalSender, finalFolderUuid, finalFolderPath, finalWorkspaceUuid, finalPushNotificationsType);
                    }
                    return notificationError;
                }

                @Override
                protected void onPostExecute(NotificationError notificationError) {
                    super.onPostExecute(notificationError);
                    // On failure, the notification shade is closed with the system broadcast so
                    // the toast is visible. Known error codes get their own message, and SUCCESS
                    // shows nothing.
                    if(notificationError != null && !notificationError.equals(NotificationError.SUCCESS)){
                        Intent closeSystemDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        mContext.sendBroadcast(closeSystemDialogsIntent);
                        if(notificationError.equals(NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED)){
                            Toast.makeText(mContext, R.string.notification_request_already_completed, Toast.LENGTH_LONG).show();
                        }
                        else if(notificationError.equals(NotificationError.PERMISSION_APPROVE_FAIL)){
                            Toast.makeText(mContext, R.string.permission_approve_failed, Toast.LENGTH_LONG).show();
                        }
                        else if(notificationError.equals(NotificationError.PERMISSION_DENIAL_FAIL)){
                            Toast.makeText(mContext, R.string.permission_denial_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the permissions to grant, then approves. It starts from defaults, either workspace
     * defaults overlaid with the sender's current room membership, or the default exchange
     * permissions when there is no workspace. Then it overlays the sender's permissions on the
     * element itself, picks the matching server template, and calls the document or folder
     * approval. Any exception, including a failed lookup, returns PERMISSION_APPROVE_FAIL.
     */
    private NotificationError approveRequest(String fileUuid, String filePath, String sender, String folderUuid, String folderPath, String workspaceUuid, String notificationType){
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext,
                    ValnoRoAccountManager.getActiveAccount(mContext));
            DefaultWorkspacePermissionsJson permissionsJson;
            ValnoRoApiClient apiClient = valnoRoApiManager.getWebOnlyApiClient();
            ItemListJson templatesList = apiClient.listPermissionTemplates();
            permissionsJson = new DefaultWorkspacePermissionsJson();
            if(workspaceUuid != null) {
                /** Workspace based */
                permissionsJson = apiClient.listDefaultWorkspacePermissions();
                ListRoomEntitiesJson request = new ListRoomEntitiesJson();
                request.setAscending(true);
                request.setRoomGuid(workspaceUuid);
                request.setFetchMembers(true);
                // One page from page 0 with size 99999 is requested, and only that page is scanned
                // for the sender.
                PaginationJson paginationJson = new PaginationJson();
                paginationJson.setPageNumber(0);
                paginationJson.setPageSize(99999);
                request.setPagination(paginationJson);
                for(BaseJson item : apiClient.entityPagedList(request).getItems()) {
                    CountingRoomEntityJson entity = (CountingRoomEntityJson)item;
                    // Only a USER entity whose address equals the sender, ignoring case, is
                    // copied, and the scan stops at the first match.
                    if(entity.getEntityType() == RoomEntityType.USER && sender.equalsIgnoreCase(entity.getAddress())){
                        permissionsJson.setCanCopy(entity.isPermissionCopyPaste());
                        permissionsJson.setCanDownloadProtected(entity.isPermissionDownloadProtected());
                        permissionsJson.setCanDownloadOriginal(entity.isPermissionDownloadOriginal());
                        permissionsJson.setCanEdit(entity.isPermissionEdit());
                        permissionsJson.setCanPrint(entity.isPermissionPrint());
                        permissionsJson.setIsProgrammaticAccess(entity.isPermissionProgrammaticAccess());
                        permissionsJson.setIsSpotlight(entity.isPermissionSpotlight());
                        permissionsJson.setIsWatermark(entity.isPermissionWatermark());
                        // Expiration days are carried over only while the membership's expiration
                        // date is still in the future.
                        if(entity.getExpirationDate() != null && entity.getExpirationDate().getTime() > System.currentTimeMillis()){
                            permissionsJson.setDefaultExpirationDays(entity.getExpirationDays());
                        }
                        break;
                    }
                }
            }
            else{
                PermissionTemplatePayloadJson exchangeTemplateJson = apiClient.listDefaultExchangePermissions();
                permissionsJson.setCanCopy(exchangeTemplateJson.isCanCopy());
                permissionsJson.setCanDownloadProtected(exchangeTemplateJson.isCanDownloadProtected());
                permissionsJson.setCanDownloadOriginal(exchangeTemplateJson.isCanDownloadOriginal());
                permissionsJson.setCanEdit(exchangeTemplateJson.isCanEdit());
                permissionsJson.setCanPrint(exchangeTemplateJson.isCanPrint());
                permissionsJson.setIsProgrammaticAccess(exchangeTemplateJson.isProgrammaticAccess());
                permissionsJson.setIsSpotlight(exchangeTemplateJson.isSpotlight());
                permissionsJson.setIsWatermark(exchangeTemplateJson.isWatermark());
                permissionsJson.setIsComment(exchangeTemplateJson.isComment());
                if(exchangeTemplateJson.getDefaultExpirationDays() != null) {
                    permissionsJson.setDefaultExpirationDays(exchangeTemplateJson.getDefaultExpirationDays());
                }
            }
            FolderOrDocument folderOrDocument = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
            // With no workspace the room id is 0, which sends getPermissionDetailsJson down the
            // per-file permissions call instead of the room-based listing.
            Integer wsId = TextUtils.isEmpty(workspaceUuid) ? 0 : ValnoroSdkCmis.getWorkspaceId(workspaceUuid).intValue();
            // A folder id is passed only for folder requests (fileUuid null), which makes
            // getPermissionDetailsJson use the bulk folder listing.
            PermissionDetailsJson myPermissionsJson = getPermissionDetailsJson(apiClient, wsId,
                    fileUuid == null ? folderOrDocument.getParentFolderId() : null, fileUuid, folderOrDocument,
                    ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(wsId)));
            // The sender's aggregated entry overrides the defaults. The permission values arrive
            // as strings, so Boolean.valueOf turns them back, and any value other than "true"
            // (case ignored) reads as false.
            for (AggregatedPermissionDetailsResponseJson permAgg : myPermissionsJson.getAggregatedPermissionDetailsList()) {
                String roomEntityTypeAsString = permAgg.getPermittedEntityInRoom().getEntityType();
                if(!TextUtils.isEmpty(roomEntityTypeAsString) && roomEntityTypeAsString.equals("USER") &&
                        sender.equalsIgnoreCase(permAgg.getPermittedEntityInRoom().getEntityDisplayedAddress())){
                    permissionsJson.setCanCopy(Boolean.valueOf(permAgg.getAggregatedPermissions().getCanCopy()));
                    permissionsJson.setCanDownloadProtected(Boolean.valueOf(permAgg.getAggregatedPermissions().getCanDownloadProtected()));
                    permissionsJson.setCanDownloadOriginal(Boolean.valueOf(permAgg.getAggregatedPermissions().getCanDownloadOriginal()));
                    permissionsJson.setCanEdit(Boolean.valueOf(permAgg.getAggregatedPermissions().getCanEdit()));
                    permissionsJson.setCanPrint(Boolean.valueOf(permAgg.getAggregatedPermissions().getCanPrint()));
                    permissionsJson.setIsProgrammaticAccess(Boolean.valueOf(permAgg.getAggregatedPermissions().getIsProgrammaticAccess()));
                    permissionsJson.setIsSpotlight(Boolean.valueOf(permAgg.getAggregatedPermissions().getIsSpotlight()));
                    permissionsJson.setIsWatermark(Boolean.valueOf(permAgg.getIsWaterMark()));
                    permissionsJson.setIsComment(Boolean.valueOf(permAgg.getIsComment()));
                    if(permAgg.getExpirationDate() != null && permAgg.getExpirationDate().getTime() > System.currentTimeMillis()) {
                        if (permAgg.getExpirationDays() != null) {
                            permissionsJson.setDefaultExpirationDays(Integer.parseInt(permAgg.getExpirationDays()));
                        } else {
                            // When only a future date is given, the remaining whole days are
                            // computed and the fraction dropped: a date 3.5 days ahead gives 3.
                            permissionsJson.setDefaultExpirationDays((int) ((permAgg.getExpirationDate().getTime() - (new Date()).getTime()) / 1000 / 60 / 60 / 24));
                        }
                    }
                    break;
                }
            }
            ArrayList<PermissionTemplateResponseJson> availablePermissionTemplateList = (ArrayList<PermissionTemplateResponseJson>) templatesList.getItems();
            PermissionsToUserForGetPermissionsJson permissionsToUserForGetPermissionsJson = new PermissionsToUserForGetPermissionsJson();
            permissionsToUserForGetPermissionsJson.setCopy(permissionsJson.getCanCopy());
            permissionsToUserForGetPermissionsJson.setDownload(permissionsJson.getCanDownloadProtected());
            permissionsToUserForGetPermissionsJson.setDownloadOriginal(permissionsJson.getCanDownloadOriginal());
            permissionsToUserForGetPermissionsJson.setEdit(permissionsJson.getCanEdit());
            permissionsToUserForGetPermissionsJson.setPrint(permissionsJson.getCanPrint());
            permissionsToUserForGetPermissionsJson.setProgAccess(permissionsJson.getIsProgrammaticAccess());
            permissionsToUserForGetPermissionsJson.setSpotlight(permissionsJson.getIsSpotlight());
            // The first template matching the collected flags is used. If none matches, the index
            // is -1, get throws, and the outer catch returns PERMISSION_APPROVE_FAIL.
            PermissionTemplateResponseJson currentPermissionTemplate = availablePermissionTemplateList.get(getPermissionTemplateIndex(availablePermissionTemplateList, permissionsToUserForGetPermissionsJson));
            // A comment request always grants commenting, whatever the template and the existing
            // permissions say.
            if(notificationType.equals("COMMENT_PERMISSION_REQUEST")){
                permissionsJson.setIsComment(true);
            }
            /** folders can be iManage (cmis) */
            if(folderOrDocument.getGuid() != null && ValnoroSdkCmis.isGuidCmis(folderOrDocument.getGuid()) && folderOrDocument.isFolder()){
                if((folderOrDocument.getCmisFolder() == null || folderOrDocument.getCmisFolder().equals(folderPath)) &&
                        folderPath.indexOf("/") != folderPath.lastIndexOf("/") && folderPath.indexOf("/") != -1){
                    folderPath = folderPath.substring(folderPath.indexOf("/"));
                    folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                }
                folderUuid = ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid);
                folderOrDocument.setGuid(folderUuid);
            }
            /** files can be iManage (cmis) */
            if(folderOrDocument.getGuid() != null && ValnoroSdkCmis.isGuidCmis(folderOrDocument.getGuid()) && !folderOrDocument.isFolder()){
                fileUuid = folderOrDocument.getGuid();
            }

            BulkOperationResultJson bulkOperationResultJson;
            Date expirationDate = null;
            // A default of 7 days sets the expiry to seven days from now. With no default the date
            // stays null, and approveDocumentByPermissions then sets never-expires.
            if(permissionsJson.getDefaultExpirationDays() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_YEAR, permissionsJson.getDefaultExpirationDays());
                expirationDate = calendar.getTime();
            }

            // A file uuid selects the document approval; otherwise the folder approval runs with
            // the element, which may have just received its CMIS guid.
            if(fileUuid != null){
                bulkOperationResultJson = approveDocumentByPermissions(workspaceUuid, fileUuid, getPermissionRequestType(notificationType), sender, permissionsJson, expirationDate, currentPermissionTemplate);
            }
            else{
                bulkOperationResultJson = approveFolderByPermissions(folderOrDocument, folderUuid, workspaceUuid, getPermissionRequestType(notificationType), sender, permissionsJson, expirationDate, currentPermissionTemplate);
            }

            // Anything short of full success is an error. When the first error of the first
            // problematic item is PERMISSION_REQUEST_NOT_FOUND, the request is reported as already
            // completed. Empty or missing error lists throw inside the try and are reported as a
            // plain failure.
            if(bulkOperationResultJson.getSuccess() != SuccessLevel.FULL){
                try {
                    if(bulkOperationResultJson.getProblematicItems() != null &&
                            bulkOperationResultJson.getProblematicItems().get(0).getErrors().get(0).getErrorCode() == ErrorCodes.PERMISSION_REQUEST_NOT_FOUND) {
                        return NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED;
                    }
                    else{
                        return NotificationError.PERMISSION_APPROVE_FAIL;
                    }
                } catch (Exception e) {
                    return NotificationError.PERMISSION_APPROVE_FAIL;
                }
            }
        }
        catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return NotificationError.PERMISSION_APPROVE_FAIL;
        }
        return NotificationError.SUCCESS;
    }

    /**
     * Denies the sender's request, using the document call for a file outside a workspace that
     * IManageUtil.isImanage reports. Every other case, including files in such workspaces, goes
     * through the folder call with the workspace guid. Result mapping matches approveRequest, with
     * PERMISSION_DENIAL_FAIL as the failure code.
     */
    private NotificationError denyRequest(String fileUuid, String filePath, String sender, String folderUuid, String folderPath, String workspaceUuid, String notificationType){
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext,
                    ValnoRoAccountManager.getActiveAccount(mContext));
            BulkOperationResultJson bulkOperationResultJson;
            Set<PermissionRequestUserAndTypeJson> requestsUsersAndType = new HashSet<>();
            PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
            permissionRequestUserAndTypeJson.setRequesterAddress(sender);
            permissionRequestUserAndTypeJson.setRequestType(getPermissionRequestType(notificationType));
            requestsUsersAndType.add(permissionRequestUserAndTypeJson);
            FolderOrDocument folderOrDocument = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
            if(fileUuid != null && !IManageUtil.isImanage(workspaceUuid)){
                /** file iManage cmis */
                if(folderOrDocument.getGuid() != null && ValnoroSdkCmis.isGuidCmis(folderOrDocument.getGuid()) && !folderOrDocument.isFolder()){
                    fileUuid = folderOrDocument.getGuid();
                }
                // The document deny call is still filled in with the same fields an approval uses:
                // the ONLINE_VIEW template, send-copy on, no expiration, and an email to the
                // requester.
                ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();
                resolveActionForDocumentPermissionRequestJson.setAction(PermissionRequestAdminAction.DENY);
                resolveActionForDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(false);
                resolveActionForDocumentPermissionRequestJson.setApproveBySendCopy(true);
                resolveActionForDocumentPermissionRequestJson.setDocUUID(fileUuid);
                resolveActionForDocumentPermissionRequestJson.setExpirationDate(null);
                resolveActionForDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
                resolveActionForDocumentPermissionRequestJson.setMessageToSend(null);
                resolveActionForDocumentPermissionRequestJson.setSendEmail(true);
                resolveActionForDocumentPermissionRequestJson.setSetNeverExpires(false);
                resolveActionForDocumentPermissionRequestJson.setRequesters(requestsUsersAndType);
                PermissionsTemplateRequestJson permissionsTemplateRequestJson = new PermissionsTemplateRequestJson();
                permissionsTemplateRequestJson.setTemplateName(PermissionTemplateNameRequest.ONLINE_VIEW);
                resolveActionForDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(permissionsTemplateRequestJson);
                bulkOperationResultJson = valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequestJson);
            }
            else{
                ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();
                resolveActionForFolderPermissionRequestJson.setRequesters(requestsUsersAndType);
                resolveActionForFolderPermissionRequestJson.setMessageToSend(null);
                resolveActionForFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
                resolveActionForFolderPermissionRequestJson.setAction(PermissionRequestAdminAction.DENY);
                resolveActionForFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(null);
                /** folders iManage cmis */
                if(folderOrDocument.getGuid() != null && ValnoroSdkCmis.isGuidCmis(folderOrDocument.getGuid()) && folderOrDocument.isFolder()){
                    // Same CMIS folder path trimming as in approveRequest: "a/b/c" becomes "b/c"
                    // before the transient guid is built.
                    if((folderOrDocument.getCmisFolder() == null || folderOrDocument.getCmisFolder().equals(folderPath)) &&
                            folderPath.indexOf("/") != folderPath.lastIndexOf("/") && folderPath.indexOf("/") != -1){
                        folderPath = folderPath.substring(folderPath.indexOf("/"));
                        folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                    }
                    folderUuid = ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid);
                    folderOrDocument.setGuid(folderUuid);
                }
                resolveActionForFolderPermissionRequestJson.setFolderGuid(folderUuid);
                resolveActionForFolderPermissionRequestJson.setRoomGuid(workspaceUuid);
                resolveActionForFolderPermissionRequestJson.setSendEmail(true);
                bulkOperationResultJson = valnoRoApiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(resolveActionForFolderPermissionRequestJson);
            }
            if(bulkOperationResultJson.getSuccess() != SuccessLevel.FULL){
                try {
                    if(bulkOperationResultJson.getProblematicItems() != null &&
                            bulkOperationResultJson.getProblematicItems().get(0).getErrors().get(0).getErrorCode() == ErrorCodes.PERMISSION_REQUEST_NOT_FOUND) {
                        return NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED;
                    }
                    else{
                        return NotificationError.PERMISSION_DENIAL_FAIL;
                    }
                } catch (Exception e) {
                    return NotificationError.PERMISSION_DENIAL_FAIL;
                }
            }
        }
        catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return NotificationError.PERMISSION_DENIAL_FAIL;
        }
        return NotificationError.SUCCESS;
    }

    /**
     * Posts the inline reply as a new comment under commentUuid on a pool thread. The server is
     * first marked reachable so the API client makes the call; failures are only logged and the
     * user sees nothing.
     */
    private void replyNow(final Context context, final String replyMsg, final String fileUuid, final String commentUuid){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... args) {
                try {
                    NetworkHelper.setServerReachable(context, true);
                    Account a = ValnoRoAccountManager.getActiveAccount(context);
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, a);
                    CreateNewCommentJson createNewCommentJson = new CreateNewCommentJson();
                    createNewCommentJson.setDocumentUuid(fileUuid);
                    createNewCommentJson.setParentCommentUuid(commentUuid);
                    createNewCommentJson.setData(replyMsg);
                    valnoRoApiManager.getWebOnlyApiClient().createNewComment(createNewCommentJson);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-locks one document. Its room id is read from the server first, because the lock request
     * is per room. A toast string resource is then looked up by name in the app package, and its
     * text depends on full success.
     */
    private void lockFileAgainNow(String fileUuid){
        boolean success = false;
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext,
                    ValnoRoAccountManager.getActiveAccount(mContext));
            DocumentJson document = valnoRoApiManager.getWebOnlyApiClient().getDocumentInfo(fileUuid);
            LockDocumentsRequestJson lockDocumentsRequestJson = new LockDocumentsRequestJson();
            lockDocumentsRequestJson.setRoomId(Integer.valueOf(document.getRoom()));
            Set<String> fileSet = new HashSet<>();
            fileSet.add(fileUuid);
            lockDocumentsRequestJson.setDocumentUuids(fileSet);
            BulkOperationResultJson bulkOperationResultJson = valnoRoApiManager.getWebOnlyApiClient().lockDocuments(lockDocumentsRequestJson);
            success = bulkOperationResultJson.isFullSuccess();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        int resId = mContext.getResources().getIdentifier(success ? "file_lock_success_toast" : "file_lock_fail_toast", "string", "com.valnoro.android");
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts LaunchActivity on the open-with link, with the action name and the document id as
     * extras, so the activity can offer apps for the file.
     */
    private void openWithNow(Context context, String fileUuid, Uri link){
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra(FCM_NOTIFICATION_ID, -1);
        launchIntent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.activity.LaunchActivity"));
        launchIntent.setData(link);
        launchIntent.putExtra(PUSH_NOTIFICATION_ACTION, OPEN_WITH_ACTION);
        launchIntent.putExtra(DOCUMENT_ID, fileUuid);
        context.startActivity(launchIntent);
    }

    /**
     * Gets the firebase registration id (token).
     * 
     * @param registerNewAccount:    doing new registration or un-registration.
     * @param newApiManager:         the new active account ApiManager.
     */
    public void getFireBaseToken(final boolean registerNewAccount, final ValnoRoApiManager newApiManager){
        // The token is fetched asynchronously, and the success callback decides between
        // registering with newApiManager and unregistering. Only a success listener is attached,
        // so a failed token lookup changes nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        if(registerNewAccount) {
                            registerAccountIfChanged(newApiManager, newToken);
                        }
                        else {
                            unRegisterAccount(newToken);
                        }
                    }
                });
    }

    /**
     * Unregisters only when notifications are on and a server is recorded in mSvrUrl; the token
     * itself is fetched first through getFireBaseToken.
     */
    public synchronized void unRegisterAccount(){
        if(!mShowNotifications) {
            return;
        }
        if(mSvrUrl == null){
            WDLog.getLog().debug(TAG,"unRegisterAccount old server null");
            return;
        }
        getFireBaseToken(false, null);
    }

    /**
     * Sends the token with false to the active account's server on a pool thread. Only a full
     * success clears mSvrUrl and resets the stored notification count to 0, and the result is read
     * back on the main thread in onPostExecute.
     */
    public synchronized void unRegisterAccount(final String fcmToken) {

        if(fcmToken == null) {
            return;
        }
        try {
            if (ValnoRoAccountManager.getActiveAccount(mContext) != null) {
                final ValnoRoApiManager wm = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                if (wm != null) {
                    new AsyncTask<Void, Void, BulkOperationResultJson>() {
                        @Override
                        protected BulkOperationResultJson doInBackground(Void... params) {
                            BulkOperationResultJson result = null;
                            try {
                                result = wm.getDirectWebOnlyApiClient().registerFcm(fcmToken, false);
                            } catch (ValnoroSDKException e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(BulkOperationResultJson result) {
                            super.onPostExecute(result);
                            if(result != null && result.isFullSuccess()){
                                mSvrUrl = null;
                                WDLog.getLog().debug(TAG,"un-register --- successfully");
                                ValnoroSDKUtils.getSharedPreferences(mContext).edit()
                                        .putInt(ValnoRoAccountManager.getAccountedPrefKey("push_notification_number", mContext), 0).commit();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    WDLog.getLog().debug(TAG,"un registerAccount  --- FAILED --- wm == null");
                }
            } else {
                WDLog.getLog().debug(TAG,"un RegisterAccount  --- FAILED --- a == null");
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Turning off notifications, or a server with no READ_CONFIRMATION value, clears mSvrUrl, so a
     * later isAccountChanged sees no registration. Otherwise a token fetch and registration start
     * only when the account's server differs from mSvrUrl.
     */
    public synchronized void registerAccountIfChanged(final ValnoRoApiManager newApiManager){
        if(!mShowNotifications){
            mSvrUrl = null;
            return;
        }
        if(ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) == null){
            mSvrUrl = null;
            return;
        }
        if(newApiManager != null && isAccountChanged()){
            getFireBaseToken(true, newApiManager);
        }
    }

    /**
     * Registers the token with true when the token, the account server and the API manager are all
     * present. A full success records the server in mSvrUrl and resets the stored count to 0; any
     * other result or exception clears mSvrUrl, so a later check counts as changed and
     * registration is tried again.
     */
    public synchronized void registerAccountIfChanged(final ValnoRoApiManager newApiManager, final String fcmToken) {
        if(fcmToken != null && getAccountServer(mContext) != null && newApiManager != null) {
            new AsyncTask<Void, Void, BulkOperationResultJson>() {
                @Override
                protected BulkOperationResultJson doInBackground(Void... params) {
                    BulkOperationResultJson result = null;
                    try {
                        result = newApiManager.getDirectWebOnlyApiClient().registerFcm(fcmToken, true);
                    } catch (Exception e) {
                        mSvrUrl = null;
                        WDLog.getLog().debug(TAG, "registerAccount to server:" + getAccountServer(mContext) + "  Failed Exception= " + e.toString());
                        WDLog.getLog().printStackTrace(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(BulkOperationResultJson result) {
                    super.onPostExecute(result);
                    if (result != null && result.isFullSuccess()) {
                        mSvrUrl = getAccountServer(mContext);
                        WDLog.getLog().debug(TAG, "registerAccount to server:" + mSvrUrl + "  --- successfully");
                        ValnoroSDKUtils.getSharedPreferences(mContext).edit()
                                .putInt(ValnoRoAccountManager.getAccountedPrefKey("push_notification_number", mContext), 0).commit();
                    } else {
                        mSvrUrl = null;
                        WDLog.getLog().debug(TAG, "registerAccount to server:" + getAccountServer(mContext) + "  Failed result = " + (result == null ? "null" : result.toString()));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Register account if changed.
     */
    public synchronized void registerAccountIfChanged(){

        if(!mShowNotifications){
            return;
        }
        if(!isAccountChanged()){
            return;
        }
        
        Account a = ValnoRoAccountManager.getActiveAccount(mContext);
        if(a == null) { return; }
        if(ValnoRoComponentManager.dbExists(mContext)){
            ValnoRoComponentManager.getValnoRoApiManager(mContext, a);
        }
    }

    /**
     * Show notifications.
     * 
     * @param showNotifications
     *            the show notifications
     */
    public void showNotifications(boolean showNotifications){
        // The order matters. unRegisterAccount returns early when mShowNotifications is false, so
        // it runs before the flag is cleared. registerAccountIfChanged checks the same flag, so it
        // runs after the flag is set. Only a change of state triggers either step.
        if(!showNotifications && mShowNotifications){
            unRegisterAccount();
            notificationManager.cancelAll();
        }
        boolean loc_ShowNotifications = mShowNotifications;
        mShowNotifications = showNotifications;
        if(mShowNotifications && !loc_ShowNotifications){
            registerAccountIfChanged();
        }
    }

    /**
     * Gets the account server.
     *
     * @param context
     *            the context
     * @return the account server
     */
    private String getAccountServer(Context context){
        // Null when there is no active account; otherwise the server URL stored for that account.
        String server = null;
        Account a = ValnoRoAccountManager.getActiveAccount(context);
        if(a != null){
            server = ValnoRoAccountManager.getServerURL(context, a);
        }
        return server;
    }
    
    /**
     * Checks if is account changed.
     * 
     * @return true, if is account changed
     */
	private boolean isAccountChanged(){
        // Compares the active account's server with the registered one. No account and no
        // registration gives false, no account with a registration gives true, and otherwise any
        // difference counts: registered with server A while the account now points at B gives
        // true.
        boolean bChanged = true;
        String server = getAccountServer(mContext);
        if(server == null){
            bChanged = (mSvrUrl == null) ? false : true;
        }
        else{
            bChanged = !server.equals(mSvrUrl);
        }
        return bChanged;
    }

    /**
     * Send notification.
     * 
     * @param context
     *            the context
     * @param shownNotificationInfo:    ShownNotificationInfo
     */
    private void sendNotification(Context context, ShownNotificationInfo shownNotificationInfo){

        // Android 8 and later does not let a channel's sound change, so a new sound setting
        // deletes the current channel and creates one with the next number. For example, channel
        // suffix 1 is deleted and suffix 2 is created with the new sound.
        Uri soundUri = NotificationUtils.getNotificationSound(context);
        if((soundUri == null && mNotificationSoundUri != null) || (soundUri != null && !soundUri.equals(mNotificationSoundUri))) {
            mNotificationSoundUri = soundUri;
            // the channel sound cannot be changed, so the channel is recreated
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.deleteNotificationChannel(PUSH_CHANNEL_ID + String.valueOf(channelCount));
                channelCount++;
                setPushNotificationChannel(mContext);
            }
        }

    	// The content intent opens LaunchActivity on the notification's link. A permission request
    	// replaces that link with the permission-request link and adds the request JSON and
    	// workspace.
    	boolean isWithReply = shownNotificationInfo.getWithReply();
        Intent repIntent = new Intent();
        repIntent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.activity.LaunchActivity"));
        if(shownNotificationInfo.getLink() != null) {
            repIntent.setData(Uri.parse(shownNotificationInfo.getLink()));
        }
        if(shownNotificationInfo.getWithPermissionRequest()){
            String fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
            String filePath = shownNotificationInfo.getNotificationParam("filePath");
            String sender = shownNotificationInfo.getNotificationParam("sender");
            String folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
            String folderPath = shownNotificationInfo.getNotificationParam("folderPath");
            String workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
            String workspaceName = shownNotificationInfo.getNotificationParam("workspaceName");
            String message = shownNotificationInfo.getNotificationParam("message");
            String notificationType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
            // getElementInfo makes server calls while the notification is being built, so posting
            // a permission request waits for them. A failed lookup leaves the intent without the
            // request JSON.
            FolderOrDocument folderOrDocument = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
            PermissionRequestType requestType = getPermissionRequestType(notificationType);

            repIntent.setData(shownNotificationInfo.getPermissionRequestLink());
            if(folderOrDocument != null) {
                repIntent.putExtra(PERMISSION_REQUSET, getPermissionRequestJson(folderOrDocument, fileUuid, folderUuid, folderPath, workspaceUuid, workspaceName, requestType, sender, message));
                if(workspaceUuid != null && folderOrDocument.getRoom() == null && ValnoroSdkCmis.getWorkspace(workspaceUuid) != null) {
                    repIntent.putExtra(WORKSPACE, ValnoroSdkCmis.getWorkspace(workspaceUuid).getId());
                }
                else {
                    repIntent.putExtra(WORKSPACE, folderOrDocument.getRoom());
                }
            }
        }
        repIntent.putExtra(FCM_NOTIFICATION_ID, shownNotificationInfo.getInd());
        BaseJson extraJson = shownNotificationInfo.getExtraInfoJson();
        if(extraJson != null) {
            repIntent.putExtra("extra_json_info", extraJson);
        }
        repIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code comes from the current time, so each content PendingIntent differs from
        // earlier ones and does not take over their extras.
        PendingIntent intent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), repIntent, 0);
        // With vibration on, only the default vibration is requested; otherwise sound, vibration
        // and lights all use their defaults.
        boolean vibrate = NotificationUtils.isNotificationVibrate(context);

        int smallIconResId = R.drawable.ic_notification;

        // The second setSmallIcon call wins, so ic_notification is the small icon. Every
        // notification joins group "wd", and GROUP_ALERT_CHILDREN makes the children alert rather
        // than the summary.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID + String.valueOf(channelCount))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(shownNotificationInfo.getTitle())
                .setContentText(shownNotificationInfo.getText())
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(smallIconResId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(shownNotificationInfo.getText()).setBigContentTitle(shownNotificationInfo.getTitle()))
                .setTicker(shownNotificationInfo.getTicker())
                .setContentIntent(intent)
                .setDefaults( vibrate ? NotificationCompat.DEFAULT_VIBRATE : NotificationCompat.DEFAULT_ALL)
                .setColor(mContext.getColor(R.color.accent_color))
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup("wd");

        // Before Android 8 the sound is set on each notification; later the channel created in
        // setPushNotificationChannel provides it.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(soundUri);
        }
        if(isWithReply){
            addActionButton(builder, REPLY_ACTION, R.drawable.ic_reply_white_24dp, context.getString(R.string.notification_fcm_reply), context,
                    shownNotificationInfo);
        }
        if(shownNotificationInfo.getWithLockAgain()){
            addActionButton(builder, LOCK_AGAIN_ACTION, R.drawable.ic_lock_white_24dp, context.getString(R.string.notification_fcm_lock_again), context,
                    shownNotificationInfo);
        }
        if(shownNotificationInfo.getWithPermissionRequest()){
            addActionButton(builder, APPROVE_REQUEST_ACTION, R.drawable.ic_check_white_24dp, context.getString(R.string.notification_fcm_approve), context,
                    shownNotificationInfo);
            addActionButton(builder, DENY_REQUEST_ACTION, R.drawable.ic_close_white_24dp, context.getString(R.string.notification_fcm_deny), context,
                    shownNotificationInfo);
            String notificationType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
            // Comment requests get only Approve and Deny; the other request types also get Manage.
            if(!notificationType.equals("COMMENT_PERMISSION_REQUEST")) {
                addActionButton(builder, MANAGE_REQUEST_ACTION, R.drawable.ic_tune_white_24dp, context.getString(R.string.notification_fcm_manage), context,
                        shownNotificationInfo);
            }
        }
        // When the payload has no fileUuid, it is taken from the link. If the link has the viewer
        // token and a query, the last path segment before "?" is the workspace id, and the segment
        // after the token is the item: ".../viewer/D1/W7?q" gives item "D1" in workspace "W7".
        // Otherwise the last segment before "?" is used: ".../docs/ABC?x" gives "ABC".
        if(shownNotificationInfo.shouldShowOpenWith()){
            String fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
            if(fileUuid == null){
                /** fileUuid is not in push notifications payload - try to get from the url */
                String url = shownNotificationInfo.getLink();
                int iManageViewerTokenIndDx = url.indexOf("/iManage/viewer/");
                /** try to extract file's guid out of the url */
                if(iManageViewerTokenIndDx != -1 && url.indexOf("?") != -1) {
                    String urlPrefix = url.substring(0, url.indexOf("?"));
                    if(urlPrefix.lastIndexOf("/") != -1){
                        String workspaceId = urlPrefix.substring(urlPrefix.lastIndexOf("/") + 1);
                        if(!TextUtils.isEmpty(workspaceId)) {
                            String tmp = url.substring(iManageViewerTokenIndDx + "/iManage/viewer/".length());
                            fileUuid = ValnoroSdkCmis.getTransientGuid(tmp.indexOf("/") != -1 ? tmp.substring(0, tmp.indexOf("/")) : tmp, workspaceId);
                        }
                    }
                }
                if(fileUuid == null){
                    /** fall back to file guid */
                    String link = shownNotificationInfo.getLink();
                    link = link.substring(0, shownNotificationInfo.getLink().indexOf("?"));
                    fileUuid = link.substring(link.lastIndexOf("/") + 1);
                }
                // The derived uuid is written into the payload map, so the Open with handler later
                // reads it from the shown entry.
                shownNotificationInfo.putNotificationParam("fileUuid", fileUuid);
            }
            FolderOrDocument folderOrDocument = getElementInfo(fileUuid, null, null, null, null);
            /** show 'Open with' for files that cannot be viewed or whose original may be downloaded */
            if(folderOrDocument != null && (!folderOrDocument.isViewable() || folderOrDocument.getPermissionsJson().getDownloadOriginal())) {
                addActionButton(builder, OPEN_WITH_ACTION, R.drawable.ic_open_in_new_white_24dp, context.getString(R.string.notification_fcm_open_with), context,
                        shownNotificationInfo);
            }
        }
        // Dismissing the notification sends the broadcast built by createOnDismissedIntent.
        // Posting under an id already in use replaces that notification, which is how merged
        // comments update.
        builder.setDeleteIntent(createOnDismissedIntent(context, shownNotificationInfo.getInd()));
        notificationManager.notify(shownNotificationInfo.getInd(), builder.build());
    }

    /**
     * Set summary notification.
     *
     * @param context
     *            the context
     */
    private void setSummaryNotification(Context context) {

        // Group summaries apply only from API level 24. At count 0 or less the summary, which
        // always uses id 100, is removed.
        if(Build.VERSION.SDK_INT < 24) {
            return;
        }

        if(setShownNotifications(0) <= 0){
            notificationManager.cancel(100);
            return;
        }

        // The content and inbox texts show the stored count read at this moment, so they include
        // any raise or drop made just before.
        String text = "ContentTextSum - " + String.valueOf(setShownNotifications(0)) + "-  notifications.";
        int smallIconResId = R.drawable.ic_notification; 

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID + String.valueOf(channelCount))
                .setContentText(text)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(smallIconResId)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup("wd")
        .setCategory(NotificationCompat.CATEGORY_EVENT)
        .setGroupSummary(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(mContext.getResources().getString(R.string.notification_number_of_messages, String.valueOf(setShownNotifications(0))));
        inboxStyle.setSummaryText(mContext.getResources().getString(R.string.notification_number_of_messages, String.valueOf(setShownNotifications(0))));

        builder.setStyle(inboxStyle);

        notificationManager.notify(100, builder.build());
    }

    /**
     * The broadcast carries only the notification id and no action, which
     * onNotificationRemovedReply reads as a dismissal. The request code is the id, so each
     * notification gets its own dismiss PendingIntent.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.service.fcm.NotificationDismissedReceiver"));
        intent.putExtra(FCM_NOTIFICATION_ID, notificationId);
        WDLog.getLog().debug(TAG,"------createOnDismissedIntent----" + String.valueOf(notificationId));
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
        return pIntent;
    }

    /**
     * Sets the file polled.
     *
     * @param link the link
     */
    public void setFilePolled(String link){
        // A null link also clears the date; otherwise the date is the current time in
        // milliseconds.
        mFilePolled = link;
        mFilePolledDate = (mFilePolled == null) ? null :System.currentTimeMillis();
    }

    /**
     * Reuses an existing push channel when one is found; otherwise creates one. Remainders after
     * the prefix that start with "_" are skipped, and the first numeric suffix at least
     * channelCount is adopted: an existing suffix 3 with channelCount 1 sets channelCount to 3 and
     * returns without creating. Below Android 8 nothing happens and -1 is returned.
     */
    private int setPushNotificationChannel(Context context){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channelList = notificationManager.getNotificationChannels();
            if(channelList != null){
                for (int i = 0; i < channelList.size(); i++) {
                    String channelId = channelList.get(i).getId();
                    if(channelId != null && channelId.startsWith(PUSH_CHANNEL_ID)){
                        channelId = channelId.replace(PUSH_CHANNEL_ID, "");
                        if(channelId.startsWith("_")){
                            continue;
                        }
                        int pushChannelId = Integer.parseInt(channelId);
                        if(pushChannelId >= channelCount){
                            channelCount = pushChannelId;
                            return channelCount;
                        }
                    }
                }
            }
            // The new channel uses default importance and the sound in mNotificationSoundUri, with
            // notification audio attributes, so set that field before calling.
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID + String.valueOf(channelCount),
                    "BlackBerry Workspaces Push Notification", NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(mNotificationSoundUri, audioAttributes);
            NotificationManager notificationManager2 = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager2.createNotificationChannel(channel);
            return channelCount;
        }
        else{
            return -1;
        }
    }

    /**
     * Null when the intent carries no RemoteInput results. A missing reply key throws on toString,
     * which is logged, and null is returned.
     */
    private String getReplyMessage(Intent intent){
        String replyMsg = null;
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            try {
                replyMsg = remoteInput.getCharSequence(KEY_REPLY).toString();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return replyMsg;
    }

    /**
     * Adds one button whose broadcast goes to NotificationDismissedReceiver, which is found by
     * class name; if the class cannot be loaded, no button is added. The intent carries the id,
     * link, file uuid and comment uuid, so the handlers still work when mShownNotofocations has no
     * matching entry.
     */
    private void addActionButton(NotificationCompat.Builder builder, String action, int iconResourceId, String label, Context context, ShownNotificationInfo shownNotificationInfo) {
        Class nofDismissedReceiver;
        try {
            nofDismissedReceiver = Class.forName("com.valnoro.android.service.fcm.NotificationDismissedReceiver");
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return;
        }
        Intent replyIntent = new Intent(action);
        replyIntent.setClass(context, nofDismissedReceiver);
        replyIntent.putExtra(FCM_NOTIFICATION_ID, shownNotificationInfo.getInd());
        replyIntent.putExtra(FCM_NOTIFICATION_LINK, shownNotificationInfo.getLink());
        replyIntent.putExtra(FCM_NOTIFICATION_FILE_UUID, shownNotificationInfo.getNotificationParam("fileUuid"));
        String commentUuid = shownNotificationInfo.getNotificationParam("parentCommentUuid");
        if(TextUtils.isEmpty(commentUuid)){
            commentUuid = shownNotificationInfo.getNotificationParam("commentUuid");
        }
        replyIntent.putExtra(FCM_NOTIFICATION_COMMENT_UUID, commentUuid);

        // All buttons share the notification id as request code but differ in action, so they stay
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when a merged
        // notification is posted again.
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, shownNotificationInfo.getInd(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API level 24 the Reply button takes inline text. On older levels it is a plain
        // button, so the handler finds no reply text and opens the app on the link instead.
        if(action.equals(ValnoroNotificationManager.REPLY_ACTION) && Build.VERSION.SDK_INT >= 24) {
            String replyLabel = context.getString(R.string.notification_fcm_reply);
            RemoteInput remoteInput = new RemoteInput.Builder(ValnoroNotificationManager.KEY_REPLY)
                    .setLabel(replyLabel)
                    .build();

            NotificationCompat.Action.Builder actionBuilder =
                    new NotificationCompat.Action.Builder(iconResourceId, replyLabel, replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true);

            builder.addAction(actionBuilder.build());
        }
        else{
            builder.addAction(iconResourceId, label, replyPendingIntent);
        }
    }

    /**
     * Maps the push type to the request type, with VIEW for any type not listed. A null type
     * throws here.
     */
    private PermissionRequestType getPermissionRequestType(String notificationType){
        PermissionRequestType requestType = PermissionRequestType.VIEW;
        if (notificationType.equals("COMMENT_PERMISSION_REQUEST")) {
            requestType = PermissionRequestType.COMMENT;
        }
        else if (notificationType.equals("EXTENSION_PERMISSION_REQUEST")) {
            requestType = PermissionRequestType.TIME_EXTENSION;
        }
        else if (notificationType.equals("PRINT_PERMISSION_REQUEST")) {
            requestType = PermissionRequestType.PRINT;
        }
        return requestType;
    }

    /**
     * Returns the first template that is FULL_ACCESS when the original may be downloaded, or whose
     * seven flags (copy, download original, download protected, edit, print, programmatic access,
     * spotlight) all equal the wanted ones. Watermark and comment are not compared. With no match
     * it returns -1.
     */
    private int getPermissionTemplateIndex(
            List<PermissionTemplateResponseJson> availablePermissionTemplateList,
            PermissionsToUserForGetPermissionsJson permissionsJson){
        for (int i = 0; i < availablePermissionTemplateList.size(); i++) {
            PermissionTemplateResponseJson permissionTemplateResponseJson = availablePermissionTemplateList.get(i);
            if( (permissionsJson.getDownloadOriginal() && permissionTemplateResponseJson.getName().compareToIgnoreCase("FULL_ACCESS") == 0) ||
                    (permissionTemplateResponseJson.isCanCopy() == permissionsJson.getCopy() &&
                    permissionTemplateResponseJson.isCanDownloadOriginal() == permissionsJson.getDownloadOriginal() &&
                    permissionTemplateResponseJson.isCanDownloadProtected() == permissionsJson.getDownload() &&
                    permissionTemplateResponseJson.isCanEdit() == permissionsJson.getEdit() &&
                    permissionTemplateResponseJson.isCanPrint() == permissionsJson.getPrint() &&
                    permissionTemplateResponseJson.isProgrammaticAccess() == permissionsJson.getProgAccess() &&
                    permissionTemplateResponseJson.isSpotlight() == permissionsJson.getSpotlight())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Fetches either the document, when fileUuid is set, or the folder, by uuid or by path. Any
     * exception is logged and gives null, which the callers check or let fail inside their own
     * try.
     */
    private FolderOrDocument getElementInfo(String fileUuid, String filePath, String folderUuid, String folderPath, String workspaceUuid){
        FolderOrDocument folderOrDocument;
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
            if (fileUuid != null) {
                /** get file (document) info */
                String guid = TextUtils.isEmpty(filePath) ? fileUuid : ValnoroSdkCmis.getTransientGuid(filePath, workspaceUuid);
                DocumentJson documentJson = valnoRoApiManager.getWebOnlyApiClient().getDocumentInfo(guid);
                folderOrDocument = new WDFile(documentJson);
            } else {
                /** get folder info */
                GetFolderInfoJson request = new GetFolderInfoJson();
                request.setRoomGuid(workspaceUuid);
                boolean cmisGuidRequested = false;
                // Without a folder uuid, the request carries both the path and a transient guid
                // built from it, and the result's guid is replaced by that same transient guid
                // afterwards.
                if(folderUuid != null){
                    request.setFolderGuid(folderUuid);
                }
                else{
                    cmisGuidRequested = true;
                    request.setPath(folderPath);
                    request.setFolderGuid(ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid));
                }
                // The workspace list is filled once when it is empty, so the
                // ValnoroSdkCmis.getWorkspace lookups made after this call find the workspaces.
                if (ValnoroSdkCmis.getAllWorkspaces() == null) {
                    ItemListJson itemListJson = valnoRoApiManager.getSyncedCacheApiClient().listRooms(true, false, false);
                    List<WorkspaceInfoJson> allWorkspacesList = new ArrayList<>();
                    if (itemListJson != null) {
                        List<BaseJson> items = (List<BaseJson>) (List) itemListJson.getItems();
                        for (BaseJson wsiJson : items) {
                            WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) wsiJson;
                            allWorkspacesList.add(workspaceInfoJson);
                        }
                    }
                    ValnoroSdkCmis.setAllWorkspaces(allWorkspacesList);
                }
                FolderJson folder = valnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(request);
                folderOrDocument = new WDFolder(folder);
                if(cmisGuidRequested){
                    folderOrDocument.setGuid(ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid));
                }
            }
        }
        catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            folderOrDocument = null;
        }
        return folderOrDocument;
    }

    /**
     * Builds the request JSON for LaunchActivity in one of four shapes: an externally stored file
     * (the IManage or transient document form), a plain file, a plain folder, or an externally
     * stored folder. Each shape holds one pending request from the sender, dated now, with the
     * reason and type. Callers pass a non-null element; a plain file with no element gives null.
     */
    private BaseJson getPermissionRequestJson(FolderOrDocument fileOrFolder, String fileUuid, String folderUuid, String folderPath, String workspaceUuid, String workspaceName, PermissionRequestType requestType, String sender, String reason){
        BaseJson permissionRequestJson;
        if(fileUuid != null){
            WDFile file = (WDFile)fileOrFolder;
            if(file != null && file.getDocumentJson() != null && file.getDocumentJson().getExternalRepositoryData() != null
                    && file.getDocumentJson().getExternalRepositoryData().getExternalIdentifier() != null &&
                    file.getDocumentJson().getExternalRepositoryData().getExternalIdentifier().getExternalId() != null){
                // Inside such a workspace the item id is the path taken from the guid; otherwise
                // the transient form keeps the folder path and full path.
                if(IManageUtil.isImanage(workspaceUuid)){
                    IManageDocumentPermissionRequestsResultsJson iManageJson = new IManageDocumentPermissionRequestsResultsJson();
                    iManageJson.setContentType(fileOrFolder.getContentType());
                    iManageJson.setItemId(ValnoroSdkCmis.getPathFromGuid(fileOrFolder.getGuid()));
                    iManageJson.setName(fileOrFolder.getName());
                    iManageJson.setWorkspaceUuid(workspaceUuid);
                    iManageJson.setRoomName(workspaceName);
                    List<TransientDocumentPendingPermissionRequestJson> requestersList = new ArrayList<>();
                    TransientDocumentPendingPermissionRequestJson requestJson = new TransientDocumentPendingPermissionRequestJson();
                    requestJson.setRequestDate(new Date());
                    requestJson.setRequesterEmail(sender);
                    requestJson.setUserMessage(reason);
                    requestJson.setRequestType(requestType);
                    requestersList.add(requestJson);
                    iManageJson.setPermissionRequests(requestersList);
                    permissionRequestJson = iManageJson;
                }
                else{
                    TransientDocumentPermissionRequestsResultsJson pdrr = new TransientDocumentPermissionRequestsResultsJson();
                    pdrr.setContentType(fileOrFolder.getContentType());
                    pdrr.setFolderPath(fileOrFolder.getFolder());
                    pdrr.setName(fileOrFolder.getName());
                    pdrr.setPath(fileOrFolder.getFullPath());
                    pdrr.setWorkspaceUuid(workspaceUuid);
                    pdrr.setRoomName(workspaceName);
                    List<TransientDocumentPendingPermissionRequestJson> pdprList = new ArrayList<>();
                    TransientDocumentPendingPermissionRequestJson pdpr = new TransientDocumentPendingPermissionRequestJson();
                    pdpr.setRequestDate(new Date());
                    pdpr.setRequesterEmail(sender);
                    pdpr.setUserMessage(reason);
                    pdpr.setRequestType(requestType);
                    pdprList.add(pdpr);
                    pdrr.setPermissionRequests(pdprList);
                    permissionRequestJson = pdrr;
                }
            }
            else if(fileOrFolder != null){
                DocumentPermissionRequestsResultsJson pdrr = new DocumentPermissionRequestsResultsJson();
                pdrr.setContentType(fileOrFolder.getContentType());
                pdrr.setFolderId(fileOrFolder.getParentFolderId());
                pdrr.setFolderPath(fileOrFolder.getFolder());
                pdrr.setGuid(fileOrFolder.getGuid());
                pdrr.setLastModifiedDate(fileOrFolder.getLastUpdateDate());
                pdrr.setName(fileOrFolder.getName());
                pdrr.setRoomName(workspaceName);
                // The element's room is parsed as a number, so this shape expects a numeric room
                // id.
                pdrr.setRoomId(Integer.parseInt(fileOrFolder.getRoom()));
                pdrr.setSize(fileOrFolder.getDownloadSize());
                pdrr.setUploadedBy(fileOrFolder.getLastVersionUploaderUserAddress());
                List<DocumentPendingPermissionRequestJson> pdprList = new ArrayList<>();
                DocumentPendingPermissionRequestJson pdpr = new DocumentPendingPermissionRequestJson();
                pdpr.setDocUUID(fileOrFolder.getGuid());
                pdpr.setRequestDate(new Date());
                pdpr.setRequesterEmail(sender);
                pdpr.setUserMessage(reason);
                pdpr.setRequestType(requestType);
                pdprList.add(pdpr);
                pdrr.setPermissionRequests(pdprList);
                permissionRequestJson = pdrr;
            }
            else{
                permissionRequestJson = null;
            }
        }
        else{
            WDFolder folder = (WDFolder)fileOrFolder;
            // A folder without an external repository uuid uses the numeric folder and room ids; a
            // null path becomes the root "/".
            if(folder.getFolderJson() == null || folder.getFolderJson().getExternalIdentifier() == null ||
                    folder.getFolderJson().getExternalIdentifier().getExternalRepositoryUuid() == null) {
                FolderPendingPermissionRequestsJson pfpr = new FolderPendingPermissionRequestsJson();
                pfpr.setFolderId(fileOrFolder.getId());
                pfpr.setFolderName(fileOrFolder.getName());
                pfpr.setFolderPath(folderPath == null ? "/" : folderPath);
                pfpr.setRoomId(Integer.parseInt(fileOrFolder.getRoom()));
                // For a room that IManageUtil.isImanage reports, the folder is shown under the
                // workspace name.
                if(IManageUtil.isImanage(fileOrFolder.getRoom())) {
                    pfpr.setFolderName(workspaceName);
                }
                pfpr.setRoomName(workspaceName);
                List<FolderPendingPermissionRequestJson> pfprList = new ArrayList<>();
                FolderPendingPermissionRequestJson fprj = new FolderPendingPermissionRequestJson();
                fprj.setFolderId(fileOrFolder.getId());
                fprj.setRequestDate(new Date());
                fprj.setRequesterEmail(sender);
                fprj.setRoomId(Integer.parseInt(fileOrFolder.getRoom()));
                fprj.setUserMessage(reason);
                fprj.setRequestType(requestType);
                pfprList.add(fprj);
                pfpr.setPermissionRequests(pfprList);
                permissionRequestJson = pfpr;
            }
            else{
                TransientFolderPermissionRequestsResultsJson pdrr = new TransientFolderPermissionRequestsResultsJson();
                pdrr.setFolderName(fileOrFolder.getName());
                pdrr.setFolderPath(folderPath == null ? "/" : folderPath);
                pdrr.setPath(folderPath == null ? "/" : folderPath);
                pdrr.setRoomUuid(workspaceUuid);
                pdrr.setRoomName(workspaceName);
                // In such a workspace the folder name is dropped and both paths are set to the
                // root "/".
                if(IManageUtil.isImanage(workspaceUuid)){
                    pdrr.setFolderName(null);
                    pdrr.setFolderPath("/");
                    pdrr.setPath("/");
                }
                List<TransientFolderPendingPermissionRequestJson> pdprList = new ArrayList<>();
                TransientFolderPendingPermissionRequestJson pdpr = new TransientFolderPendingPermissionRequestJson();
                pdpr.setFolderId(fileOrFolder.getId());
                pdpr.setRequestDate(new Date());
                pdpr.setRequesterEmail(sender);
                pdpr.setUserMessage(reason);
                pdpr.setRequestType(requestType);
                pdprList.add(pdpr);
                pdrr.setRoomUuid(workspaceUuid);
                pdrr.setPermissionRequests(pdprList);
                permissionRequestJson = pdrr;
            }
        }
        return permissionRequestJson;
    }

    /**
     * Approves a document request with the chosen template, watermark and comment flags. When the
     * workspace uuid is present the request asks to approve by adding the sender as a direct user;
     * without a workspace it does not. A null expiration date sets never-expires. Enum.valueOf
     * throws if the template name is not a PermissionTemplateNameRequest constant, which
     * approveRequest reports as a failure.
     */
    private BulkOperationResultJson approveDocumentByPermissions(String workspaceUuid, String fileUuid, PermissionRequestType requestType, String sender, DefaultWorkspacePermissionsJson permissionsJson, Date expirationDate, PermissionTemplateResponseJson currentPermissionTemplate) throws ValnoroSDKException {
        boolean approveByAddingAsDirectUsers = workspaceUuid == null;
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));

        ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();
        resolveActionForDocumentPermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        resolveActionForDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(approveByAddingAsDirectUsers ? false:true);
        resolveActionForDocumentPermissionRequestJson.setApproveBySendCopy(false);
        resolveActionForDocumentPermissionRequestJson.setDocUUID(fileUuid);
        resolveActionForDocumentPermissionRequestJson.setExpirationDate(expirationDate);
        resolveActionForDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
        resolveActionForDocumentPermissionRequestJson.setMessageToSend("");
        resolveActionForDocumentPermissionRequestJson.setSendEmail(true);
        resolveActionForDocumentPermissionRequestJson.setSetNeverExpires(expirationDate == null);
        Set<PermissionRequestUserAndTypeJson> requestsUsersAndType = new HashSet<>();
        PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
        permissionRequestUserAndTypeJson.setRequesterAddress(sender);
        permissionRequestUserAndTypeJson.setRequestType(requestType);
        requestsUsersAndType.add(permissionRequestUserAndTypeJson);
        resolveActionForDocumentPermissionRequestJson.setRequesters(requestsUsersAndType);
        PermissionsTemplateRequestJson permissionsTemplateRequestJson = new PermissionsTemplateRequestJson();
        permissionsTemplateRequestJson.setComment(permissionsJson.getIsComment());
        permissionsTemplateRequestJson.setExpirationDate(expirationDate);
        permissionsTemplateRequestJson.setWatermark(permissionsJson.getIsWatermark());
        permissionsTemplateRequestJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, currentPermissionTemplate.getName()));
        resolveActionForDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(permissionsTemplateRequestJson);

        return valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequestJson);
    }

    private BulkOperationResultJson approveFolderByPermissions(FolderOrDocument fileOrFolder, String folderUuid, String workspaceUuid,
                                                               PermissionRequestType requestType, String sender, DefaultWorkspacePermissionsJson permissionsJson,
                                                               Date expirationDate, PermissionTemplateResponseJson currentPermissionTemplate) throws ValnoroSDKException {
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));

        ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();
        resolveActionForFolderPermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        /** for iManage must be in workspace */
        if(IManageUtil.isImanage(workspaceUuid)) {
            resolveActionForFolderPermissionRequestJson.setRoomGuid(workspaceUuid);
        }
        try {
            int roomId = Integer.parseInt(fileOrFolder.getRoom());
            resolveActionForFolderPermissionRequestJson.setRoomId(roomId);
        } catch (Exception e) {
            /** room id is not numeric - use the workspace guid */
            resolveActionForFolderPermissionRequestJson.setRoomGuid(workspaceUuid);
        }
        // The folder guid is used when the server supports folder guids and one is known;
        // otherwise the numeric id is used. An exception while reading the id falls back to the
        // guid.
        try {
            int folderId = fileOrFolder.getId();
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && folderUuid != null) {
                resolveActionForFolderPermissionRequestJson.setFolderGuid(folderUuid);
            } else {
                resolveActionForFolderPermissionRequestJson.setFolderId(folderId);
            }
        } catch (Exception e) {
            /** folder id is not available - use the folder guid */
            resolveActionForFolderPermissionRequestJson.setFolderGuid(folderUuid);
        }
        // The sender is approved as a direct member, with the room role from the collected
        // permissions and the chosen template. The watermark is set through both of its setters.
        UserDirectMembershipResolveDataJson userDirectMembershipResolveDataJson = new UserDirectMembershipResolveDataJson();
        userDirectMembershipResolveDataJson.setRole(permissionsJson.getRoomRole());
        PermissionsTemplateForFolderRequestJson permissionsTemplateForFolderRequestJson = new PermissionsTemplateForFolderRequestJson();
        permissionsTemplateForFolderRequestJson.setExpirationDate(expirationDate);
        permissionsTemplateForFolderRequestJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, currentPermissionTemplate.getName()));
        permissionsTemplateForFolderRequestJson.setWatermark(permissionsJson.getIsWatermark());
        permissionsTemplateForFolderRequestJson.setWaterMark(permissionsJson.getIsWatermark());
        permissionsTemplateForFolderRequestJson.setComment(permissionsJson.getIsComment());
        userDirectMembershipResolveDataJson.setPermissionsTemplate(permissionsTemplateForFolderRequestJson);
        resolveActionForFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(userDirectMembershipResolveDataJson);
        resolveActionForFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
        resolveActionForFolderPermissionRequestJson.setMessageToSend("");
        resolveActionForFolderPermissionRequestJson.setSendEmail(true);
        Set<PermissionRequestUserAndTypeJson> requestsUsersAndType = new HashSet<>();
        PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
        permissionRequestUserAndTypeJson.setRequesterAddress(sender);
        permissionRequestUserAndTypeJson.setRequestType(requestType);
        requestsUsersAndType.add(permissionRequestUserAndTypeJson);
        resolveActionForFolderPermissionRequestJson.setRequesters(requestsUsersAndType);

        return valnoRoApiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(resolveActionForFolderPermissionRequestJson);
    }

    /**
     * Sets the shown notifications.
     *
     * @param delta
     *            the new shown notifications
     */
    synchronized private int setShownNotifications(int delta){
        // The count is stored per account in shared preferences, so it is shared with the summary.
        // A delta of 0 only reads it; any other delta changes it, never below 0, and commits at
        // once. A stored 2 with delta -1 gives 1; a stored 0 with delta -1 stays 0.
        int num = ValnoroSDKUtils.getSharedPreferences(mContext).getInt(ValnoRoAccountManager.getAccountedPrefKey("push_notification_number", mContext), 0);
        if(delta != 0){
            num += delta;
            if(num < 0){
                num = 0;
            }
            ValnoroSDKUtils.getSharedPreferences(mContext).edit()
                    .putInt(ValnoRoAccountManager.getAccountedPrefKey("push_notification_number", mContext), num).commit();
        }
        return num;
    }

    /**
     * Fetches the element's permission list in one of three ways. A file in a numbered room uses
     * listPermissionDetails. A file with room 0 uses getPermissions, whose entries are copied into
     * the aggregated shape as Boolean strings that approveRequest parses back. A folder uses the
     * bulk folder listing. SDK errors are printed and give null.
     */
    private PermissionDetailsJson getPermissionDetailsJson(ValnoRoApiClient apiClient, Integer roomId, Integer folderId, String fileUuid, FolderOrDocument folderOrDocument, boolean isCmisWorkspace){
        PermissionDetailsJson permissionDetailsJson = null;
        try {
            if(!TextUtils.isEmpty(fileUuid) && folderId == null) {
                if (roomId != null && roomId > 0) {
                    ListPermissionDetailsJson ppdj = new ListPermissionDetailsJson();
                    ppdj.setRoomId(roomId);
                    Set<String> docGuids = new HashSet<>();
                    docGuids.add(fileUuid);
                    ppdj.setDocumentGuids(docGuids);
                    permissionDetailsJson = apiClient.listPermissionDetails(ppdj);
                } else {
                    ItemListJson permissions = apiClient.getPermissions(fileUuid);
                    permissionDetailsJson = new PermissionDetailsJson();
                    List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList = new ArrayList<>();
                    if (permissions != null && permissions.getItems() != null) {
                        for (EntityPermissionJson permission : (List<EntityPermissionJson>) (List) permissions.getItems()) {
                            AggregatedPermissionDetailsResponseJson aggregatedPermissionDetailsResponseJson = new AggregatedPermissionDetailsResponseJson();
                            AggregatedPermissionTemplateJson aggregatedPermissionTemplateJson = new AggregatedPermissionTemplateJson();
                            aggregatedPermissionTemplateJson.setCanCopy(permission.getPermissions().getCopy().toString());
                            aggregatedPermissionTemplateJson.setCanDownloadProtected(permission.getPermissions().getDownload().toString());
                            aggregatedPermissionTemplateJson.setCanDownloadOriginal(permission.getPermissions().getDownloadOriginal().toString());
                            aggregatedPermissionTemplateJson.setCanEdit(permission.getPermissions().getEdit().toString());
                            aggregatedPermissionTemplateJson.setCanPrint(permission.getPermissions().getPrint().toString());
                            aggregatedPermissionTemplateJson.setIsProgrammaticAccess(permission.getPermissions().getProgAccess().toString());
                            aggregatedPermissionTemplateJson.setIsSpotlight(permission.getPermissions().getSpotlight().toString());
                            aggregatedPermissionDetailsResponseJson.setAggregatedPermissions(aggregatedPermissionTemplateJson);
                            aggregatedPermissionDetailsResponseJson.setIsWaterMark(permission.getPermissions().getWatermark().toString());
                            aggregatedPermissionDetailsResponseJson.setIsComment(permission.getPermissions().isComment().toString());
                            if (permission.getPermissions().getDefaultExpirationDays() != null) {
                                aggregatedPermissionDetailsResponseJson.setExpirationDays(permission.getPermissions().getDefaultExpirationDays().toString());
                            }
                            aggregatedPermissionDetailsResponseJson.setExpirationDate(permission.getPermissions().getExpirationDate());
                            EntityInRoomResponseJson permittedEntityInRoom = new EntityInRoomResponseJson();
                            permittedEntityInRoom.setEntityType(permission.getPermittedEntity().getEntityType().toString());
                            permittedEntityInRoom.setEntityDisplayedAddress(permission.getPermittedEntity().getAddress());
                            permittedEntityInRoom.setEntityCustomerGivenId(permission.getPermittedEntity().getIdentifier());
                            permittedEntityInRoom.setEntityName(permission.getPermittedEntity().getName());
                            aggregatedPermissionDetailsResponseJson.setPermittedEntityInRoom(permittedEntityInRoom);
                            aggregatedPermissionDetailsList.add(aggregatedPermissionDetailsResponseJson);
                        }
                    }
                    permissionDetailsJson.setAggregatedPermissionDetailsList(aggregatedPermissionDetailsList);
                }
            }
            else{
                // A folder request with no folder id asks for the root path "/" of the room.
                PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
                if(folderId != null){
                    setFolderIdentifier(pathOrFolderIdJson, roomId, folderId, folderOrDocument, isCmisWorkspace);
                }
                else{
                    pathOrFolderIdJson.setPath("/");
                }
                Set<PathOrFolderIdJson> foldersPathsOrIds = new HashSet<>();
                foldersPathsOrIds.add(pathOrFolderIdJson);
                ListBulkFolderPermissionsJson request = new ListBulkFolderPermissionsJson();
                request.setRoomId(roomId);
                request.setFolderPathsOrIds(foldersPathsOrIds);
                permissionDetailsJson = apiClient.listFolderPermissionsBulk(request);
            }

        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }
        return permissionDetailsJson;
    }

    /**
     * For a non-CMIS workspace, the folder is given by guid when the server supports folder guids
     * and the cache can resolve it, and by numeric id otherwise. A CMIS workspace is addressed by
     * the element's CMIS folder path, and any other case by its full path.
     */
    private void setFolderIdentifier(PathOrFolderIdJson pathOrFolderIdJson, Integer roomId, Integer folderId, FolderOrDocument folderOrDocument, boolean isCmisWorkspace){
        if(folderId != null && !isCmisWorkspace) {
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                String folderUuid;
                try {
                    folderUuid = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext)).getCacheOnlyApiClient().getFolder(String.valueOf(roomId), String.valueOf(folderId)).getUuid();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    folderUuid = null;
                }
                if(folderUuid != null) {
                    pathOrFolderIdJson.setFolderGuid(folderUuid);
                }
                else{
                    /** cannot resolve folder item */
                    pathOrFolderIdJson.setFolderId(folderId);
                }
            }
            else{
                pathOrFolderIdJson.setFolderId(folderId);
            }
        }
        else if(isCmisWorkspace){
            pathOrFolderIdJson.setPath(folderOrDocument.getCmisFolder());
        }
        else{
            pathOrFolderIdJson.setPath(folderOrDocument.getFullPath());
        }
    }

    // comment notifications are never suppressed as polled
    private boolean isFilePolled(String fileLink){
        return false;
    }


	/**
	 * The Class ShownNotificationInfo.
	 */
	private class ShownNotificationInfo{

		/** The mTitle. */
		private String mTitle;
		
		/** The mText. */
		private String mText;
		
		/** The mTicker. */
		private String mTicker;
		
		/** The mLink. */
		private String mLink;
		
		/** The mName. */
		private String mName;
		
		/** The mFileName. */
		private String mFileName;
		
		/** The mLink sign. */
		private String mLinkSign;
		
		/** The mInd. */
		private int mInd;
		
		/** The mPushNotificationsType. */
		private String mPushNotificationsType;

		/** The mNumOfLinks. */
		private int mNumOfLinks;

		/** The mExtraInfoJson. */
		private BaseJson mExtraInfoJson;

		/** The mNotificationData. */
		private Map<String, String> mNotificationData;

		/**
		 * Returns null when there is no map or the key is absent, so callers treat a missing field
		 * as null.
		 */
		private String getNotificationParam(String paramName){
		    String innerParam = null;
		    if(mNotificationData != null && mNotificationData.containsKey(paramName)){
                innerParam = mNotificationData.get(paramName);
            }
            return innerParam;
        }

        /**
         * Writes into the same map passed to the constructor or to setNotificationParams; with no
         * map this does nothing.
         */
        private void putNotificationParam(String paramName, String paramValue){
		    if(mNotificationData != null){
                mNotificationData.put(paramName, paramValue);
            }
        }

        /**
         * Rebuilds title, text, ticker and link from the payload; the constructor calls it, and so
         * does a merge. Name and file name stand in for each other when one is missing.
         * Single-share types take the first file's name and URL from the wrapped list. The
         * per-type switch sets the text, and mNumOfLinks then decides between the single form and
         * the plural comment title.
         */
        private void setNotificationParams(Map<String, String> notificationData){
            mNotificationData = notificationData;
            mFileName = mNotificationData.get("fileName");
            mName = mNotificationData.get("name");
            if(mFileName == null && mName != null){
                mFileName = mName;
            }
            if(mFileName != null && mName == null){
                mName = mFileName;
            }
            mLink = mNotificationData.get("url");
            if( mPushNotificationsType.equals("SHARED_FILE") || mPushNotificationsType.equals("RECEIVED_FILE") ||
                    mPushNotificationsType.equals("SHARED_FILE_WITH_READ_CONFIRMATION")) {
                // The raw list is wrapped as {"documentNotificationDataJsonList": ...}, so it
                // parses as one UserShareNewFilesNotificationJson object; a parse failure is
                // logged and the payload values stay.
                String tmp = "{\"documentNotificationDataJsonList\":" + mNotificationData.get("documentNotificationDataJsonList") + "}";
                UserShareNewFilesNotificationJson userShareNewFilesNotificationJson;
                try {
                    userShareNewFilesNotificationJson = JACKSON_CONTEXT_RESOLVER.getContext(UserShareNewFilesNotificationJson.class).readValue(tmp, UserShareNewFilesNotificationJson.class);
                    mFileName = mName = userShareNewFilesNotificationJson.getDocumentNotificationDataJsonList().get(0).getFileName();
                    mLink = userShareNewFilesNotificationJson.getDocumentNotificationDataJsonList().get(0).getUrl();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            mTicker = mFileName;
            mTitle = mFileName;
            // Types with no case below keep the raw type string as their text until the multi-file
            // block replaces it.
            mText = mPushNotificationsType;
            String commentData = formattedCommentData(mNotificationData.get("commentData"));
            switch (mPushNotificationsType) {
                case "SHARED_WORKSPACE":
                    mTitle = mName;
                    mText = mContext.getResources().getString(R.string.notification_shared_workspace_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_FOLDER":
                    mTitle = mName;
                    mText = mContext.getResources().getString(R.string.notification_shared_folder_text, mNotificationData.get("sender"));
                    break;
                case "RECEIVED_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_copy_text, mNotificationData.get("sender"));
                    break;
                case "RECEIVED_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_file_read_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_file_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_shared_file_requested_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_ANNOTATIONS":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_shared_annotations_text, mNotificationData.get("sender"));
                    break;
                case "READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_read_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "SEND_WORKSPACE_MESSAGE":
                case "SEND_DOCUMENT_MESSAGE":
                case "SEND_FOLDER_MESSAGE":
                    // Document messages are titled with the file name, workspace and folder
                    // messages with the item name; a non-empty message title is added on a new
                    // line.
                    mTitle = mPushNotificationsType.equals("SEND_DOCUMENT_MESSAGE") ? mFileName : mName;
                    mText = mContext.getResources().getString(R.string.notification_message_text, mNotificationData.get("sender"));
                    String messageTitle = mNotificationData.get("messageTitle");
                    if(!TextUtils.isEmpty(messageTitle)){
                        mText += ":\n" + messageTitle;
                    }
                    break;
                case "UNLOCKED_DOCUMENT_BY_TIMEOUT":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_unlocked_expired);
                    break;
                case "UNLOCKED_DOCUMENT_BY_ANOTHER_USER":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_unlocked_by_another_user, mNotificationData.get("sender"));
                    break;
                case "UPDATE_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_updated_file_text, mNotificationData.get("sender"));
                    break;
                case "UPDATE_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_updated_file_requested_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "NEW_VERSION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_new_version_file_text, mNotificationData.get("sender"));
                    break;
                case "COMMENTS_MENTIONED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_comments_mentioned_text, mNotificationData.get("sender"));
                    mText += commentData;
                    break;
                case "COMMENTS_REPLIED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_comments_reply_text, mNotificationData.get("sender"));
                    mText += commentData;
                    break;
                case "COMMENT_PERMISSION_REQUEST":
                case "EXTENSION_PERMISSION_REQUEST":
                case "VIEW_PERMISSION_REQUEST":
                    mTitle = mFileName;
                    String fileUuid = mNotificationData.get("fileUuid");
                    Boolean rootFolder = Boolean.FALSE;
                    int resourceId = R.string.notification_permission_request_file_view_text;
                    switch (mPushNotificationsType){
                        case "COMMENT_PERMISSION_REQUEST":
                            resourceId = R.string.notification_permission_request_file_comment_text;
                            break;
                        case "EXTENSION_PERMISSION_REQUEST":
                            resourceId = R.string.notification_permission_request_extension;
                            break;
                    }
                    // A request with no fileUuid concerns a folder: the folder text and folderName
                    // title are used, or the workspace text and name when rootFolder is "true". A
                    // missing rootFolder reads as false.
                    if (fileUuid == null) {
                        resourceId = R.string.notification_permission_request_folder_access_text;
                        rootFolder = Boolean.parseBoolean(mNotificationData.get("rootFolder"));
                        mTitle = mNotificationData.get("folderName");
                         if(rootFolder){
                            resourceId = R.string.notification_permission_request_workspace_access_text;
                            mTitle = mNotificationData.get("workspaceName");
                        }
                    }
                    mText = mContext.getResources().getString(resourceId, mNotificationData.get("sender"));
                    break;
                case "PERMISSION_RESPONSE_APPROVED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_approved_request, mNotificationData.get("sender"));
                    if (mNotificationData.get("fileUuid") == null) {
                        mTitle = mNotificationData.get("folderName");
                        if(Boolean.parseBoolean(mNotificationData.get("rootFolder"))){
                            mTitle = mNotificationData.get("workspaceName");
                        }
                    }
                    break;
                case "PERMISSION_RESPONSE_DENIED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_deny_request, mNotificationData.get("sender"));
                    if (mNotificationData.get("fileUuid") == null) {
                        mTitle = mNotificationData.get("folderName");
                        if(Boolean.parseBoolean(mNotificationData.get("rootFolder"))){
                            mTitle = mNotificationData.get("workspaceName");
                        }
                    }
                    break;
            }
            // A single notification of a one-file share parses the list as one object after
            // cutting its outer brackets: "[{...}]" becomes "{...}". A list with more than one
            // item does not parse, and the error is logged.
            if(mNumOfLinks == 1){
                if( mPushNotificationsType.equals("SHARED_FILE") || mPushNotificationsType.equals("RECEIVED_FILE") ||
                        mPushNotificationsType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION")) {
                    String tmp = mNotificationData.get("documentNotificationDataJsonList");
                    tmp = tmp.substring(1, tmp.length() - 1);
                    DocumentNotificationDataJson documentNotificationDataJson;
                    try {
                        documentNotificationDataJson = JACKSON_CONTEXT_RESOLVER.getContext(DocumentNotificationDataJson.class).readValue(tmp, DocumentNotificationDataJson.class);
                        mLink = documentNotificationDataJson.getUrl();
                        mFileName = documentNotificationDataJson.getFileName();
                        mTitle = mFileName;
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // The four multi-file types count the parsed files for the title, such as "3"
                // files, and pick the text for their type; mText is cleared first so a failed
                // parse leaves it empty.
                if(mPushNotificationsType.equals("SHARED_FILE_MULTI") || mPushNotificationsType.equals("RECEIVED_FILE_MULTI") ||
                        mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION") ||
                        mPushNotificationsType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION")){
                    mText = "";
                    String tmp = "{\"documentNotificationDataJsonList\":" + mNotificationData.get("documentNotificationDataJsonList") + "}";
                    UserShareNewFilesNotificationJson userShareNewFilesNotificationJson;
                    try {
                        userShareNewFilesNotificationJson = JACKSON_CONTEXT_RESOLVER.getContext(UserShareNewFilesNotificationJson.class).readValue(tmp, UserShareNewFilesNotificationJson.class);
                        int numOfFiles = userShareNewFilesNotificationJson.getDocumentNotificationDataJsonList().size();
                        if(mPushNotificationsType.equals("SHARED_FILE_MULTI") || mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION")) {
                            mTitle = mContext.getResources().getString(R.string.notification_shared_files_multi_title, String.valueOf(numOfFiles));
                        }
                        else{
                            mTitle = mContext.getResources().getString(R.string.notification_received_files_multi_title, String.valueOf(numOfFiles));
                        }
                        if(mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION"))
                            mText = mContext.getResources().getString(R.string.notification_shared_multi_files_requested_confirmation_text, mNotificationData.get("sender"), String.valueOf(numOfFiles));
                        if(mPushNotificationsType.equals("RECEIVED_FILE_MULTI"))
                            mText = mContext.getResources().getString(R.string.notification_received_multi_files_text, mNotificationData.get("sender"), String.valueOf(numOfFiles));
                        if(mPushNotificationsType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION"))
                            mText = mContext.getResources().getString(R.string.notification_received_multi_files_requested_confirmation_text, mNotificationData.get("sender"), String.valueOf(numOfFiles));
                        if(mPushNotificationsType.equals("SHARED_FILE_MULTI"))
                            mText = mContext.getResources().getString(R.string.notification_shared_multi_files_text, mNotificationData.get("sender"), String.valueOf(numOfFiles));
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
            else{
                // A merged comment notification is titled with the count and file name, for
                // example 3 and the document's name, in place of the single title.
                mTitle = mContext.getResources().getString(R.string.notification_comments_mentioned_title_multiple, String.valueOf(mNumOfLinks), mFileName);
            }
        }

		/**
		 * The Reply button is offered only on a single mention or reply, since a merged
		 * notification has no one comment to answer.
		 */
		public boolean getWithReply(){
			if(mNumOfLinks > 1){
				return false;
			}
			return mPushNotificationsType.equals("COMMENTS_MENTIONED") || mPushNotificationsType.equals("COMMENTS_REPLIED");
		}

        /**
         * Lock again applies only to a single notification that a document was unlocked by timeout
         * or by another user.
         */
        public boolean getWithLockAgain(){
            if(mNumOfLinks > 1){
                return false;
            }
            return mPushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_TIMEOUT") || mPushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_ANOTHER_USER");
         }

        /**
         * Approve, Deny and Manage apply only to a single view, comment or extension request.
         * getPermissionRequestLink also depends on this check.
         */
        public boolean getWithPermissionRequest(){
            if(mNumOfLinks > 1){
                return false;
            }
            return mPushNotificationsType.equals("VIEW_PERMISSION_REQUEST") || mPushNotificationsType.equals("COMMENT_PERMISSION_REQUEST") ||
                    mPushNotificationsType.equals("EXTENSION_PERMISSION_REQUEST");
        }

		/**
		 * Instantiates a new shown notification info.
         *
         * @param PushNotificationsType
		 *            the push notifications type
		 * @param notificationData
		 *            the notification data
		 * @param ind
		 *            the ind
		 * @param linkSign
		 *            the link sign
         * @param extraInfoJson
		 *            the extra info
		 */
		public ShownNotificationInfo(String PushNotificationsType, Map<String, String> notificationData, int ind, String linkSign, BaseJson extraInfoJson) {
			// mNumOfLinks must be 1 before setNotificationParams runs, since that method reads it
			// to choose the single-form title.
			super();
			mPushNotificationsType = PushNotificationsType;
			mInd = ind;
			mLinkSign = linkSign;
			mNumOfLinks = 1;
			mExtraInfoJson = extraInfoJson;
			mNotificationData = notificationData;
            setNotificationParams(mNotificationData);
		}

		/**
		 * Sets the text.
		 *
		 * @param text the new text
		 */
		public void setText(String text) {
			this.mText = text;
		}

		/**
		 * Sets the link.
		 *
		 * @param link the new link
		 */
		public void setLink(String link) {
			this.mLink = link;
		}

		/**
		 * Gets the title.
		 *
		 * @return the title
		 */
		public String getTitle() {
			return mTitle;
		}
		
		/**
		 * Gets the text.
		 *
		 * @return the text
		 */
		public String getText() {
			return mText;
		}

		/**
		 * Gets the ticker.
		 *
		 * @return the ticker
		 */
		public String getTicker() {
			return mTicker;
		}
		
		/**
		 * Gets the link.
		 *
		 * @return the link
		 */
		public String getLink() {
			return mLink;
		}

        /**
		 * Gets the ind.
		 *
		 * @return the ind
		 */
		public int getInd() {
			return mInd;
		}
		
		/**
		 * Inc num of links.
		 *
		 * @return the int
		 */
		public int incNumOfLinks() {
			// Called before setNotificationParams in a merge, so the rebuild already sees the
			// higher count and uses the plural title.
			mNumOfLinks++;
			return mNumOfLinks;
		}

		/**
		 * Gets the link sign.
		 *
		 * @return the linkSign
		 */
		public String getLinkSign() {
			return mLinkSign;
		}

		/**
		 * Gets the extra info.
		 *
		 * @return the extra info Json
		 */
		public BaseJson getExtraInfoJson() {return mExtraInfoJson;}

        /**
         * Null for notifications that are not permission requests; otherwise the payload's siteUrl
         * followed by the permission-request path.
         */
        public Uri getPermissionRequestLink(){
		    if(!getWithPermissionRequest()){
		        return null;
            }
            // The payload's siteUrl followed by the open-with path; used as the data of the Open
            // with launch intent.
            return Uri.parse(getNotificationParam("siteUrl") + "/permissionrequest/ngdox/#/");
        }

        public Uri getOpenWithLink(){
            return Uri.parse(getNotificationParam("siteUrl") + "/openwith/ngdox/#/");
        }

        /**
         * True for the nine single-file types listed. The multi-file and message types get no Open
         * with button.
         */
        public boolean shouldShowOpenWith(){
            return mPushNotificationsType.equals("RECEIVED_FILE") || mPushNotificationsType.equals("SHARED_FILE") ||
                   mPushNotificationsType.equals("SHARED_ANNOTATIONS") || mPushNotificationsType.equals("READ_CONFIRMATION") ||
                   mPushNotificationsType.equals("SHARED_FILE_WITH_READ_CONFIRMATION") || mPushNotificationsType.equals("UPDATE_FILE") ||
                   mPushNotificationsType.equals("UPDATE_FILE_WITH_READ_CONFIRMATION") || mPushNotificationsType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION") ||
                   mPushNotificationsType.equals("NEW_VERSION");
        }
	}

    
}
