/*
 * Runs a live wallpaper on an OpenGL ES 2.0 renderer and turns user input into static GlState
 * fields. Preference changes update quality, scene, rain, ripple and touch settings, and the
 * parallax keys rebuild sensor registration through applyParallaxSettings. Sensor samples that
 * match the chosen mode are integrated into decaying parallax offsets, and home-screen scrolling
 * sets scrollTarget. Touches are tracked per pointer and also unprojected through the inverse
 * view-projection matrix onto the y = 0 plane. The sensor listener follows visibility and is
 * removed, together with the preference listener, on destroy.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.scene.GlState;
import app.scene.GlUtils;
import app.scene.MatrixMath;
import app.scene.SceneRenderer;
import app.scene.TouchRayCaster;

/**
 * Live wallpaper engine that drives the scene renderer from preferences, touch, home-screen
 * offsets and either the gyroscope or the accelerometer. Sensor output ends up in
 * GlState.parallaxX/Y, clamped to -3..3.
 */
class SensorWallpaperEngine extends GlWallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener
{

    final MyWallpaperService service2;
    SceneRenderer sceneRenderer;
    private SensorManager sensorManager;
    /**
     * Null when parallax is off; onVisibilityChanged then keeps the sensor listener unregistered.
     */
    Sensor sensor;
    /**
     * Slots 0..3 hold the clip-space touch point fed to the matrix product, and slots 4..7 receive
     * the unprojected homogeneous result.
     */
    public float[] clipPoint = new float[8];


    public SensorWallpaperEngine(MyWallpaperService service)
    {
        super(service);
        service2 = service;

        // Request an OpenGL ES 2.0 compatible context.
        setEglContextClientVersion(2);

        setEglConfigChooser(8, 8, 8, 8, 16, 0);
        sceneRenderer = new SceneRenderer();
        // Each GL call is checked for errors and logged.
        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        setRenderer(sceneRenderer);

        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        SharedPreferences instance = service.getSharedPreferences(GlUtils.getPrefsName(), Context.MODE_PRIVATE);
        // Registered once here and removed in onDestroy; the listener reacts only to single
        // changed keys, so the initial parallax and scene values are applied directly below.
        instance.registerOnSharedPreferenceChangeListener(this);

        applyParallaxSettings(instance);

        sceneRenderer.setPreferences(instance);
    }

