package ru.pelmevio.iconpreferences;

/**
 * Each value equals its same-named field in PelmevioLayoutIds. Keep both in step.
 */
public final class IconLayoutIds {
  public final static int icon_checkbox_preference = 2130903040;
  public final static int icon_preference = 2130903041;
  public final static int old_checkbox_preference = 2130903042;
  public final static int seek_bar_preference = 2130903044;
  public final static int slider_preference_dialog = 2130903047;
}
