/*
 * Plain holder pairing a title with an integer menu id; CustomContextMenu reads both when it
 * builds a row, and a null title hides the row's text.
 */
package com.valnoro.android.Menu;

public class ContextMenuItem {
	private String title;
	private int menuId;

	public ContextMenuItem(int id, String title) {
		this.title = title;
		this.menuId = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}
	
	public void setMenuId(int menuId){
		this.menuId = menuId;
	}

	public int getMenuId() {
		return this.menuId;
	}
}
