/*
 * Maps layout resource ids to generated data-binding classes for four layouts. A layout id is
 * first translated to a small local code through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is
 * then checked against the expected layout tag before the matching binding is built. Reverse
 * lookups turn a tag back into a layout id and a binding-variable id back into its name, and the
 * base adapters mapper is returned as a dependency.
 */
package com.valnoro.android;

import android.databinding.DataBinderMapper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valnoro.android.databinding.HomePageActivityBindingImpl;
import com.valnoro.android.databinding.ProgressViewBindingImpl;
import com.valnoro.android.databinding.ShowMessageActivityBindingImpl;
import com.valnoro.android.databinding.SupportMessageLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {

  private static final int LAYOUT_HOMEPAGEACTIVITY = 1;

  private static final int LAYOUT_PROGRESSVIEW = 2;

  private static final int LAYOUT_SHOWMESSAGEACTIVITY = 3;

  private static final int LAYOUT_SUPPORTMESSAGELAYOUT = 4;

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 always
   * means the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valnoro.android.R.layout.home_page_activity, LAYOUT_HOMEPAGEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valnoro.android.R.layout.progress_view, LAYOUT_PROGRESSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valnoro.android.R.layout.show_message_activity, LAYOUT_SHOWMESSAGEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valnoro.android.R.layout.support_message_layout, LAYOUT_SUPPORTMESSAGELAYOUT);
  }

  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id gives 0 here, so the method skips the tag check and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HOMEPAGEACTIVITY: {
          // Example: a progress_view layout id maps to code 2, and its view must carry the tag
          // layout/progress_view_0. Any other tag throws IllegalArgumentException rather than
          // binding the wrong layout.
          if ("layout/home_page_activity_0".equals(tag)) {
            return new HomePageActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_page_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRESSVIEW: {
          if ("layout/progress_view_0".equals(tag)) {
            return new ProgressViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for progress_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOWMESSAGEACTIVITY: {
          if ("layout/show_message_activity_0".equals(tag)) {
            return new ShowMessageActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for show_message_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SUPPORTMESSAGELAYOUT: {
          if ("layout/support_message_layout_0".equals(tag)) {
            return new SupportMessageLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for support_message_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    // For multi-root layouts the tag is read from the first view only. A null or empty array
    // returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null or unrecognised tag, the same 0 used elsewhere to mean an unhandled
    // layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an unknown id, so only id 0 resolves, to the name _all.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Each table lives in a nested class, so it is built only when its lookup method first uses it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/home_page_activity_0", com.valnoro.android.R.layout.home_page_activity);
      sKeys.put("layout/progress_view_0", com.valnoro.android.R.layout.progress_view);
      sKeys.put("layout/show_message_activity_0", com.valnoro.android.R.layout.show_message_activity);
      sKeys.put("layout/support_message_layout_0", com.valnoro.android.R.layout.support_message_layout);
    }
  }
}
