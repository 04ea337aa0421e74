/*
 * Holds a renderer set before the view exists; on replay setRenderer attaches it and pauses the
 * view if the wallpaper is hidden.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.opengl.GLSurfaceView;

class RendererTask implements Runnable {

    final GlWallpaperEngine engine;
    private final GLSurfaceView.Renderer renderer;

   RendererTask(GlWallpaperEngine engine, GLSurfaceView.Renderer renderer) {
       this.engine = engine;
       this.renderer = renderer;
   }

   @Override
   public void run() {
       engine.setRenderer(renderer);
   }
}
