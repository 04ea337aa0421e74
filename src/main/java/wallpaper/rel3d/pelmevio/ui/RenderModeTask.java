/*
 * Holds a render mode requested before the engine's view exists and reapplies it through
 * setRenderMode during replay.
 */
package wallpaper.rel3d.pelmevio.ui;

class RenderModeTask implements Runnable {

    final GlWallpaperEngine engine;
    private final int renderMode;

   RenderModeTask(GlWallpaperEngine engine, int renderMode) {
       this.engine = engine;
       this.renderMode = renderMode;
   }

   @Override
   public void run() {
       engine.setRenderMode(renderMode);
   }
   
}
