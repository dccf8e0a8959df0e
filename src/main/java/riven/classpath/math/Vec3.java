package riven.classpath.math;

/**
 * A 3D vector, also used as a point.
 * 
 */
public class Vec3 {
	public float x, y, z;

	public Vec3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3(Vec3 that) {
		this(that.x, that.y, that.z);
	}

	public Vec3 sub(Vec3 that) {
		x -= that.x;
		y -= that.y;
		z -= that.z;
		return this;
	}
}
