/*
 * Keeps two framebuffer-backed height fields and alternates between them, so each step samples one
 * texture while rendering into the other; one texture cannot be both the input and the target of
 * the same draw. update must run on each new GL context before step, prepare or restore, because
 * it creates both programs, the full-screen quad and both targets. load only sets the strength
 * that step passes to the shader. After update and after every step, GlState.rippleTexture names
 * the field that step will read next.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Water ripples on the GPU: two height-field textures of GlState.atlasWidth x atlasHeight are
 * stepped into each other. Between prepare and restore, SpriteManager.drawAll draws the ripple
 * sources into the current one with the program in GlState.rippleSourceProgram. The current
 * texture is left in GlState.rippleTexture for the water surface.
 */
public class FluidSimulation {
    /**
     * framebuffers[i] gets textures[i] as its colour attachment in update, so one index selects
     * both the target and its texture.
     */
    private int[] framebuffers = new int[2];
    private int[] textures = new int[2];
    /**
     * Either 0 or 1: the field that step reads and prepare draws into; 1 - current is the other
     * one.
     */
    private int current = 0;
    /**
     * The program handle and the locations below belong to the context update ran on, so they are
     * looked up again after every context rebuild.
     */
    private int stepProgram;
    private int stepPosAttrib;
    private int stepStateUniform;
    private int stepTexelUniform;
    private int stepStrengthUniform;
    /**
     * Six clip-space vertices of x and y, making two triangles that cover the whole target. The
     * buffer is direct and in native order, as glVertexAttribPointer needs.
     */
    private FloatBuffer quad;

    /**
     * Runs after a new GL context: builds both programs and both targets.
     */
    public void update() {
        this.stepProgram = GlUtils.createProgram(
            ResourceApplication.readResourceText("solver_v"),
            ResourceApplication.readResourceText("solver_f"));
        this.stepPosAttrib = GLES20.glGetAttribLocation(this.stepProgram, "a_position");
        this.stepStateUniform = GLES20.glGetUniformLocation(this.stepProgram, "stateTex");
        this.stepTexelUniform = GLES20.glGetUniformLocation(this.stepProgram, "texel");
        this.stepStrengthUniform = GLES20.glGetUniformLocation(this.stepProgram, "strength");
        // The source program handle goes into GlState and its locations into ShaderUniforms, so
        // code outside this class can draw sources with it.
        GlState.rippleSourceProgram = GlUtils.createProgram(
            ResourceApplication.readResourceText("solver_source_v"),
            ResourceApplication.readResourceText("solver_source_f"));
        ShaderUniforms.posAttribLoc = GLES20.glGetAttribLocation(GlState.rippleSourceProgram, "a_position");
        ShaderUniforms.projUniformLoc = GLES20.glGetUniformLocation(GlState.rippleSourceProgram, "uVPMatrix");
        ShaderUniforms.mvpUniformLoc = GLES20.glGetUniformLocation(GlState.rippleSourceProgram, "uMMatrix");
        ShaderUniforms.depthScaleLoc = GLES20.glGetUniformLocation(GlState.rippleSourceProgram, "depthScale");

        // One cell without texture coordinates gives 1 * 1 * 6 * 2 = 12 floats.
        float[] corners = GlUtils.createGridVertices(-1.0f, -1.0f, 1.0f, 1.0f, 1, 1);
        ByteBuffer bb = ByteBuffer.allocateDirect(corners.length * 4);
        bb.order(ByteOrder.nativeOrder());
        this.quad = bb.asFloatBuffer();
        this.quad.put(corners);
        this.quad.position(0);

        GLES20.glGenFramebuffers(2, this.framebuffers, 0);
        for (int i = 0; i < 2; i++) {
            // On the first run the slot still holds 0, the default of a new int array.
            GlState.deleteTexture(this.textures[i]);
            this.textures[i] = GlState.nextTextureId();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
            // Linear filtering lets the water shader sample heights between texels. Clamping to
            // the edge keeps border texels from reading neighbours on the opposite side.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Passing null allocates storage of atlas size without uploading any pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, GlState.atlasWidth, GlState.atlasHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[i], 0);
        }
        // Unbinding both leaves texture unit and framebuffer state clear for the drawing that
        // follows.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlState.rippleTexture = this.textures[this.current];
    }

    public void load(SharedPreferences prefs) {
        // Falls back to 0.5 when the preference is unset; step sends GlState.scale to the shader
        // as "strength".
        GlState.scale = prefs.getFloat("prefs_ripple", 0.5f);
    }

    /**
     * One ripple step: the current height field is read and the next one written into the other
     * target, which then becomes current.
     */
    public void step() {
        // 1 - current toggles between 0 and 1.
        int next = 1 - this.current;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[next]);
        // The viewport must match the atlas and not the screen, or the quad would cover only part
        // of the target or overrun it.
        GLES20.glViewport(0, 0, GlState.atlasWidth, GlState.atlasHeight);
        GLES20.glUseProgram(this.stepProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[this.current]);
        GLES20.glUniform1i(this.stepStateUniform, 0);
        // One texel in texture coordinates, so the shader can address neighbours; an atlas 768
        // wide gives 1/768, about 0.0013.
        GLES20.glUniform2f(this.stepTexelUniform, 1.0f / GlState.atlasWidth, 1.0f / GlState.atlasHeight);
        GLES20.glUniform1f(this.stepStrengthUniform, GlState.scale);
        GLES20.glEnableVertexAttribArray(this.stepPosAttrib);
        // Two floats per vertex, so the stride is 8 bytes.
        GLES20.glVertexAttribPointer(this.stepPosAttrib, 2, GLES20.GL_FLOAT, false, 8, this.quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        GLES20.glDisableVertexAttribArray(this.stepPosAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The swap follows the draw, so rippleTexture then names the field just written.
        this.current = next;
        GlState.rippleTexture = this.textures[this.current];
    }

    // Ripple sources are drawn into the current height field.
    public void prepare() {
        // Sources drawn here land in the field that the next step reads.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[this.current]);
        GLES20.glViewport(0, 0, GlState.atlasWidth, GlState.atlasHeight);
    }

    // Back to the screen; GlState.viewWidth and viewHeight hold the view size.
    public void restore() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // prepare changed both the framebuffer and the viewport, so both are put back.
        GLES20.glViewport(0, 0, GlState.viewWidth, GlState.viewHeight);
    }
}
