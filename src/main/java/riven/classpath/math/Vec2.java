package riven.classpath.math;

/**
 * A 2D vector, also used as a point.
 * 
 */
public class Vec2 {
	public float x, y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vec2(Vec2 that) {
		this(that.x, that.y);
	}

	public Vec2 load(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vec2 load(Vec2 that) {
		return load(that.x, that.y);
	}

	public Vec2 mul(float factor) {
		x *= factor;
		y *= factor;
		return this;
	}

	public Vec2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public int hashCode() {
		// + 0.0f makes -0.0f hash as 0.0f, which it equals
		return Float.floatToIntBits(x + 0.0f) * 31 ^ Float.floatToIntBits(y + 0.0f);
	}

	public boolean equals(Object obj) {
		if (obj instanceof Vec2) {
			Vec2 that = (Vec2) obj;
			return x == that.x && y == that.y;
		}
		return false;
	}

	public String toString() {
		return "Vec2[" + x + ", " + y + "]";
	}
}
