/*
 * Shows a document loading screen: the document's icon and name, a throbber, and a progress bar
 * with a text label that replaces the throbber on the first progress update. Callers size the bar
 * with setDetails, which stretches the real data total so that it fills 90% of the bar, then push
 * values through setProgress. initFakeProgress, called directly or through
 * startPostLoadingProgress, runs a CountDownTimer that advances the bar by itself, from 0 or from
 * 90 towards 100. Each new timer cancels the one before, so at most one such timer is held in
 * mFakeProgress.
 */
package com.valnoro.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;

public class LoadingProgressView extends RelativeLayout {
    /**
     * Walks down the chain of wrapped contexts until it reaches an Activity, since the view's
     * context may wrap it; returns null when no Activity is found in the chain.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    private View mLoadingFileView;
    private ProgressBar mProgressBar;
    private TextView mTextViewProgress;
    private LinearLayout mLoadingThrobberLayout;
    private LinearLayout mLoadingProgressLayout;
    /**
     * True until the first setProgress call, which swaps the throbber layout for the progress
     * layout only once.
     */
    private boolean mThrobberShowing;
    /**
     * Sum of page count and file size from setMaxProgress; mLoadingMax is that sum scaled by
     * progressToSimulatedProgress and is used as the bar maximum.
     */
    private long mDataMax;
    private int mLoadingMax;

    private static int FAKE_LOADING_PERCENT = 10;

