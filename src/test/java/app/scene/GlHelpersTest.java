/*
 * Robolectric tests that pin the GlUtils grid layout, the mirrored camera matrix, the sensor remap
 * and lerp weighting, and the ResourceApplication bitmap, md5 and text helpers. The resource test
 * starts the wallpaper service first, because GlUtils takes its context and resources from
 * onCreateEngine.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wallpaper.rel3d.pelmevio.ui.MyWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class GlHelpersTest {

    @Test
    public void gridMeshCoversTheRectangleRowByRow() {
        float[] mesh = GlUtils.createGridMesh(-1f, -1f, 1f, 1f, 2, 2);
        // 2 x 2 cells, each with 6 vertices of 4 floats (x, y, u, v): 4 * 6 * 4 = 96.
        assertEquals(96, mesh.length);
        for (int vertex = 0; vertex < 24; vertex++) {
            float x = mesh[vertex * 4];
            float y = mesh[vertex * 4 + 1];
            // u runs 0..1 as x runs -1..1, so u = (x + 1) / 2; v relates to y the same way.
            assertEquals((x + 1f) / 2f, mesh[vertex * 4 + 2], 1e-6f);
            assertEquals((y + 1f) / 2f, mesh[vertex * 4 + 3], 1e-6f);
            // Cells go row by row, six vertices each: column is cell % 2 and row is cell / 2. Cell
            // 1, for example, must lie within x 0..1 and y -1..0.
            int cell = vertex / 6;
            assertTrue(x >= (cell % 2) - 1f && x <= (cell % 2));
            assertTrue(y >= (cell / 2) - 1f && y <= (cell / 2));
        }
        float[] quad = GlUtils.createGridVertices(-1f, -1f, 1f, 1f, 1, 1);
        // One cell without u and v: 6 vertices of 2 floats.
        assertEquals(12, quad.length);
    }

    @Test
    public void mirroredCameraSeesThePointsMirrorImage() {
        GlState.initGl();
        float[] projection = new float[16];
        float[] view = new float[16];
        // The same frustum and eye that SceneTest expects from the renderer.
        android.opengl.Matrix.frustumM(projection, 0, -0.5f, 0.5f, -1f, 1f, 3f, 100f);
        android.opengl.Matrix.setLookAtM(view, 0, 0f, 4.5f, -14f, 0f, 0.5f, 0f, 0f, 1f, 0f);
        android.opengl.Matrix.multiplyMM(GlState.viewProjMatrix, 0, projection, 0, view, 0);

        float[] plain = new float[16];
        float[] mirrored = new float[16];
        GlUtils.computeReflection(plain, false);
        GlUtils.computeReflection(mirrored, true);
        assertArrayEquals(GlState.viewProjMatrix, plain, 0f);

        float[] seen = new float[4];
        float[] reflected = new float[4];
        android.opengl.Matrix.multiplyMV(seen, 0, plain, 0, new float[] {1.5f, 2f, 3f, 1f}, 0);
        android.opengl.Matrix.multiplyMV(reflected, 0, mirrored, 0, new float[] {1.5f, -2f, 3f, 1f}, 0);
        // The mirrored matrix flips y before the camera, so it maps (1.5, -2, 3) to the same clip
        // point as the plain matrix maps (1.5, 2, 3).
        assertArrayEquals(seen, reflected, 1e-5f);
    }

    @Test
    public void sensorVectorFollowsDisplayRotationAndLerpKeepsA() {
        float[] in = {1f, 2f, 3f};
        float[] out = new float[3];
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // For example, ROTATION_90 gives (-values[1], values[0]) = (-2, 1); z stays 3 in every
        // case.
        float[][] expected = {{1f, 2f, 3f}, {-2f, 1f, 3f}, {-1f, -2f, 3f}, {2f, -1f, 3f}};
        for (int i = 0; i < rotations.length; i++) {
            GlUtils.remapToScreen(rotations[i], in, out);
            assertArrayEquals(expected[i], out, 0f);
        }
        // 10 * 0.9 + 0 * 0.1 = 9, which confirms that t is the weight of a.
        assertEquals(9.0f, GlUtils.lerp(10f, 0f, 0.9f), 1e-6f);
        assertEquals(9.0d, GlUtils.lerp(10d, 0d, 0.9d), 1e-9d);
    }

    @Test
    public void resourceHelpersDecodeHashAndStopAtHiddenText() {
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        service.onCreateEngine();

        Bitmap bitmap = ResourceApplication.loadBitmap("scene_icon1", service);
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // Digests come back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ResourceApplication.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ResourceApplication.md5("a"));
        try {
            // Reading this text has to end in Resources.NotFoundException.
            ResourceApplication.readResourceText("scene1");
            throw new AssertionError("the hidden scene text was read");
        } catch (Resources.NotFoundException expected) {
        }
    }
}
