/*
 * Base class for drawable scene objects, holding interleaved vertex data, a shader program and a
 * model matrix, and drawing them with GLES20. update compiles or reuses the shader program, then
 * uploadBuffers turns the CPU vertex array into a buffer object. Program ids, buffer ids and
 * vertex counts are cached in the shared mapStore map under string keys, so sprites with the same
 * shader names or cacheKey share one GL object. draw and drawShadow read the same layout: three
 * position floats, followed by two texture floats when stride exceeds 12 bytes. Subclasses provide
 * load, which may fill cpuVertices, and applyUniforms, which draw calls after binding the program.
 */
package app.scene;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

import org.w3c.dom.Element;

import static android.opengl.GLES20.*;
import static app.scene.GlState.checkGlError;
import static app.scene.GlState.mapStore;
import static app.scene.ResourceApplication.readResourceText;
import static app.scene.XmlUtil.getAttribute;

abstract public class BaseSprite {
	/**
	 * Shaders are compiled only when both names are set; buffers are handled either way.
	 */
	public void update() {
		if (vertexShaderName != null && fragmentShaderName != null) {
			this.compileShaders(vertexShaderName, fragmentShaderName);
		}
		uploadBuffers();
	}

	public abstract void load(SharedPreferences pref);

	/**
	 * The program is cached under "#shader#" plus both names, so every sprite using that pair
	 * shares one program. Attribute and uniform locations are still looked up on every call,
	 * including when the program came from the cache.
	 */
	protected void compileShaders(String vertex, String fragment) {
		String progKey = "#shader#" + vertex + "#" + fragment;
		if (((Map) mapStore.get()).containsKey(progKey) == true) {
			program = (int) (Integer) ((Map) mapStore.get()).get(progKey);
		} else {
			program = GlUtils.createProgram(
					readResourceText(vertex),
					readResourceText(fragment));
			((Map) mapStore.get()).put(progKey, program);
		}
		posAttrib = glGetAttribLocation(program, "a_position");
		texCoordAttrib = glGetAttribLocation(program, "a_texCoords");
		if (uniformNameList != null) {
			for (int ix = 0; ix < uniformNameList.length; ++ix) {
				// Location ix belongs to name ix, and subclasses read uniformLocations by that
				// index. The array has 20 slots, so a name list can hold at most 20 names.
				uniformLocations[ix] = glGetUniformLocation(program,
						uniformNameList[ix]);
			}
		}
	}

	protected abstract void applyUniforms();

	protected void afterDraw() {

	}

	/**
	 * Only the CPU-side copies are dropped; vbo, vertexCount and program keep their values.
	 */
	public void releaseBuffers() {
		vertexBuffer = null;
		cpuVertices = null;
	}

