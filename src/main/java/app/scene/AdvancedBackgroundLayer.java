/*
 * Draws a textured background that follows the camera, built from a grid mesh with four floats per
 * vertex. load builds and reshapes the mesh on the CPU and decodes the bitmap named by the
 * element's url attribute. update then creates the GL texture from that bitmap, so update must
 * follow load. Each draw runs applyUniforms to place the model matrix at the camera eye with depth
 * writes off, issues the triangles from either the client-side buffer or a VBO, and calls
 * afterDraw to turn depth writes back on.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import org.w3c.dom.Element;

/**
 * Background drawn from a 2x2 grid mesh with four floats per vertex,
 * using the background_adv_v vertex shader. The last two components of
 * the grid vertices are rescaled when the mesh is built.
 */
public class AdvancedBackgroundLayer extends BaseSprite {
    String[] uniformNames = {"bgTex", "uMMatrix", "uVPMatrix"};

    private int bgTexture;
    private String url;

    AdvancedBackgroundLayer(Element element) {
        super(element);
        this.url = XmlUtil.getAttribute(element, "url");
        this.fragmentShaderName = "background_f";
        this.vertexShaderName = "background_adv_v";
        this.stride = 16;
        this.uniformNameList = uniformNames;
    }

    @Override
    public void update() {
        super.update();
        // Each update takes a fresh texture id and sets linear filtering with clamp-to-edge
        // wrapping on unit 0 before the upload; the binding is reset to 0 afterwards.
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
        // The loops below index vertices 0 to 23 at four floats each, so the mesh must hold at
        // least 96 floats. Only components 2 and 3 change; components 0 and 1 stay as built.
        this.cpuVertices = GlUtils.createGridMesh(-1.0f, -1.0f, 1.0f, 1.0f, 2, 2);
        for (int i = 12; i < 18; i++) {
            float[] vertices = this.cpuVertices;
            int uIndex = (i * 4) + 2;
            vertices[uIndex] = (float) (((double) vertices[uIndex]) * 2.0d);
            float[] rowVertices = this.cpuVertices;
            int vIndex = (i * 4) + 3;
            // Component 3 of vertices 12 to 17 maps v to 3v − 1, and even vertices get 0.001 more:
            // 1.0 becomes 2.001 on vertex 12 and 2.0 on vertex 13.
            rowVertices[vIndex] = (rowVertices[vIndex] * 3.0f) - 1.0f;
            if (i % 2 == 0) {
                float[] evenVertices = this.cpuVertices;
                evenVertices[vIndex] = (float) (((double) evenVertices[vIndex]) + 0.001d);
            }
        }
        for (int i = 18; i < 24; i++) {
            // Vertices 18 to 23 map u to 2u − 1 and v to 3v − 0.75 (plus 0.001 when even), so u =
            // 0.5 becomes 0 and v = 1 becomes 2.25 or 2.251.
            this.cpuVertices[(i * 4) + 2] = (this.cpuVertices[(i * 4) + 2] * 2.0f) - 1.0f;
            this.cpuVertices[(i * 4) + 3] = (this.cpuVertices[(i * 4) + 3] * 3.0f) - 0.75f;
            if (i % 2 == 0) {
                float[] vertices = this.cpuVertices;
                vertices[(i * 4) + 3] = (float) (((double) vertices[(i * 4) + 3]) + 0.001d);
            }
        }
        for (int i = 0; i < 12; i++) {
            float[] vertices = this.cpuVertices;
            int vIndex = (i * 4) + 3;
            // Vertices 0 to 11 only stretch component 3 as 1.5v − 0.25, so 0 becomes −0.25 and 1
            // becomes 1.25.
            vertices[vIndex] = (vertices[vIndex] * 1.5f) - 0.25f;
        }
        this.texture = new TextureData(ResourceApplication.loadBitmap(this.url, GlUtils.getContext()));
    }

    @Override
    protected void applyUniforms() {
        GLES20.glDepthMask(false);
        GLES20.glEnable(2929);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.bgTexture);
        // Indices 0, 1 and 2 follow the order of uniformNames: sampler, model matrix,
        // view-projection matrix.
        int texUniform = this.uniformLocations[0];
        MatrixMath.setIdentity(this.matrix, 0);
        MatrixMath.translateInPlace(this.matrix, 0, GlState.eyePosition[0], GlState.eyePosition[1], GlState.eyePosition[2]);
        int modelUniform = this.uniformLocations[1];
        int vpUniform = this.uniformLocations[2];
        GLES20.glUniformMatrix4fv(modelUniform, 1, false, this.matrix, 0);
        GLES20.glUniformMatrix4fv(vpUniform, 1, false, GlState.viewProjMatrix, 0);
        GLES20.glUniform1i(texUniform, 0);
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

    @Override
    public void draw() {
        int compCount = this.stride / 4;
        GLES20.glUseProgram(this.program);
        applyUniforms();
        GLES20.glEnableVertexAttribArray(this.posAttrib);
        // A vbo of −1 means there is no GL buffer, so the attribute reads vertexBuffer rewound to
        // 0. Otherwise the VBO is read from offset 0 and unbound after the draw.
        if (this.vbo == -1) {
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.posAttrib, compCount, 5126, false, this.stride, this.vertexBuffer);
            // vertexCount × 4 divided by the 16-byte stride is vertexCount / 4, so 96 gives 24
            // vertices.
            GLES20.glDrawArrays(4, 0, (this.vertexCount * 4) / this.stride);
        } else {
            GLES20.glBindBuffer(34962, this.vbo);
            GlState.gl.glVertexAttribPointer(this.posAttrib, compCount, 5126, false, this.stride, 0);
            GLES20.glDrawArrays(4, 0, (this.vertexCount * 4) / this.stride);
            GLES20.glBindBuffer(34962, 0);
        }
        GLES20.glDisableVertexAttribArray(this.posAttrib);
        afterDraw();
    }
}
