/*
 * Builds a menu dialog that spans the screen width, sits at the bottom and keeps its height within
 * 80% of the display height. When shown, setDialogHeight checks the decor height and, if it
 * exceeds the cap, rebuilds a height by adding up item heights. A layout listener, added on the
 * first show only, reruns that computation with the cap applied whenever the decor width changes,
 * such as after rotation. When a row would cross the cap, the height stops halfway through that
 * row so part of it remains visible.
 */
package com.valnoro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnoro.android.R;

/**
 * Custom dialog to handle bottom sheet menu dialog, width 100% and height according the number of items
 */
public class WDMenuDialog extends Dialog {
    /**
     * Used to look up the window service in setDialogHeight; when null that method does nothing.
     */
    private Context mContext;
    /**
     * Decor width recorded on the first show; 0 means not yet recorded, and the layout listener
     * compares against it to spot a width change.
     */
    private int mCurrentWidth = 0;
    /**
     * Keeps repeated shows of the same dialog from stacking extra layout listeners on the decor
     * view.
     */
    private boolean mLayoutListenerAdded = false;

    public WDMenuDialog(@NonNull Context context, @LayoutRes int resourceId) {
        super(context, R.style.ConextMenuDialog);
        // The no-title feature must be requested before setContentView, which init calls, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context, resourceId);
    }

    public WDMenuDialog(@NonNull Context context, @LayoutRes int resourceId, @StringRes int titleResId) {
        super(context, R.style.ConextMenuDialog);
        // This constructor keeps the title bar and fills it from the string resource instead of
        // requesting no title.
        setTitle(titleResId);
        init(context, resourceId);
    }

    private void init(@NonNull Context context, @LayoutRes int resourceId) {
        mContext = context;
        setContentView(resourceId);
        Window window = getWindow();
        // Full width with wrapped height and bottom gravity give the bottom sheet shape before any
        // height cap is applied.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // On show the height is only rebuilt when the decor view is already taller than
                // the cap.
                setDialogHeight(false);
                View view = getWindow().getDecorView();
                if(mCurrentWidth == 0) {
                    mCurrentWidth = view.getWidth();
                }
                if (mLayoutListenerAdded) {
                    return;
                }
                mLayoutListenerAdded = true;
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r,
                                               int b, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        // Only a width change triggers the rebuild, passing true so the height is
                        // recomputed from the items even when it is under the cap.
                        if (mCurrentWidth != v.getWidth()){
                            mCurrentWidth = v.getWidth();
                            setDialogHeight(true);
                        }
                    }
                });

            }
        });

    }

    private void setDialogHeight(boolean isRotationEvent) {
        if (mContext == null) {
            return;
        }
        Window window = getWindow();
        View contentView = window.getDecorView();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceHeight = display.getHeight();
        int measuredHeight = contentView.getHeight();

        // Example: on a 2000 px tall display the cap is 1600 px.
        int maxHeightAllowed = deviceHeight*8/10;
        boolean heightHasChanged = measuredHeight > maxHeightAllowed;

        if (isRotationEvent || heightHasChanged) {
            // will check again the height to make sure it does not exceed allowed height
            measuredHeight = maxHeightAllowed;
            // A view with id container marks a simple menu whose rows are its children; without it
            // the list view id is looked up. If neither yields a ViewGroup, the height set below
            // stays at the cap.
            View viewGroup = contentView.findViewById(R.id.container); // this is for the simple menu
            boolean isListView = (viewGroup == null);
            if(isListView) { // if it is list view
                viewGroup = contentView.findViewById(R.id.bottom_sheet_menu_list_view);
            }

            if (viewGroup != null && viewGroup instanceof ViewGroup) {
                int allItems = 0;
                ViewGroup contentDialog = (ViewGroup) viewGroup;
                // The count starts at the container's top and the window's own padding, plus the title
                // height for lists, so the header and padding are included in the total.
                int currentHeight = contentDialog.getTop() + contentView.getPaddingTop() + contentView.getPaddingBottom();
                if(isListView) { // if it is list view
                    ListView listView = (ListView) contentDialog;
                    allItems = listView.getAdapter().getCount();
                    LinearLayout titleContainer = (LinearLayout) contentView.findViewById(R.id.bottom_sheet_menu_title);
                    currentHeight += ((titleContainer == null) ? 0: titleContainer.getHeight());
                } else {
                    allItems = contentDialog.getChildCount();
                }
                boolean dialogHeightChanged = false;
                int newHeight = 0;
                int heightForCurrentItem;
                for (int i = 0; i < allItems; i++) {
                    if(isListView) { // if it is list view
                        ListView listView = (ListView) contentDialog;
                        // List rows may not exist as child views, so each is built from the
                        // adapter and measured at the list's exact width with unbounded height;
                        // simple menu rows use their laid-out height.
                        View listItem = listView.getAdapter().getView(i, null, contentDialog);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(contentDialog.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        heightForCurrentItem = listItem.getMeasuredHeight();
                    } else {
                        View currentItem = contentDialog.getChildAt(i);
                        heightForCurrentItem = currentItem.getHeight();
                    }
                    //check if the current view exceeds the window height.
                    boolean nextItemWillExceed= currentHeight + heightForCurrentItem > maxHeightAllowed;
                    // Example with cap 1600, a starting height of 200 and 300 px rows: after four
                    // rows the total is 1400, the fifth would reach 1700, so the height becomes
                    // 1400 + 150 = 1550 and the loop stops. If the starting height alone reaches
                    // the cap, this test never passes and the total is clamped to the cap below.
                    if (!dialogHeightChanged && currentHeight < maxHeightAllowed && nextItemWillExceed){ // if it will exceed the height
                        newHeight = (currentHeight + (heightForCurrentItem / 2)); // jump half of it to see part of next line
                        dialogHeightChanged = true;
                        break;
                    }
                    currentHeight += heightForCurrentItem;
                }
                // With no cut-off row, a total under the cap is used as it is, otherwise the cap.
                if (dialogHeightChanged) {
                    measuredHeight = newHeight;
                } else if (currentHeight < maxHeightAllowed) {
                    measuredHeight = currentHeight;
                } else {
                    measuredHeight = maxHeightAllowed;
                }
            }
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, measuredHeight);
        }
    }
}
