/*
 * Loads a document on a background thread for viewing and sends the outcome either to a listener
 * or to another screen. doInBackground opens a bundled resource by id or a server document as a
 * FoxitDoc, or fetches the original file for videos and images. It records what happened in flags
 * and a ResultCode instead of touching the UI. onPostExecute reads those fields on the UI thread
 * and takes at most one path: password prompt, online editor, video or image screen, success
 * callback, or an error handler. The static canEdit helpers decide whether the online editor may
 * edit or view a document, using user, folder and workspace capabilities and document permissions.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.ImageActivity;
import com.valnoro.android.activity.OfficeOnlineActivity;
import com.valnoro.android.activity.VideoActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoRoConversionErrorException;
import com.valnoro.android.exceptions.ValnoRoConversionNotCompletedException;
import com.valnoro.android.exceptions.ValnoRoDocumentLoadException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.exception.passwordException;
import com.valnoro.android.pdf.viewer.v2.LayerManager;
import com.valnoro.android.pdf.viewer.v2.PageAnnotationCache;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Takes no input, publishes String progress messages and returns no value; every outcome travels
 * through the instance fields below, which doInBackground writes and onPostExecute reads
 * afterwards.
 */
public class DocumentLoader extends AsyncTask<Void, String, Void> {

    /**
     * Taken from the document at construction and null when loading by resource id; it picks the
     * branch in doInBackground and filters the posts in updateProgress.
     */
    private final String mGuid;
    private FolderOrDocument mDocument;
    private Context mContext;
    private DocumentVersionJson mVersionJson;
    private ValnoRoAPIClient mAPIClient;
    private DocumentLoadListener mLoadListener;
    private boolean isDocumentLoaded = false;
    private FoxitDoc mPdfDocument;
    /**
     * -1 means no bundled resource; any other value, together with an empty guid, makes
     * doInBackground open the local resource.
     */
    private int mDocumentResId = -1;
    private boolean isLocalDocumentOpened;
    /**
     * Stays null when no path sets it; onPostExecute treats a load as successful only when this is
     * SUCCESS and isErrorOccured is false.
     */
    private ResultCode mServerErrorCode;
    private boolean isErrorOccured;
    private Activity mActivity;
    private Handler mProgressHandler;
    /**
     * Passed to every FoxitDoc construction; a wrong or missing password surfaces as
     * passwordException, which sets mNeedsPassword.
     */
    private String mPassWord = null;
    /**
     * Raw file fetched for the video and image paths; onPostExecute launches VideoActivity or
     * ImageActivity only when it is non-null.
     */
    private File mOriginalDocument = null;
    /**
     * Static, so it is shared by all loaders; each constructor resets it to false, which clears a
     * cancel left by an earlier loader.
     */
    public static boolean isLoadingCanceled;
    private UserDataJson userDetails;
    /**
     * When true, doInBackground skips annotation sync, the conversion-on-demand read option,
     * annotation visibility and the watermark fetch after a server load.
     */
    private boolean mIsGoodAccount = false;
    private boolean mNeedsPassword = false;
    private boolean mConversionError;
	/**
	 * Set with userDetails and mConvNotCompletedDocument from
	 * ValnoRoConversionNotCompletedException; onPostExecute then tries the online editor instead
	 * of reporting a failure.
	 */
	private boolean mConversionNotCompleted;
	private FolderOrDocument mConvNotCompletedDocument;
	private AlertDialog myAlertDialogShow;
	/**
	 * When true, the ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG read option is always false.
	 */
	private boolean mStartedFromConvOnDemandRetry;

	/**
	 * onWatermarksLoaded and onPreDocumentLoaded are called from the background thread;
	 * onProgressUpdate is called from onPreExecute or posted through mProgressHandler; the
	 * remaining callbacks come from onPostExecute.
	 */
	public interface DocumentLoadListener {
        void onProgressUpdate(String entityGuid, long processed, String message);

