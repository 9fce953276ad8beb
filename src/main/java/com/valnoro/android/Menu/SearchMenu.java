/*
 * Runs a search bar that is already in the activity's layout. It finds the container view, wires
 * the text box, the go button, the previous/next arrows and the cancel icon, and passes each user
 * action to an OnSearchMenuItemClick listener. The owner reports back through onSearchResult,
 * onSearchNextResult and onSearchPreviousResult, which re-enable go and set the arrows. Go is
 * disabled while a request is pending (after go, previous or next) and is enabled again by a
 * result callback or by show(). A search listener must be set before the user acts, because the
 * click handlers and cleanUp call it without a null check.
 */
package com.valnoro.android.Menu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.utils.ValnoroUtils;

public class SearchMenu {
	private Activity mActivity;
	private ViewGroup mRootView;
	private OnSearchMenuItemClick mOnSearchMenuItemClick;
	private OnDismissListener mDismissListener;
	private EditText mSrchBox;
	private ImageView mArrowLeft, mArrowRight, mArrowCancel;

	
	private Button mBtnGo;

	/**
	 * The constructor binds to the fixed search-menu container, so a layout without that view
	 * finishes the activity at construction.
	 */
	public SearchMenu(Activity activity) {
		this.mActivity = activity;
		setRootViewId(R.id.id_search_menu);
	}

	public void setOnSearchMenuItemClickListener(OnSearchMenuItemClick onSearchMenuItemClick) {
		this.mOnSearchMenuItemClick = onSearchMenuItemClick;
	}

	/**
	 * If no view has this id, the whole activity is finished instead of leaving a half-built menu.
	 * Otherwise the child views are looked up inside this container and listeners are attached, so
	 * calling it again rebinds to another container.
	 */
	public void setRootViewId(int id) {
		mRootView = (ViewGroup) mActivity.findViewById(id);
		if (mRootView == null) {
			mActivity.finish();
		} else {
			initItems();
		}
	}

