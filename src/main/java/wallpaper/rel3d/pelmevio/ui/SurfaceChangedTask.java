/*
 * Queued by GlWallpaperEngine for a surface change that arrives before the view exists; on replay
 * it calls onSurfaceChanged again, which now forwards the saved holder, format and size to the
 * view.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.view.SurfaceHolder;

class SurfaceChangedTask implements Runnable {

    final GlWallpaperEngine engine;
    private final SurfaceHolder holder;
    private final int format;
    private final int width;
    private final int height;

   SurfaceChangedTask(GlWallpaperEngine engine, SurfaceHolder holder,
          int format, int width, int height) {
       this.engine = engine;
       this.holder = holder;
       this.format = format;
       this.width = width;
       this.height = height;
   }

   @Override
   public void run() {
       engine.onSurfaceChanged(holder, format, width, height);
   }
}
