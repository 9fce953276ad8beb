/*
 * Wraps a PopupWindow that dismisses itself on a touch outside it. Subclasses set the root view
 * with setContentView, call preShow to apply size, focus, touch and background settings, and then
 * show and place the window themselves; dismiss and the dismiss listener pass straight to the
 * PopupWindow.
 */
package com.valnoro.android.Menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window that closes on a touch outside it; subclasses give the content view and place
 * the window themselves.
 */
public class CustomMenuWindow {

    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;
    protected WindowManager mWindowManager;

    public CustomMenuWindow(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        // Consumes ACTION_OUTSIDE by dismissing the popup; every other touch returns false so it
        // reaches the content.
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Prepares the window before it is shown; the content view must be set. */
    protected void preShow() {
        // Showing without a root view is refused with an exception instead of opening an empty
        // popup.
        if (mRootView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
        // A fully transparent ColorDrawable gives the window a background without drawing
        // anything.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        // Outside touches must be delivered for the interceptor above to see ACTION_OUTSIDE and
        // close the popup.
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        mRootView = root;
        // The view goes on the window right away as well as being kept for the check and reuse in
        // preShow.
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
