/*
 * Named int view ids whose values cover 2131296256 through 2131296273 once each, though not in
 * declaration order.
 */
package ru.pelmevio.resources;

public final class PelmevioViewIds {
    /**
     * icon, slider_preference_seekbar, slider_preference_layout and the seekBarPref ids share
     * their numbers with IconViewIds. The preference classes pass those IconViewIds values to
     * findViewById, so any edit here needs the same edit there.
     */
    public final static int icon = 2131296256;

    public final static int slider_preference_seekbar = 2131296273;

    public final static int WallpaperLauncher = 2131296257;

    public final static int WallpaperSettings = 2131296258;

    public final static int textView1 = 2131296259;

    public final static int button1 = 2131296261;

    public final static int button2 = 2131296262;

    public final static int buyButton = 2131296260;

    public final static int selector_entry_icon = 2131296268;

    public final static int selector_entry_title = 2131296269;

    public final static int selector_entry_subtitle = 2131296270;

    public final static int slider_preference_layout = 2131296272;

    public final static int seekBarPrefUnitsRight = 2131296263;

    public final static int seekBarPrefValue = 2131296264;

    public final static int seekBarPrefUnitsLeft = 2131296265;

    public final static int seekBarPrefBarContainer = 2131296266;

    public final static int seekBarPrefSeekBar = 2131296267;

    public final static int list = 2131296271;
}