	private void initItems() {
		//init views
		mSrchBox=(EditText) mRootView.findViewById(R.id.srchbox);
		mSrchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
				// IME_NULL is the action id passed for an Enter key press. Any other editor action
				// returns false, so the system handles it as it normally would.
				if(actionId == EditorInfo.IME_NULL){
					performSearch();
					return true;
				}
				else
					return false;
			}
			});
		mBtnGo = (Button) mRootView.findViewById(R.id.btngo);
		mBtnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		
		mArrowLeft=(ImageView) mRootView.findViewById(R.id.imgvwleft);
		mArrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSearchMenuItemClick.onPrevious();
				// Go stays disabled until onSearchPreviousResult or another result callback
				// re-enables it.
				mBtnGo.setEnabled(false);
			}
		});
		
		mArrowRight=(ImageView) mRootView.findViewById(R.id.imgvwright);
		mArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSearchMenuItemClick.onNext();
				mBtnGo.setEnabled(false);
			}
		});
		
		mArrowCancel=(ImageView) mRootView.findViewById(R.id.imgvwcancel);
		mArrowCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		//disable all action
		setArrow(ArrowStates.ENABLE_NONE);
	}

	public static interface OnDismissListener {
		void onDismiss();
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.mDismissListener = dismissListener;
	}

	/**
	 * Does nothing when no container was found. Enabling go here gives each opening a usable
	 * button, even after cleanUp disabled it.
	 */
	public void show() {
		if (mRootView != null) {
			mRootView.setVisibility(View.VISIBLE);
			
			//open keyboard
			ValnoroUtils.showSoftKeyboard(mActivity, mSrchBox);

			//change state from "void search" to "first search"
			if(mBtnGo!=null)
				mBtnGo.setEnabled(true);

		}
	}

	/**
	 * The keyboard is hidden only when a dismiss listener is registered, so without one this
	 * method does nothing.
	 */
	public void onDismiss() {
		if (mDismissListener != null) {
			//close keyboard
			ValnoroUtils.hideSoftKeyboard(mActivity);
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Calls cleanUp first, so the search listener gets onCancel and the box is emptied before the
	 * bar is hidden.
	 */
	public void dismiss() {
		if (mRootView != null) {
			cleanUp();
			mRootView.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing container counts as not showing.
	 */
	public boolean isShowing() {
		return mRootView != null ? mRootView.getVisibility() == View.VISIBLE : false;
	}

	public void onSearchCancelled() {
	}
	
	/**
	 * Only the count's sign matters: 0 or less disables both arrows, and any positive count
	 * enables both, whatever the current position.
	 */
	public void onSearchResult(int numberOfResults) {
		if(mBtnGo!=null)
			mBtnGo.setEnabled(true);
		if (numberOfResults>0) {
			setArrow(ArrowStates.ENABLE_BOTH);
		}
		else {
			setArrow(ArrowStates.ENABLE_NONE);
		}
	}
	
	/**
	 * Only the right arrow is enabled. The left arrow keeps its earlier state, and the position
	 * argument is not read.
	 */
	public void onSearchNextResult(int position) {
		if(mBtnGo!=null)
			mBtnGo.setEnabled(true);
		setArrow(ArrowStates.ENABLE_NEXT);
		
	}
	
	public void onSearchPreviousResult(int previousIndex) {
		if(mBtnGo!=null)
			mBtnGo.setEnabled(true);
		setArrow(ArrowStates.ENABLE_PREVIOUS);
	}
	
	private enum ArrowStates{
		ENABLE_BOTH,
		ENABLE_PREVIOUS,
		DISABLE_PREVIOUS,
		ENABLE_NEXT,
		DISABLE_NEXT,
		ENABLE_NONE
	}
	
	/**
	 * Each branch sets the enabled flag and swaps in the matching drawable, so the icon always
	 * matches clickability. ENABLE_NONE and ENABLE_BOTH change both arrows, while the other four
	 * states change one arrow only.
	 */
	private void setArrow(ArrowStates state) {
		 if (state==ArrowStates.ENABLE_NONE) {
			mArrowLeft.setEnabled(false);
			mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left_disable));
			mArrowRight.setEnabled(false);
			mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right_disable));
		} 
		else if (state==ArrowStates.ENABLE_BOTH) {
			mArrowLeft.setEnabled(true);
			mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left));
			mArrowRight.setEnabled(true);
			mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right));	
		}
		else if (state==ArrowStates.ENABLE_PREVIOUS) {
			mArrowLeft.setEnabled(true);
			mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left));
		}
		else if (state==ArrowStates.DISABLE_PREVIOUS) {
			mArrowLeft.setEnabled(false);
			mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left_disable));
		}
		else if (state==ArrowStates.ENABLE_NEXT) {
			mArrowRight.setEnabled(true);
			mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right));	
		}
		else if (state==ArrowStates.DISABLE_NEXT) {
			mArrowRight.setEnabled(false);
			mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right_disable));	
		}
	}
	
	/**
	 * The keyboard is hidden even for empty input. Empty text makes no call and leaves go enabled.
	 * Non-empty text goes to onGo, and go is disabled until a result arrives.
	 */
	private void performSearch() {
		//close keyboard
		ValnoroUtils.hideSoftKeyboard(mActivity);
		
		String searchTerm = mSrchBox.getText().toString();
		if (!TextUtils.isEmpty(searchTerm)) {
			mOnSearchMenuItemClick.onGo(searchTerm);
			mBtnGo.setEnabled(false);
		}
	}
	
	
	/**
	 * Resets the box and arrows so the next show() starts fresh, then tells the listener the
	 * search was cancelled.
	 */
	private void cleanUp() {
		// clean some fields
		//close keyboard
		ValnoroUtils.hideSoftKeyboard(mActivity);
		if(mBtnGo!=null)
			mBtnGo.setEnabled(false);
		if(mSrchBox!=null)
			mSrchBox.setText("");
		setArrow(ArrowStates.ENABLE_NONE);
		mOnSearchMenuItemClick.onCancel();
	}
	

	/**
	 * Implemented by the owner of the searchable content. onGo gets the raw, non-empty text from
	 * the box.
	 */
	public static interface OnSearchMenuItemClick {
		void onGo(String searchTerm);
		void onCancel();
		void onPrevious();
		void onNext();
	}
}
