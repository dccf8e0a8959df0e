package net.telvaza.common;

import java.util.Arrays;

public class ShortCube implements Cloneable {
	
	private final int width, height, depth;
	private final short[] value;
	
	public ShortCube(int width, int height, int depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		value = new short[width * height * depth];
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ShortCube clone()  {
		ShortCube ret = new ShortCube(width, height, depth);
		System.arraycopy(value, 0, ret.value, 0, value.length);
		return ret;
	}
	
	public ShortCube copy(int x, int y, int z, ShortCube dest) {
		// Simple case; same size and position, a single arraycopy() will do the job
		if (dest.width == width && dest.height == height && dest.depth == depth && x == 0 && y == 0 && z == 0) {
			System.arraycopy(value, 0, dest.value, 0, value.length);
			return dest;
		}

		// More complex situation; dest doesn't match this grid exactly in size or position

		// If there's no intersection then there's nothing to do
		Cube thisCube = new Cube(0, 0, 0, getWidth(), getHeight(), getDepth());
		Cube destCube = new Cube(x, y, z, dest.getWidth(), dest.getHeight(), dest.getDepth());

		Cube intersection = thisCube.intersection(destCube, null);
		if (intersection.isEmpty()) {
			return dest;
		}

		if (!thisCube.contains(x, y, z, dest.width, dest.height, dest.depth)) {
			// Not completely contained, so let's clear dest
			dest.clear();
		}

		// Get basic coordinates in source and dest space
		int srcPos = getIndex(intersection.x, intersection.y, intersection.z);
		int srcPlaneSkip = width * (height - intersection.h);

		int dstX = intersection.x - x;
		int dstY = intersection.y - y;
		int dstZ = intersection.z - z;
		int dstPos = dest.getIndex(dstX, dstY, dstZ);
		int dstPlaneSkip = dest.getWidth() * (dest.getHeight() - intersection.h);

		for (int iz = 0; iz < intersection.d; iz++) {
			for (int iy = 0; iy < intersection.h; iy++) {
				System.arraycopy(value, srcPos, dest.value, dstPos, intersection.w);
				srcPos += width;
				dstPos += dest.getWidth();
			}

			srcPos += srcPlaneSkip;
			dstPos += dstPlaneSkip;
		}

		return dest;
	}
	
	/**
	 * Clears this grid
	 */
	public void clear() {
		Arrays.fill(value, (short) 0);
	}
	
	/**
	 * Fills this grid with the specified value
	 * @param newValue
	 */
	public void fill(short newValue) {
		Arrays.fill(value, newValue);
	}
	
	// Helper method
	private int getIndex(int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth) {
			return -1;
		}
		return x + (y * width) + (z * width * height);
	}

	/**
	 * @param x
	 * @param y
	 * @param z
	 * @return boolean
	 */
	public boolean contains(int x, int y, int z) {
		if (getIndex(x, y, z) != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get a short value at a coordinate on this grid
	 * @param x
	 * @param y
	 * @param z
	 * @return short
	 */
	public short getValue(int x, int y, int z) {
		int idx = getIndex(x, y, z);
		if (idx == -1) {
			return 0;
		}
		return value[idx];
	}
	
	/**
	 * Set a short value at a coordinate on this grid
	 * @param x
	 * @param y
	 * @param z
	 * @param newValue
	 * @return short the previous value that was contained at this coordinate, or 0 if the coordinate is outside the grid
	 */
	public short setValue(int x, int y, int z, short newValue) {
		int idx = getIndex(x, y, z);
		if (idx == -1) {
			return 0;
		}
		short ret = value[idx];
		value[idx] = newValue;
		return ret;
	}

	/**
	 * @return the width
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * @return the depth
	 */
	public final int getDepth() {
		return depth;
	}
	
	public short[] asArray() {
		return value;
	}
}
