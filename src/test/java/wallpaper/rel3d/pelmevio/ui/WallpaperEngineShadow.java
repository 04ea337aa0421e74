package wallpaper.rel3d.pelmevio.ui;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow for the host's attach: Robolectric never attaches an engine to a wallpaper window,
 * so isPreview answers what the test sets.
 */
@Implements(WallpaperService.Engine.class)
public class WallpaperEngineShadow {
    static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
