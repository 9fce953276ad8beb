/*
 * Base for text watchers that turn a stretch of text into a chip. addTextChip renders the text
 * into an inflated TextView, copies its drawing into a bitmap and lays an ImageSpan and a
 * ClickSpan over the same range, then tells the adapter and the button enabler. Its TextWatcher
 * callbacks do nothing, leaving the editing logic to subclasses, which read mAutoSelected and
 * mWordLength after a tokenizer's terminateToken sets them. A ClickSpan either shows its text in a
 * toast or, once flagged, deletes its chip. During that deletion a static flag is raised that
 * subclasses check through IsProgrammaticallyDeleting so they ignore the edit. Bitmaps collect in
 * a list until clearBmpCache recycles them.
 */
package com.valnoro.android.autocomplete.textwatchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.activity.IButtonEnabler;
import com.valnoro.android.adapter.AutoCompleteGroupOnlyAdapter;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseChipTextWatcher implements TextWatcher {
    /**
     * Chip labels longer than this many characters are cut in addTextChip.
     */
    public static final int MAX_CHIP_TEXT_LENGTH = 35;
    protected IButtonEnabler mShareButtonEnabbler;
    /**
     * Length of the text the tokenizer last completed, which subclasses use to find where that
     * word starts.
     */
    public int mWordLength;
    protected AutoCompleteTextView mToAutoComplete;   // MultiAutoCompleteTextView extends AutoCompleteTextView
    public boolean mAutoSelected = false;
    protected HelpAddUserAdapter.AddUserItem mLastItemSelected;
    protected boolean mSpaceDeleted = false;
    /**
     * Static, so it is shared by every watcher instance. It is true only while ClickSpan.onClick
     * deletes a chip's text.
     */
    private static boolean programmaticallyDeleting = false;
    /**
     * Holds every chip bitmap created, so clearBmpCache can recycle them.
     */
    protected List<Bitmap> mBmpCacheList = new ArrayList<>();
    /**
     * Null or false selects the composer chip layout; true selects the comments layout.
     */
    protected Boolean mInlineTextChips = null;

    public BaseChipTextWatcher(final AutoCompleteTextView toAutoComplete, final IButtonEnabler btn) {
        mToAutoComplete = toAutoComplete;
        mShareButtonEnabbler = btn;
    }

    protected void addTextChip(final CharSequence distinctBufferString, int wordStart, final Editable e, final boolean isExchange, final boolean isDistributionList, final String activeDirectoryGroup, final boolean isGroup, final boolean isToAllGroups, final boolean isToAllPermitedMembers) {
        // Same as the full overload with no display name.
        addTextChip(distinctBufferString,wordStart, e, isExchange, isDistributionList, activeDirectoryGroup, isGroup, isToAllGroups, isToAllPermitedMembers, null);
    }

    /**
     * Preconditions: distinctBufferString must be a String, because it is cast for the ImageSpan
     * source and the adapter call, and the text of e from wordStart must match it in length. With
     * e null, no spans are set but the adapter and enabler are still notified.
     */
    protected void addTextChip(final CharSequence distinctBufferString, int wordStart, final Editable e, final boolean isExchange, final boolean isDistributionList, final String activeDirectoryGroup, final boolean isGroup, final boolean isToAllGroups, final boolean isToAllPermitedMembers, final String displayName) {
        LayoutInflater lf = (LayoutInflater) mToAutoComplete.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        TextView textView = (TextView) lf.inflate(R.layout.composer_email_chip, null);


        if (mInlineTextChips != null && mInlineTextChips) {
            textView = (TextView) lf.inflate(R.layout.comments_email_chip, null);

        }
        // Example: a 40-character label with a run of four no-break spaces starting at index 20
        // shows its first 20 characters. Without such a run, it shows the first 35 characters plus
        // "...". A run at index 0 is ignored by the > 0 test, so that label is simply truncated.
        if (distinctBufferString.length() > MAX_CHIP_TEXT_LENGTH) {
            if (distinctBufferString.toString().indexOf("\u00a0\u00a0\u00a0\u00a0") > 0) {
                textView.setText(distinctBufferString.toString().substring(0, distinctBufferString.toString().indexOf("\u00a0\u00a0\u00a0\u00a0")));
            } else {
                textView.setText(distinctBufferString.toString().substring(0, MAX_CHIP_TEXT_LENGTH) + "...");
            }
        } else {
            textView.setText(distinctBufferString);
        }

        // Measuring with UNSPECIFIED lets the view take its natural size, and it must be laid out
        // before its drawing cache holds anything.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        textView.layout(0, 0, textView.getMeasuredWidth(),
                textView.getMeasuredHeight());

        textView.setDrawingCacheEnabled(true);
        // A mutable copy is kept because the drawing cache is destroyed just below.
        Bitmap b = textView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        mBmpCacheList.add(b);
        textView.destroyDrawingCache();

        BitmapDrawable bd = new BitmapDrawable(mToAutoComplete.getContext().getResources(), b);
        bd.setBounds(0, 0, bd.getIntrinsicWidth(),
                bd.getIntrinsicHeight());

        // Replace the text with an image
        // then add a click-able span
        if (null != e) {
            // The ImageSpan source holds the full chip text; ClickSpan.onClick and subclasses use
            // it to find and identify the chip. Both spans cover the same range and are exclusive,
            // so text typed at either edge is not absorbed.
            e.setSpan(
                    new ImageSpan(bd, (String) distinctBufferString),
                    wordStart,
                    wordStart + distinctBufferString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            e.setSpan(new ClickSpan(distinctBufferString + "", isExchange, isDistributionList, activeDirectoryGroup, isGroup, isToAllGroups, isToAllPermitedMembers, displayName),
                    wordStart,
                    wordStart + distinctBufferString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (mToAutoComplete.getAdapter() instanceof AutoCompleteBaseAdapter) {
            ((AutoCompleteBaseAdapter) mToAutoComplete.getAdapter()).addressAdded((String) distinctBufferString);
        }
        if (null != mShareButtonEnabbler) {
            mShareButtonEnabbler.chipAdded();
        }
    }


    /**
     * Recycled bitmaps cannot be drawn again, so call this only once the chips are no longer
     * shown. The list itself is not emptied.
     */
    public void clearBmpCache() {
        for (Bitmap bmp : mBmpCacheList) {
            bmp.recycle();
        }
    }

    /**
     * With a group-only adapter, removing a chip also clears the whole text and drops any input
     * filters.
     */
    protected void chipRemoved(String string) {
        if (mToAutoComplete.getAdapter() instanceof AutoCompleteBaseAdapter) {
            ((AutoCompleteBaseAdapter) mToAutoComplete.getAdapter()).addressRemoved(string);
        }
        if (mToAutoComplete.getAdapter() instanceof AutoCompleteGroupOnlyAdapter) {
            mToAutoComplete.setText("");
            mToAutoComplete.setFilters(new InputFilter[0]); // Remove the input filters
        }

        if (null != mShareButtonEnabbler) {
            mShareButtonEnabbler.chipRemoved();
        }
    }


    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    public void setLastItemSelected(HelpAddUserAdapter.AddUserItem lastItemSelected) {
        this.mLastItemSelected = lastItemSelected;
    }

    /**
     * Reads the shared static flag, so it reflects a deletion started from any instance's
     * ClickSpan.
     */
    protected boolean IsProgrammaticallyDeleting() {
        return programmaticallyDeleting;
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return mToAutoComplete;
    }

    /**
     * Our ClickSpan keeps track and is attached to the individual Spannable Strings that make
     * up a single Auto Complete item.
     */
    public class ClickSpan extends ClickableSpan {
        private boolean mShouldRemoveOnClick;
        /**
         * Full chip text as passed to addTextChip, including any no-break-space suffix, and equal
         * to the matching ImageSpan's source.
         */
        private String mEmail;
        private boolean mIsExchange;
        private boolean mIsDistributionList;
        private String mActiveDirectoryGroup;
        private boolean mIsGroup;
        private boolean mIsToAllGroups;
        private boolean mIsToAllPermitedMembers;
        private String mDisplayName;

        public ClickSpan(final String e, final boolean isExchange, final boolean isDistributionList, final String activeDirectoryGroup, final boolean isGroup, final boolean isToAllGroups, final boolean isToAllPermitedMembers, final String displayName) {
            mEmail = e;
            mIsExchange = isExchange;
            mIsDistributionList = isDistributionList;
            mActiveDirectoryGroup = activeDirectoryGroup;
            mIsGroup = isGroup;
            mIsToAllGroups = isToAllGroups;
            mIsToAllPermitedMembers = isToAllPermitedMembers;
            mDisplayName = displayName;
            // Starts false, so a click shows a toast until setShouldRemoveOnClick(true) is called.
            mShouldRemoveOnClick = false;
        }

        /**
         * Set if this click should cause a removal.
         */
        public void setShouldRemoveOnClick(final boolean shouldRemove) {
            mShouldRemoveOnClick = shouldRemove;
        }

        @Override
        public void onClick(final View widget) {
            View v = widget;

            if (mShouldRemoveOnClick) {
                boolean removeItem = false;
                if (mToAutoComplete != null && mToAutoComplete.getEditableText() != null) {
                    int start, end;

                    // All ImageSpans are scanned and positions are read only now, since earlier
                    // edits may have moved the chip.
                    ImageSpan[] isSpans = mToAutoComplete.getEditableText().getSpans(0, mToAutoComplete.getEditableText().length(), ImageSpan.class);

                    // find the imagespan that matches our spans source (which
                    // is the original text). this is the span that clicking
                    // this chip is attached to. We need to do this away from
                    // the line above, since the text might have changed the
                    // index positions
                    //
                    for (int ii = 0; ii < isSpans.length; ii++) {
                        ImageSpan isSpan = isSpans[ii];

                        // The first chip whose source equals the full chip text is the one removed,
                        // even if several chips share that text.
                        if (mEmail.compareTo(isSpan.getSource()) == 0) {
                            start = mToAutoComplete.getEditableText().getSpanStart(isSpan);
                            end = mToAutoComplete.getEditableText().getSpanEnd(isSpan);

                            if (start >= 0 && end > 0) {
                                // The span is removed before the text so no stale span is left
                                // over the deleted range.
                                mToAutoComplete.getEditableText().removeSpan(isSpan);

                                // Raised around the delete so the subclasses' afterTextChanged
                                // returns early instead of treating this edit as typing.
                                programmaticallyDeleting = true;

                                mToAutoComplete.getEditableText().delete(start, end);

                                programmaticallyDeleting = false;

                                removeItem = true;

                            }
                            // The search stops at the first matching source even when its range
                            // fails the check, so no later duplicate is tried.
                            break;

                        }
                    }
                }
                if (removeItem) {
                    // The adapter and enabler get the text without its no-break-space suffix, not
                    // the full span source.
                    chipRemoved(getDisplayEmail());
                }
            } else {
                // The toast is centred horizontally, and its top offset is the widget's screen y
                // plus its height, so it appears just below the widget.
                final Toast toast = Toast.makeText(v.getContext(), getDisplayEmail(), Toast.LENGTH_SHORT);
                int[] mTmpXY = new int[2];
                v.getLocationOnScreen(mTmpXY);

                // The gravity stuff here shows this popup under our
                // span.
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                        mTmpXY[1] + v.getHeight());
                toast.show();
            }
        }

        /*
         * return the displayable part of the email (without the extra NBSPs)
         */
        private String getDisplayEmail () {
            // A run of no-break spaces at index 0 is not cut, because the test needs an index
            // above 0.
            if (mEmail.indexOf("\u00a0\u00a0\u00a0\u00a0")>0) {
                return mEmail.substring(0, mEmail.indexOf("\u00a0\u00a0\u00a0\u00a0"));
            }
            return mEmail;
        }

        public String getEmail() {
            return mEmail;
        }

        public boolean isExchange() {
            return mIsExchange;
        }

        public boolean isDistrubutionList() {
            return mIsDistributionList;
        }

        public String getActiveDirectoryGroup() {
            return mActiveDirectoryGroup;
        }

        public boolean isGroup() {
            return mIsGroup;
        }

        public boolean isToAllGourps() {
            return mIsToAllGroups;
        }

        public boolean isToAllPermitedMembers() {
            return mIsToAllPermitedMembers;
        }

        public String getDisplayNameCXML() {
            String ret = "";
            if (mDisplayName == null || mDisplayName.isEmpty()) {
                ret += "<" + mEmail;
            } else {
                ret += "<" + mDisplayName;
            }
            ret += ">";
            ret += "<@";
            ret += mEmail;
            ret += ">";
            return ret;
        }

    }

}
