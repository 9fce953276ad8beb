/*
 * Shows a list of folders and documents and turns a tap into a navigation request sent as an
 * implicit intent. The tapped row stays checked in single-choice mode. The fragment is retained
 * across configuration changes, so its fields, including the API client given to the constructor,
 * outlive a re-created activity. The refresh callbacks and the workspace and folder getters fill
 * the interfaces it implements, and the callbacks have empty bodies.
 */
package com.valnoro.android.activity;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;

/**
 * Lists folders and documents; a click starts an activity with the action
 * "com.valnoro.intent.NAVIGATE".
 */
public class FolderAndDocumentListFragment extends ListFragment implements NavigationFragment, ContentRefreshListener {
    private String mWorkspace;
    private String mFolder;
    private ValnoRoAPIClient mAPIClient;
    private Sort mSort;
    
    /**
     * The framework needs a public no-argument constructor to re-create a fragment; this one
     * leaves the API client unset.
     */
    public FolderAndDocumentListFragment(){
    }
    
    public FolderAndDocumentListFragment(ValnoRoAPIClient apiClient){
        mAPIClient = apiClient;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    @Override  
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items must be FolderOrDocument instances, or this cast throws.
        FolderOrDocument folderOrDocument = (FolderOrDocument) getListAdapter().getItem(position);
        getListView().setItemChecked(position, true);
        Intent intent = new Intent("com.valnoro.intent.NAVIGATE");
        // A folder sends its workspace and full path, and a viewable document sends its guid and
        // name. Any other item sends the intent with no extras.
        if(folderOrDocument.isFolder()){
            intent.putExtra("workspace", folderOrDocument.getRoom());
            intent.putExtra("folder", folderOrDocument.getFullPath());
        } else if(folderOrDocument.isViewable()){
            intent.putExtra("guid",folderOrDocument.getGuid()).putExtra("document-name",folderOrDocument.getName());
        }
        startActivity(intent);
            
    }

    @Override
    public String getWorkspace() {
        return mWorkspace;
    }

    @Override
    public String getFolder() {
        return mFolder;
    }

    @Override
    public void OnAsyncRefresh() { 

    }

    @Override
    public void onRefreshCompleted() {

    }

    @Override
    public void onRefreshStart(boolean isForced) {


    }

}
