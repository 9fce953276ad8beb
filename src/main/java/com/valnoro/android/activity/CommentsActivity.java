/*
 * Shows the comment threads of one document and lets the user post, reply to, edit and delete
 * comments, filter them, and open document links in them. The comments live in mCommentsList,
 * filled from the cache and then the server by refreshCommentTask, which after each run has
 * pollServerForNewComments schedule the next one five seconds later until onPause sets
 * mPauseServerPoll. updateCommentsList rebuilds every comment view from that list, shaped by
 * mEditComment, mReplyToComment, linkCommentGuid, mTextToSearch and mCommentSearchType. Post and
 * edit change the list locally first, then send mention markup "<name><@email>" and link markup
 * "<name><#path>" in the background, reload, and on success offer comment permission to mentioned
 * users with pending requests.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteCommentsEmailAdapter;
import com.valnoro.android.autocomplete.adapter.ContactDetail;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.InlineTextMultiAutoCompleteTextView;
import com.valnoro.android.autocomplete.adapter.UserInTextTokenizer;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.DeleteCommentJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UpdateCommentJson;
import com.valnoro.api.sdk.json.UrlJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is also the click listener for the edit and delete buttons of the comment menu
 * dialog. It is the loader callback for the contact cursor that feeds mention autocomplete, the
 * SearchView listener for live text filtering, and the listener NetworkStateReceiver calls on
 * connectivity changes.
 */
public class CommentsActivity extends AbstractBaseRoboSherlockFragmentActivity implements OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener, NetworkStateReceiver.NetworkStateReceiverListener {

	/**
	 * Request code passed with the READ_CONTACTS check in onResume;
	 * performActionAfterPermissionGranted and performActionAfterPermissionDenied act only when
	 * they receive this same value.
	 */
	private static final Integer ADD_MEMBERS = 0x32;
	/**
	 * Delay in milliseconds before each scheduled refresh, so 5000 means five seconds. The next
	 * delay starts only after a refresh finishes, so the real interval is five seconds plus the
	 * time the refresh takes.
	 */
	private static int TIME_BETWEEN_SERVER_POLL = 5000;

	/**
	 * Document whose comments are shown, read from the "document_detail" extra. onCreate finishes
	 * the activity when it is null, so later code reads it without checks.
	 */
	private FolderOrDocument mFod;
	private Account mAccount;
	private Menu mMenu;
	private String mAccountEmail;
	private String mAccountURL;
	/**
	 * Set once in onCreate. Together with authorship it decides whether a comment shows the
	 * actions button, and for an admin who is not the author the menu offers delete only.
	 */
	private boolean mIsAdmin;

	private UserDataJson mUserDetails;
	private OrganizationExchangePolicyJson mExchangesPolicy;
	/**
	 * Shared by the UI thread and background tasks: tasks replace it with fresh listings, while
	 * post and edit mutate its items in place before sending. Items are top-level
	 * DocumentCommentJson objects, with replies nested in getReplyCommentsList.
	 */
	private ItemListJson mCommentsList = null;
	/**
	 * Concatenation of every top-level comment's getJson, used as a snapshot to skip rebuilding
	 * the views when a refresh returns the same content. Null makes the first comparison count as
	 * a change.
	 */
	private String mCommentListAsString = null;
	/**
	 * Makes the contacts permission request in onResume happen only on the first resume.
	 */
	private boolean mInAnimationSeen = false;
	/**
	 * Top-level comment the user is replying to. While set, only that thread is listed, the reply
	 * and action buttons are hidden, and a post becomes a reply; back press clears it.
	 */
	private DocumentCommentJson mReplyToComment = null;
	/**
	 * Comment being edited. It takes precedence over mReplyToComment in filtering, titles and back
	 * press; while set, only the thread containing it is listed and the post button updates it
	 * instead of creating a comment.
	 */
	private DocumentCommentJson mEditComment = null;
	private WDMenuDialog mContextMenuDialog = null;
	private CommentSearchType mCommentSearchType = CommentSearchType.ALL;

	private InlineTextMultiAutoCompleteTextView mCommentEditText;
	private AutoCompleteCommentsEmailAdapter mAutoAdapter;
	private EmailChipTextWatcher mChipWatcher;
	private UserInTextTokenizer mTokenizer;
	private ProgressBar mAutoProgress;

	private TextView mBtnPost;
	/**
	 * Set by onPause and cleared by onResume. While true, a pending poll does nothing and
	 * refreshCommentTask does not schedule another, so polling stops until resume restarts it.
	 */
	private boolean mPauseServerPoll = false;
	/**
	 * Handler of the latest scheduled poll; onResume removes its pending callbacks before
	 * scheduling a new one.
	 */
	private Handler mPollServerhandler = null;
	/**
	 * GUIDs of top-level comments whose collapsed replies the user expanded. Rebuilds consult it
	 * so an expanded thread stays expanded.
	 */
	private ArrayList<String> mExpandedReplyComments;
	/**
	 * GUIDs of comments whose long text the user expanded past MAX_LINE_COUNT lines; kept across
	 * rebuilds like the list above.
	 */
	private ArrayList<String> mExpandedMoreComments;
	/**
	 * Whether the list is scrolled to, or near, its end. Automatic rebuilds scroll only when it is
	 * true. Only the scroll listener on API 23 and above updates it, so on older versions it stays
	 * true.
	 */
	private boolean isOnScrollOnBottom = true;
	private NetworkStateReceiver networkStateReceiver;
	/**
	 * Tri-state: null until the first network callback, so whichever callback arrives first is
	 * acted on; afterwards a callback repeating the current state is ignored.
	 */
	private Boolean bHasNetworkConnection;

	private Pattern mentionCommentPattern;

	private Pattern linkCommentPattern;

	/**
	 * Current search text from the SearchView; null or empty means no text filter.
	 */
	private String mTextToSearch;
	/**
	 * GUID of a comment or reply opened through a link, from the "document_link_comments" extra.
	 * Its thread is highlighted and scrolled to; posting, typing a search or a successful delete
	 * set it to null.
	 */
	private String linkCommentGuid;
	/**
	 * Time of the last ACTION_DOWN, used by dispatchTouchEvent to tell a tap from a long press.
	 */
	private long touchDownTime;

	/**
	 * SimpleDateFormat pattern for a comment's update date: abbreviated month, two-digit day,
	 * four-digit year and 24-hour time.
	 */
	private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
	/**
	 * A comment taller than this many lines is cut to it and gets a more/less toggle.
	 */
	private int MAX_LINE_COUNT = 5;

	private static final String EMAIL_REGEX = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
	private static final String FORBIDDEN_ACCOUNT_NAME_CHARS_REGEX = "\\[<>(){}&%\";\\]";
	private static final String NAME_REGEX = "[^" + FORBIDDEN_ACCOUNT_NAME_CHARS_REGEX + "]+";
	/**
	 * Mention markup as stored in comment data: a display name in angle brackets, then "@" and an
	 * email address in angle brackets. The name may contain any characters except square, round,
	 * curly and angle brackets, ampersand, percent, double quote and semicolon.
	 */
	private static final String MENTION_REGEX = "<" + NAME_REGEX + "><@" + EMAIL_REGEX + ">";

	private static final String DOC_REGEX = "[^<>:\\\"\\/\\\\|?\\*][^<>:\\\"\\/\\\\|?\\*]*";
	private static final String NGDOX_LINK_REGEXP = "ngdox\\/[^<>]*";
	/**
	 * Link markup as stored in comment data: a document name in angle brackets, then "#/ngdox/"
	 * and a path without angle brackets, also in angle brackets. The name may not contain < > : "
	 * / \ | ? *. formatCommentToCXMLLinks writes this form, addCommentToView renders it as a
	 * clickable span, and editCommentMode turns it back into a URL.
	 */
	private static final String LINK_REGEXP = "<"+DOC_REGEX+"><#\\/"+NGDOX_LINK_REGEXP+">";
	private static final String LT = "&lt;";
	/**
	 * HTML entities for < and >; text built with them displays literal angle brackets after
	 * Html.fromHtml instead of being read as tags.
	 */
	private static final String GT = "&gt;";

	/**
	 * Placeholder GUID, used as both own and parent GUID, of a comment shown locally before the
	 * server confirms it. Comments carrying it get neither a reply button nor an actions button.
	 */
	private static final String NEW_COMMENT_INDICATOR = "new_comment_indicator";

	/**
	 * Acts only when the state changes from offline or unknown: marks the server reachable and
	 * rebuilds with autoUpdate true, which re-enables input and scrolls only if the list is
	 * already at the bottom.
	 */
	@Override
	public void networkAvailable() {
		if (!Boolean.TRUE.equals(bHasNetworkConnection)) {
			bHasNetworkConnection = true;
			NetworkHelper.setServerReachable(this, true);
			updateCommentsList(true);
		}
	}

	/**
	 * Mirror of networkAvailable: on a change to offline it marks the server unreachable and
	 * rebuilds, which disables the input field and post button and shows the offline message.
	 */
	@Override
	public void networkUnavailable() {
		if (!Boolean.FALSE.equals(bHasNetworkConnection)) {
			bHasNetworkConnection = false;
			NetworkHelper.setServerReachable(this, false);
			updateCommentsList(true);
		}
	}

