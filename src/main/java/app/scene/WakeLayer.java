/*
 * Builds a flat arrow on the water for each active touch from its two world points, and draws the
 * arrows as blended triangles when touch ripples are on. tick rewrites the client-side vertex
 * buffer from GlState.touches and records the touch count. drawShadow draws that many arrows from
 * the same buffer, so tick must run before drawShadow for the count and data to match.
 */
package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.w3c.dom.Element;

/**
 * Draws touch trails on the water as arrow-shaped triangles,
 * nine vertices per recorded touch segment.
 */
public class WakeLayer extends BaseSprite {
    public WakeLayer(Element element) {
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
    protected void tick() {
        GlState.touchCount = GlState.touches.size();
        for (int i = 0; i < GlState.touches.size(); i++) {
            TouchRayCaster splineRef = (TouchRayCaster) GlState.touches.valueAt(i);
            float x0 = splineRef.worldPoints[0];
            float z0 = splineRef.worldPoints[1];
            float x1 = splineRef.worldPoints[2];
            float z1 = splineRef.worldPoints[3];
            // A touch that has not moved is given a length of 0.3 along x: (2, 3) to (2, 3)
            // becomes (2.15, 3) to (2, 3).
            if (x0 == x1 && z0 == z1) {
                x0 += 0.5f * 0.3f;
                x1 = x0 - (0.5f * 0.3f);
            }
            float dx = x1 - x0;
            float dz = z1 - z0;
            // The extra 0.01 keeps len at least 0.1, so the divisions below never divide by zero.
            float len = (float) Math.sqrt((dx * dx) + (dz * dz) + 0.01d);
            float wakeSpacing = 0.3f;
            float ndx = (dx * (0.5f * wakeSpacing)) / len;
            float ndz = (dz * (0.5f * wakeSpacing)) / len;
            float px = dx / len;
            float pz = dz / len;
            float wakeWidth = wakeSpacing / 2.0f;
            // The side offsets lie along (pz, −px) scaled by 0.15, which makes the arrow 0.3 wide.
            // For a segment of (1, 0), len is about 1.005 and the sides sit about 0.149 to either
            // side in z.
            float offX = pz * wakeWidth;
            float offZ = px * wakeWidth;
            float offX2 = pz * (wakeSpacing / 2.0f);
            float offZ2 = wakeWidth * px;
            float[] ring = this.cpuVertices;
            // The first six vertices form a rectangle from start to end as two triangles. The last
            // three form the head, whose tip lies 0.15 past the end point along the segment.
            ring[0] = x0 + offX;
            ring[1] = 0.1f;
            ring[2] = z0 - offZ2;
            ring[3] = x1 + offX;
            ring[4] = 0.1f;
            ring[5] = z1 - offZ2;
            ring[6] = x1 - offX2;
            ring[7] = 0.1f;
            ring[8] = z1 + offZ;
            ring[9] = x1 - offX2;
            ring[10] = 0.1f;
            ring[11] = z1 + offZ;
            ring[12] = x0 - offX2;
            ring[13] = 0.1f;
            ring[14] = z0 + offZ;
            ring[15] = x0 + offX2;
            ring[16] = 0.1f;
            ring[17] = z0 - offZ2;
            ring[18] = x1 + offX;
            ring[19] = 0.1f;
            ring[20] = z1 - offZ2;
            ring[21] = ndx + x1;
            ring[22] = 0.1f;
            ring[23] = ndz + z1;
            ring[24] = x1 - offX;
            ring[25] = 0.1f;
            ring[26] = z1 + offZ;
            // These are copied once per touch, so with no touches they keep their old values.
            GlState.groundPressX = GlState.groundTouchX;
            GlState.groundPressZ = GlState.groundTouchZ;
            // Each touch takes 27 floats and the buffer holds 270, so there is room for touches 0
            // to 9.
            this.vertexBuffer.position(i * 27);
            this.vertexBuffer.put(this.cpuVertices);
        }
        this.vertexBuffer.position(0);
    }

    @Override
    protected void uploadBuffers() {
    }

    @Override
    public void drawShadow() {
        if (GlState.touchRipples) {
            // Nine vertices per touch, using the count recorded in the last tick.
            int vertsPerSpline = GlState.touchCount * 9;
            GLES20.glUniform1f(ShaderUniforms.depthScaleLoc, this.depthScale);
            GLES20.glUniformMatrix4fv(ShaderUniforms.mvpUniformLoc, 1, false, this.matrix, 0);
            this.vertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(this.posAttrib);
            GLES20.glVertexAttribPointer(this.posAttrib, 3, 5126, false, this.stride, this.vertexBuffer);
            GLES20.glEnable(3042);
            GLES20.glDrawArrays(4, 0, vertsPerSpline);
            GLES20.glDisableVertexAttribArray(this.posAttrib);
            GLES20.glDisable(3042);
            afterDraw();
        }
    }

    @Override
    public void load(SharedPreferences prefs) {
        GlState.touchRipples = prefs.getBoolean("prefs_touch", true);
        this.cpuVertices = new float[27];
        // 27 floats × 4 bytes × 10 touches, in native byte order for GL.
        ByteBuffer bb = ByteBuffer.allocateDirect(27 * 4 * 10);
        bb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = bb.asFloatBuffer();
        this.vertexBuffer.put(this.cpuVertices);
        this.vertexBuffer.position(0);
        this.vbo = -1;
        MatrixMath.setIdentity(this.matrix, 0);
    }
}
