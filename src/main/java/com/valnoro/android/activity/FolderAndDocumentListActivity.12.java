package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.async.DocumentLoader;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,AbsListView.OnScrollListener,GDStateListener, WifiReceiver.WifiStateReceiverListener {

    private Context mContext;
    private String mWorkspace;
    private FolderAndDocumentListAdapter mAdapter;
    private boolean mFolderMarkedForOffline;

    /**
     * Each check below returns false as soon as it fails, so an item is editable only when all
     * four pass.
     */
    private static boolean canEditWithSmartOffice(final Account account,
                                                        UserDataJson mUserDetails,
                                                        FolderOrDocument row,
                                                        WorkspaceInfoJson workspaceInfo,
                                                        ValnoRoApiManager valnoRo,
                                                        ValnoroUtils.ORG_POLICY_TEST_RESULT orgPolicyResult) {
        // The row must be a WDFile or this cast throws ClassCastException. A null or empty online
        // editor URL rules out editing.
        if (TextUtils.isEmpty(((WDFile) row).getOnlineEditorUrl())) {
            return false;
        }
        if (orgPolicyResult != ValnoroUtils.ORG_POLICY_TEST_RESULT.OK) {
            return false;
        }
        if (!DocumentLoader.canEditWithSmartOffice(valnoRo, mUserDetails, row, workspaceInfo, account)) {
            return false;
        }
        if (ValnoroUtils.isLockedBy(row,account,false)){
            return  false;
        }
        return true;
    }

    /**
     * Returns false whenever the item is offline. Folders also need PERMISSION_TO_ALL_SUB_ITEMS to
     * be present in the server values.
     */
    private static boolean isPermissionsActionAllowed(boolean isFolder, boolean onlineOper, String effectivePermission) {

        if (!onlineOper) {
            return false;
        }

        String PermissionToAllSubItems = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);
        if (isFolder && (PermissionToAllSubItems == null)) {
            return false;
        }
        String permissionWithInherit = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
        // This is a substring match, so any permission string that contains EDIT_PERMISSIONS
        // qualifies. effectivePermission must not be null once this line is reached.
        if ((effectivePermission.contains("EDIT_PERMISSIONS")) && (permissionWithInherit != null)) {
            return true;
        }
        String groupPermission = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
        if ((groupPermission != null) && (effectivePermission.contains("GROUP_MANAGER"))) {
            return true;
        }
        return false;
    }

    private static boolean isActionAllowed(Context context,
                                           Account account,
                                           UserDataJson mUserDetails,
                                           String sessionToken,
                                           List<FolderOrDocument> mFolderOrDocumentList,
                                           ItemActionType actionType,
                                           Map<String, WorkspaceInfoJson> mWorkspaceInfoMap,
                                           Map<String, WDFolder> WDFolderMap) {
        // Delegates with mFolderMarkedForOffline set to false.
        return isActionAllowed(context,account,mUserDetails,sessionToken,mFolderOrDocumentList,actionType, mWorkspaceInfoMap, WDFolderMap, false);
    }

    private static boolean isActionAllowed(Context context,
                                           Account account,
                                           UserDataJson mUserDetails,
                                           String sessionToken,
                                           List<FolderOrDocument> mFolderOrDocumentList,
                                           ItemActionType actionType,
                                           Map<String, WorkspaceInfoJson> mWorkspaceInfoMap,
                                           Map<String, WDFolder> WDFolderMap,
                                           Boolean mFolderMarkedForOffline) {

        // Every item must allow the action: the first refusal returns false. An empty list returns
        // true.
        for (int i = 0; i < mFolderOrDocumentList.size(); i++) {
            FolderOrDocument row = mFolderOrDocumentList.get(i);
            WorkspaceInfoJson workspaceInfo = mWorkspaceInfoMap.get(row.getRoom());
            // Parent folders are keyed as room + "//" + parentFolderId, for example "r1//42". A
            // missing workspace or folder entry is passed on as null.
            WDFolder parentFolder = WDFolderMap.get(row.getRoom() + "//" + row.getParentFolderId());
            if (!isActionAllowed(context, account, mUserDetails, sessionToken, row, actionType, workspaceInfo, parentFolder,mFolderMarkedForOffline)) {
                return false;
            }
        }

        return true;
    }

    public boolean prepareRowDialog(FolderOrDocument rowField, final Dialog dialog) {
        List<FolderOrDocument> mFolderOrDocumentList = new ArrayList<>();
        // With nothing selected, only the tapped row is used. Otherwise only the selected rows are
        // used, and rowField joins the list only if it is one of them.
        List<Integer> selectedItems = mAdapter.getSelectedItems();
        if (selectedItems.size() == 0) {
            mFolderOrDocumentList.add(rowField);
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                mFolderOrDocumentList.add((FolderOrDocument) mAdapter.getItem(selectedItems.get(i)));
            }
        }
        // These tri-state fields are cleared before every dialog, so no state is carried over from
        // the previous menu.
        mSave_or_Remove_AllSelected = null;
        mAdd_or_Remove_FromFavoriteAllSelected = null;
        mLock_or_Unlock_AllSelectedFiles = null;
        return prepareRowDialog(mContext, getAccount(), mUserDetails, mFolderOrDocumentList, rowField, dialog, mContextMenuClickListener, mWorkspace,mFolderMarkedForOffline);
    }


    public static boolean prepareRowDialog(Context context,
                                                 Account account,
                                                 UserDataJson mUserDetails,
                                                 List<FolderOrDocument> mFolderOrDocumentList,
                                                 FolderOrDocument rowField,
                                                 final Dialog dialog,
                                                 View.OnClickListener contextMenuClickListener,
                                                 String mWorkspace,
                                                 Boolean mFolderMarkedForOffline) {
        return prepareRowDialog(context,account,mUserDetails,mFolderOrDocumentList,rowField,dialog,contextMenuClickListener,mWorkspace,mFolderMarkedForOffline,false);
    }

    private View.OnClickListener mContextMenuClickListener;

    /**
     * null means not decided yet. These fields are reset in prepareRowDialog each time a row
     * dialog is prepared.
     */
    private Boolean mLock_or_Unlock_AllSelectedFiles;
    private Boolean mSave_or_Remove_AllSelected;
    private Boolean mAdd_or_Remove_FromFavoriteAllSelected;

}
