/*
 * Detects screen overlays from touch flags and raises a warning dialog through the UI event
 * manager. A lazily created singleton caches two flags: whether native getStatus enables
 * detection, and whether a caller has requested it. Touches on views registered with addFilterView
 * are inspected only when both flags are true. The dialog appears only when the obscured state
 * changes to true. Its buttons call resetDetection, so a later obscured touch can raise the dialog
 * again.
 */
package com.solmetro.gd.ndkproxy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.ui.event.BBDUIEventBuilder;
import com.solmetro.gd.ndkproxy.ui.event.BBDUIEventManager;
import com.solmetro.gd.ndkproxy.ui.event.UIEventType;
import com.solmetro.gd.utils.GDLocalizer;

public final class GDODetection {

    /**
     * Both listeners clear the detection state before dismissing, so the next obscured touch is
     * reported anew.
     */
    public static class DialogActions {
        final android.content.DialogInterface.OnClickListener m_okListener;
        final android.content.DialogInterface.OnClickListener m_settingsListener;

        public DialogActions(final Context context) {
            m_settingsListener = (dialog, which) -> {
                GDODetection.getInstance().resetDetection();
                dialog.dismiss();
                // Opens the system screen for the draw-over-other-apps permission, using the
                // context given at construction.
                Intent myIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                context.startActivity(myIntent);
            };

            m_okListener = (dialog, which) -> {
                GDODetection.getInstance().resetDetection();
                dialog.dismiss();
            };
        }

        public android.content.DialogInterface.OnClickListener getOkAction() {
            return m_okListener;
        }

        public android.content.DialogInterface.OnClickListener getSettingsAction() {
            return m_settingsListener;
        }
    }

    private static final String TAG = "GOVE";

    private static GDODetection g_instance = null;
    /**
     * Latest obscured state; filterDetection shows the dialog only while it is true.
     */
    private boolean m_isDetected = false;
    /**
     * Obscured state at the last change; onTouch compares against it so only transitions act.
     */
    private boolean m_isDetectedBefore = false;
    /**
     * Unless set through requestDetection, onTouch ignores every touch.
     */
    private boolean m_isRequested = false;
    private boolean m_isDetectionEnabled = false;

    /**
     * The enabled flag starts false, so a true native status runs filterDetection here.
     * m_isDetected is still false, so no dialog appears.
     */
    private GDODetection(){
        m_isDetectionEnabled = getDetectionStatus();
    }

    private void filterDetection() {
        GDLog.DBGPRINTF(16, TAG, "filterDetection isDetected:" + m_isDetected + "\n");
        if (m_isDetected && isEnabled())
            showDialog();
    }

    public static DialogActions getDialogActions(Context context) {
        return new DialogActions(context);
    }

    public static synchronized GDODetection getInstance() {
        if (g_instance == null) {
            GDLog.DBGPRINTF(16, TAG, "create inst\n");
            g_instance = new GDODetection();
        }
        return g_instance;
    }

    private boolean isDetectionRequested() {
        return m_isRequested;
    }

    public native boolean getStatus();

    /**
     * Stores the status and re-runs filterDetection only when the status differs from the cache.
     * Enabling detection while an obscured touch is pending therefore shows the dialog at once.
     */
    private synchronized boolean setUpdateStatus() {
        boolean  newStatus = getStatus();
        GDLog.DBGPRINTF(16, TAG, "setUpdateStatus newStatus:" + newStatus + " \n");
        if (newStatus != m_isDetectionEnabled) {
            GDLog.DBGPRINTF(16, TAG, "newStatus:" + newStatus + "\n");
            m_isDetectionEnabled = newStatus;
            filterDetection();
        }
        return newStatus;
    }

    /**
     * Replaces any existing touch listener on v. The return value of onTouch decides whether the
     * view consumes the touch.
     */
    public void addFilterView(final String s, final View v) {
        GDLog.DBGPRINTF(16, TAG, "addFilter for:" + s + "\n");
        v.setOnTouchListener((v1, event) -> {
            GDLog.DBGPRINTF(16, TAG, s + " onTouch\n");
            return onTouch(event);
        });
    }

    public boolean getDetectionStatus() {
        return setUpdateStatus();
    }

    /**
     * Returns the cached flag; only getDetectionStatus queries native code again.
     */
    public boolean isEnabled() {
        GDLog.DBGPRINTF(16, TAG, "isEnabled:" + m_isDetectionEnabled + " isRequested:" + m_isRequested + "\n");
        return m_isDetectionEnabled;
    }

    /**
     * Consumes only the touch where the obscured state flips. For example, the sequence clear,
     * obscured, obscured, clear returns false, then true with the dialog, then false, then true
     * with no dialog.
     */
    public boolean onTouch(MotionEvent event) {
        boolean consume = false;

        if (isEnabled() && isDetectionRequested()) {
            // A touch delivered through a (partially) obscured window means an overlay is present
            boolean filteredOp = (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;
            boolean filteredO = (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
            boolean filteredXSecurity = filteredO || filteredOp;

            GDLog.DBGPRINTF(16, TAG, "onTouch flag:" + event.getFlags() + " op:" + filteredOp + " o:" + filteredO + " d:" + filteredXSecurity + " db:" + m_isDetectedBefore + "\n");

            if (filteredXSecurity != m_isDetectedBefore) {
                m_isDetected = filteredXSecurity;
                filterDetection();
                consume = true;
                // Recorded after filterDetection, so repeated obscured touches stay silent until
                // the state changes or resetDetection runs.
                m_isDetectedBefore = filteredXSecurity;
            }
        }
        return consume;
    }

    public void requestDetection() {
        setRequestDetection(true);
    }

    /**
     * Leaves the request flag alone, so detection stays armed.
     */
    public void resetDetection() {
        m_isDetected = false;
        m_isDetectedBefore = false;
    }

    public void resetRequestDetection() {
        setRequestDetection(false);
    }

    public void setRequestDetection(boolean isRequested) {
        m_isRequested = isRequested;
    }

    /**
     * Posts an unsuccessful UI_OVERLAY_DETECTED event to the current UI. The event carries a
     * localized title, text and Settings/OK captions.
     */
    public void showDialog() {
        BBDUIEventBuilder dialogEvent = new BBDUIEventBuilder(UIEventType.UI_OVERLAY_DETECTED)
                .successful(false)
                .addTitle(GDLocalizer.getLocalizedString("OverlayDialogTitle"))
                .addText(GDLocalizer.getLocalizedString("OverlayDialogDescription"))
                .addPositiveButtonCaption(GDLocalizer.getLocalizedString("Settings"))
                .addNegativeButtonCaption(GDLocalizer.getLocalizedString("OK"));
        BBDUIEventManager.sendUpdateEvent(dialogEvent.build(), BBDUIManager.getInstance().getCurrentUI());
    }
}
