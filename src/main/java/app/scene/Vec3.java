package app.scene;

/**
 * Mutable 3D vector. The instance methods change this vector and return it, so calls chain.
 */
public class Vec3 {
	public float xValue;
	public float yValue;
	public float zValue;

	public Vec3 set(Vec3 other) {
		xValue = other.xValue;
		yValue = other.yValue;
		zValue = other.zValue;
		return this;
	}

	public Vec3 zero() {
		xValue = 0;
		yValue = 0;
		zValue = 0;
		return this;
	}

	public Vec3 translate(float x, float y, float z) {
		xValue += x;
		yValue += y;
		zValue += z;
		return this;
	}

	public Vec3 add(Vec3 other) {
		return translate(other.xValue, other.yValue, other.zValue);
	}

	public Vec3 subtract(Vec3 other) {
		return translate(-other.xValue, -other.yValue, -other.zValue);
	}

	public Vec3 scale(float factor) {
		xValue *= factor;
		yValue *= factor;
		zValue *= factor;
		return this;
	}

	public Vec3 divide(float divisor) {
		return scale(1.0f / divisor);
	}

	public float length() {
		return (float) Math.sqrt(xValue * xValue + yValue * yValue + zValue * zValue);
	}

	public float distance(Vec3 other) {
		float dx = xValue - other.xValue;
		float dy = yValue - other.yValue;
		float dz = zValue - other.zValue;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public Vec3 normalize() {
		return divide(length());
	}

	// Scales the three floats at vec[ofs..ofs+2] to unit length.
	public static void normalizeAt(float[] vec, int ofs) {
		float len = (float) Math.sqrt(vec[ofs] * vec[ofs] + vec[ofs + 1] * vec[ofs + 1]
				+ vec[ofs + 2] * vec[ofs + 2]);
		vec[ofs] /= len;
		vec[ofs + 1] /= len;
		vec[ofs + 2] /= len;
	}

	// vec[out..out+2] = vec[a..a+2] x vec[b..b+2]; out may not overlap a or b.
	public static void cross(float[] vec, int out, int a, int b) {
		vec[out] = vec[a + 1] * vec[b + 2] - vec[a + 2] * vec[b + 1];
		vec[out + 1] = vec[a + 2] * vec[b] - vec[a] * vec[b + 2];
		vec[out + 2] = vec[a] * vec[b + 1] - vec[a + 1] * vec[b];
	}
}
