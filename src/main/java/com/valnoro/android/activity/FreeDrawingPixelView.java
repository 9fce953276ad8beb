/*
 * Draws a white dot centered on a colored background. Selecting the view swaps to the selected
 * background color and adds a white border. The dot radius comes either from the constructor or
 * from the first attribute of the custom styleable, in pixels, with 1 as the default.
 */
package com.valnoro.android.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valnoro.android.R;

public class FreeDrawingPixelView extends View {
	private float mDotRadius = 1.0f;
	private Paint mPaint;
	private Paint mBorderPaint;
	private boolean mSelected;
	private int mBackgroundColor;

	public FreeDrawingPixelView(Context context, float dotRadius) {
		super(context);
		mDotRadius = dotRadius;
		initView();

	}

	public FreeDrawingPixelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customattrs, 0, 0);
		try {
			// Index 0 is the first attribute of R.styleable.customattrs. getDimension converts it
			// to pixels and falls back to 1.0 when it is absent, and recycle in the finally block
			// frees the array even if reading throws.
			mDotRadius = a.getDimension(0, 1.0f);
		}
		finally {
			a.recycle();
		}

		initView();
	}

	public FreeDrawingPixelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customattrs, 0, 0);
		try {
			mDotRadius = a.getDimension(0, 1.0f);
		}
		finally {
			a.recycle();
		}

		initView();

	}

	private void initView() {
		mPaint = new Paint();
		mPaint.setColor(0xffffffff);
		mPaint.setAntiAlias(true);
		mBackgroundColor = getResources().getColor(R.color.pixelbtn_background_color);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(0xffffffff);
		// The stroke is centered on the rectangle onDraw draws along the view's edges, so only
		// about half of the 13 px lands inside the view.
		mBorderPaint.setStrokeWidth(13);
		mBorderPaint.setStyle(Paint.Style.STROKE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division rounds an odd size down, so a 45 px wide view centers the dot at x 22.
		int xPos = getWidth() / 2;
		int yPos = getHeight() / 2;
		canvas.drawColor(mBackgroundColor);
		canvas.drawCircle(xPos, yPos, mDotRadius, mPaint);
		if(mSelected){
			canvas.drawRect(0, 0, getWidth(), getHeight(),mBorderPaint);
			
		}

		super.onDraw(canvas);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.mSelected = selected;
		// Only the flag and the color change here; onDraw reads both on the next draw.
		if (selected) {			
			mBackgroundColor = getResources().getColor(R.color.pixelbtn_selected_color);
		}
		else {
			mBackgroundColor = getResources().getColor(R.color.pixelbtn_background_color);			
		}
	}

}
