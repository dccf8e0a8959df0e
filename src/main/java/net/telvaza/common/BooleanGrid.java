package net.telvaza.common;

/**
 * A grid of booleans, packed as bits into an int[]
 */
public class BooleanGrid {

	private final int width, height;
	private final int[] value;

	public BooleanGrid(int width, int height) {
		this.width = width;
		this.height = height;
		value = new int[(width * height + 31) >>> 5];
	}

	/**
	 * @param packed the bits, as returned by {@link #asArray()}
	 * @param width
	 */
	public BooleanGrid(int[] packed, int width) {
		this.width = width;
		this.height = width == 0 ? 0 : (packed.length << 5) / width;
		value = packed;
	}

	// Helper method
	private int getIndex(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		return x + (y * width);
	}

	/**
	 * @return the value at a coordinate, or false if the coordinate is outside the grid
	 */
	public boolean getValue(int x, int y) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return false;
		}
		return (value[idx >>> 5] & (1 << idx)) != 0;
	}

	/**
	 * Sets the value at a coordinate to true; nothing happens outside the grid
	 */
	public void set(int x, int y) {
		int idx = getIndex(x, y);
		if (idx != -1) {
			value[idx >>> 5] |= 1 << idx;
		}
	}

	public int[] asArray() {
		return value;
	}
}
