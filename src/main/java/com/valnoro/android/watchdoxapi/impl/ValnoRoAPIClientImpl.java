/*
 * Implements the document client: it fetches lists, details, licenses, keys, annotations and
 * sharing results, and loads documents into temporary files that it wraps in PDF readers. Most
 * calls build a request with APIRequestFactory, execute it against the context and pass the
 * response to ValnoRoExceptionMapper, which turns failures into exceptions. The document-loading
 * path fetches the private key and license, validates the license, waits for server-side PDF
 * conversion when needed, copies the cached or web stream into a temp file and then builds a
 * sealed or plain reader. The instance holds a cancel flag, the file being written, the current
 * request and a cache flag for progress events, so it should serve one load at a time. cancel()
 * sets the flag that each load step checks and aborts any transfer still running.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoRoConversionErrorException;
import com.valnoro.android.exceptions.ValnoRoConversionNotCompletedException;
import com.valnoro.android.exceptions.ValnoRoDocumentLoadException;
import com.valnoro.android.exceptions.ValnoRoExceptionMapper;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.CreateActivityLogRecord;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.ItemList;
import com.valnoro.android.model.KeysWrapper;
import com.valnoro.android.model.LicenseWrapper;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.Room;
import com.valnoro.android.model.ServerProperties;
import com.valnoro.android.model.UserExchangeContacts;
import com.valnoro.android.model.UserLicense;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.pdf.reader.PDFFileReader;
import com.valnoro.android.pdf.reader.PlainPdfReader;
import com.valnoro.android.pdf.reader.ResourcePDFReader;
import com.valnoro.android.pdf.reader.SealedPdfReader;
import com.valnoro.android.sdk.R;
import com.valnoro.android.sealer.DocumentInfo;
import com.valnoro.android.sealer.LicenseParser;
import com.valnoro.android.sealer.Unsealer;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.SecureStorageUtils;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRAF;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRandomAccessFile;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRandomAccessFileForGood;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.android.watchdoxtask.ValnoRoTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.UnuathDocumentConversionStatusJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * {@link ValnoRoAPIClient} implementation.
 *
 */
public class ValnoRoAPIClientImpl implements ValnoRoAPIClient, ProgressReportingRAF.FileProgressListener {

    /**
     * Milliseconds the conversion-wait loop in getSealedPdfReader sleeps before each status
     * refresh, so the server is asked at most about once every three seconds.
     */
    public static final int PDF_ON_DEMAND_POLL_INTERVAL = 3000;
    /**
     * Milliseconds after which the conversion wait gives up, but only while the server still
     * reports the conversion as in progress and the continue dialog is allowed. For example, the
     * first status check past 60000 ms comes after about 21 polls of 3000 ms, near 63 s.
     */
    public static final int PDF_ON_DEMAND_TIMEOUT = 60000;
    /***** ====================================================== *****
     * ================= Request that perform download of something, save as member = *
     * Cancel means cancel these members and set the isCanceled flag *
     * ***=====================================================*****
     */
    private Request<InputStream> mDocumentRequest;
    /**
     * Set by getEncryptedPdf and getOriginalDocument just before the stream copy, so cancel() can
     * stop the copy that is running; it is never cleared, so a later cancel also reaches the last
     * file written.
     */
    private ProgressReportingRAF mOutputFile;
    /**
     * cancel() cancels this task when it is set; getExchangeDocuments clears it in its finally
     * block.
     */
    private ValnoRoTask mValnoRoTask;
    /**
     * Set only by cancel(), and nothing in this class sets it back to false, so after a cancel
     * every later load on this instance ends with a CANCELLED load exception at its next check.
     */
    private boolean isCancelled = false;

    /**
     * True while the stream being copied may come from the local cache; onProgress publishes no
     * download-progress events while it is set.
     */
    boolean bFromCache = false;

    /**
     * Account the requests are made for; refreshAccount can replace it with the active account.
     */
    private Account mAccount;

    private Context mContext;

    /**
     * Decided once, in the constructor; it chooses between the plain and sealed reader paths and
     * selects the random-access-file wrapper class that receives the download.
     */
    private boolean mIsGoodAccount;

    /**
     * One bundle reused for every progress event, so each publishProgress call overwrites the
     * previous guid, byte count and text.
     */
    private Bundle mEventExtraBundle;

    /**
     * Typed as Object and set only for the duration of getDocumentDetails(String, boolean), so
     * cancel() can abort that request; cancel() checks its type before casting.
     */
    private Object mCurrentRequest;

    /**
     * Create new ValnoRoAPIClientImpl
     *
     * @param context caller context
     * @param account user account object
     */
    public ValnoRoAPIClientImpl (Context context, Account account) {
        // Both arguments are checked before any field is set, so a null argument leaves no
        // half-built state behind.
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");

        mEventExtraBundle = new Bundle();

        mAccount = account;
        mContext = context;
        // Checked only here; refreshAccount later swaps mAccount without recomputing this flag.
        mIsGoodAccount = ValnoRoAccountManager.isGoodAccount(mContext, mAccount);
        // Runs after the fields are set.
        initPINSetup(context, account);

        mCurrentRequest = null;
    }

    private void initPINSetup(Context context, Account account) {
        // The shared crypter is set up with the account's default passcode only when it is not yet
        // initialized and the user has not chosen a PIN; once initialized, or when the user set a
        // PIN, this call leaves it untouched.
        if(!(ValnoroSecureDataCrypter.getInstance().isInitialized()) &&
                !ValnoRoAccountManager.isPINSetupByUser(context, account)) {
            byte[] defaultPasscode = ValnoRoAccountManager.getDefaultPasscode(context, account);
            ValnoroSecureDataCrypter.getInstance().init(context, defaultPasscode);
        }
    }

    @SuppressWarnings("unused")
    private FolderAndDocumentList sortList(FolderAndDocumentList items , Sort sort) {
        return items;
    }

