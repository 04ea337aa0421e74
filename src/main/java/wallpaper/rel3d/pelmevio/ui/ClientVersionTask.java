/*
 * Holds an EGL context client version requested before the engine's view exists; replay calls
 * setEglContextClientVersion, which then reaches the view.
 */
package wallpaper.rel3d.pelmevio.ui;

class ClientVersionTask implements Runnable {

    final GlWallpaperEngine engine;
    private final int version;

   ClientVersionTask(GlWallpaperEngine engine, int version) {
       this.engine = engine;
       this.version = version;
   }

   @Override
   public void run() {
       engine.setEglContextClientVersion(version);
   }
   
}
