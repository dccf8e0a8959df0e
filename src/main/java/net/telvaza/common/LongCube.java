/*
 * Holds a width×height×depth block of longs in one flat array, indexed x + y*width +
 * z*width*height. Get and set check bounds and return 0 for coordinates outside the cube. copy
 * fills another cube with the window of this one that starts at (x,y,z), copying the overlap row
 * by row. asArray returns the backing array itself, so writes through it change the cube.
 */
package net.telvaza.common;

import java.util.Arrays;

public class LongCube implements Cloneable {
	private final int width;
	private final int height;
	private final int depth;
	private final long[] value;

	/**
	 * Create a new LongCube
	 */
	public LongCube(int width, int height, int depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.value = new long[width * height * depth];
	}

	@Override
	public LongCube clone() {
		LongCube ret = new LongCube(width, height, depth);
		System.arraycopy(value, 0, ret.value, 0, value.length);
		return ret;
	}

	public LongCube copy(int x, int y, int z, LongCube dest) {
		// When both cubes have the same size and the offset is zero, the whole array is copied in
		// one call.
		if (dest.width == width && dest.height == height && dest.depth == depth && x == 0 && y == 0 && z == 0) {
			System.arraycopy(value, 0, dest.value, 0, value.length);
			return dest;
		}

		Cube thisCube = new Cube(0, 0, 0, getWidth(), getHeight(), getDepth());
		Cube destCube = new Cube(x, y, z, dest.getWidth(), dest.getHeight(), dest.getDepth());
		Cube intersection = thisCube.intersection(destCube, null);
		if (intersection.isEmpty()) {
			return dest;
		}

		// If the window is not wholly inside this cube, dest is cleared first, so cells outside
		// the overlap end up 0 rather than keeping old values.
		if (!thisCube.contains(x, y, z, dest.width, dest.height, dest.depth)) {
			dest.clear();
		}

		int srcPos = getIndex(intersection.x, intersection.y, intersection.z);
		// After h rows, srcPos has moved h*width; adding width*(height-h) lands on the same row in
		// the next plane (width 4, height 5, h 2: 8 + 12 = 20, one plane).
		int srcPlaneSkip = width * (height - intersection.h);
		int dstX = intersection.x - x;
		int dstY = intersection.y - y;
		int dstZ = intersection.z - z;
		int dstPos = dest.getIndex(dstX, dstY, dstZ);
		int dstPlaneSkip = dest.getWidth() * (dest.getHeight() - intersection.h);

		for (int iz = 0; iz < intersection.d; iz ++) {
			for (int iy = 0; iy < intersection.h; iy ++) {
				System.arraycopy(value, srcPos, dest.value, dstPos, intersection.w);
				srcPos += width;
				dstPos += dest.getWidth();
			}
			srcPos += srcPlaneSkip;
			dstPos += dstPlaneSkip;
		}

		return dest;
	}

	public void clear() {
		Arrays.fill(value, 0L);
	}

	public void fill(long newValue) {
		Arrays.fill(value, newValue);
	}

	private int getIndex(int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth) {
			return -1;
		}
		// For example, width 4 and height 3 map (1,2,1) to 1 + 8 + 12 = 21.
		return x + y * width + z * width * height;
	}

	public boolean contains(int x, int y, int z) {
		if (getIndex(x, y, z) != -1) {
			return true;
		}
		return false;
	}

	public long getValue(int x, int y, int z) {
		int idx = getIndex(x, y, z);
		if (idx == -1) {
			return 0L;
		}
		return value[idx];
	}

	/**
	 * Returns the previous value, or 0 when out of range, which looks the same as a stored 0.
	 */
	public long setValue(int x, int y, int z, long newValue) {
		int idx = getIndex(x, y, z);
		if (idx == -1) {
			return 0L;
		}

		long ret = value[idx];
		value[idx] = newValue;
		return ret;
	}

	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	public final int getDepth() {
		return depth;
	}

	public long[] asArray() {
		return value;
	}

}
