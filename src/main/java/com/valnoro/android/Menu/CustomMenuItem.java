/*
 * Binds an integer id, title and drawable to an existing ImageView; each icon passed to the
 * constructor or setIcon is shown on that view when both the view and drawable are non-null.
 * setEnabled returns false when there is no view to change; the title is only stored and never
 * displayed here.
 */
package com.valnoro.android.Menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class CustomMenuItem {
	private String title;
	private int itemId;
	private Drawable icon;
	private ImageView iconView;

	public CustomMenuItem(int itemId, String title, ImageView view, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.itemId = itemId;
		this.iconView = view;
		setItemIcon(icon);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		setItemIcon(icon);
	}

	public Drawable getIcon() {
		return this.icon;
	}
	
	public int getId() {
		return itemId;
	}
	
	public View getView() {
		return this.iconView;
	}
	
	public boolean setEnabled(boolean enabled){
		if(iconView != null) {
			iconView.setEnabled(enabled);
			return true;
		}

		return false;
	}

	private void setItemIcon(Drawable icon){
		if(iconView != null && icon != null)
			iconView.setImageDrawable(icon);
	}
}
