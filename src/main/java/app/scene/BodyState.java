package app.scene;

/**
 * A body's frame on the water plane: its ground position (posX, posY), the decaying push offset
 * drawn on top of it, the velocity ContactPair adds to, and radius, angles and scale.
 */
public class BodyState {
	public float posX;
	public float posY;
	public float offsetX;
	public float offsetY;
	public float velocityX;
	public float velocityY;
	public float radius;
	public float angle;
	public float yaw;
	public float scale = 1.0f;
}
