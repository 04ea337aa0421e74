/*
 * Replays a queued visibility change by resuming or pausing the engine's view directly, which
 * needs glView already set, as replay ensures.
 */
package wallpaper.rel3d.pelmevio.ui;

class VisibilityTask implements Runnable {

    final GlWallpaperEngine engine;
    private final boolean visible;

   VisibilityTask(GlWallpaperEngine engine, boolean visible) {
       this.engine = engine;
       this.visible = visible;
   }

   @Override
   public void run() {
       if (visible) {
        engine.glView.invalidate();
       	engine.glView.onResume();
       }
       else {
    	   engine.glView.onPause();
       }
   }
}
