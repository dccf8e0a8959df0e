package riven.classpath.math;

/**
 * A 4D vector.
 * 
 */
public class Vec4 {
	public float x, y, z, w;
}
