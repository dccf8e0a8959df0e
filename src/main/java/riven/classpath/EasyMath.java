/*
 * Static float and int helpers: tolerance equality, power-of-two and multiple rounding, range
 * tests, interpolation and clamping. Range tests compare squared values, so they never take a
 * square root. Interpolation is built from two steps: invlerp turns cur into a ratio within
 * min..max, and lerp maps that ratio into start..end. The capped variants return the nearer
 * endpoint when cur lies outside min..max.
 */
package riven.classpath;

import riven.classpath.math.Vec2;

public strictfp class EasyMath {
	public static final float FULL_CIRCLE = 6.2831855F;
	
	//Misc math
	public static final boolean equals(final float a, final float b, final float error) {
		// An exact match returns early, which also covers equal infinities, whose difference would
		// be NaN.
		if (a == b) return true;
		final float diff = a - b;
		// Comparing squares ignores the sign of both diff and error; e.g. a=1.0, b=1.05, error=0.1
		// gives 0.0025 < 0.01, so true.
		if ((diff * diff) < (error * error)) return true;
		return false;
	}
	public static boolean isPowerOfTwo(final int n) {
		// A single set bit makes the highest and lowest set bits equal; zero is excluded because
		// both would be 0.
		return n != 0 && Integer.highestOneBit(n) == Integer.lowestOneBit(n);
	}
	public static int ceilToPowerOfTwo(final int n) {
		final int h = Integer.highestOneBit(n), l = Integer.lowestOneBit(n);
		// e.g. n=12 (binary 1100) gives h=8 and l=4, which differ, so the result is 16; n=8
		// returns 8 unchanged.
		return h << (h == l ? 0 : 1);
	}
	public static int ceilToMultipleOf(final int n, final int factor) {
		// Adding factor-1 before the truncating division rounds up; e.g. n=10, factor=4 gives
		// 13/4=3, then 12.
		return ((n + (factor - 1)) / factor) * factor;
	}
	
	//Block distance
	public static boolean isWithinManhattanRange(final int x, final int y, final int maxDistance) {
		// Each axis is tested on its own, so the accepted region is a square of half-width
		// maxDistance; squaring drops the sign.
		if ((x * x) > (maxDistance * maxDistance)) return false;
		if ((y * y) > (maxDistance * maxDistance)) return false;

		return true;
	}
	public static boolean isWithinManhattanRange(final float x, final float y, final float maxDistance) {
		// negated so that NaN is out of range
		if (!((x * x) <= (maxDistance * maxDistance))) return false;
		if (!((y * y) <= (maxDistance * maxDistance))) return false;

		return true;
	}
	
	//Radial distance
	public static boolean isWithinRange(final int x, final int y, final int maxDistance) {
		// e.g. (3,4) with maxDistance 5 gives 25 <= 25, so it is in range and the boundary counts.
		if ((x * x) + (y * y) <= maxDistance * maxDistance)
			return true;
		return false;
	}
	public static boolean isWithinRange(final float x, final float y, final float maxDistance) {
		if ((x * x) + (y * y) <= maxDistance * maxDistance)
			return true;
		return false;
	}
	public static boolean isWithinRange(final double x, final double y, final double maxDistance) {
		if ((x * x) + (y * y) <= maxDistance * maxDistance)
			return true;
		return false;
	}
	public static float hypot(final int dx, final int dy) {
		return (float)Math.sqrt((dx * dx) + (dy * dy));
	}
	
	//Interpolation
	public static float lerp(final float a, final float b, final float ratio) {
		// ratio 0 gives a and 1 gives b; ratios outside 0..1 extrapolate.
		return a + (ratio * (b - a));
	}
	public static float invlerp(final float cur, final float min, final float max) {
		// e.g. cur=15, min=10, max=20 gives 0.5; when min equals max the float division yields NaN
		// or infinity.
		return (cur - min) / (max - min);
	}
	public static float invlerp(final long cur, final long min, final long max) {
		return (float)(cur - min) / (max - min);
	}
	public static float map(final float cur, final float min, final float max, final float start, final float end) {
		return lerp(start, end, invlerp(cur, min, max));
	}
	public static void map(final float[] values, final float start, final float end) {
		float min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		
		// The first pass finds the array's own range; the second rescales every element in place,
		// so the smallest becomes start and the largest becomes end.
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		
		for (int i = 0; i < values.length; i++)
			values[i] = lerp(start, end, invlerp(values[i], min, max));
	}
	public static float interpolate(final float cur, final float min, final float max, final float start, final float end) {
		return lerp(start, end, invlerp(cur, min, max));
	}
	public static float interpolate(final long cur, final long min, final long max, final float start, final float end) {
		return lerp(start, end, invlerp(cur, min, max));
	}
	public static void interpolate(final long cur, final long min, final long max, final Vec2 start, final Vec2 end, final Vec2 out) {
		// The ratio is computed once and shared by both components.
		final float ratio = invlerp(cur, min, max);
		out.load(lerp(start.x, end.x, ratio), lerp(start.y, end.y, ratio));
	}
	public static float cappedInterpolate(final float cur, final float min, final float max, final float start, final float end) {
		return (cur < min ? start : (cur > max ? end : interpolate(cur, min, max, start, end)));
	}
	public static float cappedInterpolate(final long cur, final long min, final long max, final float start, final float end) {
		return (cur < min ? start : (cur > max ? end : interpolate(cur, min, max, start, end)));
	}
	public static void cappedInterpolate(final long cur, final long min, final long max, final Vec2 start, final Vec2 end, final Vec2 out) {
		if (cur < min) out.load(start);
		else if (cur > max) out.load(end);
		else interpolate(cur, min, max, start, end, out);
	}
	
	//Clamping
	public static float clamp(final float value) {
		// Limits the value to the unit range 0..1.
		return value < 0 ? 0 : (value > 1 ? 1 : value);
	}
	public static float clamp(final float value, final float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}
	public static int clamp(final int value, final int max) {
		return value < 0 ? 0 : (value > max ? max : value);
	}
	public static int clamp(final int value, final int min, final int max) {
		return value < min ? min : (value > max ? max : value);
	}
	public static int clampIndex(int index, final int[] arr) {
		// An empty array has no valid index, so it throws instead of clamping to -1.
		if (arr.length == 0)
			throw new IllegalStateException();
		return clamp(index, 0, arr.length - 1);
	}
	public static int fetchClamped(int index, final int[] arr) {
		if (arr.length == 0)
			throw new IllegalStateException();
		index = clamp(index, 0, arr.length - 1);
		return arr[index];
	}
}
