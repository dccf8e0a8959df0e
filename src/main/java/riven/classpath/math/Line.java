package riven.classpath.math;

/**
 * <p>
 * A line is defined as a segment of a straight line which has a start and end
 * point.
 * 
 * @see Vec2
 */
public class Line {

	/**
	 * The starting point of the line
	 */
	public Vec2 a;

	/**
	 * The end point of the line
	 */
	public Vec2 b;

	public Line() {

	}

	public Line(Vec2 a, Vec2 b) {
		this(a, b, false);
	}

	/**
	 * 
	 * @param a
	 *            the first point of the line
	 * @param b
	 *            the last point of the line
	 * @param copy
	 *            wether to create copy of the points
	 */
	public Line(Vec2 a, Vec2 b, boolean copy) {
		if (copy) {
			this.a = new Vec2(a);
			this.b = new Vec2(b);
		} else {
			this.a = a;
			this.b = b;
		}
	}

	/**
	 * Sets {@code this} line, such that it starts at a and ends at b.
	 */
	public Line set(Vec2 a, Vec2 b) {
		this.a = a;
		this.b = b;
		return this;
	}

	/**
	 * <p>
	 * Sets the values of {@code this} line by copying the provided starting and
	 * ending values.
	 * </p>
	 * 
	 * @see #set(Vec2, Vec2)
	 */
	public Line load(Vec2 a, Vec2 b) {
		this.a.load(a);
		this.b.load(b);
		return this;
	}

	/**
	 * Extends the line by moving the ending cap {@code b}, so that the length
	 * of this line becomes {@code distance}. The new end coordinates are
	 * truncated to whole numbers.
	 */
	public Line extendTo(float distance) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float mul = distance / (float) Math.sqrt(dx * dx + dy * dy);
		b.x = (int) (a.x + dx * mul);
		b.y = (int) (a.y + dy * mul);
		return this;
	}

	/**
	 * 
	 * @return Returns the length of this line
	 */
	public float length() {
		return (float) Math.sqrt(length2());
	}

	/**
	 * 
	 * @return Returns the length of this line, without taking the square root.
	 *         Thus the returned length is the square length.
	 */
	public float length2() {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		return dx * dx + dy * dy;
	}

	/**
	 * Gets the intersection point of the two lines. The lines are interpreted
	 * as full lines, not as segments.
	 */
	public static Vec2 intersection(Line line1, Line line2) {
		float x1 = line1.a.x;
		float y1 = line1.a.y;
		float x2 = line1.b.x;
		float y2 = line1.b.y;
		float x3 = line2.a.x;
		float y3 = line2.a.y;
		float x4 = line2.b.x;
		float y4 = line2.b.y;

		float i1 = x1 * y2 - y1 * x2, i2 = x3 * y4 - y3 * x4;

		float a = i1 * (x3 - x4) - (x1 - x2) * i2;
		float b = i1 * (y3 - y4) - (y1 - y2) * i2;
		float determ = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

		float inv = 1f / determ;

		return new Vec2(a * inv, b * inv);
	}

	/**
	 * 
	 * @return the intersection in case the two segments intersect, or null
	 *         otherwise.
	 */
	public static Vec2 intersection2(Line line1, Line line2) {
		Vec2 intersection = intersection(line1, line2);
		boolean intersected = line1.isOnSegment(intersection) && line2.isOnSegment(intersection);
		return intersected ? intersection : null;
	}

	/**
	 * Checks whether the specified point lies within the circle spanned by
	 * this segment; meant for points already known to be on the line.
	 */
	public boolean isOnSegment(Vec2 intersectionPoint) {
		float ccx = (a.x + b.x) * 0.5f;
		float ccy = (a.y + b.y) * 0.5f;

		float dxL = (b.x - a.x) * 0.5f;
		float dyL = (b.y - a.y) * 0.5f;
		float boundingCircleRadiusSquare = dxL * dxL + dyL * dyL;

		float dxP = ccx - intersectionPoint.x;
		float dyP = ccy - intersectionPoint.y;
		float distanceToCenterSquare = dxP * dxP + dyP * dyP;

		if (distanceToCenterSquare <= boundingCircleRadiusSquare) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the two specified lines collide by comparing whether the
	 * intersection point lies on both lines as segments.
	 */
	public static boolean collides(Line line1, Line line2, Vec2 intersectionPoint) {
		if (line1.isOnSegment(intersectionPoint) && line2.isOnSegment(intersectionPoint)) {
			return true;
		}
		return false;
	}

	/**
	 * Calculates the signed cross product of this line's direction and the
	 * vector to the specified point; it is proportional to the point's
	 * distance from the line and its sign tells the side.
	 */
	public float lineDistance(Vec2 p) {
		return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
	}

	public int hashCode() {
		int hashCode = 0;
		hashCode ^= 13 * a.hashCode();
		hashCode ^= 17 * b.hashCode();
		return hashCode;
	}

	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Line) {
			Line that = (Line) obj;
			if (a.equals(that.a) && b.equals(that.b)) {
				return true;
			}
			return false;
		} else {
			return false;// if not a Line or is null
		}
	}

	public String toString() {
		return new StringBuilder("Line[").append(a).append(", ").append(b).append("]").toString();
	}
}
