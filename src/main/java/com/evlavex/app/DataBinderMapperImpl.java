/*
 * Turns inflated views into their data-binding objects and answers the reverse lookups the
 * data-binding runtime asks for. getDataBinder first maps a layout resource ID to a small code
 * through layoutCodes. It then checks that the root view's tag equals the exact "layout/<name>_0"
 * string for that code and builds the matching binding class. getLayoutId goes the other way, from
 * tag string to layout ID, through InnerLayoutIdLookup, and convertBrIdToString turns BR field IDs
 * into their names. The code table, the switch cases and the tag table describe the same sixteen
 * layouts and must be kept in step.
 */
package com.evlavex.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.ChannelBinding;
import app.binding.CheckableItemBinding;
import app.binding.HomeScreenBinding;
import app.binding.ImageTextBinding;
import app.binding.ImageTitleBinding;
import app.binding.ItemSubSeriesBinding;
import app.binding.LoadingOverlayBinding;
import app.binding.PlayerControlsBinding;
import app.binding.ScreenBindingImpl;
import app.binding.SearchDialogBinding;
import app.binding.SeriesDetailBinding;
import app.binding.SeriesItemBinding;
import app.binding.SettingAboutFragmentBinding;
import app.binding.SettingAppFragmentBinding;
import app.binding.SettingDialogBinding;
import app.binding.StatsCardBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * SparseIntArray.get returns 0 for a missing key, so the codes start at 1 and 0 means "layout
   * not handled by this mapper".
   */
  public static final SparseIntArray layoutCodes;
  static {
    SparseIntArray bElt;
    bElt = new SparseIntArray(16);
    // Adding a layout needs three matching edits: a new code here, a new case in getDataBinder,
    // and its tag in InnerLayoutIdLookup. Otherwise the layout either falls through to null or is
    // never found by tag.
    bElt.put(R.layout.activity_main, 1);
    bElt.put(R.layout.activity_main_backup, 2);
    bElt.put(R.layout.activity_player, 3);
    bElt.put(R.layout.activity_splash, 4);
    bElt.put(R.layout.item_category, 5);
    bElt.put(R.layout.item_channel, 6);
    bElt.put(R.layout.item_movie, 7);
    bElt.put(R.layout.item_series, 8);
    bElt.put(R.layout.item_source, 9);
    bElt.put(R.layout.item_sub_channel, 10);
    bElt.put(R.layout.item_sub_movie, 11);
    bElt.put(R.layout.item_sub_series, 12);
    bElt.put(R.layout.search_dialog, 13);
    bElt.put(R.layout.setting_about_fragment, 14);
    bElt.put(R.layout.setting_app_fragment, 15);
    bElt.put(R.layout.setting_dialog, 16);
    layoutCodes = bElt;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a one-element list holding the base adapters mapper from the data-binding library,
    // so lookups can also be tried against that library's mapper.
    final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout ID missing from layoutCodes yields 0, skips the whole block and ends in null, so
    // other mappers can be asked instead.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is treated as an error and throws, rather than
      // returning null like an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its one exact tag. For example, R.layout.item_movie maps to code 7,
      // and tag "layout/item_movie_0" gives a SeriesItemBinding. Any other tag for that layout,
      // such as "layout/item_movie_1", throws IllegalArgumentException naming the layout and the
      // tag it got.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_main_0".equals(tag)) {
            return new HomeScreenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_main_backup_0".equals(tag)) {
            return new ScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_backup is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_player_0".equals(tag)) {
            return new PlayerControlsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_splash_0".equals(tag)) {
            return new LoadingOverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/item_category_0".equals(tag)) {
            return new ChannelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_category is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/item_channel_0".equals(tag)) {
            return new StatsCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/item_movie_0".equals(tag)) {
            return new SeriesItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_movie is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/item_series_0".equals(tag)) {
            return new SeriesDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_series is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/item_source_0".equals(tag)) {
            return new CheckableItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_source is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/item_sub_channel_0".equals(tag)) {
            return new ImageTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sub_channel is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/item_sub_movie_0".equals(tag)) {
            return new ImageTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sub_movie is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/item_sub_series_0".equals(tag)) {
            return new ItemSubSeriesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sub_series is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/search_dialog_0".equals(tag)) {
            return new SearchDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_dialog is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/setting_about_fragment_0".equals(tag)) {
            return new SettingAboutFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_about_fragment is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/setting_app_fragment_0".equals(tag)) {
            return new SettingAppFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_app_fragment is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/setting_dialog_0".equals(tag)) {
            return new SettingDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout ID is not in layoutCodes, since every case either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined, and a null tag throws just as in the single-view
      // overload; any other input reaches the null return below.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag that is not in the table, so callers see 0 as
    // "no such layout".
    if (tag == null) {
      return 0;
    }
    // The match is exact and case-sensitive: "layout/search_dialog_0" returns
    // R.layout.search_dialog, while an unknown string gets null from the map. That null is turned
    // into 0 here instead of being unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID that was not registered, so an unknown BR ID gives
    // null rather than throwing.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * A nested holder class: by Java's class-initialisation rules its table is filled the first time
   * convertBrIdToString touches sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 20 matches the twenty entries added below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      // BR._all is stored under the name "_all" like any other field ID, so it converts to a
      // string the same way.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.adapter, "adapter");
      sKeys.put(BR.index, "index");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.categoryAdapter, "categoryAdapter");
      sKeys.put(BR.total, "total");
      sKeys.put(BR.itemActionHandler, "itemActionHandler");
      sKeys.put(BR.contentMode, "contentMode");
      sKeys.put(BR.selectedItem, "selectedItem");
      sKeys.put(BR.visible, "visible");
      sKeys.put(BR.details, "details");
      sKeys.put(BR.mv, "mv");
      sKeys.put(BR.series, "series");
      sKeys.put(BR.channelAdapter, "channelAdapter");
      sKeys.put(BR.subChannel, "subChannel");
      sKeys.put(BR.subMovie, "subMovie");
      sKeys.put(BR.movieAdapter, "movieAdapter");
      sKeys.put(BR.seriesAdapter, "seriesAdapter");
      sKeys.put(BR.count, "count");
      sKeys.put(BR.selectedIndex, "selectedIndex");
    }
  }

  /**
   * The reverse of the tag checks in getDataBinder. Each key here must be spelled exactly as the
   * matching case string there, or getLayoutId returns 0 for a tag that getDataBinder accepts.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 16 matches the sixteen tags below, and like InnerBrLookup the map is filled on
     * first use of sKeys.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_main_backup_0", R.layout.activity_main_backup);
      sKeys.put("layout/activity_player_0", R.layout.activity_player);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/item_category_0", R.layout.item_category);
      sKeys.put("layout/item_channel_0", R.layout.item_channel);
      sKeys.put("layout/item_movie_0", R.layout.item_movie);
      sKeys.put("layout/item_series_0", R.layout.item_series);
      sKeys.put("layout/item_source_0", R.layout.item_source);
      sKeys.put("layout/item_sub_channel_0", R.layout.item_sub_channel);
      sKeys.put("layout/item_sub_movie_0", R.layout.item_sub_movie);
      sKeys.put("layout/item_sub_series_0", R.layout.item_sub_series);
      sKeys.put("layout/search_dialog_0", R.layout.search_dialog);
      sKeys.put("layout/setting_about_fragment_0", R.layout.setting_about_fragment);
      sKeys.put("layout/setting_app_fragment_0", R.layout.setting_app_fragment);
      sKeys.put("layout/setting_dialog_0", R.layout.setting_dialog);
    }
  }
}
