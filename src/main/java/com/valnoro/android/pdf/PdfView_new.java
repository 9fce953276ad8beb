/*
 * Shows a page bitmap in an ImageView with matrix scaling and keeps two references: the bitmap now
 * shown and an original that restoreOriginalImageBitmap can put back. setOriginalImageBitmap goes
 * through the overridden setImageBitmap, so both fields hold the same bitmap until another image
 * is set.
 */
package com.valnoro.android.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * PDF 内容  画布。
 */
public class PdfView_new extends ImageView {
	/**
	 * 当前显示的位图
	 */
	private Bitmap bitmap;
	/**
	 * 页面内容原始图片
	 */
	private Bitmap originalBitmap;
	/**
	 *页码
	 */
	private int pageIndex;
	
	/**
	 * 创建一个页面内容画布
	 */
	public PdfView_new(Context context) {
		super(context);
		// MATRIX scaling lets callers place and zoom the page through an image matrix instead of a
		// fixed fit.
		setScaleType(ImageView.ScaleType.MATRIX);		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm){
		super.setImageBitmap(bm);
		bitmap=bm;
		
	}
	
	/**
	 * 显示原始图像位图并记住它。
	 */
	public void setOriginalImageBitmap(Bitmap bm){
		setImageBitmap(bm);
		originalBitmap=bm;
	}	
	/**
	 * 返回原始位图，可以为空。
	 */
	public Bitmap getOriginalImageBitmap (){
		return originalBitmap;
	}	
	/**
	 * 显示原始位图.
	 */
	public void restoreOriginalImageBitmap(){
		setImageBitmap(originalBitmap);
	}
	
	   
	public void recycle(){
    	if (originalBitmap!=null){
    		originalBitmap.recycle();
    		originalBitmap=null;    		  		
    	}
    	
    	if (bitmap!=null){
    		bitmap.recycle();
    		bitmap=null;
    	}
    }  
	
	/**
	 * Becomes false after recycle, or after restoring a null original.
	 */
	public boolean isImageShown(){
		return bitmap!=null;		
	}
	
	public void setPageIndex(int pageIndex){
		this.pageIndex=pageIndex;
	}
	/**
	 * 获得页码
	 */
	public int getPageIndex(){
		return pageIndex;
	}



}
