package app.scene;

/**
 * Attribute and uniform locations of the ripple-source program (GlState.rippleSourceProgram),
 * set by FluidSimulation.update.
 */
public class ShaderUniforms {
    public static int posAttribLoc;
    public static int projUniformLoc;
    public static int mvpUniformLoc;
    public static int depthScaleLoc;
}