	public void draw() {
		// The position gets stride/4 floats, capped at 3 when texture coordinates follow. For
		// example, stride 20 gives 5 floats per vertex, so nComp is 3.
		int nComp = stride / 4;
		if (stride > 4 * 3)
			nComp = 3;
		checkGlError();
		// SpriteManager.drawPass sets currentProgram after each draw, so a run of sprites sharing
		// one program binds it only once.
		if (GlState.currentProgram != program)
			glUseProgram(program);
		checkGlError();
		applyUniforms();
		checkGlError();
		glEnableVertexAttribArray(posAttrib);
		// A vbo of -1 means no buffer object exists, so attributes are read from the client-side
		// FloatBuffer.
		if (vbo == -1) {
			vertexBuffer.position(0);
			glVertexAttribPointer(posAttrib, nComp, GL_FLOAT, false,
					stride, vertexBuffer);
			if (stride > 4 * 3) {
				// Three floats, 12 bytes, matches the byte offset 12 used in the buffer-object
				// branch.
				vertexBuffer.position(3);
				glEnableVertexAttribArray(texCoordAttrib);
				glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT,
						false, stride, vertexBuffer);
			}
			// vertexCount holds floats, not vertices, so floats*4/stride gives the vertex count.
			// For example, 150 floats at stride 20 give 30 vertices, which is 10 triangles.
			glDrawArrays(GL_TRIANGLES, 0, vertexCount * 4
					/ stride);
		} else {
			glBindBuffer(GL_ARRAY_BUFFER, vbo);
			// This is the integer-offset form, called through GlState.gl, with offset 0 for
			// positions.
			GlState.gl.glVertexAttribPointer(posAttrib, nComp,
					GL_FLOAT, false, stride, 0);
			if (stride > 4 * 3) {
				glEnableVertexAttribArray(texCoordAttrib);
				GlState.gl.glVertexAttribPointer(texCoordAttrib, 2,
						GL_FLOAT, false, stride, 12);
			}
			glDrawArrays(GL_TRIANGLES, 0, vertexCount * 4
					/ stride);
			// Unbinding keeps later draws that pass client-side arrays from being read as offsets
			// into this buffer.
			glBindBuffer(GL_ARRAY_BUFFER, 0);
		}
		checkGlError();
		glDisableVertexAttribArray(posAttrib);
		afterDraw();
	}

	protected void tick() {

	}

	/**
	 * Attribute and uniform locations come from ShaderUniforms, so the caller must have bound a
	 * matching program, as SpriteManager.drawAll does. A positive solverRadius draws a quad of
	 * that radius at the model's x and z translation, matrix[12] and matrix[14], instead of the
	 * geometry.
	 */
	public void drawShadow() {
		int nComp = stride / 4;
		if (stride > 4 * 3)
			nComp = 3;
		glUniform1f(ShaderUniforms.depthScaleLoc, depthScale);
		if (solverRadius > 0.0f) {
			glEnableVertexAttribArray(ShaderUniforms.posAttribLoc);
			GlState.drawQuad(
					matrix[12], matrix[14], solverRadius, ShaderUniforms.posAttribLoc);
		} else {
			// matrix[5] is negated only for the upload and then restored, so draw still sees the
			// original matrix.
			if (drawSolverReflect)
				matrix[5] = -matrix[5];
			glUniformMatrix4fv(ShaderUniforms.mvpUniformLoc, 1, false, matrix, 0);
			if (drawSolverReflect)
				matrix[5] = -matrix[5];
			if (vbo == -1) {
				vertexBuffer.position(0);
				glEnableVertexAttribArray(ShaderUniforms.posAttribLoc);
				glVertexAttribPointer(ShaderUniforms.posAttribLoc, nComp, GL_FLOAT,
						false, stride, vertexBuffer);
				glDrawArrays(GL_TRIANGLES, 0, vertexCount * 4
						/ stride);
			} else {
				// Face culling is turned off here and not turned back on by this method.
				glDisable(GL_CULL_FACE);
				glBindBuffer(GL_ARRAY_BUFFER, vbo);
				glEnableVertexAttribArray(ShaderUniforms.posAttribLoc);
				GlState.gl.glVertexAttribPointer(
						ShaderUniforms.posAttribLoc, nComp, GL_FLOAT, false, stride, 0);
				glDrawArrays(GL_TRIANGLES, 0, vertexCount * 4
						/ stride);
				glBindBuffer(GL_ARRAY_BUFFER, 0);
			}
		}
		glDisableVertexAttribArray(ShaderUniforms.posAttribLoc);
		afterDraw();
	}

	/**
	 * GL needs a direct buffer in native byte order; 150 floats take 600 bytes. A sprite that
	 * uploads stores its vbo under cacheKey and the float count under cacheKey + "#length". A
	 * sprite without a vertex array takes both from the cache when the length entry exists, and
	 * otherwise keeps its current vbo and vertexCount.
	 */
	protected void uploadBuffers() {
		if (cpuVertices != null) {
			final ByteBuffer bb = ByteBuffer
					.allocateDirect(cpuVertices.length * 4);
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer = bb.asFloatBuffer();
			vertexBuffer.put(cpuVertices);
			vertexBuffer.position(0);
			int[] tempArray = new int[2];
			glGenBuffers(1, tempArray, 0);
			glBindBuffer(GL_ARRAY_BUFFER, tempArray[0]);
			glBufferData(GL_ARRAY_BUFFER, cpuVertices.length * 4,
					vertexBuffer, GL_STATIC_DRAW);
			glBindBuffer(GL_ARRAY_BUFFER, 0);
			vbo = tempArray[0];
			vertexCount = cpuVertices.length;
			if (cacheKey != null) {
				((Map) mapStore.get()).put(cacheKey, vbo);
				((Map) mapStore.get()).put(String.valueOf(cacheKey)
						+ "#length", cpuVertices.length);
			}
		} else {
			if (cacheKey != null
					&& ((Map) mapStore.get()).containsKey(String
							.valueOf(cacheKey) + "#length")) {
				vertexCount = ((Integer) ((Map) mapStore.get())
						.get(String.valueOf(cacheKey) + "#length"));
				vbo = ((Integer) ((Map) mapStore.get()).get(cacheKey));
			}
		}
	}

	protected FloatBuffer vertexBuffer;
	protected float[] cpuVertices;
	/**
	 * Bytes per vertex, read by every draw path.
	 */
	protected int stride;
	/**
	 * Column-major 4x4 model matrix, uploaded with transpose false; elements 12 and 14 are the x
	 * and z translation.
	 */
	float[] matrix = new float[16];
	private int texCoordAttrib;
	public int handle;
	protected int program;
	protected int posAttrib;
	/**
	 * Counts floats, as set from cpuVertices.length.
	 */
	protected int vertexCount = 0;
	protected int textureId = -1;
	protected TextureData texture;
	protected String cacheKey = null;
	protected String fragmentShaderName;
	protected String vertexShaderName;
	protected int[] uniformLocations = new int[20];
	protected String[] uniformNameList = null;
	/**
	 * A value above zero makes drawShadow draw a quad instead of the geometry.
	 */
	protected float solverRadius = 0f;
	protected float depthScale = 0.1f;
	/**
	 * -1 marks that no buffer object has been created or taken from the cache.
	 */
	int vbo = -1;
	public boolean visible = true;
	public boolean drawOrigin = true;
	public boolean drawReflect = true;
	public boolean drawSolver = false;
	public boolean drawSolverReflect = false;
	public boolean interactable = false;

	public BaseSprite() {
	}

	/**
	 * Attributes that are missing leave the defaults in place. parseBoolean yields true only for
	 * "true" in any case, so any other text gives false. A solver_radius value that is not a
	 * number makes parseFloat throw.
	 */
	public BaseSprite(Element descriptor) {
		if (descriptor != null) {
			String vis = getAttribute(descriptor, "visible");
			String drawO = getAttribute(descriptor, "interactable");
			String firstPassFlag = getAttribute(descriptor, "draw_origin");
			String secondPassFlag = getAttribute(descriptor, "draw_reflect");
			String drawSolver = getAttribute(descriptor, "draw_solver");
			String drawSolverReflect = getAttribute(descriptor,
					"draw_solver_reflect");
			if (vis != null)
				visible = Boolean.parseBoolean(vis);
			if (drawO != null)
				interactable = Boolean.parseBoolean(drawO);
			if (firstPassFlag != null)
				this.drawOrigin = Boolean.parseBoolean(firstPassFlag);
			if (secondPassFlag != null)
				this.drawReflect = Boolean.parseBoolean(secondPassFlag);
			if (drawSolver != null)
				this.drawSolver = Boolean.parseBoolean(drawSolver);
			if (drawSolverReflect != null)
				this.drawSolverReflect = Boolean
						.parseBoolean(drawSolverReflect);
			String radius_attr = getAttribute(descriptor, "solver_radius");
			if (radius_attr != null)
				this.solverRadius = Float.parseFloat(radius_attr);
		}
	}
}
