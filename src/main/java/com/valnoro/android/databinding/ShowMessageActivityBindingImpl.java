/*
 * Connects the show_message_activity layout to typed view references without binding any data. The
 * public constructor has mapBindings walk the inflated tree into an 18-slot array, and the private
 * constructor passes slots 1 to 17 to the superclass in a fixed order. A single dirty-flag word
 * tracks whether a bind is pending. executeBindings only clears that word, because the layout has
 * no expressions to evaluate.
 */
package com.valnoro.android.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.valnoro.android.R;

/**
 * Binding for show_message_activity: no variables, only the views with ids (slot 0 is the root).
 */
public class ShowMessageActivityBindingImpl extends ShowMessageActivityBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array, and the cast for that slot in the
        // private constructor must match. For example, R.id.tvBody maps to 15, which is cast to
        // TextView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnCancel, 1);
        sViewsWithIds.put(R.id.btnGoto, 2);
        sViewsWithIds.put(R.id.icon_ph, 3);
        sViewsWithIds.put(R.id.ivFileIcon, 4);
        sViewsWithIds.put(R.id.ivFileIconLayout, 5);
        sViewsWithIds.put(R.id.llBottomButtons, 6);
        sViewsWithIds.put(R.id.messageLabel, 7);
        sViewsWithIds.put(R.id.rlFileNameIcon, 8);
        sViewsWithIds.put(R.id.rlHeader, 9);
        sViewsWithIds.put(R.id.rlSenderLblContainer, 10);
        sViewsWithIds.put(R.id.rlSubjectContainer, 11);
        sViewsWithIds.put(R.id.rlSubjectLblContainer, 12);
        sViewsWithIds.put(R.id.subjectLabel, 13);
        sViewsWithIds.put(R.id.svContent, 14);
        sViewsWithIds.put(R.id.tvBody, 15);
        sViewsWithIds.put(R.id.tvFileName, 16);
        sViewsWithIds.put(R.id.tvSubject, 17);
    }

    public ShowMessageActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the root slot plus the 17 id slots. Any id in the layout that is missing from
        // sViewsWithIds leaves no reference.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private ShowMessageActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument is 0 because no observable fields are tracked, which fits
        // onFieldChange answering false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ScrollView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so the first pass runs without a caller
        // having to request it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The lock keeps flag writes consistent with hasPendingBindings and executeBindings
            // when they run on other threads.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and answers true for any id and value, since the layout declares no
        // variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag. After this, hasPendingBindings reports false until invalidateAll
        // runs again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set, so the binding reads as pending. The constructor's invalidateAll
     * then narrows the flags to 0x1, and executeBindings later sets them to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
