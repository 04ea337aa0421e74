package ru.pelmevio.iconpreferences;

/**
 * Same numbers as the same-named fields in PelmevioViewIds. Copy any change to both classes.
 */
public final class IconViewIds {
  public final static int icon = 2131296256;

  public final static int slider_preference_layout = 2131296272;

  public final static int seekBarPrefUnitsRight = 2131296263;
  public final static int seekBarPrefValue = 2131296264;
  public final static int seekBarPrefUnitsLeft = 2131296265;
  public final static int seekBarPrefBarContainer = 2131296266;
  public final static int seekBarPrefSeekBar = 2131296267;
  public final static int slider_preference_seekbar = 2131296273;
}
