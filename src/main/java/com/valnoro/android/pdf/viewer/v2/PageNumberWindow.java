/*
 * Shows a page indicator, made of the page number, a localized separator string and the total, in
 * a floating, non-focusable, non-touchable overlay near the top-left of the screen. The
 * constructor inflates the text view, and the handler later adds it to the WindowManager.
 * showPageNumber makes it visible and restarts a 1500 ms timer whose RemoveWindow runnable hides
 * it again, and destroy detaches it. mReady gates every call until the view is attached, and
 * mShowing tracks visibility between the show and hide steps.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;

public class PageNumberWindow {

    private boolean mShowing;

    private boolean mReady;

    private RemoveWindow mRemoveWindow = new RemoveWindow();

    Handler mHandler = new Handler();



    private WindowManager mWindowManager;

    private android.view.WindowManager.LayoutParams mLayoutParams;

    private TextView mDialogText;

    private int mPrevPageNumber;

    public PageNumberWindow(final Context context) {

        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDialogText =  (TextView) inflate.inflate(R.layout.page_number, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // The window is added in a posted runnable, on the looper of the constructing thread.
        // Until it has added the window, mReady stays false and showPageNumber does nothing.
        mHandler.post(new Runnable() {
            public void run() {
                mLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.TYPE_APPLICATION,
                        LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);

                mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                int orientation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                // Portrait rotations place the overlay 15% of the screen height down, and
                // landscape rotations 25%.
                if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)  {
                    mLayoutParams.verticalMargin = (float) 0.15;
                    mLayoutParams.horizontalMargin = (float) 0.0;
                } else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                    mLayoutParams.verticalMargin = (float) 0.25;
                    mLayoutParams.horizontalMargin = (float) 0.0;
                }

                // If addView throws, mReady stays false and the indicator never appears.
                if(mWindowManager!=null && mDialogText!=null && mLayoutParams!=null && context != null)
                    try{
                        mWindowManager.addView(mDialogText, mLayoutParams);
                        mReady = true;
                    }catch(Exception exe){
                        WDLog.getLog().printStackTrace(exe);
                    }
            }
        });
    }

    private final class RemoveWindow implements Runnable {

        public void run() {
            removeWindow();
        }
    }

    /**
     * Hides the view instead of removing it, so it can be shown again without adding the window a
     * second time.
     */
    private void removeWindow() {

        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }

    }

    void showPageNumber(Context context, int pageNumber, int totalPages, boolean startIfPageChanged) {

        if (mReady) {
            if (!mShowing) {


                // With startIfPageChanged set, a hidden indicator reappears only when the page
                // differs from the last one reported; page numbers of zero or below never make it
                // visible.
                if(!startIfPageChanged || (pageNumber != mPrevPageNumber)) {
                    if (pageNumber > 0) {
                        mShowing = true;
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Text and timer are refreshed on every call while ready, even when the view stays
            // hidden; removing the pending callback first makes the 1500 ms count restart from the
            // latest call.
            mDialogText.setText(String.valueOf(pageNumber) + " " + context.getText(R.string.of) + " " + String.valueOf(totalPages));
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 1500);
            mPrevPageNumber = pageNumber;
        }

    }

    public void destroy(){
        if (mReady)
            mWindowManager.removeView(mDialogText);
        // Clearing mShowing keeps a still-pending RemoveWindow from touching the nulled view, and
        // clearing mReady turns later showPageNumber calls into no-ops.
        mDialogText = null;
        mReady = false;
        mShowing = false;
    }

}
