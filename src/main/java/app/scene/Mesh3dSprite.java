/*
 * Textured 3D mesh sprite configured from an XML element. load parses the mesh file into 5-float
 * vertices (position, then texture coordinates) and decodes the texture bitmap, doing each only
 * once per file by setting flags in mapStore. update, after BaseSprite.update has set up the
 * program and buffer, uploads the texture once per texture key. tick rebuilds the model matrix
 * each frame, either from the animation or from the placement with a time-driven sway. When
 * following is on, solveCamera then moves the shared GlState camera toward the model and refreshes
 * the view-projection and oblique matrices that applyUniforms uploads.
 */
package app.scene;

import android.content.SharedPreferences;

import java.util.Map;

import org.w3c.dom.Element;

import mesh.loader.Face;
import mesh.loader.Mesh;
import mesh.loader.MeshReader;
import mesh.loader.ParseException;

import static android.opengl.GLES20.*;
import static app.scene.GlUtils.computeReflection;
import static app.scene.GlUtils.lerp;
import static app.scene.GlUtils.uploadTexture;
import static app.scene.GlState.*;
import static app.scene.XmlUtil.childElement;
import static app.scene.XmlUtil.getAttribute;

public class Mesh3dSprite extends BaseSprite implements FrameProvider {
	protected String meshFile;
	/**
	 * When present, it drives the model matrix in tick and turns camera following on.
	 */
	AnimatedObject animation = null;
	BodyState placement = new BodyState();
	protected String textureFile;
	protected float wave = 0;
	/**
	 * Identity with the y axis negated.
	 */
	protected float[] modelMatrix = new float[] { 1.0f, 0, 0, 0, 0, -1.0f, 0, 0,
			0, 0, 1.0f, 0, 0, 0, 0, 1.0f };
	/**
	 * Zero disables solveCamera in tick.
	 */
	protected float followStrength = 0;
	protected float offsetX = 0;
	protected float offsetY = 0;
	protected float cameraHeight = 0.5f;
	protected boolean paused = false;
	protected String textureKey;
	int[] scratch = new int[1];
	/**
	 * This order fixes the uniformLocations indices read in applyUniforms: 0 model, 1
	 * view-projection, 2 oblique, 3 sampler, 4 light_flag, 5 fog_color.
	 */
	String[] uniformNames = new String[] { "uMMatrix", "uVPMatrix",
			"uVPMatrixOblique", "mainTex", "light_flag", "fog_color" };

	public Mesh3dSprite(Element descriptor) {
		super(descriptor);
		fragmentShaderName = "mesh3d_f";
		vertexShaderName = "mesh3d_v";
		// 20 bytes is three position floats plus two texture floats, the layout load writes.
		stride = 4 * 5;
		matrix = new float[16];
		uniformNameList = uniformNames;
		if (descriptor != null) {
			this.meshFile = getAttribute(descriptor, "file");
			this.textureFile = getAttribute(descriptor, "texture");
			if (textureFile != null)
				textureKey = "#texture#" + textureFile;
			// Keying by file name lets every sprite that loads the same mesh share one vertex
			// buffer.
			if (meshFile != null)
				cacheKey = "#mesh3d#" + meshFile;
			String xval = getAttribute(descriptor, "x");
			String yval = getAttribute(descriptor, "y");
			String zval = getAttribute(descriptor, "i_rad");
			String text = getAttribute(descriptor, "angle");
			String scaleTxt = getAttribute(descriptor, "scale");
			String strFollow = getAttribute(descriptor, "follow");
			String strOffsetX = getAttribute(descriptor, "follow_dx");
			String strOffsetY = getAttribute(descriptor, "follow_dy");
			String strCameraHeight = getAttribute(descriptor, "follow_dz");
			if (xval != null)
				this.placement.posX = Float.parseFloat(xval);
			if (yval != null)
				this.placement.posY = Float.parseFloat(yval);
			if (zval != null)
				this.placement.radius = Float.parseFloat(zval);
			if (text != null)
				this.placement.angle = Float.parseFloat(text);
			if (scaleTxt != null)
				this.placement.scale = Float.parseFloat(scaleTxt);
			if (strFollow != null)
				this.followStrength = Float.parseFloat(strFollow);
			if (strOffsetX != null)
				this.offsetX = Float.parseFloat(strOffsetX);
			if (strOffsetY != null)
				this.offsetY = Float.parseFloat(strOffsetY);
			if (strCameraHeight != null)
				this.cameraHeight = Float.parseFloat(strCameraHeight);
			Element animElem = (Element) childElement(descriptor, "animation");
			if (animElem != null) {
				this.animation = new AnimatedObject(animElem);
				// This runs after the "follow" attribute is parsed, so an animation always sets
				// followStrength to 0.02.
				this.followStrength = 0.02f;
			}
		}
	}

