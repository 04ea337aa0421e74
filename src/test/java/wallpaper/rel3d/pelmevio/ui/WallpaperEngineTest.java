/*
 * Drives SensorWallpaperEngine directly under Robolectric, with WallpaperEngineShadow answering
 * isPreview from a static flag. It checks the engine's lifecycle: the GL view appears on surface
 * creation, sensor listeners follow visibility and the parallax settings, uncaught exceptions are
 * chained, and the scene is released on destroy. Other tests feed synthetic sensor and touch
 * events and read the results from GlState's static fields, which engine and test share.
 * Preference commits to the shared file are expected to take effect at once on the running engine.
 */
package wallpaper.rel3d.pelmevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.scene.GlState;
import app.scene.GlUtils;
import app.scene.SceneRenderer;
import app.scene.SpriteManager;
import app.scene.TouchRayCaster;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperEngineShadow.class)
public class WallpaperEngineTest {
    private MyWallpaperService service;
    private SensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;

    @Before
    public void createService() {
        service = Robolectric.setupService(MyWallpaperService.class);
        sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are created here, but only the accelerometer is registered. The gyroscope
        // test adds the gyroscope itself along with the gyroscope system feature.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        // GlState.touches is static and would otherwise carry touches over from an earlier test.
        GlState.touches.clear();
    }

    private SharedPreferences prefs() {
        return service.getSharedPreferences(GlUtils.getPrefsName(), Context.MODE_PRIVATE);
    }

    private static SensorEvent event(Sensor sensor, long millis, float... values) {
        // Sensor timestamps are in nanoseconds, so millis is multiplied by one million.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(millis * 1000000L)
            .setValues(values).build();
    }

    /**
     * Each row of points becomes one pointer whose id equals its index, with unit precision and
     * zeroed meta state, flags and source.
     */
    private static MotionEvent touch(int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void engineReplaysQueuedCallsOnSurfaceCreation() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        // The GL view does not exist until the surface is created.
        assertNull(engine.glView);

        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceCreated(holder);

        assertNotNull(engine.glView);
        assertSame(holder, engine.glView.getHolder());
        // The GL view is expected to use the engine's own surface holder, with GL error checking
        // and call logging on, and to render continuously.
        assertEquals(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS, engine.glView.getDebugFlags());
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, engine.glView.getRenderMode());