    /**
     * MAX_TIKS is 5000 / 1000 = 5 and TIK_VALUE is 10 / 5 = 2 percent per tick, while post-loading
     * progress starts at 100 - 10 = 90, so the timer-driven part covers the last 10% of the bar.
     */
    private static int TIMER_MAX = 5000;
    private static int TIMER_TIK = 1000;
    private static int MAX_TIKS = TIMER_MAX/TIMER_TIK;
    private static int PROGRESS_TOTAL = 100;
    private static int PROGRESS_START_PRE = 0;
    private static int PROGRESS_START_POST = PROGRESS_TOTAL - FAKE_LOADING_PERCENT;
    private static int TIK_VALUE = FAKE_LOADING_PERCENT/MAX_TIKS;
    private CountDownTimer mFakeProgress;

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // Only when hosted by HandsetViewerActivity does the view take that activity's document
        // icon resource and its title as the document name; otherwise both stay as the layout
        // defines them.
        Activity activity = getActivity();
        if (activity instanceof HandsetViewerActivity) {
            int docImgId = ((HandsetViewerActivity)activity).getDocumentImageResId();
            setImageDrawable(activity.getResources().getDrawable(docImgId));
            setDocText(activity.getTitle().toString());
        }
    }

    public LoadingProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_loading_progress, this, true);
        mProgressBar = (ProgressBar)findViewById(R.id.vlp_pbr_downloading_percentage);
        mTextViewProgress = (TextView)findViewById(R.id.vlp_tv_percentage);
        mLoadingFileView = findViewById(R.id.vlp_loading_file_view);
        mLoadingThrobberLayout = (LinearLayout)findViewById(R.id.vlp_loading_file_view);
        mLoadingProgressLayout = (LinearLayout)findViewById(R.id.vlp_loading_progress_file_view);
        mThrobberShowing = true;
        setVisibility(VISIBLE);
    }

    public void startPreLoadingProgress(String text) {
        mProgressBar.setMax(mLoadingMax);
    }

    public void initFakeProgress(final String progressString, boolean isPre) {
        killFakeProgress();

        // isPre picks the start point: 0 for pre-loading, or 90 for post-loading, where only the
        // last 10% of the bar is left to fill.
        final int startPoint = (isPre ? PROGRESS_START_PRE:PROGRESS_START_POST);
        setProgress(progressString, startPoint, null, true);
        mProgressBar.setMax(PROGRESS_TOTAL);
        // Each tick adds another TIK_VALUE, so in post mode the bar reads 92, 94, 96 after one,
        // two, three ticks; the label stays plain progressString because no suffix is passed, and
        // onFinish leaves the bar where the last tick put it.
        mFakeProgress = new CountDownTimer(TIMER_MAX, TIMER_TIK) {
            private int mTickCount = 0;

            public void onTick(long millisUntilFinished) {
                mTickCount++;
                setProgress(progressString, startPoint + TIK_VALUE*mTickCount, null, true);
            }
            public void onFinish() {
            }
        };
        mFakeProgress.start();
    }

    /**
     * The progress value must be on the scale set by the latest setMax call; the label is built by
     * constructProgressString.
     */
    public void setProgress(String progressString, int progress, String suffixString, boolean animated) {
        if (mThrobberShowing) {
            mLoadingThrobberLayout.setVisibility(GONE);
            mLoadingProgressLayout.setVisibility(VISIBLE);
            mThrobberShowing = false;
        }
        mTextViewProgress.setText(constructProgressString(progressString, progress, suffixString));
        mProgressBar.setProgress(progress);
    }

    /**
     * Cancelling and dropping the reference lets initFakeProgress start over without two timers
     * writing to the bar.
     */
    private void killFakeProgress() {
        if (mFakeProgress != null) {
            mFakeProgress.cancel();
            mFakeProgress = null;
        }
    }

    /**
     * With a suffix, progressValue is formatted as a size by CacheStorageUtils.getSizeInString and
     * placed after the text and a space, followed directly by the suffix; with a null suffix the
     * value does not appear in the text.
     */
    private String constructProgressString(String progressString, int progressValue, String suffixString) {
        String retString = progressString;
        if (suffixString != null) {
            String appendedString = CacheStorageUtils.getSizeInString(progressValue);
            retString = progressString + " " + appendedString + suffixString;
        }
        return retString;
    }

    private void setImageDrawable(Drawable d) {
        ImageView imageView = (ImageView)findViewById(R.id.vlp_imgview_doc_icon);
        imageView.setImageDrawable(d);
    }

    private void setDocText(String docText) {
        TextView textView = (TextView)findViewById(R.id.vlp_tv_doc_name);
        textView.setText(docText);
    }

    public void showLoadingFile() {
        mLoadingFileView.setVisibility(VISIBLE);
    }

    private void setMaxProgress(long numPages, long fileSize) {
        mDataMax = numPages + fileSize;
        mLoadingMax = progressToSimulatedProgress(mDataMax);
        mProgressBar.setMax(mLoadingMax);
    }

    public int progressToSimulatedProgress(long progress) {
        // ratio is 1 / (1 - 10/100) = 1 / 0.9, so real progress 900 maps to 1000 and a finished
        // download fills 90% of a bar whose maximum was mapped the same way.
        final float ratio = 1F/(1-(float)FAKE_LOADING_PERCENT/PROGRESS_TOTAL);

        return (int)(progress*ratio);
    }

    public void setDetails(final Drawable image, final String title, long numPages, long fileSize) {
        setImageDrawable(image);
        setDocText(title);
        setMaxProgress(numPages, fileSize);
    }

    public void startPostLoadingProgress(final Drawable image, final String title, final String message) {
        startPostLoadingProgress(image, title, message, false);
    }

    public void startPostLoadingProgress(final Drawable image, final String title, String message, boolean removeText) {
        // A null message selects the default loading string and also resets image, title and size
        // with zero pages and bytes, which sets the bar maximum to 0 until initFakeProgress sets
        // it back to 100.
        if (message == null) {
            message = getContext().getResources().getString(R.string.so_loading_progress_string);

            setDetails(image, title, 0, 0);
        }

        // Runs after any title set above, so the document name ends up empty.
        if (removeText) {
            TextView text = (TextView) findViewById(R.id.vlp_tv_doc_name);
            text.setText("");
        }
        initFakeProgress(message, false);
    }
}
