/*
 * Opens the three settings screens under Robolectric and checks that their widgets read and write
 * the shared preferences file named by GlUtils.getPrefsName(). Selector entries launch
 * SelectorActivity for a result and store the returned value, and the share and buy entries build
 * the expected intents. Each typed preference writes its own key, and the parallax and quality
 * screens store their defaults on load. Every test first creates the wallpaper service and its
 * engine, and the same service is used to open that file.
 */
package wallpaper.rel3d.pelmevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.scene.GlUtils;
import ru.pelmevio.iconpreferences.SeekBarPreference;
import ru.pelmevio.iconpreferences.SliderPreference;
import ru.pelmevio.resources.PelmevioStringIds;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    /**
     * Kept so prefs() and id() can reach the app's preferences and resources from outside any
     * activity.
     */
    private MyWallpaperService service;

    @Before
    public void createWallpaperService() {
        service = Robolectric.setupService(MyWallpaperService.class);
        service.onCreateEngine();
    }

    /**
     * Opens the same private preferences file the settings screens write to, so values can be
     * checked right after a widget changes them.
     */
    private SharedPreferences prefs() {
        return service.getSharedPreferences(GlUtils.getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Fires the preference's click listener directly rather than clicking a list row. A preference
     * with no listener makes this throw a NullPointerException.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Resolves a resource id by name at run time in the app's package; getIdentifier returns 0
     * when no resource has that name.
     */
    private int id(String type, String name) {
        return service.getResources().getIdentifier(name, type, service.getPackageName());
    }

    @Test
    public void selectorEntriesStoreThePickedValue() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Each row holds the preference key, the prefix of its resource arrays, and the request
        // code it must use. For example, prefs_object must request code 2 and pass the
        // object_names, object_files, object_icons and object_descriptions arrays.
        String[][] selectors = {{"prefs_object", "object", "2"}, {"prefs_scene", "scene", "1"}};
        for (String[] selector : selectors) {
            click(activity.findPreference(selector[0]));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(SelectorActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(selector[2]), started.requestCode);
            assertEquals(id("array", selector[1] + "_names"), started.intent.getIntExtra("Entries", 0));
            assertEquals(id("array", selector[1] + "_files"), started.intent.getIntExtra("EntriesValues", 0));
            assertEquals(id("array", selector[1] + "_icons"), started.intent.getIntExtra("EntriesIcons", 0));
            assertEquals(id("array", selector[1] + "_descriptions"), started.intent.getIntExtra("EntriesDescriptions", 0));

            // An OK result carrying value "object2" must end up stored under prefs_object, and
            // likewise "scene2" under prefs_scene.
            shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("value", selector[1] + "2"));
            assertEquals(selector[1] + "2", prefs().getString(selector[0], null));
        }
        // A canceled result with no data must leave the last stored scene value as it was.
        shadow.receiveResult(new Intent(activity, SelectorActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("scene2", prefs().getString("prefs_scene", null));
    }

    @Test
    public void shareOpensAChooserAndBuyStaysInLinks() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        // Share must open a chooser wrapping a plain-text send. Its body is the body string and
        // the URL string joined by one space.
        click(activity.findPreference("share_button"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(PelmevioStringIds.settings_share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(PelmevioStringIds.settings_share_body) + " "
            + activity.getString(PelmevioStringIds.settings_share_body_url), send.getStringExtra(Intent.EXTRA_TEXT));

        PreferenceCategory links = (PreferenceCategory) activity.findPreference("links");
        // The buy entry lives inside the links category and carries a ready-made intent whose data
        // is the buy URL.
        Preference buy = links.findPreference("buyFullVersion");
        assertEquals(Uri.parse(activity.getString(PelmevioStringIds.buy_url)), buy.getIntent().getData());
    }

    @Test
    public void everySettingCanBeChangedIntoTheSharedFile() {
        PreferencesActivity main = Robolectric.setupActivity(PreferencesActivity.class);
        PreferencesParallaxActivity parallax = Robolectric.setupActivity(PreferencesParallaxActivity.class);
        PreferencesQualityActivity quality = Robolectric.setupActivity(PreferencesQualityActivity.class);

        ((CheckBoxPreference) main.findPreference("prefs_touch")).setChecked(false);
        ((SliderPreference) main.findPreference("prefs_rain")).setValue(0.8f);
        ((SliderPreference) main.findPreference("prefs_ripple")).setValue(0.2f);
        ((CheckBoxPreference) parallax.findPreference("prefs_parallax_use")).setChecked(false);
        ((SeekBarPreference) parallax.findPreference("prefs_parallax_force")).setValue(70);
        ((SeekBarPreference) parallax.findPreference("prefs_parallax_smooth")).setValue(40);
        ((CheckBoxPreference) quality.findPreference("settings_performance_energySave")).setChecked(true);
        ((SliderPreference) quality.findPreference("settings_performance_solver")).setValue(1.0f);
        ((SliderPreference) quality.findPreference("settings_performance_reflection")).setValue(0.0f);
        ((SeekBarPreference) quality.findPreference("settings_performance_framerate")).setValue(30);

        // All ten values are read from one file, which proves the three screens share it. Exact
        // float comparison is used because each value is stored and read back unchanged.
        SharedPreferences prefs = prefs();
        assertFalse(prefs.getBoolean("prefs_touch", true));
        assertEquals(0.8f, prefs.getFloat("prefs_rain", 0f), 0f);
        assertEquals(0.2f, prefs.getFloat("prefs_ripple", 0f), 0f);
        assertFalse(prefs.getBoolean("prefs_parallax_use", true));
        assertEquals(70, prefs.getInt("prefs_parallax_force", 0));
        assertEquals(40, prefs.getInt("prefs_parallax_smooth", 0));
        assertTrue(prefs.getBoolean("settings_performance_energySave", false));
        assertEquals(1.0f, prefs.getFloat("settings_performance_solver", 0f), 0f);
        assertEquals(0.0f, prefs.getFloat("settings_performance_reflection", 1f), 0f);
        assertEquals(30, prefs.getInt("settings_performance_framerate", 0));
        // The scene and object selectors must still exist after the other settings change.
        assertNotNull(main.findPreference("prefs_scene"));
        assertNotNull(main.findPreference("prefs_object"));
    }

    @Test
    public void parallaxScreenDisablesGyroWithoutAGyroscope() {
        PreferencesParallaxActivity activity = Robolectric.setupActivity(PreferencesParallaxActivity.class);
        CheckBoxPreference gyro = (CheckBoxPreference) activity.findPreference("prefs_parallax_use_gyro");
        // This test registers no gyroscope, so the screen must uncheck and disable the gyro
        // option. It must also store false and show the not-available toast.
        assertFalse(gyro.isChecked());
        assertFalse(gyro.isEnabled());
        // The default of true means this only passes if false was actually written.
        assertFalse(prefs().getBoolean("prefs_parallax_use_gyro", true));
        assertEquals(activity.getString(PelmevioStringIds.settings_parallax_gyro_na), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qualityScreenLoadsItsSettingsWithDefaults() {
        PreferencesQualityActivity activity = Robolectric.setupActivity(PreferencesQualityActivity.class);
        // The quality screen is expected to hold exactly four preferences.
        assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());
        SharedPreferences prefs = prefs();
        // Each fallback differs from the expected default, so these checks pass only if loading
        // the screen actually wrote the defaults: false, 0.5 and 25.
        assertFalse(prefs.getBoolean("settings_performance_energySave", true));
        assertEquals(0.5f, prefs.getFloat("settings_performance_solver", 0f), 0f);
        assertEquals(25, prefs.getInt("settings_performance_framerate", 0));
    }
}
