/*
 * Plays a document's audio or video with ExoPlayer, either streamed from the account's server with
 * a bearer token or read from a local file path. onCreate reads the launch extras, sets up the
 * controls and prebuilds the error dialog according to the organization policy. The start
 * lifecycle callback runs startStreaming, whose background token task ends in streamWithToken;
 * that method builds the download URL and calls initializePlayer. The matching stop callback
 * releases the player and keeps its position for the next start. Playback errors lead to the
 * dialog, whose buttons finish, hand the document back to the caller as a downloaded file, or open
 * it in another app.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.StringUtils;

/**
 * Launched for a result through startVideo; the result it may set is built by showDownloadedVideo.
 */
public class VideoActivity extends com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity {

    /**
     * Passed as the tag class to the WDLog debug calls.
     */
    protected static final Class TAG = VideoActivity.class;

    /**
     * The extra keys below are used both by startVideo to launch this activity and by
     * showDownloadedVideo to hand the same values back in the result.
     */
    public static final String ACCOUNT = "ACCOUNT";
    /**
     * Milliseconds the player view's fast-forward and rewind buttons jump: 5000 ms moves five
     * seconds per press.
     */
    private final int PLAYER_FF_RW_INCREMENT = 5000;
    public static final String DOC = "DOC";
    public static final String DOCUMENT_VERSION_JSON = "DOCUMENT_VERSION_JSON";
    public static final String USER_DETAILS = "USER_DETAILS";
    public static final String COMMENT_LINK = "COMMENT_LINK";
    public static final String COMMENT_LINK_REPLAY = "COMMENT_LINK_REPLAY";
    /**
     * Request code passed to the storage permission check; performActionAfterPermissionGranted
     * treats it as the open-with request.
     */
    public static final int OPEN_WITH_ACTION = 202;

    /**
     * Points to this activity so the anonymous audio controller can finish it.
     */
    VideoActivity mContext;

    public static final String FILE_PATH = "FILE_PATH";

    /**
     * One dialog shared by the player error handler, the VideoView error listener and the click
     * listener; onCreate builds it, so it is non-null after that.
     */
    AlertDialog mErrorDlg = null;

    /**
     * True when launched with VIDEO_FROM_DOWNLOADED_FILE; it chooses local playback and which
     * dialog text applies.
     */
    private boolean mIsDownloadedFile;

    public static final String VIDEO_FROM_DOWNLOADED_FILE = "VIDEO_FROM_DOWNLOADED_FILE";

    /**
     * Request code used by startVideo; a caller reads the result set by showDownloadedVideo under
     * this code.
     */
    public static final int CREATE_VIDEO_ACTIVITY_RESULT = 5123;

    /**
     * Local path from the FILE_PATH extra; it is used for playback only when mIsDownloadedFile is
     * true and the path is non-empty.
     */
    private String filePath;
    String mFileName = "";

    boolean mIsAudio = false;

    private Account mAccount;
    /**
     * Set once in onCreate; it decides whether a downloaded file's error dialog offers opening in
     * another app.
     */
    boolean mPolicyAllowOpenWith = false;
    FolderOrDocument mDocument = null;
    /**
     * Filled by the token task's onPostExecute before streamWithToken reads it into the
     * Authorization header.
     */
    private String authToken = "";

    private SimpleExoPlayer simplePlayer;
    /**
     * Position and window saved by releasePlayer and restored by the seekTo in initializePlayer,
     * so playback resumes after the activity stops and starts again; both start at zero.
     */
    private long playbackPosition = 0;
    private int currentWindow = 0;
    private DocumentVersionJson mVersionJson;
    private UserDataJson mUserDetails;
    private String mCommentLink;
    private Boolean mCommentLinkReply;
    /**
     * Set when open-with is started; it makes the VideoView error listener finish instead of
     * showing a dialog.
     */
    private boolean openWithWasCalled = false;




    /**
     * Kept so releasePlayer can cancel a token fetch that is still running.
     */
    private FetchAouthToken mFetchAouthToken;
    /**
     * Checked in onPlayerError: a failed stream of a cached document falls back to the downloaded
     * copy.
     */
    private boolean bDocumentAvailableInCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        mContext = this;

