/*
 * Shows a popup list of text rows anchored to a view. Each addMenuItem call inflates a row, uses
 * the item's menu id as the row's view id and records its insertion index. show restores every
 * row's default state, lets the prepare listener hide, disable or retitle rows by id, then picks a
 * screen position and animation relative to the anchor. A row click reports position and action
 * id, marks that an action happened and dismisses, so the dismiss listener only fires when the
 * popup closes without a choice.
 */
package com.valnoro.android.Menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnoro.android.R;

import java.util.ArrayList;
import java.util.List;

public class CustomContextMenu extends CustomMenuWindow implements PopupWindow.OnDismissListener {
	public interface OnContextMenuItemClickListener {
		public void onItemClick(CustomContextMenu source, int pos, int actionId);
	}
	
	public interface OnPrepareContextMenuListener {
		public void onPrepareContextMenu(CustomContextMenu source);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	private List<ContextMenuItem> 		menuItemList = new ArrayList<ContextMenuItem>();

	private View 						mRootView;
	private ViewGroup 					mMenuItemContainer;
	private ScrollView 					mScroller;

	private Object 						mTag;
	private LayoutInflater 				mInflater;
	private OnContextMenuItemClickListener mItemClickListener;
	private OnPrepareContextMenuListener mPrepareContextMenuListener;
	private OnDismissListener 			mDismissListener;

	/**
	 * Set true by a row click just before dismiss and reset to false in show; onDismiss uses it to
	 * tell a chosen action from a plain dismissal.
	 */
	private boolean 					mDidAction;
	/**
	 * Starts at zero and rises with mMenuItemPos, so rows are appended in the order they are
	 * added.
	 */
	private int 						mInsertItemAtPos;
	private int 						mMenuItemPos;

	public CustomContextMenu(Context context) {
		super(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.layout_menu_container);
		mMenuItemPos = 0;
	}
	
	/**
	 * Undoes every earlier setItemVisible, setItemEnable colour change and enable state, so those
	 * changes last only until the next show unless the prepare listener reapplies them.
	 */
	private void resetItems(){
		if (mMenuItemContainer != null) {
			final int itemCount = mMenuItemContainer.getChildCount();
			for (int i = 0; i < itemCount; i++){
				View view = mMenuItemContainer.getChildAt(i);
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				((TextView)view.findViewById(R.id.menu_title)).setTextColor(Color.WHITE);
			}
		}
	}
	
	public Object getTag(){
		return mTag;
	}
	
	public void setTag(Object tag){
		this.mTag = tag;
	}
	
	public ContextMenuItem getMenuItem(int index)  {
		return menuItemList.get(index);
	}

	/**
	 * Replaces the content view and the row container; rows added before a later call stay in the
	 * old container.
	 */
	public void setRootViewId(int id) {
		mRootView	= (ViewGroup) mInflater.inflate(id, null);
		mMenuItemContainer   = (ViewGroup) mRootView.findViewById(R.id.item_holder);
		mScroller  = (ScrollView) mRootView.findViewById(R.id.scroller);
		
		mRootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	

		setContentView(mRootView);
	}
	
	public void setOnMenuItemClickListener(OnContextMenuItemClickListener listener) {
		this.mItemClickListener = listener;
	}
	
	public void setOnPrepareContextMenuListener(OnPrepareContextMenuListener listener) {
		this.mPrepareContextMenuListener = listener;
	}

	/**
	 * The call with this resolves to the overload taking a PopupWindow.OnDismissListener, not to
	 * this method, because this class implements only that interface.
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		setOnDismissListener(this);  
		mDismissListener = listener;		
	}
	
	/**
	 * The row view gets the action id as its view id, which is how setItemVisible, setItemEnable
	 * and setItemTitle find it; with duplicate ids those lookups find only one row. pos is
	 * captured per row, so the first row added reports 0, the next 1.
	 */
	public void addMenuItem(final ContextMenuItem menuItem){

		menuItemList.add(menuItem);

		String title = menuItem.getTitle();

		View container = mInflater.inflate(R.layout.layout_custom_menu_item, null);
		TextView txtTitle = (TextView) container.findViewById(R.id.menu_title);
		if (title != null) {
			txtTitle.setText(title);
		} else {
			txtTitle.setVisibility(View.GONE);
		}
		final int pos = mMenuItemPos;
		final int actionId = menuItem.getMenuId();

		container.setId(actionId);
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(CustomContextMenu.this, pos, actionId);
				} 
				
