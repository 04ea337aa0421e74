/*
 * Checks MainActivity's buttons and the settings entry under Robolectric. WallpaperManagerShadow
 * stands in for the system wallpaper manager, and its static current field decides which live
 * wallpaper the activity sees. Each button click is read back as the next intent the activity
 * started.
 */
package wallpaper.rel3d.pelmevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelmevio.resources.PelmevioStringIds;
import ru.pelmevio.resources.PelmevioViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class MainActivityTest {

    /**
     * The shadow's current field is static and outlives each test, so it is reset here to mean no
     * wallpaper is set.
     */
    @Before
    public void noWallpaperSet() {
        WallpaperManagerShadow.current = null;
    }

    @Test
    public void setWallpaperOpensThisPreviewAndCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no wallpaper set, the settings entry is gone and the buy button is visible.
        assertEquals(View.GONE, activity.findViewById(PelmevioViewIds.WallpaperSettings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(PelmevioViewIds.buyButton).getVisibility());

        activity.findViewById(PelmevioViewIds.WallpaperLauncher).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The launcher must open the system live-wallpaper picker preset to this app's service,
        // passed as a ComponentName extra, and then finish the activity.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName component = started.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(new ComponentName(activity, MyWallpaperService.class), component);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkButtonsOpenTheirUrls() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each row pairs a button's view id with the string id of the URL it must open.
        int[][] buttons = {
            {PelmevioViewIds.buyButton, PelmevioStringIds.buy_url},
            {PelmevioViewIds.button1, PelmevioStringIds.other_apps_url},
            {PelmevioViewIds.button2, PelmevioStringIds.vote_url}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(activity.getString(button[1])), started.getData());
        }
    }

    @Test
    public void settingsShownOnlyWhileOurWallpaperIsSet() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent service = new Intent().setComponent(new ComponentName(application, MyWallpaperService.class));
        // WallpaperInfo reads the service's wallpaper meta-data from the resolved service. That is
        // why the service is resolved with GET_META_DATA, and why the test declares throws
        // Exception.
        WallpaperManagerShadow.current = new WallpaperInfo(application,
            application.getPackageManager().resolveService(service, PackageManager.GET_META_DATA));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View settings = activity.findViewById(PelmevioViewIds.WallpaperSettings);
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        assertEquals(PreferencesActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
