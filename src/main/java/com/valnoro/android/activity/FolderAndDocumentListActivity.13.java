package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
		AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    public static final int EXPORT_GOOD_MAIL = 205;

    /**
     * Fills the per-item actions dialog for one or more selected items. Every button gets
     * selectedFile as its tag and the shared onClickListener, and each action is then hidden
     * unless isActionAllowed permits its ItemActionType for elements. The dialog is used from
     * FolderAndDocumentListActivity, HomePageActivity and SharedWithMeListActivity, and the
     * switches call back into whichever of these the context is. elements must not be empty, since
     * the single-item branch reads elements.get(0). Returns true when any button named in the
     * final check is visible.
     */
    public static boolean prepareRowDialog(final Context context, final Account account, final UserDataJson data,
                                           final List<FolderOrDocument> elements, final FolderOrDocument selectedFile, final Dialog dialog,
                                           final View.OnClickListener onClickListener, final String origin, Boolean disableSaveOffline, final Boolean disableAllPossibleActions) {

        final LinearLayout saveOfflineRowButton = (LinearLayout) dialog.findViewById(R.id.save_offline_fod_row_menu_button);
        final SwitchCompat saveOfflineRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.save_offline_fod_row_menu_button_switch);
        final LinearLayout commentsRowButton = (LinearLayout) dialog.findViewById(R.id.comments_row_menu_button);
        final LinearLayout sendCopyRowButton = (LinearLayout) dialog.findViewById(R.id.send_copy_fod_row_menu_button);
        final LinearLayout addRecipientsRowButton = (LinearLayout) dialog.findViewById(R.id.add_recipients_fod_row_menu_button);
        final LinearLayout shareRowButton = (LinearLayout) dialog.findViewById(R.id.share_fod_row_menu_button);
        final LinearLayout shareLinkRowButton = (LinearLayout) dialog.findViewById(R.id.share_link_fod_row_menu_button);
        final LinearLayout editSmartOfficeRowButton = (LinearLayout) dialog.findViewById(R.id.edit_smartoffice_row_menu_button);
        final LinearLayout viewSmartOfficeRowButton = (LinearLayout) dialog.findViewById(R.id.view_smartoffice_row_menu_button);
        final LinearLayout openWithRowButton = (LinearLayout) dialog.findViewById(R.id.open_with_row_menu_button);
        final LinearLayout exportGoodMailRowButton = (LinearLayout) dialog.findViewById(R.id.export_good_mail_row_menu_button);
        final LinearLayout permissionsRowButton = (LinearLayout) dialog.findViewById(R.id.permissions_fod_row_menu_button);
        final LinearLayout renameRowButton = (LinearLayout) dialog.findViewById(R.id.rename_fod_row_menu_button);
        final LinearLayout deleteRowButton = (LinearLayout) dialog.findViewById(R.id.delete_fod_row_menu_button);
        final LinearLayout hideRowButton = (LinearLayout) dialog.findViewById(R.id.hide_fod_row_menu_button);
        final LinearLayout clearSharedWithMeRowButton = (LinearLayout) dialog.findViewById(R.id.clear_shared_with_me_fod_row_menu_button);
        final LinearLayout dropboxAcceptInvitationRowButton = (LinearLayout) dialog.findViewById(R.id.dropbox_accept_invitation_fod_row_menu_button);
        final LinearLayout moveRowButton = (LinearLayout) dialog.findViewById(R.id.move_fod_row_menu_button);
        final LinearLayout fileActivitiesRowButton = (LinearLayout) dialog.findViewById(R.id.file_activities_fod_row_menu_button);
        final LinearLayout previousVersionsRowButton = (LinearLayout) dialog.findViewById(R.id.previous_versions_fod_row_menu_button);
        final LinearLayout uploadNewVersionRowButton = (LinearLayout) dialog.findViewById(R.id.upload_new_version_fod_row_menu_button);
        final LinearLayout collaborationRowButton = (LinearLayout) dialog.findViewById(R.id.collaboration_fod_row_menu_button);
        final LinearLayout recipientsRowButton = (LinearLayout) dialog.findViewById(R.id.recipients_fod_row_menu_button);
        final LinearLayout sendMessageRowButton = (LinearLayout) dialog.findViewById(R.id.send_message_row_menu_button);
        final LinearLayout infoRowButton = (LinearLayout) dialog.findViewById(R.id.info_folder_row_menu_button);
        final LinearLayout addToFavoritesRowButton = (LinearLayout) dialog.findViewById(R.id.favorites_fod_row_menu_button);
        final SwitchCompat addToFavoritesRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.favorites_fod_row_menu_button_switch);
        final LinearLayout openContainingFolderButton = (LinearLayout) dialog.findViewById(R.id.open_containing_folder_row_menu_button);
        final LinearLayout lockRowButton = (LinearLayout) dialog.findViewById(R.id.lock_fod_row_menu_button);
        final SwitchCompat lockFileRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.lock_fod_row_menu_button_switch);
        LinearLayout shareFolderRowButton = (LinearLayout) dialog.findViewById(R.id.share_folder_fod_row_menu_button);
        LinearLayout docuSignRowButton = (LinearLayout) dialog.findViewById(R.id.docusign_fod_row_menu_button);

        // Every row and switch carries selectedFile, so code that receives only the view can read
        // the item with getTag().
        saveOfflineRowButton.setTag(selectedFile);
        sendCopyRowButton.setTag(selectedFile);
        addRecipientsRowButton.setTag(selectedFile);
        commentsRowButton.setTag(selectedFile);
        shareRowButton.setTag(selectedFile);
        shareLinkRowButton.setTag(selectedFile);
        editSmartOfficeRowButton.setTag(selectedFile);
        viewSmartOfficeRowButton.setTag(selectedFile);
        openWithRowButton.setTag(selectedFile);
        exportGoodMailRowButton.setTag(selectedFile);
        permissionsRowButton.setTag(selectedFile);
        renameRowButton.setTag(selectedFile);
        infoRowButton.setTag(selectedFile);
        deleteRowButton.setTag(selectedFile);
        hideRowButton.setTag(selectedFile);
        clearSharedWithMeRowButton.setTag(selectedFile);
        dropboxAcceptInvitationRowButton.setTag(selectedFile);
        moveRowButton.setTag(selectedFile);
        fileActivitiesRowButton.setTag(selectedFile);
        previousVersionsRowButton.setTag(selectedFile);
        uploadNewVersionRowButton.setTag(selectedFile);
        collaborationRowButton.setTag(selectedFile);
        recipientsRowButton.setTag(selectedFile);
        sendMessageRowButton.setTag(selectedFile);
        addToFavoritesRowButton.setTag(selectedFile);
        openContainingFolderButton.setTag(selectedFile);
        addToFavoritesRowButtonSwitch.setTag(selectedFile);
        saveOfflineRowButtonSwitch.setTag(selectedFile);
        lockRowButton.setTag(selectedFile);
        lockFileRowButtonSwitch.setTag(selectedFile);
        shareFolderRowButton.setTag(selectedFile);
        docuSignRowButton.setTag(selectedFile);

        // The switches get their own change listeners below instead of this click listener.
        saveOfflineRowButton.setOnClickListener(onClickListener);
        sendCopyRowButton.setOnClickListener(onClickListener);
        addRecipientsRowButton.setOnClickListener(onClickListener);
        commentsRowButton.setOnClickListener(onClickListener);
        shareRowButton.setOnClickListener(onClickListener);
        shareLinkRowButton.setOnClickListener(onClickListener);
        editSmartOfficeRowButton.setOnClickListener(onClickListener);
        viewSmartOfficeRowButton.setOnClickListener(onClickListener);
        openWithRowButton.setOnClickListener(onClickListener);
        exportGoodMailRowButton.setOnClickListener(onClickListener);
        permissionsRowButton.setOnClickListener(onClickListener);
        renameRowButton.setOnClickListener(onClickListener);
        infoRowButton.setOnClickListener(onClickListener);
        deleteRowButton.setOnClickListener(onClickListener);
        hideRowButton.setOnClickListener(onClickListener);
        clearSharedWithMeRowButton.setOnClickListener(onClickListener);
        dropboxAcceptInvitationRowButton.setOnClickListener(onClickListener);
        moveRowButton.setOnClickListener(onClickListener);
        fileActivitiesRowButton.setOnClickListener(onClickListener);
        previousVersionsRowButton.setOnClickListener(onClickListener);
        uploadNewVersionRowButton.setOnClickListener(onClickListener);
        collaborationRowButton.setOnClickListener(onClickListener);
        recipientsRowButton.setOnClickListener(onClickListener);
        sendMessageRowButton.setOnClickListener(onClickListener);
        addToFavoritesRowButton.setOnClickListener(onClickListener);
        openContainingFolderButton.setOnClickListener(onClickListener);
        lockRowButton.setOnClickListener(onClickListener);
        shareFolderRowButton.setOnClickListener(onClickListener);
        docuSignRowButton.setOnClickListener(onClickListener);
        boolean atLeastOneActionButtonIsVisible=false;
        Map<String, WorkspaceInfoJson> workspaceInfoJsonMap = new HashMap<>();//needed to send to prepare isActionAllowed.
        Map<String,WDFolder> foldersMap=new HashMap<>();//needed to send to prepare isActionAllowed. in case of selecting more than one file, the parent folder can be different for each file.
        // Builds the lookup maps once, so the many isActionAllowed calls below share them instead
        // of fetching again. There is one workspace entry per room and one folder entry per room
        // and parent. A stored null still counts as present, so a lookup that is absent or fails
        // is not retried.
        for (FolderOrDocument fod : elements) {
            if (!workspaceInfoJsonMap.containsKey(fod.getRoom())) {
                // Room "0" gets a null workspace entry without any lookup.
                workspaceInfoJsonMap.put(fod.getRoom(),  fod.getRoom().compareTo("0")==0?null:getWorkspaceInfoFromFod(origin,fod));
            }
            // The key is the room, then "//", then the parent id. Room "7" with parent 42 gives
            // "7//42", and a null parent gives "7//null".
            String folderKey=fod.getRoom()+"//"+fod.getParentFolderId();
            if(fod.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES)==null){
                //folders and ws not allowed to fav for old servers.
                addToFavoritesRowButton.setVisibility(View.GONE);
            }

            if(!foldersMap.containsKey(folderKey)){
                WDFolder selectedFodFolder=null;
                // For a folder, the entry holds the folder itself, not its parent. For a document,
                // it holds the parent read from the cache-only client, or null when the parent id
                // is null or the read throws.
                if(fod.isFolder()){
                    selectedFodFolder=(WDFolder)fod;
                }else {
                    try {
                        if(fod.getParentFolderId()!= null){
                            FolderJson selectedFolder=ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                            selectedFodFolder=new WDFolder(selectedFolder);
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                foldersMap.put(folderKey,selectedFodFolder);
            }
        }
        // With several items, the single-item actions are hidden outright and never passed to
        // isActionAllowed. The title shows the generic actions text and the icon is hidden.
        if(elements.size()>1){
            commentsRowButton.setVisibility(View.GONE);
            shareRowButton.setVisibility(View.GONE);
            editSmartOfficeRowButton.setVisibility(View.GONE);
            viewSmartOfficeRowButton.setVisibility(View.GONE);
            openWithRowButton.setVisibility(View.GONE);
            permissionsRowButton.setVisibility(View.GONE);
            renameRowButton.setVisibility(View.GONE);
            infoRowButton.setVisibility(View.GONE);
            sendMessageRowButton.setVisibility(View.GONE);
            openContainingFolderButton.setVisibility(View.GONE);
            fileActivitiesRowButton.setVisibility(View.GONE);
            previousVersionsRowButton.setVisibility(View.GONE);
            uploadNewVersionRowButton.setVisibility(View.GONE);
            collaborationRowButton.setVisibility(View.GONE);
            recipientsRowButton.setVisibility(View.GONE);
            lockRowButton.setVisibility(View.GONE);
            shareFolderRowButton.setVisibility(View.GONE);
            TextView fileTitle = (TextView)dialog.findViewById(R.id.file_or_folder_line_txt);
            fileTitle.setText(R.string.actions);

            ImageView iconIm = (ImageView) dialog.findViewById(R.id.ivFileIcon);
            iconIm.setVisibility(View.GONE);
        }else{//only one selected
            TextView fileTitle = (TextView)dialog.findViewById(R.id.file_or_folder_line_txt);
            fileTitle.setText(elements.get(0).getName());
            ImageView iconIm = (ImageView) dialog.findViewById(R.id.ivFileIcon);
            LinearLayout iconPlaceholder = (LinearLayout) dialog.findViewById(R.id.icon_ph);

            if (elements.get(0).isFolder()) {
                iconPlaceholder.setVisibility(View.VISIBLE);
                iconIm.setVisibility(View.GONE);
                // Converts 6 dp to pixels, rounded to nearest. For example, density 2.625 gives
                // 15.75 + 0.5 = 16.25, which is cast to 16.
                int marginInPixel = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
                fileTitle.setPadding(0, marginInPixel, 0, 0);
                String folderRole = ((WDFolder)elements.get(0)).getFolderRole();
                // The inherited-permissions argument is true only when getIsPermsInherited() is
                // explicitly false; null counts as false. A null origin falls back to the item's
                // room.
                ValnoroUtils.SetFolderIconResource(context,iconPlaceholder, elements.get(0).getIsPermsInherited() != null ? !elements.get(0).getIsPermsInherited(): false,
                        folderRole, ((WDFolder) elements.get(0)).getFolderCapabilities(), false, origin == null? elements.get(0).getRoom():origin,
                        IManageUtil.isSharedWithMeFolder(selectedFile.getGuid()),hasDropboxSharedFolderId(selectedFile));

            } else {
                int resId = ValnoroUtils.getIconResourceIDFromContentType(context, elements.get(0).getFilename(), elements.get(0).getContentType(),
                        ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
                iconIm.setImageResource(resId);
                TextView textNeedChange = (TextView)dialog.findViewById(R.id.share_folder_fod_row_menu_button_txt);
                textNeedChange.setText(context.getString(R.string.share_document_menu_title));
                // The lock switch state and its listener are set up only when this activity is the
                // host; other hosts keep the layout default.
                if(context instanceof FolderAndDocumentListActivity) {
                    // This is set before the lock listener is attached, so showing the current
                    // lock state does not call lockFile.
                    lockFileRowButtonSwitch.setChecked(ValnoroUtils.isLockedBy(selectedFile, account, null));
                    SwitchCompat finalAddToFavoritesRowButtonSwitch = addToFavoritesRowButtonSwitch;
                    SwitchCompat finalSaveOfflineRowButtonSwitch = saveOfflineRowButtonSwitch;
                    lockFileRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggling the lock greys out the favorites and save-offline switches
                            // before the lock request starts.
                            ValnoroUtils.showDisabledSwitchWithColor(finalAddToFavoritesRowButtonSwitch, context);
                            ValnoroUtils.showDisabledSwitchWithColor(finalSaveOfflineRowButtonSwitch, context);
                            ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                            ((FolderAndDocumentListActivity) context).lockFile(buttonView.isChecked());
                        }
                    });
                }
            }
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.COMMENTS, workspaceInfoJsonMap, foldersMap))
                commentsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARE_ANNOTATIONS, workspaceInfoJsonMap, foldersMap))
                shareRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.EDITSMARTOFFICE, workspaceInfoJsonMap, foldersMap))
                editSmartOfficeRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.VIEWSMARTOFFICE, workspaceInfoJsonMap, foldersMap))
                viewSmartOfficeRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.OPENWITH, workspaceInfoJsonMap, foldersMap))
                openWithRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.PERMISSIONS, workspaceInfoJsonMap, foldersMap))
                permissionsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.RENAME, workspaceInfoJsonMap, foldersMap))
                renameRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.INFO, workspaceInfoJsonMap, foldersMap))
                infoRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SENDMESSAGE, workspaceInfoJsonMap, foldersMap))
                sendMessageRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.FILEACTIVITIES, workspaceInfoJsonMap, foldersMap))
                fileActivitiesRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account, data,origin,elements,ItemActionType.PREVIOUS_VERSIONS, workspaceInfoJsonMap, foldersMap))
                previousVersionsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account, data,origin,elements,ItemActionType.UPLOAD_NEW_VERSION, workspaceInfoJsonMap, foldersMap))
                uploadNewVersionRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.RECIPIENTS, workspaceInfoJsonMap, foldersMap))
                recipientsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARELINK, workspaceInfoJsonMap, foldersMap))
                shareLinkRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.OPEN_CONTAINING_FOLDER, workspaceInfoJsonMap, foldersMap))
                openContainingFolderButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARE_FOLDER, workspaceInfoJsonMap, foldersMap))
                shareFolderRowButton.setVisibility(View.GONE);
            // When shown, the label and icon offer the opposite of the current state: block upload
            // while collaboration is on, allow upload while it is off.
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.COLLABORATION, workspaceInfoJsonMap, foldersMap)) {
                collaborationRowButton.setVisibility(View.GONE);
            }else {
                TextView collaborationText=(TextView)dialog.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                ImageView collaborationImg=(ImageView)dialog.findViewById(R.id.collaboration_fod_row_menu_button_img);
                if(selectedFile.getCollaboration()){
                    collaborationText.setText(context.getString(R.string.collaboration_block_upload));
                    collaborationImg.setImageResource(R.drawable.wd_ic_lock_black_24dp);
                }else{
                    collaborationText.setText(context.getString(R.string.collaboration_allow_upload));
                    collaborationImg.setImageResource(R.drawable.wd_ic_lock_open_black_24dp);
                }
            }
            if(!isActionAllowed(context, account, data, origin, elements, ItemActionType.POSSIBLE_LOCK_FILE, workspaceInfoJsonMap, foldersMap)){
                lockRowButton.setVisibility(View.GONE);
            }else if(ValnoroUtils.isLockedBy(selectedFile, account, false)) {
                lockFileRowButtonSwitch.setText(context.getString(R.string.lock_file_by_other, ((WDFile)selectedFile).getLockingUserAddress()));
                try {
                    WorkspaceInfoJson parentWorkspaceInfoJson = getWorkspaceInfoFromFod(origin, selectedFile);
                    FolderJson selectedFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(selectedFile.getRoom(), selectedFile.getParentFolderId().toString());
                    boolean itsTimeToEnable = (selectedFolder==null && parentWorkspaceInfoJson.getAccessLevel()== RoomAccessLevel.ADMIN) || (selectedFolder!=null && "ADMINS".equals(selectedFolder.getFolderRole()));
                    lockFileRowButtonSwitch.setEnabled(itsTimeToEnable);
                    lockFileRowButtonSwitch.setClickable(itsTimeToEnable);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // This stays false if the lookup throws, so the permissions row keeps its normal
            // label.
            boolean isOnlyGroupManager = false;
            try {
                isOnlyGroupManager = ListPermittedGroupsActivity.IsOnlyGroupManager(selectedFile.getRoom(), selectedFile.getRoom(), elements.get(0));
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            if (isOnlyGroupManager) {
                TextView permissionsText=(TextView)dialog.findViewById(R.id.permissions_fod_row_menu_button_txt);
                permissionsText.setText(R.string.manage_groups);
            }
        }
        // Move and export are checked for both single and multiple selection.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.MOVE, workspaceInfoJsonMap, foldersMap))
            moveRowButton.setVisibility(View.GONE);

        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.EXPORT_GOOD_MAIL, workspaceInfoJsonMap, foldersMap)) {
            exportGoodMailRowButton.setVisibility(View.GONE);
        }

        boolean isFavoriteFiles = isFavoriteFilesOnly(origin);
       // Save offline is hidden in two cases. The first is outside favorite files when
       // disableSaveOffline is TRUE. The second is when checkFolderMarkedForOffline returns true
       // and either the origin is favorite files or disableSaveOffline is null. A FALSE value
       // outside favorite files skips the folder check. If neither hiding nor POSSIBLESAVEOFFLINE
       // applies, the row keeps its layout visibility.
       if((!isFavoriteFiles && Boolean.TRUE.equals(disableSaveOffline))||((isFavoriteFiles || disableSaveOffline==null) && checkFolderMarkedForOffline(origin,null,selectedFile)) ){
           saveOfflineRowButtonSwitch.setVisibility(View.GONE);
           saveOfflineRowButton.setVisibility(View.GONE);
       }else if(isActionAllowed(context,account,data,origin,elements,ItemActionType.POSSIBLESAVEOFFLINE, workspaceInfoJsonMap, foldersMap)){
            saveOfflineRowButton.setVisibility(View.VISIBLE);
            // On the home page, a single file is reloaded from cache so REMOVEOFFLINE is judged on
            // the cached state. The passed list is kept when the cache has no document JSON or the
            // read throws.
            List<FolderOrDocument> folderOrDocuments = elements;
            if(context instanceof HomePageActivity){
                if(elements.size()==1){
                    if(elements.get(0) instanceof WDFile){
                        try {
                            WDFile WDFileFromCache=new WDFile(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(elements.get(0).getGuid()));
                            if(WDFileFromCache.getDocumentJson()!=null){
                                folderOrDocuments = new ArrayList<>();
                                folderOrDocuments.add(WDFileFromCache);
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            }
            // The checked state is set before the change listener is attached, so this initial
            // value does not fire the listener and start a save or removal. Keep that order.
            saveOfflineRowButtonSwitch.setChecked(isActionAllowed(context,account,data,origin,folderOrDocuments,ItemActionType.REMOVEOFFLINE, workspaceInfoJsonMap, foldersMap));
            SwitchCompat finalAddToFavoritesRowButtonSwitch = addToFavoritesRowButtonSwitch;
            SwitchCompat finalSaveOfflineRowButtonSwitch = saveOfflineRowButtonSwitch;
            saveOfflineRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context instanceof FolderAndDocumentListActivity)
                        ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    // After the first toggle, the other switches are disabled and this switch
                    // swallows every touch, since onTouch returns true. Only one change is made
                    // per dialog.
                    finalAddToFavoritesRowButtonSwitch.setEnabled(false);
                    lockFileRowButtonSwitch.setEnabled(false);
                    finalSaveOfflineRowButtonSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Turning save on dismisses the dialog and starts the save 1000 ms later,
                    // posted through a Handler on the current thread's looper. mDontShowWifiDialog
                    // is consumed once: if set, it is cleared and the save runs without the Wi-Fi
                    // prompt. Otherwise the host's Wi-Fi prompting path runs.
                    if(buttonView.isChecked()){
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.dismiss();
                                // This activity passes null instead of selectedFile;
                                // initOnClick(buttonView) has already been called for it above.
                                if (context instanceof FolderAndDocumentListActivity){
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null, false);
                                    }else {
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null);
                                    }
                                }
                                else if (context instanceof HomePageActivity) {
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((HomePageActivity) context).handleSaveOperation(selectedFile, true, false);
                                    }else {
                                        ((HomePageActivity) context).handleSaveOperationWiFiDialogIfNeeded(selectedFile, true);
                                    }
                                }
                                else if (context instanceof SharedWithMeListActivity){
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((SharedWithMeListActivity) context).handleSaveOperation(selectedFile, true, false);
                                    }else {
                                        ((SharedWithMeListActivity) context).handleSaveOperationWiFiDialogIfNeeded(selectedFile, true);
                                    }
                                }
                            }
                        }, 1000);
                    }else {
                        // Turning save off: this activity keeps the dialog open and calls
                        // handleRemoveItemFromOffline. The other hosts dismiss the dialog and call
                        // handleSaveOperation with false.
                        if(context instanceof FolderAndDocumentListActivity){
                            ((FolderAndDocumentListActivity)context).handleRemoveItemFromOffline(null);
                        }else if(context instanceof HomePageActivity){
                            if (dialog != null)
                                dialog.dismiss();
                            ((HomePageActivity)context).handleSaveOperation(selectedFile,false, false);
                        }
                        else if (context instanceof SharedWithMeListActivity){
                            if (dialog != null)
                                dialog.dismiss();
                            ((SharedWithMeListActivity)context).handleSaveOperation(selectedFile,false, false);
                        }

                    }
                }
            });
        }

        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DELETE, workspaceInfoJsonMap, foldersMap))
            deleteRowButton.setVisibility(View.GONE);
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.HIDE, workspaceInfoJsonMap, foldersMap))
            hideRowButton.setVisibility(View.GONE);
        // Only these two checks receive disableAllPossibleActions.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.CLEAR_SHARED_WITH_ME,workspaceInfoJsonMap,foldersMap,disableAllPossibleActions))
            clearSharedWithMeRowButton.setVisibility(View.GONE);
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DROPBOX_ACCEPT_INVITATION,workspaceInfoJsonMap,foldersMap,disableAllPossibleActions))
            dropboxAcceptInvitationRowButton.setVisibility(View.GONE);
        // This check can only hide the favorites row, so a hide from the old-server folder rule in
        // the loop above stands.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.POSSIBLEADDFAVORITES, workspaceInfoJsonMap, foldersMap))
            addToFavoritesRowButton.setVisibility(View.GONE);
        // As with the save-offline switch, the checked state is set first and the listener
        // attached after, so opening the dialog does not toggle favorites.
        addToFavoritesRowButtonSwitch.setChecked( isActionAllowed(context,account,data,origin,elements,ItemActionType.REMOVEFAVORITES, workspaceInfoJsonMap, foldersMap));
        SwitchCompat finalSaveOfflineRowButtonSwitch1 = saveOfflineRowButtonSwitch;
        addToFavoritesRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Like the other switches, a favorites toggle disables the save-offline and lock
                // switches. The home page and shared-with-me hosts dismiss the dialog; this
                // activity leaves it open.
                finalSaveOfflineRowButtonSwitch1.setEnabled(false);
                lockFileRowButtonSwitch.setEnabled(false);
                if (context instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity)context).initOnClick(buttonView);
                    ((FolderAndDocumentListActivity)context).addToFavorites(buttonView.isChecked());
                }
                else if (context instanceof HomePageActivity) {
                    ((HomePageActivity) context).addToFavorites(selectedFile, buttonView.isChecked());
                    dialog.dismiss();
                }else if (context instanceof SharedWithMeListActivity) {
                    ((SharedWithMeListActivity) context).addToFavorites(selectedFile, buttonView.isChecked());
                    dialog.dismiss();
                }
            }
        });
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DOCU_SIGN, workspaceInfoJsonMap, foldersMap))
            docuSignRowButton.setVisibility(View.GONE);


        // Without SEND_MULTIPLE_FILES from the server, send copy and add recipients are hidden for
        // multiple items. Otherwise send copy follows SENDCOPY. Add recipients also needs every
        // item's owner to pass isFileOwnerInExchange; the loop stops at the first failure.
        boolean showMultipleFilesIfRequired = ServerDependentValues.getValue(ServerDependentValues.Value.SEND_MULTIPLE_FILES) != null;
        if (!showMultipleFilesIfRequired && elements.size()>1){
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }else  if(isActionAllowed(context,account,data,origin,elements,ItemActionType.SENDCOPY, workspaceInfoJsonMap, foldersMap)) {
            boolean showRecipientsRowButton = true;
            for (FolderOrDocument folderOrDocument : elements) {
                boolean addToFilesToRecipients = isFileOwnerInExchange(account, folderOrDocument);
                if (addToFilesToRecipients == false) {
                    showRecipientsRowButton = false;
                    break;
                }
            }
            // Even when every owner passes, add recipients is hidden for more than one item.
            showRecipientsRowButton = elements.size() > 1 ? false : showRecipientsRowButton;
            if (showRecipientsRowButton==false){
                addRecipientsRowButton.setVisibility(View.GONE);
            }
        } else {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }

        // atLeastOneActionButtonIsVisible is used only when none of the buttons listed here is
        // visible.
        return (saveOfflineRowButton.getVisibility() == View.VISIBLE || sendCopyRowButton.getVisibility() == View.VISIBLE ||
                addRecipientsRowButton.getVisibility() == View.VISIBLE || shareRowButton.getVisibility() == View.VISIBLE || shareLinkRowButton.getVisibility() == View.VISIBLE ||
                editSmartOfficeRowButton.getVisibility() == View.VISIBLE || viewSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                openWithRowButton.getVisibility() == View.VISIBLE || exportGoodMailRowButton.getVisibility() == View.VISIBLE || renameRowButton.getVisibility() == View.VISIBLE ||
                deleteRowButton.getVisibility() == View.VISIBLE || hideRowButton.getVisibility() == View.VISIBLE || clearSharedWithMeRowButton.getVisibility() == View.VISIBLE ||
                dropboxAcceptInvitationRowButton.getVisibility() == View.VISIBLE ||
                moveRowButton.getVisibility() == View.VISIBLE || fileActivitiesRowButton.getVisibility() == View.VISIBLE || previousVersionsRowButton.getVisibility()==View.VISIBLE ||
                uploadNewVersionRowButton.getVisibility() == View.VISIBLE || collaborationRowButton.getVisibility() == View.VISIBLE || recipientsRowButton.getVisibility() == View.VISIBLE ||
                infoRowButton.getVisibility() == View.VISIBLE ||
                lockRowButton.getVisibility() == View.VISIBLE || docuSignRowButton.getVisibility() == View.VISIBLE) ? true : atLeastOneActionButtonIsVisible;
    }

}