	/**
	 * Order matters here: extras are read before mFod is checked, the patterns and expand lists
	 * must exist before the first updateCommentsList, and the admin flag must be known before the
	 * first rebuild draws action buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_layout);
		getBundleValues();
		// Without a document there is nothing to show, so the activity closes at once with the
		// slide-down exit animation.
		if (mFod == null) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.disappear_to_bottom);
			return;
		}

		TextView fileName = (TextView) findViewById(R.id.file_name);
		ImageView icon = (ImageView) findViewById(R.id.file_icon);

		fileName.setText(mFod.getName());
		icon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(CommentsActivity.this, mFod.getName(),
				ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

		// Created here but registered in onResume and unregistered in onPause, so connectivity
		// callbacks arrive only while the activity is in the foreground.
		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);

		// Compiled once; addCommentToView and editCommentMode reuse them for every comment.
		mentionCommentPattern = Pattern.compile(MENTION_REGEX);
		linkCommentPattern = Pattern.compile(LINK_REGEXP);

		mExpandedReplyComments = new ArrayList<>();
		mExpandedMoreComments = new ArrayList<>();

		mBtnPost = (TextView) findViewById(R.id.post_btn);
		mBtnPost.setEnabled(false);
		mCommentEditText = (InlineTextMultiAutoCompleteTextView) findViewById(R.id.new_comment);
		mAutoProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);

		linkCommentGuid = getIntent().getExtras().getString("document_link_comments");
		// When the intent asks to reply to the linked comment, reply mode is entered on its thread
		// before the first rebuild.
		if (Boolean.TRUE.equals(getIntent().getExtras().getBoolean("document_link_comments_reply"))) {
			// mCommentsList is null when the intent carried no "document_comments" extra; it is
			// then read from the cache only, so the linked thread can be found without a network
			// call.
			if (mCommentsList == null) {
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount);
					ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
					listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
					mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}

			// isCommentLinked is true for a top-level comment whose own GUID or any reply's GUID
			// equals linkCommentGuid, so a link to a reply still sets reply mode on the top-level
			// comment of its thread.
			if (linkCommentGuid != null && mCommentsList != null && mCommentsList.getItems() != null) {
				for (DocumentCommentJson json : (List<DocumentCommentJson>) mCommentsList.getItems()) {
					if (isCommentLinked(json)) {
						mReplyToComment = json;
						break;
					}
				}
			}
		}

		// Room "0" marks a document outside any workspace; there the user counts as admin when the
		// account name, compared case-insensitively, starts with the document's sender.
		if (mFod.getRoom().equals("0")) {
			mIsAdmin = mAccount.name.toLowerCase().startsWith(mFod.getSender().toLowerCase());
		} else {
			// The workspace is looked up in the singleton, then among CMIS workspaces, and finally
			// after reloading the workspace list into the singleton.
			WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(mFod.getRoom());
			if (workspace == null && ValnoroSdkCmis.isWorkspaceCmis(mFod.getRoom())) {
				workspace = ValnoroSdkCmis.getWorkspace(mFod.getRoom());
			}

			if (workspace == null) {
				ValnoroUtils.updateWorkspacesInSingleton(this, mAccount, false);
				workspace = ValnoroSingleton.getWorkspace(mFod.getRoom());
			}

			FolderJson folderDetails = null;
			try {
				folderDetails = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getCacheOnlyApiClient().getFolder(mFod.getRoom(),
						mFod.getParentFolderId().toString());
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}

			// A cached folder decides by its role, "ADMINS" meaning admin. Only when the folder
			// cannot be read from the cache does the workspace access level decide.
			mIsAdmin = (folderDetails == null && workspace.getAccessLevel() == RoomAccessLevel.ADMIN) ||
					((folderDetails != null) && ("ADMINS".equals(folderDetails.getFolderRole())));

		}

		// With a list already at hand, from the extras or the cache, it is drawn at once and
		// polling starts. Otherwise refreshCommentTask loads it behind a progress dialog and
		// starts polling itself when done.
		if (mCommentsList != null && mCommentsList.getItems() != null) {
			updateCommentsList();
			pollServerForNewComments();
		}
		else {
			refreshCommentTask(false, true);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mCommentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Blank or whitespace-only text always disables the post button. Non-blank text
			// enables it only when online; offline, the button keeps the state updateCommentsList
			// gave it.
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					mBtnPost.setTextColor(getResources().getColor(R.color.comments_no_comments));
					mBtnPost.setEnabled(false);
				} else {
					if (hasNetworkConnection()) {
						mBtnPost.setTextColor(getResources().getColor(R.color.button_blue));
						mBtnPost.setEnabled(true);
					}
				}
			}

		});

		mBtnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both guards repeat the text watcher's checks, because connectivity can drop
				// after the button was enabled.
				if (!hasNetworkConnection())
					return;

				if (!mBtnPost.isEnabled())
					return;

				// Posting ends link mode, so the next rebuild drops the link highlight and the
				// scroll to the linked thread.
				linkCommentGuid = null;
				if (mEditComment != null) {
					editCommentTask();
				} else {
					newCommentTask();
				}
			}
		});

		final ScrollView commentsList = (ScrollView) findViewById(R.id.comments_list);
		// The scroll listener needs API 23. It counts the list as at the bottom when the last
		// comment's bottom edge lies less than one comment height below the visible area. For
		// example, last child bottom 2000, view height 800 and scrollY 1100 give a diff of 100,
		// below a child height of 150, so the flag is true. Any exception, such as an empty
		// container, sets it true.
		if (Build.VERSION.SDK_INT >= 23) {
				commentsList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					try {
						LinearLayout listContainer = (LinearLayout) commentsList.getChildAt(0);
						View lastChild = listContainer.getChildAt(listContainer.getChildCount() - 1);
						int diff = (lastChild.getBottom() - (commentsList.getHeight() + commentsList.getScrollY()));

						isOnScrollOnBottom = diff < lastChild.getHeight();
					} catch (Exception e) {
						isOnScrollOnBottom = true;
					}
				}
			});
		}
	}

	/**
	 * The menu is cleared and inflated again on every call, while the SearchView is created and
	 * attached only the first time, when mMenu is still null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		inflateMenu(menu);
		if (mMenu == null) {
			mMenu = menu;
			SearchView searchView = new SearchView(this);
			String hint = getString(R.string.comment_search_hint);
			searchView.setQueryHint(hint);
			MenuItem searchItem = menu
					.findItem(R.id.action_search);
			searchView.setOnQueryTextListener(CommentsActivity.this);

			searchItem.setActionView(searchView).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		return true;
	}

	private void inflateMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.comments_menu, menu);
	}

	/**
	 * Posts a new comment or reply in three steps. onPreExecute, on the UI thread, converts chips
	 * to mention markup, inserts a placeholder comment, rebuilds and clears the input.
	 * doInBackground converts server links, creates the comment, reloads the synced list and looks
	 * for pending comment requests. onPostExecute reports the result and rebuilds again.
	 */
	@SuppressLint("StaticFieldLeak")
	private void newCommentTask(){
		new AsyncTask<Void, Void, Boolean>() {

			ArrayList<String> requesters = new ArrayList<>();
			String newCommentString;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				newCommentString = mCommentEditText.getText().toString();

				Editable editable = mCommentEditText.getText();
				int length = mCommentEditText.getText().length();
				// Each chip span holds an email address; every occurrence of that address in the
				// text is replaced with the chip's display-name markup, giving the form
				// MENTION_REGEX matches.
				BaseChipTextWatcher.ClickSpan spans[] = editable.getSpans(0, length, BaseChipTextWatcher.ClickSpan.class);
				for (BaseChipTextWatcher.ClickSpan currentSpan : spans) {
					String email = currentSpan.getEmail();
					String displayNameCXML = currentSpan.getDisplayNameCXML();
					newCommentString = newCommentString.replace(email, displayNameCXML);
				}

				try {
					DocumentCommentJson documentCommentJson = new DocumentCommentJson();
					// Own GUID equal to parent GUID marks a top-level comment, which
					// addCommentToView draws without the reply icon; for a reply the parent is
					// reset below.
					documentCommentJson.setCommentUuid(NEW_COMMENT_INDICATOR);
					documentCommentJson.setParentCommentUuid(NEW_COMMENT_INDICATOR);
					documentCommentJson.setCreatingUserAddress(mAccountEmail);
					documentCommentJson.setCreatingUserName(mAccountEmail);
					documentCommentJson.setUpdateDate(new Date(System.currentTimeMillis()));
					documentCommentJson.setCreationDate(new Date(System.currentTimeMillis()));
					documentCommentJson.setData(newCommentString);

					List<DocumentCommentJson> comments;
					// Any exception while building the placeholder is logged and the placeholder
					// is skipped, but the input is still cleared and the comment still sent.
					if (mCommentsList.getItems() == null) {
						comments = new ArrayList<>();
					} else {
						comments = (List<DocumentCommentJson>) mCommentsList.getItems();
					}

					if (mReplyToComment == null) {
						comments.add(documentCommentJson);
					} else {
						// The reply target is found by GUID among top-level comments only, and the
						// placeholder is appended to its replies, creating the reply list when it
						// is null.
						for (DocumentCommentJson mainComment : comments) {
							if (mainComment.getCommentUuid().equals(mReplyToComment.getCommentUuid())) {
								documentCommentJson.setParentCommentUuid(mReplyToComment.getCommentUuid());
								List<DocumentCommentJson> replyCommentsList = mainComment.getReplyCommentsList();
								if (replyCommentsList == null) {
									replyCommentsList = new ArrayList<>();
								}

								replyCommentsList.add(documentCommentJson);
								mainComment.setReplyCommentsList(replyCommentsList);
							}
						}
					}

					// Writing the list back matters when getItems was null and a new list was
					// created above.
					mCommentsList.setItems(comments);
					updateCommentsList();
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}

				mCommentEditText.getText().clear();
				hideKeyboard();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean success = Boolean.FALSE;
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

					// Only text containing the account's server URL, in any case, goes through
					// link conversion.
					if (newCommentString.toLowerCase().indexOf(mAccountURL.toLowerCase()) >= 0) {
						newCommentString = formatCommentToCXMLLinks(valnoRoApiManager, newCommentString);
					}

					CreateNewCommentJson createNewCommentJson = new CreateNewCommentJson();
					createNewCommentJson.setDocumentUuid(mFod.getGuid());
					if (mReplyToComment != null) {
						createNewCommentJson.setParentCommentUuid(mReplyToComment.getCommentUuid());
					}
					createNewCommentJson.setData(newCommentString);
					// Success needs a GUID in the create response. The synced listing then
					// replaces mCommentsList, placeholder included.
					if (valnoRoApiManager.getWebOnlyApiClient().createNewComment(createNewCommentJson).getCommentUuid() != null) {
						ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
						listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
						mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
						success = Boolean.TRUE;
					}
					// Requests are checked after the create call even when it failed, but
					// onPostExecute shows them only on success.
					requesters = checkForPermissionRequests(valnoRoApiManager, newCommentString);
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (CommentsActivity.this == null)
					return;
				if (success) {
					// A successful reply ends reply mode, so the following rebuild shows all
					// threads again.
					mReplyToComment = null;
					try {
						showPermissionRequestDialog(requesters);
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
				} else {

					if (CommentsActivity.this.hasNetworkConnection()) {
						Toast.makeText(CommentsActivity.this, R.string.comment_add_failed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CommentsActivity.this, R.string.comment_add_failed_offline, Toast.LENGTH_LONG).show();
					}

					// On failure mCommentsList, which still holds the placeholder, is replaced
					// with a fresh cache-only listing before the rebuild.
					try {
						ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
						ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
						listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
						mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
				}
				updateCommentsList();

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * One requester gives the singular message with the address inserted; two or more are joined,
	 * each after a newline, into the plural message. The dialog cannot be dismissed by back or
	 * outside taps; only its positive button grants.
	 */
	private void showPermissionRequestDialog(final ArrayList<String> requesters) throws Exception{
		if (requesters == null || requesters.isEmpty())
			return;

		final String dialogString;
		if (requesters.size() == 1) {
			dialogString = getString(R.string.comment_grant_permission_singular, requesters.get(0));
		} else {
			String list = "";
			for (String requester : requesters) {
				list += "\n" + requester;
			}
			dialogString = getString(R.string.comment_grant_permission_plural, list);
		}

		new AlertDialog.Builder(CommentsActivity.this).setMessage(dialogString)
				.setTitle(getString(R.string.add_permitted_group_title))
				.setPositiveButton(getString(R.string.comment_grant_permission_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						grantCommentPermissionTask(requesters);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false).show();
	}

	/**
	 * Approves the pending COMMENT permission request of each requester, one server call per
	 * requester, keeping the requester's current expiration, watermark and template where known.
	 * Any exception stops the loop and returns null, which onPostExecute reports as failure.
	 */
	@SuppressLint("StaticFieldLeak")
	private void grantCommentPermissionTask(final ArrayList<String> requesters) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... parmas) {
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
					ArrayList<AggregatedPermissionDetailsResponseJson> intraDetails = new ArrayList<>();
					ArrayList<EntityPermissionJson> eps = new ArrayList<>();

					// A document without a workspace, room null or "0", uses its per-entity
					// exchange permissions; a workspace document uses the room's aggregated
					// permission details.
					if (mFod.getRoom() == null || mFod.getRoom().equals("0")) {
						ItemListJson response = valnoRoApiManager.getWebOnlyApiClient().getPermissions(mFod.getGuid());
						if (response != null && response.getItems() != null) {
							for (BaseJson base : response.getItems()) {
								eps.add((EntityPermissionJson) base);
							}
						}
					} else {
						ListPermissionDetailsJson listPermissionDetailsJson = new ListPermissionDetailsJson();
						int workspaceId;
						try {
							// A room id that is not a number is treated as a CMIS workspace and
							// its numeric id is looked up.
							workspaceId = Integer.parseInt(mFod.getRoom());
						} catch (NumberFormatException e) {
							WDLog.getLog().printStackTrace(e);
							workspaceId = ValnoroSdkCmis.getWorkspaceId(mFod.getRoom());
						}
						listPermissionDetailsJson.setRoomId(workspaceId);
						Set<String> docUuids = new HashSet<>();
						docUuids.add(mFod.getGuid());
						listPermissionDetailsJson.setDocumentGuids(docUuids);
						PermissionDetailsJson response = valnoRoApiManager.getWebOnlyApiClient().listPermissionDetails(listPermissionDetailsJson);
						if (response != null) {
							for (AggregatedPermissionDetailsResponseJson aggregatedPermissionDetailsResponse : response
									.getAggregatedPermissionDetailsList()) {
								intraDetails.add(aggregatedPermissionDetailsResponse);
							}
						}
					}

					for (String requester : requesters) {

						boolean roomCollaboration = mFod.getRoom() != null && !mFod.getRoom().equals("0");

						AggregatedPermissionDetailsResponseJson intraDetail = null;
						EntityPermissionJson exchangeDetail = null;
						if (roomCollaboration) {
							// The first entry whose address equals the requester, ignoring case,
							// supplies the current settings; no match leaves the detail null and
							// defaults apply.
							for (AggregatedPermissionDetailsResponseJson intraRole : intraDetails) {
								if (intraRole.getPermittedEntityInRoom().getEntityDisplayedAddress().compareToIgnoreCase(requester) == 0) {
									intraDetail = intraRole;
									break;
								}
							}
						} else {
							for (EntityPermissionJson epJson : eps) {
								if (epJson.getPermittedEntity().getAddress().compareToIgnoreCase(requester) == 0) {
									exchangeDetail = epJson;
									break;
								}
							}
						}

						// The expiration comes from the matched permission. For an exchange
						// document with none, the user's default expiration days apply: 30 gives
						// now plus 30 days, while 0 or null leaves the expiration null.
						Date expiration = roomCollaboration ? ((intraDetail != null) ? intraDetail.getExpirationDate() : null)
								: ((exchangeDetail != null) ? exchangeDetail.getPermissions().getExpirationDate() : null);

						if ((expiration == null) && !roomCollaboration) {
							int defaultDays = 0;
							if (mUserDetails.getDefaultExchangePermissions().getDefaultExpirationDays() != null) {
								defaultDays = mUserDetails.getDefaultExchangePermissions().getDefaultExpirationDays();
							}
							if (defaultDays > 0) {
								Date now = new Date();
								Calendar c = Calendar.getInstance();
								c.setTime(now);
								c.add(Calendar.DATE, defaultDays);
								expiration = c.getTime();
							}
						}

						// compareTo against TRUE is 0 only for a true value, so this holds only
						// when the matched permission has watermark set. An exchange document
						// without a match takes the user's default watermark instead.
						boolean watermark;
						watermark = roomCollaboration ? ((intraDetail != null) && (Boolean.valueOf(intraDetail.getIsWaterMark())).compareTo(Boolean.TRUE) == 0)
								: ((exchangeDetail != null) && (exchangeDetail.getPermissions().getWatermark()).compareTo(Boolean.TRUE) == 0);

						if ((exchangeDetail == null) && !roomCollaboration) {
							watermark = mUserDetails.getDefaultExchangePermissions().isWatermark();
						}

						// Workspace documents start from ONLINE_VIEW and are overridden below by
						// the requester's own template. For exchange documents, the user's default
						// permissions overlaid with the matched permission's flags are matched
						// against the server's templates; a found name becomes the enum constant,
						// and any failure, including a name with no constant, keeps ONLINE_VIEW.
						PermissionTemplateNameRequest permissionTemplate = PermissionTemplateNameRequest.ONLINE_VIEW;
						if (!roomCollaboration) {
							try {
								ItemListJson listPermissionTemplates = valnoRoApiManager.getWebOnlyApiClient().listPermissionTemplates();
								PermissionsToUser permissionDetails = new PermissionsToUser(mUserDetails.getDefaultExchangePermissions());
								if (exchangeDetail != null) {
									permissionDetails.setProgAccess(exchangeDetail.getPermissions().getProgAccess());
									permissionDetails.setCopy(exchangeDetail.getPermissions().getCopy());
									permissionDetails.setDownloadOriginal(exchangeDetail.getPermissions().getDownloadOriginal());
									permissionDetails.setDownload(exchangeDetail.getPermissions().getDownload());
									permissionDetails.setEdit(exchangeDetail.getPermissions().getEdit());
									permissionDetails.setPrint(exchangeDetail.getPermissions().getPrint());
									permissionDetails.setSpotlight(exchangeDetail.getPermissions().getSpotlight());
								}
								int pos = ValnoroUtils.getPermissionTemplateIndex((List) listPermissionTemplates.getItems(), permissionDetails);
								if (pos >= 0){
									permissionTemplate = Enum.valueOf(PermissionTemplateNameRequest.class, ((PermissionTemplateResponseJson) listPermissionTemplates.getItems().get(pos)).getName());
								}
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
							}
						}

						// The request approves directly: workspace requesters are added as direct
						// users, no copy is sent, no email goes out and the message is empty.
						ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();
						resolveActionForDocumentPermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
						resolveActionForDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(roomCollaboration ? Boolean.TRUE : Boolean.FALSE);
						resolveActionForDocumentPermissionRequestJson.setApproveBySendCopy(Boolean.FALSE);
						resolveActionForDocumentPermissionRequestJson.setDocUUID(mFod.getGuid());
						resolveActionForDocumentPermissionRequestJson.setExpirationDate(expiration);
						resolveActionForDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
						resolveActionForDocumentPermissionRequestJson.setMessageToSend("");
						resolveActionForDocumentPermissionRequestJson.setSendEmail(false);
						resolveActionForDocumentPermissionRequestJson.setSetNeverExpires(null);

						Set<PermissionRequestUserAndTypeJson> requestersList = new HashSet<>();

						PermissionRequestUserAndTypeJson requesterObj = new PermissionRequestUserAndTypeJson();
						requesterObj.setRequesterAddress(requester);
						requesterObj.setRequestType(PermissionRequestType.COMMENT);

						requestersList.add(requesterObj);
						resolveActionForDocumentPermissionRequestJson.setRequesters(requestersList);

						PermissionsTemplateRequestJson permissionTemplateObj = new PermissionsTemplateRequestJson();
						permissionTemplateObj.setComment(true);
						// Only a workspace match supplies this expiration; for exchange documents
						// it is null and only the request carries the expiration computed above.
						permissionTemplateObj.setExpirationDate((intraDetail == null) ? null : intraDetail.getExpirationDate());
						permissionTemplateObj.setWatermark(watermark);

						if (intraDetail != null) {
							try {
								permissionTemplate = Enum.valueOf(PermissionTemplateNameRequest.class, intraDetail.getAggregatedPermissions().getTemplateName());
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
							}
						}
						permissionTemplateObj.setTemplateName(permissionTemplate);

						resolveActionForDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(permissionTemplateObj);

						valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequestJson);
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
					return null;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// doInBackground returns true autoboxed, which is Boolean.TRUE, so the identity
				// check succeeds; null from the exception path shows the failure message.
				int message = success == Boolean.TRUE ? R.string.comment_grant_permission_success : R.string.comment_grant_permission_failed;
				Toast.makeText(CommentsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private ArrayList<String> checkForPermissionRequests(ValnoRoApiManager valnoRoApiManager, String commentText) throws ValnoroSDKException {

		ItemListJson response;
		ListDocumentsPermissionRequestsJson listRequest = new ListDocumentsPermissionRequestsJson();
		ArrayList<String> requesters = new ArrayList<>();

		Boolean isCmis = ValnoroSdkCmis.isDocumentCmis(mFod.getGuid());
		response = valnoRoApiManager.getSyncedCacheApiClient().listDocumentsPermissionRequests(listRequest, isCmis, false);
		if (response != null && response.getItems() != null) {
			for (BaseJson base : response.getItems()) {
				if (isCmis) {
					TransientDocumentPermissionRequestsResultsJson request = (TransientDocumentPermissionRequestsResultsJson) base;
					boolean findDoc =
							request.getWorkspaceUuid().equals(ValnoroSdkCmis.getWorkspaceCmisGuid(mFod.getRoom()))
									&& request.getPath().equals(ValnoroSdkCmis.getPathFromGuid(mFod.getGuid()));
					if (findDoc) {
						for (TransientDocumentPendingPermissionRequestJson doc : request.getPermissionRequests()) {
							if (doc.getRequestType() == PermissionRequestType.COMMENT) {
								if (commentText.toLowerCase().contains("<@" + doc.getRequesterEmail().toLowerCase() + ">")) {
									requesters.add(doc.getRequesterEmail());
								}
							}
						}
						break;
					}
				} else {
					DocumentPermissionRequestsResultsJson request = (DocumentPermissionRequestsResultsJson) base;
					if (request.getGuid().equals(mFod.getGuid())) {
						for (DocumentPendingPermissionRequestJson doc : request.getPermissionRequests()) {
							if (doc.getRequestType() == PermissionRequestType.COMMENT) {
								if (commentText.toLowerCase().contains("<@" + doc.getRequesterEmail().toLowerCase() + ">")) {
									requesters.add(doc.getRequesterEmail());
								}
							}
						}
						break;
					}
				}
			}
		}
		return requesters;
	}

	/**
	 * Same as updateCommentsList(false): the rebuild always scrolls, to the linked thread or to
	 * the end.
	 */
	private void updateCommentsList() {
		updateCommentsList(false);
	}

	/**
	 * Rebuilds the whole list from mCommentsList. It syncs the input with connectivity, then shows
	 * the empty panel or adds one view per top-level comment that passes the filters, sets title,
	 * button text and hint from the mode, and scrolls after half a second. With autoUpdate true
	 * the scroll happens only when the list was already at the bottom, so background refreshes do
	 * not move a user who scrolled up.
	 */
	private void updateCommentsList(boolean autoUpdate) {
		final ScrollView commentsList = (ScrollView) findViewById(R.id.comments_list);
		TextView commentsMsg = (TextView) findViewById(R.id.comments_msg);
		String msg = getString(R.string.comments_instructions);

		if (!hasNetworkConnection()) {
			msg = getString(R.string.comment_offline_msg);
			mCommentEditText.setEnabled(false);
			mBtnPost.setTextColor(getResources().getColor(R.color.comments_no_comments));
			mBtnPost.setEnabled(false);
		} else {
			mCommentEditText.setEnabled(true);
			// Online, the button is enabled only for non-blank text; blank text does not disable
			// it here, since the text watcher handles that.
			if (!TextUtils.isEmpty(mCommentEditText.getEditableText().toString().trim())) {
				mBtnPost.setTextColor(getResources().getColor(R.color.button_blue));
				mBtnPost.setEnabled(true);
			}
		}

		commentsMsg.setText(msg);
		// A null list, null items or zero items all show the no-comments panel and hide the scroll
		// view.
		if (mCommentsList == null || mCommentsList.getItems() == null || mCommentsList.getItems().size() == 0) {
			setTitle(R.string.comments_title_no_comments);
			commentsList.setVisibility(View.GONE);
			findViewById(R.id.no_comments).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_comments).setVisibility(View.GONE);
			commentsList.setVisibility(View.VISIBLE);

			final LinearLayout listContainer = (LinearLayout) findViewById(R.id.comments_list_container);
			listContainer.removeAllViews();
			List<DocumentCommentJson> comments = (List<DocumentCommentJson>) mCommentsList.getItems();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View scrollToView = null;

			for (final DocumentCommentJson comment : comments) {
				if (commentShouldBeFilteredOut(comment))
					continue;

				// A linked thread's view becomes the scroll target; if several matched, the last
				// one would win.
				boolean scrollToMain = isCommentLinked(comment);

				View commentView = addMainCommentToView(listContainer, inflater, comment);

				if (scrollToMain) {
					scrollToView = commentView;
				}
			}

			final String actionTitle;
			final String actionBarBtnText;
			String inputHint = "";
			// Titles, button text and hint follow the same precedence as filtering: edit mode
			// first, then reply mode, then the normal posting state.
			if (mEditComment != null) {
				actionTitle = getString(R.string.comments_title_edit_comment);
				actionBarBtnText = getString(R.string.comment_update_button);
				inputHint = getString(R.string.comments_title_edit_comment);
			} else {
				if (mReplyToComment != null) {
					int numOfReplyComments = mReplyToComment.getReplyCommentsList() == null ? 0 : mReplyToComment.getReplyCommentsList().size();
					if (numOfReplyComments > 0) {
						actionTitle = getString(R.string.reply_comment);
					} else {
						actionTitle = getString(R.string.reply_comment);
					}
					actionBarBtnText = getString(R.string.reply_comment);
					inputHint = getString(R.string.reply_comment);
				} else {
					actionTitle = getString(R.string.comments_title_no_comments);
					actionBarBtnText = getString(R.string.post_comment);
					inputHint = getString(R.string.add_comment_hint);
				}
			}

			setTitle(actionTitle);
			mBtnPost.setText(actionBarBtnText);
			mCommentEditText.setHint(inputHint);

			final View finalScrollToView = scrollToView;
			if ((!autoUpdate) || isOnScrollOnBottom) {
				// The delay lets the new views be laid out before getTop and getHeight are read; a
				// linked thread is scrolled to its top, otherwise the list scrolls to its end.
				new Handler().postDelayed(() -> {
					if (finalScrollToView != null) {
						commentsList.smoothScrollTo(0, finalScrollToView.getTop());
					} else {
						commentsList.smoothScrollTo(0, listContainer.getHeight());
					}
				}, 500);
			}
		}
	}

	/**
	 * Returns true to hide a comment. In edit or reply mode it keeps only the target's thread and
	 * refreshes mEditComment or mReplyToComment to the newly loaded object with the same GUID. It
	 * then applies the mentions filter and the text filter; a comment failing them still shows
	 * when any reply passes, checked by recursion. For example, a search for "bob" keeps a thread
	 * whose top comment lacks the word when one reply's author name contains it.
	 */
	private boolean commentShouldBeFilteredOut(DocumentCommentJson comment){

		boolean filterOut = true;

		// In edit mode the edited comment itself falls through to the mention and text filters
		// below; other comments pass only through a reply, which is the case when the edited
		// comment is a reply.
		if (mEditComment != null){
			if (mEditComment.getCommentUuid().equals(comment.getCommentUuid())) {
				mEditComment = comment;
			} else{
				if (comment.getReplyCommentsList() != null) {
					for (DocumentCommentJson subComment : comment.getReplyCommentsList()) {
						filterOut = commentShouldBeFilteredOut(subComment);
						if (!filterOut)
							return false;
					}
				}
				return true;
			}
		} else {
			// In reply mode only the target returns false at once, so search and mention filters
			// do not apply to it.
			if (mReplyToComment != null) {
				if (mReplyToComment.getCommentUuid().equals(comment.getCommentUuid())) {
					mReplyToComment = comment;
					return false;
				} else {
					if (comment.getReplyCommentsList() != null) {
						for (DocumentCommentJson subComment : comment.getReplyCommentsList()) {
							filterOut = commentShouldBeFilteredOut(subComment);
							if (!filterOut)
								return false;
						}
					}
					return true;
				}
			}
		}

		// MENTIONS_ME keeps a comment written by the user or containing "@" plus the user's email,
		// or one with such a reply; the test ignores case.
		if (mCommentSearchType == CommentSearchType.MENTIONS_ME) {
			if (!mAccountEmail.toLowerCase().equals(comment.getCreatingUserAddress().toLowerCase())
					&& !comment.getData().toLowerCase().contains("@" + mAccountEmail.toLowerCase())) {
				boolean filter = true;
				if (comment.getReplyCommentsList() != null) {
					for (DocumentCommentJson child : comment.getReplyCommentsList()) {
						if (child.getData().toLowerCase().contains("@" + mAccountEmail.toLowerCase()) ||
								mAccountEmail.toLowerCase().equals(child.getCreatingUserAddress().toLowerCase())) {
							filter = false;
						}
					}
				}

				if (filter)
					return true;
			}
		}

		// A comment without a creator name is searched by its address instead.
		String userNameToSearch = comment.getCreatingUserName() == null ? comment.getCreatingUserAddress() : comment.getCreatingUserName();

		filterOut = true;

		if (mTextToSearch != null && !mTextToSearch.isEmpty()) {
			if (comment.getCreatingUserAddress().toLowerCase().contains(mTextToSearch.toLowerCase()) ||
					userNameToSearch.toLowerCase().contains(mTextToSearch.toLowerCase()) ||
					comment.getData().toLowerCase().contains(mTextToSearch.toLowerCase())) {
				filterOut = false;
			}
		} else {
			filterOut = false;
		}

		if (filterOut) {
			// A comment that fails the text search is kept only when one of its replies passes the
			// same checks.
			if (((mTextToSearch != null) && !mTextToSearch.isEmpty()) || (mCommentSearchType == CommentSearchType.MENTIONS_ME)) {
				if (comment.getReplyCommentsList() != null) {
					for (DocumentCommentJson subComment : comment.getReplyCommentsList()) {
						filterOut = commentShouldBeFilteredOut(subComment);
						if (!filterOut)
							return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds one thread: the main comment, then its replies, some collapsed behind an expand row.
	 * The border turns blue when link mode is on and the comment or one of its replies is linked.
	 * The reply button is hidden in edit or reply mode, for a placeholder and when offline.
	 */
	private View addMainCommentToView(final LinearLayout mainCommnetLayout, LayoutInflater inflater, final DocumentCommentJson comment) {

		final View mainCommentView = inflater.inflate(R.layout.comments_main_comment_layout, null);
		final LinearLayout mainCommentContainer = (LinearLayout) mainCommentView.findViewById(R.id.main_comment_container);

		int linkedCommentIndex = getCommentLinkIndex(comment);

		if (linkCommentGuid != null && linkedCommentIndex > -2) {
			View highlightContainer = mainCommentView.findViewById(R.id.main_comment_container_border);
			highlightContainer.setBackgroundColor(getResources().getColor(R.color.button_blue));
		}

		addCommentToView(inflater, mainCommentContainer, comment, false);

		if (comment.getReplyCommentsList() != null) {

			int numOfComments = comment.getReplyCommentsList().size();
			boolean replyExpanded = mExpandedReplyComments.contains(comment.getCommentUuid());
			// Collapsing needs more than four replies and applies only with no search text, no
			// edit or reply mode and a thread the user has not expanded.
			boolean collapseComments = (mTextToSearch == null || mTextToSearch.isEmpty()) &&
					(numOfComments > 4) && (mEditComment == null) && (mReplyToComment == null) && (!replyExpanded);

			boolean expandBtnAdded = false;
			for (int i = 0; i < comment.getReplyCommentsList().size(); i++) {
				DocumentCommentJson replyComment = comment.getReplyCommentsList().get(i);
				// The expand button goes above reply 0. It is added only when collapsing applies
				// and the linked index is below 0 or above 1. Its count is numOfComments - 2 or
				// linkedCommentIndex - 1, which matches the number of replies hidden below it.
				if (!expandBtnAdded && i == 0 && (linkedCommentIndex < 0 || linkedCommentIndex > 1) && collapseComments) {
					addCommentExpandToView(inflater, mainCommentContainer,
							linkedCommentIndex < 0 ? numOfComments - 2 : linkedCommentIndex - 1,
							comment.getCommentUuid());
					expandBtnAdded = true;
				}

				// Example with six replies: without a linked reply the expand row shows 4 and
				// replies 0 to 3 are hidden, leaving the last two. With the linked reply at index
				// 3 it shows 2 and hides replies 0 and 1, so the linked reply stays visible with
				// one before it.
				boolean collapseComment = (linkedCommentIndex < 0 && i < (numOfComments - 2)) || (i < (linkedCommentIndex - 1));
				addCommentToView(inflater, mainCommentContainer, replyComment, collapseComment && collapseComments);
			}
		}

		TextView btnReply = (TextView) mainCommentView.findViewById(R.id.btn_reply);
		if (mEditComment != null || mReplyToComment != null || comment.getCommentUuid().equals(NEW_COMMENT_INDICATOR) || !hasNetworkConnection()) {
			mainCommentView.findViewById(R.id.btn_reply_container).setVisibility(View.GONE);
		}

		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering reply mode: the rebuild narrows the list to this thread and the
				// keyboard opens on the input.
				mReplyToComment = comment;
				updateCommentsList();
				showKeyboard(mCommentEditText, false);
			}
		});

		mainCommnetLayout.addView(mainCommentView);
		return mainCommentView;

	}

	/**
	 * Adds the row that reveals collapsed replies. Its click records the thread's GUID so later
	 * rebuilds keep it expanded, then makes every child of the thread container visible, this row
	 * included, so hiding the row must come last.
	 */
	private void addCommentExpandToView(final LayoutInflater inflater, final LinearLayout mainCommnetLayout, final int numOfComments, final String mainCommentGuid) {

		final View expandView = inflater.inflate(R.layout.comments_comment_expand,null);
		TextView expandTitle = (TextView) expandView.findViewById(R.id.expand_title);
		String title = getString(R.string.comment_expand_title, numOfComments);
		expandTitle.setText(title);

		expandView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpandedReplyComments.add(mainCommentGuid);

				for(int i=0; i < mainCommnetLayout.getChildCount(); i++){
					mainCommnetLayout.getChildAt(i).setVisibility(View.VISIBLE);
				}
				expandView.setVisibility(View.GONE);
			}
		});

		mainCommnetLayout.addView(expandView);
	}

	/**
	 * Builds the row of one comment or reply: author, date, text with coloured mentions and
	 * clickable links, a more/less toggle for long text, the indicators and the actions menu. A
	 * collapsed reply is added hidden.
	 */
	private void addCommentToView(LayoutInflater inflater, final LinearLayout mainCommnetLayout, final DocumentCommentJson comment,
								  final boolean isReplyCollapsed) {

		final View commentView = inflater.inflate(R.layout.comments_comment_layout, null);
		if (isReplyCollapsed) {
			commentView.setVisibility(View.GONE);
		}

		String createrName;
		String commentDate;
		String commentData;

		// An author whose name differs from the address is shown as "name <address>"; otherwise
		// only the address.
		if (comment.getCreatingUserName() != null && !comment.getCreatingUserName().equals(comment.getCreatingUserAddress())) {
			createrName = comment.getCreatingUserName() + " <" + comment.getCreatingUserAddress() + ">";
		} else {
			createrName = comment.getCreatingUserAddress();
		}

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		commentDate = sdf.format(comment.getUpdateDate());
		commentData = comment.getData();

		Matcher mentionMatcher = mentionCommentPattern.matcher(commentData);
		// Both matchers scan the original data; strings are immutable and the replacements below
		// build new ones, so link positions come from the unmodified text.
		Matcher linkMatcher = linkCommentPattern.matcher(commentData);

		// For a colour stored as "#AARRGGBB", substring(3) keeps only the six RRGGBB digits the
		// font tag needs.
		String colorStartTag = "font color='#" + getResources().getString(R.color.button_blue).substring(3) + "'";

		// Each "<name><@email>" mention becomes a coloured name, followed by "<email>" only when
		// the name differs from the email. It is built with &lt;/&gt; entities rather than real
		// brackets, so the global escape below leaves it intact. Only the exact font open and
		// close tags are turned back into markup afterwards.
		while (mentionMatcher.find()){
			String fullMention = mentionMatcher.group();
			// For "<A><@b>" the outer brackets are cut to give "A><@b", and the split yields the
			// name "A" and the email "b".
			String mention = fullMention.substring(1, fullMention.length()-1);
			String[] components = mention.split("><@");
			String boldedMention = LT + colorStartTag + GT + components[0];
			if (!components[0].equals(components[1])){
				boldedMention += LT + components[1] + GT;
			}
			boldedMention += LT + "/font" + GT;
			commentData = commentData.replace(fullMention, boldedMention);
		}

		// Escapes every remaining angle bracket, including text the user typed and the link
		// markup, so Html.fromHtml shows them as text. The link keys below are escaped the same
		// way to find link positions.
		commentData = commentData.replace("<", LT);
		commentData = commentData.replace(">", GT);
		// Only the exact font tags built above are turned back into markup; any other escaped text
		// stays literal.
		commentData = commentData.replace(LT + colorStartTag + GT, "<" + colorStartTag + ">");
		commentData = commentData.replace(LT + "/font" + GT, "</font>");
		// Html.fromHtml treats a newline as whitespace, so line breaks become <br/> tags.
		commentData = commentData.replace("\n", "<br/>");

		final TextView tvUser = (TextView) commentView.findViewById(R.id.creator_name);
		final TextView tvDate = (TextView) commentView.findViewById(R.id.create_date);
		final TextView tvComment = (TextView) commentView.findViewById(R.id.comment_data);

		tvUser.setText(createrName);
		tvDate.setText(commentDate);
		tvComment.setText(Html.fromHtml(commentData));

		Map<String, SpannableString> links = new HashMap<>();
		// Each link markup maps to a span showing the document name and pointing at the path after
		// "#". The key is the markup with escaped brackets, matching its form in the escaped HTML.
		// Repeated links share one entry.
		while (linkMatcher.find()){
			String fullMention = linkMatcher.group();
			String component = fullMention.substring(1, fullMention.length()-1);
			String[] components = component.split("><#");
			String name = components[0];
			final String uuid = components[1];
			String key = fullMention.replace("<", LT).replace(">", GT);
			if (!links.containsKey(key)) {
				links.put(key, makeLinkSpan(name, uuid));
			}
		}

		// Plain URLs on the account's server also become spans, keyed by the whole word and
		// pointing at the part after the server URL. Words are split on single spaces of the
		// escaped HTML.
		final String[] words = commentData.split(" ");
		for (String word : words) {
			if (word.toLowerCase().startsWith(mAccountURL.toLowerCase())) {
				if (!links.containsKey(word)) {
					links.put(word, makeLinkSpan(word, word.substring(mAccountURL.length())));
				}
			}
		}


		// The row background is highlighted for a search match and for the linked comment itself,
		// but not for other comments of the linked thread.
		if (commentFoundBySearch(comment) || ((linkCommentGuid != null && comment.getCommentUuid().equals(linkCommentGuid)))) {
			final LinearLayout commentRow = (LinearLayout) commentView.findViewById(R.id.comment_row);
			commentRow.setBackgroundColor(getResources().getColor(R.color.comment_background_search));
		}

		if (links.size() > 0){
			tvComment.setText("");
			String html = commentData;
			tvComment.setMovementMethod(LinkMovementMethod.getInstance());
			// The HTML stays escaped. The link keys are stored in escaped form, so indexOf finds
			// them in it.
			// Rebuilds the text piece by piece. Each step finds the earliest link key, appends the
			// HTML before it, then its clickable span and a space, and continues after the key.
			// For "see <Doc><#/ngdox/x> ok" this appends "see ", the "Doc" span, " ", then " ok".
			// When no key remains, the rest is appended as HTML.
			while (!html.isEmpty()){
				int min = html.length();
				String nextToFind = null;
				for (String link : links.keySet()) {
					if (html.indexOf(link) < min && html.indexOf(link) >= 0) {
						min = html.indexOf(link);
						nextToFind = link;
					}
				}
				if (nextToFind == null){
					tvComment.append(Html.fromHtml(html));
					html = "";
				} else {
					tvComment.append(Html.fromHtml(html.substring(0, min)));
					tvComment.append(links.get(nextToFind));
					tvComment.append(" ");
					html = html.substring(min + nextToFind.length(), html.length());
				}
			}
		}

		// The line count is known only after layout, hence the post. A comment already in
		// mExpandedMoreComments is drawn expanded, so its state survives rebuilds.
		tvComment.post(new Runnable() {
			@Override
			public void run() {
				if (tvComment.getLineCount() > MAX_LINE_COUNT){
					final TextView tvExpand = (TextView) commentView.findViewById(R.id.comment_data_expand);
					tvExpand.setVisibility(View.VISIBLE);

					Boolean mIsExpanded = mExpandedMoreComments.contains(comment.getCommentUuid()) ? Boolean.TRUE : Boolean.FALSE;
					tvComment.setMaxLines( mIsExpanded ? Integer.MAX_VALUE : MAX_LINE_COUNT);
					tvExpand.setText( mIsExpanded ? R.string.comment_expand_less : R.string.comment_expand_more);

					tvExpand.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The new state is the opposite of the stored one, and the set is
							// updated to match, so the next rebuild draws the same state.
							Boolean mIsExpanded = !mExpandedMoreComments.contains(comment.getCommentUuid());
							tvExpand.setTag(Boolean.valueOf(!mIsExpanded));
							tvExpand.setText( mIsExpanded ? R.string.comment_expand_less : R.string.comment_expand_more);
							tvComment.setMaxLines( mIsExpanded ? Integer.MAX_VALUE : MAX_LINE_COUNT);
							if (mIsExpanded) {
								mExpandedMoreComments.add(comment.getCommentUuid());
							} else {
								mExpandedMoreComments.remove(comment.getCommentUuid());
							}
						}
					});
				}
			}
		});



		boolean isOwnerComment = mAccountEmail.toLowerCase().equals(comment.getCreatingUserAddress().toLowerCase());
		boolean isNewComment = comment.getCommentUuid().equals(NEW_COMMENT_INDICATOR);

		// The owner indicator stays visible when the user wrote the comment or is mentioned in it
		// by "<@email>", ignoring case.
		if (!isOwnerComment && comment.getData().toLowerCase().indexOf("<@" + mAccountEmail.toLowerCase() + ">") < 0) {
			commentView.findViewById(R.id.owner_indicator).setVisibility(View.INVISIBLE);
		}

		// The actions button appears only for the author or an admin, on a confirmed comment,
		// while online and outside edit and reply modes.
		if (!(isOwnerComment || mIsAdmin) || isNewComment || !hasNetworkConnection() || (mReplyToComment != null) || (mEditComment != null)) {
			commentView.findViewById(R.id.comment_actions).setVisibility(View.GONE);
		}

		// Own GUID equal to parent GUID marks a top-level comment, which gets no reply icon.
		if (comment.getParentCommentUuid().equals(comment.getCommentUuid())) {
			commentView.findViewById(R.id.comment_sub_icon).setVisibility(View.GONE);
		}

		commentView.findViewById(R.id.comment_actions).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while the dialog is showing does nothing, so only one menu dialog
				// is open at a time.
				if (mContextMenuDialog != null && mContextMenuDialog.isShowing()) {
					return;
				}
				int layout;
				layout = R.layout.comment_menu_dialog;
				mContextMenuDialog = new WDMenuDialog(v.getContext(), layout);
				TextView title = (TextView) mContextMenuDialog.findViewById(R.id.comment_line_txt);
				title.setText(comment.getCreatingUserAddress());

				LinearLayout editCommentRowMenuBtn = (LinearLayout) mContextMenuDialog
						.findViewById(R.id.edit_comment_row_menu_button);
				LinearLayout deleteCommentMenuBtn = (LinearLayout) mContextMenuDialog
						.findViewById(R.id.delete_comment_menu_button);

				// Edit is offered only to the author; delete stays available to anyone who can
				// open the menu, which is the author or an admin. Both buttons carry the comment
				// as their tag for onClick.
				if (!isOwnerComment) {
					editCommentRowMenuBtn.setVisibility(View.GONE);
				}

				editCommentRowMenuBtn.setTag(comment);
				deleteCommentMenuBtn.setTag(comment);
				editCommentRowMenuBtn.setOnClickListener(CommentsActivity.this);
				deleteCommentMenuBtn.setOnClickListener(CommentsActivity.this);

				mContextMenuDialog.show();
			}
		});

		mainCommnetLayout.addView(commentView);

	}

	@Override
	public void refreshContent() {
	}

	/**
	 * Reads the intent extras. The account is required, since its name gives the email and server
	 * URL; the comments list and user details may be absent, and the exchange policy is set only
	 * when the user details carry abilities.
	 */
	private void getBundleValues(){
		Bundle extras = getIntent().getExtras();
		mFod = (FolderOrDocument) extras.get("document_detail");
		mAccount = (Account) extras.get("activeAccount");
		mCommentsList = (ItemListJson) extras.get("document_comments");
		mAccountEmail = ValnoRoAccountManager.getMailFromAccountName(this, mAccount.name);
		mAccountURL = ValnoRoAccountManager.getServerURL(this, mAccount);
		mUserDetails = (UserDataJson) extras.get("user_detail");
		if (mUserDetails != null && mUserDetails.getAbilities() != null) {
			mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
		}
	}

	@Override
	protected void onResume() {
		// The first resume asks for READ_CONTACTS; the permission callbacks then start the contact
		// loader or set up autocomplete without contacts.
		if (!mInAnimationSeen) {
			checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, ADD_MEMBERS);
			mInAnimationSeen = true;
		}

		// After a pause, pending polls on the latest handler are removed before a new chain is
		// scheduled.
		if (mPauseServerPoll){
			mPauseServerPoll = false;
			if (mPollServerhandler != null){
				mPollServerhandler.removeCallbacksAndMessages(null);
			}
			pollServerForNewComments();
		}
		// Registered on every resume and unregistered in onPause, keeping the calls paired.
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back leaves one mode at a time, edit before reply, clearing the input and rebuilding;
		// only with no mode active does it close the activity.
		if (mEditComment == null && mReplyToComment == null) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.disappear_to_bottom);
		} else {
			if (mEditComment != null) {
				mEditComment = null;
			} else {
				mReplyToComment = null;
			}
			mCommentEditText.getText().clear();
			updateCommentsList();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.action_more) {
			// The more action opens the dialog that switches between all comments and mentions of
			// the user; the call still falls through to the superclass.
			showMentionsMeDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the edit and delete buttons of the comment menu; each button's tag is the comment it
	 * was built for. The dialog is dismissed in every case.
	 */
	@Override
	public void onClick(View v) {
		final DocumentCommentJson commentJson = (DocumentCommentJson) v.getTag();
		int id = v.getId();
		if (id == R.id.delete_comment_menu_button) {
			deleteCommentDialog(commentJson);
		} else if (id == R.id.edit_comment_row_menu_button) {
			editCommentMode(commentJson);
		}
		mContextMenuDialog.dismiss();
	}

	private void deleteCommentDialog(final DocumentCommentJson commentJson){
		// A null reply list gives the single-comment wording; any non-null list, even an empty
		// one, gives the thread wording.
		int deleteCommentMessage = (commentJson.getReplyCommentsList() == null) ? R.string.comment_delete_message : R.string.comment_delete_thread_message;
		int deleteCommentTitle = (commentJson.getReplyCommentsList() == null) ? R.string.comment_delete_title : R.string.comment_delete_thread_title;
		new AlertDialog.Builder(CommentsActivity.this).setMessage(getString(deleteCommentMessage))
			.setTitle(getString(deleteCommentTitle))
			.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteCommentTask(commentJson);
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).show();
	}

	private void editCommentMode(final DocumentCommentJson commentJson){
		mEditComment = commentJson;
		mCommentEditText.getText().clear();

		String comment = mEditComment.getData();
		Matcher linkMatcher = linkCommentPattern.matcher(comment);
		while (linkMatcher.find()) {
			String fullMention = linkMatcher.group();
			String component = fullMention.substring(1, fullMention.length() - 1);
			String[] components = component.split("><#");
			// The link's path is prefixed with the server URL, giving the URL that
			// formatCommentToCXMLLinks converts back when the edit is sent.
			comment = comment.replace(fullMention, mAccountURL + components[1]);
		}

		mCommentEditText.getText().clear();

		Matcher mentionMatcher = mentionCommentPattern.matcher(comment);
		int lastEnd = 0;
		while (mentionMatcher.find()){
			mCommentEditText.append(comment.substring(lastEnd, mentionMatcher.start()));
			String fullMention = mentionMatcher.group();
			String mention = fullMention.substring(1, fullMention.length()-1);
			String[] components = mention.split("><@");
			String commentWord = components[1];

			ContactDetail contactDetail = new ContactDetail();
			contactDetail.setEmail(commentWord);
			contactDetail.setName(components[0]);
			contactDetail.setIsSelected(true);
			mChipWatcher.setLastItemSelected(contactDetail);
			mCommentEditText.append(commentWord);
			// The space is appended alone, as if typed, so the watcher turns the email into a chip.
			mCommentEditText.append(" ");
			lastEnd = mentionMatcher.end();
			// One space after a mention is skipped, since a space was already appended after the
			// email.
			if (comment.startsWith(" ", lastEnd))
				lastEnd++;
		}
		if (lastEnd < comment.length()) {
			mCommentEditText.append(comment.substring(lastEnd));
			mCommentEditText.append(" ");
		}

		// The rebuild narrows the list to the edited thread and shows the edit title and button.
		updateCommentsList();
		showKeyboard(mCommentEditText, true);

	}

	/**
	 * Saves an edit like newCommentTask: onPreExecute converts chips, updates the cached comment
	 * or reply in place, leaves edit mode and rebuilds; doInBackground converts links, sends the
	 * update and reloads the synced list; onPostExecute shows the permission dialog or a failure
	 * message and rebuilds.
	 */
	@SuppressLint("StaticFieldLeak")
	private void editCommentTask() {
		new AsyncTask<Void, Void, Boolean>() {
			String editCommentUUID;
			String newCommentString;
			ArrayList<String> requesters = new ArrayList<>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				newCommentString = mCommentEditText.getText().toString();

				Editable editable = mCommentEditText.getText();
				int length = mCommentEditText.getText().length();
				BaseChipTextWatcher.ClickSpan spans[] = editable.getSpans(0, length, BaseChipTextWatcher.ClickSpan.class);
				for (BaseChipTextWatcher.ClickSpan currentSpan : spans) {
					String email = currentSpan.getEmail();
					String displayNameCXML = currentSpan.getDisplayNameCXML();
					newCommentString = newCommentString.replace(email, displayNameCXML);
				}

				mCommentEditText.getText().clear();
				hideKeyboard();

				List<DocumentCommentJson> comments;
				if (mCommentsList.getItems() == null) {
					comments = new ArrayList<>();
				} else {
					comments = (List<DocumentCommentJson>) mCommentsList.getItems();
				}

				for (DocumentCommentJson mainComment : comments) {
					// The edited comment's parent GUID selects the thread; for a top-level comment
					// that is its own GUID.
					if (!mainComment.getCommentUuid().equals(mEditComment.getParentCommentUuid())) {
						continue;
					}

					if (mEditComment.getParentCommentUuid().equals(mEditComment.getCommentUuid())) {
						mainComment.setUpdateDate(new Date(System.currentTimeMillis()));
						mainComment.setData(newCommentString);
					} else {
						// The parent's reply list is walked to find the edited reply by GUID.
						for (DocumentCommentJson subComment : mainComment.getReplyCommentsList()) {
							if (subComment.getCommentUuid().equals(mEditComment.getCommentUuid())) {
								subComment.setUpdateDate(new Date(System.currentTimeMillis()));
								subComment.setData(newCommentString);
							}
						}
					}
					break;
				}

				// The GUID is saved before edit mode is cleared, because doInBackground needs it
				// after mEditComment is null.
				editCommentUUID = mEditComment.getCommentUuid();
				mEditComment = null;
				updateCommentsList();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean success = Boolean.FALSE;
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

					if (newCommentString.toLowerCase().indexOf(mAccountURL.toLowerCase()) >= 0) {
						newCommentString = formatCommentToCXMLLinks(valnoRoApiManager, newCommentString);
					}

					UpdateCommentJson updateCommentJson = new UpdateCommentJson();
					updateCommentJson.setCommentUuid(editCommentUUID);
					updateCommentJson.setDocumentUuid(mFod.getGuid());
					updateCommentJson.setData(newCommentString);
					// Success needs isFullSuccess on the update response; only then is the synced
					// list loaded.
					if (valnoRoApiManager.getWebOnlyApiClient().updateComment(updateCommentJson).isFullSuccess()) {
						ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
						listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
						mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
						success = Boolean.TRUE;
					}
					requesters = checkForPermissionRequests(valnoRoApiManager, newCommentString);
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (CommentsActivity.this == null)
					return;
				if (success) {
					try {
						showPermissionRequestDialog(requesters);
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
				} else {

					if (CommentsActivity.this.hasNetworkConnection()) {
						Toast.makeText(CommentsActivity.this, R.string.comment_update_failed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CommentsActivity.this, R.string.comment_update_failed_offline, Toast.LENGTH_LONG).show();
					}

					// On failure the locally edited list is replaced by a cache-only listing
					// before the rebuild.
					try {
						ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
						ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
						listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
						mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
				}
				updateCommentsList();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * When nothing has focus, a new View stands in so getWindowToken can still be called.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			view = new View(this);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		mCommentEditText.clearFocus();
	}

	private void showKeyboard(MultiAutoCompleteTextView editText, boolean toggleKeyboard) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		// Edit mode also toggles the soft input, in addition to the implicit show request.
		if (toggleKeyboard) {
			imm.toggleSoftInput(0, 0);
		}
	}

	/**
	 * Deletes a comment on the server and, on full success, reloads the synced list. Success ends
	 * reply mode when the deleted comment was its target, ends link mode and rebuilds; failure
	 * only shows a message and keeps the current list.
	 */
	@SuppressLint("StaticFieldLeak")
	private void deleteCommentTask(final DocumentCommentJson comment){
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean success = Boolean.FALSE;
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
					DeleteCommentJson deleteCommentJson = new DeleteCommentJson();
					deleteCommentJson.setCommentUuid(comment.getCommentUuid());
					deleteCommentJson.setDocumentUuid(mFod.getGuid());
					if (valnoRoApiManager.getWebOnlyApiClient().deleteComment(deleteCommentJson).isFullSuccess()) {
						ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
						listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
						mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
						success = Boolean.TRUE;
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					if (mReplyToComment != null && mReplyToComment.getCommentUuid().equals(comment.getCommentUuid())) {
						mReplyToComment = null;
						hideKeyboard();
					}
					linkCommentGuid = null;
					Toast.makeText(CommentsActivity.this, R.string.comment_delete_success, Toast.LENGTH_LONG).show();
					updateCommentsList();
				} else {
					Toast.makeText(CommentsActivity.this, R.string.comment_delete_failed, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loader behind mention autocomplete, started after READ_CONTACTS is granted.
	 */
	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return AutoCompleteCommentsEmailAdapter.createNameEmailCursorLoader(this);
	}

	/**
	 * Sets up mention autocomplete: the adapter built from the contact list, the chip watcher that
	 * turns a selected email into a chip, and the tokenizer. It is also called with a null cursor
	 * when the permission is denied. Failures are logged and leave autocomplete unset.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		List<ContactDetail> contactDetails = AutoCompleteCommentsEmailAdapter.extractContactEmailList(cursor);
		try {
			mAutoAdapter = new AutoCompleteCommentsEmailAdapter(this, 0, contactDetails, mCommentEditText, mAutoProgress, mExchangesPolicy, Boolean.TRUE,
					Boolean.FALSE);

			mChipWatcher = new EmailChipTextWatcher(mCommentEditText, null, Boolean.TRUE);
			mTokenizer = new UserInTextTokenizer();

			mCommentEditText.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
			mCommentEditText.setMovementMethod(LinkMovementMethod.getInstance());
			mCommentEditText.setTokenizer(mTokenizer);

			mCommentEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// On a suggestion pick the item goes to the chip watcher, the rest of the
					// current word after the cursor is deleted, and a space is appended to the end
					// of the text, which lets the watcher create the chip. For "abc d" with the
					// cursor after "ab", nextStr is "c d", its first space is at 1, so position 3
					// is the end and "c" is deleted.
					HelpAddUserAdapter.AddUserItem item = mAutoAdapter.getItemAt(position);
					HelpAddUserAdapter.AddUserItem normalizedItem =
							item instanceof ContactDetail ? mAutoAdapter.updateUserNameIfNeeded((ContactDetail) item) : item;

					mChipWatcher.setLastItemSelected(normalizedItem);
					int selectionEndPos = mCommentEditText.getSelectionEnd();
					String nextStr = mCommentEditText.getEditableText().toString().substring(selectionEndPos);

					int nextCharPos = -1;
					// Nothing is deleted at the end of the text or when a space follows the
					// cursor; the value then stays -1.
					if (!nextStr.isEmpty() && !nextStr.startsWith(" ")) {
						nextCharPos = ((nextStr.indexOf(" ") < 0) ? nextStr.length() : nextStr.indexOf(" ")) + selectionEndPos;
					}

					if (nextCharPos > 0) {
						mCommentEditText.getText().delete(selectionEndPos, nextCharPos);
					}

					mCommentEditText.getEditableText().append(" ");
				}
			});

			mCommentEditText.addTextChangedListener(mChipWatcher);
			mCommentEditText.setAdapter(mAutoAdapter);

		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * The whole text becomes one clickable span without underline; a tap asks for confirmation
	 * before opening the path on the server.
	 */
	private SpannableString makeLinkSpan(CharSequence text, final String url) {
		SpannableString link = new SpannableString(text);
		link.setSpan(new NoUnderlineClickableSpan() {
			@Override
			public void onClick(View view) {
				openLinkDialog(url);
			}
		}, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return link;
	}

	/**
	 * On yes, LaunchActivity receives the server URL followed by the path as its data URI.
	 */
	private void openLinkDialog(final String url) {
		new AlertDialog.Builder(CommentsActivity.this).setMessage(getString(R.string.comment_open_link_msg))
				.setTitle(getString(R.string.comment_open_link_title))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CommentsActivity.this, LaunchActivity.class);
						intent.setData(Uri.parse(mAccountURL + url));
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false).show();

	}

	/**
	 * Replaces each word that starts with the server URL, ignoring case, by link markup
	 * "<name><#path>", where path is the word without the server URL. Words are split on single
	 * spaces and joined again with single spaces. Any failure leaves that word unchanged.
	 */
	private String formatCommentToCXMLLinks(ValnoRoApiManager valnoRoApiManager, String commentString) {
		String[] words = commentString.split(" ");
		commentString = "";
		UrlJson urlJson;
        DocumentLinkHandler valnoRoDocumentLinkHandler = ValnoRoAPIClientFactory
                .getValnoRoDocumentLinkHandler(this, mAccount);

		for (String word : words) {
            try {
				if (word.toLowerCase().indexOf(mAccountURL.toLowerCase())== 0) {
					// A shortened URL is expanded through the anonymous client and its query
					// string removed before parsing; if expansion fails the word is parsed as
					// written.
					if (DocumentLinkHandler.isUriShortenedUrl(Uri.parse(word))) {
						try {
							urlJson = new UrlJson();
							urlJson.setUrl(word);
							String longUrl = ValnoRoComponentManager.getValnoRoApiAnonymousClient(mAccountURL, this)
									.longUrl(urlJson).getUrl();
							if (longUrl.indexOf("?") > 0){
								longUrl = longUrl.substring(0, longUrl.indexOf("?"));
							}
							word = longUrl;
						} catch (Exception e) {
							WDLog.getLog().printStackTrace(e);
						}
					}

					String[] parsedIds = valnoRoDocumentLinkHandler.getWorkspaceGuidAndFolderUuidFromLink(Uri.parse(word));
					String lastPathComponent = "";
					// A link that resolves to a workspace and folder uses the folder's name, or
					// the workspace's name when the folder has no full path.
					if (parsedIds != null && parsedIds.length == 2) {
						String worksapceId = parsedIds[0];
						String folderId = parsedIds[1];

						if (!TextUtils.isEmpty(worksapceId) && !TextUtils.isEmpty(folderId)) {
							FolderJson folderInfoByUuids = ValnoroUtils.getFolderInfoByUuids(worksapceId, folderId, this, mAccount);
							if (folderInfoByUuids != null) {
								boolean isWorkspaceLink = folderInfoByUuids.getFullPath() == null || folderInfoByUuids.getFullPath().equals("");
								lastPathComponent = folderInfoByUuids.getName();
								if (isWorkspaceLink) {
									WorkspaceInfoJson workspace = ValnoroSdkCmis.getWorkspace(worksapceId);
									lastPathComponent = workspace.getName();
								}
								word = "<" + lastPathComponent + ">" + "<#" + word.substring(mAccountURL.length()) + ">";
								commentString += word + " ";
								continue;
							}
						}
					}

					// Otherwise the name comes from the path. Splitting "/ngdox/workspaces/W" on
					// "/" gives "", "ngdox", "workspaces", "W": four parts, so index 3 is the
					// workspace id and its name is used; longer paths use the last segment.
					// Transient workspace paths work the same one segment further on.
					String path = word.substring(mAccountURL.length());
					String[] lastSlash = path.split("/");
					String firstComponentNgdox = "/ngdox/";
					if (path.toLowerCase().indexOf(firstComponentNgdox + "workspaces/") == 0) {
						if (lastSlash.length > 4) {
							lastPathComponent = lastSlash[lastSlash.length - 1];
						} else {
							ValnoroUtils.ensureWorkspaceInDb(lastSlash[3], this, mAccount);
							WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(lastSlash[3]);
							lastPathComponent = workspace.getName();
						}
					} else if (path.toLowerCase().indexOf(firstComponentNgdox + "transient/workspace") == 0) {
						if (lastSlash.length > 5) {
							lastPathComponent = lastSlash[lastSlash.length - 1];
						} else {
							WorkspaceInfoJson workspace = ValnoroSdkCmis.getWorkspace(lastSlash[4]);
							if (workspace == null) {
								ValnoroUtils.ensureWorkspaceInDb(lastSlash[4], this, mAccount);
							}
							workspace = ValnoroSdkCmis.getWorkspace(lastSlash[4]);
							lastPathComponent = workspace.getName();
						}
					} else if (path.toLowerCase().indexOf(firstComponentNgdox + "transient/") == 0) {
						// Other transient paths carry the document path, URL-encoded twice, in the
						// second-to-last segment; it is decoded twice and its last element is the
						// name.
						String docTemplate = URLDecoder.decode(lastSlash[lastSlash.length-2]);
						String decoded = URLDecoder.decode(docTemplate);
						lastSlash = decoded.split("/");
						lastPathComponent = lastSlash[lastSlash.length - 1];
					} else {
						// Any other path ends with a document id whose name comes from the synced
						// cache.
						String docId = lastSlash[lastSlash.length - 1];
						lastPathComponent = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId).getName();
					}
					word = "<" + lastPathComponent + ">" + "<#" + word.substring(mAccountURL.length()) + ">";
				}

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            commentString += word + " ";
		}

		// Removes the trailing space added after the last word.
		return commentString.substring(0, commentString.length()-1);
	}

	@Override
	protected void performActionAfterPermissionGranted(int requestCode) {
		// Permission granted: the contact loader starts, and its onLoadFinished sets up
		// autocomplete with contacts.
		if (requestCode == ADD_MEMBERS) {
			try {
				getSupportLoaderManager().initLoader(0, null, this);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
	}

	@Override
	protected void performActionAfterPermissionDenied(int requestCode) {
		// Permission denied: autocomplete is still set up, through onLoadFinished with a null
		// cursor.
		if (requestCode == ADD_MEMBERS){
			onLoadFinished(null, null);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView; filtering already happens on every text
		// change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change rebuilds the list with the new filter and ends link mode.
		mTextToSearch = newText;
		linkCommentGuid = null;
		updateCommentsList();
		return false;
	}

	/**
	 * ALL shows every comment; MENTIONS_ME keeps threads written by or mentioning the user.
	 */
	enum CommentSearchType {
		ALL, MENTIONS_ME
	}

	/**
	 * Builds the filter dialog with one radio button per CommentSearchType, checked to match the
	 * current type. A change sets the type, rebuilds the list and closes the dialog.
	 */
	private void showMentionsMeDialog() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog mentionsMeDialog = new AlertDialog.Builder(CommentsActivity.this).create();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				final View mentionsMeDialogLayout = inflater.inflate(R.layout.filter_comments, null);
				mentionsMeDialog.setView(mentionsMeDialogLayout);
				mentionsMeDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
				mentionsMeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
				mentionsMeDialog.setCancelable(true);
				RadioButton showAll = (RadioButton) mentionsMeDialogLayout.findViewById(R.id.show_all);
				RadioButton showRadioMentionsMe = (RadioButton) mentionsMeDialogLayout.findViewById(R.id.show_mentions_me);

				showAll.setChecked(mCommentSearchType == CommentSearchType.ALL);
				showRadioMentionsMe.setChecked(mCommentSearchType == CommentSearchType.MENTIONS_ME);

				RadioGroup mRadGroup = (RadioGroup) mentionsMeDialogLayout.findViewById(R.id.radGroup1);

				mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.show_all:
								mCommentSearchType = CommentSearchType.ALL;
								break;
							case R.id.show_mentions_me:
								mCommentSearchType = CommentSearchType.MENTIONS_ME;
								break;
						}
						updateCommentsList();
						mentionsMeDialog.dismiss();
					}
				});

				mentionsMeDialog.show();
			}
		});
	}

	/**
	 * Refreshes in two phases. onPreExecute, on the UI thread, reads the cache-only list and
	 * rebuilds if it differs from the last snapshot. doInBackground fetches the synced list.
	 * onPostExecute re-enters reply mode on the linked thread when the intent asked for it,
	 * rebuilds if the snapshot changed, schedules the next poll unless paused and closes the
	 * spinner.
	 */
	@SuppressLint("StaticFieldLeak")
	private void refreshCommentTask(final boolean autoUpdate, final boolean showProgress) {
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog spinner;
			private String innerlinkCommentGuid;

			@Override
			protected void onPreExecute(){
				// Captured here and restored in onPostExecute unless link mode was ended
				// meanwhile.
				innerlinkCommentGuid = linkCommentGuid;
				super.onPreExecute();
				if (showProgress) {
					spinner = new ProgressDialog(CommentsActivity.this);
					String noComments = getResources().getString(R.string.comments_title_no_comments);
					String loading = getResources().getString(R.string.loading);
					spinner.setTitle(noComments);
					spinner.setMessage(loading);
					spinner.setCancelable(false);
					spinner.show();
				}

				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
					ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
					listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
					mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);

					String tmpCommentsAsString = "";
					if (mCommentsList != null && mCommentsList.getItems() != null) {
						for (DocumentCommentJson comment : (List<DocumentCommentJson>) mCommentsList.getItems()) {
							tmpCommentsAsString += comment.getJson();
						}
					}

					if ((mCommentListAsString == null) || (mCommentListAsString.compareTo(tmpCommentsAsString) != 0)) {
						mCommentListAsString = tmpCommentsAsString;
						// With the spinner shown, an empty cache is not drawn, so the empty panel
						// is not shown before the server answers.
						if (!showProgress || !tmpCommentsAsString.isEmpty())
							updateCommentsList(autoUpdate);
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean success = Boolean.FALSE;
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
					ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
					listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
					mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
					success = Boolean.TRUE;
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (linkCommentGuid != null) {
					linkCommentGuid = innerlinkCommentGuid;
				}
				// While linkCommentGuid is set and the intent asked to reply, every refresh points
				// mReplyToComment at the freshly loaded thread holding the linked comment.
				if (Boolean.TRUE.equals(getIntent().getExtras().getBoolean("document_link_comments_reply"))) {
					if (linkCommentGuid != null && mCommentsList != null && mCommentsList.getItems() != null) {
						for (DocumentCommentJson json : (List<DocumentCommentJson>) mCommentsList.getItems()) {
							if (isCommentLinked(json)) {
								mReplyToComment = json;
								break;
							}
						}
					}
				}

				String tmpCommentsAsString = "";
				if (mCommentsList != null && mCommentsList.getItems() != null) {
					for (DocumentCommentJson commentJson : (List<DocumentCommentJson>) mCommentsList.getItems()) {
						tmpCommentsAsString += commentJson.getJson();
					}
				}

				// The snapshot comparison keeps polling from rebuilding, and scrolling, when
				// nothing changed.
				if ((mCommentListAsString == null) || (mCommentListAsString.compareTo(tmpCommentsAsString) != 0)) {
					mCommentListAsString = tmpCommentsAsString;
					updateCommentsList(autoUpdate);
				}

				// Each finished refresh schedules the next poll, making a chain that stops once
				// mPauseServerPoll is true.
				if (!mPauseServerPoll) {
					pollServerForNewComments();
				}

				if (spinner != null) {
					spinner.dismiss();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * True for the linked comment itself or for a thread containing the linked reply.
	 */
	private boolean isCommentLinked(DocumentCommentJson comment) {
		return getCommentLinkIndex(comment) > -2;
	}

	/**
	 * Returns -2 when link mode is off or nothing in the thread matches, -1 when the comment
	 * itself is linked, and otherwise the index of the linked reply. With replies r0, r1, r2 and
	 * r1 linked, the result is 1.
	 */
	private int getCommentLinkIndex(DocumentCommentJson comment) {
		if (linkCommentGuid == null)
			return -2;

		if (comment.getCommentUuid().equals(linkCommentGuid))
			return -1;

		if (comment.getReplyCommentsList() != null) {
			for (int i = 0; i < comment.getReplyCommentsList().size(); i++) {
				if (comment.getReplyCommentsList().get(i).getCommentUuid().equals(linkCommentGuid)) {
					return i;
				}
			}
		}

		return -2;
	}

	private boolean hasNetworkConnection() {
		return NetworkHelper.isDataNetworkAvailable(CommentsActivity.this);
	}

	/**
	 * Uses the same case-insensitive match as the text filter, on address, name or text, to
	 * highlight rows; without search text it is false.
	 */
	private boolean commentFoundBySearch(DocumentCommentJson comment) {
		if (mTextToSearch != null && !mTextToSearch.isEmpty()) {
			String userNameToSearch = comment.getCreatingUserName() == null ? comment.getCreatingUserAddress() : comment.getCreatingUserName();

			return comment.getCreatingUserAddress().toLowerCase().contains(mTextToSearch.toLowerCase()) ||
					userNameToSearch.toLowerCase().contains(mTextToSearch.toLowerCase()) ||
					comment.getData().toLowerCase().contains(mTextToSearch.toLowerCase());
		}
		return false;
	}

	/**
	 * Schedules one refresh five seconds from now on a new handler, stored so onResume can cancel
	 * it. The run does nothing once paused; otherwise it starts a quiet automatic refresh and
	 * passes the document GUID to ValnoroNotificationManager, which onPause resets to null.
	 */
	private void pollServerForNewComments() {
		mPollServerhandler = new Handler();
		Runnable pollServerForNewComments = new Runnable() {
			@Override
			public void run() {
				if (!mPauseServerPoll) {
					refreshCommentTask(true, false);
					ValnoroNotificationManager.getInstance(CommentsActivity.this).setFilePolled(mFod.getGuid());
				}
			}
		};
		mPollServerhandler.postDelayed(pollServerForNewComments, TIME_BETWEEN_SERVER_POLL);
	}

	/**
	 * Stops the poll chain, clears the polled file in ValnoroNotificationManager and unregisters
	 * the receiver registered in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mPauseServerPoll = true;
		ValnoroNotificationManager.getInstance(CommentsActivity.this).setFilePolled(null);
		unregisterReceiver(networkStateReceiver);
	}

	/**
	 * When the user was at the bottom and comments are shown, the list is scrolled to its end
	 * again 50 ms after the change, once the new layout has heights.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isOnScrollOnBottom && findViewById(R.id.no_comments).getVisibility() != View.VISIBLE) {
			Runnable redraw = new Runnable() {
				@Override
				public void run() {
					ScrollView commentsList = (ScrollView) findViewById(R.id.comments_list);
					LinearLayout listContainer = (LinearLayout) findViewById(R.id.comments_list_container);
					commentsList.smoothScrollTo(0, listContainer.getHeight());
				}
			};
			new Handler().postDelayed(redraw, 50);
		}
	}

	/**
	 * Handles short taps, under 500 ms, to manage the keyboard; longer presses and other events
	 * pass straight on. Every event still reaches the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		View view = getCurrentFocus();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) touchDownTime = System.currentTimeMillis();
		if (ev.getAction() == MotionEvent.ACTION_UP) {

			if ((System.currentTimeMillis() - touchDownTime) > 500) return super.dispatchTouchEvent(ev);
			// With no focus, or focus on the comment container, an empty input is taken as the
			// tap's target.
			if (view == null || view.getId() == R.id.relativelayout_comment) {
				if (mCommentEditText.getEditableText().length() == 0) {
					view = mCommentEditText;
				}
			}
			if (!(view instanceof EditText)) {
				hideKeyboard();
			} else {
				int scrcoords[] = new int[2];
				view.getLocationOnScreen(scrcoords);
				// The tap is moved into the view's parent coordinates: raw position plus the
				// view's left, minus its screen position. For a view at screen x 100 with left 20,
				// a tap at raw x 150 gives x 70, inside when the view spans 20 to 320.
				float x = ev.getRawX() + view.getLeft() - scrcoords[0];
				float y = ev.getRawY() + view.getTop() - scrcoords[1];

				if ((x < view.getLeft()) || (x >= view.getRight()) || (y < view.getTop()) || (y > view.getBottom())) {
					hideKeyboard();
				} else if (mCommentEditText.getEditableText().length() == 0) {
					// A tap inside an empty input also runs setFocus.
					setFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Focuses the input on the UI thread, then types and deletes a space in the background.
	 * Instrumentation's synchronous key methods may not be called from the main thread, hence the
	 * background task; failures are ignored.
	 */
	@SuppressLint("StaticFieldLeak")
	public void setFocus() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				mCommentEditText.setFocusable(true);
				mCommentEditText.requestFocus();
				mCommentEditText.setCursorVisible(true);
			}

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					// type and erase a space to activate the empty input field
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
					Thread.sleep(20);
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
					Thread.sleep(20);

				} catch (Exception ignored) {
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Keeps the link colour and other ClickableSpan styling but removes the underline; it stays
	 * abstract so each link supplies its own onClick.
	 */
	private abstract class NoUnderlineClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
