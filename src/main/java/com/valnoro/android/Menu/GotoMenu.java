/*
 * Controls a go-to-page panel already present in the activity layout. The constructor finds the
 * panel by id and wires the text box, go button and cancel icon. Enter in the box or the go button
 * parses the typed page and reports it to the callback as a zero-based index. show makes the panel
 * visible and opens the soft keyboard; dismiss clears the box, hides the keyboard and hides the
 * panel.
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

public class GotoMenu
	{
		private OnGotoPageMenuItemClick mOnGotoPageMenuItemClick;
		private OnDismissListener		mDismissListener;

		private View mRootView;
		private EditText mGotoBox;
		private Button mGotoBtnGo;
		private ImageView mImgvwGotoCancel;
		private Activity mActivity;
		

	public interface OnDismissListener
		{
			public void onDismiss();

		}

	public interface OnGotoPageMenuItemClick
		{
			public void onGotoPage(int page);

		}

	/**
	 * mActivity must be assigned before setRootViewId, which uses it to look up the panel.
	 */
	public GotoMenu(Activity activity)
	{
		super();
		this.mActivity = activity;
		setRootViewId(R.id.id_gotopage_menu);
	}

	public void setOnGotoPageMenuItemClick(
			OnGotoPageMenuItemClick mOnGotoPageMenuItemClick) {
		this.mOnGotoPageMenuItemClick = mOnGotoPageMenuItemClick;
	}

	public void setRootViewId(int id) 
	{
		this.mRootView = (ViewGroup) mActivity.findViewById(id);
		initItems();
	}
	
	private void initItems()
	{
		mGotoBox = (EditText) mRootView.findViewById(R.id.gotopagebox);
		mGotoBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Only IME_NULL triggers the goto; other editor actions return false so the
					// default handling still applies.
					if (actionId == EditorInfo.IME_NULL)
					{
						performGoto();
						return true;
					}
					else
					{
						return false;
					}				
				}
			});
		
		mGotoBtnGo = (Button) mRootView.findViewById(R.id.gotopagebtngo);
		mGotoBtnGo.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				performGoto();
			}
		});
		
		mImgvwGotoCancel = (ImageView) mRootView.findViewById(R.id.imgvwgotopagecancel);
		mImgvwGotoCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
	}
	
	public void setOnDismissListener(OnDismissListener listener)
	{    
		mDismissListener = listener;		
	}

	public void show()
	{
		if (mRootView != null)
		{
			mRootView.setVisibility(View.VISIBLE);
			ValnoroUtils.showSoftKeyboard(mActivity, mGotoBox);
		}
	}

	public void onDismiss()
	{
		if (mDismissListener != null)
		{
			mDismissListener.onDismiss();			
		}		
	}
	public void dismiss()
	{
		if (mRootView != null)
		{
			cleanUp();
			mRootView.setVisibility(View.GONE);
		}
	}

	public boolean isShowing()
	{
		return ((mRootView != null) ? (mRootView.getVisibility() == View.VISIBLE) : (false));
	}

	/**
	 * Typed pages are one-based: input "5" sends 4. Empty input does nothing, and text that is not
	 * an integer is dropped by the NumberFormatException catch; the keyboard is hidden either way.
	 */
	private void performGoto()
	{
		ValnoroUtils.hideSoftKeyboard(mActivity);

		String input = mGotoBox.getText().toString();
		if (!TextUtils.isEmpty(input))
		{
			try
			{
				int target = Integer.parseInt(input) - 1;
				mOnGotoPageMenuItemClick.onGotoPage(target);
			}
			catch (NumberFormatException e)
			{
				// ignore
			}
		}
	}
	
	/**
	 * Clearing the box means a reopened panel starts empty.
	 */
	private void cleanUp()
	{
		if (mGotoBox != null)
		{
			mGotoBox.setText("");
		}
		
		ValnoroUtils.hideSoftKeyboard(mActivity);
	}
}
