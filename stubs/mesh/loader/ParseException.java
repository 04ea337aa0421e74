// Stand-in for an outside mesh library that no registry serves: a small 3DS reader written for this
// project's Mesh3dSprite, with only the members it calls.
package mesh.loader;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