	/**
	 * The texture is uploaded only when its key is not yet in mapStore; otherwise the cached id is
	 * reused. uploadTexture reads the TextureData that load created.
	 */
	@Override
	public void update() {
		super.update();
		if (((Map) mapStore.get()).containsKey(textureKey) == false) {
			textureId = nextTextureId();
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, textureId);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
			uploadTexture(texture);
			((Map) mapStore.get()).put(textureKey, textureId);
		} else {
			textureId = (Integer) ((Map) mapStore.get()).get(textureKey);
		}
		// Unbinding keeps later texture calls from changing this texture.
		glBindTexture(GL_TEXTURE_2D, 0);
	}

	@Override
	public void load(SharedPreferences prefs) {
		cpuVertices = null;
		if (((Map) mapStore.get()).containsKey(
				String.valueOf(cacheKey) + "#loaded_flag") == false) {
			try {
				MeshReader meshRdr = new MeshReader(GlUtils.openRaw(meshFile));
				Face[] faces = meshRdr.getMesh(0).faces();
				Mesh tempMesh = meshRdr.getMesh(0);
				// Each face gives three vertices of five floats, so 100 faces need 1500 floats.
				float[] dataArray = new float[tempMesh.faceCount() * 3 * 5];
				int floatIx = 0;
				for (int ix = 0; ix < tempMesh.faceCount(); ++ix) {
					// Positions are scaled by 0.02 and x is negated. For example, a file x of 50
					// becomes -1.0.
					dataArray[floatIx++] = -0.02f
							* tempMesh.position(faces[ix].v1).x;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v1).y;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v1).z;
					dataArray[floatIx++] = tempMesh.texCoords()[faces[ix].v1].u;
					dataArray[floatIx++] = tempMesh.texCoords()[faces[ix].v1].v;

					dataArray[floatIx++] = -0.02f
							* tempMesh.position(faces[ix].v2).x;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v2).y;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v2).z;
					dataArray[floatIx++] = tempMesh.texCoord(faces[ix].v2).u;
					dataArray[floatIx++] = tempMesh.texCoord(faces[ix].v2).v;

					dataArray[floatIx++] = -0.02f
							* tempMesh.position(faces[ix].v3).x;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v3).y;
					dataArray[floatIx++] = 0.02f
							* tempMesh.position(faces[ix].v3).z;
					dataArray[floatIx++] = tempMesh.texCoord(faces[ix].v3).u;
					dataArray[floatIx++] = tempMesh.texCoord(faces[ix].v3).v;
				}
				cpuVertices = dataArray;
				((Map) mapStore.get()).put(
						String.valueOf(cacheKey) + "#loaded_flag", 1);
				((Map) mapStore.get()).put(String.valueOf(cacheKey)
						+ "#length", cpuVertices.length);
			} catch (ParseException e) {
				// No flag is written on a parse failure, so the next load tries the file again and
				// cpuVertices stays null.
				e.printStackTrace();
			}
		}
		// The bitmap is decoded once per texture key; TextureData recycles the bitmap after
		// copying its pixels.
		if (((Map) mapStore.get()).containsKey(String.valueOf(textureKey)
				+ "#loaded_flag") == false) {
			texture = new TextureData(
					ResourceApplication
							.loadBitmap(textureFile, GlUtils.getContext()));
			((Map) mapStore.get()).put(String.valueOf(textureKey)
					+ "#loaded_flag", 1);
		}
	}

	@Override
	public BodyState getFrame() {
		// The same BodyState instance is returned, so callers that change it move this sprite.
		return this.placement;
	}

	@Override
	protected void applyUniforms() {
		int modelMatrixHandle = this.uniformLocations[0];
		int projMatrixHandle = this.uniformLocations[1];
		int projMatrixHandle2 = this.uniformLocations[2];
		int lightFlagHandle = this.uniformLocations[4];
		int fogColorHandle = this.uniformLocations[5];
		glUniform1f(lightFlagHandle, this.wave);
		glUniformMatrix4fv(modelMatrixHandle, 1, false, matrix, 0);
		float[] projMat;
		float[] projOblique;
		// reflectionPass swaps in the reflection pass's pair, which solveCamera fills alongside the
		// usual pair.
		if (GlState.reflectionPass == false) {
			projMat = viewProjMatrix;
			projOblique = obliqueMatrix;
		} else {
			projMat = reflectionViewProjMatrix;
			projOblique = mirroredObliqueMatrix;
		}
		// Projection and fog values are sent only when another program was current. Uniform values
		// stay with the program, so later sprites sharing it reuse what the first one set.
		if (GlState.currentProgram != program) {
			glUniform4fv(fogColorHandle, 1, clearColor, 0);
			glUniformMatrix4fv(projMatrixHandle, 1, false, projMat, 0);
			glUniformMatrix4fv(projMatrixHandle2, 1, false, projOblique, 0);
		}
		// The sampler uniform is pointed at texture unit 0, where the texture was just bound.
		if (textureId != -1) {
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, textureId);
			glUniform1i(uniformLocations[3], 0);
		}
	}

	/**
	 * Also drops the decoded pixel data; the GL texture and its id remain.
	 */
	@Override
	public void releaseBuffers() {
		super.releaseBuffers();
		if (texture != null)
			texture.clear();
	}

	@Override
	protected void tick() {
		if (animation != null) {
			MatrixMath.setIdentity(matrix, 0);
			animation.draw(this);
			MatrixMath.rotateAxis(matrix, 0, this.placement.angle, 0, 1.0f, 0);
			if (this.placement.scale != 1.0f) {
				MatrixMath.scaleInPlace(matrix, 0, this.placement.scale,
						this.placement.scale, this.placement.scale);
			}
		} else {
			if (this.paused == false) {
				MatrixMath.setIdentity(matrix, 0);
				// Milliseconds modulo 628318, times 0.0001, give an angle from 0 to about 62.83,
				// close to ten full sine periods, so the sway barely jumps when it wraps. Adding
				// pi flips the sign of the sine.
				float globalTime = 0.0001f * (int) (System.currentTimeMillis() % 628318L);
				globalTime += 3.14159f;
				// The height is fixed at 0.01, and the push offset is added on top of the stored
				// position.
				MatrixMath.translateInPlace(matrix, 0, this.placement.posX
						+ this.placement.offsetX, 0.01f, this.placement.posY
						+ this.placement.offsetY);
				MatrixMath.rotateAxis(matrix, 0,
						(float) Math.sin(globalTime) * 30.0f, 0, 1.0f, 0);
				// The push offset keeps 99% per tick, about 37% after 100 ticks.
				this.placement.offsetX *= 0.99;
				this.placement.offsetY *= 0.99;
				MatrixMath.rotateAxis(matrix, 0, this.placement.angle, 0, 1f, 0);
				if (this.placement.scale != 1.0f) {
					MatrixMath.scaleInPlace(matrix, 0, this.placement.scale,
							this.placement.scale, this.placement.scale);
				}
			}
		}
		// Following runs after the matrix is built, so matrix[12] and matrix[14] hold this frame's
		// position.
		if (this.followStrength > 0.0f) {
			this.solveCamera();
		}
	}

	// Moves the camera after the model; while a projected corner falls out of
	// range the offsets are pulled back to their last values (at most three tries).
	public void solveCamera() {
		boolean good;
		int iter = 0;
		do {
			++iter;
			// The eye position depends on scrollOffset and the smoothed parallax, which the checks below
			// may pull back between passes.
			eyePosition[0] = -8f * scrollOffset + 0.25f * lookTarget[0] + smoothedParallaxX;
			eyePosition[1] = 4.5f + 2f * scrollOffset + smoothedParallaxY;
			eyePosition[2] = -14f - 4f * scrollOffset;
			// These weights are passed to lerp. With followStrength 0.02 they are 0.9994 for x and
			// 0.998 for z.
			float keepFollow = 1.0f - this.followStrength * 0.03f;
			float keepFollowZ = 1.0f - this.followStrength * 0.1f;
			// The offset is added after the lerp, so it is part of lookTarget when the next call's
			// lerp starts from it.
			lookTarget[0] = lerp(lookTarget[0], matrix[12], keepFollow)
					+ this.offsetX;
			lookTarget[1] = this.cameraHeight;
			lookTarget[2] = lerp(lookTarget[2], matrix[14], keepFollowZ)
					+ this.offsetY;
			MatrixMath.setLookAtM(GlState.viewMatrix,
					0, eyePosition[0], eyePosition[1], eyePosition[2], lookTarget[0],
					lookTarget[1], lookTarget[2], 0, 1.0f, 0);
			// Both view-projection matrices use the same view, so the reflection pass follows the
			// camera in the same way.
			MatrixMath.multiplyMM(viewProjMatrix, 0, projectionMatrix, 0,
					GlState.viewMatrix, 0);
			MatrixMath.multiplyMM(reflectionViewProjMatrix, 0, reflectionProjectionMatrix, 0,
					GlState.viewMatrix, 0);
			// The inverse turns the four quad corners, at offsets 0 to 12, back into world space
			// at offsets 16 to 28, so quadVertices needs at least 32 floats.
			MatrixMath.invertMatrix(inverseViewProjMatrix, 0, viewProjMatrix, 0);
			good = true;
			for (int ix = 0; ix < 4; ++ix) {
				MatrixMath.multiplyMV(quadVertices, ix * 4 + 16,
						inverseViewProjMatrix, 0, quadVertices, ix * 4);
				// A corner whose x/z or y/z ratio exceeds 0.9 fails the pass. Values with larger
				// magnitude than the last accepted ones (acceptedParallaxX, acceptedScrollOffset,
				// acceptedParallaxY) are reset to them.
				if (Math.abs(quadVertices[16 + ix * 4 + 0]
						/ quadVertices[16 + ix * 4 + 2]) > 0.9) {
					if (Math.abs(smoothedParallaxX) > Math.abs(acceptedParallaxX)) {
						smoothedParallaxX = acceptedParallaxX;
					}
					if (Math.abs(scrollOffset) > Math.abs(acceptedScrollOffset)) {
						scrollOffset = acceptedScrollOffset;
					}
					good = false;
				}
				if (Math.abs(quadVertices[16 + ix * 4 + 1]
						/ quadVertices[16 + ix * 4 + 2]) > 0.9) {
					if (Math.abs(smoothedParallaxY) > Math.abs(acceptedParallaxY)) {
						smoothedParallaxY = acceptedParallaxY;
					}
					good = false;
				}
				// A corner also fails when |eyePosition[1] / y| is below 3.
				if (Math.abs(eyePosition[1]
						/ quadVertices[16 + ix * 4 + 1]) < 3) {
					if (Math.abs(smoothedParallaxY) > Math.abs(acceptedParallaxY)) {
						smoothedParallaxY = acceptedParallaxY;
					}
					good = false;
				}
			}
		} while (!good && iter < 3);
		// These become the fallback values the next call rolls back to.
		acceptedParallaxX = smoothedParallaxX;
		acceptedParallaxY = smoothedParallaxY;
		acceptedScrollOffset = scrollOffset;
		// The oblique matrices are recomputed from the new camera; applyUniforms picks one pair or
		// the other according to reflectionPass.
		computeReflection(obliqueMatrix, false);
		computeReflection(mirroredObliqueMatrix, true);
	}
}
