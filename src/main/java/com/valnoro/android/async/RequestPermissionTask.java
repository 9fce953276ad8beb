/*
 * Sends a permission request for one document or one workspace folder in the background and maps
 * the server outcome to a ResultCode. The request dialog passed in supplies the content view and
 * buttons that the BaseProgressTask overrides hand back, and getErrorMessage turns each ResultCode
 * into a string resource. Document requests send a UUID with any query part removed. Folder
 * requests send either a folder GUID or a path, plus a numeric room id or a room GUID.
 * closeUIComponent and the replaced negative-button listener both dismiss the dialog and, when
 * allowed, finish the calling activity.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestPermissionTask extends BaseProgressTask {

    /**
     * When true, closing the dialog also finishes mCallingActivity.
     */
    private boolean mAllowClose;
    private Activity mCallingActivity;
    /**
     * For DOCUMENT requests mGuid is the document UUID, and for WORKSPACE requests it is a room id
     * or room GUID; mPath is read only for WORKSPACE requests.
     */
    private String mPath, mGuid;
    private Account mAccount;
    private AlertDialog mRequestDialog;
    private PermissionType mRequestType;
    private PermissionRequestTypeExternalInterface mRequestTypeExternalInterface;
    private boolean mIsImanage;

    public RequestPermissionTask(Activity aCallingActivity, PermissionType aRequestType, String aGuid,
                                 String aPath, boolean aAllowClose, Account aAccount, AlertDialog aRequestDialog,
                                 PermissionRequestTypeExternalInterface aRequestTypeExternalInterface, boolean isImanage) {
        super();
        this.mCallingActivity = aCallingActivity;
        this.mRequestType = aRequestType;
        this.mGuid = aGuid;
        this.mPath = aPath;
        this.mAllowClose = aAllowClose;
        this.mAccount = aAccount;
        this.mRequestDialog = aRequestDialog;
        this.mRequestTypeExternalInterface = aRequestTypeExternalInterface;
        this.mIsImanage = isImanage;
    }

    public RequestPermissionTask(Activity aCallingActivity,
                                 PermissionType aRequestType, String aGuid, String aPath, boolean aAllowClose,
                                 Account aAccount, AlertDialog aRequestDialog) {
        // Defaults to a VIEW request with mIsImanage false.
        this(aCallingActivity, aRequestType, aGuid, aPath, aAllowClose, aAccount, aRequestDialog, PermissionRequestTypeExternalInterface.VIEW, false);
    }


    @Override
    protected ResultCode doInBackground(String... arg0) {
        // A task cancelled before it starts makes no API call.
        if (isCancelled()) {
            return ResultCode.CANCELLED;
        }

        ValnoRoApiManager adapter = ValnoRoComponentManager
                .getValnoRoApiManager(mCallingActivity, mAccount);

        try {

            BulkOperationResultJson result = null;
            if (mRequestType == PermissionType.DOCUMENT) {
                AddDocumentPermissionRequestJson requestJson = new AddDocumentPermissionRequestJson();
                // Drops any query suffix, so "abc?x=1" becomes "abc" before it is sent as the
                // document UUID.
                if (mGuid.contains("?")) {
                    mGuid = mGuid.substring(0, mGuid.indexOf('?'));
                }
                requestJson.setDocUUID(mGuid);
                requestJson.setRequestType(mRequestTypeExternalInterface);
                result = adapter.getWebOnlyApiClient().addDocumentPermissionRequest(requestJson, mIsImanage);

            } else {

                AddFolderPermissionRequestJson requestJson = new AddFolderPermissionRequestJson();
                PathOrFolderIdJson folderPath = new PathOrFolderIdJson();
                final String regex = "/[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}/";
                final Pattern pattern = Pattern.compile(regex);

                // A workspace request with no path cancels itself instead of sending an empty
                // folder reference.
                if (null == mPath) {
                    cancel(true);
                    return ResultCode.CANCELLED;
                }

                Matcher matcher = pattern.matcher(mPath);
                // Both the SDK flag and a full match of a slash-wrapped 8-4-4-4-12 hex GUID are
                // required before the path is treated as a folder id; anything else is sent
                // unchanged as a path.
                if (ValnoroSDKUtils.isSupportsPermissionRequest && matcher.matches()) {
                    // Strips the surrounding slashes, so "/0123abcd-...-.../" yields the bare
                    // GUID.
                    mPath = mPath.substring(1, mPath.length()-1);
                    folderPath.setFolderGuid(mPath);
                } else {
                    folderPath.setPath(mPath);
                }


                requestJson.setFolderPathOrId(folderPath);
                // A numeric mGuid such as "42" becomes room id 42; a value like "a1b2" throws
                // NumberFormatException and is sent as a room GUID instead.
                try
                {
                    requestJson.setRoomId(Integer.parseInt(mGuid));
                }
                catch(NumberFormatException e)
                {
                    requestJson.setRoomGuid(mGuid);
                }

                requestJson.setRequestType(mRequestTypeExternalInterface);
                result = adapter.getWebOnlyApiClient().addFolderPermissionRequest(requestJson, mIsImanage);
            }
            // A partial or failed bulk result falls through to NETWORK_ERROR below.
            if (result.isFullSuccess()) {
                return ResultCode.SUCCESS;
            }

        }
        catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            // Only missing-room and missing-folder errors get their own codes; every other SDK
            // error becomes NETWORK_ERROR.
            int errorCode = e.getErrorCode();
            if(errorCode==ErrorCodes.ROOM_NOT_FOUND){
                return ResultCode.ROOM_NOT_FOUND;
            }
            if(errorCode==ErrorCodes.FOLDER_NOT_FOUND){
                return ResultCode.FOLDER_NOT_FOUND;
            }

        }
        catch (IllegalArgumentException e) {}
        return ResultCode.NETWORK_ERROR;
    }

    @Override
    protected View getContentView() {
        ViewGroup contentViewGroup;
        // The dialog's message view sits inside a ScrollView on some layouts, so in that case the
        // container one level higher is used as the content view.
        ViewGroup view = (ViewGroup) mRequestDialog.findViewById(android.R.id.message).getParent();

        if (view instanceof ScrollView)
            contentViewGroup = (ViewGroup) mRequestDialog.findViewById(android.R.id.message).getParent().getParent();
        else
            contentViewGroup = view;

        return contentViewGroup;
    }

    @Override
    protected Button getNegetiveButton() {

        return mRequestDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected Button getPositiveButton() {
        return mRequestDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected int getErrorMessage(ResultCode result) {
        // -1 marks that no error message applies.
        if (result == ResultCode.SUCCESS){
            return -1;
        }
        switch (result){
            case FOLDER_NOT_FOUND:
                // The server reports a missing document as FOLDER_NOT_FOUND too, so the message
                // depends on the request type.
                if(mRequestType == PermissionType.DOCUMENT){
                    return R.string.file_not_exist_error;
                }
                else{
                    return R.string.folder_not_found;
                }
            case ROOM_NOT_FOUND:
                return R.string.folder_not_found;
            default:
                break;
        }
        return R.string.request_permission_error_default;
    }

    @Override
    protected void closeUIComponent() {
        // The dialog is dismissed first; the activity is finished only when mAllowClose is set.
        mRequestDialog.dismiss();
        if (mAllowClose) {
            mCallingActivity.finish();
        }
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        return mCallingActivity.getLayoutInflater();
    }

    @Override
    protected void resetNegativeOnClickListenet() {
        // Replaces the dialog's negative-button handler so cancelling follows the same close rules
        // as closeUIComponent.
        mRequestDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAllowClose) {
                    mCallingActivity.finish();
                }
                mRequestDialog.dismiss();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.valnoro.android.async.BaseProgressTask#getLoadingMessage()
     */
    @Override
    protected int getLoadingMessage() {
        return R.string.document_no_view_permission_request_loading_message;
    }

    /* (non-Javadoc)
     * @see com.valnoro.android.async.BaseProgressTask#getSuccessMessage()
     */
    @Override
    protected int getSuccessMessage() {
        return R.string.document_no_view_permission_request_sent;
    }

    public enum PermissionType {
        DOCUMENT, WORKSPACE;
    }
}
