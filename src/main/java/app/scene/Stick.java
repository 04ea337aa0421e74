package app.scene;

public class Stick {

	private Particle endA;
	private Particle endB;
	private float restLength;
	private float stiffness;
	Vec3 ptA = new Vec3();
	Vec3 ptB = new Vec3();
	Vec3 ptMid = new Vec3();

	/**
	 * The rest length is the distance between the ends at construction.
	 */
	Stick(Particle end1, Particle end2, float stiffness) {
		this.endA = end1;
		this.endB = end2;
		this.restLength = endA.position.distance(endB.position);
		this.stiffness = stiffness;
	}

	// Satisfy the constraint - the particles should be this far apart.
	void satisfy() {
		Vec3 x1 = endA.position;
		Vec3 x2 = endB.position;
		ptMid.set(x2).subtract(x1);
		// If both ends coincide the length is zero and there is no direction to divide by, so the
		// ends stay where they are.
		if (ptMid.length() == 0)
			return;
		ptMid = ptMid.divide(ptMid.length());
		ptMid.scale(restLength);
		ptA.zero().add(x1).add(x2).subtract(ptMid).scale(0.5f);
		ptB.zero().add(x1).add(x2).add(ptMid).scale(0.5f);
		// Each end moves by the fraction stiffness toward its target: 1 meets the rest length in
		// one call, 0.5 goes halfway.
		x1.add(ptA.subtract(x1).scale(stiffness));
		x2.add(ptB.subtract(x2).scale(stiffness));
	}
}
