/*
 * Six named kinds of scene object, with no data or behaviour attached.
 */
package app.scene;

enum BirdType {
	FreeObj, JoinedObj, FlyingBird, FloatingBird, DragonFly, Duck
}
