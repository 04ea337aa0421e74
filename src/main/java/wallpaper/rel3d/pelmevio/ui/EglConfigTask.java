/*
 * Holds the six bit sizes of a config request made before the engine has a view and passes them
 * unchanged, in the same order, to setEglConfigChooser when the queue is replayed.
 */
package wallpaper.rel3d.pelmevio.ui;

class EglConfigTask implements Runnable {

    final GlWallpaperEngine engine;
    private final int redSize;
    private final int greenSize;
    private final int blueSize;
    private final int alphaSize;
    private final int depthSize;
    private final int stencilSize;

   EglConfigTask(GlWallpaperEngine engine, int redSize, int greenSize, int blueSize,
           int alphaSize, int depthSize, int stencilSize) {
       this.engine = engine;
       this.redSize = redSize;
       this.greenSize = greenSize;
       this.blueSize = blueSize;
       this.alphaSize = alphaSize;
       this.depthSize = depthSize;
       this.stencilSize = stencilSize;
   }

   @Override
   public void run()
   {
       // Runs inside onSurfaceCreated's lock with glView already set, so the call goes straight to
       // the view.
       engine.setEglConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
   }
}
