package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

class WallpaperGlSurfaceView extends GLSurfaceView {
    final GlWallpaperEngine engine;

    WallpaperGlSurfaceView(GlWallpaperEngine engine, Context context) {
        super(context);
        this.engine = engine;
    }

    /**
     * Returns the engine's holder so the view draws on the wallpaper surface, not its own.
     */
    @Override
    public SurfaceHolder getHolder() {
        // GLSurfaceView asks for its holder while constructing, before engine is assigned.
        return engine == null ? super.getHolder() : engine.getSurfaceHolder();
    }
}