				mDidAction = true;
				dismiss();
			}
		});

		container.setFocusable(true);
		container.setClickable(true);
		
		mMenuItemContainer.addView(container, mInsertItemAtPos);
		
		mMenuItemPos 	 ++;
		mInsertItemAtPos ++;
	}

	/**
	 * Order matters: reset rows, run the prepare listener, then preShow, then measure, so the
	 * measured size reflects the rows as the listener left them.
	 */
	public void show(View anchor) {

		resetItems();
		
		if (mPrepareContextMenuListener != null) {
			mPrepareContextMenuListener.onPrepareContextMenu(this);
		}
		
		preShow();

		int xPos, yPos;

		mDidAction = false;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int rootHeight   = mRootView.getMeasuredHeight();
		int rootWidth	 = mRootView.getMeasuredWidth();		
		
		final DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// We are removing the line separator from the first item if exist.
		if (mMenuItemContainer.getChildCount() > 0) {
			TextView divider = (TextView)(mMenuItemContainer.getChildAt(0).findViewById(R.id.divider));
			if (divider != null) {
				divider.setVisibility(View.INVISIBLE);
			}
		}
		
		// Near the right edge the popup shifts left to end two thirds across the anchor; for left
		// 900, width 300, anchor width 90 on a 1080 screen: 900 - (300 - 60) = 660, clamped to 0
		// if negative.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - (anchor.getWidth() - anchor.getWidth()/3));
			xPos = (xPos < 0) ? 0 : xPos;
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		// Shows above when there is too little room below: screen 1920, anchor top 1700, height
		// 60, popup 400 gives 1700 > 1920 - 430, so yPos = 1700 - 400 + 20 = 1320, or 15 if the
		// popup is taller than the space above.
		boolean onTop = (anchorRect.top > (screenHeight - (anchorRect.height()/2 + rootHeight)));
		if (onTop)	{
			if (rootHeight > anchorRect.top) {
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight + anchorRect.height()/3;
			}
		} else {
			// Below the anchor the popup starts one third down it: bottom minus two thirds of the
			// height, that is top plus height/3.
			yPos = anchorRect.bottom - (anchorRect.height() - anchorRect.height()/3);
		}

		setAnimation(screenWidth, anchorRect.centerX(), onTop);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Splits the screen into quarters: on a 1080 screen, x up to 270 is left, 271 to 809 is
	 * center, and 810 or more is right; onTop picks the pop-up or pop-down variant.
	 */
	private void setAnimation(int screenWidth, int requestedX, boolean onTop){
		if(requestedX <= screenWidth / 4) {
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
		} else if(requestedX > screenWidth / 4 &&
				requestedX < (screenWidth / 4) * 3) {
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		} else{
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
		}
	}
	
	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
	
	/**
	 * id must be the menu id of an added item, since the row is looked up by the view id set in
	 * addMenuItem.
	 */
	public void setItemVisible(int id, int visible){
		if (mMenuItemContainer != null) {
			View view = mMenuItemContainer.findViewById(id);
			view.setVisibility(visible);
		}
	}
	
	public void setItemEnable(int id, boolean enabled){
		if (mMenuItemContainer != null) {
			View view = mMenuItemContainer.findViewById(id);
			view.setEnabled(enabled);
			if (enabled) {
				TextView title = (TextView)(view.findViewById(R.id.menu_title));
				title.setTextColor(Color.WHITE);
			} else {
				TextView title = (TextView)(view.findViewById(R.id.menu_title));
				title.setTextColor(Color.GRAY);
			}
		}
	}

    public void setItemTitle(int id, String title){
        if (mMenuItemContainer != null) {
            View view = mMenuItemContainer.findViewById(id);
            TextView txtTitle = (TextView) view.findViewById(R.id.menu_title);
            txtTitle.setText(title);
        }
    }
}
