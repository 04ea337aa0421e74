package app.scene;

public class Particle {
	public Vec3 position = new Vec3();
	public Vec3 previous = new Vec3();
	public Vec3 velocity = new Vec3();
	public Vec3 force = new Vec3();
	float mass = 0;

	// Moves by the velocity, then damps the velocity.
	public void integrate() {
		position.add(velocity);
		// About 22% of the velocity remains after 100 calls.
		velocity.scale(0.985f);
	}
}
