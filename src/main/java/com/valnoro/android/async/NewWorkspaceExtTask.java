/*
 * Background task that creates a workspace backed by an external repository from a path, login
 * credentials, an optional domain and a repository uuid, and turns the outcome into a ResultCode.
 * doInBackground creates the room through the web-only client, then asks the synced cache client
 * for the new room's info and records recent usage, ignoring any failure of those two follow-ups.
 * On success, onPostExecute closes the screen itself, setting RESULT_OK with the workspace name as
 * the title extra before finishing the activity. Other results go to the BaseProgressTask
 * handling, with texts from getErrorMessage. The negative button is hidden from construction until
 * the task finishes.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.RoomJson;

import java.lang.ref.WeakReference;

public class NewWorkspaceExtTask extends BaseProgressTask
{
    private WeakReference<Activity> mWeakAct;
    private Account mAccount;
    private String mWkName;
    private String mWkDesc;
    private String mPath;
    private String mPass;
    private String mDomain;
    private String mUserName;
    /**
     * Set on success by onPostExecute or getSuccessMessage; closeUIComponent reports RESULT_OK
     * only when it is true and otherwise finishes the activity without a result.
     */
    private boolean mWasSuccess = false;
    private Button mNegButton;
    private Button mPosButton;
    private String mUuid;

    public NewWorkspaceExtTask(Activity activity, Account account, String path, String domain, String wkDesc, String wkName, String userName, String pass, Button negButton, Button posButton, String uuid)
    {
        super();
        mWeakAct = new WeakReference<Activity>(activity);
        mAccount = account;
        mPath = path;
        mDomain = domain;
        mWkDesc = wkDesc;
        mWkName = wkName;
        mUserName = userName;
        mPass = pass;
        mNegButton = negButton;
        mPosButton = posButton;
        // Hidden while the request runs and shown again at the start of onPostExecute, whatever
        // the result.
        mNegButton.setVisibility(View.GONE);
        mUuid = uuid;
    }

    @Override
    protected ResultCode doInBackground(String... params)
    {
        // If the activity is gone, NETWORK_ERROR is returned without any request.
        if (mWeakAct.get() == null)
        {
            return ResultCode.NETWORK_ERROR;
        }
        // get api manager
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mWeakAct.get(), mAccount);
        // prepare create room json
        CreateTransientWorkspaceJson createTransientWorkspaceJson = new CreateTransientWorkspaceJson();
        createTransientWorkspaceJson.setName(mWkName);
        createTransientWorkspaceJson.setDescription(mWkDesc);
        createTransientWorkspaceJson.setPath(mPath);
        createTransientWorkspaceJson.setUserName(mUserName);
        createTransientWorkspaceJson.setPassword(mPass);
        createTransientWorkspaceJson.setExternalRepositoryGuid(mUuid);
        // The domain is sent only when given; the other fields are set even when they are null.
        if(mDomain != null){
            createTransientWorkspaceJson.setDomain(mDomain);
        }

        // room created
        RoomJson roomJson = null;
        try
        {
            // create room
            roomJson = valnoRoApiManager.getWebOnlyApiClient().createRoom(createTransientWorkspaceJson);
            // fetch info of the newly created room into the cache
            if(roomJson != null && roomJson.getId() != null)
            {
                try
                {
                    // A failure to load the room info is only logged; the room already exists, so
                    // the task still succeeds.
                    valnoRoApiManager.getSyncedCacheApiClient().getWorkspaceInfo(roomJson.getId());
                }
                catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
        catch (ValnoroSDKException e)
        {
            WDLog.getLog().printStackTrace(e);
            // Only these five codes get their own results; any other SDK code falls through with
            // roomJson still null and ends as NETWORK_ERROR at the final return.
            if (e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST)
            {
                return ResultCode.ROOM_NAME_ALREADY_EXISTS;
            }
            else if(e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN)
            {
                return ResultCode.ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN;
            }
            else if (e.getErrorCode() == ErrorCodes.INVALID_PARAMETER)
            {
                return ResultCode.INVALID_WORKSPACE_NAME;
            }
            else if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH)
            {
                // An invalid repository path is reported as UNRECOGNIZED_SUBDOMAIN, which
                // getErrorMessage maps to the invalid path text.
                return ResultCode.UNRECOGNIZED_SUBDOMAIN;
            }
            else if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED){
            	return ResultCode.CREDS_ERROR;
            }

        }
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
            return ResultCode.NETWORK_ERROR;
        }

        if(roomJson != null){
            try{
                // Any error from usage tracking is swallowed, so it cannot turn a created room
                // into a failure.
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, roomJson.getId(), null, null);
            }catch(Exception e){}

        }

        // A null room from createRoom without an exception is also treated as a network error.
        return  roomJson != null? ResultCode.SUCCESS: ResultCode.NETWORK_ERROR;
    }

    @Override
    protected void onPostExecute(ResultCode result)
    {
        mNegButton.setVisibility(View.VISIBLE);
        // getErrorMessage returning -1 is the success test; in that case the base onPostExecute is
        // not called and closeUIComponent runs here directly.
        if(getErrorMessage(result) == -1)
        {
            mWasSuccess = true;
            closeUIComponent();
        }
        else
        {
            super.onPostExecute(result);
        }
    }

    @Override
    protected int getSuccessMessage()
    {
        // Also marks success, so that a later closeUIComponent call reports RESULT_OK.
        mWasSuccess = true;
        return R.string.new_workspace_success_message;
    }

    @Override
    protected int getLoadingMessage()
    {
        return R.string.new_workspace_progress_message;
    }

    @Override
    protected int getErrorMessage(ResultCode result)
    {
        if (result == ResultCode.SUCCESS)
        {
            return -1;
        }

        switch(result)
        {
            case ROOM_NAME_ALREADY_EXISTS: {
                return R.string.new_workspace_error_name_already_exists_message;
            }
            case ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN: {
                return R.string.new_workspace_error_name_already_exists_in_recycle_bin_message;
            }
            case INVALID_WORKSPACE_NAME:{
                return R.string.new_workspace_error_invalid_name;
            }
            case CREDS_ERROR:{
            	return R.string.invalid_login_credentials;
            }
            case UNRECOGNIZED_SUBDOMAIN:{
                return R.string.invalid_path;
            }
            default:{
                return R.string.communication_error;
            }
        }
    }


    @Override
    protected void closeUIComponent()
    {
        Activity activity = mWeakAct.get();
        if(activity != null)
        {
            Intent returnIntent = new Intent();
            // The title extra is always built but reaches the caller only with RESULT_OK; on
            // failure finish() runs with no result set.
            returnIntent.putExtra("title", mWkName);
            if (mWasSuccess)
            {
                activity.setResult(Activity.RESULT_OK, returnIntent);
            }
            activity.finish();
        }
    }

    @Override
    protected View getContentView()
    {
        Activity act = mWeakAct.get();
        if(act != null)
        {
            return act.findViewById(R.id.newWorkspaceExtContent);
        }
        return null;
    }

    @Override
    protected LayoutInflater getLayoutInflater()
    {
        Activity act = mWeakAct.get();
        if(act != null)
        {
            return act.getLayoutInflater();
        }
        return null;
    }

    @Override
    protected void resetNegativeOnClickListenet()
    {
        final Activity act = mWeakAct.get();
        if(act != null && mNegButton != null)
        {
            mNegButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancelling finishes the activity without setting a result.
                    act.finish();
                }
            });
        }
    }

    @Override
    protected Button getNegetiveButton()
    {
        return mNegButton;
    }
    @Override
    protected Button getPositiveButton()
    {
        return mPosButton;
    }
}
