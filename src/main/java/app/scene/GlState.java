/*
 * Keeps the renderer's shared state in static fields: camera and reflection matrices, parallax,
 * touch and sensor values, and default settings, several of them set in the static block. initGl
 * must run first. It constructs an instance, which allocates the six 4x4 matrices, and it fills
 * the direct vertex buffer that drawQuad reads. Texture ids are tracked per thread. nextTextureId
 * generates ids into a 256-slot thread-local table and advances a thread-local count, and
 * deleteTexture and deleteAllTextures free entries from that same table. Another thread sees its
 * own empty table, so texture calls must come from the thread that created the ids.
 */
package app.scene;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.support.v4.util.SparseArrayCompat;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GlState {
    public static int[] spareIds;
    public static ArrayList pendingObjects;
    public static ArrayList retiredObjects;
    public static boolean hasGyroscope;
    public static float smoothing;
    public static int touchCount;
    public static AndroidGL20 gl;
    public static boolean ready;
    public static float parallaxX;
    public static float parallaxY;
    public static float smoothedParallaxY;
    public static float smoothedParallaxX;
    public static float acceptedParallaxX;
    public static float acceptedParallaxY;
    public static boolean reflectionPass;
    public static boolean sceneLoaded;
    public static int frameDelay;
    public static int touchAction;
    public static float cameraX;
    /**
     * Set only by initGl, holding the 10-point ring of 30 floats. Stays null until then, so
     * drawQuad needs initGl first.
     */
    private static FloatBuffer vertexBuffer;
    protected static GlState instance;
    public static float[] viewMatrix;
    public static float[] projectionMatrix;
    public static float[] viewProjMatrix;
    public static float[] reflectionProjectionMatrix;
    public static float[] reflectionViewProjMatrix;
    public static float[] inverseViewProjMatrix;
    public static boolean needsRedraw;
    public static int reflectionTexture;
    public static int rippleTexture;
    public static int screenHeight;
    public static int viewWidth;
    public static float scrollOffset;
    public static float acceptedScrollOffset;
    public static int shapeType;
    public static float[] obliqueMatrix;
    public static float[] mirroredObliqueMatrix;
    public static int atlasWidth;
    public static int atlasHeight;
    public static int texWidth;
    public static int texHeight;
    public static float parallaxForce;
    public static float offsetX;
    public static float offsetY;
    public static float offsetZ;
    public static float[] eyePosition;
    public static float[] lookTarget;
    public static float scrollTarget;
    public static long startTime;
    public static long lastTime;
    public static int viewHeight;
    public static int fpsCounter;
    public static int currentProgram;
    public static String lastShaderName;
    public static float groundTouchX;
    public static float groundTouchZ;
    public static float groundPressX;
    public static float groundPressZ;
    public static ThreadLocal mapStore;
    /**
     * Per-thread table of up to 256 generated texture ids, filled from slot 0 upward by
     * nextTextureId.
     */
    private static ThreadLocal textureIds;
    /**
     * Per-thread count of slots used in the id table. It is also the slot nextTextureId writes
     * next, and deleteTexture never lowers it.
     */
    private static ThreadLocal textureIndex;
    public static float fogLevel;
    public static float[] clearColor;
    /**
     * A single model matrix shared by every drawQuad call, which rebuilds it from identity each
     * time.
     */
    private static float[] scratchMatrix;
    public static float[] vertexCache;
    public static float[] uvCache;
    public static float[] indexCache;
    public static float rainAmount;
    public static float scale;
    public static boolean touchRipples;
    public static boolean wireframe;
    public static float damping;
    public static double[] smoothedAcceleration;
    public static double[] lastTiltAngles;
    public static boolean hasSensorSample;
    public static long lastSensorTimestamp;
    public static SparseArrayCompat touches;
    public static int rippleSourceProgram;
    public static boolean energySave;
    public static float opacity;
    public static boolean useGyroscope;
    public static int maxFps;
    public static float[] quadVertices;

    static {
        GlState.obliqueMatrix = new float[16];
        GlState.mirroredObliqueMatrix = new float[16];
        GlState.atlasWidth = 512;
        GlState.atlasHeight = 512;
        GlState.texWidth = 512;
        GlState.texHeight = 512;
        GlState.parallaxForce = 0.5f;
        GlState.offsetX = 0f;
        GlState.offsetY = 0f;
        GlState.offsetZ = 0f;
        GlState.eyePosition = new float[3];
        GlState.lookTarget = new float[3];
        GlState.scrollTarget = 0f;
        GlState.startTime = 0;
        GlState.lastTime = 0;
        GlState.viewHeight = 0;
        GlState.fpsCounter = 0;
        GlState.currentProgram = -1;
        GlState.lastShaderName = "";
        GlState.groundTouchX = 0f;
        GlState.groundTouchZ = 0f;
        GlState.groundPressX = 0f;
        GlState.groundPressZ = 0f;
        GlState.mapStore = new MapThreadLocal();
        GlState.textureIds = new IntArrayThreadLocal();
        GlState.textureIndex = new IntegerThreadLocal();
        GlState.fogLevel = 0f;
        GlState.clearColor = new float[4];
        GlState.scratchMatrix = new float[16];
        GlState.vertexCache = new float[256];
        GlState.uvCache = new float[256];
        GlState.indexCache = new float[256];
        GlState.rainAmount = 0f;
        GlState.scale = 0f;
        GlState.touchRipples = true;
        GlState.wireframe = false;
        GlState.damping = 0.9f;
        GlState.smoothedAcceleration = new double[]{0, 0, 0};
        GlState.lastTiltAngles = new double[]{0, 0};
        GlState.hasSensorSample = false;
        GlState.lastSensorTimestamp = 0;
        GlState.touches = new SparseArrayCompat();
        GlState.rippleSourceProgram = 0;
        GlState.energySave = false;
        GlState.opacity = 0.5f;
        GlState.useGyroscope = false;
        GlState.maxFps = 25;
        GlState.quadVertices = new float[]{-1f, -1f, 1f, 1f, 1f, -1f, 1f, 1f, 1f, 1f, 1f, 1f, -1f, 1f,
                1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    }

    /**
     * The matrices are allocated here and not in the static block, so they stay null until some
     * GlState is constructed, as initGl does.
     */
    public GlState() {
        super();
        GlState.instance = this;
        GlState.viewMatrix = new float[16];
        GlState.projectionMatrix = new float[16];
        GlState.viewProjMatrix = new float[16];
        GlState.reflectionProjectionMatrix = new float[16];
        GlState.reflectionViewProjMatrix = new float[16];
        GlState.inverseViewProjMatrix = new float[16];
    }

    /**
     * Reads one pending GL error code; for a nonzero code it looks up its GLU description and then
     * calls glGetError again, which takes the next queued error as well.
     */
    public static void checkGlError() {
        int error = GLES20.glGetError();
        if(error <= 0) {
            return;
        }

        GLU.gluErrorString(error);
        GLES20.glGetError();
    }

    /**
     * With a count of 0 it does nothing. Otherwise it deletes the first count ids, wipes all 256
     * slots and restarts the count. Slots already zeroed by deleteTexture are passed as 0, which
     * GL ignores in glDeleteTextures.
     */
    public static void deleteAllTextures() {
        int count = ((Integer) GlState.textureIndex.get()).intValue();
        if(count != 0) {
            GLES20.glDeleteTextures(count, (int[]) GlState.textureIds.get(), 0);
            int index;
            for(index = 0; index < ((int[]) GlState.textureIds.get()).length; ++index) {
                ((int[]) GlState.textureIds.get())[index] = 0;
            }

            GlState.textureIndex.set(Integer.valueOf(0));
        }
    }

    /**
     * Id 0 is skipped. The search is a linear scan of this thread's 256 slots. On a match it frees
     * that one id and zeroes its slot, but the count stays the same, so nextTextureId does not
     * reuse the slot.
     */
    public static void deleteTexture(int textureId) {
        int slot = 0;
        if(textureId != 0) {
            int[] ids = (int[]) GlState.textureIds.get();
            while(true) {
                if(slot >= 256) {
                    break;
                }

                if(ids[slot] == textureId) {
                    break;
                }

                ++slot;
            }

            if(slot < 256) {
                GLES20.glDeleteTextures(1, ids, slot);
                ids[slot] = 0;
            }
            else {
                // Reached when the id is not in this thread's table. The call passes a fresh
                // one-element array holding 0, which GL ignores, so nothing is freed.
                GLES20.glDeleteTextures(1, new int[1], 0);
            }
        }
    }

    // Draws the 10-vertex fan built in initGl, moved to (x, z) and scaled by size on the x and z axes.
    public static void drawQuad(float x, float z, float size, int positionAttrib) {
        ((Buffer)GlState.vertexBuffer).position(0);
        // 5126 is GL_FLOAT. With three floats per vertex the stride is 12 bytes, matching the
        // tightly packed ring from initGl.
        GLES20.glVertexAttribPointer(positionAttrib, 3, 5126, false, 12, ((Buffer)GlState.vertexBuffer));
        // Identity, then translate, then scale gives T * S, so vertices are scaled first and then
        // moved. For example, size 2 turns the ring's 0.05 radius into 0.1 around (x, 0.1, z), and
        // y is left unscaled.
        MatrixMath.setIdentity(GlState.scratchMatrix, 0);
        MatrixMath.translateInPlace(GlState.scratchMatrix, 0, x, 0f, z);
        MatrixMath.scaleInPlace(GlState.scratchMatrix, 0, size, 1f, size);
        // This one matrix goes to the uniform at ShaderUniforms.mvpUniformLoc, so the program that
        // owns that location must already be in use.
        GLES20.glUniformMatrix4fv(ShaderUniforms.mvpUniformLoc, 1, false, GlState.scratchMatrix, 0);
        // Mode 6 is GL_TRIANGLE_FAN over all ten ring points.
        GLES20.glDrawArrays(6, 0, 10);
    }

    public static void initGl() {
        GlState.instance = new GlState();
        GlState.gl = new AndroidGL20();
        float[] vertices = new float[30];
        int index;
        for(index = 0; index < 10; ++index) {
            // Steps of -2π/10 around the ring. Index 0 lands at (0, 0.1, 0.05) and index 1 at
            // angle -0.628, with all points at height 0.1 and radius 0.05.
            double angle = -6.283185307179586 * (((double)index)) / 10.0;
            vertices[index * 3] = (((float)Math.sin(angle))) * 0.05f;
            vertices[index * 3 + 1] = 0.1f;
            vertices[index * 3 + 2] = (((float)Math.cos(angle))) * 0.05f;
        }

        // 120 bytes hold the 30 floats at 4 bytes each. Native byte order and a direct buffer are
        // what glVertexAttribPointer needs to read it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(120);
        buffer.order(ByteOrder.nativeOrder());
        GlState.vertexBuffer = buffer.asFloatBuffer();
        GlState.vertexBuffer.put(vertices);
        ((Buffer)GlState.vertexBuffer).position(0);
    }

    /**
     * The current count is used as both the array offset for glGenTextures and the slot read back,
     * and is then raised by one. A thread can therefore hold at most 256 ids between
     * deleteAllTextures calls; after that the offset runs past the array.
     */
    public static int nextTextureId() {
        GLES20.glGenTextures(1, (int[]) GlState.textureIds.get(), ((Integer) GlState.textureIndex.get()).intValue());
        int textureId = ((int[]) GlState.textureIds.get())[((Integer) GlState.textureIndex.get()).intValue()];
        GlState.textureIndex.set(Integer.valueOf(((Integer) GlState.textureIndex.get()).intValue() + 1));
        return textureId;
    }
}
