/*
 * Reads the request group and chosen requests from the intent, shows the item name and requester
 * list, and sends one deny call on a background thread when the user confirms. The deny button
 * stays disabled while the call runs and is enabled again on failure; on success the activity
 * returns RESULT_OK and closes. Files go through the document request call, folders and workspaces
 * through the folder call, where a workspace sends only its room. The deny counts as done only
 * when the server reports full success.
 */
package com.valnoro.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.PermissionRequestsListAdapter;
import com.valnoro.android.adapter.PermissionRequestsListAdapter.SinglePermissionRequest;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Denies the permission requests of one document, folder or workspace, with an optional message
 * to the requesters. Started from the permission requests list with the request group
 * ("permission_request") and the chosen requests ("permission_request_selected", else all).
 */
public class DenyPermissionRequestActivity extends AbstractBaseRoboSherlockFragmentActivity {

    private PermissionRequestsListAdapter.PermissionRequestData mRequestData;
    private List<SinglePermissionRequest> mRequests;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deny_permission_request_activity);
        setTitle(R.string.deny_request_button);
        // The intent must carry extras, since getExtras() returns null otherwise and this line
        // would throw.
        mRequestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, (BaseJson) getIntent().getExtras().get("permission_request"));
        mRequests = (ArrayList<SinglePermissionRequest>) getIntent().getExtras().get("permission_request_selected");
        // No selection, or an empty one, means every request in the group is denied.
        if (mRequests == null || mRequests.isEmpty())
            mRequests = mRequestData.getPermissionRequestList();
        StringBuilder requesters = new StringBuilder();
        // Requesters are joined one per line, with no line break before the first.
        for (SinglePermissionRequest request : mRequests)
            requesters.append(requesters.length() > 0 ? "\n" : "").append(request.getRequester());
        ((TextView) findViewById(R.id.deny_request_item)).setText(mRequestData.getName());
        ((TextView) findViewById(R.id.deny_request_requesters)).setText(requesters);
        findViewById(R.id.deny_request_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.deny_request_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button at once keeps a second tap from sending the deny twice.
                v.setEnabled(false);
                deny(((EditText) findViewById(R.id.deny_request_message)).getText().toString());
            }
        });
    }

    private void deny(final String message) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<>();
                    // Each chosen request becomes a requester address with its request type for
                    // the server.
                    for (SinglePermissionRequest request : mRequests) {
                        PermissionRequestUserAndTypeJson requester = new PermissionRequestUserAndTypeJson();
                        requester.setRequesterAddress(request.getRequester());
                        requester.setRequestType(request.getRequestType());
                        requesters.add(requester);
                    }
                    // A blank message is sent as null rather than as an empty string.
                    String text = TextUtils.isEmpty(message) ? null : message;
                    // The call uses the web-only client of the current account.
                    ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager(DenyPermissionRequestActivity.this, getValnoRoAPIClient().getAccount()).getWebOnlyApiClient();
                    BulkOperationResultJson result;
                    if (mRequestData.getIsFile()) {
                        ResolveActionForDocumentPermissionRequestJson req = new ResolveActionForDocumentPermissionRequestJson();
                        req.setAction(PermissionRequestAdminAction.DENY);
                        req.setApproveByAddingAsDirectUsers(false);
                        // The approval fields and the online-view template are filled even though
                        // the action is DENY.
                        req.setApproveBySendCopy(true);
                        req.setDocUUID(mRequestData.getGuid());
                        req.setMessageToSend(text);
                        req.setSendEmail(true);
                        req.setSetNeverExpires(false);
                        req.setRequesters(requesters);
                        PermissionsTemplateRequestJson template = new PermissionsTemplateRequestJson();
                        template.setTemplateName(PermissionTemplateNameRequest.ONLINE_VIEW);
                        req.setPermissionTemplateToBeApprovedBy(template);
                        result = client.resolveActionForDocumentPermissionRequest(req);
                    } else {
                        ResolveActionForFolderPermissionRequestJson req = new ResolveActionForFolderPermissionRequestJson();
                        req.setAction(PermissionRequestAdminAction.DENY);
                        req.setRequesters(requesters);
                        req.setMessageToSend(text);
                        req.setSendEmail(true);
                        try {
                            // The room id is sent as a number when it parses, e.g. "42" becomes
                            // 42, and otherwise as a room guid.
                            req.setRoomId(Integer.parseInt(mRequestData.getRoomId()));
                        } catch (NumberFormatException e) {
                            req.setRoomGuid(mRequestData.getRoomId());
                        }
                        // Workspaces send only the room; folders add their own id or guid by the
                        // same number-or-guid rule.
                        if (!mRequestData.getIsWS()) {
                            try {
                                req.setFolderId(Integer.parseInt(mRequestData.getGuid()));
                            } catch (NumberFormatException e) {
                                req.setFolderGuid(mRequestData.getGuid());
                            }
                        }
                        result = client.resolveActionForFolderPermissionRequest(req);
                    }
                    // A null result or partial success both count as failure.
                    return result != null && result.getSuccess() == SuccessLevel.FULL;
                } catch (Exception e) {
                    // Any exception, including a network failure, is logged and reported as
                    // failure, so the button becomes usable again.
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean denied) {
                // A toast reports the outcome either way before the result is handled.
                Toast.makeText(DenyPermissionRequestActivity.this, denied ? R.string.deny_request_done : R.string.permission_denial_failed, Toast.LENGTH_LONG).show();
                if (denied) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    findViewById(R.id.deny_request_deny).setEnabled(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void refreshContent() {
    }
}
