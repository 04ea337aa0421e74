/*
 * Draws a full-screen textured quad from a one-cell grid of two-float vertices, placed at the
 * camera eye. load builds the vertices and decodes the bitmap named by the url attribute. update
 * then creates the GL texture from that bitmap, so it must run after load. applyUniforms turns
 * depth writes off before the draw, and afterDraw turns them back on.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import org.w3c.dom.Element;

/**
 * Full-screen textured background quad, drawn at the camera position
 * with depth writes disabled.
 */
public class BackgroundLayer extends BaseSprite {
    String[] uniformNames = {"bgTex", "uMMatrix", "uVPMatrix"};

    private int bgTexture;
    private String url;

    BackgroundLayer(Element element) {
        super(element);
        this.url = XmlUtil.getAttribute(element, "url");
        this.fragmentShaderName = "background_f";
        this.vertexShaderName = "background_v";
        // The stride is eight bytes per vertex, which is two floats.
        this.stride = 8;
        this.uniformNameList = uniformNames;
    }

    @Override
    public void update() {
        super.update();
        // Each update takes a new texture id and gives it linear filtering and clamp-to-edge
        // wrapping on unit 0 before uploading the bitmap.
        this.bgTexture = GlState.nextTextureId();
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.bgTexture);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GlUtils.uploadTexture(this.texture);
        GLES20.glBindTexture(3553, 0);
    }

    @Override
    public void load(SharedPreferences prefs) {
        this.cpuVertices = GlUtils.createGridVertices(-1.0f, -1.0f, 1.0f, 1.0f, 1, 1);
        this.texture = new TextureData(ResourceApplication.loadBitmap(this.url, GlUtils.getContext()));
    }

    @Override
    protected void applyUniforms() {
        GlState.checkGlError();
        // With depth writes off, the background leaves no depth behind to hide geometry drawn
        // later, while depth testing stays on.
        GLES20.glDepthMask(false);
        GlState.checkGlError();
        GLES20.glEnable(2929);
        GlState.checkGlError();
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.bgTexture);
        GlState.checkGlError();
        int texUniform = this.uniformLocations[0];
        MatrixMath.setIdentity(this.matrix, 0);
        // Translates to the camera eye (CameraLayer stores it in eyePosition), so the background
        // stays centred on the viewer.
        MatrixMath.translateInPlace(this.matrix, 0,
            GlState.eyePosition[0], GlState.eyePosition[1], GlState.eyePosition[2]);
        GlState.checkGlError();
        int modelUniform = this.uniformLocations[1];
        int vpUniform = this.uniformLocations[2];
        GLES20.glUniformMatrix4fv(modelUniform, 1, false, this.matrix, 0);
        GLES20.glUniformMatrix4fv(vpUniform, 1, false, GlState.viewProjMatrix, 0);
        // The sampler reads texture unit 0, where bgTexture was bound above.
        GLES20.glUniform1i(texUniform, 0);
        GlState.checkGlError();
    }

    @Override
    protected void afterDraw() {
        GLES20.glDisable(3024);
        GLES20.glDepthMask(true);
    }

    @Override
    public void releaseBuffers() {
        if (this.texture != null) {
            this.texture.clear();
        }
    }
}
