package app.scene;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import org.w3c.dom.Element;

/**
 * The water surface: a quad on the plane y = 0 that samples the reflection texture SceneRenderer
 * leaves in GlState.reflectionTexture and the ripple heights FluidSimulation leaves in
 * GlState.rippleTexture.
 */
public class WaterEffect extends BaseSprite {
    String[] uniformNames = {"reflectTex", "rippleTex", "uMMatrix", "uVPMatrix", "uVPMatrixOblique"};

    WaterEffect(Element element) {
        super(element);
        this.fragmentShaderName = "water_f";
        this.vertexShaderName = "water_v";
        this.stride = 8;
        this.uniformNameList = uniformNames;
        // The surface is the mirror itself, so it is not drawn into its own reflection.
        this.drawReflect = false;
    }

    @Override
    public void load(SharedPreferences prefs) {
        // x and z of the water plane; the vertex shader puts them at height 0.
        this.cpuVertices = GlUtils.createGridVertices(-50.0f, -50.0f, 50.0f, 50.0f, 1, 1);
        MatrixMath.setIdentity(this.matrix, 0);
    }

    @Override
    protected void applyUniforms() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GlState.reflectionTexture);
        GLES20.glUniform1i(this.uniformLocations[0], 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GlState.rippleTexture);
        GLES20.glUniform1i(this.uniformLocations[1], 1);
        GLES20.glUniformMatrix4fv(this.uniformLocations[2], 1, false, this.matrix, 0);
        GLES20.glUniformMatrix4fv(this.uniformLocations[3], 1, false, GlState.viewProjMatrix, 0);
        GLES20.glUniformMatrix4fv(this.uniformLocations[4], 1, false, GlState.obliqueMatrix, 0);
    }

    @Override
    protected void afterDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
