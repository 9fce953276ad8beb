/*
 * Declares the operations a client offers against the document server for one account. These cover
 * exchange and search listings, document, room and user details, sharing, PDF download and
 * opening, licenses and keys, annotations, watermarks and activity logging. Results come back as
 * model types, and some calls take what others return. For example, the FolderOrDocument from
 * getDocumentDetails fits getDocumentReader and getPDFReader, which pair it with a
 * DocumentVersionJson. A few methods declare no checked exceptions, and others add XML, IO,
 * security or conversion exceptions to the usual three.
 */
package com.valnoro.android.watchdoxapi;

import android.accounts.Account;
import android.net.Uri;

import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoRoConversionErrorException;
import com.valnoro.android.exceptions.ValnoRoConversionNotCompletedException;
import com.valnoro.android.exceptions.ValnoRoDocumentLoadException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.CreateActivityLogRecord;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.ItemList;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.Room;
import com.valnoro.android.model.ServerProperties;
import com.valnoro.android.model.UserExchangeContacts;
import com.valnoro.android.model.UserLicense;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.pdf.reader.PDFFileReader;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Calls against the document server for one account. Most methods declare the three ValnoRo
 * checked exceptions for network, server and account failures, so every caller has to handle all
 * three.
 */
public interface ValnoRoAPIClient {

    /**
     * The filter parameter of getExchangeDocuments is a plain String. These values are offered as
     * constants, but the parameter type does not restrict callers to them.
     */
    public static class ExchangeFilter {
        // Constant holder for the supported exchange filters.
        public final static String INBOX = "SHARED_WITH_ME";
        public final static String OUTBOX = "SHARED_BY_ME";
    }

    /**
     * Declares no checked exceptions and returns a boolean, so callers learn the outcome from the
     * return value, not from a throw.
     */
    public boolean cancel();

    /**
     * Keys the result by Integer, with a list of annotations per key. getAllAnnotationsForUser
     * returns the same map shape for one user id.
     */
    public Map<Integer, List<Annotation>> getLocalAnnotations(String docId) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    /**
     * Shorter form of the overload below, without the noFolders and noDocuments flags.
     */
    public FolderAndDocumentList getExchangeDocuments(String filter,
                                                      Sort sort, int pageNumber) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    public FolderAndDocumentList getExchangeDocuments(String filter, Sort sort, int pageNumber,
                                                      boolean noFolders, boolean noDocuments) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    /**
     * The Sort argument carries both the server field and the direction, which its getField and
     * getAscending return as strings. isSortAllDocuments is a separate flag next to it.
     */
    public FolderAndDocumentList getSearchDocuments(String q,
                                                    String type, String authorMail, String sherlockFileType, Sort sort,
                                                    boolean isSortAllDocuments, int pageCount, String requestNewSearchUUID)
            throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    /**
     * One-argument form of the overload below, which adds an ignoreCache flag. getRoomDetails
     * takes the same flag.
     */
    public FolderOrDocument getDocumentDetails(String guid) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    public FolderOrDocument getDocumentDetails(String guid, boolean ignoreCache) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    /**
     * Takes a CharSequence rather than a String, so any text sequence can be passed without
     * converting it first.
     */
    public UserExchangeContacts getExchangeContacts(CharSequence searchTerm) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException;

    /**
     * Recipients arrive as three lists, for To, Cc and Bcc, while the documents arrive as one
     * String guids. Permission choices come both as a PermissionsToUser and as separate boolean
     * flags. The boxed Boolean return type allows null as well as true and false.
     */
    public Boolean sendCopy(List<String> emailsTo, List<String> emailsCc,
                            List<String> emailsBCc, PermissionsToUser permissions, String guids,
                            String displayName, String displayMessage, boolean bNotifyRecipients,
                            boolean isCopyAllowed, String priorityMode, boolean isPrintingAllowed,
                            boolean isResharingAllowed, boolean isWsCreationAllowed,
                            boolean isCommentingAllowed, boolean createNewDocument, boolean isPDF)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Each role has its own list of entries, next to si and emailStringArray, and every argument
     * is passed positionally, so the list order in a call matters.
     */
    public Boolean shareWorkspace(List<String> si, List<String> emailStringArray, List<String> administrators, List<String> viewers, List<String> editors, List<String> commenters, String workspaceName, String message) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * @param item           document item to download the pdf for
     * @param currentVersion
     * @param params         - keys from Consts.PDFReadParams
     * @throws ValnoRoDocumentLoadException
     */
    File getDocumentReader(FolderOrDocument item, DocumentVersionJson currentVersion,
                           Map<Consts.PDFReadParams, Object> params) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException, ValnoRoDocumentLoadException;


