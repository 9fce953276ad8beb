/*
 * Background task that creates a regular workspace with a name, description and administrators,
 * and turns the outcome into a ResultCode. doInBackground checks the name for special characters
 * and adds the current user's email to the administrators. It applies the personal-workspace,
 * force-PIN and read-confirmation options only according to whether ServerDependentValues has a
 * value for each, then creates the room through the synced cache client. Read confirmation is set
 * by a second call through the web-only client after the room exists. On success, onPostExecute
 * closes the screen itself with RESULT_OK and the name as the title extra; other results go to the
 * BaseProgressTask handling, with texts from getErrorMessage.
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
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateRoomJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.RoomJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewWorkspaceTask extends BaseProgressTask
{
    private WeakReference<Activity> mWeakAct;
    private Account mAccount;
    private String mWkName;
    private String mWkDesc;
    private String mUserEmail;
    private List<String> mAdmins;
    private boolean readConfirmation = false;
    /**
     * Set on success by onPostExecute or getSuccessMessage; closeUIComponent sets RESULT_OK only
     * when it is true.
     */
    private boolean mWasSuccess = false;
    private Button mNegButton;
    private Button mPosButton;
    private boolean mReadAckRequired;
    private boolean mForcePin;

    public NewWorkspaceTask(Activity activity,
                            Account account,
                            List<String> admins,
                            String wkDesc,
                            String wkName,
                            String userEmail,
                            final Button negButton,
                            final Button posButton,
                            boolean readAckRequired,
                            boolean isForcePin)
    {
        super();
        mWeakAct = new WeakReference<Activity>(activity);
        mAccount = account;
        mAdmins = admins;
        mWkDesc = wkDesc;
        mWkName = wkName;
        mUserEmail = userEmail;
        mNegButton = negButton;
        mPosButton = posButton;
        mReadAckRequired = readAckRequired;
        mForcePin = isForcePin;
    }
    
    @Override
    protected ResultCode doInBackground(String... params)
    {
        // If the activity is gone, NETWORK_ERROR is returned without any request.
        if(mWeakAct.get() == null)
        {
            return ResultCode.NETWORK_ERROR;
        }

        // Checked before any request, so a name with special characters never reaches the server.
        if(ValnoroUtils.nameContainsSpecialCharacters(mWkName)){
            return ResultCode.INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS;
        }

        // get api manager
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mWeakAct.get(), mAccount);
        // prepare create room json
        CreateRoomJson createRoomJson = new CreateRoomJson();

        // A null list is replaced by a new one; a list passed in is changed in place, so the
        // caller's list also gains the user's email.
        if (mAdmins == null)
        {
            mAdmins = new ArrayList<String>();
        }

        // The creating user is added without checking whether the email is already in the list.
        mAdmins.add(mUserEmail);
        createRoomJson.setAdministrators(mAdmins);

        createRoomJson.setDescription(mWkDesc);

        createRoomJson.setName(mWkName);

        // Without a PERMISSION_TEMPLATES value from the server, the personal-workspace field is
        // set to null.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) == null){
            createRoomJson.setPersonalWorkspace(null);
        }
        
        // room created
        RoomJson roomJson = null;
        try
        {
            // Force PIN is sent only when the server reports the feature and the user chose it;
            // otherwise the field keeps its default.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null) {
                if (mForcePin) {
                    createRoomJson.setForcePin(true);
                }
            }
            // create room
            roomJson = valnoRoApiManager.getSyncedCacheApiClient().createRoom(createRoomJson);

            // check if read confirmation is needed
            if(ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) != null){
                if(mReadAckRequired){
                    FolderReadConfirmationEditJson folderReadConfirmationJson = new FolderReadConfirmationEditJson();
                    folderReadConfirmationJson.setRoomUuid(roomJson.getUuid());
                    folderReadConfirmationJson.setReadConfirmationRequired(true);
                    // Runs only after createRoom has returned and uses the new room's uuid; an SDK
                    // error here goes to the same mapping as a creation error, although the room
                    // has already been made.
                    valnoRoApiManager.getWebOnlyApiClient().foldersReadConfirmationEdit(folderReadConfirmationJson);
                }
            }


        } 
        catch (ValnoroSDKException e)
        {
            WDLog.getLog().printStackTrace(e);
            // Three codes get their own results; any other SDK code falls through to the checks
            // after the catch blocks, where the outcome depends on whether roomJson was already
            // set.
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
        }   
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
            // A non-SDK exception raised after the room was created, such as one from the
            // read-confirmation call, is only logged, and the task goes on to succeed.
            if (roomJson == null)
            {
                return ResultCode.NETWORK_ERROR;
            }
        }


        if(roomJson != null){
            try{
                // Any error from usage tracking is swallowed, so it cannot turn a created room
                // into a failure.
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, roomJson.getId(), null, null);
            }catch(Exception e){}

        }

        return  roomJson != null? ResultCode.SUCCESS: ResultCode.NETWORK_ERROR;
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        // A -1 from getErrorMessage means success; the base onPostExecute is then skipped and the
        // screen is closed directly.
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
            // The result returned by the special-character check at the start of doInBackground.
            case INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS:{
                return R.string.workspace_name_error_invalid_characters;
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
            returnIntent.putExtra("title", mWkName);
            // The title extra reaches the caller only with RESULT_OK; on failure the activity
            // finishes with no result set.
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
            return act.findViewById(R.id.newWorkspaceContent);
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
                public void onClick(View v) {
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
