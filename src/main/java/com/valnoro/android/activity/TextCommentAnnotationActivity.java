/*
 * Shows one text-comment annotation for viewing or editing, and returns the edited or deleted
 * annotation to the caller as an activity result. A caller launches it through
 * startActivityForResult, which packs the annotation fields into a nested bundle. onCreate reads
 * that bundle, or the saved state after recreation, into fields; initControls then builds the
 * custom action bar and picks colors from those fields. In editable mode the four color buttons,
 * Done and Delete produce results through saveAnnotation or deleteAnnotation; in read-only mode
 * the note cannot take focus and Done only closes the screen. onSaveInstanceState,
 * initDatatFromBundle and the launcher share the same bundle keys, so renaming a key means
 * changing it in each place.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TextCommentAnnotationActivity extends AbstractBaseRoboSherlockFragmentActivity {
	/**
	 * Bundle key under which the dirty flag survives recreation. It is written in
	 * onSaveInstanceState and read in initDatatFromBundle, but it is never placed in either result
	 * bundle.
	 */
	private static final String ANNOTATION_DIRTY_FLAG   = "is_annotation_edited";

	private Button 								mBtnDelete, mBtnDone, mBtnColorYellow, mBtnColorBlue, mBtnColorGreen, mBtnColorRed;
	private List<Button> 						mButtonList;
	private EditText                            mNoteView;
	/**
	 * Starts as a fresh ColorDto, so color lookups still have an object when no color keys are
	 * supplied. initDatatFromBundle overwrites single channels, and setTextCommentColor replaces
	 * the whole object.
	 */
	private ColorDto 							mAnnotationColor = new ColorDto();
    private int 								mAnnotationPageNumber;
	private long 								mAnnotationLocalId;
	/**
	 * mAnnotationUserId is the raw id, returned unchanged in results. mAnnotationUserText is the
	 * display text built from it, mAnnotationModifiedDate is the already formatted date, and
	 * mCommentAnnotationText is the last loaded or saved note text, which Done compares against.
	 */
	private String 								mAnnotationUserId, mAnnotationUserText, mAnnotationModifiedDate, mCommentAnnotationText;
	private boolean 							mCanEdit;
    private TextView 							mUserTextView, mUpdateDateTextView;
    private LinearLayout						userIdLayout;
    /**
     * Set when the text or the color changes, and kept across recreation.
     */
    private boolean								mIsAnnotationDirty;
    private boolean								mIsInsert;
    private boolean								mIsNew;
    /**
     * Day, abbreviated month name and four-digit year, then 12-hour time with an AM/PM marker,
     * with two spaces in between. The formatter built from it uses the default locale.
     */
    private String								mDateFormatString = "dd-MMM-yyyy  hh:mm:ss aaa";
    private SimpleDateFormat					mSimpleDateFormat;
    /**
     * Gradient drawable chosen for the note background from the current color.
     */
    private int									mGradientResId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_annotation);
        // Must exist before initDatatFromBundle runs, because that method formats the launch
        // bundle's long timestamp with it.
        mSimpleDateFormat = new SimpleDateFormat(mDateFormatString);
		// After recreation the saved state wins over the launch intent. If the intent lacks the
		// nested bundle, every field keeps its default, including mCanEdit false, so the screen
		// opens read-only.
		if (savedInstanceState != null)
			initDatatFromBundle(savedInstanceState);
		else {
			Intent bundle = getIntent();
			if(bundle.hasExtra("text_comment_annotation_details"))
				initDatatFromBundle(bundle.getBundleExtra("text_comment_annotation_details"));
		}
		// Must run after the fields are filled, since the layout depends on mCanEdit and on the
		// color.
		initControls();
	}

	private void initControls() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with no parent and set as the action bar's custom view, so all menu buttons are
		// looked up inside it rather than in the content view.
		View mCustomView = mInflater.inflate(R.layout.annotation_actionbar_menu, null);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowHomeEnabled(false);
		
		userIdLayout		= (LinearLayout) findViewById(R.id.lay_user_dtls);
		mUserTextView		= (TextView) findViewById(R.id.txtAnnotation_user);
		mUpdateDateTextView	= (TextView) findViewById(R.id.txtAnnotation_update_date);
		mNoteView		    = ((EditText) findViewById(R.id.txtAnnotation_noteTextView));
        mNoteView.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});
        int userIDColor;
		// Compares the stored RGB against the code of each known text-comment color. Any other
		// value, including an unset color, falls back to yellow. userIDColor is the matching solid
		// color painted behind the author and date rows.
		if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.RED.getCode()) {
            mGradientResId = R.drawable.text_comment_gradient_color_red;
            userIDColor = getResources().getColor(R.color.gradient_start_color_red);
        } else if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.GREEN.getCode()) {
            mGradientResId = R.drawable.text_comment_gradient_color_green;
            userIDColor = getResources().getColor(R.color.gradient_start_color_green);
        } else if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.BLUE.getCode()) {
            mGradientResId = R.drawable.text_comment_gradient_color_blue;
            userIDColor = getResources().getColor(R.color.gradient_start_color_blue);
        } else {
            mGradientResId = R.drawable.text_comment_gradient_color_yellow;
            userIDColor = getResources().getColor(R.color.gradient_start_color_yellow);
        }
        mNoteView.setBackgroundResource(mGradientResId);
		// A null or empty note leaves the EditText blank.
		if(!TextUtils.isEmpty(mCommentAnnotationText))
			mNoteView.setText(mCommentAnnotationText);

		mBtnDelete = (Button) mCustomView.findViewById(R.id.mnu_btn_delete);
		mBtnDone = (Button) mCustomView.findViewById(R.id.mnu_btn_done);
		// mButtonList is created only in this branch, so manageSelection and the color handlers
		// depend on editable mode.
		if (mCanEdit) {
			mButtonList = new ArrayList<Button>();
			mBtnDelete.setOnClickListener(mOnClickListener);
			mBtnColorYellow 	= (Button) mCustomView.findViewById(R.id.mnu_ticker_yellow);
			mBtnColorYellow.setOnClickListener(mOnClickListener);
			mButtonList.add(mBtnColorYellow);
			
			mBtnColorBlue 	    = (Button) mCustomView.findViewById(R.id.mnu_ticker_blue);
			mBtnColorBlue.setOnClickListener(mOnClickListener);
			mButtonList.add(mBtnColorBlue);
			
			mBtnColorGreen 	= (Button) mCustomView.findViewById(R.id.mnu_ticker_green);
			mBtnColorGreen.setOnClickListener(mOnClickListener);
			mButtonList.add(mBtnColorGreen);
			
			mBtnColorRed 	= (Button) mCustomView.findViewById(R.id.mnu_ticker_red);
			mBtnColorRed.setOnClickListener(mOnClickListener);
			mButtonList.add(mBtnColorRed);
			
			mBtnDone.setOnClickListener(mOnClickListener);
            mUserTextView.setText(mAnnotationUserText);
            mUpdateDateTextView.setText(mAnnotationModifiedDate);

			userIdLayout.setBackgroundColor(userIDColor);
			mUserTextView.setBackgroundColor(userIDColor);
			mUpdateDateTextView.setBackgroundColor(userIDColor);

			// Runs the keyboard handling 200 ms later on the main thread, after onCreate has
			// returned, instead of calling it at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					manageKeyBoard();
				}
			}, 200);
			// Highlights the button for the initial color without marking the annotation dirty,
			// unlike a user tap.
			manageButtonSelectionAtFirstTime();
		}
		else {
			// Read-only mode hides Delete and the color picker, moves author and date into the
			// action bar, and turns off focus, clicks and long clicks on the note so it cannot be
			// edited.
			mBtnDelete.setVisibility(View.INVISIBLE);
			LinearLayout colorLayout = (LinearLayout) mCustomView.findViewById(R.id.lay_color);
			colorLayout.setVisibility(View.GONE);
			userIdLayout.setVisibility(View.GONE);
			LinearLayout userIdBarLayout = (LinearLayout) mCustomView.findViewById(R.id.layBar_user_dtls);
			userIdBarLayout.setVisibility(View.VISIBLE);
			TextView tvUserId	                   = (TextView) mCustomView.findViewById(R.id.txtBar_Annotation_user);
			TextView tvUpdateDate                  = (TextView) mCustomView.findViewById(R.id.txtBar_Annotation_update_date);
			tvUserId.setText(mAnnotationUserText);
			tvUpdateDate.setText(mAnnotationModifiedDate);
			mNoteView.setFocusable(false);
			mNoteView.setClickable(false);
			mNoteView.setFocusableInTouchMode(false);
			mNoteView.setLongClickable(false);
			// In read-only mode Done closes the screen without calling setResult.
			mBtnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});
		}
	}

	/**
	 * Each key is applied only when present, so a partial bundle leaves the other fields
	 * unchanged. The method runs from onCreate and again from onRestoreInstanceState with the same
	 * saved bundle.
	 */
	private void initDatatFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("color_red"))
			mAnnotationColor.setRed(savedInstanceState.getFloat("color_red"));
		if (savedInstanceState.containsKey("color_green"))
			mAnnotationColor.setGreen(savedInstanceState.getFloat("color_green"));
		if (savedInstanceState.containsKey("color_blue"))
			mAnnotationColor.setBlue(savedInstanceState.getFloat("color_blue"));
		if (savedInstanceState.containsKey("annotation_comment_text"))
			mCommentAnnotationText = savedInstanceState.getString("annotation_comment_text");
		if (savedInstanceState.containsKey("user_id")) {
			mAnnotationUserId = savedInstanceState.getString("user_id");
			 // Example: "abc, xyz" splits into two parts, so the text is the prefix plus "xyz".
			 // With one part, or with three or more, the first part is used instead.
			 String[] annotationUserIdArr = mAnnotationUserId.split(",");
             if (annotationUserIdArr.length == 2) {
              mAnnotationUserText = getString(R.string.annotation_author_name_prefix) + annotationUserIdArr[1].trim();
             } else {
              mAnnotationUserText = getString(R.string.annotation_author_name_prefix) + annotationUserIdArr[0].trim();
            }
		}
		// Saved state holds the already formatted String, while the launch bundle holds a long.
		if (savedInstanceState.get("annotation_modified_date") instanceof String) {
			mAnnotationModifiedDate = savedInstanceState.getString("annotation_modified_date");
		} else if (savedInstanceState.containsKey("annotation_modified_date")) {
			// A missing or non-positive timestamp, such as the -1 the launcher sends for a null
			// Date, becomes an empty string. Any positive value is formatted with
			// mDateFormatString.
			long updateDate = savedInstanceState.getLong("annotation_modified_date", -1);
			if (updateDate > 0)
                mAnnotationModifiedDate = mSimpleDateFormat.format(updateDate);
            else
                mAnnotationModifiedDate = "";
		}
		if (savedInstanceState.containsKey("is_annotation_modifiable"))
			mCanEdit = savedInstanceState.getBoolean("is_annotation_modifiable", false);
		if (savedInstanceState.containsKey("annotation_page_index"))
			mAnnotationPageNumber = savedInstanceState.getInt("annotation_page_index", -1);
		if (savedInstanceState.containsKey("annotation_local_db_id"))
			mAnnotationLocalId = savedInstanceState.getLong("annotation_local_db_id", -1);
		if (savedInstanceState.containsKey(ANNOTATION_DIRTY_FLAG))
			mIsAnnotationDirty = savedInstanceState.getBoolean(ANNOTATION_DIRTY_FLAG, false);
		if (savedInstanceState.containsKey("annotation_is_insert"))
			mIsInsert = savedInstanceState.getBoolean("annotation_is_insert", false);
		if (savedInstanceState.containsKey("is_create_new"))
			mIsNew = savedInstanceState.getBoolean("is_create_new", false);
	}

	/**
	 * Shared by every control wired in editable mode, told apart by view id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mnu_btn_delete:
				deleteAnnotation();
				break;
			case R.id.mnu_btn_done:
				// Compares the trimmed text with the text loaded at start, so added spaces at
				// either end alone do not count as an edit. A null original against an empty note
				// does count, because TextUtils.equals treats null and "" as different.
				if(!TextUtils.equals(mCommentAnnotationText, mNoteView.getText().toString().trim()))
					mIsAnnotationDirty = true;
				// The result must be set before finishing, so saveAnnotation comes before
				// finishActivity.
				saveAnnotation();
				finishActivity();
				break;
			case R.id.mnu_ticker_yellow:
				// Each color tap first moves the selection highlight, then repaints the views and
				// records the new color.
				manageSelection(mBtnColorYellow);
				setTextCommentColor(R.drawable.text_comment_gradient_color_yellow, getResources().getColor(R.color.gradient_start_color_yellow));
				break;
			case R.id.mnu_ticker_blue:
				manageSelection(mBtnColorBlue);
				setTextCommentColor(R.drawable.text_comment_gradient_color_blue, getResources().getColor(R.color.gradient_start_color_blue));
				break;
			case R.id.mnu_ticker_green:
				manageSelection(mBtnColorGreen);
				setTextCommentColor(R.drawable.text_comment_gradient_color_green, getResources().getColor(R.color.gradient_start_color_green));
				break;
			case R.id.mnu_ticker_red:
				manageSelection(mBtnColorRed);
				setTextCommentColor(R.drawable.text_comment_gradient_color_red, getResources().getColor(R.color.gradient_start_color_red));
				break;
			default:
				break;
			}
		}
	};

    /**
     * Paints the note with resId and the author and date rows with lightColor, and replaces
     * mAnnotationColor with the color mapped from resId. It marks the annotation dirty even when
     * the same color is tapped again.
     */
    private void setTextCommentColor(int resId, int lightColor) {
        mNoteView.setBackgroundResource(resId);
        ColorDto colorDto = getAnnotationColor(resId);
        if (colorDto != null) {
            mAnnotationColor = colorDto;
        }
		userIdLayout.setBackgroundColor(lightColor);
		mUserTextView.setBackgroundColor(lightColor);
		mUpdateDateTextView.setBackgroundColor(lightColor);
		mIsAnnotationDirty = true;
    }

    /**
     * Maps a gradient drawable back to its annotation color. Any drawable other than the red,
     * green or blue gradient gives the yellow color.
     */
    private ColorDto getAnnotationColor(int resId) {
        ColorDto colorDto = null;
        switch (resId) {
            case R.drawable.text_comment_gradient_color_red:
                colorDto = AnnotationColor.getColorIOSRedForTextComment();
                break;
            case R.drawable.text_comment_gradient_color_green:
                colorDto = AnnotationColor.getColorIOSGreenForTextComment();
                break;
            case R.drawable.text_comment_gradient_color_blue:
                colorDto = AnnotationColor.getColorIOSBlueForTextComment();
                break;
            default:
                colorDto = AnnotationColor.getColorIOSYellowForTextComment();
                break;
        }
        return colorDto;
    }

    /**
     * Builds the Done result: delete_state false, the color channels, the trimmed text, ids, page
     * and flags, all nested under annotation_detail_bundle. The modified date and the dirty flag
     * are not included. It also keeps the trimmed text in mCommentAnnotationText.
     */
    private void saveAnnotation() {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("delete_state", false);
		bundle.putString("user_id", mAnnotationUserId);
		bundle.putFloat("color_red", mAnnotationColor.getRed());
		bundle.putFloat("color_green", mAnnotationColor.getGreen());
		bundle.putFloat("color_blue", mAnnotationColor.getBlue());
		mCommentAnnotationText = mNoteView.getText().toString().trim();
		bundle.putString("annotation_comment_text", mCommentAnnotationText);
		bundle.putLong("annotation_local_db_id", mAnnotationLocalId);
		bundle.putInt("annotation_page_index", mAnnotationPageNumber);
		bundle.putBoolean("is_annotation_modifiable", mCanEdit);
		bundle.putBoolean("annotation_is_insert", mIsInsert);
		returnIntent.putExtra("annotation_detail_bundle", bundle);
		setResult(ViewerFragment.TEXT_COMMENT_ACTIVITY_RESULT_CODE, returnIntent);
	}

	/**
	 * Returns only the fields that identify the annotation, with delete_state true, then closes
	 * the screen.
	 */
	private void deleteAnnotation() {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("delete_state", true);
		bundle.putString("user_id", mAnnotationUserId);
		bundle.putLong("annotation_local_db_id", mAnnotationLocalId);
		bundle.putInt("annotation_page_index", mAnnotationPageNumber);
		bundle.putBoolean("annotation_is_insert", mIsInsert);
		returnIntent.putExtra("annotation_detail_bundle", bundle);
		setResult(ViewerFragment.TEXT_COMMENT_ACTIVITY_RESULT_CODE, returnIntent);
		finishActivity();
	}

	@Override
	public void onValnoRoEventOccurred(int eventId, Bundle extras) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The date is saved as the formatted String, which is why initDatatFromBundle checks the
		// value's type. The note text saved is mCommentAnnotationText, the last loaded or saved
		// text, not the current EditText content.
		super.onSaveInstanceState(outState);
		outState.putString("user_id", mAnnotationUserId);
		outState.putFloat("color_red", mAnnotationColor.getRed());
		outState.putFloat("color_green", mAnnotationColor.getGreen());
		outState.putFloat("color_blue", mAnnotationColor.getBlue());
		outState.putString("annotation_comment_text", mCommentAnnotationText);
		outState.putString("annotation_modified_date", mAnnotationModifiedDate);
		outState.putBoolean("is_annotation_modifiable", mCanEdit);
		outState.putLong("annotation_local_db_id", mAnnotationLocalId);
		outState.putInt("annotation_page_index", mAnnotationPageNumber);
		outState.putBoolean(ANNOTATION_DIRTY_FLAG, mIsAnnotationDirty);
		outState.putBoolean("annotation_is_insert", mIsInsert);
		outState.putBoolean("is_create_new", mIsNew);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// onCreate already read this bundle, so here the fields are loaded a second time with the
		// same values. The views built in initControls are not rebuilt.
		super.onRestoreInstanceState(savedInstanceState);
		initDatatFromBundle(savedInstanceState);
	}

	
	/**
	 * Packs the annotation into a bundle under text_comment_annotation_details, puts the account
	 * in its own extra, and launches with request code 0. annotationColor must be non-null because
	 * its channels are read directly, and a null modifiedDate is sent as -1.
	 */
	public static void startActivityForResult(Activity activity, Account activeAccount,
                                              String userId, ColorDto annotationColor, String annotationCommentText, Date modifiedDate,
			boolean isModifiable, long localDbId, int pageNumber, boolean isInsert, boolean isNew) {
		
		Intent showNewActivityIntent = new Intent(activity, TextCommentAnnotationActivity.class);
		Bundle bundle = new Bundle();
		showNewActivityIntent.putExtra("activeAccount", activeAccount);
        bundle.putFloat("color_red", annotationColor.getRed());
        bundle.putFloat("color_green", annotationColor.getGreen());
        bundle.putFloat("color_blue", annotationColor.getBlue());
        bundle.putString("annotation_comment_text", annotationCommentText);
		bundle.putString("user_id", userId);
		bundle.putBoolean("is_annotation_modifiable", isModifiable);
		bundle.putBoolean("is_create_new", isNew);
		bundle.putLong("annotation_modified_date", modifiedDate != null ? modifiedDate.getTime() : -1);
		bundle.putLong("annotation_local_db_id", localDbId);
		bundle.putInt("annotation_page_index", pageNumber);
		bundle.putBoolean("annotation_is_insert", isInsert);
        showNewActivityIntent.putExtra("text_comment_annotation_details", bundle);
		activity.startActivityForResult(showNewActivityIntent, 0);
	}

	private void finishActivity() {
		finish();
	}
	
	/*
	 * Manages keyboard to show or hide at the time of activity load.
	 */
	private void manageKeyBoard() {
		// For a new annotation the note takes focus and the soft keyboard is shown; otherwise any
		// keyboard attached to the note's window is hidden.
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mIsNew && mNoteView != null) {
			mNoteView.requestFocus();
			mgr.showSoftInput(mNoteView, 0);
		} else {
			mgr.hideSoftInputFromWindow(mNoteView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Compares buttons by reference, so only the given button ends up selected and every other
	 * button in the list is cleared.
	 */
	private void manageSelection(Button mItem) {
		Iterator<Button> mIterator = mButtonList.iterator();
		Button mButton;
		while (mIterator.hasNext()) {
			mButton = mIterator.next();
			if (mItem == mButton)
				mButton.setSelected(true);
			else
				mButton.setSelected(false);
		}
	}
	
	/**
	 * Uses the same color test as initControls, so the highlighted button matches the background;
	 * an unknown color selects yellow.
	 */
	private void manageButtonSelectionAtFirstTime() {
        if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.RED.getCode())
			manageSelection(mBtnColorRed);
        else if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.GREEN.getCode())
			manageSelection(mBtnColorGreen);
        else if (AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.BLUE.getCode())
			manageSelection(mBtnColorBlue);
		else
			manageSelection(mBtnColorYellow);
	}

    @Override
    public void refreshContent() {
    }

}
