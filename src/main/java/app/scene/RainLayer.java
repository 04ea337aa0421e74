/*
 * Draws rain as small decagons stamped at random spots on the water. load builds the ten rim
 * vertices once into a direct buffer. Each drawShadow call redraws that shape with fresh random
 * offsets, so the spots move on every call.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.w3c.dom.Element;

/**
 * Rain sprite that draws small ten-vertex triangle-fan rings at random
 * positions on the water.
 */
public class RainLayer extends BaseSprite {
    private int rainDrops = 3;

    public RainLayer(Element element) {
        this.drawOrigin = false;
        this.drawReflect = false;
        this.drawSolver = true;
        this.stride = 12;
        this.depthScale = 0.5f;
    }

    @Override
    protected void applyUniforms() {
    }

    @Override
    public void drawShadow() {
        // The drop count is rainAmount × 10, truncated: the default 0.5 gives 5, and any amount
        // below 0.1 gives none.
        this.rainDrops = (int) (GlState.rainAmount * 10.0f);
        GLES20.glUniform1f(ShaderUniforms.depthScaleLoc, this.depthScale);
        this.vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(this.posAttrib);
        GLES20.glVertexAttribPointer(this.posAttrib, 3, 5126, false, this.stride, this.vertexBuffer);
        for (int i = 0; i < this.rainDrops; i++) {
            MatrixMath.setIdentity(this.matrix, 0);
            // x and z are random in −9 up to (but not including) 9; y stays 0.
            MatrixMath.translateInPlace(this.matrix, 0, ((float) Math.random()) * 18.0f - 9.0f, 0.0f, ((float) Math.random()) * 18.0f - 9.0f);
            GLES20.glUniformMatrix4fv(ShaderUniforms.mvpUniformLoc, 1, false, this.matrix, 0);
            // A triangle fan over the ten rim points fills the decagon without a centre vertex.
            GLES20.glDrawArrays(6, 0, 10);
        }
        GLES20.glDisableVertexAttribArray(this.posAttrib);
        afterDraw();
    }

    @Override
    public void load(SharedPreferences prefs) {
        GlState.rainAmount = prefs.getFloat("prefs_rain", 0.5f);
        this.cpuVertices = new float[30];
        for (int i = 0; i < 10; i++) {
            // The angles step clockwise by 36°: vertex 0 sits at (0, 0.1, 0.05) and vertex 1 at
            // about (−0.029, 0.1, 0.040).
            double angle = ((-6.283185307179586d) * ((double) i)) / 10.0d;
            this.cpuVertices[i * 3] = ((float) Math.sin(angle)) * 0.05f;
            this.cpuVertices[(i * 3) + 1] = 0.1f;
            this.cpuVertices[(i * 3) + 2] = ((float) Math.cos(angle)) * 0.05f;
        }
        // The 120 bytes hold the 30 floats, in native byte order as GL reads them.
        ByteBuffer bb = ByteBuffer.allocateDirect(120);
        bb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = bb.asFloatBuffer();
        this.vertexBuffer.put(this.cpuVertices);
        this.vertexBuffer.position(0);
        this.vbo = -1;
        MatrixMath.setIdentity(this.matrix, 0);
    }
}
