/*
 * Drives each frame of the wallpaper scene. The surface and settings callbacks only raise flags.
 * onDrawFrame handles at most one pending action per frame, in the order settings load, resource
 * rebuild, projection update, and draws nothing more on a frame that took one. On other frames it
 * steps the simulation, draws the scene, renders a reflection pass into an offscreen texture and
 * then the main pass to the screen, with GlState carrying the shared matrices, sizes and textures.
 * Every frame ends with a sleep tuned toward the target frame time.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import wallpaper.rel3d.pelmevio.ui.WallpaperRenderer;

public class SceneRenderer implements WallpaperRenderer {
    private int viewWidth = 0;
    private int viewHeight = 0;
    protected SpriteManager scene = null;
    private FluidSimulation effects = new FluidSimulation();
    int textureIndex = 0;
    /**
     * With one buffer, every frameIndex modulo below is 0, so both passes use the same framebuffer
     * and texture.
     */
    int bufferCount = 1;
    int[] framebuffers = new int[bufferCount];
    int[] colorTextures = new int[bufferCount];
    int texWidth = GlState.texWidth;
    int texHeight = GlState.texHeight;
    private SharedPreferences prefs;
    private int frameIndex = 0;
    private boolean enabled = true;
    private boolean paused = false;
    private boolean needsResize = false;
    private boolean needsTextureInit = false;
    private boolean settingsChanged = false;

    /**
     * With includeOpaque true, this pass draws into the currently bound offscreen target with the
     * texture-sized viewport, cleared to transparent black. With false, it draws over whatever is
     * already bound. The flag is also published as GlState.reflectionPass for the sprites.
     */
    private void renderScene(boolean includeOpaque) {
        GlState.reflectionPass = includeOpaque;
        if (includeOpaque) {
            GLES20.glViewport(0, 0, texWidth, texHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(16640);
        }
        GlState.checkGlError();
        this.scene.drawPass(includeOpaque);
        GlState.checkGlError();
    }

    private void updateProjection() {
        GlState.viewWidth = this.viewWidth;
        GlState.viewHeight = this.viewHeight;
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        // A 1080×1920 view gives 0.5625: x spans ±0.5625 and y spans ±1. A 1920×1080 view gives
        // 1.78: x spans ±1 and y spans ±0.5625. A height of 0 makes the ratio infinite.
        float ratio = (this.viewWidth * 1.0f) / this.viewHeight;
        GlState.cameraX = ratio;
        if (ratio < 1.0f) {
            MatrixMath.frustumM(GlState.projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 3.0f, 100.0f);
        } else {
            MatrixMath.frustumM(GlState.projectionMatrix, 0, -1.0f, 1.0f, -1.0f / ratio, 1.0f / ratio, 3.0f, 100.0f);
        }
        // reflectionProjectionMatrix gets its own copy, so later writes to projectionMatrix do not
        // change it.
        GlState.reflectionProjectionMatrix = GlState.projectionMatrix.clone();
        this.needsResize = false;
    }

    /**
     * Needs a scene that loadSettings has already created. In onDrawFrame a pending settings load
     * goes first, and this rebuild waits for a later frame.
     */
    private void rebuildResources() {
        if (this.scene != null) {
            this.scene.releaseAll();
        }
        GlState.checkGlError();
        setupGl();
        GlState.checkGlError();
        this.scene.reloadAll();
        GlState.checkGlError();
        this.effects.update();
        GlState.checkGlError();
        allocateTextures();
        this.needsTextureInit = false;
    }

    /**
     * Each color texture gets a new id and an empty RGBA image of texWidth × texHeight, then
     * becomes color attachment 0 of the framebuffer with the same index. setupGl must have
     * generated the framebuffers first.
     */
    private void allocateTextures() {
        this.texWidth = GlState.texWidth;
        this.texHeight = GlState.texHeight;
        for (int i = 0; i < this.bufferCount; i++) {
            GlState.deleteTexture(this.colorTextures[i]);
            this.colorTextures[i] = GlState.nextTextureId();
        }
        GlState.reflectionTexture = this.framebuffers[this.frameIndex];
        for (int i2 = 0; i2 < this.bufferCount; i2++) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, this.colorTextures[i2]);
            GlState.checkGlError();
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLES20.glTexImage2D(3553, 0, 6408, this.texWidth, this.texHeight, 0, 6408, 5121, null);
            GlState.checkGlError();
            GLES20.glBindFramebuffer(36160, this.framebuffers[i2]);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.colorTextures[i2], 0);
            GLES20.glBindTexture(3553, 0);
            GlState.checkGlError();
        }
    }

    public void loadSettings() {
        // Cleared first, so a change that arrives while this runs is loaded on the next frame.
        this.settingsChanged = false;
        this.prefs.contains("settings_performance_reflection");
        this.prefs.contains("settings_performance_solver");
        GlState.energySave = this.prefs.getBoolean("settings_performance_energySave", false);
        // Doubled and truncated, settings from 0 to 1 give levels 0, 1 or 2 (0.5 gives 1, 0.4
        // gives 0). Each level adds 256 pixels, so sizes are 256, 512 or 768.
        int solverQuality = (int) (this.prefs.getFloat("settings_performance_solver", 0.5f) * 2.0f);
        int reflectionQuality = (int) (this.prefs.getFloat("settings_performance_reflection", 0.5f) * 2.0f);
        int frameRate = this.prefs.getInt("settings_performance_framerate", 25);
        // Energy saving forces the lowest quality and frame rate
        if (GlState.energySave) {
            frameRate = 15;
            reflectionQuality = 0;
            solverQuality = 0;
        }
        GlState.atlasWidth = (solverQuality * 256) + 256;
        GlState.atlasHeight = (solverQuality * 256) + 256;
        GlState.texWidth = (reflectionQuality * 256) + 256;
        GlState.texHeight = (reflectionQuality * 256) + 256;
        GlState.maxFps = frameRate;
        this.effects.load(this.prefs);
        String s = this.prefs.getString("prefs_scene", "scene1");
        // The old scene is released before a new one is parsed from the resource named by
        // "prefs_scene" and loaded with the same preferences.
        if (this.scene != null) {
            this.scene.updateAll();
            this.scene.releaseAll();
            System.gc();
        }
        this.scene = new SpriteManager();
        this.scene.parseScene(ResourceApplication.readResourceText(s));
        this.scene.loadAll(this.prefs);
        System.gc();
        GlState.sceneLoaded = true;
    }

    public void setPreferences(SharedPreferences prefs2) {
        this.prefs = prefs2;
        // This only flags the change; the load runs at the start of the next onDrawFrame.
        this.settingsChanged = true;
    }

    public void setEnabled(boolean enabled2) {
        this.enabled = enabled2;
    }

    public void setupGl() {
        GlState.checkGlError();
        GLES20.glGenFramebuffers(this.bufferCount, this.framebuffers, 0);
        // spareIds refers to this same array, so it sees the ids written into it.
        GlState.spareIds = this.framebuffers;
        GlState.checkGlError();
        GlState.checkGlError();
        // Culling is off, with counter-clockwise front faces and back-face culling preset for when
        // it is enabled.
        GLES20.glDisable(2884);
        GLES20.glFrontFace(2305);
        GLES20.glCullFace(1029);
        allocateTextures();
    }

    public void releaseScene() {
        this.scene.updateAll();
        this.scene.releaseAll();
        this.scene = null;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean actionTaken;
        long timeMillis = System.currentTimeMillis();
        // The settings load runs even while the renderer is disabled or paused, and it counts as
        // this frame's action.
        if (this.settingsChanged) {
            GlState.checkGlError();
            loadSettings();
            GlState.checkGlError();
            actionTaken = true;
        } else {
            actionTaken = false;
        }
        if (this.enabled && !this.paused) {
            GlState.checkGlError();
            GLES20.glBindFramebuffer(36160, 0);
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            GLES20.glClearColor(0.2f, 0.4f, 0.2f, 1.0f);
            GLES20.glClear(16640);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, 0);
            GlState.checkGlError();
            // A rebuild or resize waits for a later frame if another action already ran in this
            // one.
            if (this.needsTextureInit && !actionTaken) {
                actionTaken = true;
                GlState.checkGlError();
                rebuildResources();
                GlState.checkGlError();
            }
            if (this.needsResize && !actionTaken) {
                actionTaken = true;
                GlState.checkGlError();
                updateProjection();
                GlState.checkGlError();
            }
            // Every 3 s the frame count divided by 3 is stored as text: 75 frames gives "25".
            if (timeMillis - GlState.startTime > 3000) {
                GlState.startTime = timeMillis;
                GlState.lastShaderName = String.valueOf(GlState.fpsCounter / 3);
                GlState.fpsCounter = 0;
            } else {
                GlState.fpsCounter++;
            }
            if (!actionTaken) {
                if (GlState.texWidth != this.texWidth || GlState.texHeight != this.texHeight) {
                    allocateTextures();
                }
                GlUtils.debugLog("[frame", "start");
                this.scene.solvePairs();
                this.scene.stepEffects();
                GlState.checkGlError();
                // scrollOffset eases 10% toward scrollTarget per frame; from 0 toward 1 it goes
                // 0.1, 0.19, 0.271.
                GlState.scrollOffset = (GlState.scrollTarget * 0.1f) + (GlState.scrollOffset * 0.9f);
                GLES20.glDisable(3024);
                GLES20.glClear(0);
                GLES20.glUseProgram(0);
                this.effects.step();
                GLES20.glUseProgram(0);
                GlState.checkGlError();
                GLES20.glClear(0);
                this.effects.prepare();
                GlState.checkGlError();
                this.scene.drawAll();
                GlState.checkGlError();
                this.effects.restore();
                GLES20.glUseProgram(0);
                GlState.checkGlError();
                // The reflection pass sees the texture at (frameIndex + 2) mod bufferCount, taken
                // before frameIndex advances; with one buffer that is index 0.
                GlState.reflectionTexture = this.colorTextures[((this.frameIndex + 2) + this.bufferCount) % this.bufferCount];
                this.frameIndex = (this.frameIndex + 1) % this.bufferCount;
                GLES20.glClear(0);
                GLES20.glBindFramebuffer(36160, this.framebuffers[this.frameIndex]);
                GLES20.glClear(0);
                GlState.checkGlError();
                GLES20.glClear(16640);
                GLES20.glViewport(0, 0, this.texWidth, this.texHeight);
                GLES20.glEnable(2929);
                GLES20.glClear(256);
                GlState.checkGlError();
                renderScene(true);
                GlState.checkGlError();
                GLES20.glUseProgram(0);
                GLES20.glDepthFunc(513);
                GLES20.glBindFramebuffer(36160, 0);
                GlState.checkGlError();
                GLES20.glClear(0);
                GLES20.glBindFramebuffer(36160, 0);
                GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(16640);
                // The main pass reads the texture that the reflection pass has just filled.
                GlState.reflectionTexture = this.colorTextures[this.frameIndex];
                renderScene(false);
                GLES20.glClear(0);
                GLES20.glUseProgram(0);
                GlState.checkGlError();
                GlUtils.debugLog("frame]", "stop");
            }
            GlState.checkGlError();
        }
        // Target frame time in ms: 60 in energy-save mode, otherwise 1000 / maxFps truncated, so
        // 25 fps gives 40.
        int targetInterval = GlState.energySave ? 60 : (int) (1000.0d / GlState.maxFps);
        long currentTime = System.currentTimeMillis();
        long lastFrameTime = currentTime - GlState.lastTime;
        GlState.lastTime = currentTime;
        // frameDelay rises 1 ms per frame while frames come faster than the target, capped at the
        // target, and falls 1 ms while they come slower. For example, 30 ms frames against a 40 ms
        // target add 1 ms of sleep per frame. The measured time includes the previous sleep.
        if (lastFrameTime < targetInterval && GlState.frameDelay < targetInterval) {
            GlState.frameDelay++;
        }
        if (lastFrameTime > targetInterval && GlState.frameDelay > 0) {
            GlState.frameDelay--;
        }
        if (GlState.frameDelay > 0) {
            try {
                Thread.sleep(GlState.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // This only records the size; updateProjection applies it on a later frame that is enabled
        // and not paused.
        this.needsResize = true;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The rebuild runs in a later onDrawFrame that has no settings load pending.
        this.needsTextureInit = true;
    }
}
