/*
 * Asks how to resolve an upload whose name collides with an existing document: replace it or keep
 * both. The constructor stores the upload parameters and sets the buttons. onCreate colors the
 * subtitle and, in overwrite-only mode, forces keep-both and hides the choice. On confirm the
 * choice is written onto the document and the activity's upload manager starts with the stored
 * parameters.
 */
package com.valnoro.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.model.FolderOrDocument;

public class UploadConflictedDialog extends AlertDialog {
	private FolderAndDocumentListActivity mFolderAndDocumentListActivity;
	private String mszFilepath;
	private FolderOrDocument mDocument;
	private boolean mAfterActionDeleteSourceFile;
	private boolean mNotifyRecipients;
	/**
	 * When true, only the keep-both outcome is offered: a matching button label, and that radio
	 * checked and the choice hidden.
	 */
	private boolean mSetOverwriteOnly;

	public UploadConflictedDialog(FolderAndDocumentListActivity folderAndDocumentListActivity, 
			FolderOrDocument document, String szFilepath, boolean afterActionDeleteSourceFile, 
			boolean notifyRecipients, boolean setOverwriteOnly) {
		super(folderAndDocumentListActivity);
		
		mFolderAndDocumentListActivity = folderAndDocumentListActivity;
		mDocument = document;
		mszFilepath = szFilepath;
		
		mAfterActionDeleteSourceFile = afterActionDeleteSourceFile;
		mNotifyRecipients = notifyRecipients;
		mSetOverwriteOnly = setOverwriteOnly;
		
		LayoutInflater inflater = (LayoutInflater) folderAndDocumentListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayaout = inflater.inflate(R.layout.upload_conflicted, null);
		setView(dialogLayaout);
		
		UploadConflictedClickListener ocl = new UploadConflictedClickListener();
		// Cancel has no listener, so it just dismisses the dialog without uploading.
		UploadConflictedDialog.this.setButton(BUTTON_POSITIVE, 	mFolderAndDocumentListActivity.getString(setOverwriteOnly ? R.string.keep_both_btn : R.string.new_file_dialog_positive_button2), ocl);
		UploadConflictedDialog.this.setButton(BUTTON_NEGATIVE, mFolderAndDocumentListActivity.getString(R.string.cancel),	(DialogInterface.OnClickListener)null);
		
		setTitle(document.getName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)(findViewById(R.id.upload_conflicted_subtitle))).setTextColor(getContext().getResources().getColor(R.color.error_red));
		if (mSetOverwriteOnly){
			((RadioButton)(UploadConflictedDialog.this.findViewById(R.id.before_upload_newName))).setChecked(true);
			UploadConflictedDialog.this.findViewById(R.id.upload_conflicted_rg).setVisibility(View.GONE);
		}
	}

	private class UploadConflictedClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == BUTTON_POSITIVE) {				
				RadioButton replace = (RadioButton)UploadConflictedDialog.this.findViewById(R.id.before_upload_rb_update);
				RadioButton keepBoth = (RadioButton)UploadConflictedDialog.this.findViewById(R.id.before_upload_newName);
				// If neither radio is checked, the document's earlier decision is kept and the
				// upload still starts.
				if (replace.isChecked())
					mDocument.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE);
				if (keepBoth.isChecked())
					mDocument.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.KEEP_BOATH);
				
				// The stored path and flags pass through unchanged, and the last argument is null.
				mFolderAndDocumentListActivity.startUploadManager(mDocument, mszFilepath, mAfterActionDeleteSourceFile, mNotifyRecipients, null);
			}	
			
		}
	}
}
