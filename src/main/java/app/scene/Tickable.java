/*
 * Empty interface with no methods to implement.
 */
package app.scene;

public interface Tickable {
}