        setContentView(R.layout.video_layout);

        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        PlayerView playerView = (PlayerView) findViewById(R.id.video_view);

        Intent intent = getIntent();

        filePath = "";
        // Without extras, filePath stays empty and the fields below keep their defaults.
        if (intent.getExtras() != null) {
            filePath = intent.getExtras().getString(FILE_PATH);
            // A missing key defaults to false, matching startVideo, which writes this extra only
            // when it is true.
            mIsDownloadedFile = getIntent().getExtras().getBoolean(VIDEO_FROM_DOWNLOADED_FILE, false);
            mDocument = (FolderOrDocument) intent.getExtras().get(DOC);
            mIsAudio = mDocument.isViewableAudio();
            mFileName = mDocument.getFilename();
            mAccount = (Account) intent.getExtras().get(ACCOUNT);
            mVersionJson = (DocumentVersionJson) intent.getExtras().get(DOCUMENT_VERSION_JSON);
            mUserDetails = (UserDataJson) intent.getExtras().get(USER_DETAILS);
            mCommentLink = intent.getStringExtra(COMMENT_LINK);
            mCommentLinkReply = intent.getBooleanExtra(COMMENT_LINK_REPLAY, false);
            // Captured once at launch; a change in cache status during playback is not seen.
            bDocumentAvailableInCache = mDocument.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;

        }

        MediaController mcController;

        // Audio gets a controller that stays on screen, while video gets a standard one anchored
        // to the VideoView.
        if (mIsAudio) {
            // Calling show() on attach together with an empty hide() keeps the audio controls
            // visible at all times.
            mcController = new MediaController(this) {
                @Override
                public void setMediaPlayer(MediaPlayerControl player) {
                    super.setMediaPlayer(player);
                    show();
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    int keyCode=event.getKeyCode();
                    // Back finishes the activity; every other key returns false without reaching
                    // the default controller handling.
                    if (keyCode==KeyEvent.KEYCODE_BACK){
                        VideoActivity.this.mContext.finish();
                        return true;
                    }
                    else
                        return false;
                }
                public void hide() {
                }

            };

            // Audio shows the file name in place of a picture.
            TextView audioFileName = (TextView) findViewById(R.id.wd_audio_text);
            audioFileName.setText(mFileName);

        } else {
            mcController = new MediaController(this);
            mcController.setMediaPlayer(videoView);
            mcController.setAnchorView(videoView);
            videoView.setMediaController(mcController);

            // Video hides the audio artwork frame.
            FrameLayout audioImage = (FrameLayout) findViewById(R.id.audio_frame_full);
            audioImage.setVisibility(View.GONE);
        }

        // Attaches whichever controller was chosen above to the VideoView.
        mcController.setMediaPlayer(videoView);
        mcController.setAnchorView(videoView);
        videoView.setMediaController(mcController);

        Resources res = getResources();

