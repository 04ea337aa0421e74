/*
 * Holds debug flags set before the engine's view exists and reapplies them through setDebugFlags
 * when the engine replays its queue.
 */
package wallpaper.rel3d.pelmevio.ui;

class DebugFlagsTask implements Runnable {

    final GlWallpaperEngine engine;
    private final int debugFlags;

   DebugFlagsTask(GlWallpaperEngine engine, int debugFlags) {
       this.engine = engine;
       this.debugFlags = debugFlags;
   }

   @Override
   public void run() {
       engine.setDebugFlags(debugFlags);
   }
}
