package wallpaper.rel3d.pelmevio.ui;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test shadow for WallpaperManager: Robolectric's own one names an SDK 36 class that the SDK 35
 * runtime lacks. It reports the wallpaper a test sets as the current one.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    static WallpaperInfo current;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return current;
    }
}
