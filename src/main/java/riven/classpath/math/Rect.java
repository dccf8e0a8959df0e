package riven.classpath.math;

/**
 * A 2D rectangle. The origin of this rectangle is positioned at the top left.
 * 
 */
public class Rect {
    /**
     * Position.
     */
    public float x, y;

    /**
     * Dimension.
     */
    public float w, h;

    /**
     * Creates a new rectangle.
     * 
     */
    public Rect() {
    }

    /**
     * Creates a new rectangle.
     * 
     * @param x
     *            The x top-left position.
     * @param y
     *            The y top-left position.
     * @param w
     *            The width.
     * @param h
     *            The height.
     * 
     */
    public Rect(float x, float y, float w, float h) {
	this.x = x;
	this.y = y;
	this.w = w;
	this.h = h;
    }

    /**
     * Gets the outer circle of this rectangle.
     * 
     * @return The circle.
     */
    public Circle getOuterCircle() {
	return outerCircle(x, y, w, h);
    }

    /**
     * Gets the inner circle of this rectangle.
     * 
     * @return The circle.
     */
    public Circle getInnerCircle() {
	return innerCircle(x, y, w, h);
    }

    /**
     * Creates the outer circle for the given rectangle.
     * 
     * @param x
     *            The rectangle's x top-left position.
     * @param y
     *            The rectangle's y top-left position.
     * @param w
     *            The width.
     * @param h
     *            The height.
     * @return The circle.
     */
    public static Circle outerCircle(float x, float y, float w, float h) {
	return new Circle(new Vec2(w, h).mul(.5f).add(x, y), new Vec2(w, h).length() * .5f);
    }

    /**
     * Creates the inner circle for the given rectangle.
     * 
     * @param x
     *            The rectangle's x top-left position.
     * @param y
     *            The rectangle's y top-left position.
     * @param w
     *            The width.
     * @param h
     *            The height.
     * @return The circle.
     */
    public static Circle innerCircle(float x, float y, float w, float h) {
	float r = Math.min(w, h) * .5f;
	return new Circle(new Vec2(w, h).mul(.5f).add(x, y), r);
    }

    /**
     * Determines whether this rectangle intersects with another.
     * 
     * @param that
     *            The rectangle to intersect with.
     * @return True if the rectangles intersect, false otherwise.
     */
    public boolean intersects(Rect that) {
	float ax1 = x, ax2 = x + w, ay1 = y, ay2 = y + h;
	float bx1 = that.x, bx2 = that.x + that.w, by1 = that.y, by2 = that.y + that.h;
	if (ax1 < bx2 && ax2 > bx1 && ay1 < by2 && ay2 > by1) {
	    return true;
	}
	return false;
    }
}
