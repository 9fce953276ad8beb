/*
 * Base binding for the show_message_activity layout, exposing seventeen of its views as public
 * final fields that are set once in the constructor. Static inflate and bind factories resolve
 * bindings through DataBindingUtil or the superclass using that layout's id. Overloads that take
 * no DataBindingComponent fall back to DataBindingUtil's default component.
 */
package com.valnoro.android.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ShowMessageActivityBinding extends ViewDataBinding {
    // Views
    @NonNull
    public final android.widget.Button btnCancel;
    @NonNull
    public final android.widget.Button btnGoto;
    @NonNull
    public final android.widget.LinearLayout iconPh;
    @NonNull
    public final android.widget.ImageView ivFileIcon;
    @NonNull
    public final android.widget.RelativeLayout ivFileIconLayout;
    @NonNull
    public final android.widget.LinearLayout llBottomButtons;
    @NonNull
    public final android.widget.TextView messageLabel;
    /**
     * Four RelativeLayout fields follow one another here, so only the constructor's argument order
     * decides which view each one holds.
     */
    @NonNull
    public final android.widget.RelativeLayout rlFileNameIcon;
    @NonNull
    public final android.widget.RelativeLayout rlHeader;
    @NonNull
    public final android.widget.RelativeLayout rlSenderLblContainer;
    @NonNull
    public final android.widget.RelativeLayout rlSubjectContainer;
    @NonNull
    public final android.widget.RelativeLayout rlSubjectLblContainer;
    @NonNull
    public final android.widget.TextView subjectLabel;
    @NonNull
    public final android.widget.ScrollView svContent;
    @NonNull
    public final android.widget.TextView tvBody;
    @NonNull
    public final android.widget.TextView tvFileName;
    @NonNull
    public final android.widget.TextView tvSubject;

    /**
     * The parameters come in the same order as the fields, and each is stored as is. A subclass
     * must pass the views in exactly this order, because several neighbours share a type, and a
     * swap would still type-check while binding the wrong view.
     */
    protected ShowMessageActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , android.widget.Button btnCancel
        , android.widget.Button btnGoto
        , android.widget.LinearLayout iconPh
        , android.widget.ImageView ivFileIcon
        , android.widget.RelativeLayout ivFileIconLayout
        , android.widget.LinearLayout llBottomButtons
        , android.widget.TextView messageLabel
        , android.widget.RelativeLayout rlFileNameIcon
        , android.widget.RelativeLayout rlHeader
        , android.widget.RelativeLayout rlSenderLblContainer
        , android.widget.RelativeLayout rlSubjectContainer
        , android.widget.RelativeLayout rlSubjectLblContainer
        , android.widget.TextView subjectLabel
        , android.widget.ScrollView svContent
        , android.widget.TextView tvBody
        , android.widget.TextView tvFileName
        , android.widget.TextView tvSubject
        ) {
        // localFieldCount goes to the superclass unchanged; this class adds no field tracking of
        // its own.
        super(bindingComponent, root_, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnGoto = btnGoto;
        this.iconPh = iconPh;
        this.ivFileIcon = ivFileIcon;
        this.ivFileIconLayout = ivFileIconLayout;
        this.llBottomButtons = llBottomButtons;
        this.messageLabel = messageLabel;
        this.rlFileNameIcon = rlFileNameIcon;
        this.rlHeader = rlHeader;
        this.rlSenderLblContainer = rlSenderLblContainer;
        this.rlSubjectContainer = rlSubjectContainer;
        this.rlSubjectLblContainer = rlSubjectLblContainer;
        this.subjectLabel = subjectLabel;
        this.svContent = svContent;
        this.tvBody = tvBody;
        this.tvFileName = tvFileName;
        this.tvSubject = tvSubject;
    }

    /**
     * Supplies the default component, then inflates with the given parent and attach choice.
     */
    @NonNull
    public static ShowMessageActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates show_message_activity under root and attaches only when attachToRoot is true; root
     * may be null.
     */
    @NonNull
    public static ShowMessageActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ShowMessageActivityBinding>inflate(inflater, com.valnoro.android.R.layout.show_message_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Supplies the default component, then inflates with no parent.
     */
    @NonNull
    public static ShowMessageActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with a null parent and no attaching, so the caller must add the returned root view
     * itself.
     */
    @NonNull
    public static ShowMessageActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ShowMessageActivityBinding>inflate(inflater, com.valnoro.android.R.layout.show_message_activity, null, false, bindingComponent);
    }
    /**
     * Binds an already inflated view using the default component.
     */
    public static ShowMessageActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Resolves the binding for view through the superclass bind with show_message_activity's id;
     * the cast assumes the view came from that layout.
     */
    public static ShowMessageActivityBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ShowMessageActivityBinding) bind(bindingComponent, view, com.valnoro.android.R.layout.show_message_activity);
    }
}
