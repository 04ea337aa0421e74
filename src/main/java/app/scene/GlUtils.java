package app.scene;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.InputStream;
import java.nio.ShortBuffer;

/**
 * Process-wide access to the wallpaper service's context and resources, plus GL and math helpers.
 * MyWallpaperService.onCreateEngine sets the context and resources before anything else asks.
 */
public class GlUtils {
    private static Resources resources;
    private static Context context;

    public static void init(Resources res) {
        GlUtils.resources = res;
    }

    public static void setService(Context service) {
        GlUtils.context = service;
    }

    public static Context getContext() {
        return GlUtils.context;
    }

    public static Resources getResources() {
        return GlUtils.resources;
    }

    // One preferences file serves the settings screens, the engine and the renderer.
    public static String getPrefsName() {
        return GlUtils.context.getString(GlUtils.getResourceId("string", "prefs_name"));
    }

    // 0 when the package has no resource of that type and name.
    public static int getResourceId(String type, String name) {
        return GlUtils.resources.getIdentifier(name, type, GlUtils.context.getPackageName());
    }

    public static InputStream openRaw(String name) {
        return GlUtils.resources.openRawResource(GlUtils.getResourceId("raw", name));
    }

    // Called twice a frame, so it writes only while debug logging is enabled for the tag.
    public static void debugLog(String tag, String text) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, text);
        }
    }

    // t is the share of a that is kept: t = 1 gives a, t = 0 gives b.
    public static float lerp(float a, float b, float t) {
        return a * t + b * (1.0f - t);
    }

    public static double lerp(double a, double b, double t) {
        return a * t + b * (1.0d - t);
    }

    /**
     * Remaps a sensor vector from device axes to screen axes for the display rotation
     * (Surface.ROTATION_0 to ROTATION_270). z is kept.
     */
    public static void remapToScreen(int rotation, float[] values, float[] out) {
        switch (rotation) {
            case Surface.ROTATION_90:
                out[0] = -values[1];
                out[1] = values[0];
                break;
            case Surface.ROTATION_180:
                out[0] = -values[0];
                out[1] = -values[1];
                break;
            case Surface.ROTATION_270:
                out[0] = values[1];
                out[1] = -values[0];
                break;
            default:
                out[0] = values[0];
                out[1] = values[1];
                break;
        }
        out[2] = values[2];
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    // Fills the bound 2D texture from the RGB565 pixels.
    public static void uploadTexture(TextureData data) {
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, data.width, data.height, 0,
                GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, ShortBuffer.wrap(data.pixels));
    }

    /**
     * Two triangles per cell, cells row by row from (x0, y0). Each vertex gets x, y and, with
     * texture coordinates, u and v running 0..1 over the grid.
     */
    private static float[] createGrid(float x0, float y0, float x1, float y1, int cols, int rows, boolean withUv) {
        int[] corners = {0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1};
        int size = withUv ? 4 : 2;
        float[] grid = new float[cols * rows * 6 * size];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                for (int corner = 0; corner < 6; corner++) {
                    float u = (float) (col + corners[corner * 2]) / cols;
                    float v = (float) (row + corners[corner * 2 + 1]) / rows;
                    grid[index++] = x0 + (x1 - x0) * u;
                    grid[index++] = y0 + (y1 - y0) * v;
                    if (withUv) {
                        grid[index++] = u;
                        grid[index++] = v;
                    }
                }
            }
        }
        return grid;
    }

    public static float[] createGridVertices(float x0, float y0, float x1, float y1, int cols, int rows) {
        return GlUtils.createGrid(x0, y0, x1, y1, cols, rows, false);
    }

    public static float[] createGridMesh(float x0, float y0, float x1, float y1, int cols, int rows) {
        return GlUtils.createGrid(x0, y0, x1, y1, cols, rows, true);
    }

    /**
     * Copies the camera in GlState.viewProjMatrix; mirrored, it first reflects points in the
     * water plane y = 0.
     */
    public static void computeReflection(float[] matrix, boolean mirrored) {
        MatrixMath.copyMatrix(GlState.viewProjMatrix, matrix);
        if (mirrored) {
            MatrixMath.scaleInPlace(matrix, 0, 1.0f, -1.0f, 1.0f);
        }
    }
}