    /**
     * Declares only ValnoRoDocumentLoadException, so no checked network, server or account
     * exception can escape this method.
     */
    void getEncryptedPdf(String guid,
                         DocumentVersionJson currentVersion, File destinationFile, UserLicense userLicense, String comment) throws ValnoRoDocumentLoadException;

    /**
     * The only method here that also declares ValnoroSDKException and both conversion exceptions,
     * so callers must handle a conversion that failed or has not finished.
     */
    PDFFileReader getPDFReader(
            FolderOrDocument item,
            DocumentVersionJson version,
            Map<Consts.PDFReadParams, Object> params, UserDataJson userData) throws ValnoroNetworkException,
            ValnoroServerException, ValnoroSDKException, ValnoRoAccountException, ValnoRoDocumentLoadException, ValnoRoConversionNotCompletedException, ValnoRoConversionErrorException;

    /**
     * Unlike the four-argument overload, declares no checked exceptions and takes only an int
     * version.
     */
    PDFFileReader getPDFReader(int docVersion)
            ;

    /**
     * Besides the ValnoRo exceptions, this declares IO, XPath, SAX and security exceptions, so
     * XML and crypto failures reach the caller unwrapped.
     */
    public boolean isPinRequired(String espName)
            throws ValnoroServerException, ValnoRoAccountException,
            IOException, ValnoroNetworkException, XPathExpressionException,
            SAXException, GeneralSecurityException;

    /**
     * The action is a CreateActivityLogRecord.LogActionType enum value, not a string, so only its
     * declared constants can be passed.
     */
    public boolean logDocumentAction(String guid, CreateActivityLogRecord.LogActionType action) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * No-argument form; the overload below takes a password and orgId.
     */
    String getPrivateKey() throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    String getPrivateKey(String password, String orgId) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Adds IOException to the three usual ValnoRo exceptions.
     */
    public String getLicense(String doc) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException, IOException;


    public PermissionsToUser getDefaultSharingPermission() throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    Room getRoomDetails(String guid, boolean ignoreCache) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Like getServerProperties and getAccount, declares no checked exceptions.
     */
    void refreshAccount();

    ServerProperties getServerProperties();

    WorkspaceEntityList getPermittedUsers(String guid) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    WorkspaceEntityList getWorkspaceGroups(String guid, String s) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Declares only the XML, IO and security exceptions, none of the ValnoRo ones.
     */
    UserLicense generateUserLicense(String user, String password) throws XPathExpressionException, IOException, SAXException, GeneralSecurityException;

    Account getAccount();

    /**
     * Identifies the user by a long GDSUserId, the same id type that
     * enableAnnotationVisibleForUser takes.
     */
    Map<Integer, List<Annotation>> getAllAnnotationsForUser(long GDSUserId, String docId) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Identifies the user by email here, while enableAnnotationVisibleForUser below uses the
     * numeric GDSUserId plus an isExternal flag.
     */
    boolean enableAnnoterVisibilityForDocument(String docId, String userEmail, boolean isVisible) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    boolean enableAnnotationVisibleForUser(long GDSUserId, String docId, boolean isVisible, boolean isExternal) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Returns a raw List, so the compiler does not check the element type and callers must cast
     * each element.
     */
    List getAllAnnotationUsers(String docId) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    WatermarkList getWaterMarks(String id) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    /**
     * Cc recipients appear twice: as the emailsCC list and as the ccList String.
     */
    Boolean shareUserDocument(List<String> users, List<String> emailsCC, boolean isCopyAllowed, boolean isReshareAllowed, String name, String ccList, String shareMessage, boolean isPrintAllowed, boolean isCommentAllowed, boolean isEditingAllowed) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Returns a long rather than a File, unlike getDocumentReader.
     */
    long startDownloadOriginalDocument(FolderOrDocument movedFile, String destinationFilePath, String guid, boolean isRootEntity) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * The only method here that takes an android Uri instead of ids or model objects.
     */
    ItemList getGuidListDetails(Uri contentUri) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;
}
