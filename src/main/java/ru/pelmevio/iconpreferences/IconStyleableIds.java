/*
 * Attribute arrays for obtainStyledAttributes, each paired with the index of its single entry.
 */
package ru.pelmevio.iconpreferences;

public final class IconStyleableIds {
  public final static int[] IconPreference = { 0x7f010000 };
  public final static int IconPreference_icon = 0;

  public final static int[] SliderPreference = { 0x010101e9 };
  public final static int SliderPreference_android_summary = 0;
}
