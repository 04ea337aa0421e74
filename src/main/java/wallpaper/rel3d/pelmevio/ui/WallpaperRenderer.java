/*
 * Adds no methods to GLSurfaceView.Renderer; implementers supply its three callbacks.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.opengl.GLSurfaceView;

public interface WallpaperRenderer extends GLSurfaceView.Renderer {
}
