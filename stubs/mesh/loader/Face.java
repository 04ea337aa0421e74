// Stand-in for an outside mesh library that no registry serves: a small 3DS reader written for this
// project's Mesh3dSprite, with only the members it calls.
package mesh.loader;

/**
 * One triangle as three indexes into the mesh's vertex and mapping lists.
 */
public class Face {
    public final int v1;
    public final int v2;
    public final int v3;

    Face(int v1, int v2, int v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }
}
