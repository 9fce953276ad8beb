/*
 * Base binding for the progress_view layout, holding its progress bar, loading label and root
 * container as public final fields. Its static inflate and bind factories all use that layout's
 * id, and the overloads without a DataBindingComponent use DataBindingUtil's default component.
 */
package com.valnoro.android.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ProgressViewBinding extends ViewDataBinding {
    // Views
    @NonNull
    public final android.widget.ProgressBar bprProgress;
    @NonNull
    public final android.widget.TextView loadingLabel;
    @NonNull
    public final android.widget.RelativeLayout loadingProgressView;

    /**
     * Takes three views already resolved by a subclass and passes localFieldCount straight to the
     * superclass.
     */
    protected ProgressViewBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , android.widget.ProgressBar bprProgress
        , android.widget.TextView loadingLabel
        , android.widget.RelativeLayout loadingProgressView
        ) {
        super(bindingComponent, root_, localFieldCount);
        this.bprProgress = bprProgress;
        this.loadingLabel = loadingLabel;
        this.loadingProgressView = loadingProgressView;
    }

    @NonNull
    public static ProgressViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates progress_view under root and attaches only when attachToRoot is true; root may be
     * null.
     */
    @NonNull
    public static ProgressViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ProgressViewBinding>inflate(inflater, com.valnoro.android.R.layout.progress_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ProgressViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with a null parent and no attaching, so the caller must add the returned root view
     * itself.
     */
    @NonNull
    public static ProgressViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ProgressViewBinding>inflate(inflater, com.valnoro.android.R.layout.progress_view, null, false, bindingComponent);
    }
    public static ProgressViewBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Resolves the binding for view through the superclass bind with progress_view's id; the cast
     * assumes the view came from that layout.
     */
    public static ProgressViewBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ProgressViewBinding) bind(bindingComponent, view, com.valnoro.android.R.layout.progress_view);
    }
}
