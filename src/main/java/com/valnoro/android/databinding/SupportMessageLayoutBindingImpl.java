/*
 * Connects support_message_layout to its cancel button, send button and body field, and binds no
 * data. Unlike the show-message binding, it extends ViewDataBinding directly and keeps the three
 * view references in its own public fields, filled from slots 1 to 3. Rebinds only move the dirty
 * flag between values, because there are no expressions to run.
 */
package com.valnoro.android.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnoro.android.R;

/**
 * Binding for support_message_layout: no variables, the cancel and send buttons and the message
 * body (slot 0 is the root).
 */
public class SupportMessageLayoutBindingImpl extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnCancel, 1);
        sViewsWithIds.put(R.id.btnSend, 2);
        sViewsWithIds.put(R.id.etBody, 3);
    }

    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnSend;
    @NonNull
    public final EditText etBody;

    public SupportMessageLayoutBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root in slot 0 and three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private SupportMessageLayoutBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, so the count is 0.
        super(bindingComponent, root, 0);
        // Each cast must match the view type that sViewsWithIds places in that slot. A mismatch
        // fails with ClassCastException when the binding is built.
        btnCancel = (Button) bindings[1];
        btnSend = (Button) bindings[2];
        etBody = (EditText) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Makes the first rebind request during construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Accepts any id and stores nothing, since the layout has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Reads as pending until executeBindings sets it to 0, going from all bits set to 0x1 in the
     * constructor.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