        void onDocumentLoaded(FoxitDoc pdfiumCore);

        void onWatermarksLoaded(WatermarkList waterMarks);

        /**
         * needs_password is true only after passwordException; every other failure passes false.
         */
        void onDocumentLoadFailed(boolean needs_password);

        void onDocumentViewPdfFailed();
        
        /**
         * Called from the background thread once the PDF has at least one page and before
         * onDocumentLoaded; isLocalDocument is true only for the bundled-resource branch.
         */
        void onPreDocumentLoaded(FoxitDoc mPdfiumCore, boolean isLocalDocument);
    }

    /**
     * mAPIClient must be non-null because getAccount is called right away. The no-argument Handler
     * binds to the calling thread's Looper, so progress posts run on whichever thread built this
     * loader.
     */
    public DocumentLoader(Activity context, DocumentLoadListener listener, FolderOrDocument document, DocumentVersionJson versionJson, ValnoRoAPIClient apiClient, boolean startedFromConvOnDemandRetry,String pass) {
        this.mProgressHandler = new Handler();
        this.mContext = context;
        this.mOriginalDocument = null;
        this.mActivity = context;
        this.mLoadListener = listener;
        this.mDocument = document;
        // A null document leaves mGuid null, which sends doInBackground to the resource branch
        // only when a resource id is also set.
        this.mGuid = (this.mDocument != null) ? document.getGuid() : null;
        this.mVersionJson = versionJson;
        this.mAPIClient = apiClient;
        this.mIsGoodAccount = ValnoRoAccountManager.isGoodAccount(mContext, mAPIClient.getAccount());
        isLoadingCanceled = false;
        mStartedFromConvOnDemandRetry=startedFromConvOnDemandRetry;
        this.mPassWord = pass;
    }

	/**
	 * Passes a null document and version, so mGuid is null and doInBackground opens the resource
	 * with this id.
	 */
	public DocumentLoader(Activity context, DocumentLoadListener listener, int documentResId, ValnoRoAPIClient apiClient, boolean startedFromConvOnDemandRetry,String pass) {
        this(context, listener, null, null, apiClient, startedFromConvOnDemandRetry,pass);
        this.mDocumentResId = documentResId;
    }

