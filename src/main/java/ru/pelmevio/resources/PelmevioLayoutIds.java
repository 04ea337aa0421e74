package ru.pelmevio.resources;

/**
 * Layout ids for setLayoutResource. Every entry except pelmevio_lwp_launcher appears with the
 * same number in IconLayoutIds.
 */
public final class PelmevioLayoutIds {
    public final static int icon_checkbox_preference = 2130903040;

    public final static int icon_preference = 2130903041;

    public final static int old_checkbox_preference = 2130903042;

    public final static int pelmevio_lwp_launcher = 2130903043;

    public final static int seek_bar_preference = 2130903044;

    public final static int selector_entry_list_item = 2130903045;

    public final static int selector_screen = 2130903046;

    public final static int slider_preference_dialog = 2130903047;
}
