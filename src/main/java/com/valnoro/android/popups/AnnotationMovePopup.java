/*
 * Shows a Done and Cancel bar on the viewer while an annotation is being moved, and reports the
 * user's choice to one host listener. Every way the popup closes ends in onDismiss, which reports
 * a cancel unless a button already reported a result, and then reports the dismissal. The
 * annotation given to show() is held until the popup closes, so each callback receives the
 * annotation of the current move.
 */
package com.valnoro.android.popups;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnoro.android.R;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;

/**
 * The Done / Cancel bar shown under a drawing or line while the user moves it on the page.
 */
public class AnnotationMovePopup {

    public interface IAnnoMvPopupHostListener {
        void onAnnoMvPopupDoneClick(Annotation selectedMarkup);

        void onAnnoMvPopupCancel(Annotation selectedAnnotation);

        void onAnnoMvPopupDismiss(Annotation selectedMarkup);
    }

    private final PopupWindow mPopup;
    private IAnnoMvPopupHostListener mListener;
    private Annotation mAnnotation;
    /**
     * Set by either button before it dismisses the popup, so the dismiss listener does not send a
     * second, cancelling report; show() clears it for each new move.
     */
    private boolean mHandled;

    public AnnotationMovePopup(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button done = new Button(context);
        done.setText(R.string.done);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        // Cancel is added first, so it sits before Done in the horizontal bar.
        bar.addView(cancel);
        bar.addView(done);
        mPopup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandled = true;
                if (mListener != null) {
                    mListener.onAnnoMvPopupDoneClick(mAnnotation);
                }
                mPopup.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandled = true;
                if (mListener != null) {
                    mListener.onAnnoMvPopupCancel(mAnnotation);
                }
                mPopup.dismiss();
            }
        });
        // Leaving the popup any other way counts as a cancel of the move.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    if (!mHandled) {
                        mListener.onAnnoMvPopupCancel(mAnnotation);
                    }
                    mListener.onAnnoMvPopupDismiss(mAnnotation);
                }
                // Cleared only after the callbacks, which still need it; with no listener, the
                // annotation is dropped without any report.
                mAnnotation = null;
            }
        });
    }

    public void setIAnnoMvPopupHostListener(IAnnoMvPopupHostListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    /**
     * Shows the bar below the annotation's rectangle on the viewer (in view coordinates).
     */
    public void show(Annotation annotation, AbsPDFViewer viewer, Rect displayRect) {
        mAnnotation = annotation;
        mHandled = false;
        int[] origin = new int[2];
        viewer.getLocationInWindow(origin);
        // The bar's top-left is the viewer's window position shifted by the rectangle's left and
        // bottom edges. A viewer at (0, 120) with left 40 and bottom 300 places it at (40, 420);
        // with no rectangle, it opens at the viewer's top-left.
        int x = origin[0] + (displayRect == null ? 0 : displayRect.left);
        int y = origin[1] + (displayRect == null ? 0 : displayRect.bottom);
        mPopup.showAtLocation(viewer, Gravity.TOP | Gravity.START, x, y);
    }

    public void cleanUp() {
        // The listener is cleared before dismissing, so tearing down sends no cancel or dismiss
        // callbacks.
        mListener = null;
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
