/*
 * Maps layout resource ids and layout tags to binding objects, and maps numeric variable ids back
 * to their names. getDataBinder looks the layout id up in a sparse table, checks the root view's
 * tag and builds an ActivityCardQueueBindingImpl. getLayoutId goes the other way, from a tag
 * string to a layout resource id. Both lookup tables are static and filled once, when their class
 * loads. collectDependencies returns the base adapters mapper so that its bindings can be found as
 * well.
 */
package com.mivovel.self_submit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivovel.self_submit.databinding.ActivityCardQueueBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal index for the one known layout. It must stay above zero, because SparseIntArray.get
   * returns 0 for a missing key, and 0 means the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYCARDQUEUE = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.mivovel.self_submit.R.layout.activity_card_queue, LAYOUT_ACTIVITYCARDQUEUE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCARDQUEUE: {
          // The tag must match exactly. A root view with any other tag throws instead of being
          // bound to views it does not have.
          if ("layout/activity_card_queue_0".equals(tag)) {
            return new ActivityCardQueueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_card_queue is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null. For a listed layout the first view must have a tag or a
    // RuntimeException is thrown; after that check null is returned, the same as for any other
    // layout.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the value that means no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id outside 0 to 5 returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "dataCardQActivity");
      sKeys.put(2, "date");
      sKeys.put(3, "hnCode");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "waiting");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_card_queue_0", com.mivovel.self_submit.R.layout.activity_card_queue);
    }
  }
}