        // Hiding the wallpaper must unregister the engine as a sensor listener, and showing it
        // must register it again.
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(sensors).hasListener(engine));
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(sensors).hasListener(engine));
    }

    @Test
    public void uncaughtExceptionsGoOnToTheEarlierHandler() {
        Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] caught = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                caught[0] = error;
            }
        });
        try {
            // Two engines are created, so the chain must still end at the capturing handler after
            // the handler is installed a second time.
            service.onCreateEngine();
            service.onCreateEngine();
            RuntimeException error = new RuntimeException("render thread failed");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertSame(error, caught[0]);
        } finally {
            // Restores the process-wide handler so later tests don't inherit the capturing one.
            Thread.setDefaultUncaughtExceptionHandler(earlier);
        }
    }

    @Test
    public void accelerometerMovesParallaxWithinLimit() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        assertTrue(shadowOf(sensors).hasListener(engine, accelerometer));

        // The first sample is upright; the second, 20 ms later, tilts fully along x and must
        // already push parallaxX below -0.1.
        engine.onSensorChanged(event(accelerometer, 0, 0f, 0f, 9.8f));
        engine.onSensorChanged(event(accelerometer, 20, 9.8f, 0f, 0f));
        assertTrue(GlState.parallaxX < -0.1f);

        // 38 more tilted samples, 100 ms apart from 200 ms to 3900 ms, must settle parallaxX at
        // exactly -3.0, the limit, with Y untouched.
        for (int i = 2; i < 40; i++) {
            engine.onSensorChanged(event(accelerometer, 100 * i, 9.8f, 0f, 0f));
        }
        assertEquals(-3.0f, GlState.parallaxX, 0.0f);
        assertEquals(0.0f, GlState.parallaxY, 0.0f);
    }

    @Test
    public void gyroscopeAloneCountsWhenPresentAndChosen() {
        shadowOf(service.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        shadowOf(sensors).addSensor(gyroscope);
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        assertTrue(shadowOf(sensors).hasListener(engine, gyroscope));

        // While the gyroscope is in use, accelerometer samples must not move the parallax at all.
        engine.onSensorChanged(event(accelerometer, 0, 0f, 0f, 9.8f));
        engine.onSensorChanged(event(accelerometer, 20, 9.8f, 0f, 0f));
        assertEquals(0.0f, GlState.parallaxX, 0.0f);

        // The first sample has no earlier timestamp to measure from, so it barely moves the view.
        engine.onSensorChanged(event(gyroscope, 100000, 0f, 1f, 0f));
        assertTrue(GlState.parallaxX < 0.0f && GlState.parallaxX > -0.01f);
        // A second sample 20 ms after the first, at the same rate, is expected to bring parallaxX
        // to -0.1.
        engine.onSensorChanged(event(gyroscope, 100020, 0f, 1f, 0f));
        assertEquals(-0.1f, GlState.parallaxX, 1e-3f);

        // The commit is synchronous, and the engine is expected to switch straight back to the
        // accelerometer.
        prefs().edit().putBoolean("prefs_parallax_use_gyro", false).commit();
        assertTrue(shadowOf(sensors).hasListener(engine, accelerometer));
        assertFalse(shadowOf(sensors).hasListener(engine, gyroscope));
    }

    @Test
    public void parallaxOffUnregistersTheSensor() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        // With parallax off, the engine must stay unregistered even when it becomes visible again.
        prefs().edit().putBoolean("prefs_parallax_use", false).commit();
        assertFalse(shadowOf(sensors).hasListener(engine));
        engine.onVisibilityChanged(true);
        assertFalse(shadowOf(sensors).hasListener(engine));
    }

    @Test
    public void eachPointerKeepsItsOwnTouchUntilReleased() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        // onCreate sets up the window flags, which are read back through reflection to confirm
        // touches are not blocked.
        engine.onCreate(engine.getSurfaceHolder());
        int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
        assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        GlState.viewHeight = 1000;
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{100, 200}}));
        // The pointer index 1 is packed into the action bits, so this is the second finger going
        // down.
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            new float[][] {{100, 200}, {300, 400}}));
        assertEquals(2, GlState.touches.size());
        TouchRayCaster first = (TouchRayCaster) GlState.touches.get(0);
        TouchRayCaster second = (TouchRayCaster) GlState.touches.get(1);

        // The expected numbers match the midpoint of the old and new positions, with y measured up
        // from the bottom of the 1000-pixel view. For x, (100 + 120) / 2 = 110; for y, 1000 − (400
        // + 500) / 2 = 550.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{120, 200}, {300, 500}}));
        assertEquals(110.0f, first.touchPoints[0], 0.0f);
        assertEquals(550.0f, second.touchPoints[1], 0.0f);

        // Lifting pointer 1 must release only the second caster; the first is released by the
        // final ACTION_UP.
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            new float[][] {{120, 200}, {300, 500}}));
        assertFalse(first.released);
        assertTrue(second.released);
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] {{120, 200}}));
        assertTrue(first.released);
    }

    @Test
    public void pressIsProjectedOntoTheWater() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        GlState.viewWidth = 400;
        GlState.viewHeight = 800;
        GlState.eyePosition = new float[] {0f, 4.5f, -14f};
        float[] projection = new float[16];
        float[] view = new float[16];
        float[] viewProjection = new float[16];
        // Builds a camera at the eye position looking toward the origin and stores the inverse of
        // its view-projection, which the engine uses to turn screen points back into rays.
        Matrix.frustumM(projection, 0, -0.5f, 0.5f, -1f, 1f, 3f, 100f);
        Matrix.setLookAtM(view, 0, 0f, 4.5f, -14f, 0f, 0.5f, 0f, 0f, 1f, 0f);
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        Matrix.invertM(GlState.inverseViewProjMatrix, 0, viewProjection, 0);

        // A press at the screen centre is expected to hit the water at x 0, z 1.75. On the down
        // event the press point equals the touch point.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{200, 400}}));
        assertEquals(0.0f, GlState.groundTouchX, 1e-3f);
        assertEquals(1.75f, GlState.groundTouchZ, 1e-3f);
        assertEquals(GlState.groundTouchZ, GlState.groundPressZ, 0.0f);

        // Dragging lower on the screen moves the touch point nearer, while the press point stays
        // where the finger went down.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{200, 600}}));
        assertTrue(GlState.groundTouchZ < 1.75f);
        assertEquals(1.75f, GlState.groundPressZ, 1e-3f);
    }

    @Test
    public void homeScreenOffsetMovesTheLightOutsidePreview() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        // The shadow's static preview flag is set before each call, since it alone decides what
        // isPreview returns.
        WallpaperEngineShadow.preview = false;
        engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.25f, GlState.scrollTarget, 0.0f);
        WallpaperEngineShadow.preview = true;
        // In preview, the offset change must be ignored, leaving the target from the earlier call.
        engine.onOffsetsChanged(0.0f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.25f, GlState.scrollTarget, 0.0f);
    }

    @Test
    public void energySaveLowersQualityAndFrameRate() {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        // Each commit is applied to the running engine at once, so the sizes can be checked right
        // after it.
        prefs().edit().putFloat("settings_performance_reflection", 1.0f).commit();
        assertEquals(768, GlState.texWidth);
        assertEquals(512, GlState.atlasWidth);
        // Energy save must halve the atlas, shrink the texture height to 256, and cap the frame
        // rate at 15.
        prefs().edit().putBoolean("settings_performance_energySave", true).commit();
        assertEquals(256, GlState.atlasWidth);
        assertEquals(256, GlState.texHeight);
        assertEquals(15, GlState.maxFps);
    }

    @Test
    public void destroyReleasesTheScene() throws Exception {
        SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
        SceneRenderer renderer = engine.sceneRenderer;
        SpriteManager scene = new SpriteManager();
        // Gives the renderer a real scene through its private field, and marks the map store as
        // non-empty, so destroy has something to release.
        scene.parseScene("<scene><object type=\"rain\"/></scene>");
        Field sceneField = SceneRenderer.class.getDeclaredField("scene");
        sceneField.setAccessible(true);
        sceneField.set(renderer, scene);
        ((Map) GlState.mapStore.get()).put("#mesh3d#loaded", 1);

        engine.onDestroy();
        assertFalse(shadowOf(sensors).hasListener(engine));
        // After destroy, a preference change must not register the engine with the sensors again.
        prefs().edit().putInt("prefs_parallax_force", 70).commit();
        assertFalse(shadowOf(sensors).hasListener(engine));

        assertNull(engine.sceneRenderer);
        assertNull(sceneField.get(renderer));
        assertTrue(((Map) GlState.mapStore.get()).isEmpty());
    }
}
