package riven.classpath.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import riven.classpath.EasyMath;

public class MathTest {

	@Test
	public void easyMathComparesInterpolatesAndClamps() {
		assertTrue(EasyMath.equals(1f, 1.0005f, 0.001f));
		assertFalse(EasyMath.equals(1f, 1.01f, 0.001f));
		assertTrue(EasyMath.isPowerOfTwo(64));
		assertFalse(EasyMath.isPowerOfTwo(65));
		assertEquals(128, EasyMath.ceilToPowerOfTwo(65));
		assertEquals(64, EasyMath.ceilToPowerOfTwo(64));
		assertEquals(12, EasyMath.ceilToMultipleOf(10, 4));
		assertTrue(EasyMath.isWithinRange(3, 4, 5));
		assertFalse(EasyMath.isWithinRange(3f, 4f, 4.9f));
		assertFalse(EasyMath.isWithinManhattanRange(Float.NaN, 0f, 1f));
		assertEquals(5f, EasyMath.hypot(3, 4));
		assertEquals(15f, EasyMath.lerp(10, 20, 0.5f));
		assertEquals(0.25f, EasyMath.invlerp(15L, 10L, 30L));
		assertEquals(50f, EasyMath.interpolate(5f, 0f, 10f, 0f, 100f));
		assertEquals(100f, EasyMath.cappedInterpolate(20L, 0L, 10L, 0f, 100f));
		Vec2 out = new Vec2(0, 0);
		EasyMath.interpolate(5L, 0L, 10L, new Vec2(0, 0), new Vec2(10, 20), out);
		assertEquals(new Vec2(5, 10), out);
		EasyMath.cappedInterpolate(-1L, 0L, 10L, new Vec2(1, 2), new Vec2(10, 20), out);
		assertEquals(new Vec2(1, 2), out);
		float[] values = { 2, 4, 6 };
		EasyMath.map(values, 0, 1);
		assertArrayEquals(new float[] { 0, 0.5f, 1 }, values);
		assertEquals(1f, EasyMath.clamp(3f));
		assertEquals(0, EasyMath.clamp(-3, 5));
		assertEquals(30, EasyMath.fetchClamped(7, new int[] { 10, 20, 30 }));
		assertThrows(IllegalStateException.class, () -> EasyMath.clampIndex(0, new int[0]));
	}

	@Test
	public void easyMathOldTakesTheRatioFirst() {
		assertEquals(15f, EasyMathOld.lerp(0.5f, 10, 20));
		assertEquals(0, EasyMathOld.widthInBits(0));
		assertEquals(3, EasyMathOld.widthInBits(5));
		assertEquals(32, EasyMathOld.widthInBits(-1));
		assertEquals(75f, EasyMathOld.cappedInterpolate(7.5f, 0f, 10f, 0f, 100f));
		Vec2 out = new Vec2(0, 0);
		EasyMathOld.cappedInterpolate(11L, 0L, 10L, new Vec2(1, 2), new Vec2(10, 20), out);
		assertEquals(new Vec2(10, 20), out);
		assertEquals(2, EasyMathOld.clamp(5, 0, 2));
		assertThrows(IllegalStateException.class, () -> EasyMathOld.setEqualityMargin(0));
	}

	@Test
	public void circlesAndRects() {
		Circle circle = new Circle(new Vec2(0, 0), 5);
		assertTrue(circle.isInside(new Vec2(3, 4)));
		assertFalse(circle.isInside(new Vec2(4, 4)));
		assertTrue(circle.intersects(new Circle(new Vec2(9, 0), 4)));
		assertFalse(circle.intersects(new Circle(new Vec2(9.1f, 0), 4)));
		assertTrue(circle.intersects(new Rect(4, -1, 2, 2)));
		assertFalse(circle.intersects(new Rect(4, 4, 2, 2)));
		assertEquals(new Circle(new Vec2(0, 0), 5), circle);

		Rect rect = new Rect(1, 2, 6, 8);
		assertEquals(new Circle(new Vec2(4, 6), 5), rect.getOuterCircle());
		assertEquals(new Circle(new Vec2(4, 6), 3), rect.getInnerCircle());
		assertTrue(rect.intersects(new Rect(6, 9, 5, 5)));
		assertFalse(rect.intersects(new Rect(7, 2, 1, 1)));
	}

	@Test
	public void linesIntersectAsLinesAndAsSegments() {
		Line diagonal = new Line(new Vec2(0, 0), new Vec2(4, 4));
		Line cross = new Line(new Vec2(0, 4), new Vec2(4, 0));
		assertEquals(new Vec2(2, 2), Line.intersection(diagonal, cross));
		assertEquals(new Vec2(2, 2), Line.intersection2(diagonal, cross));
		Line shortCross = new Line(new Vec2(0, 4), new Vec2(1, 3));
		assertEquals(new Vec2(2, 2), Line.intersection(diagonal, shortCross));
		assertNull(Line.intersection2(diagonal, shortCross));
		assertEquals((float) Math.sqrt(32), diagonal.length());
		assertTrue(diagonal.lineDistance(new Vec2(0, 1)) > 0);
		assertTrue(diagonal.lineDistance(new Vec2(1, 0)) < 0);

		Line copy = new Line(diagonal.a, diagonal.b, true);
		copy.extendTo(10);
		assertEquals(new Vec2(7, 7), copy.b);
		assertEquals(new Vec2(4, 4), diagonal.b);
	}

	@Test
	public void planeFromTriangleTellsTheSide() {
		Plane plane = Plane.fromTri(new Vec3(0, 0, 2), new Vec3(1, 0, 2), new Vec3(0, 1, 2));
		assertEquals(0f, plane.side(5, -3, 2), 1e-6f);
		assertEquals(1f, Math.abs(plane.side(0, 0, 3)), 1e-6f);
		assertEquals(-plane.side(0, 0, 3), plane.side(0, 0, 1), 1e-6f);
	}
}
