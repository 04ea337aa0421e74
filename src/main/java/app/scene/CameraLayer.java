package app.scene;

import android.content.SharedPreferences;

import org.w3c.dom.Element;

/**
 * Invisible sprite that moves the scene camera along a PathTracker and
 * updates the shared view and projection matrices.
 */
public class CameraLayer extends BaseSprite {
    private PathTracker cameraPath = new PathTracker();

    CameraLayer(Element element) {
        super(element);
        this.drawSolver = false;
    }

    @Override
    protected void applyUniforms() {
    }

    @Override
    public void load(SharedPreferences prefs) {
    }

    @Override
    protected void tick() {
        this.cameraPath.step();
        MatrixMath.setIdentity(this.matrix, 0);
        Vec3 readingDir = this.cameraPath.getHeadPosition();
        // Eye position, driven by the smoothed scroll and target x. With both 0 the eye is at (0,
        // 4.5, −14).
        GlState.eyePosition[0] = (-GlState.scrollOffset * 10.0f) + (GlState.lookTarget[0] * 0.25f);
        GlState.eyePosition[1] = (GlState.scrollOffset * 2.0f) + 4.5f;
        GlState.eyePosition[2] = -14.0f - (GlState.scrollOffset * 4.0f);
        // The look-at target eases toward the path head: x at 1% per tick, z at 10% per tick, y
        // fixed at 0.5.
        GlState.lookTarget[0] = (GlState.lookTarget[0] * 0.99f) + (readingDir.xValue * 0.01f);
        GlState.lookTarget[1] = 0.5f;
        float[] target = GlState.lookTarget;
        target[2] = (GlState.lookTarget[2] * 0.9f) + (readingDir.zValue * 0.1f);
        MatrixMath.setLookAtM(GlState.viewMatrix, 0,
            GlState.eyePosition[0], GlState.eyePosition[1], GlState.eyePosition[2],
            GlState.lookTarget[0], GlState.lookTarget[1], GlState.lookTarget[2],
            0.0f, 1.0f, 0.0f);
        // Combines the frustum from updateProjection with the look-at matrix, so updateProjection
        // must have run first. inverseViewProjMatrix gets the inverse.
        MatrixMath.multiplyMM(GlState.viewProjMatrix, 0, GlState.projectionMatrix, 0, GlState.viewMatrix, 0);
        MatrixMath.multiplyMM(GlState.reflectionViewProjMatrix, 0, GlState.reflectionProjectionMatrix, 0, GlState.viewMatrix, 0);
        MatrixMath.invertMatrix(GlState.inverseViewProjMatrix, 0, GlState.viewProjMatrix, 0);
        GlUtils.computeReflection(GlState.obliqueMatrix, false);
        GlUtils.computeReflection(GlState.mirroredObliqueMatrix, true);
    }

    /**
     * Nothing is drawn; this sprite only updates camera state in tick().
     */
    @Override
    public void draw() {
    }
}
