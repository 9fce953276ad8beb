/*
 * Binds the home page layout by resolving its 63 view slots once and handing them to the
 * superclass as typed fields, while keeping five nested progress-view bindings in step with this
 * one. Each of those nested bindings owns one bit of mDirtyFlags, which is set when it reports a
 * change, while invalidateAll sets a separate bit. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each fan out to the same five nested bindings.
 * executeBindings reads and clears the flags under this object's lock before driving each nested
 * binding, and the constructor calls invalidateAll last so that a first pass is scheduled.
 */
package com.valnoro.android.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.valnoro.android.R;

public class HomePageActivityBindingImpl extends HomePageActivityBinding {

    /**
     * Records which slots are containers of included layouts; it is sized 63 so that it covers
     * every slot from 0 through 62 that mapBindings fills.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(63);
        // Each call names a container slot and the slot that receives its nested binding, so here
        // the view in slot 4 holds one progress_view include whose binding lands in slot 9.
        // Containers 1 to 5 map to binding slots 6 to 10 the same way, each slot number plus five.
        sIncludes.setIncludes(4, 
            new String[] {"progress_view"},
            new int[] {9},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(2, 
            new String[] {"progress_view"},
            new int[] {7},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(1, 
            new String[] {"progress_view"},
            new int[] {6},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(3, 
            new String[] {"progress_view"},
            new int[] {8},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(5, 
            new String[] {"progress_view"},
            new int[] {10},
            new int[] {R.layout.progress_view});
        // Maps a view's resource id to the slot that mapBindings stores it in; these are slots 11
        // through 62, after the root, the five containers and the five nested bindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.whats_new_webview, 11);
        sViewsWithIds.put(R.id.main_list, 12);
        sViewsWithIds.put(R.id.swipe_container, 13);
        sViewsWithIds.put(R.id.hp_main_scrollView, 14);
        sViewsWithIds.put(R.id.hp_all_sections_layout, 15);
        sViewsWithIds.put(R.id.hp_readack_section_layout, 16);
        sViewsWithIds.put(R.id.pending_read_label, 17);
        sViewsWithIds.put(R.id.hp_readack_section_main_layout, 18);
        sViewsWithIds.put(R.id.hp_readack_header_layout, 19);
        sViewsWithIds.put(R.id.hp_readack_header_tv, 20);
        sViewsWithIds.put(R.id.hp_readack_action_buttons, 21);
        sViewsWithIds.put(R.id.hp_readack_sort_button, 22);
        sViewsWithIds.put(R.id.hp_readack_no_results_layout, 23);
        sViewsWithIds.put(R.id.hp_readack_no_results, 24);
        sViewsWithIds.put(R.id.hp_readack_list_layout, 25);
        sViewsWithIds.put(R.id.hp_readack_list, 26);
        sViewsWithIds.put(R.id.hp_recent_section_layout, 27);
        sViewsWithIds.put(R.id.recent_files_label, 28);
        sViewsWithIds.put(R.id.hp_recent_section_main_layout, 29);
        sViewsWithIds.put(R.id.hp_recent_header_layout, 30);
        sViewsWithIds.put(R.id.hp_recent_header_tv, 31);
        sViewsWithIds.put(R.id.hp_recent_action_buttons, 32);
        sViewsWithIds.put(R.id.hp_recent_sort_button, 33);
        sViewsWithIds.put(R.id.hp_recent_no_results_layout, 34);
        sViewsWithIds.put(R.id.hp_recent_no_results, 35);
        sViewsWithIds.put(R.id.hp_recent_list_layout, 36);
        sViewsWithIds.put(R.id.hp_recent_list, 37);
        sViewsWithIds.put(R.id.hp_favorites_section_layout, 38);
        sViewsWithIds.put(R.id.favorites_label, 39);
        sViewsWithIds.put(R.id.hp_favorites_section_main_layout, 40);
        sViewsWithIds.put(R.id.hp_favorites_header_layout, 41);
        sViewsWithIds.put(R.id.hp_favorites_header_tv, 42);
        sViewsWithIds.put(R.id.hp_favorites_action_buttons, 43);
        sViewsWithIds.put(R.id.hp_favorites_sort_button, 44);
        sViewsWithIds.put(R.id.hp_favorites_no_results_layout, 45);
        sViewsWithIds.put(R.id.hp_favorites_no_results, 46);
        sViewsWithIds.put(R.id.hp_favorites_list_layout, 47);
        sViewsWithIds.put(R.id.hp_favorites_list, 48);
        sViewsWithIds.put(R.id.hp_shared_with_me_section_layout, 49);
        sViewsWithIds.put(R.id.shared_with_me_label, 50);
        sViewsWithIds.put(R.id.hp_shared_with_me_section_main_layout, 51);
        sViewsWithIds.put(R.id.hp_shared_with_me_header_layout, 52);
        sViewsWithIds.put(R.id.hp_shared_with_me_header_tv, 53);
        sViewsWithIds.put(R.id.hp_shared_with_me_action_buttons, 54);
        sViewsWithIds.put(R.id.hp_shared_with_me_sort_button, 55);
        sViewsWithIds.put(R.id.hp_shared_with_me_no_results_layout, 56);
        sViewsWithIds.put(R.id.hp_shared_with_me_no_results, 57);
        sViewsWithIds.put(R.id.hp_shared_with_me_list_layout, 58);
        sViewsWithIds.put(R.id.hp_shared_with_me_list, 59);
        sViewsWithIds.put(R.id.bottom_panel, 60);
        sViewsWithIds.put(R.id.reconnect_bottom_bar_layout, 61);
        sViewsWithIds.put(R.id.reconnect_bottom_bar_notify, 62);
    }
    /**
     * Slot 0, the layout's root view, which is held here rather than in the superclass.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Slot 1, the container whose included progress_view binding sits in slot 6.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * mapBindings walks the tree under root and returns 63 entries indexed as sIncludes and
     * sViewsWithIds describe; the private constructor then unpacks them.
     */
    public HomePageActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds));
    }
    private HomePageActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 passed as localFieldCount matches the five nested bindings that onFieldChange
        // tells apart by ids 0 to 4. Each other argument casts one slot to the type that the
        // superclass field expects, so the slot numbers here must stay in line with the two static
        // tables.
        super(bindingComponent, root, 5
            , (android.widget.LinearLayout) bindings[60]
            , (android.widget.TextView) bindings[39]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (com.valnoro.android.view.ExpandedListView) bindings[48]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.TextView) bindings[46]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[40]
            , (com.valnoro.android.databinding.ProgressViewBinding) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ScrollView) bindings[14]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (com.valnoro.android.view.ExpandedListView) bindings[26]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[18]
            , (com.valnoro.android.databinding.ProgressViewBinding) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (com.valnoro.android.view.ExpandedListView) bindings[37]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[29]
            , (com.valnoro.android.databinding.ProgressViewBinding) bindings[8]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.TextView) bindings[53]
            , (com.valnoro.android.view.ExpandedListView) bindings[59]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.TextView) bindings[57]
            , (android.widget.LinearLayout) bindings[56]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[51]
            , (com.valnoro.android.databinding.ProgressViewBinding) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[55]
            , (com.valnoro.android.databinding.ProgressViewBinding) bindings[6]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[61]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[50]
            , (android.support.v4.widget.SwipeRefreshLayout) bindings[13]
            , (android.webkit.WebView) bindings[11]
            );
        // Clears the tags that mapBindings used to find these container views and the root, now
        // that their slots are resolved.
        this.hpFavoritesSectionProgressLayout.setTag(null);
        this.hpReadackSectionProgressLayout.setTag(null);
        this.hpRecentSectionProgressLayout.setTag(null);
        this.hpSharedWithMeSectionProgressLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Attaches this binding to root so that a later lookup from that view can return it.
        setRootTag(root);
        // Runs only after every field is assigned, because it calls into the nested bindings and
        // schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns bit 5 rather than ORing it in, which drops any per-include bits. Each
                // nested binding is invalidated directly below instead.
                mDirtyFlags = 0x20L;
        }
        included.invalidateAll();
        hpReadackSectionProgress.invalidateAll();
        hpRecentSectionProgress.invalidateAll();
        hpFavoritesSectionProgress.invalidateAll();
        hpSharedWithMeSectionProgress.invalidateAll();
        // Schedules executeBindings to run for the whole tree.
        requestRebind();
    }

    /**
     * Returns true at the first sign of pending work: nonzero own flags, or any of the five nested
     * bindings reporting pending bindings. For example, flags of 0x2 after a favorites change
     * return true without asking any nested binding.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock guards only the flag read; the checks on the nested bindings run outside
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (included.hasPendingBindings()) {
            return true;
        }
        if (hpReadackSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpRecentSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpFavoritesSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpSharedWithMeSectionProgress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner on to each nested binding after the superclass takes it, so all six
        // bindings share one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        included.setLifecycleOwner(lifecycleOwner);
        hpReadackSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpRecentSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpFavoritesSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpSharedWithMeSectionProgress.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change on local field localFieldId to the handler for one nested binding. Ids 0
        // to 4 match flag bits 0 to 4, and any other id returns false, meaning nothing was marked
        // dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeHpRecentSectionProgress((com.valnoro.android.databinding.ProgressViewBinding) object, fieldId);
            case 1 :
                return onChangeHpFavoritesSectionProgress((com.valnoro.android.databinding.ProgressViewBinding) object, fieldId);
            case 2 :
                return onChangeIncluded((com.valnoro.android.databinding.ProgressViewBinding) object, fieldId);
            case 3 :
                return onChangeHpReadackSectionProgress((com.valnoro.android.databinding.ProgressViewBinding) object, fieldId);
            case 4 :
                return onChangeHpSharedWithMeSectionProgress((com.valnoro.android.databinding.ProgressViewBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 counts as a change: fieldId 0 turns mDirtyFlags 0x0 into 0x1 and returns
     * true, while fieldId 3 leaves the flags alone and returns false. The next four handlers
     * follow the same pattern with bits 0x2, 0x4, 0x8 and 0x10.
     */
    private boolean onChangeHpRecentSectionProgress(com.valnoro.android.databinding.ProgressViewBinding ProgressViewBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHpFavoritesSectionProgress(com.valnoro.android.databinding.ProgressViewBinding ProgressViewBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncluded(com.valnoro.android.databinding.ProgressViewBinding ProgressViewBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHpReadackSectionProgress(com.valnoro.android.databinding.ProgressViewBinding ProgressViewBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHpSharedWithMeSectionProgress(com.valnoro.android.databinding.ProgressViewBinding ProgressViewBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step, so a change flagged while the bindings
        // below run sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // None of this layout's own views are updated here; the work is to push pending bindings
        // through each nested binding in turn.
        executeBindingsOn(included);
        executeBindingsOn(hpReadackSectionProgress);
        executeBindingsOn(hpRecentSectionProgress);
        executeBindingsOn(hpFavoritesSectionProgress);
        executeBindingsOn(hpSharedWithMeSectionProgress);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hpRecentSectionProgress
        flag 1 (0x2L): hpFavoritesSectionProgress
        flag 2 (0x4L): included
        flag 3 (0x8L): hpReadackSectionProgress
        flag 4 (0x10L): hpSharedWithMeSectionProgress
        flag 5 (0x20L): null
    flag mapping end*/
}
