/*
 * Declares clipboard operations matching the primary-clip methods of Android's ClipboardManager.
 * It adds ways to start a drag-and-drop from a view and to read the clip carried by a DragEvent.
 * Callers depend only on this contract, not on a concrete clipboard.
 */
package com.solmetro.gd.content_Impl;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.view.DragEvent;
import android.view.View;

public interface GDClipboardManagerInterface {

	public ClipData getPrimaryClip ();
	public ClipDescription getPrimaryClipDescription();
	public boolean hasPrimaryClip();
	public void setPrimaryClip(ClipData clip);
	public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener what);
	public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener what);
	
	public void startDragAndDrop(ClipData data, View view);
	/**
	 * The event argument is typed Object and the flag is a plain int, so their meaning is defined
	 * by each implementation.
	 */
	public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object event, int type);
	public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object event);
    public ClipData getClipData(DragEvent event);
    
    public void clearPrimaryClip();
}
