/*
 * Integer ids for the data-binding layout variables, one constant per variable name, passed to a
 * binding's setVariable or to notifyPropertyChanged to say which variable or property is meant.
 */
package com.evlavex.app;

/**
 * Ids of the layout variables, as the bindings' setVariable and notifyPropertyChanged use them.
 */
public class BR {
  /**
   * Zero is the data-binding id that stands for all properties at once.
   */
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int index = 2;

  public static final int item = 3;

  public static final int categoryAdapter = 4;

  public static final int total = 5;

  public static final int itemActionHandler = 6;

  public static final int contentMode = 7;

  public static final int selectedItem = 8;

  public static final int visible = 9;

  public static final int details = 10;

  public static final int mv = 11;

  public static final int series = 12;

  public static final int channelAdapter = 13;

  public static final int subChannel = 14;

  public static final int subMovie = 15;

  public static final int movieAdapter = 16;

  public static final int seriesAdapter = 17;

  public static final int count = 18;

  /**
   * The ids are not contiguous, so always use the constant and never count positions.
   */
  public static final int selectedIndex = 22;
}
