/*
 * Checks the custom preference widgets as they appear on the wallpaper's settings screens: icon
 * rows, a dialog slider that saves a float, and an inline seek bar that saves an int. Rows are
 * bound through the preference's own getView, and user drags are simulated by calling the listener
 * the widget registered on its SeekBar. Every test first creates the wallpaper service and its
 * engine before any screen is opened.
 */
package ru.pelmevio.iconpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wallpaper.rel3d.pelmevio.ui.MyWallpaperService;
import wallpaper.rel3d.pelmevio.ui.PreferencesActivity;
import wallpaper.rel3d.pelmevio.ui.PreferencesParallaxActivity;
import wallpaper.rel3d.pelmevio.ui.PreferencesQualityActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    @Before
    public void createWallpaperService() {
        Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
    }

    /**
     * Passing null as the convertView makes the preference build a fresh row, and the activity's
     * list view serves as parent, so findViewById works on the returned row.
     */
    private static View bind(PreferenceActivity activity, String key) {
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    @Test
    public void iconPreferencesShowTheirIcon() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        for (String key : new String[] {"prefs_scene", "prefs_touch", "prefs_rain"}) {
            assertNotNull(key, ((ImageView) bind(activity, key).findViewById(IconViewIds.icon)).getDrawable());
        }
    }

    @Test
    public void sliderStoresTheMovedValueOnlyOnOk() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        SliderPreference rain = (SliderPreference) activity.findPreference("prefs_rain");
        assertEquals("Medium", rain.getSummary());

        // The first round moves the bar from 5 to 9 and confirms with OK; the expected 0.9f shows
        // that progress is stored divided by ten. The summary then changes from Medium to High.
        rain.performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) rain.getDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(IconViewIds.slider_preference_seekbar);
        assertEquals(5, bar.getProgress());
        // Calls the registered listener with fromUser true, the way a real drag would reach the
        // preference.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains messages queued on the main looper, so work posted by the button click has run
        // before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.9f, rain.getSharedPreferences().getFloat("prefs_rain", 0f), 1e-6f);
        assertEquals("High", rain.getSummary());

        // On reopening, the bar must start at 9, the saved value. Moving it to 1 and pressing
        // Cancel must leave 0.9f in storage.
        rain.performClick(activity.getPreferenceScreen());
        dialog = (AlertDialog) rain.getDialog();
        bar = (SeekBar) dialog.findViewById(IconViewIds.slider_preference_seekbar);
        assertEquals(9, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.9f, rain.getSharedPreferences().getFloat("prefs_rain", 0f), 1e-6f);
    }

    @Test
    public void intSliderShowsAndStoresWholeNumbersInItsRange() {
        PreferencesParallaxActivity parallax = Robolectric.setupActivity(PreferencesParallaxActivity.class);
        SeekBarPreference force = (SeekBarPreference) parallax.findPreference("prefs_parallax_force");
        View view = bind(parallax, "prefs_parallax_force");
        SeekBar bar = (SeekBar) view.findViewById(IconViewIds.seekBarPrefSeekBar);
        assertEquals(50, bar.getProgress());
        assertEquals("50", ((TextView) view.findViewById(IconViewIds.seekBarPrefValue)).getText().toString());
        assertEquals("%", ((TextView) view.findViewById(IconViewIds.seekBarPrefUnitsRight)).getText().toString());

        // Unlike the dialog slider, this widget has no confirm step: the value is stored and its
        // text updated as soon as the bar moves.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 70, true);
        assertEquals(70, force.getSharedPreferences().getInt("prefs_parallax_force", 0));
        assertEquals("70", ((TextView) view.findViewById(IconViewIds.seekBarPrefValue)).getText().toString());

        PreferencesQualityActivity quality = Robolectric.setupActivity(PreferencesQualityActivity.class);
        SeekBarPreference framerate = (SeekBarPreference) quality.findPreference("settings_performance_framerate");
        bar = (SeekBar) bind(quality, "settings_performance_framerate").findViewById(IconViewIds.seekBarPrefSeekBar);
        // The bar's max of 50 is below the 60 that setValue(99) ends up storing. The bar position
        // is therefore offset from the stored number, and input above the range is clamped to its
        // top.
        assertEquals(50, bar.getMax());
        assertEquals(15, bar.getProgress());
        framerate.setValue(99);
        assertEquals(60, framerate.getSharedPreferences().getInt("settings_performance_framerate", 0));
    }
}
