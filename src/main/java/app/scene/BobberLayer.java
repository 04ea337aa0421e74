/*
 * Moves and orients a mesh along a PathTracker on each tick. The head position places the mesh and
 * the tail vector sets its heading and tilt. The placement offsets are overwritten from the head
 * on every tick before the base tick runs. load picks the mesh and texture names from the
 * "prefs_object" setting and then calls the base load.
 */
package app.scene;

import android.content.SharedPreferences;

import org.w3c.dom.Element;

/**
 * Floating object that follows a PathTracker over the water and is rotated
 * along the tracker's direction. The mesh is chosen by the "prefs_object" setting.
 */
public class BobberLayer extends Mesh3dSprite {
    private PathTracker tracker = new PathTracker();
    private float smoothedAngle = 0.0f;

    BobberLayer(Element element) {
        super(element);
        this.followStrength = 1.0f;
        this.paused = true;
        this.meshFile = "bobber1_3ds";
        this.textureFile = "bobber1";
        this.textureKey = "#texture#" + this.textureFile;
        this.wave = 1.0f;
        this.drawSolver = true;
        this.depthScale = 0.125f;
    }

    @Override
    protected void tick() {
        this.tracker.step();
        MatrixMath.setIdentity(this.matrix, 0);
        Vec3 position = this.tracker.getHeadPosition();
        Vec3 velocity = this.tracker.getTail();
        this.placement.offsetX = position.xValue;
        // The head's z is stored in offsetY, which the translation adds to posY as the world z.
        // The height is the head's y raised by 0.4.
        this.placement.offsetY = position.zValue;
        MatrixMath.translateInPlace(this.matrix, 0,
            this.placement.posX + this.placement.offsetX,
            position.yValue + 0.4f,
            this.placement.posY + this.placement.offsetY);
        // The heading in degrees comes from atan2(x, z); a tail of (1, 0, 0) gives 90.
        float yawDegrees = ((float) Math.atan2((double) velocity.xValue, (double) velocity.zValue)) * 180.0f / 3.1415927f;
        MatrixMath.rotateAxis(this.matrix, 0, yawDegrees, 0.0f, 1.0f, 0.0f);
        // Low-pass toward −yaw at 0.5% per tick, then wrapped to within 180° of −yaw, so crossing
        // the ±180° seam turns the short way.
        this.smoothedAngle = (this.smoothedAngle * 0.995f) + (-yawDegrees * 0.005f);
        if (-yawDegrees - this.smoothedAngle > 180.0f) {
            this.smoothedAngle += 360.0f;
        }
        if (-yawDegrees - this.smoothedAngle < -180.0f) {
            this.smoothedAngle -= 360.0f;
        }
        // The tilt about x comes from the tail's y component. Math.acos returns NaN when yValue is
        // outside −1 to 1.
        float bobAngle = ((float) Math.acos((double) velocity.yValue)) * 180.0f / 3.1415927f;
        MatrixMath.rotateAxis(this.matrix, 0, bobAngle, 1.0f, 0.0f, 0.0f);
        // Once smoothedAngle has settled at −yaw, this rotation is 0 and only the first yaw is
        // left.
        MatrixMath.rotateAxis(this.matrix, 0, -yawDegrees - this.smoothedAngle, 0.0f, 1.0f, 0.0f);
        super.tick();
    }

    @Override
    public void load(SharedPreferences prefs) {
        // With no stored value the name is "bobber1", which gives mesh "bobber1_3ds" and texture
        // "bobber1".
        String object = prefs.getString("prefs_object", "bobber1");
        this.meshFile = object + "_3ds";
        this.textureFile = object;
        super.load(prefs);
    }
}
