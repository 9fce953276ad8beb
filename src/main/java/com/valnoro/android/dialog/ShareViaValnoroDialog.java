/*
 * Asks the user where files received for sharing should go: into a new message in the composer, or
 * into an upload to a workspace folder. The constructor inflates the layout, shows the icon and
 * name of a single file or a count for several, and records which radio button is checked. On
 * confirm the click listener acts on that choice; on cancel it deletes the local files behind the
 * URIs.
 */
package com.valnoro.android.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareViaValnoroDialog extends AlertDialog {

	private ArrayList<Uri> mFilesToUpload;
	private AbstractBaseListActivity mAct;
	private UserDataJson mUserDetails;
	/**
	 * Holds the checked radio id; it stays 0 until the user picks, and confirming then does
	 * nothing.
	 */
	private int selectedRadioId;

	public ShareViaValnoroDialog(UserDataJson userDetails,
			AbstractBaseListActivity act, ArrayList<Uri> filesToUpload) {
		super(act);
		mAct = act;
		mFilesToUpload = filesToUpload;
		mUserDetails = userDetails;
		View dview = mAct.getLayoutInflater().inflate(
				R.layout.share_document_via_valnoro, null);
		
		this.setTitle(R.string.share_doc_via_valnoro_share_lable);
		File file = null;
		// Icon and name are shown only for a single file; with several files, file stays null and
		// the label shows the count instead.
		if (mFilesToUpload.size() == 1 ) {
			Uri fileUri = mFilesToUpload.get(0);
			String fileNameFromIntent = fileUri.toString();
			// URIs that GDUtils recognizes are first turned into a file name by it before File
			// takes the last path segment.
			if (GDUtils.isGoodFile(fileNameFromIntent)){
					fileNameFromIntent = GDUtils.getGoodFileName(fileUri.toString());
			}
			ImageView iconView = (ImageView) dview.findViewById(R.id.icon);
			file = new File(fileNameFromIntent);
			// Spaces become hyphens only for the icon lookup; the shown name keeps them.
			iconView.setImageResource(ValnoroUtils
					.getIconResourceIDFromFileName(
							getContext(),
							file.getName().replace(" ", "-"),
							ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
		}
		
		ShareViaValnoroDialogClickListener wlsl = new ShareViaValnoroDialogClickListener();
		this.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.so_upload_after_upload_continue), wlsl);
		this.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), wlsl);
		
		RadioGroup radiosGroup = (RadioGroup) dview.findViewById(R.id.share_radio_group);
		radiosGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any pick enables the Continue button.
				getButton(BUTTON_POSITIVE).setEnabled(true);
				selectedRadioId = checkedId;
				
			}
		});
		
		TextView fileNameToShow = (TextView) dview.findViewById(R.id.tvFileName);
		fileNameToShow.setText((mFilesToUpload.size() == 1 ) ? file.getName()
					: getContext().getString(R.string.upload_number_files_selected, mFilesToUpload.size()));
		this.setView(dview);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	private class ShareViaValnoroDialogClickListener  implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == BUTTON_POSITIVE) {
				switch (selectedRadioId) {
				// Opens the composer in send mode for the inbox workspace type, with the files
				// attached.
				case R.id.radioExchange: {
					ComposerActivity.startComposerActivity(mAct, mAct
							.getValnoRoAPIClient().getAccount(),
							new OrganizationPolicy(
									mUserDetails.getOrganizationPolicyJson()),
							null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX,
							ComposerActivity.ComposerSpecialTextMode.NONE, false, mUserDetails, mFilesToUpload);
					break;
				}

				case R.id.radioWorkspace: {
					// Switches the activity into upload folder selection, carrying the files
					// along.
					mAct.setFolderSelectionMode(AbstractBaseListActivity.FolderSelectionMode.UPLOAD, mFilesToUpload);
					break;
				}

				default:
					break;
				}

			} else {
				// User chose cancel - delete the files to upload
				try {
					// Each URI's path is deleted; an exception stops the loop and is dropped,
					// leaving any later files in place.
					for (Uri fileUri : mFilesToUpload) {
						File fileToDelete = new File(fileUri.getPath());
						fileToDelete.delete();
					}
				} catch (Exception e) {
				}
			}
		}
	
	}

}
