/*
 * Asks the user for a name for a new Office document, spreadsheet or presentation, or for a new
 * name when renaming one, and hands the result to the calling list activity. The first constructor
 * records the file length, key and cache directory in static fields and can copy a source file
 * into an OfficeCache folder. Init builds the view and buttons and must run before the dialog is
 * shown. The listeners that validate the name, filter characters and handle the buttons are
 * attached in onShow, because the dialog's buttons exist only once it is showing. duplicateMe
 * builds a fresh dialog that carries over the typed name.
 */
package com.valnoro.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class NewFileDialog extends AlertDialog {

	private EditText mFileNameEditText;

	/**
	 * Each type fixes both the extension (.docx, .xlsx or .pptx) and the large icon that Init
	 * shows.
	 */
	public enum NewFileType {DOCUMENT, SPREADSHEET, PRESENTATION}

	private NewFileType mNewFileType;
	private Button mNegativeButton;
	private Button mPositiveButton;
	private TextView mFileExtensionTextView;
	private String mExtension = "";
	private boolean mUsedForRename = false;
	/**
	 * These static fields are shared by every instance, so a dialog built by duplicateMe still
	 * sees the copied path, length, key and cache directory of the earlier one.
	 */
	private static String mNewFilePathInCache = "";
	private static long mLength;
	private static String mEncKey;
	private static File mCacheDir;
	/**
	 * A value of 0 means no destination radio button is chosen yet. While it is 0, onShow and the
	 * text watcher never enable the positive button.
	 */
	private static int mSelectedRadioId = 0;
	private AbstractBaseListActivity mCallingAbstractBaseActivity;
	private String mInitialFileName;
    private LinearLayout mChooseUploadOrSend;
    private View mContentView;
    /**
     * This flag is set in onShow. After that, Init returns false without doing anything, and
     * getFileTempName reads the edit field instead of the stored initial name.
     */
    private boolean mbWasShown = false;
    private boolean mCanSend;
    private boolean mCanUpload;


	/**
	 * This constructor builds no view, so Init has to be called on the result before it is shown.
	 */
	public NewFileDialog(long length, NewFileType newFileType, String url, String enc,
			AbstractBaseListActivity callingAbstractBaseActivity, File cacheDir) {
		super(callingAbstractBaseActivity);
		setCancelable(false);
		mCallingAbstractBaseActivity = callingAbstractBaseActivity;
		// A length of -1 and null key or directory mean "keep the earlier static value", which is
		// how duplicateMe reuses them.
		if (length != -1)
			mLength = length;
		if (enc != null)
			mEncKey = enc;
		if (cacheDir != null)
			mCacheDir = cacheDir;
		
		mNewFileType = newFileType;
		switch (newFileType) {
		case DOCUMENT:
			mExtension = ".docx";
			break;
		case PRESENTATION:
			mExtension = ".pptx";
			break;
		case SPREADSHEET:
			mExtension = ".xlsx";
			break;
		default:
			break;
		}
		if(url != null) {
			// copyFileToCacheDir returns "" when the source is missing or the copy fails, so
			// mNewFilePathInCache can end up empty.
			mNewFilePathInCache = copyFileToCacheDir(url);
		}
		// The activity is told the dialog is open. The cancel button clears this, and the back key
		// clears it in new-file mode.
		mCallingAbstractBaseActivity.setNewFileDialogState(true);

	}

	@SuppressWarnings({ })
	public NewFileDialog(AbstractBaseListActivity callingAbstractBaseActivity,
			NewFileType newFileType) {
		super(callingAbstractBaseActivity);
		setCancelable(false);
		mUsedForRename = false;
		Init(callingAbstractBaseActivity, newFileType,true,false);
	}

	@SuppressWarnings({ })
	public NewFileDialog(AbstractBaseListActivity callingAbstractBaseActivity,
			String extension) {
		super(callingAbstractBaseActivity);
		setCancelable(false);
		mUsedForRename = true;
		NewFileType type = NewFileType.DOCUMENT;
		// The extension is matched without a dot and ignoring case, so "XLSX" gives SPREADSHEET.
		// Any other value stays DOCUMENT.
		if (extension.compareToIgnoreCase("docx") == 0)
			type = NewFileType.DOCUMENT;
		else if (extension.compareToIgnoreCase("pptx") == 0)
			type = NewFileType.PRESENTATION;
		else if (extension.compareToIgnoreCase("xlsx") == 0)
			type = NewFileType.SPREADSHEET;

		Init(callingAbstractBaseActivity, type,true,false);
	}


	@SuppressWarnings("deprecation")
	public boolean Init(AbstractBaseListActivity callingAbstractBaseActivity,
			NewFileType newFileType,boolean canUpload,boolean canSend) {
		// Returning false lets a caller tell that the dialog was already shown and was left
		// unchanged.
		if (mbWasShown)
			return false;

		mCallingAbstractBaseActivity = callingAbstractBaseActivity;

		LayoutInflater li = mCallingAbstractBaseActivity.getLayoutInflater();
		mContentView = li.inflate(R.layout.dialog_new_file, null);
		setTitle(R.string.new_file_dialog_title);

		ImageView icon = (ImageView) mContentView.findViewById(R.id.icon);
		String extension = "";
		// Passing null reuses the type stored by the constructor.
		if (newFileType == null)
			newFileType = mNewFileType;
		mNewFileType = newFileType;
		switch (newFileType) {
		case DOCUMENT:
			icon.setImageResource(R.drawable.file_docx_large);
			extension = ".docx";
			break;
		case PRESENTATION:
			icon.setImageResource(R.drawable.file_pptx_large);
			extension = ".pptx";
			break;
		case SPREADSHEET:
			icon.setImageResource(R.drawable.file_xlsx_large);
			extension = ".xlsx";
			break;
		default:
			break;
		}
		mCanUpload = canUpload;
		mCanSend = canSend;
		
        // Sending is turned off whenever no data network is available, whatever the caller asked
        // for.
        if(!NetworkHelper.isDataNetworkAvailable(mCallingAbstractBaseActivity)) mCanSend=false;
		
		Context context = getContext();
		// set the buttons
		String positiveTxt;
    positiveTxt = context.getString(R.string.new_file_dialog_positive_button2);
  


		setButton(DialogInterface.BUTTON_POSITIVE, positiveTxt,
				(DialogInterface.OnClickListener) null);
		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);

		mFileNameEditText = (EditText) mContentView.findViewById(R.id.etFileName);
		// A preset name is applied only in new-file mode, for example the text carried over by
		// duplicateMe.
		if ((!mUsedForRename) && (mInitialFileName != null))
			mFileNameEditText.append(mInitialFileName);
		mFileExtensionTextView = (TextView) mContentView
				.findViewById(R.id.file_extension);
		

	    mChooseUploadOrSend = (LinearLayout)mContentView.findViewById(R.id.uploadorsend);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// this will prevent the edit dialog from collapsing to the smallest
		// possible size
	
		
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// The extension derived from the type here replaces any value the constructor set.
		mExtension = extension;
		
	    // When exactly one of upload or send is allowed, its radio button is preselected.
	    // Otherwise the earlier static choice stays, which may be 0.
	    if ((!mCanUpload)&&(mCanSend))
	    	mSelectedRadioId=R.id.radioExchange;
	    else if ((!mCanSend)&&(mCanUpload))
	    	mSelectedRadioId=R.id.radioWorkspace;

		RadioGroup radioGroup = (RadioGroup) mContentView.findViewById(R.id.share_radio_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Storing the choice in the static field lets it survive into a dialog created by
				// duplicateMe.
				mSelectedRadioId = checkedId;
				refreshPositiveButtonEnabledStatus(mPositiveButton,mFileNameEditText.getText());
			}
	    });

		setOnShowListener(new DialogInterface.OnShowListener() {
			
			public void onShow(DialogInterface dialog) {
				mbWasShown = true;
				mFileExtensionTextView.setText(mExtension);
			
		        // The upload-or-send row is shown only when both options are allowed.
		        if ((!mCanUpload)||(!mCanSend))
		        	mChooseUploadOrSend.setVisibility(View.GONE);

				if (mUsedForRename) {
					TextView error = ((TextView) mContentView.findViewById(R.id.tvnewFileError));
					error.setVisibility(View.VISIBLE);
					setTitle(R.string.rename);
				}

				mPositiveButton = getButton(
						DialogInterface.BUTTON_POSITIVE);
				mNegativeButton = getButton(
						DialogInterface.BUTTON_NEGATIVE);

				// The button starts disabled. It is re-checked right away only if a radio choice
				// already exists.
				mPositiveButton.setEnabled(false);
				if (mSelectedRadioId != 0) {
					if(mContentView != null) {
						RadioGroup radioGroup = (RadioGroup) mContentView.findViewById(R.id.share_radio_group);
						ValnoroUtils.radioGroupCheckButtonById(radioGroup, mSelectedRadioId);
					}
					refreshPositiveButtonEnabledStatus(mPositiveButton,mFileNameEditText.getText());
				}

				mPositiveButton.setOnClickListener(new View.OnClickListener() {
			
					public void onClick(View v) {

						// In rename mode the name is passed without the extension, together with
						// the extension, to uploadTheNewFile. If the activity is of another type,
						// the dialog only closes.
						if (mUsedForRename) {
							if (mCallingAbstractBaseActivity instanceof FolderAndDocumentListActivity) {
									((FolderAndDocumentListActivity) mCallingAbstractBaseActivity)
											.uploadTheNewFile(mFileNameEditText
													.getText().toString(), mExtension, false, false);
							}
						}
						else {
							if (ValnoroUtils.nameContainsSpecialCharacters(mFileNameEditText
									.getText().toString())) {
								TextView mErrorMessage = ((TextView) mContentView.findViewById(R.id.tvnewFileError));
								mErrorMessage.setText(R.string.file_name_error_invalid_characters);
								mErrorMessage.setVisibility(View.VISIBLE);
						        // Returning before dismiss keeps the dialog open so the user can
						        // correct the name.
						        return;
							}
							CreateNewFileOK();
						}
						dismiss();
					}
				});
				mNegativeButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						mCallingAbstractBaseActivity
								.setNewFileDialogState(false);
						dismiss();
					}
				});
				// This filter drops each of the characters \ / : * ? " < > | from typed or pasted
				// text. For example, typing "a:b" yields "ab".
				InputFilter filter = new InputFilter() {
				      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				    	  
					   StringBuilder builder = new StringBuilder();		   
				        for (int i = start; i < end; i++) {
				          char currentChar = source.charAt(i);
				          if ( "\\/:*?\"<>|".indexOf(currentChar) <0 ) {
				            builder.append(currentChar);
				          }
				        }
				        return builder.toString();
				      }
				    };
				  // setFilters replaces any filters the field already had.
				  mFileNameEditText.setFilters(new InputFilter[]{filter});
				mFileNameEditText.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s,
							int start, int before, int count) {
					}
					
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					
					public void afterTextChanged(Editable s) {
						if (mSelectedRadioId != 0) 
							refreshPositiveButtonEnabledStatus(mPositiveButton,s);
					}
				});

			}
		});
		// The back key closes the dialog. It clears the activity's dialog state only in new-file
		// mode.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (!mUsedForRename) {
						mCallingAbstractBaseActivity
								.setNewFileDialogState(false);
					}
					return true;
				}
				return false;
			}
		});

		setView(mContentView);
		return true;
		
	}

	/**
	 * The button is enabled only for non-null text that is not blank after trimming and that
	 * fileNameIsOK accepts as typed. For example, "   " keeps it disabled.
	 */
	private static void refreshPositiveButtonEnabledStatus(Button okButton, Editable s) {
		boolean okEnabled = (s != null)
				&& !TextUtils.isEmpty(s.toString().trim())
				&& ValnoroUtils.fileNameIsOK(s.toString());
		okButton.setEnabled(okEnabled);
	}
	

	/**
	 * The cache name is the part after the last '/'. For example, "/x/report.docx" becomes
	 * "report.docx". With no '/', lastIndexOf gives -1 and the whole string is used.
	 */
	private static String copyFileToCacheDir(String url) {
		String fileCachePath = url.substring(url
				.lastIndexOf('/') + 1);
		return copyFileToCacheDir(url, fileCachePath);
	}

	private static String copyFileToCacheDir(String url, String filename) {
		// mkdir creates only the last level, so mCacheDir must already exist.
		File directory = new File(mCacheDir + "/" + "OfficeCache");
		if (!directory.exists()) {
			directory.mkdir();
		}
		String newFile = getFilePathInCache(filename);
		// When the source already is the cache path, no copy is made.
		if(newFile.equals(url)) {
			return url;
		}

		if (new File(url).exists()) {
			try (FileInputStream in = new FileInputStream(url);
					FileOutputStream out = new FileOutputStream(newFile)) {
				IOUtils.copy(in, out);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
				return "";
			}
			return newFile;
		} else {
			return "";
		}
	}

	

	/**
	 * The extension is appended before handing over, so "Budget" with .xlsx becomes "Budget.xlsx".
	 * Nothing happens for other activity types.
	 */
	private void CreateNewFileOK() {
		String fileNameWoExt = mFileNameEditText.getText().toString();
		String fileName = fileNameWoExt;
		if (mCallingAbstractBaseActivity instanceof FolderAndDocumentListActivity) {
			fileName += mExtension;			
			mCallingAbstractBaseActivity.createNewFile(fileName);
		}

	}

	public NewFileDialog duplicateMe(AbstractBaseListActivity callerActivity) {
		// Passing -1 and nulls keeps the static values and skips the copy. The returned dialog
		// still needs Init before it is shown.
		NewFileDialog newDlg = new NewFileDialog(-1, mNewFileType, null, null,
				callerActivity, null);
		newDlg.setInitialFileName(this.getFileTempName());
		this.dismiss();
		return newDlg;
	}

	/**
	 * Before the dialog is shown, a stored initial name wins. Otherwise the edit field is read, or
	 * "" is returned if Init never ran.
	 */
	public String getFileTempName() {
		if (!mbWasShown) {
			if (mInitialFileName != null) {
				return mInitialFileName;
			}
		}
		if (mFileNameEditText == null)
			return "";
		return mFileNameEditText.getText().toString();
	}

	public void setInitialFileName(String initialFileName) {
		this.mInitialFileName = initialFileName;
	}

	private static String getFilePathInCache(String filename) {
		// Concatenating mCacheDir uses its path string, giving the same location that
		// copyFileToCacheDir creates.
		return mCacheDir + "/" + "OfficeCache/" + filename;
	}

}