        // Open-with is allowed only if the document permits original download and the organization
        // policy allows both opening unsupported files elsewhere and downloading originals; a null
        // policy or any exception while fetching it leaves the flag false.
        mPolicyAllowOpenWith = false;
        try {
            OrganizationPolicyJson organizationPolicy =
                    ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getUserData().getOrganizationPolicyJson();
            mPolicyAllowOpenWith = mDocument.canDownloadOriginal() && organizationPolicy != null
                    && organizationPolicy.getAllowOpenUnsupportedInOtherApps()
                    && organizationPolicy.getAllowDownloadOriginal();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // There are three dialogs: a downloaded file whose policy allows open-with gets a yes/no
        // question; a downloaded file without it gets only OK, wired as the negative button so it
        // just finishes; a streamed file is asked whether to fall back to the downloaded copy.
        if (mIsDownloadedFile) {
            if (mPolicyAllowOpenWith) {
                String message = res.getString(R.string.video_not_supported);
                mErrorDlg = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, dialogClickListener)
                        .setNegativeButton(android.R.string.no, dialogClickListener)
                        .create();
            } else {
                String message = res.getString(R.string.so_error_loading_document);
                mErrorDlg = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.ok, dialogClickListener)
                        .create();
            }
        } else {
            String message = getString(R.string.video_streaming_not_supported);
            mErrorDlg = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, dialogClickListener)
                    .setNegativeButton(android.R.string.no, dialogClickListener)
                    .create();
        }
        // Not cancelable, so the dialog closes only through a button, and each button leads to
        // finish or to another screen.
        mErrorDlg.setCancelable(false);
        // The VideoView is hidden below but keeps this error listener; playback itself goes
        // through the ExoPlayer PlayerView.
        videoView.setOnErrorListener(mOnErrorListener);

        videoView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);

    }
    /**
     * Called from onStart on API levels above M and from onResume at or below M; a new task is
     * created each time because an AsyncTask can run only once.
     */
    private void startStreaming() {

        mFetchAouthToken = new FetchAouthToken();

        // Runs in the background. The task returns null when offline, with no network, or on any
        // account error, and its onPostExecute stores the token and continues with
        // streamWithToken.
        mFetchAouthToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread after the token task finishes; it builds the headers and download
     * URL and starts the player, which uses the URL unless a downloaded local file is available.
     */
    private void streamWithToken() {

        String strURL = "";

        Map<String, String> headers = new HashMap<>();
        // StringUtils.trim removes surrounding whitespace from the token and accepts null.
        headers.put("Authorization", "Bearer " + StringUtils.trim(authToken));
        headers.put("user-agent", ValnoroSDKUtils.getUserAgent(this));
        headers.put("Content-type", "video/mp4");

        // Build the media item.
        strURL = "https://" + ValnoRoAccountManager.getServerFromAccountName(VideoActivity.this, mAccount.name);
        if (ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid())) {
            String request = "";
            try {
                // Both workspace branches pass the document path, URL-encoded as UTF-8, in a query
                // parameter: itemId for iManage guids and documentPath for the rest.
                if (IManageUtil.isImanageGuid(mDocument.getGuid())) {
                    String workspaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mDocument.getGuid());
                    String itemId = "?itemId=" + URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(mDocument.getGuid()), "utf-8");
                    request = "/api/3.0/imanage/workspace/" + workspaceGuid + "/download" + itemId;

                } else {//WS
                    String workspaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mDocument.getGuid());
                    String documentPath = "?documentPath=" + URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(mDocument.getGuid()), "utf-8");
                    request = "/api/3.0/transient/workspace/" + workspaceGuid + "/download" + documentPath;
                }
            } catch (Exception e) {
                // If encoding or guid parsing throws, request stays empty and the URL is only the
                // server root.
                WDLog.getLog().printStackTrace(e);
            }
            strURL += request;
        } else {
            strURL += "/api/3.0/documents/" + mDocument.getGuid() + "/download/original";
        }

        // Streams when the activity was not launched as downloaded or when no path was given; this
        // test must stay in line with the one in initializePlayer that picks the media source
        // type.
        if ((!mIsDownloadedFile) || filePath.isEmpty()) {
            initializePlayer(strURL, headers);
        } else {
            initializePlayer(filePath, headers);
        }
    }

    /**
     * HTTP source for streaming: the header map becomes the default request properties, so every
     * request the player makes carries the bearer token and content type.
     */
    private MediaSource buildMediaSource(Uri uri, Map<String, String> headers) {

            // The constructor argument is the user agent string the factory uses.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer-codelab");
            dataSourceFactory.getDefaultRequestProperties().set(headers);

        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }

    /**
     * Wraps a local file as a media source; if opening fails, the exception is only printed.
     */
    private MediaSource buildMediaSourceLocalFile(Uri dataUri) {
        DataSpec dataSpec = new DataSpec(dataUri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            // The file is opened here so getUri below returns the opened URI, and the factory
            // always hands back this same instance.
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // The factory returns the single instance created above, so every load by the player
        // shares it.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };

        // Built with a null handler and listener, so no load events are reported.
        MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
                factory, new DefaultExtractorsFactory(), null, null);
        try {
            // Closed once its URI is known; the player opens it again through the factory when it
            // begins loading.
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        return audioSource;
    }

    /**
     * Each call creates a fresh player and replaces the field; releasePlayer is what frees the
     * previous one.
     */
    private void initializePlayer(String uri, Map<String, String> headers) {
        PlayerView playerView = (PlayerView) findViewById(R.id.video_view);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        simplePlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
        playerView.setFastForwardIncrementMs(PLAYER_FF_RW_INCREMENT);
        playerView.setRewindIncrementMs(PLAYER_FF_RW_INCREMENT);
        playerView.setPlayer(simplePlayer);
        // Playback starts as soon as enough data is buffered.
        simplePlayer.setPlayWhenReady(true);
        simplePlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the progress bar and ready hides it; the idle and ended states
                // leave it unchanged.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        showProgressBar(true);
                        break;
                    case Player.STATE_READY:
                        showProgressBar(false);
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Acts only if the dialog exists and is not already showing, so repeated errors do
                // not stack dialogs.
                if (mErrorDlg != null && !mErrorDlg.isShowing()) {
                    //if the file is not downloaded and the document is available in cache, return to the caller so it opens the cached file.
                    if(!mIsDownloadedFile && bDocumentAvailableInCache) {
                        showDownloadedVideo();
                        VideoActivity.this.finish();
                        return;
                    } else
                        mErrorDlg.show();
                }
                WDLog.getLog().debug(TAG, "onPlayerError error.type=" + error.type);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // uri is either the built https URL or the local file path.
        Uri videoUri = Uri.parse(uri);

        // Uses the same test as streamWithToken: a local source for a downloaded file with a path,
        // and an HTTP source with headers otherwise.
        MediaSource videoSource = (mIsDownloadedFile && !filePath.isEmpty()) ? buildMediaSourceLocalFile(videoUri) : buildMediaSource(videoUri, headers);

        // The position is reset on prepare and the state is kept; the seekTo right after moves to
        // the saved window and position, which are 0 and 0 on the first start.
        simplePlayer.prepare(videoSource, true, (false));
        simplePlayer.seekTo(currentWindow, playbackPosition);

        // Audio keeps the controls always visible: a timeout of 0 disables auto-hide, and touches
        // do not hide them.
        if (mIsAudio) {
            playerView.setUseController(true);
            playerView.showController();
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerHideOnTouch(false);
        }

    }

    /**
     * Cancels a pending token fetch without interrupting it; once a task is cancelled, AsyncTask
     * skips onPostExecute, so streamWithToken does not start a player after release.
     */
    private void releasePlayer() {
        if (mFetchAouthToken != null) {
            mFetchAouthToken.cancel(false);
        }
        if (simplePlayer != null) {
            // Saving the position and window before release lets the next initializePlayer resume
            // at the same point.
            playbackPosition = simplePlayer.getCurrentPosition();
            currentWindow = simplePlayer.getCurrentWindowIndex();
            boolean playWhenReady = simplePlayer.getPlayWhenReady();
            simplePlayer.release();
            // Setting the field to null marks the player as released, so a second call does
            // nothing.
            simplePlayer = null;
        }
    }


    /**
     * Reached after the storage permission check started by the dialog's Yes button; it records
     * the document's last usage and, for OPEN_WITH_ACTION, then starts open-with.
     */
    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);

        if (mDocument != null) {
            Integer folderId = null;
            // The parent folder id is sent only when the last slash is past index 1: for example,
            // /a/clip.mp4 (last slash at 2) sends it, while /clip.mp4 (at 0) sends null.
            if (mDocument.getFullPath() != null && mDocument.getFullPath().lastIndexOf("/") > 1) {
                folderId = mDocument.getParentFolderId();
            }
            String folderRoom = mDocument.getRoom();
            String folderPath = null;
            // For CMIS workspaces or a document without a room, the folder is given as a path and
            // the room as the workspace CMIS id.
            if (ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) || mDocument.getRoom() == null) {
                folderPath = mDocument.getCmisFolder();
                // Drops the trailing file name; for example, /ws/docs/clip.mp4 with filename
                // clip.mp4 becomes /ws/docs.
                if (mDocument.getFilename() != null && folderPath.endsWith(mDocument.getFilename())) {
                    folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                }
                folderRoom = ValnoroSdkCmis.getWorkspaceCmisId(mDocument.getRoom());
            }
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), mDocument.getGuid(), folderRoom, folderId, folderPath);
            if (requestCode == OPEN_WITH_ACTION) {
                // Set before starting open-with so a later VideoView error finishes this activity
                // instead of showing the dialog.
                openWithWasCalled = true;
                FolderAndDocumentListActivity.openWith(mDocument, null, this);
            }
        }
    }

    @Override
    public void refreshContent() {
        //Nothing to do
    }

    /**
     * Starts this activity for a result under CREATE_VIDEO_ACTIVITY_RESULT with the document, the
     * account and optional version, user and comment-link data; a caller receives the result from
     * showDownloadedVideo.
     */
    public static void startVideo(FolderOrDocument doc, Activity context, Account account, String filePath,
                                  boolean isDownloadedFile, DocumentVersionJson versionJson,
                                  UserDataJson userDetails, String mCommentLink, Boolean mCommentLinkReply) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(DOC, doc);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(DOCUMENT_VERSION_JSON, versionJson);
        intent.putExtra(USER_DETAILS, userDetails);
        intent.putExtra(COMMENT_LINK, mCommentLink);
        intent.putExtra(COMMENT_LINK_REPLAY, mCommentLinkReply);
        // Written only when true; onCreate defaults the missing extra to false.
        if (isDownloadedFile){
            intent.putExtra(VIDEO_FROM_DOWNLOADED_FILE, true);
        }
        context.startActivityForResult(intent, CREATE_VIDEO_ACTIVITY_RESULT);
    }

    /**
     * Short form for a downloaded file: isDownloadedFile is true and the version, user and
     * comment-link values are null.
     */
    public static void startVideo(FolderOrDocument doc,Activity activity, Account account, String filePath) {
        startVideo(doc, activity, account, filePath, true,null, null, null,null);
    }

    /**
     * One-shot token fetch: the token is read on a pool thread and handed to the main thread
     * through onPostExecute.
     */
    private class FetchAouthToken extends AsyncTask<Void, Void, String> {
        String mToken;
        public FetchAouthToken() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The token is fetched only when work-offline mode is off and a data network is
                // available.
                if (!NetworkHelper.isWorkOffline(true) && NetworkHelper.isDataNetworkAvailable(VideoActivity.this, true)) {
                    mToken = ValnoRoAccountManager.getAuthToken(VideoActivity.this, mAccount);
                }
            } catch (OperationCanceledException e) {
            } catch (AuthenticatorException e) {
            } catch (ValnoRoAccountException e) {
            } catch (IOException e) {
            }
            return mToken;
        }

        /**
         * Runs on the main thread only if the task was not cancelled; the token, possibly null,
         * goes into authToken before streaming starts.
         */
        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            authToken = token;
            streamWithToken();
        }
    }

    /**
     * Performs the same lookup as FetchAouthToken but blocks: get() waits for the background
     * result. The inner token starts empty, so a skipped or failed lookup yields an empty string
     * rather than null. Exceptions from the wait are ignored, and the method returns the authToken
     * field.
     */
    private String getAouthToken() {
        try {
            AsyncTask<Void, Void, String> fetchTask = new AsyncTask<Void, Void, String>() {
                String token = "";

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        if (!NetworkHelper.isWorkOffline(true) &&
                                NetworkHelper.isDataNetworkAvailable(VideoActivity.this, true)) {
                            token = ValnoRoAccountManager.getAuthToken(VideoActivity.this, mAccount);
                        }
                    } catch (OperationCanceledException e) {
                    } catch (AuthenticatorException e) {
                    } catch (ValnoRoAccountException e) {
                    } catch (IOException e) {
                    }
                    return token;
                }

                @Override
                protected void onPostExecute(String token) {
                    super.onPostExecute(token);
                    authToken = token;
                }
            };

            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

        } catch (Exception e) {

        }

        return authToken;
    }

    //Error listener for the video view: finishes if open-with was already called,
    //otherwise shows the error dialog.
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener () {
        // Returning true marks the error as handled, so the VideoView does not show its own error
        // message.
        public boolean onError(MediaPlayer player, int what, int extra) {

            if (openWithWasCalled) {
                VideoActivity.this.finish();
                return true;
            }

            if (mErrorDlg == null || !mErrorDlg.isShowing()) {
                // Extra -62 swaps in a not-supported dialog with yes and no buttons before it is
                // shown; other codes show the dialog built in onCreate.
                if (extra == -62) {
                    String message = getString(R.string.video_not_supported);
                    mErrorDlg = new AlertDialog.Builder(VideoActivity.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes, dialogClickListener)
                            .setNegativeButton(android.R.string.no, dialogClickListener)
                            .create();
                }
                mErrorDlg.show();
            }
            WDLog.getLog().debug(TAG, "OnError extra=" + String.valueOf(extra));
            return true;
        }
    };

    //dialogClickListener method for the errors dialog box.
    //In case the user clicks Yes, the Video downloaded Activity will be called
    //or in case of the user selects to open in another app. the file will be open in another supported app.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // For a streamed file, Yes sets a result asking the caller to open the
                        // downloaded copy and then closes this screen.
                        if(!mIsDownloadedFile)
                        {
                            showDownloadedVideo();
                            VideoActivity.this.finish();
                            return;
                        }

                        String manufacturer = android.os.Build.MANUFACTURER;
                        boolean isHTCDevice = manufacturer != null && manufacturer.toLowerCase().startsWith("htc");
                        // From API N onward, with a known manufacturer and a document, open-with
                        // goes through the permission check and continues in
                        // performActionAfterPermissionGranted; otherwise the file is renamed and
                        // shared directly.
                        if (manufacturer != null && (!isHTCDevice || android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                                && mDocument != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // start the open with only after checking the WRITE_EXTERNAL_STORAGE permission.
                            checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_WITH_ACTION,  null);
                        } else {
                            String path = getIntent().getExtras().getString(FILE_PATH);
                            File from =new File(path);
                            // Replaces each occurrence of "extension" in the path with the name's
                            // suffix from its first dot, so clip.mp4 gives .mp4; a name without a
                            // dot makes substring throw, and the catch below then finishes the
                            // activity.
                            File to =new File(path.replace("extension", mFileName.substring(mFileName.indexOf("."))));
                            from.renameTo(to);
                            // A file URI with a wildcard audio or video type is shown through a
                            // chooser, so the user picks the app.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String param = mIsAudio ? "audio/*" : "video/*";
                            intent.setDataAndType(Uri.fromFile(to), param);
                            startActivity(Intent.createChooser(intent, null));
                            VideoActivity.this.finish();
                        }
                    } catch (Exception e) {
                        // Any failure is logged and the activity finishes.
                        WDLog.getLog().printStackTrace(e);
                        VideoActivity.this.finish();
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // No and OK both just close the activity.
                    VideoActivity.this.finish();
                    break;

            }

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Above M, playback starts in onStart and stops in onStop; at or below M it uses onResume
        // and onPause, so each start is matched by a release in the paired callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of onResume for API level M and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            startStreaming();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            startStreaming();
        }
    }

    /**
     * Only sets the result, with VIDEO_FROM_DOWNLOADED_FILE true and the launch data copied back;
     * each caller finishes right after, so the launching activity receives it.
     */
    private void showDownloadedVideo() {
        Intent intentRes = new Intent();
        intentRes.putExtra(VideoActivity.VIDEO_FROM_DOWNLOADED_FILE, true);
        intentRes.putExtra(VideoActivity.ACCOUNT, mAccount);
        intentRes.putExtra(VideoActivity.DOC, mDocument);
        intentRes.putExtra(VideoActivity.DOCUMENT_VERSION_JSON, mVersionJson);
        intentRes.putExtra(VideoActivity.USER_DETAILS, mUserDetails);
        intentRes.putExtra(VideoActivity.COMMENT_LINK, mCommentLink);
        intentRes.putExtra(VideoActivity.COMMENT_LINK_REPLAY, mCommentLinkReply);
        setResult(Activity.RESULT_OK, intentRes);
    }

    /**
     * Switches the progress bar between visible and gone; gone also frees its layout space.
     */
    private void showProgressBar(boolean bVisible) {
        findViewById(R.id.progress_bar).setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
}