    private void applyParallaxSettings(SharedPreferences instance)
    {
        // Checked again on each call, so the gyroscope branch is taken only on devices that report
        // the feature.
        GlState.hasGyroscope = service2.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

        GlState.parallaxX = 0.0f;
        GlState.parallaxY = 0.0f;

        sensorManager = (SensorManager) service2.getSystemService(Context.SENSOR_SERVICE);
        // Removing the listener first drops the sensor registered under the previous settings, so
        // a switch between gyroscope and accelerometer leaves only the new one.
        sensorManager.unregisterListener(this);


        // Percent settings become fractions: the default 50 gives a force of 0.5, and the default
        // 90 gives a damping of 0.9.
        GlState.parallaxForce = ((float) instance.getInt("prefs_parallax_force", 50)) * 0.01f;
        GlState.damping = ((float) instance.getInt("prefs_parallax_smooth", 90)) * 0.01f;

        if (!instance.getBoolean("prefs_parallax_use", true))
        {
            sensorManager.unregisterListener(this);
            sensor = null;
        }
        else
        {

            if (GlState.hasGyroscope)
            {
                // The gyroscope is used only when the device has one and this setting, default
                // true, is on; every other case falls to the accelerometer.
                if (instance.getBoolean("prefs_parallax_use_gyro", true))
                {
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    // GlState.useGyroscope selects the mode: true accepts only gyroscope events, false
                    // only accelerometer events.
                    GlState.useGyroscope = true;
                }
                else
                {
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    GlState.useGyroscope = false;
                }
            }
            else
            {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                GlState.useGyroscope = false;
            }

            // Uses the same rate that onVisibilityChanged uses when it registers again.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }



        // With hasSensorSample false, the next sample reseeds its smoothing state and uses the fixed
        // first-sample delta.
        GlState.hasSensorSample = false;
        GlState.parallaxX = 0.0f;
        GlState.parallaxY = 0.0f;
        // The smoothed offsets are zeroed too, so the new settings start from zero rather than
        // from values built up under the old sensor.
        GlState.smoothedParallaxX = 0.0f;
        GlState.smoothedParallaxY = 0.0f;
    }

    /**
     * Nanosecond gap since the previous sample, scaled by 1e-7, so samples 20 ms apart give 2.0.
     * While hasSensorSample is false the gap is fixed at 20 ns, which gives 2e-6. The timestamp is
     * always stored for the next call.
     */
    float getSensorDeltaSeconds(SensorEvent event)
    {
        long evtt = event.timestamp;
        long delta;

        delta = evtt - GlState.lastSensorTimestamp;

        if(GlState.hasSensorSample == false)
            delta = 20;

        GlState.lastSensorTimestamp = evtt;
        float delta2 = delta* 0.0000001f;

        return delta2;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder)
    {
        super.onCreate(surfaceHolder);
        // The host delivers no touches to onTouchEvent unless the engine asks for them.
        setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A destroyed engine takes no more settings changes or sensor events.
        service2.getSharedPreferences(GlUtils.getPrefsName(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        sensorManager.unregisterListener(this);

        // Once the scene is released and the renderer nulled, the null checks in
        // onSharedPreferenceChanged skip it.
        if (sceneRenderer != null)
            sceneRenderer.releaseScene();
        sceneRenderer = null;
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        if (!isPreview())
        {
            // xOffset runs from 0 to 1, so it maps to -0.5..0.5 with 0.5 at 0; the preview never
            // changes scrollTarget.
            GlState.scrollTarget = xOffset - 0.5f;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float vars[];
        float num5;

        boolean isGyro = (event.sensor.getType() == Sensor.TYPE_GYROSCOPE);
        boolean isAccel = (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER);


        // An event from the other sensor type fails one of these two tests and leaves the offsets
        // and the clamp below untouched.
        if (!(GlState.useGyroscope == true && isGyro == false) )
        {
            if (!(GlState.useGyroscope == false && isAccel == false))
            {


                if (GlState.useGyroscope == true && isGyro)
                {
                    WindowManager winManService = (WindowManager) service2.getBaseContext().getSystemService(Context.WINDOW_SERVICE);

                    Display screenDisplay = winManService.getDefaultDisplay();

                    vars = new float[3];

                    // The display orientation and the raw values go to GlUtils.remapToScreen, and
                    // the formulas below read its output in vars rather than event.values.
                    GlUtils.remapToScreen(screenDisplay.getOrientation(), event.values, vars);

                    num5 = getSensorDeltaSeconds(event);
                    // Set after the delta is taken, so the first gyroscope sample uses the fixed
                    // first-sample delta and later ones the real gap since the stored timestamp.
                    GlState.hasSensorSample = true;

                    // Each sample keeps 99% of the old offset and adds the rate times 0.1, the
                    // scaled gap and the force. With a force of 0.5, a 20 ms gap (2.0) and vars[1]
                    // = 1, parallaxX becomes 0.99 * old - 0.1; Y uses vars[0] with the opposite
                    // sign.
                    GlState.parallaxX = (GlState.parallaxX * 0.99F) - vars[1] * 0.10F * num5 * GlState.parallaxForce;
                    GlState.parallaxY = (GlState.parallaxY * 0.99F) + vars[0] * 0.10F * num5 * GlState.parallaxForce;
                }

                if (GlState.useGyroscope == false && isAccel)
                {
                    // Map to screen.
                    WindowManager w = (WindowManager) service2.getBaseContext().getSystemService(Context.WINDOW_SERVICE);

                    Display display = w.getDefaultDisplay();

                    vars = new float[3];

                    GlUtils.remapToScreen(display.getOrientation(), event.values, vars);

                    num5 = getSensorDeltaSeconds(event);

                    double longitude2, latitude2, up, fx, fy, fz;

                    // The first accelerometer sample seeds the smoothed vector with itself, so
                    // smoothing does not start from a vector left from earlier samples.
                    if (!GlState.hasSensorSample)
                    {
                        GlState.smoothedAcceleration[0] = vars[0];
                        GlState.smoothedAcceleration[1] = vars[1];
                        GlState.smoothedAcceleration[2] = vars[2];

                        GlState.hasSensorSample = true;
                    }

                    // Smooth the acceleration vector.
                    GlState.smoothedAcceleration[0] = GlUtils.lerp(GlState.smoothedAcceleration[0], vars[0], 0.8999999761581421);
                    GlState.smoothedAcceleration[1] = GlUtils.lerp(GlState.smoothedAcceleration[1], vars[1], 0.8999999761581421);
                    GlState.smoothedAcceleration[2] = GlUtils.lerp(GlState.smoothedAcceleration[2], vars[2], 0.8999999761581421);

                    fx = GlState.smoothedAcceleration[0];
                    fy = GlState.smoothedAcceleration[1];
                    fz = GlState.smoothedAcceleration[2];

                    up = Math.sqrt(fx * fx + fy * fy + fz * fz);

                    // A zero-length vector, such as all-zero readings, is left unscaled so no
                    // division by zero happens.
                    if (up != 0.0d)
                    {
                        fx /= up;
                        fy /= up;
                        fz /= up;
                    }

                    up = 0.0d;

                    // Angle of the x-z projection in degrees; with fz exactly 0 it stays 0, so the
                    // vector (1, 0, 0) gives 0 rather than the 90 that atan2 would return.
                    if (fz != 0.0d)
                    {
                        up = Math.atan2(fx, fz) * 180.0d / Math.PI;
                    }

                    latitude2 = up;

                    // Elevation above the x-z plane in degrees: the unit vector (0, 0.6, 0.8)
                    // gives atan2(0.6, 0.8), about 36.87, while (0, 1, 0) has a zero projection
                    // and stays at 0.
                    up = Math.sqrt(fx * fx + fz * fz);

                    if (up != 0.0d)
                    {
                        up = Math.atan2(fy, up) * 180.0d / Math.PI;
                    }

                    longitude2 = up;

                    if (!GlState.hasSensorSample)
                    {
                        GlState.lastTiltAngles[0] = latitude2;
                        GlState.lastTiltAngles[1] = longitude2;

                        GlState.hasSensorSample = true;
                    }

                    // Angle change since the previous sample, in degrees.
                    double dlat2 = -(latitude2 - GlState.lastTiltAngles[0]);
                    double curY = -(longitude2 - GlState.lastTiltAngles[1]);

                    // When fz is negative the vertical change is dropped, and only the horizontal
                    // offset moves for that sample.
                    if (fz < 0.0d)
                    {
                        curY = 0.0d;
                    }

                    // atan2 wraps at ±180, so crossing it looks like a huge jump; 179 followed by
                    // -179 gives -(-179 - 179) = 358, which is discarded as 0.
                    if (dlat2 > 180.0d)
                    {
                        dlat2 = 0.0d;
                    }

                    if (dlat2 < -180.0d)
                    {
                        dlat2 = 0.0d;
                    }

                    if (curY > 180.0d)
                    {
                        curY = 0.0d;
                    }

                    if (curY < -180.0d)
                    {
                        curY = 0.0d;
                    }

                    // Stored after the deltas are taken, so the next sample measures its change
                    // from this one.
                    GlState.lastTiltAngles[0] = latitude2;
                    GlState.lastTiltAngles[1] = longitude2;

                    // Both axes add with a plus sign here, unlike the gyroscope branch; a 2-degree
                    // change with a force of 0.5 and a gap of 2.0 adds 0.1 * 2 * 2.0 * 0.5 = 0.2.
                    GlState.parallaxX = (float) (GlState.parallaxX * 0.99f + 0.10f * dlat2 * num5 * GlState.parallaxForce);

                    GlState.parallaxY = (float) (GlState.parallaxY * 0.99f + 0.10f * curY * num5 * GlState.parallaxForce);
                }

                if (GlState.parallaxX > 3.0f)
                {
                    GlState.parallaxX = 3.0f;
                }
                if (GlState.parallaxX < -3.0f)
                {
                    GlState.parallaxX = -3.0f;
                }
                if (GlState.parallaxY > 3.0f)
                {
                    GlState.parallaxY = 3.0f;
                }
                if (GlState.parallaxY < -3.0f)
                {
                    GlState.parallaxY = -3.0f;
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any of the four performance keys recomputes all four settings together, because energy
        // saving overrides the other three.
        if (key.equals("settings_performance_energySave")
                || key.equals("settings_performance_solver")
                || key.equals("settings_performance_reflection") || key.equals("settings_performance_framerate"))
        {
            int size = 0;
            int fps = 0;

            GlState.energySave = sharedPreferences.getBoolean("settings_performance_energySave", false);
            // Floats are doubled and truncated: 0.5 gives 1 and a 512-pixel size (256 + 256), 1.0
            // gives 2 and 768, and 0.4 truncates to 0 and 256.
            size = (int) (2 * sharedPreferences.getFloat("settings_performance_solver", 0.5f));
            int reflect = (int) (2 * sharedPreferences.getFloat("settings_performance_reflection", 0.5f));

            fps = sharedPreferences.getInt("settings_performance_framerate", 25);

            // Energy saving forces the 256-pixel sizes and 15 frames per second, whatever the
            // other settings hold.
            if (GlState.energySave)
            {
                reflect = 0;
                fps = 15;
                size = 0;
            }

            GlState.atlasWidth = 256 + 256 * size;
            GlState.atlasHeight = 256 + 256 * size;

            GlState.texWidth = 256 + 256 * reflect;
            GlState.texHeight = 256 + 256 * reflect;

            GlState.maxFps = fps;
        }


        // The null check matters because onDestroy sets the renderer to null.
        if (key.equals("prefs_scene") || key.equals("prefs_object"))
        {
            if (sceneRenderer != null)
                sceneRenderer.setPreferences(sharedPreferences);
        }

        if (key.equals("prefs_rain"))
        {
            GlState.rainAmount = sharedPreferences.getFloat("prefs_rain", 0.5f);
        }

        if (key.equals("prefs_ripple"))
        {
            GlState.scale = sharedPreferences.getFloat("prefs_ripple", 0.5f);
        }

        if (key.equals("prefs_touch"))
        {
            GlState.touchRipples = sharedPreferences.getBoolean("prefs_touch", true);

        }

        // Each parallax key rebuilds sensor registration and resets all parallax state, not only
        // the value that changed.
        if (key.equals("prefs_parallax_use_gyro"))
        {
            applyParallaxSettings(sharedPreferences);
        }

        if (key.equals("prefs_parallax_force"))
        {
            applyParallaxSettings(sharedPreferences);
        }

        if (key.equals("prefs_parallax_use"))
        {
            applyParallaxSettings(sharedPreferences);
        }

        if (key.equals("prefs_parallax_smooth"))
        {
            applyParallaxSettings(sharedPreferences);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {
        // Each pointer keeps its own TouchRayCaster in GlState.touches, keyed by pointer id.
        int eventType = event.getActionMasked();
        int activeIndex = event.getActionIndex();
        // The active pointer matters only for the down and up cases; ACTION_MOVE walks every
        // pointer instead.
        int activeId = event.getPointerId(activeIndex);

        switch (eventType)
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                ((TouchRayCaster) GlState.touches.get(activeId)).released = true;
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                TouchRayCaster tch = new TouchRayCaster();

                tch.computed = false;
                tch.touchPoints[0] = event.getX(activeIndex);
                // Y is flipped against GlState.viewHeight so that it grows upward.
                tch.touchPoints[1] = GlState.viewHeight - event.getY(activeIndex);

                // Previous and current positions start equal, so a new touch begins with no
                // movement.
                tch.touchPoints[2] = tch.touchPoints[0];
                tch.touchPoints[3] = tch.touchPoints[1];

                GlState.touches.put(activeId, tch);

                // Counts touch starts only; nothing here ever decrements it.
                GlState.touchCount += 1;

                break;

            case MotionEvent.ACTION_MOVE:

                int i = 0;
                int count = event.getPointerCount();

                for (i = 0; i < count; i++)
                {

                    TouchRayCaster tch2 = (TouchRayCaster) GlState.touches.get(event.getPointerId(i));

                    if (tch2 != null)
                    {
                        // Once computed has been set elsewhere, the current point moves into the
                        // previous slot and computed is cleared. Moves that arrive before it is
                        // set again only refine the current point.
                        if (tch2.computed)
                        {
                            tch2.touchPoints[2] = tch2.touchPoints[0];
                            tch2.touchPoints[3] = tch2.touchPoints[1];

                            tch2.computed = false;
                        }

                        // Each event moves the point halfway toward the new reading: from x 100, a
                        // reading of 140 gives 120, and the same reading again gives 130.
                        tch2.touchPoints[0] = GlUtils.lerp(tch2.touchPoints[0], event.getX(i), 0.5f);
                        tch2.touchPoints[1] = GlUtils.lerp(tch2.touchPoints[1], GlState.viewHeight - event.getY(i), 0.5f);
                    }
                }
                break;

            default:
                //Do nothing
                break;
        }

        // Project the touch point onto the ground plane.
        {
            // This uses the raw screen coordinates of the event, not the per-pointer ones, and
            // flips Y the same way as above.
            float x = event.getRawX();
            float y = GlState.viewHeight - event.getRawY();
            GlState.touchAction = event.getAction();

            // Screen position maps to normalized device coordinates, so x = 0 gives -1 and x =
            // viewWidth gives 1. A depth of 0.5 with w = 1 puts the point between the near and far
            // planes.
            clipPoint[0] = 2.0f * x / GlState.viewWidth - 1.0f;
            clipPoint[1] = 2.0f * y / GlState.viewHeight - 1.0f;
            clipPoint[2] = 0.5f;
            clipPoint[3] = 1.0f;

            // The product is written to slots 4..7 of the same array, and dividing by the w in
            // slot 7 gives a world-space point.
            MatrixMath.multiplyMV(clipPoint, 4, GlState.inverseViewProjMatrix, 0, clipPoint, 0);
            clipPoint[4] /= clipPoint[7];
            clipPoint[5] /= clipPoint[7];
            clipPoint[6] /= clipPoint[7];

            // Direction from GlState.eyePosition, used as the ray origin, to the unprojected point.
            clipPoint[4] -= GlState.eyePosition[0];
            clipPoint[5] -= GlState.eyePosition[1];
            clipPoint[6] -= GlState.eyePosition[2];

            // Ray parameter t at which the eye height plus t times the direction's y reaches 0;
            // with the eye at y = 5 and a direction y of -2, t is 2.5.
            float width2 = -GlState.eyePosition[1] / clipPoint[5];

            // Only a positive t puts the plane ahead along the ray; otherwise the ground point
            // keeps its last value.
            if (width2 > 0.0f)
            {
                GlState.groundTouchX = clipPoint[4] * width2 + GlState.eyePosition[0];
                GlState.groundTouchZ = clipPoint[6] * width2 + GlState.eyePosition[2];

                // Only the first finger's down sets the press point, so dragging moves
                // groundTouchX/Z while groundPressX/Z stays at the start.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    GlState.groundPressX = GlState.groundTouchX;
                    GlState.groundPressZ = GlState.groundTouchZ;
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        if (sensor != null)
        {
            if (visible == true)
            {
                // Registration is redone each time the wallpaper is shown and dropped each time it
                // is hidden, so sensor events arrive only while it is visible.
                sensorManager.unregisterListener(this);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
            else
            {
                sensorManager.unregisterListener(this);
            }
        }
        else
        {
            sensorManager.unregisterListener(this);
        }

        // Rendering is switched on or off to match visibility.
        sceneRenderer.setEnabled(visible);
        super.onVisibilityChanged(visible);
    }
}
