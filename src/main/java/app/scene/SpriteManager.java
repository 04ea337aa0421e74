/*
 * Owns the scene's sprite list and runs per-frame work over it. parseScene builds the sprites from
 * XML and installs a new cache map in mapStore, which every sprite's program, buffer and texture
 * lookups then use. It also makes a ContactPair for each pair of interactable sprites. stepEffects
 * smooths the parallax, drops released touches and ticks each sprite. drawPass and drawAll issue
 * the draws, and reloadAll and releaseAll reset the shared cache.
 */
package app.scene;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static android.opengl.GLES20.*;
import static app.scene.GlUtils.lerp;
import static app.scene.GlState.*;

public class SpriteManager implements SpriteListener {
	private ArrayList spawnList = null;
	private ArrayList sprites, pairs;
	public ArrayList effects = null;
	public Map cache = null;

	public void updateAll() {
		// Only releaseBuffers is called on each sprite.
		for (BaseSprite item : (ArrayList<BaseSprite>) sprites) {
			item.releaseBuffers();
			checkGlError();
		}
	}

	public void loadAll(SharedPreferences prefs) {
		for (BaseSprite item : (ArrayList<BaseSprite>) sprites) {
			item.load(prefs);
		}
	}

	public void parseScene(String payload) {
		// The chained assignments make the GlState lists and this manager's fields refer to the
		// same list objects.
		pendingObjects = spawnList = new ArrayList();
		retiredObjects = effects = new ArrayList();
		cache = new HashMap();
		mapStore.set(cache);
		sprites = new ArrayList();
		pairs = new ArrayList();
		Document doc = XmlUtil.parse(payload);
		SceneLoader.loadScene(doc.getDocumentElement(), sprites,
				spawnList, effects, null);
		// Every unordered pair is checked once, lower index first, so three interactable sprites
		// give three pairs.
		for (int ix = 0; ix < sprites.size(); ++ix) {
			for (int iy = ix + 1; iy < sprites.size(); ++iy) {
				BaseSprite particleA = (BaseSprite) sprites.get(ix);
				BaseSprite particleB = (BaseSprite) sprites.get(iy);
				if (particleA.interactable && particleB.interactable)
					this.pairs.add(new ContactPair(particleA, particleB));
			}
		}
	}

	/**
	 * invert true draws sprites marked drawReflect; false draws those marked drawOrigin. Recording
	 * currentProgram after each draw lets the next sprite with the same program skip glUseProgram
	 * and the projection uniforms.
	 */
	public void drawPass(boolean invert) {
		int n = sprites.size();
		for (int ix = 0; ix < n; ++ix) {
			BaseSprite item = (BaseSprite) sprites.get(ix);
			if (item.visible == true
					&& (invert == false || item.drawReflect)
					&& (invert == true || item.drawOrigin)) {
				item.drawReflect = item.drawReflect;
				checkGlError();
				item.draw();
				checkGlError();
				currentProgram = item.program;
			}
		}
	}

	public void releaseAll() {
		checkGlError();
		deleteAllTextures();
		checkGlError();
		((Map) mapStore.get()).clear();
	}

	/**
	 * A new map means shader, texture and buffer keys are all missing, so update compiles shaders
	 * and uploads textures again.
	 */
	public void reloadAll() {
		cache = new HashMap();
		mapStore.set(cache);
		for (BaseSprite item : (ArrayList<BaseSprite>) sprites) {
			item.update();
		}
	}

	public void drawAll() {
		int n = sprites.size();
		// The view-projection matrix is set once for all sprites; drawShadow uploads each sprite's
		// own matrix.
		glUseProgram(rippleSourceProgram);
		glUniformMatrix4fv(ShaderUniforms.projUniformLoc, 1, false,
				viewProjMatrix, 0);
		for (int ix = 0; ix < n; ++ix) {
			BaseSprite item = (BaseSprite) sprites.get(ix);
			if (item.visible && item.drawSolver) {
				item.drawReflect = item.drawReflect;
				item.drawShadow();
			}
		}
	}

	public void solvePairs() {
		int n = pairs.size();
		for (int ix = 0; ix < n; ++ix) {
			ContactPair current = ((ContactPair) pairs.get(ix));
			current.resolveCollision();
		}
	}

	public void stepEffects() {
		touchCount = GlState.touches.size();
		// The lerp weight runs from 0.5 upward with damping; a damping of 0.5 gives 0.7.
		smoothedParallaxX = lerp(smoothedParallaxX, parallaxX, 0.5f + damping * 0.4f);
		smoothedParallaxY = lerp(smoothedParallaxY, parallaxY, 0.5f + damping * 0.4f);
		// Walking backward means removeAt never shifts an entry that has not been visited yet.
		for (int ix = touchCount - 1; ix >= 0; --ix) {
			if (((TouchRayCaster) GlState.touches.valueAt(ix)).released == true) {
				GlState.touches.removeAt(ix);
				touchCount--;
			} else {
				((TouchRayCaster) GlState.touches.valueAt(ix)).computeWorldPoints();
			}
		}
		int n = sprites.size();
		for (int ix = 0; ix < n; ++ix) {
			((BaseSprite) sprites.get(ix)).tick();
		}
	}

}
