/*
 * A template for tasks started from a dialog. Subclasses supply doInBackground, the views and the
 * message resources; this class runs the UI steps around the work on the main thread. onPreExecute
 * disables the buttons, hides the first child and appends a progress row to the content view.
 * onPostExecute removes that row, shows the first child again and branches on the result.
 * mProgressView carries the added row from start to finish so the same view is removed.
 */
package com.valnoro.android.async;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.common.ResultCode;

/**
 * A task run from a dialog: while it works, the dialog's content shows a progress line with the
 * loading message and its buttons are disabled; on success the success message is shown and the
 * dialog closed, on failure the error message is shown and the dialog can be used again.
 */
public abstract class BaseProgressTask extends AsyncTask<String, Void, ResultCode> {

    /**
     * Set only when the content view is a ViewGroup; otherwise it stays null and onPostExecute
     * skips the removal.
     */
    private View mProgressView;

    public BaseProgressTask() {
    }

    /**
     * The dialog argument is not kept; subclasses reach their views through the abstract getters.
     */
    public BaseProgressTask(Dialog dialog) {
    }

    protected abstract View getContentView();

    protected abstract android.view.LayoutInflater getLayoutInflater();

    protected abstract int getSuccessMessage();

    protected abstract int getErrorMessage(ResultCode result);

    protected abstract int getLoadingMessage();

    protected abstract void closeUIComponent();

    /**
     * These defaults return null, so unless a subclass overrides them no view is hidden and no
     * button is toggled.
     */
    protected View getFirstChild() {
        return null;
    }

    protected Button getNegetiveButton() {
        return null;
    }

    protected Button getPositiveButton() {
        return null;
    }

    protected void resetNegativeOnClickListenet() {
    }

    /** True for a task whose own onPostExecute shows its success message and closes the dialog. */
    protected boolean showsOwnSuccess() {
        return false;
    }

    /**
     * Each getter is called twice, once for the null check and once to set the state.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (getPositiveButton() != null) {
            getPositiveButton().setEnabled(enabled);
        }
        if (getNegetiveButton() != null) {
            getNegetiveButton().setEnabled(enabled);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setButtonsEnabled(false);
        View content = getContentView();
        if (content instanceof ViewGroup) {
            // The progress row is added after the content's existing children.
            LinearLayout progress = new LinearLayout(content.getContext());
            progress.addView(new ProgressBar(content.getContext()));
            TextView text = new TextView(content.getContext());
            text.setText(getLoadingMessage());
            progress.addView(text);
            if (getFirstChild() != null) {
                getFirstChild().setVisibility(View.GONE);
            }
            ((ViewGroup) content).addView(progress);
            mProgressView = progress;
        }
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        View content = getContentView();
        if (mProgressView != null && content instanceof ViewGroup) {
            ((ViewGroup) content).removeView(mProgressView);
        }
        mProgressView = null;
        if (getFirstChild() != null) {
            getFirstChild().setVisibility(View.VISIBLE);
        }
        // Any result other than SUCCESS, null included, takes the error branch.
        if (result == ResultCode.SUCCESS) {
            // When this is true, no toast is shown, closeUIComponent is not called and the buttons
            // stay disabled; the subclass handles all of it.
            if (showsOwnSuccess()) {
                return;
            }
            int message = getSuccessMessage();
            // A resource id of zero or less means no message. The content view supplies the
            // toast's context.
            if (message > 0 && content != null) {
                Toast.makeText(content.getContext(), message, Toast.LENGTH_SHORT).show();
            }
            closeUIComponent();
        } else {
            int message = getErrorMessage(result);
            if (message > 0 && content != null) {
                Toast.makeText(content.getContext(), message, Toast.LENGTH_LONG).show();
            }
            // Re-enabling the buttons lets the user retry from the same dialog.
            setButtonsEnabled(true);
            resetNegativeOnClickListenet();
        }
    }
}
