package riven.classpath.math;

/**
 * Utility class for often needed math expressions.
 * 
 */
public class EasyMathOld {
    public static float FULL_CIRCLE = (float) (2f * Math.PI);

    
    /**
     * Each thread keeps its own margin, defaulting to 0.001. setEqualityMargin changes it only for
     * the calling thread.
     */
    static final ThreadLocal<Float> EQUALITY_MARGIN = new ThreadLocal<Float>(){
	
	@Override
	protected Float initialValue() {
	    return 0.001f;
	}
    };

    public static void setEqualityMargin(float f){
	// Rejects zero and negative margins.
	if(f<=0)
	    throw new IllegalStateException();
	EQUALITY_MARGIN.set(f);
    }
    
    /**
     * Returns true if a and b are within the given error of each other.
     */
    public static final boolean equals(float a, float b, float error) {
	// Catches equal infinities, whose difference would be NaN and fail the test below.
	if (a == b)
	    return true;
	float diff = a - b;
	// Comparing squares ignores the sign of the difference, and the test is strict. For a = 1.0, b
	// = 1.0005, error = 0.001: 0.00000025 < 0.000001, so they are equal.
	if (diff * diff < error * error)
	    return true;
	return false;
    }

    /**
     * Returns the width in bits of the given number.
     * @param n
     *            number to check
     * @return width in bits, returns 0 if n = 0, 32 if n<0
     */
    public static int widthInBits(int n) {
        if (n == 0)
            return 0;
        if (n < 0)
            return 32;

        // Starts at bit 30 because n is positive here, so it is at most 2^31 - 1, and 1 << 31
        // would be negative. For n = 5, 5 >= 4 at i = 2, giving 3.
        for (int i = 30; i >= 0; i--) {
            if (n >= (1 << i)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Returns linear interpolation for a given value between the starting and
     * final value of a range.
     */
    public static float lerp(float ratio, float start, float end) {
        // A ratio outside 0..1 extrapolates. Ratio 0.25 between 10 and 20 gives 12.5.
        return start + ratio * (end - start);
    }

    /**
     * Returns a value between 0 and 1 for the given value of a range.
     */
    public static float invlerp(float val, float start, float end) {
        // The result is in 0..1 only when val lies in the range. For val 15, start 10, end 20 it
        // is 0.5. If end equals start, it is Infinity or NaN.
        return (val - start) / (end - start);
    }

    /**
     * Returns a value between 0 and 1 for the given value of a range.
     */
    public static float invlerp(long val, long start, long end) {
        // Subtracts in long before converting, so large values such as timestamps keep their
        // precision. If end equals start, float division gives Infinity or NaN rather than
        // throwing.
        return (val - start) / (float) (end - start);
    }

    /**
     * Given a value and a range, interpolates the given value between
     * {@code start} and {@code end}.
     */
    public static float interpolate(float currentValue, float rangeMin, float rangeMax,
            float start, float end) {
        final float ratio = invlerp(currentValue, rangeMin, rangeMax);
        return lerp(ratio, start, end);
    }

    /**
     * Given a value and a range, interpolates the given value between
     * {@code start} and {@code end}.
     */
    public static float interpolate(long currentValue, long rangeMin, long rangeMax, float start,
            float end) {
        final float ratio = invlerp(currentValue, rangeMin, rangeMax);
        return lerp(ratio, start, end);
    }

    /**
     * Given a value and a range, interpolates the given value between
     * {@code start} and {@code end}.
     */
    public static void interpolate(long currentValue, long rangeMin, long rangeMax, Vec2 start,
            Vec2 end, Vec2 out) {
        final float ratio = invlerp(currentValue, rangeMin, rangeMax);
        out.load(lerp(ratio, start.x, end.x), lerp(ratio, start.y, end.y));
    }

    /**
     * Effectively the same as
     * {@link #interpolate(long, long, long, float, float)}, but the returned
     * value is bound to the expected range, such that for values smaller than
     * the left range value the {@code start} is returned, while for values
     * bigger than the right range value the {@code end} value is returned.
     */
    public static float cappedInterpolate(float currentValue, float rangeMin, float rangeMax,
            float start, float end) {
        // Values exactly at rangeMin or rangeMax are still interpolated. With rangeMin equal to
        // rangeMax, this gives NaN.
        return currentValue < rangeMin ? start : (currentValue > rangeMax ? end : EasyMathOld
                .interpolate(currentValue, rangeMin, rangeMax, start, end));
    }

    /**
     * Effectively the same as
     * {@link #interpolate(long, long, long, float, float)}, but the returned
     * value is bound to the expected range, such that for values smaller than
     * the left range value the {@code start} is returned, while for values
     * bigger than the right range value the {@code end} value is returned.
     */
    public static float cappedInterpolate(long currentValue, long rangeMin, long rangeMax,
            float start, float end) {
        return currentValue < rangeMin ? start : (currentValue > rangeMax ? end : EasyMathOld
                .interpolate(currentValue, rangeMin, rangeMax, start, end));
    }

    /**
     * Effectively the same as
     * {@link #interpolate(long, long, long, Vec2, Vec2, Vec2)}, but the returned
     * value is bound to the expected range, such that for values smaller than
     * the left range value the {@code start} is returned, while for values
     * bigger than the right range value the {@code end} value is returned.
     */
    public static void cappedInterpolate(long currentValue, long rangeMin, long rangeMax,
            Vec2 start, Vec2 end, Vec2 out) {
        if (currentValue < rangeMin)
            out.load(start);
        else if (currentValue > rangeMax)
            out.load(end);
        else
            interpolate(currentValue, rangeMin, rangeMax, start, end, out);

    }

    /**
     * Clamps the given float value to the range [0.0f - 1.0f].
     * 
     * @param fl
     *            float value to clamp
     * @return float value, clamped to [0.0f - 1.0f]
     */
    public static float clamp(final float fl) {
        // NaN fails both comparisons and is returned unchanged.
        return fl < 0.0f ? 0f : fl > 1.0f ? 1.0f : fl;
    }

    /**
     * Clamps the given float value to the range [min - max].
     * 
     * @param fl
     *            value to clamp
     * @param min
     *            lower bound
     * @param max
     *            upper bound
     * @return value, clamped to [min - max]
     */
    public static float clamp(final float fl, final float min, final float max) {
        // Expects min <= max.
        return fl < min ? min : fl > max ? max : fl;
    }

    /**
     * Clamps the given int to the given range.
     * 
     * @param i
     *            value to clamp
     * @param min
     *            lower bound
     * @param max
     *            upper bound
     * @return value, clamped to [min - max]
     */
    public static int clamp(final int i, final int min, final int max) {
        return i < min ? min : i > max ? max : i;
    }

}
