/*
 * Robolectric tests that run the SpriteManager scene parser, one effects step, the contact solver
 * and the SceneRenderer frame and surface callbacks against a started wallpaper service, so
 * GlUtils can reach the context and the shared preferences file. GlState is static and shared by
 * every test, which is why touches are cleared before each one and why some tests set frameDelay
 * and lastTime themselves.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import wallpaper.rel3d.pelmevio.ui.MyWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * 13 objects. The "unknown" type yields no sprite, so 12 sprites are expected. Four objects
     * are interactable: rock, duck, leaf and bobber.
     */
    private static final String SCENE = "<scene fog_level='0.3' fog_color='#336699'>"
        + "<object type='background' url='scene_icon1'/>"
        + "<object type='backgroundAdv' url='scene_icon2'/>"
        + "<object type='water'/>"
        + "<object type='rain'/>"
        + "<object type='watertouch'/>"
        + "<object type='mesh3d' file='rock_3ds' texture='rock' x='1' y='2' i_rad='1' interactable='true'/>"
        + "<object type='mesh3d' file='duck_3ds' texture='duck' interactable='true'>"
        + "<animation aType='Duck' aTimeOffset='1.5'/></object>"
        + "<object type='freemesh' file='leaf_3ds' texture='leaf' speedx='512' speedy='-256' interactable='true'/>"
        + "<object type='bobber' interactable='true'/>"
        + "<object type='bobberHidden'/>"
        + "<object type='mesh3d'><animation aType='FlyingBird'/></object>"
        + "<object type='mesh3d' x='3' y='4'><animation aType='JoinedObj'/></object>"
        + "<object type='unknown'/>"
        + "</scene>";

    private MyWallpaperService service;

    @Before
    public void createWallpaperService() {
        service = Robolectric.setupService(MyWallpaperService.class);
        service.onCreateEngine();
        // Touches left in the static map by an earlier test would otherwise be stepped here.
        GlState.touches.clear();
    }

    private SharedPreferences prefs() {
        return service.getSharedPreferences(GlUtils.getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads a private list field by reflection, since the sprite and pair lists are not exposed.
     */
    private static List field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (List) field.get(owner);
    }

    @Test
    public void parseSceneBuildsEveryTypeAndPairsInteractables() throws Exception {
        SpriteManager scene = new SpriteManager();
        scene.parseScene(SCENE);

        List sprites = field(scene, "sprites");
        Class[] types = {BackgroundLayer.class, AdvancedBackgroundLayer.class, WaterEffect.class, RainLayer.class,
            WakeLayer.class, Mesh3dSprite.class, Mesh3dSprite.class, SpeedMesh.class, BobberLayer.class, CameraLayer.class,
            Mesh3dSprite.class, Mesh3dSprite.class};
        assertEquals(types.length, sprites.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], sprites.get(i).getClass());
        }
        // Every two of the four interactables form a pair: 4 * 3 / 2 = 6.
        assertEquals(6, field(scene, "pairs").size());
        assertEquals(0.3f, GlState.fogLevel, 0f);
        // The red byte of "#336699" is 0x33, and it is divided by 256, not 255.
        assertEquals(0x33 / 256.0f, GlState.clearColor[0], 0f);

        // x, y and i_rad end up in posX, posY and radius.
        BodyState rock = ((Mesh3dSprite) sprites.get(5)).getFrame();
        assertEquals(1f, rock.posX, 0f);
        assertEquals(2f, rock.posY, 0f);
        assertEquals(1f, rock.radius, 0f);
        assertTrue(((Mesh3dSprite) sprites.get(6)).animation != null);

        // A second parse replaces the sprite list and accepts an XML declaration and a comment
        // before the root.
        scene.parseScene("<?xml version='1.0'?><!-- rain only --><scene><object type='rain'/></scene>");
        assertEquals(RainLayer.class, field(scene, "sprites").get(0).getClass());
    }

    @Test
    public void bobberTurnsTheShortWayAcrossTheSeamAndItsRopeStaysFinite() throws Exception {
        SpriteManager scene = new SpriteManager();
        scene.parseScene("<scene><object type='bobber'/></scene>");
        BobberLayer bobber = (BobberLayer) field(scene, "sprites").get(0);
        PathTracker tracker = ReflectionHelpers.getField(bobber, "tracker");
        // Heading -170°, while the smoothed angle still faces the +170° heading just left behind.
        tracker.nodes[0].position.zero();
        tracker.nodes[1].position.zero();
        // Node 1 minus node 0 gives the heading direction (about -0.174, 0, -0.985).
        tracker.nodes[1].position.xValue = -0.17364818f;
        tracker.nodes[1].position.zValue = -0.9848077f;
        ReflectionHelpers.setField(bobber, "smoothedAngle", -170f);

        scene.stepEffects();

        float smoothed = ReflectionHelpers.getField(bobber, "smoothedAngle");
        // The range brackets 190, which is the same direction as -170 written past 180.
        assertTrue(smoothed > 185f && smoothed < 195f);

        // With both nodes on the same point the spring has zero length, and the check is that
        // satisfy still yields a number.
        tracker.nodes[1].position.set(tracker.nodes[0].position);
        tracker.springs[0].satisfy();
        assertFalse(Float.isNaN(tracker.nodes[0].position.xValue));
    }

    @Test
    public void tickMovesEachKindAndDropsReleasedTouches() throws Exception {
        SpriteManager scene = new SpriteManager();
        scene.parseScene(SCENE);
        List sprites = field(scene, "sprites");
        ((BaseSprite) sprites.get(4)).load(prefs());
        TouchRayCaster lifted = new TouchRayCaster();
        lifted.released = true;
        TouchRayCaster held = new TouchRayCaster();
        // The released touch under id 3 must be removed by the step; the held one under id 7 must
        // stay and be computed.
        GlState.touches.put(3, lifted);
        GlState.touches.put(7, held);

        scene.stepEffects();

        assertEquals(1, GlState.touches.size());
        assertTrue(held.computed);
        Mesh3dSprite rock = (Mesh3dSprite) sprites.get(5);
        assertEquals(1f, rock.matrix[12], 1e-5f);
        // posX goes to matrix[12] and posY to matrix[14]; the height after one step is 0.01.
        assertEquals(0.01f, rock.matrix[13], 1e-5f);
        assertEquals(2f, rock.matrix[14], 1e-5f);
        BodyState leaf = ((SpeedMesh) sprites.get(7)).getFrame();
        assertEquals(1f, leaf.posX, 0f);
        // speedx 512 and speedy -256 become a one-step move of 1 and -0.5, that is, 1/512 of the
        // speed.
        assertEquals(-0.5f, leaf.posY, 0f);
        assertEquals(4.5f, GlState.eyePosition[1], 0f);
        assertEquals(-14f, GlState.eyePosition[2], 0f);
        float[] bird = ((Mesh3dSprite) sprites.get(10)).matrix;
        // The bird's height stays within 1..7, and its three axes stay unit length, so it gets no
        // scaling.
        assertTrue(bird[13] >= 1f && bird[13] <= 7f);
        for (int axis = 0; axis < 3; axis++) {
            assertEquals(1f, android.opengl.Matrix.length(bird[axis * 4], bird[axis * 4 + 1], bird[axis * 4 + 2]), 1e-4f);
        }
        float[] joined = ((Mesh3dSprite) sprites.get(11)).matrix;
        // The joined object keeps its x = 3 and y = 4 in matrix[12] and matrix[14].
        assertEquals(3f, joined[12], 1e-5f);
        assertEquals(4f, joined[14], 1e-5f);
        for (int i = 0; i < 16; i++) {
            assertEquals(GlState.viewProjMatrix[i], GlState.obliqueMatrix[i], 0f);
        }
    }

    @Test
    public void overlappingBodiesEndApartAndAreDrawnThere() {
        SpriteManager scene = new SpriteManager();
        // Radius 1 each: the first two centres are 1.5 apart, which is less than 2, so they
        // overlap; the third, at 5, touches neither.
        scene.parseScene("<scene>"
            + "<object type='mesh3d' x='0' y='0' i_rad='1' interactable='true'/>"
            + "<object type='mesh3d' x='1.5' y='0' i_rad='1' interactable='true'/>"
            + "<object type='mesh3d' x='5' y='0' i_rad='1' interactable='true'/>"
            + "</scene>");
        List<Mesh3dSprite> sprites = new ArrayList<Mesh3dSprite>();
        try {
            sprites.addAll(field(scene, "sprites"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        scene.solvePairs();
        BodyState first = sprites.get(0).getFrame();
        BodyState second = sprites.get(1).getFrame();
        // After one solve the drawn centres are 2.5 apart, the second body has velocity 0.5 along
        // x, and the third is left untouched.
        assertEquals(2.5f, second.posX + second.offsetX - first.posX - first.offsetX, 1e-5f);
        assertEquals(0.5f, second.velocityX, 1e-5f);
        assertEquals(0f, sprites.get(2).getFrame().offsetX, 0f);

        scene.solvePairs();
        assertEquals(0.5f, second.offsetX, 1e-5f);
        scene.stepEffects();
        // The drawn x is posX plus offsetX: 1.5 + 0.5 = 2.0.
        assertEquals(2.0f, sprites.get(1).matrix[12], 1e-5f);
    }

    @Test
    public void settingsFrameAppliesQualityThenStopsAtHiddenSceneText() {
        // A solver setting of 1.0 is expected to give an atlas width of 768 and a texture width of
        // 512, and the frame rate 30 becomes maxFps.
        prefs().edit().putFloat("prefs_ripple", 0.3f).putFloat("settings_performance_solver", 1.0f)
            .putInt("settings_performance_framerate", 30).commit();
        SceneRenderer renderer = new SceneRenderer();
        renderer.setPreferences(prefs());
        try {
            // The settings are applied before the scene text is read, so they hold even though the
            // frame throws, and sceneLoaded stays false.
            renderer.onDrawFrame(null);
            throw new AssertionError("the hidden scene text was read");
        } catch (Resources.NotFoundException expected) {
        }
        assertEquals(0.3f, GlState.scale, 0f);
        assertEquals(768, GlState.atlasWidth);
        assertEquals(512, GlState.texWidth);
        assertEquals(30, GlState.maxFps);
        assertFalse(GlState.sceneLoaded);
    }

    @Test
    public void resizeFrameSetsProjectionAndPacesFrames() {
        SceneRenderer renderer = new SceneRenderer();
        renderer.scene = new SpriteManager();
        renderer.scene.parseScene("<scene><object type='rain'/></scene>");
        // A 400 x 800 surface gives cameraX = 400 / 800 = 0.5, the half-width of the near plane in
        // the expected frustum.
        renderer.onSurfaceChanged(null, 400, 800);
        // Sets up the pacing state so that a single frame leaves frameDelay at 1.
        GlState.frameDelay = 0;
        GlState.lastTime = System.currentTimeMillis();

        renderer.onDrawFrame(null);

        assertEquals(0.5f, GlState.cameraX, 0f);
        assertEquals(400, GlState.viewWidth);
        assertEquals(800, GlState.viewHeight);
        float[] expected = new float[16];
        android.opengl.Matrix.frustumM(expected, 0, -0.5f, 0.5f, -1f, 1f, 3f, 100f);
        for (int i = 0; i < 16; i++) {
            assertEquals(expected[i], GlState.projectionMatrix[i], 0f);
            assertEquals(expected[i], GlState.reflectionProjectionMatrix[i], 0f);
        }
        assertEquals(1, GlState.frameDelay);
    }

    @Test
    public void surfaceRebuildStopsAtHiddenShaderText() {
        SceneRenderer renderer = new SceneRenderer();
        renderer.scene = new SpriteManager();
        renderer.scene.parseScene("<scene><object type='water'/></scene>");
        // Sprites are loaded first, so the next frame fails on the shader read and not earlier.
        renderer.scene.loadAll(prefs());
        renderer.onSurfaceCreated(null, null);
        try {
            renderer.onDrawFrame(null);
            throw new AssertionError("the hidden shader text was read");
        } catch (Resources.NotFoundException expected) {
        }
    }
}
