package riven.classpath.math;

import riven.classpath.EasyMath;

/**
 * A simple circle.
 * 
 */
public class Circle {

    /**
     * The center of the circle.
     */
    public final Vec2 origin;

    /**
     * The radius.
     */
    public float radius;

    /**
     * Creates a new circle with given center and radius.
     * 
     * @param origin
     *            The center.
     * @param radius
     *            The radius.
     */
    public Circle(Vec2 origin, float radius) {
	this.origin = origin;
	this.radius = radius;
    }

    /**
     * Determines whether a given point lies inside the circle.
     * 
     * @param point
     *            The point to check.
     * @return True if the point is inside, false otherwise.
     */
    public boolean isInside(Vec2 point) {
	float dx = point.x - origin.x;
	float dy = point.y - origin.y;
	if (dx * dx + dy * dy <= radius * radius) {
	    return true;
	}
	return false;
    }

    /**
     * Determines whether this circle intersects with another.
     * 
     * @return True if it interects, false otherwise.
     */
    public boolean intersects(Circle that) {
	return intersects(that.origin.x, that.origin.y, that.radius);
    }

    /**
     * Determines whether this circle intersects with another.
     * 
     * @return True if it interects, false otherwise.
     */
    public boolean intersects(float originx, float originy, float radius) {
	float dx = originx - origin.x;
	float dy = originy - origin.y;
	float dd = radius + this.radius;
	if (dx * dx + dy * dy <= dd * dd) {
	    return true;
	}
	return false;
    }

    /**
     * Determines whether this circle intersects with a rectangle.
     * 
     * @return True if it interects, false otherwise.
     */
    public boolean intersects(Rect rect) {
	return intersects(rect.x, rect.y, rect.w, rect.h);
    }

    /**
     * Determines whether this circle intersects with a rectangle.
     * 
     * @return True if it interects, false otherwise.
     */
    public boolean intersects(float x, float y, float w, float h) {
	float dx = origin.x - EasyMath.clamp(origin.x, x, x + w);
	float dy = origin.y - EasyMath.clamp(origin.y, y, y + h);
	if (dx * dx + dy * dy < radius * radius) {
	    return true;
	}
	return false;
    }

    public int hashCode() {
	int hashCode = 0;
	hashCode ^= 13 * origin.hashCode();
	hashCode ^= 17 * Float.floatToRawIntBits(radius);
	return hashCode;
    }

    public boolean equals(Object obj) {
	if (obj != null && obj instanceof Circle) {
	    Circle that = (Circle) obj;
	    if (origin.equals(that.origin) && radius == that.radius) {
		return true;
	    }
	    return false;
	} else {
	    return false;// if not a Circle or is null
	}
    }

    public String toString() {
	return new StringBuilder(getClass().getSimpleName()).append("[").append(origin)
		.append(", ").append("radius=").append(radius).append("]").toString();
    }
}