    @Override
    protected void onPreExecute() {
        if (this.mLoadListener != null) {
            // Uses -1 as the processed count, the same value onProgressUpdate passes, and calls
            // the listener directly, so this first message also appears when updateProgress would
            // drop it.
            this.mLoadListener.onProgressUpdate(this.mGuid, -1, mContext.getString(R.string.loading_document));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // With no guid and no resource id, the else branch runs with a null mDocument; the
            // first dereference throws, and the outer catch records UNKNOWN.
            if (TextUtils.isEmpty(mGuid) && mDocumentResId != -1) {
                this.mPdfDocument = new FoxitDoc(this.mAPIClient.getPDFReader(this.mDocumentResId),mPassWord);
                if (this.mDocument!=null && this.mDocument.getPermissionsJson().getWatermark()){
                    this.mLoadListener.onWatermarksLoaded(mAPIClient.getWaterMarks(this.mDocument.getGuid()));
                }
                this.isLocalDocumentOpened = true;
            } else {
                ValnoRoApiManager wdAPIManager;
                // Reaches onProgressUpdate on the UI thread, which forwards it through
                // updateProgress.
                publishProgress(mContext.getString(R.string.loading_document));
                try {
                    // Read options shared by getDocumentReader and getPDFReader; only the
                    // conversion-on-demand dialog option is ever put here.
                    Map<Consts.PDFReadParams, Object> params1 = new HashMap<>();
                    wdAPIManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAPIClient.getAccount());
        			// Read from the cache only, so it can be null; the conversion-on-demand option
        			// below is computed only in that null case.
        			userDetails = wdAPIManager.getCacheOnlyApiClient().getUserData();
                    //If the document is a video to be opened in app and the Good policy blocking copy is not active
        			if(mDocument.isViewableVideo() && !GDUtils.isGoodBlockCopyFromApp(mActivity)) {
        				mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, params1);
        				mServerErrorCode = ResultCode.SUCCESS;
                        return null;
        			}
                    if (!mIsGoodAccount){
                        PageAnnotationCache.checkAndWaitForSyncAnnotation(mContext, mAPIClient.getAccount(), mGuid);


                        if (this.mDocument.isBeforeConversionOnDemand() && userDetails == null) {

                            WorkspaceInfoJson wkspecInfo=null;
                            if (mDocument.getRoom()!=null){
                                wkspecInfo = wdAPIManager.getCacheOnlyApiClient().getWorkspaceInfo(this.mDocument.getRoom());
                            }
                            // userDetails is null here, so canEdit never finds the document
                            // editable for the user. canViewWithSmartOffice therefore reduces to
                            // "online editor URL present and document.isEditable()". The option is
                            // true only then, and only when this load is not a retry.
                            params1.put(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG, (!mStartedFromConvOnDemandRetry && canViewWithSmartOffice(wdAPIManager, userDetails, mDocument, wkspecInfo, mAPIClient.getAccount())));
                        }
                    }
                    LogConfig.logViewDoc(false, "doInBackground :: requesting for getPdfReader");
                    // Compares the status string with the enum's name, so only an exact "ERROR"
                    // counts; a null status is treated as not failed.
                    boolean conversionFailed =mDocument.getPdfConversionStatus()!=null && mDocument.getPdfConversionStatus().equals(PdfConversionStatus.ERROR.name());


                    // Because the status is ERROR and not COMPLETED, onPostExecute later shows
                    // this raw file in ImageActivity.
                    if (conversionFailed /* fallback to view image if pdf conversion failed */ && mDocument.isViewableImage()){
						mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, params1);
						mServerErrorCode = ResultCode.SUCCESS;
						return null;
					}
                    try {
                        boolean canProceed=true;

                        // When the viewer is closing, the PDF request is skipped and mPdfDocument
                        // stays null. No code or error flag is set, so onPostExecute reaches its
                        // last branch and reports onDocumentLoadFailed(false), unless the load was
                        // cancelled.
                        if (mActivity instanceof HandsetViewerActivity){
                            canProceed=!((HandsetViewerActivity)mActivity).isPendingClose();
                        }

                        if (canProceed)
                        this.mPdfDocument = new FoxitDoc(this.mAPIClient.getPDFReader(this.mDocument, this.mVersionJson,params1,userDetails),mPassWord);

                    } catch (ValnoRoConversionNotCompletedException  e) {
                        // Images fall back to the raw file. Other types rethrow to the outer
                        // catch, which sets mConversionNotCompleted for onPostExecute.
                        if (mDocument.isViewableImage()){
							mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, params1);
							mServerErrorCode = ResultCode.SUCCESS;
							return null;

						} else {
							throw e;
						}
                    } catch (ValnoRoDocumentLoadException e) {
                        this.isErrorOccured = true;
                        this.mServerErrorCode = e.getResultCode();
                        return null;
                    } catch(OutOfMemoryError err) {
                    	err.printStackTrace();
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								// Suggests opening in another app only when the organisation
								// policy allows it and the original can be downloaded; otherwise
								// suggests downloading from the web.
								boolean showOpenOtherAppMsg = userDetails != null && userDetails.getOrganizationPolicyJson().getAllowOpenOriginalsInOtherApps() && mDocument.canDownloadOriginal();
								CharSequence msg = showOpenOtherAppMsg ? mContext.getText(R.string.tooLargeFileOpenWith) : mContext.getText(R.string.tooLargeFileDownloadFromWeb);
								Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							}
						});

						return null;
                    } catch (passwordException exce) {
                        Log.e("DocumentLoader "," DocumentLoader passwordException");
                        mNeedsPassword = true;
                        mPdfDocument=null;
                        return null;
                    }
                	
                	// Annotation fetching and visibility apply only to non-Good accounts, and the
                	// server annotations are fetched only when a data network is available.
                	if (!this.mIsGoodAccount){
	                    if (NetworkHelper.isDataNetworkAvailable(mContext)) {
	                        PageAnnotationCache.getAnnotation(mContext, this.mGuid, null);
	                    }
	                    // If the document names an annotating user who differs from the signed-in
	                    // user, general visibility is passed false and visibility is enabled for
	                    // both addresses; otherwise general visibility is passed true.
	                    if (this.mDocument.getAnnotatingUserAddress() != null && userDetails != null && !userDetails.getEmail().equals(this.mDocument.getAnnotatingUserAddress())) {
	                    	 mAPIClient.enableAnnotationVisibleForUser(-1L, mGuid, false, true);
	                    	 mAPIClient.enableAnnoterVisibilityForDocument(userDetails.getEmail(),mGuid,true);
	                    	 mAPIClient.enableAnnoterVisibilityForDocument(this.mDocument.getAnnotatingUserAddress(),mGuid,true);
	                    } else {
	                    	mAPIClient.enableAnnotationVisibleForUser(-1L, mGuid, true, true);
	                    }
                	}
                    this.isLocalDocumentOpened = false;
                    LogConfig.logViewDoc(false, "doInBackground :: finished request getPdfReader");

                } catch (ExceptionInInitializerError err) {
                }
            }

            // Shared by both branches. A PDF with zero pages is an error with EMPTY_DOCUMENT, and
            // in that case no listener callback runs here.
            if (this.mPdfDocument != null) {
                int pagesCount = this.mPdfDocument.CountPages();
                if (pagesCount > 0) {
                    // Callbacks are skipped when cancelled, but isDocumentLoaded and SUCCESS are
                    // still set below.
                    if (this.mLoadListener != null && !isCancelled() && mPdfDocument!=null) {
                        //load watermarks
                        if (!mIsGoodAccount && this.mDocument!=null 
                    		&& this.mDocument.getPermissionsJson()!=null && this.mDocument.getPermissionsJson().getWatermark()){
                    		this.mLoadListener.onWatermarksLoaded(mAPIClient.getWaterMarks(this.mDocument.getGuid()));
                        }
						boolean canProceed=true;

						// The same closing check as before the request; if the viewer is closing,
						// onPreDocumentLoaded is skipped but the load still counts as done.
						if (mActivity instanceof HandsetViewerActivity){
							canProceed=!((HandsetViewerActivity)mActivity).isPendingClose();
						}


						if (canProceed)
							this.mLoadListener.onPreDocumentLoaded(this.mPdfDocument, isLocalDocumentOpened);
                    }

                    this.isDocumentLoaded = true;
                    this.mServerErrorCode = ResultCode.SUCCESS;
                }
                else {
                    this.isErrorOccured = true;
                    this.mServerErrorCode = ResultCode.EMPTY_DOCUMENT;
                }
            }
        } catch (ValnoroNetworkException e) {
            // Every failure caught from here on, except conversion problems, sets isErrorOccured
            // so that onPostExecute routes it by mServerErrorCode.
            this.isErrorOccured = true;
            this.mServerErrorCode = ResultCode.NETWORK_ERROR;
        } catch (ValnoroServerException e) {
        	// Starts from the exception's own code. A known action in the first message, matched
        	// case-insensitively, overrides it. If the message or its list is missing, the lookup
        	// throws, the error is logged and the original code stays.
        	this.mServerErrorCode = e.getResultCode(); 
        	
    		try{
    			//check if the error code is known by the app and if so assign the result code accordingly
        		String action = e.getErrorMessage().getMessages().get(0).getAction();
    			if (action.equalsIgnoreCase("EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN")) {
					this.mServerErrorCode = ResultCode.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN;
				} else if(action.equalsIgnoreCase("INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR")){
					this.mServerErrorCode = ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
				} else if(action.equalsIgnoreCase("GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES")){
					this.mServerErrorCode = ResultCode.GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES;
				} else if(action.equalsIgnoreCase("DEVICE_TYPE_NOT_ALLOWED")){
					// For example, action "device_type_not_allowed" gives DEVICE_TYPE_NOT_ALLOWED,
					// which matches no special branch in onPostExecute and ends in
					// onDocumentLoadFailed(false).
					this.mServerErrorCode = ResultCode.DEVICE_TYPE_NOT_ALLOWED;
				}
    		}catch(Exception ex){
    			WDLog.getLog().printStackTrace(ex);
    		}
            this.isErrorOccured = true;
        } catch (ValnoRoAccountException e) {
            this.isErrorOccured = true;
            this.mServerErrorCode = e.getResultCode();
        } catch (ValnoRoDocumentLoadException e) {
            this.isErrorOccured = true;
            this.mServerErrorCode = e.getResultCode();
        } catch (ValnoRoConversionNotCompletedException e) {
			// No error flag is set. If the document is not viewable in the online editor,
			// onPostExecute falls to its last branch and reports onDocumentLoadFailed(false).
			mConversionNotCompleted=true;
			userDetails = e.getUserDetails();
			mConvNotCompletedDocument = e.getDocument();

		} catch (ValnoRoConversionErrorException e){
			// onPostExecute maps this to DOCUMENT_LOAD_ERROR, and so to onDocumentViewPdfFailed,
			// unless the image path opens the raw file first.
			mConversionError=true;
		} catch (Exception e) {
            // Any other exception, including a NullPointerException from a missing document, is
            // logged and recorded as UNKNOWN.
            WDLog.getLog().printStackTrace(e);
            this.isErrorOccured = true;
            this.mServerErrorCode = ResultCode.UNKNOWN;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // Only the first value is forwarded, with -1 as the processed count.
        if (values[0] != null) {
            updateProgress(this.mGuid, -1, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result ) {
    	// Checked first so that a password prompt takes priority; the listener must be non-null on
    	// this path.
    	if (mNeedsPassword){
    		this.mLoadListener.onDocumentLoadFailed(true);
    		return;
    	}
    	// Any exception from the branches below, including one thrown by a listener callback, is
    	// logged and not rethrown.
    	try{


			// Conversion was not finished. The document is offered to the online editor when
			// allowed; otherwise a toast is shown. Both paths return before the other checks.
			if (mConversionNotCompleted && mDocument != null && mDocument.isViewableInSmartOffice()) {
				WorkspaceInfoJson wkspecInfo = null;
				ValnoRoApiManager wdAPIManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAPIClient.getAccount());

				if (mDocument.getRoom() != null) {
					wkspecInfo = wdAPIManager.getCacheOnlyApiClient().getWorkspaceInfo(this.mDocument.getRoom());
				}

				// Uses the user details carried by the exception; with null details this succeeds
				// for any editable document that has an editor URL. Finishing the activity right
				// after startActivityForResult means this screen does not receive the result.
				if (mDocument.isEditable() && canViewWithSmartOffice(wdAPIManager, userDetails, mDocument, wkspecInfo, mAPIClient.getAccount()) && NetworkHelper.isDataNetworkAvailable(mContext)) {
					Intent intent = new Intent(mActivity, OfficeOnlineActivity.class);
					intent.putExtra("doc4edit", mDocument);
					mActivity.startActivityForResult(intent, AbstractBaseListActivity.OFFICE_ONLINE);
					mActivity.finish();



				}else
                Toast.makeText(((Activity)mContext), mContext.getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();

				return;
			}

            // In case the document is a video to be opened in app so it is played in the video viewer
            if(this.mDocument != null && this.mDocument.isViewableVideo() && !GDUtils.isGoodBlockCopyFromApp(mActivity) && mOriginalDocument!=null) { 
            	mActivity.finish();
            	//start video
            	VideoActivity.startVideo(mDocument, mActivity, mAPIClient.getAccount(), mOriginalDocument.getPath());
            	return;
            }
            // True only when the status equals "COMPLETED" ignoring case; a null status or "ERROR"
            // gives false.
            boolean doc_is_converted = (mDocument != null && mDocument.getPdfConversionStatus()!=null && "COMPLETED".compareToIgnoreCase(mDocument.getPdfConversionStatus())==0);
            // An image is shown from the raw file when its PDF is not ready or failed and copying
            // out is not blocked. For example, status "ERROR" with a fetched file opens
            // ImageActivity.
            if(this.mDocument != null && this.mDocument.isViewableImage() && (!(doc_is_converted) || mConversionError) && !GDUtils.isGoodBlockCopyFromApp(mActivity) && mOriginalDocument!=null) { 
            	mActivity.finish();
            	//start image
            	ImageActivity.showImage(mActivity, mDocument, mOriginalDocument);
            	return;
            }

            if(mConversionError){
				isErrorOccured=true;
				mServerErrorCode=ResultCode.DOCUMENT_LOAD_ERROR;
			}

        	// A SUCCESS set by an original-file path that was not opened above, such as when
        	// copying is blocked, leaves isDocumentLoaded false, so no callback fires.
        	if (!isErrorOccured && mServerErrorCode != null && mServerErrorCode.equals(ResultCode.SUCCESS)) {
	            if (this.isDocumentLoaded && this.mLoadListener != null) {
	                this.mLoadListener.onDocumentLoaded(this.mPdfDocument);
	            }
	        }
	        else if (isErrorOccured) {
	        	//verify error is regard of credentials
	            if( (this.mServerErrorCode != null && (this.mServerErrorCode.equals(ResultCode.ACCOUNT_ERROR) || this.mServerErrorCode.equals(ResultCode.CREDS_ERROR))) ){
	            	// Account and credential codes go to the common invalid-account handler
	            	// instead of the listener.
	            	CommonExceptionHandler.handleInvalidAccount((Activity)mContext, mAPIClient.getAccount());
	            }else if (this.mServerErrorCode!=null && (ResultCode.INVALID_OAUTH_GRANT.equals(mServerErrorCode) || ResultCode.INVALID_OAUTH_GRANT.equals(mServerErrorCode)))
		    	{
		    		//do not show an error dialog
		    	}
	        	else if ((this.mServerErrorCode != null && (ResultCode.NO_PERMISSION_FOR_RECIPIENT.equals(this.mServerErrorCode)))) 
				{       	    	
	        		//let the user request permission for the document
					CommonExceptionHandler.showRequestPermissionDialog(
																		(Activity)mContext, 
																		null, 
																		true, 
																		this.mDocument.getGuid(), 
																		null, 
																		null,
																		this.mAPIClient.getAccount());
				}else if ((this.mServerErrorCode != null && this.mServerErrorCode == ResultCode.DOCUMENT_LOAD_ERROR)){
					// Compared by identity, which works for enum constants; conversion errors end
					// up here.
					if (mLoadListener!=null)
						mLoadListener.onDocumentViewPdfFailed();
				}
	        		
	        	else{	
	        		//error regard other code
	                this.mLoadListener.onDocumentLoadFailed(false);
	        	}
	        }
	        else {
	            // Neither an error nor a success code was set, as after an OutOfMemoryError or a
	            // skipped request. Failure is reported unless the task was cancelled through
	            // either flag.
	            if(!isCancelled() && !isLoadingCanceled && !isDocumentLoaded && (this.mLoadListener != null)) {
	                this.mLoadListener.onDocumentLoadFailed(false);
	            }
	        }
    	}catch(Exception ex){
    		 WDLog.getLog().printStackTrace(ex);
    	}
    }

    /**
     * Posts only when mDocument exists and its guid equals guid. Loads by resource id have no
     * document, so their progress messages are dropped. Listener exceptions inside the posted
     * runnable are logged.
     */
    public void updateProgress(final String guid, final long loaded, final String text) {
        if(this.mDocument != null && this.mDocument.getGuid().equals(guid) && this.mProgressHandler != null) {
            this.mProgressHandler.post(new Runnable() {

                private final long loadedForPost = loaded;
                private final String textForPost = text;

                @Override
                public void run() {
                    if (DocumentLoader.this.mLoadListener != null) {
                        try {
                            DocumentLoader.this.mLoadListener.onProgressUpdate(guid, this.loadedForPost, this.textForPost);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The client cancel and LayerManager cleanup run on every call. Because the flag is static,
     * cancel(true) runs once until a new loader is constructed.
     */
    public void cancelDocumentLoading() {
        if (mAPIClient != null) mAPIClient.cancel();
        LayerManager.cleanUp();
        if (!isLoadingCanceled) {
            this.cancel(true);
            this.isLoadingCanceled = true;
        }
    }

    /**
     * With mobileEditing, only MOBILE_EDITING counts; otherwise either office-app capability does.
     * Null user data or null capabilities give false.
     */
    private static boolean isExchangeDocumentEditable(UserDataJson userDetails, boolean mobileEditing) {
        boolean result = false;

        if (userDetails != null) {
            Set<OrgCapabilityType> orgCapabilities = userDetails.getOrgCapabilities();

            if (orgCapabilities != null) {
                if (mobileEditing) {
                    result = orgCapabilities.contains(OrgCapabilityType.MOBILE_EDITING);
                } else {
                    result = orgCapabilities.contains(OrgCapabilityType.EDIT_APP_MAY_USE_LIBRE_OFFICE) || orgCapabilities.contains(OrgCapabilityType.EDIT_APP_MAY_USE_MS_OFFICE);
                }
            }
        }

        return result;
    }
    
    /**
     * allowView is false, so the sender, folder and workspace checks and the edit and copy
     * permission checks all apply.
     */
    public static boolean canEditWithSmartOffice(ValnoRoApiManager wdAPIManager, UserDataJson userData, FolderOrDocument document, WorkspaceInfoJson wkspecInfo, Account account) {
    	return canEdit(wdAPIManager, userData, document, true, false, wkspecInfo, account); 
    }
    
    /**
     * allowView is true, so it also returns true for any editable document with an editor URL that
     * the user cannot edit, except spotlight documents.
     */
    public static boolean canViewWithSmartOffice(ValnoRoApiManager wdAPIManager, UserDataJson userData, FolderOrDocument document, WorkspaceInfoJson wkspecInfo, Account account) {
    	return canEdit(wdAPIManager, userData, document, true, true, wkspecInfo, account); 
    }
        
    /**
     * Checks run in this order: editor URL, then the ownership and capability checks when viewing
     * is not allowed, then user or workspace edit capability, then download protection, and
     * finally the view fallback.
     */
    private static boolean canEdit(ValnoRoApiManager wdAPIManager, UserDataJson userData, FolderOrDocument document, boolean mobileEditing, boolean allowView, WorkspaceInfoJson wkspecInfo, Account account) {
        //verify there is a smart office url
        if (document == null || TextUtils.isEmpty(((WDFile)document).getOnlineEditorUrl())) {
            return false;
        }
        String documentRoom = document.getRoom();
        //verify that current user has edit capability or is the owner of doc
        if (!allowView) {
            // A null room or "0" is treated as the exchange file space; any other value as a
            // workspace.
            if (documentRoom == null || documentRoom.equals("0")) { // exchange file space
                // exchange mode - unless the sender is the current account's user, require collaboration with download and edit permissions
                if (!account.name.toLowerCase().startsWith(document.getSender().toLowerCase())) {
                    if (!(document.getCollaboration() && document.getPermissionsJson()!=null && 
                    		document.getPermissionsJson().getDownload() && document.getPermissionsJson().getEdit())){
                        return false;
                    }
                }


            }
    		else { // workspace - don't allow view
    			Set<WorkspaceCapabilityType> folderCapabilities = null;
                try {
					FolderJson folderJson = null;
					// The folder is looked up only for non-CMIS rooms and documents that have a
					// parent folder id; otherwise the workspace info is used.
					if ((!ValnoroSdkCmis.isWorkspaceCmis(document.getRoom()) && !ValnoroSdkCmis.isDocumentCmis(document.getGuid()))) {
						if (document.getParentFolderId() != null) {
							folderJson = wdAPIManager.getCacheOnlyApiClient().getFolder(document.getRoom(), document.getParentFolderId().toString());
						}
					}
					// A folder or workspace must have both UPDATE_ALL_DOCS and MOBILE_EDITING. If
					// neither is found, or the SDK throws, this check rejects nothing.
					if (folderJson != null) {
						WDFolder folder = new WDFolder(folderJson);
						folderCapabilities = folder.getFolderCapabilities();
						if ((!folderCapabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS) || !folderCapabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING))) {
							return false;
						}
					} else {
						WorkspaceInfoJson rm = wdAPIManager.getCacheOnlyApiClient().getWorkspaceInfo(documentRoom);
						if (rm == null) {
							rm = ValnoroSdkCmis.getWorkspace(documentRoom);
						}
						if (rm != null) {
							Set<WorkspaceCapabilityType> roomCapabilities = rm.getRoomCapabilities();
							if ((!roomCapabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS) || !roomCapabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING))) {
								return false;
							}
						}

					}
				} catch (ValnoroSDKException e) {
					WDLog.getLog().printStackTrace(e);
				}
    		}
        }
        //check the editing capabilities of the user or workspace
        boolean isEditableOfficeDoc;
        // A spotlight permission returns false at once, before the view fallback, so even viewing
        // is refused; null user data makes the document not editable.
        if (document.isEditable() && userData != null) {
            if (document.getPermissionsJson() != null && document.getPermissionsJson().getSpotlight())
                return false; // document with spotlight can not be edited
            else if (documentRoom == null || documentRoom.equals("0")) { // exchange file space
                isEditableOfficeDoc = isExchangeDocumentEditable(userData, mobileEditing);
            }else // workspace - only allow in workspace if specific capabilities are met
                isEditableOfficeDoc = (isWkspcDocumentEditable(wkspecInfo, mobileEditing));
        } else {
            isEditableOfficeDoc = false;
        }
        //if the original document can not be downloaded it is protected from editing or opening
        if(!document.canDownloadOriginal()){
            if(!document.canDownloadProtected() || (!allowView && !document.getPermissionsJson().getEdit()) || (!allowView && !document.getPermissionsJson().getCopy())){
                    isEditableOfficeDoc = false;
            }
        }
        //if edit is not allowed there is an option to view the document (if allowView) within SOL
        if (!isEditableOfficeDoc && document.isEditable() && mobileEditing && allowView) {
			return true;
        }
        return isEditableOfficeDoc;
    }

    /**
     * Same rule as the exchange check, applied to room capabilities; a null workspace or null
     * capabilities give false.
     */
    private static boolean isWkspcDocumentEditable(WorkspaceInfoJson wSPInfo, boolean mobileEditing) {
        boolean result = false;

        if (wSPInfo != null) {
            Set<WorkspaceCapabilityType> roomCapabilities = wSPInfo.getRoomCapabilities();

            if (roomCapabilities != null) {
                if (mobileEditing) {
                    result = roomCapabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING);
                } else {
                    result = roomCapabilities.contains(WorkspaceCapabilityType.EDIT_APP_MAY_USE_MS_OFFICE) || roomCapabilities.contains(WorkspaceCapabilityType.EDIT_APP_MAY_USE_LIBRE_OFFICE);
                }
            }
        }

        return result;
    }
}
