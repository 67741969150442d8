/*
 * Stand-in for Processing's processing.core.PVector (the engine is not served for Android):
 * the vector maths that the sketch calls, done for real.
 */
package processing.core;

public class PVector {
	public float x, y, z;

	public PVector() {
	}

	public PVector(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PVector(float x, float y, float z) {
		this(x, y);
		this.z = z;
	}

	public PVector get() {
		return new PVector(x, y, z);
	}

	public void add(PVector v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void sub(PVector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void mult(float n) {
		x *= n;
		y *= n;
		z *= n;
	}

	public void div(float n) {
		x /= n;
		y /= n;
		z /= n;
	}

	public float mag() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public float dot(PVector v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public void normalize() {
		float m = mag();
		if (m != 0 && m != 1) {
			div(m);
		}
	}

	public void limit(float max) {
		if (mag() > max) {
			normalize();
			mult(max);
		}
	}

	public float heading() {
		return (float) Math.atan2(y, x);
	}

	public float heading2D() {
		return heading();
	}

	public void rotate(float theta) {
		float xt = x;
		x = xt * PApplet.cos(theta) - y * PApplet.sin(theta);
		y = xt * PApplet.sin(theta) + y * PApplet.cos(theta);
	}

	public static PVector add(PVector a, PVector b) {
		return new PVector(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static PVector sub(PVector a, PVector b) {
		return new PVector(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static PVector mult(PVector v, float n) {
		return new PVector(v.x * n, v.y * n, v.z * n);
	}

	public static float dist(PVector a, PVector b) {
		return sub(a, b).mag();
	}

	public static PVector fromAngle(float angle) {
		return new PVector(PApplet.cos(angle), PApplet.sin(angle));
	}

	public static PVector random2D() {
		return fromAngle((float) (Math.random() * Math.PI * 2));
	}
}
