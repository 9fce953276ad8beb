/*
 * Draws a gray rounded rectangle centred on the canvas origin, covering half the given width and
 * height, with a filled circle in the line colour at the origin.
 */
package com.valnoro.android.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PixelDrawable extends Drawable {
	
	private int mHeight = -1;
	private int mWidth = -1;
	private Paint mPaint;
	private int mLineWidth = 1;

	public PixelDrawable(int height, int widith, int lineColor,int lineSize) {
		mHeight = height;
		mWidth = widith;
		mLineWidth = lineSize;
		mPaint = new Paint();
		mPaint.setColor(lineColor);
		mPaint.setAntiAlias(true);
	}
	
	public void setLineColor(int color){
		mPaint.setColor(color);
	}
	
	public void setLineSize(int size){
		mLineWidth = size;
	}

	@Override
	public void draw(Canvas canvas) {
		
		// Bounds come from the constructor sizes, not getBounds(); integer division applies, so a
		// width of 10 spans -2 to 2.
		RectF t = new RectF(-mWidth/4, -mHeight/4, mWidth/4, mHeight/4);
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		canvas.drawRoundRect(t, 5f, 5f,p);
		// The line size is used as the circle's radius.
		canvas.drawCircle(0, 0, mLineWidth, mPaint);
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int arg0) {
	}

	@Override
	public void setColorFilter(ColorFilter arg0) {
	}

}
