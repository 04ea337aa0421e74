// Stand-in for an outside mesh library that no registry serves: a small 3DS reader written for this
// project's Mesh3dSprite, with only the members it calls.
package mesh.loader;

/**
 * One triangle mesh: vertex positions, mapping coordinates (one per vertex) and faces.
 */
public class Mesh {
    public static class Position {
        public final float x;
        public final float y;
        public final float z;

        Position(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class TexCoord {
        public final float u;
        public final float v;

        TexCoord(float u, float v) {
            this.u = u;
            this.v = v;
        }
    }

    Position[] positions = new Position[0];
    TexCoord[] texCoords = new TexCoord[0];
    Face[] faces = new Face[0];

    public Face[] faces() {
        return faces;
    }

    public int faceCount() {
        return faces.length;
    }

    public Position position(int index) {
        return positions[index];
    }

    public TexCoord[] texCoords() {
        return texCoords;
    }

    public TexCoord texCoord(int index) {
        return texCoords[index];
    }
}