    @Override
    public FolderAndDocumentList getExchangeDocuments(String message, Sort sort, int page)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        // Short form with turnOf and shouldSort both false; neither flag reaches the request in
        // the long form either.
        return getExchangeDocuments(message, sort, page, false, false);
    }

    @Override
    public FolderAndDocumentList getExchangeDocuments(String message, Sort sort, int page, boolean turnOf, boolean shouldSort)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        try {
            // The request prefers the WEB executor, so the list is asked of the server rather than
            // a local store.
            Request<FolderAndDocumentList> exchangeDocuments = APIRequestFactory.newExchangeDocuments(mAccount, message, sort, page);
            exchangeDocuments.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
            Response<FolderAndDocumentList> response = exchangeDocuments.execute(mContext);

            // Unlike most methods here, the response does not go through checkAndThrowException: a
            // null response or one carrying an error message just yields null.
            if (response == null || response.getErrorMessage() != null) {
                return null;
            }

            FolderAndDocumentList result = response.getResult();

            return result;

        } finally {
            // Runs on success, null return and exception alike, so cancel() afterwards has no task
            // from this call to cancel.
            mValnoRoTask = null;
        }
    }

    @Override
    public String getLicense(String documentId)
            throws ValnoroServerException, ValnoRoAccountException, IOException {

        // Manager for this context and account; its web-only client gives the license straight
        // from the server.
        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

        DocumentLicenseJson webLicenseJson = null;

        try {
            // The second argument is passed as 0 to acquireLicense.
            webLicenseJson = wdApiManager.getWebOnlyApiClient().acquireLicense(documentId, 0);
        } catch (ValnoroSDKException e) {
            int errorCode = e.getErrorCode();
            // Only three SDK error codes become exceptions: 300 maps to DOCUMENT_NOT_FOUND and 271
            // or 273 to NO_PERMISSION_FOR_RECIPIENT. Any other error is logged and the method
            // falls back to the stored license below.
            if (errorCode == 300) {
                throw new ValnoroServerException(ErrorMessage.createErrorMessage(e.getErrorText(), (errorCode)), ResultCode.DOCUMENT_NOT_FOUND);
            } else if (errorCode == 271 || errorCode == 273) {
                throw new ValnoroServerException(ErrorMessage.createErrorMessage(e.getErrorText(), (errorCode)), ResultCode.NO_PERMISSION_FOR_RECIPIENT);
            }

            WDLog.getLog().printStackTrace(e);
        }

        // An empty license text from the server counts as none, so the local copy is tried
        // instead.
        if (webLicenseJson != null && !TextUtils.isEmpty(webLicenseJson.getLicense())) {
            return webLicenseJson.getLicense();
        }

        // The locally stored license is the fallback for offline use or a failed server call; when
        // both are empty the method returns null.
        String str = getLocalLicense(mContext, mAccount, documentId);
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        return null;
    }

    private static String getLocalLicense(Context context, Account account, String documentId) throws IOException {
        // Reads the document's license from SecureStorageManager; storage read failures surface as
        // IOException.
        return SecureStorageManager.getLocalLicense(context, account, documentId);
    }

    @Override
    public String getPrivateKey(String accountMail, String password)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        // Asks the server for the key pair using the given mail and password, not the stored
        // account credentials.
        Response<?> response = APIRequestFactory.newPrivateKey(mAccount, accountMail, password).execute(mContext);

        // The result is read only when checkAndThrowException returns false; an error it maps is
        // thrown, and any other true outcome returns null.
        if (!checkAndThrowException(response)) {
            LogConfig.logViewDoc(false, "getPrivateKey() :: resultCode : " + response.getResultCode().toString());
            // The result is cast to KeysWrapper, and its toString() is what callers get back.
            KeysWrapper result = (KeysWrapper) response.getResult();
            return result.toString();
        }
        return null;
    }

    @Override
    public String getPrivateKey() throws ValnoroServerException, ValnoroNetworkException, ValnoRoAccountException {

        // The account name is mapped to a mail address and split on "@": the text after it goes to
        // getUserKeys as the first argument and the text before it as the second.
        String user = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
        String[] split = user.split("@");
        try {
            ValnoRoApiManager wdApiManager =  ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            // Uses the cache-only client, so it works offline once keys are cached; an SDK failure
            // is logged and null is returned.
            return wdApiManager.getCacheOnlyApiClient().getUserKeys(mContext, split[1], split[0])
                    .getUserKeys().getPrivateKey();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    public Map<Integer, List<Annotation>> getLocalAnnotations(String documentId)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException  {

        // Reads annotations from the local store for the document; the returned map is keyed by an
        // Integer per the request's result type.
        Request<Map> annotationsProvider = APIRequestFactory.newLocalDocumentAnnotationDownload(mAccount, documentId);
        Response<Map> response = annotationsProvider.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    private boolean logDocumentOpenedAction(String documentId)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Opening a document is logged as a VIEW action.
        return logDocumentAction(documentId, CreateActivityLogRecord.LogActionType.VIEW);
    }

    @Override
    public boolean logDocumentAction(String documentId, CreateActivityLogRecord.LogActionType action)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        // Actions the server doesn't accept are skipped but reported as success, so callers don't
        // treat them as failures.
        if (!serverSupportsAction(action)) {
            return true;
        }

        boolean result = false;
        Request<String> logDocumentAction;
        // Online, the action goes straight to the server, and success means the response body is
        // empty; any other body yields false.
        if(NetworkHelper.isDataNetworkAvailable(mContext)) {
            logDocumentAction = APIRequestFactory.newLogDocumentAction(mAccount, documentId, action);
            Response<String> response = logDocumentAction.execute(mContext);
            if (!checkAndThrowException(response)) {
                result = TextUtils.isEmpty(response.getResult());
            }
        } else {
            // offline - log the action in the local cache
            try {
                CreateActivityLogRecordJson createActivityLogRecordJson = new CreateActivityLogRecordJson();

                // Offline, the action is mapped to the SDK enum by its constant name; if no
                // constant matches, the valueOf failure is logged and the record stays VIEW. The
                // record is then handed to the cache-only client, and the method still returns
                // false.
                LogActionType type = LogActionType.VIEW;
                try {
                    type = Enum.valueOf(LogActionType.class, action.name());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                createActivityLogRecordJson.setType(type);

                ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                wdApiManager.getCacheOnlyApiClient().logAction(documentId, createActivityLogRecordJson);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        return result;
    }

    private boolean serverSupportsAction(CreateActivityLogRecord.LogActionType action) {

        // OPENED_ON_EXTENAL_APP depends on the SDK flag for the server, VIEW is always supported,
        // and every other action is not.
        switch (action) {
            case OPENED_ON_EXTENAL_APP:
                return ValnoroSDKUtils.isSupportsLogOpenExt;
            case VIEW:
                return true;
            default:
                return false;
        }
    }

    @Override
    public long startDownloadOriginalDocument(FolderOrDocument document, String filePath, String mimeType,
                                              boolean reportLog)
            throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {

        // With reportLog the file must open in some installed app, checked before the parameters
        // are verified, so no action is logged and no download started for a file type nothing can
        // show.
        if (reportLog) {
            if (ContentUtils.getIntentForContentView(mContext, filePath) == null) {
                throw new ValnoRoAccountException(ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE);
            }
        }

        ParameterVerifier.verifyNotNull(document, "Document GUID cannot be empty");
        ParameterVerifier.verifyNonEmptyString(filePath, "Destination Path cannot be empty");

        // An empty MIME type is derived from the destination path's file name.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = ContentUtils.getMimeTypeForFile(filePath);
        }

        // Outside an MDM environment and with no app passcode, the document's license decides
        // whether a PIN is needed. Any failure reading it becomes ACCOUNT_ERROR, and a license
        // that needs a PIN ends the call with PASSCODE_REQUIRED before anything is downloaded.
        if (!ValnoroSDKUtils.isMDMEnvironment(mContext)
                && !ValnoRoAccountManager.isPasscodeSet(mContext)) {
            boolean pinRequired;
            try {
                pinRequired = isPinRequired(document.getGuid());
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
            }
            if (pinRequired) {
                throw new ValnoRoAccountException(ResultCode.PASSCODE_REQUIRED);
            }
        }

        // Stays -1 when the download is cancelled, since OperationCanceledException is caught
        // without rethrowing.
        long downloadReference = -1;
        try {
            // The external-open action is logged before the download starts, so it is recorded
            // even if the download then fails.
            if (reportLog) {
                this.logDocumentAction(document.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
            }
            downloadReference = DocumentDownloadHelper.startDownloadOriginal(
                    mContext, mAccount, document, filePath, mimeType, reportLog);
        } catch (OperationCanceledException e) {
        } catch (AuthenticatorException e) {
            // Authenticator errors become account errors keeping their message; I/O failures
            // become a bare network exception.
            throw new ValnoRoAccountException(e.getMessage(), true, ResultCode.ACCOUNT_ERROR);
        } catch (IOException e) {
            throw new ValnoroNetworkException();
        }
        return downloadReference;
    }

    @Override
    public boolean isPinRequired(String guid) throws ValnoroServerException, ValnoRoAccountException, IOException,
            ValnoroNetworkException, XPathExpressionException, SAXException, GeneralSecurityException {
        // License comes from the server or local storage, the key from the cache only; both are
        // parsed together and the parsed license answers the PIN question.
        String licenseStr = getLicense(guid);
        String privateKey = getPrivateKey();
        UserLicense license = generateUserLicense(licenseStr,privateKey);
        return license.isPinRequired(mContext);
    }

    private <T> boolean checkAndThrowException(Response<T> response) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        // Delegates response mapping to ValnoRoExceptionMapper with this context; callers read the
        // result only on false.
        return ValnoRoExceptionMapper.checkAndThrowException(mContext, response);
    }

    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void refreshAccount() {
        // Replaces the account with the one the account manager reports as active; mIsGoodAccount
        // keeps the value computed for the old account.
        mAccount = ValnoRoAccountManager.getActiveAccount(mContext);
    }

    @Override
    public ItemList getGuidListDetails(Uri param) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        ParameterVerifier.verifyNotNull(param, "Document Uri cannot be null");

        // The WEB executor is preferred, so the item list for the Uri is fetched from the server.
        Request<ItemList> itemListRequest = APIRequestFactory.newGuidListRequest(mAccount, param);
        itemListRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        Response<ItemList> response = itemListRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public Room getRoomDetails(String roomId, boolean webOnly) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        ParameterVerifier.verifyNonEmptyString(roomId, "Room Id cannot be empty");

        Request<Room> itemListRequest = APIRequestFactory.newRoomDetails(mAccount, roomId);
        // Only when webOnly is true is the WEB executor preferred; otherwise the request's default
        // executor is used.
        if (webOnly) {
            itemListRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        }
        Response<Room> response = itemListRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public FolderOrDocument getDocumentDetails(String documentId)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        ParameterVerifier.verifyNonEmptyString(documentId, "GUID  cannot be empty");

        // No executor preference is set, so the request's default decides where the details come
        // from.
        Request<FolderOrDocument> documentRequest = APIRequestFactory.newDocumentDetails(mAccount, documentId);
        Response<FolderOrDocument> response = documentRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public FolderOrDocument getDocumentDetails(String documentId, boolean webOnly)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        ParameterVerifier.verifyNonEmptyString(documentId, "GUID  cannot be empty");

        Request<FolderOrDocument> documentRequest = APIRequestFactory.newDocumentDetails(mAccount, documentId);

        try {
            // set as current request so cancel() can abort it
            mCurrentRequest = documentRequest;

            documentRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);

            Response<FolderOrDocument> response = documentRequest.execute(mContext);

            if (!checkAndThrowException(response)) {
                return response.getResult();
            }
            return null;
        } finally {
            // clear as current request
            mCurrentRequest = null;
        }
    }

    @Override
    public void getEncryptedPdf(String documentId, DocumentVersionJson documentVersion, File outputFile,
                                    UserLicense license, String privateKey) throws ValnoRoDocumentLoadException  {

        // A null version means the current version, as does a version flagged as current.
        boolean isCurrentVersion = documentVersion == null || documentVersion.isIsCurrentVersion();

        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
        InputStream documentInputStream = null;

        // Reset on each call; it turns true only once the cache is tried.
        bFromCache = false;
        try {
            // if cancelled
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // Starts true; only a cached stream whose license checks pass can set it to false.
            boolean needToDownload = true;
            if (isCurrentVersion) {
                // try fetching from cache
                LogConfig.logViewDoc(false, "getEncryptedPdf() :: try fetching document from cache");
                ValnoRoApiClient cacheOnly = wdApiManager.getCacheOnlyApiClient();
                // Set before the cache attempt and left true even if the web download below is
                // used instead, so onProgress publishes no download events for that copy.
                bFromCache = true;
                try {
                    // An SDK failure reading the cache is logged and leaves the stream null, which
                    // keeps needToDownload true.
                    documentInputStream = cacheOnly.downloadProtectedPdfForAndroid(documentId);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // if there is a result
                if (documentInputStream != null) {
                    // if cancelled
                    if (isCancelled) {
                        throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                    }

                    // need to validate if cached document is updated
                    try {
                        LogConfig.logViewDoc(false, "getEncryptedPdf() :: getLocal license");
                        // The stored license is parsed with the same private key; a parse, key or
                        // I/O failure is caught below and forces a download.
                        UserLicense cachedLicense = generateUserLicenseForKey(getLocalLicense(mContext, mAccount, documentId), privateKey);

                        LogConfig.logViewDoc(false, "getEncryptedPdf() :: checking document version by license");
                        if(cachedLicense != null && license != null){
                            // if document is not current
                            if (!(cachedLicense.getCurrentVersionId().equals(license.getCurrentVersionId()))) {
                                LogConfig.logViewDoc(false, "getEncryptedPdf() :: document version updated, need get updated document");
                                // need to download
                                needToDownload = true;
                            } else {
                                if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                                    try {
                                        String updateLicense = getLicense(documentId);
                                        if (updateLicense != null) {
                                            SecureStorageManager.updateCachedLicense(mContext, mAccount, documentId);
                                        }
                                    } catch (ValnoroServerException e) {
                                        WDLog.getLog().printStackTrace(e);
                                    } catch (ValnoRoAccountException e) {
                                        WDLog.getLog().printStackTrace(e);
                                    }
                                }
                                // no need to download
                                needToDownload = false;
                            }
                            // for CMIS documents, check if the modified date was changed
                            if (ValnoroSdkCmis.isDocumentCmis(documentId)) {
                                try {
                                    Date lastUpdate = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount)
                                            .getCacheOnlyApiClient()
                                            .getDocumentLastUpdate(documentId, true);
                                    WDFile documentInfo = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount)
                                            .getWebOnlyApiClient().getDocumentInfo(documentId));
                                    if (documentInfo.getModifiedDate().after(lastUpdate)) {
                                        needToDownload = true;
                                    }
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), "Couldn't compare CMIS modified date", e);
                                }
                            }
                        } else {
                            // no license to compare with - use the cached document
                            needToDownload = false;
                        }

                    } catch (XPathExpressionException | SAXException | GeneralSecurityException | IOException e) {
                        // A license that can't be parsed makes the cached copy unusable, so the
                        // document is fetched again.
                        needToDownload = true;
                    }
                }
            }

            // if canceled
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // if fetching from server needed
            ValnoRoApiClient webOnly = wdApiManager.getWebOnlyApiClient();
            if (needToDownload) {
                // try fetching from web
                if (isCurrentVersion) {
                    LogConfig.logViewDoc(false, "getEncryptedPdf() :: fetching document from web");
                    documentInputStream = webOnly.downloadProtectedPdfForAndroid(documentId);
                } else {
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.DOC_PDF_VERSION) != null) {
                        LogConfig.logViewDoc(false, "downloadProtectedPdfVersion :: fetching previous version of document from web");
                        documentInputStream = webOnly.downloadProtectedPdfVersion(documentId,
                                                                                  documentVersion.getVersionUuid());
                    } else {
                        LogConfig.logViewDoc(false, "downloadSingleDocument :: fetching previous version of document from web");
                        documentInputStream = webOnly.downloadSingleDocument(documentId, documentVersion.getVersionUuid(),DownloadTypes.PROTECTED);
                    }
                }
            }

            LogConfig.logViewDoc(false, "getEncryptedPdf() :: document fetched");


            // if cancelled or no stream found
            if ((isCancelled || documentInputStream == null)) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            try {
                LogConfig.logViewDoc(false, "getEncryptedPdf() :: loading file stream to temp file with progress update: ");
                // Kept in mOutputFile so cancel() can stop the copy; this instance is the progress
                // listener, and onProgress publishes events unless bFromCache is set.
                mOutputFile = new ProgressReportingRandomAccessFile(documentId, outputFile, this);
                StorageUtils.copyWithProgressUpdate(documentInputStream, mOutputFile);
            } catch (FileNotFoundException e) {
                LogConfig.logViewDoc(true, "getEncryptedPdf() :: FileNotFoundException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getEncryptedPdf() :: IOException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            }

        } catch (ValnoroSDKException e) {
            // SDK failures from the web downloads all end as DOCUMENT_LOAD_ERROR.
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

    }

    private void getOriginalDocument(FolderOrDocument documentDetails, DocumentVersionJson documentVersion, File outputFile)
            throws ValnoRoDocumentLoadException {

        String documentId = documentDetails.getGuid();

        try {
            bFromCache = false;
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            InputStream documentInputStream = null;
            LogConfig.logViewDoc(false, "getOriginalDocument() :: fetching document");


            ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            // A non-current version is downloaded from the web as the ORIGINAL type for its
            // version UUID. The current version goes through the web-and-cache client, after which
            // bFromCache is set, so progress events for this copy are not published.
            if(documentVersion != null && !documentVersion.isIsCurrentVersion()){
                ValnoRoApiClient webOnly = wdApiManager.getWebOnlyApiClient();
                documentInputStream = webOnly.downloadSingleDocument(documentDetails.getGuid(),documentVersion.getVersionUuid(), DownloadTypes.ORIGINAL);
            } else {
                ValnoRoApiClient webAndCache = wdApiManager.getWebAndCacheApiClient();
                documentInputStream = webAndCache.downloadOriginalFile(documentDetails.getGuid());
                bFromCache = true;
            }


            try {
                if (isCancelled) {
                    throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                }

                LogConfig.logViewDoc(false, "getOriginalDocument() :: loading file stream to temp file with progress update: ");
                // Good accounts write through the ForGood wrapper, the others through the standard
                // progress-reporting file; both report to onProgress.
                if (mIsGoodAccount) {
                    mOutputFile = new ProgressReportingRandomAccessFileForGood(documentId, outputFile, this);
                } else {
                    mOutputFile = new ProgressReportingRandomAccessFile(documentId, outputFile, this);
                }
                StorageUtils.copyWithProgressUpdate(documentInputStream, mOutputFile);
            } catch (FileNotFoundException e) {
                LogConfig.logViewDoc(true, "getOriginalDocument() :: exception : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getOriginalDocument() :: IOException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            }

        } catch (Exception e) {
            // Every exception raised inside, including the CANCELLED load exception thrown above,
            // leaves this method as DOCUMENT_LOAD_ERROR.
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }
    }

    private boolean updateLocalLicenseinCache(Context context, Account account, String documentId) {
        // Requests the document's license from the server, marked as not user-initiated, and
        // returns true only for a non-null response with SUCCESS. The request uses the fields
        // mAccount and mContext.
        Request<LicenseWrapper> licenseWrapperRequest = APIRequestFactory.newLicense(mAccount, documentId);
        licenseWrapperRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        licenseWrapperRequest.setUserInitiated(false);
        Response<LicenseWrapper> execute = licenseWrapperRequest.execute(mContext);
        return null != execute && execute.getResultCode() == ResultCode.SUCCESS;
    }

    @Override
    public PDFFileReader getPDFReader(int assetId) {
        // Reads a PDF bundled as an app resource by its id; no network, license or cancel checks
        // apply.
        ResourcePDFReader resourcePDFReader = new ResourcePDFReader(mContext, assetId);
        return resourcePDFReader;
    }

    @Override
    public PDFFileReader getPDFReader(FolderOrDocument document, DocumentVersionJson documentVersion,
                                      Map<Consts.PDFReadParams, Object> paramsMap, UserDataJson userData)
            throws ValnoRoAccountException, ValnoroServerException, ValnoroSDKException,
            ValnoRoDocumentLoadException, ValnoroNetworkException, ValnoRoConversionNotCompletedException,
            ValnoRoConversionErrorException {

         // check if good account
        if (mIsGoodAccount) {
            // Good accounts get the original file in a plain reader; all others get the protected
            // PDF decrypted with the license's content key.
            return getPlainPdfReader(document);
        } else {
            return getSealedPdfReader(document, documentVersion, paramsMap, userData);
        }
    }

    private PDFFileReader getPlainPdfReader(FolderOrDocument documentDetails)
            throws ValnoRoDocumentLoadException, ValnoroServerException, ValnoRoAccountException,
            ValnoroNetworkException {

        String documentId = documentDetails.getGuid();

        PlainPdfReader plainPdf = null;

        File outputFile = null;
        try {
            // A fresh temp file for the document; failing to create it ends the load as
            // DOCUMENT_LOAD_ERROR.
            outputFile = SecureStorageManager.createTmpFileForDocument(mContext, getAccount());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        // A null version loads the current version through the web-and-cache client.
        getOriginalDocument(documentDetails, null, outputFile);

        // if not good account, log open
        if (!(mIsGoodAccount)) {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }
            logDocumentOpenedAction(documentId);
        }

        if (isCancelled) {
            throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
        }

        // A zero-byte progress event with the "opening" text tells listeners the download is done
        // and the reader is being built.
        publishProgress(documentId, 0, mContext.getString(R.string.opening_document));

        try {
            // The reader is told whether the account is a Good account.
            plainPdf = new PlainPdfReader(outputFile,
                    mIsGoodAccount);
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        return plainPdf;
    }

    private PDFFileReader getSealedPdfReader(FolderOrDocument documentDetails,
                                            DocumentVersionJson documentVersion, Map<Consts.PDFReadParams, Object> paramsMap,
                                            UserDataJson userData)
            throws ValnoRoAccountException, ValnoroServerException, ValnoroSDKException,
            ValnoRoDocumentLoadException, ValnoroNetworkException, ValnoRoConversionNotCompletedException,
            ValnoRoConversionErrorException {

        SealedPdfReader sealedPdf = null;

        String documentId = documentDetails.getGuid();
        // Version key for the temp file name, chosen in order: the requested version's UUID, then
        // the document's current version UUID, then the modified date in epoch milliseconds as
        // text, else null. For example, with no version data and a modified time of 1500 ms, the
        // key is "1500", so each version is stored in its own file.
        String versionUUID = (documentVersion != null) ? documentVersion.getVersionUuid()
                                                       : (documentDetails.getDocumentCurrentVersion() != null)
                                                            ? documentDetails.getDocumentCurrentVersion()
                                                                    .getCurrentVersionUuid()
                                                            : (documentDetails.getModifiedDate() != null)
                                                                    ? String.valueOf(
                                                                        documentDetails.getModifiedDate().getTime())
                                                                    : null;
        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

        UserLicense license = null;
        String privateKey = null;

        try {

            LogConfig.logViewDoc(false, "getSealedPdfReader() :: Obtaining user private keys...");
            // Same mail split as getPrivateKey, but through the web-and-cache client, so a missing
            // cached key can come from the server; an SDK failure is logged and leaves the key
            // null.
            String user = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
            String[] split = user.split("@");

            try {
                privateKey = wdApiManager.getWebAndCacheApiClient().getUserKeys(mContext, split[1], split[0])
                        .getUserKeys().getPrivateKey();
            } catch (ValnoroSDKException e) {
                LogConfig.logViewDoc(true, "getSealedPdfReader() :: Obtaining user private keys..." + e.toString());
                WDLog.getLog().printStackTrace(e);
            }

            if ((isCancelled)) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            LogConfig.logViewDoc(false, "getSealedPdfReader() :: Obtaining license...");
            // Server license first, local copy as fallback; the mapped server errors propagate
            // from here.
            String licenseStr = getLicense(documentId);

            LogConfig.logViewDoc(false, "getSealedPdfReader() :: parsing license...");
            // Decrypts the license with the user's RSA private key; this needs a key, so the key
            // must be fetched first.
            license = generateUserLicenseForKey(licenseStr,privateKey);
        } catch (IOException e) {
            // An I/O failure while getting or parsing the license is reported as a network
            // exception; parse and crypto failures become INVALID_LICENSE.
            LogConfig.logViewDoc(true, "getSealedPdfReader() :: parsing license..." + e.toString());
            throw new ValnoroNetworkException();
        } catch (XPathExpressionException | SAXException | GeneralSecurityException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.INVALID_LICENSE);
        }

        // Without a license nothing can be decrypted, so the load stops as NO_LICENSE.
        if (license == null) {
            throw new ValnoRoDocumentLoadException(ResultCode.NO_LICENSE);
        }

        // A license that demands a PIN stops the load before download when the app has no passcode
        // set.
        if (license.isPinRequired(mContext)) {
            if (!ValnoRoAccountManager.isPasscodeSet(mContext)) {
                throw new ValnoRoDocumentLoadException(ResultCode.PASSCODE_REQUIRED);
            }
        }

        // Throws a load exception when the license or the document has expired; the returned value
        // is not used.
        validateLicense(mContext, license);
        LogConfig.logViewDoc(false, "getSealedPdfReader() :: License validated");

        File outputFile = null;
        boolean outputFileExist;

        try {

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // The name is built from the document id and version key. When that file already
            // exists, outputFileExist stays true and the download below is skipped, so the file
            // serves as a per-version cache.
            String tempFileName = SecureStorageUtils.getTempFileName(documentId,versionUUID,null);
            outputFile = SecureStorageManager.createTmpFileForDocument(mContext,getAccount(),tempFileName);
            outputFileExist = outputFile.exists();
            if(!outputFileExist){
                outputFile.createNewFile();
            }
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        try {
            // A null version counts as current, as in getEncryptedPdf.
            boolean isCurrentVersion = documentVersion == null || documentVersion.isIsCurrentVersion();

            FolderOrDocument document = null;
            UnuathDocumentConversionStatusJson documentConversionStatusJson = null;
            try {

                // Online, details come from the synced cache client, and previous versions also
                // get their conversion status from the server. Offline, a previous version can't
                // be loaded and ends as DOCUMENT_NOT_FOR_OFFLINE, while the current one comes from
                // the cache only.
                if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                    ValnoRoApiClient syncedCache = wdApiManager.getSyncedCacheApiClient();

                    document = new WDFile(syncedCache.getDocumentInfo(documentId));

                    if (!isCurrentVersion) {
                        ValnoRoApiClient webOnly = wdApiManager.getWebOnlyApiClient();
                        documentConversionStatusJson = webOnly.getDocumentConversionStatusUnauth(documentId, documentVersion.getVersionUuid());
                    }
                } else {
                    if (!isCurrentVersion) {
                        throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_NOT_FOR_OFFLINE);
                    }

                    ValnoRoApiClient cacheOnly = wdApiManager.getCacheOnlyApiClient();

                    document = new WDFile(cacheOnly.getDocumentInfo(documentId));
                }
            } catch (ValnoroSDKException e) {
                // SDK failures here are printed only, leaving document and the status as they
                // were.
                e.printStackTrace();
            }

            // check if document is image
            boolean isImage = (document.getContentType() != null && document.getContentType().toLowerCase().contains("image"));
            // if its current version and not supported and not image - throw exception
            if (isCurrentVersion && document.getPdfConversionStatus().equals("NOT_SUPPORTED") && !isImage) {
                throw new ValnoRoConversionErrorException();
            }

            // Three cases must wait for server conversion: an image whose converted PDF size is 0,
            // a current version still before conversion on demand, or a previous version the
            // server SKIPPED, the last only outside the image case.
            boolean checkSpecialImageCase = isImage && document.getDownloadPdfSize() == 0; // image without a converted pdf
            boolean checkCurrentVersion = isCurrentVersion && document.isBeforeConversionOnDemand();
            boolean checkPreviousVersion = !checkSpecialImageCase && !isCurrentVersion
                    && documentConversionStatusJson.getPdfStatus() == ConversionModuleStatus.SKIPPED;

            if (checkSpecialImageCase || checkCurrentVersion || checkPreviousVersion) {

                // take start time for timeout calculation
                long downloadStartTime = System.currentTimeMillis();

                // publish PDF on-demand message
                String message = mContext.getString(R.string.pdf_on_demand_message);
                // Listeners get the on-demand message with zero bytes before the wait starts.
                publishProgress(documentId, 0, message);

                // request pdf conversion on demand
                if ((isCurrentVersion && document.getPdfConversionStatus().equals("NOT_INITIATED"))
                        || !isCurrentVersion
                        || isImage) {
                    try {
                        if (isCurrentVersion) {
                            wdApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(documentId);
                        } else {
                            wdApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(documentId,
                                    documentVersion.getVersionUuid());
                        }

                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Defaults to true; when the params map sets it false, the 60-second timeout never
                // fires and the loop runs until the status is COMPLETED or ERROR.
                boolean allowContinueDialog = true;
                if (paramsMap.containsKey(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG)) {
                    allowContinueDialog = (boolean) paramsMap.get(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG);
                }

                // wait for conversion
                // if not completed while polling - try calling request pdf conversion again
                boolean inProgress = true;
                // Each pass sleeps, refreshes the status, checks the timeout, exits on COMPLETED,
                // throws on ERROR and re-requests conversion when the server is not working on it.
                // An interrupt only ends the current sleep early.
                while (inProgress) {
                    try {
                        Thread.sleep(PDF_ON_DEMAND_POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        // ignore
                    }

                    // refresh conversion status
                    try {
                        // The current version's status comes from refreshed document info; a
                        // previous version's comes from the unauthenticated conversion-status
                        // call.
                        if (isCurrentVersion) {
                            document = new WDFile(wdApiManager.getSyncedCacheApiClient().getDocumentInfo(documentId));
                        } else {
                            documentConversionStatusJson = wdApiManager.getWebOnlyApiClient().getDocumentConversionStatusUnauth(documentId, documentVersion.getVersionUuid());
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    boolean isUuidPolling = false;
                    boolean isCompleted = false;
                    boolean isError = false;

                    // Current versions report string statuses, where INITIATED means in progress;
                    // previous versions report the enum, where PROCESSING means in progress.
                    if (isCurrentVersion) {
                        String conversionStatus = document.getPdfConversionStatus();
                        isUuidPolling = conversionStatus.equals("INITIATED");
                        isCompleted = conversionStatus.equals("COMPLETED");
                        isError = conversionStatus.equals("ERROR");
                    } else {
                        ConversionModuleStatus pdfStatus = documentConversionStatusJson.getPdfStatus();
                        isUuidPolling = pdfStatus == ConversionModuleStatus.PROCESSING;
                        isCompleted = pdfStatus == ConversionModuleStatus.COMPLETED;
                        isError = pdfStatus == ConversionModuleStatus.ERROR;
                    }

                    // if timeout got to 60 seconds
                    long msPassed = System.currentTimeMillis() - downloadStartTime;
                    if ((allowContinueDialog
                            && isUuidPolling) && (msPassed > PDF_ON_DEMAND_TIMEOUT)) {
                        if (isCurrentVersion) {
                            throw new ValnoRoConversionNotCompletedException(document, userData);
                        } else {
                            throw new ValnoRoConversionNotCompletedException(documentDetails, userData);
                        }
                    }

                    // COMPLETED ends the loop after this pass; ERROR ends the load with a
                    // conversion error.
                    if (isCompleted) {
                        inProgress = false;
                    } else if (isError) {
                        throw new ValnoRoConversionErrorException();
                    }

                    // if still no pdf and server isn't processing it - request the conversion again
                    if (!isCompleted
                            && ((isCurrentVersion) && (document.getPdfConversionStatus().equals("NOT_INITIATED"))
                            || (!isCurrentVersion) && !isUuidPolling)) {
                        try {
                            if (isCurrentVersion) {
                                wdApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(documentId);
                            } else {
                                wdApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(documentId,
                                        documentVersion.getVersionUuid());
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }

            }

            // An existing temp file for this version is reused as is, so only a new file is filled
            // by download.
            if (!outputFileExist) {
                getEncryptedPdf(documentId, documentVersion, outputFile, license, privateKey);
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // The opened action is logged only when the stored server version and build support
            // it; a logging failure is logged and does not fail the load.
            if (ServerDependentValues.isServerSupportsLogAction(
                    ServerDependentValues.getServerVersion().getServerVersion(),
                    ServerDependentValues.getServerVersion().getBuildNumber())) {
                try {
                    logDocumentOpenedAction(documentId);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // Final zero-byte progress event before the reader is built.
            publishProgress(documentId, 0, mContext.getString(R.string.opening_document));
        } catch (Exception e) {
            // on failure delete the temp file
            if (outputFile != null && outputFile.exists()) {
                // Removing the partial file matters because an existing file would be reused
                // without download on the next attempt; the exception is rethrown with its own
                // type.
                outputFile.delete();
            }
            throw e;
        }

        try {
            // The file is decrypted with the content key taken from the license.
            sealedPdf = new SealedPdfReader(outputFile,
                    license.getContentKey());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        return sealedPdf;
    }

    @Override
    public File getDocumentReader(FolderOrDocument documentDetails, DocumentVersionJson documentVersion,
                                     Map<Consts.PDFReadParams, Object> paramsMap)
            throws ValnoRoAccountException, ValnoroServerException, ValnoRoDocumentLoadException, ValnoroNetworkException {

        String documentId = documentDetails.getGuid();

        // For non-Good accounts the key and license are fetched and parsed only as a check, and
        // the parsed license is not kept. Parse and crypto failures end as INVALID_LICENSE, while
        // an I/O failure is only logged and loading continues.
        if (!mIsGoodAccount) {
            try {
                LogConfig.logViewDoc(false, "getDocumentReader() :: Obtaining user private keys...");
                String user = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
                String[] split = user.split("@");

                String privateKey = null;
                try {
                    // Cache-only client, so no server call is made for the key here.
                    privateKey = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount).
                            getCacheOnlyApiClient().getUserKeys(mContext, split[1], split[0])
                            .getUserKeys().getPrivateKey();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                if ((isCancelled)) {
                    throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                }

                LogConfig.logViewDoc(false, "getDocumentReader() :: Obtaining license...");
                String licenseStr = getLicense(documentId);

                LogConfig.logViewDoc(false, "getDocumentReader() :: parsing license...");
                generateUserLicenseForKey(licenseStr,privateKey);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getDocumentReader() :: parsing license..." + e.toString());
            } catch (XPathExpressionException | SAXException | GeneralSecurityException e) {
                throw new ValnoRoDocumentLoadException(ResultCode.INVALID_LICENSE);
            }
        }

        File outputFile = null;
        try {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }
            // A temp file with no version name, so this path never reuses an earlier download.
            outputFile = SecureStorageManager.createTmpFileForDocument(mContext, getAccount());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        // The version is passed on: a non-current version comes from the web, the current one
        // through the web-and-cache client.
        getOriginalDocument(documentDetails, documentVersion, outputFile);

        // if not good account, log open
        if (!(mIsGoodAccount)) {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }
            logDocumentOpenedAction(documentId);
        }

        if (isCancelled) {
            throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
        }

        publishProgress(documentId, 0, mContext.getString(R.string.opening_document));

        return outputFile;
    }


    private static boolean validateLicense(Context context, UserLicense license)
            throws ValnoRoDocumentLoadException {

        // License times are in seconds and converted to milliseconds; zero means no limit. For
        // example, validUntil 1700000000 becomes 1700000000000 ms, compared with the clock. The
        // license's own validity is checked first and reported as LICENSE_EXPIRED, then the
        // document's as DOCUMENT_EXPIRED.
        long expirationTime = license.getExpirationTime()*1000L;
        long validUntil = license.getValidUntil()*1000L;
        if ((validUntil != 0) && (System.currentTimeMillis() > validUntil)) {
            LogConfig.logViewDoc(true, "validateLicense() :: License expired");
            throw new ValnoRoDocumentLoadException(ResultCode.LICENSE_EXPIRED);
        }

        if ((expirationTime != 0) && (System.currentTimeMillis() > expirationTime)) {
            LogConfig.logViewDoc(true, "validateLicense() :: document expired");
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_EXPIRED);
        }

        return true;
    }


    /**
     * Checks if the local license is valid and matches the version of the given license
     *
     * @param context    the Context
     * @param account    the user account
     * @param guid       the document id
     * @param localLicense the license whose current version the local license should match
     * @param privateKey the private key of the user
     * @return true if local license is valid and matches the version of the given license
     */
    public static boolean isLicenseValidForDoc(Context context, Account account,
                                               String guid,
                                               UserLicense localLicense, String privateKey) {
        // A null license is rejected without touching storage; otherwise the check runs against
        // its current version id.
        return localLicense != null
                && isLicenseValidForDoc(context, account, guid, localLicense.getCurrentVersionId(),
                                        privateKey);
    }


    /**
     * Extracts documentInfo from file
     *
     * @param file : the document file.
     * @return the document info of the sealed file
     */
    public DocumentInfo getDocumentInfo(File file) throws FileNotFoundException, IOException {
        // Opened read-only; the Unsealer reads the document info from the sealed file's contents.
        RandomAccessFile rafile = new RandomAccessFile(file, "r");
        Unsealer usealer = new Unsealer();
        return usealer.extractDocumentInfo(rafile);
    }

    /**
     * Checks whether a non-empty local license is stored for the document.
     */
    public static boolean isLocalLicenseExist(Context context, Account account, String documentId) {
        // An empty id, a read failure or an empty stored license all give false; read failures are
        // logged.
        String license = null;
        if (!TextUtils.isEmpty(documentId)) {
            try {
                license = getLocalLicense(context, account, documentId);
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return !TextUtils.isEmpty(license);
    }

    /**
     * obtain the XML license
     * @param licenseStr  the license string
     * @param privateKeyStr the Private key string for the license
     * @return UserLicense object that contains all attribute relevant for the license (i.e. content key)
     * @throws XPathExpressionException
     * @throws IOException
     * @throws SAXException
     * @throws GeneralSecurityException
     */
    private static UserLicense generateUserLicenseForKey (String licenseStr, String privateKeyStr)
            throws XPathExpressionException, IOException, SAXException, GeneralSecurityException{

        // The key text is Base64 of a PKCS#8-encoded RSA private key; a malformed key ends in a
        // GeneralSecurityException from the key factory.
        byte[] privateKeyBytes1 = Base64.decode(privateKeyStr, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes1);
        PrivateKey pk = factory.generatePrivate(keySpec);

        LicenseParser licenseParser = new LicenseParser();
        // LicenseParser uses the private key to read the license; the resulting UserLicense holds
        // the content key used by the sealed reader.
        UserLicense license = licenseParser.parseLicense(licenseStr, pk);

        return license;
    }

    @Override
    public UserLicense generateUserLicense(String licenseStr, String privateKeyStr)
            throws XPathExpressionException, IOException, SAXException, GeneralSecurityException {

        // Public entry to the same parsing used internally.
        return generateUserLicenseForKey(licenseStr,privateKeyStr);

    }

        /********************************************************************
         * ----- Progress related methods
         ********************************************************************/

    /**
     * Reporting filePath offset on the InputStream. Update the progress bar only if the
     * file doesn't come from cache.
     */
    @Override
    public void onProgress(String objectId, long totalBytesRead) {
        // Cache reads are quick, so their progress is not published; only copies with bFromCache
        // false report bytes.
        if(!bFromCache){
            publishProgress(objectId, totalBytesRead, mContext.getString(R.string.downloading_file) + " ");
        }
    }

    private void publishProgress(String objectId, long totalBytesRead, String title) {

        // Recreated if ever null.
        if (mEventExtraBundle == null) {
            mEventExtraBundle = new Bundle();
        }

        // The same bundle object is sent each time, so a listener holding it sees the values of
        // the latest event.
        mEventExtraBundle.putString("com.valnoro.android.document.guid", objectId);
        mEventExtraBundle.putLong("com.valnoro.android.progress.bytes.downloaded", totalBytesRead);
        mEventExtraBundle.putString("com.valnoro.android.progress.text", title);

        // 55 - progress report event
        ValnoRoEventManager.getInstance().notifyEvent(mContext, ValnoRoAppEvents.VALNORO_EVENT_DOCUMENT_LOAD_PROGRESS, mEventExtraBundle);
    }

    @Override
    public boolean cancel() {

        // The flag is set first so every step that checks it stops; then each live transfer is
        // aborted. It always returns true.
        isCancelled = true;

        if (mDocumentRequest != null) {
            mDocumentRequest.cancelRequest();
        }

        if (mOutputFile != null) {
            mOutputFile.cancelOperation();
        }

        if (mValnoRoTask != null) {
            mValnoRoTask.cancel();
        }

        // cancel current request
        if (mCurrentRequest != null) {
            // Only Request instances can be cancelled this way.
            if (mCurrentRequest instanceof Request) {
                Request<?> request = (Request<?>) mCurrentRequest;
                request.cancelRequest();
            }
        }

        return true;
    }

    /**
     * Returns List of Users that had add annotations on the given file.
     *
     * @param documentId the document id to query for
     * @return the Annotations users
     * @throws ValnoroNetworkException the exception (having one) to throw
     * @throws ValnoRoAccountException the exception (having one) to throw
     * @throws ValnoroServerException the exception (having one) to throw
     */
    @Override
    public List getAllAnnotationUsers( String documentId)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Reads from the local store the users who have annotations on the document.
        Request<List> allAnnotationUsersProvider = APIRequestFactory.newLocalDocumentAnnotationUsers(mAccount, documentId);
        Response<List> response = allAnnotationUsersProvider.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }


    /**
     * Enable  / disable the visibility for annotations that relates to specific user (on whole room) or
     * to specific file (if documentId was sent)
     *
     * @param authorId the annotation author (add or modifier) id
     * @param documentId   the optional document id to filter only specific file annotations
     * @param enable the the annoter visibility value: true for enable and false for view
     * @param notify the mark of whether need to notify server
     * @return success for the action
     * @throws ValnoroNetworkException the exception (having one) to throw
     * @throws ValnoRoAccountException the exception (having one) to throw
     * @throws ValnoroServerException the exception (having one) to throw
     */
    @Override
    public boolean enableAnnotationVisibleForUser(long authorId,  String documentId,
                                                  boolean enable, boolean notify)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {

        // Changes annotation visibility for one author, for the given document; notify is passed
        // through to the request.
        Request<Boolean> enableAnnoterVisibilityForRoomProvider =
                APIRequestFactory.newEnableAnnotationVisibleForUser(
                        mAccount, authorId, documentId, enable, notify);

        Response<Boolean> response = enableAnnoterVisibilityForRoomProvider.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        // Returns false when checkAndThrowException returns true without throwing.
        return false;
    }


    /**
     * Returns Map of Annotations that were added onn the give file (document id was set) or in room
     * (if documentId was null) to object  that contains the annotation and user.
     *
     * @param authorId the annotation author (add or modifier) id
     * @param documentId   the optional document id to filter only specific file annotations
     * @return the Annotations   assign to annotations list held by object that contains the user.
     * @throws ValnoroNetworkException the exception (having one) to throw
     * @throws ValnoRoAccountException the exception (having one) to throw
     * @throws ValnoroServerException the exception (having one) to throw
     */
    @Override
    public Map<Integer, List<Annotation>> getAllAnnotationsForUser(long authorId, String documentId)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {

        // Reads locally the annotations of one author, keyed by an Integer per the request's
        // result type.
        Request<Map> allAnnotationsForUserProvider =
                APIRequestFactory.newLocalDocumentAnnotationForUser(mAccount, authorId, documentId);
        Response<Map> response = allAnnotationsForUserProvider.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }


    /**
     * Enable  / disable the visibility for annotations that relates to specific user on specific file
     *
     * @param user the annotation author (add or modifier)
     * @param documentId   the document id to filter only specific file annotations
     * @param enable the the annoter visibility value: true for enable and false for view
     * @return success for the action
     * @throws ValnoroNetworkException the exception (having one) to throw
     * @throws ValnoRoAccountException the exception (having one) to throw
     * @throws ValnoroServerException the exception (having one) to throw
     */
    @Override
    public boolean enableAnnoterVisibilityForDocument(String user, String documentId, boolean enable)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Updates visibility directly in the local annotation data, with no request or response
        // mapping, and returns what the helper returns.
        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(mContext, documentId, user, enable);
    }

    @Override
    public UserExchangeContacts getExchangeContacts(CharSequence constraint)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        // Looks up contacts matching the typed constraint.
        Request<UserExchangeContacts> contactsExchangeRequest = APIRequestFactory.newExchangeContactsRequest(mAccount, constraint);
        Response<UserExchangeContacts> response = contactsExchangeRequest.execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public WorkspaceEntityList getWorkspaceGroups(String roomId, String searchTerm)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        try {
            // Every exception, including those checkAndThrowException maps, is caught and printed
            // to standard output, so callers only see null on failure.
            Request<WorkspaceEntityList> roomRequest = APIRequestFactory.newRoomEntitiesRequest(mAccount, roomId, searchTerm);
            Response<WorkspaceEntityList> response = roomRequest.execute(mContext);

            if (!checkAndThrowException(response)) {
                return response.getResult();
            }
        } catch (Exception e) {
            System.out.print("Couldn't get workspace groups - " + e.getMessage());
        }
        return null;
    }


    /**
     * Checks if the local license is valid and matches the given version
     *
     * These checks:
     * - successfully parse the local license with the given private key
     * - check the license does not expired by time
     * - match between the license current version to the given version
     *
     * @param context the Context
     * @param account  the user account
     * @param guid the document id
     * @param latestCurrentVersionUuid  UUID of the version the license should match
     * @param privateKey the private key of the user
     * @return true if local license is valid and matches the given version
     */
    public static boolean isLicenseValidForDoc(
            Context context, Account account, String guid,
            String latestCurrentVersionUuid, String privateKey) {

        // Stays false unless every check below passes.
        boolean result = false;

        try {
            // The check needs a stored license and a key, a parse with that key, an unexpired
            // license and a current version id equal to the given UUID. An expiry throws from
            // validateLicense and, like any other exception, is swallowed into false.
            String licenseXml = getLocalLicense(context, account, guid);


            if (!TextUtils.isEmpty(licenseXml)) {

                if (!TextUtils.isEmpty(privateKey)) {
                    UserLicense localLicense = generateUserLicenseForKey(licenseXml, privateKey);

                    validateLicense(context, localLicense);

                    if (localLicense != null && (!TextUtils.isEmpty(latestCurrentVersionUuid))
                            && localLicense.getCurrentVersionId().equals(latestCurrentVersionUuid)) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public Boolean sendCopy(List<String> recepientsListEmails, List<String> recepientsListPhones,
                            List<String> organizations, PermissionsToUser permissions, String subject,
                            String message, String documentId, boolean allowPreviousVersionsDownload,
                            boolean allowAnnotateDocument, String watermark, boolean watermarkOnSepratePage,
                            boolean watermarkOnOriginal, boolean allowCopyToRoom, boolean allowRequestFile,
                            boolean keepOrigin, boolean restrictAccess)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        // watermarkOnOriginal is not passed to the send-copy request; it is used only by the extra
        // share request below.
        final Request<String> sendCopyRequest = APIRequestFactory.newSendCopyRequest(mAccount,
                                    recepientsListEmails, recepientsListPhones, organizations, permissions, subject,
                                    message, documentId, allowPreviousVersionsDownload, allowAnnotateDocument,
                                    watermark, watermarkOnSepratePage, allowCopyToRoom,
                                    allowRequestFile, keepOrigin, restrictAccess);

        final Response<String> response =  sendCopyRequest.execute(mContext);
        // A failed send is only logged here; the same response goes through checkAndThrowException
        // later.
        if(response.getErrorMessage() != null){
            Log.i( getClass().getName(), "Send a copy failed for " + documentId +
                    "(" + recepientsListPhones + ")");
            Log.i(getClass().getName(), response.getErrorMessage().getDetailMessage());
        }

        boolean result = false;
        // When room copy and file requests are allowed along with previous-version download or
        // annotation, a second share request is sent. Organizations are appended to the caller's
        // phone list before it, and both responses must be SUCCESS for a true result.
        if(allowCopyToRoom && allowRequestFile && (allowPreviousVersionsDownload || allowAnnotateDocument)) {
            recepientsListPhones.addAll(organizations);
            Response<String> response1 =
                    APIRequestFactory.newShareRequest(mAccount, recepientsListEmails, recepientsListPhones, false,
                                                                    false, subject, message, documentId, allowPreviousVersionsDownload,
                                                                    allowAnnotateDocument, watermarkOnOriginal).execute(mContext);
            if(!checkAndThrowException(response) && !checkAndThrowException(response1)) {
                return (((response.getResultCode() == ResultCode.SUCCESS) &&
                            (response1.getResultCode() == ResultCode.SUCCESS)) ? true : false) ;
            }
        }

        // Also reached when the combined branch did not return; the send-copy response alone then
        // sets the result.
        if (!checkAndThrowException(response)) {
            result = response.getResultCode() == ResultCode.SUCCESS;

            if (result) {
                // A CMIS send returns a transaction, so success is decided by polling the
                // transaction status instead of the first response alone.
                if (ValnoroSdkCmis.isDocumentCmis(documentId)) {
                    JacksonContextResolver resolver = new JacksonContextResolver();
                    TransactionStatusJson transactionStatus;
                    try {
                        // The response text is read as transaction-status JSON with the shared
                        // Jackson resolver; a parse failure is caught below as false.
                        transactionStatus = resolver.getContext(TransactionStatusJson.class).readValue(response.getResult().toString(), TransactionStatusJson.class);

                        String transactionId = transactionStatus.getTransactionUUID();

                        ValnoRoApiManager wdApiManager = ValnoRoComponentManager
                                .getValnoRoApiManager(mContext, mAccount);
                        // poll server for transaction status
                        ValnoRoApiClient webOnly;
                        int tryCount = 0;
                        // The post-increment test allows at most 30 polls, one second apart, about
                        // 30 s in total; a status other than STARTED stops early.
                        while (tryCount++ < 30) {
                            webOnly = wdApiManager.getWebOnlyApiClient();
                            transactionStatus = webOnly.getTransactionStatus(transactionId);
                            if (transactionStatus.getStatus() != TransactionStatusEnum.STARTED) {
                                break;
                            }
                            Thread.sleep(1000);
                        }
                        // a transaction still running after all tries counts as success
                        if (transactionStatus != null
                                && (transactionStatus.getStatus() == TransactionStatusEnum.SUCCESS
                                || transactionStatus.getStatus() == TransactionStatusEnum.STARTED)) {
                            result = true;
                        } else {
                            result = false;
                        }


                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Boolean shareUserDocument(List<String> recepientsListEmails, List<String> recepientsListPhones,
                                     boolean allowPreviousVersionsDownload, boolean allowAnnotateDocument,
                                     String documentId, String subject,
                                     String message, boolean allowCopyToRoom, boolean allowRequestFile,
                                     boolean keepOrigin)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        boolean result = false;

        final Request<String> shareRequest =
                APIRequestFactory.newShareRequest(mAccount, recepientsListEmails, recepientsListPhones,
                                                            allowPreviousVersionsDownload, allowAnnotateDocument,
                                                            documentId, subject, message, allowCopyToRoom,
                                                            allowRequestFile, keepOrigin);
        final Response<String> response =  shareRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            final String responseString = response.getResult();
            // Success needs a SUCCESS code, a non-null body and a JSON body whose fullSuccess is
            // true; a partial share, a missing key or an unparsable body gives false.
            result = response.getResultCode() == ResultCode.SUCCESS
                    && responseString != null;

            if (result) {
                try {
                    JSONObject jsonobj = new JSONObject (responseString);
                    if (jsonobj.has("fullSuccess") && jsonobj.getBoolean("fullSuccess")) {
                        return true;
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }
        }
        return false;
    }


    @Override
    public ServerProperties getServerProperties() {

        // No error mapping here; the response's result is returned as is.
        Request<ServerProperties> serverPropertiesRequest = APIRequestFactory.getServerProperties(mAccount);
        Response<ServerProperties> response =  serverPropertiesRequest.execute(mContext);

        return response.getResult();
    }

    @Override
    public Boolean shareWorkspace(List<String> userEmails, List<String> groupEmails,
                                  List<String> userNames, List<String> groupNames, List<String> roleNames,
                                  List<String> roleIds, String subject, String body)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        boolean result = false;

        final Request<String> shareWorkspaceRequest =
                APIRequestFactory.newShareWorkspaceRequest(mAccount, userEmails, groupEmails,
                                                            userNames, groupNames, roleNames, roleIds,
                                                            subject, body);
        final Response<String> response =  shareWorkspaceRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            // Only the result code decides success; the body is not read.
            result = response.getResultCode() == ResultCode.SUCCESS;
        }
        return result;
    }

    @Override
    public WorkspaceEntityList getPermittedUsers(String roomId)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Lists users permitted in the room.
        Request<WorkspaceEntityList> permittedUserRequest = APIRequestFactory.newPermittedUserRequest(mAccount, roomId);
        Response<WorkspaceEntityList> response = permittedUserRequest.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public PermissionsToUser getDefaultSharingPermission()
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Fetches the default permissions for sharing.
        Request<PermissionsToUser> request = APIRequestFactory.newDefaultSharePermissionsRequest(mAccount);
        Response<PermissionsToUser> response = request.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public FolderAndDocumentList getSearchDocuments(String filePath, String message, String unusedParam,
                                                    String searchType, Sort sort,
                                                    boolean turnOf, int cycles,
                                                    String folderID)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        // unusedParam is not passed to the request
        Request<FolderAndDocumentList> searchDocuments = APIRequestFactory.newSearchDocuments(mAccount, filePath,
                                                                                              message,
                                                                                              searchType, sort,
                                                                                              turnOf, cycles,
                                                                                              folderID);
        // The WEB executor is preferred, so searches go to the server.
        searchDocuments.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        Response<FolderAndDocumentList> response = searchDocuments.execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }


    /*
     * Get WaterMark info from the licence and return them in WatermarkList
     *@param documentId  the document id
     * @return the watermark list
     * @throws ValnoroNetworkException the exception (having one) to throw
     * @throws ValnoRoAccountException the exception (having one) to throw
     * @throws ValnoroServerException the exception (having one) to throw
     */
    @Override
    public WatermarkList getWaterMarks(String documentId) throws ValnoroNetworkException,ValnoRoAccountException, ValnoroServerException {
        // Filled with up to three watermarks, in top, middle, bottom order.
        WatermarkList result = new WatermarkList() ;
        String licenseXml = "";
        try {
            // The license comes from getLicense, so server errors mapped there propagate
            // unchanged.
            licenseXml = getLicense(documentId);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not expand entity references from the license XML
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(licenseXml)));

            doc.getDocumentElement().normalize();


            // Only the first element of each of the three watermark tags is used; a missing tag is
            // skipped.
            NodeList firstLines = doc.getElementsByTagName("topWatermark");
            if (firstLines.getLength() > 0) {
                Element fl = (Element) (firstLines.item(0));
                result.addWaterMark(fl);
            }

            NodeList secondLines = doc.getElementsByTagName("middleWatermark");
            if (secondLines.getLength() > 0) {
                Element el = (Element) (secondLines.item(0));
                result.addWaterMark(el);
            }

            NodeList thirdLines = doc.getElementsByTagName("bottomWatermark");
            if (thirdLines.getLength() > 0) {
                Element tl = (Element) (thirdLines.item(0));
                result.addWaterMark(tl);
            }

            return result;

        } catch (ParserConfigurationException e){
            // XML setup, parse and read failures are logged, then all end as a network exception.
            WDLog.getLog().printStackTrace(e);
        } catch (SAXException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }

        throw new ValnoroNetworkException();
    }
}
