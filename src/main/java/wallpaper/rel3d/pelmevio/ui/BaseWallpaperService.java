/*
 * Abstract base that adds nothing to WallpaperService; GlWallpaperEngine takes it as the owning
 * service.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.service.wallpaper.WallpaperService;

public abstract class BaseWallpaperService extends WallpaperService {
}
