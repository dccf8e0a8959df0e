package net.telvaza.common;

import java.io.Serializable;
import java.util.Arrays;

import org.lwjgl.util.Rectangle;

public class ShortGrid implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	private final int width, height;
	private final short[] value;
	
	/**
	 * @param width
	 * @param height
	 */
	public ShortGrid(int width, int height) {
		this.width = width;
		this.height = height;
		value = new short[width * height];
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ShortGrid clone()  {
		ShortGrid ret = new ShortGrid(width, height);
		System.arraycopy(value, 0, ret.value, 0, value.length);
		return ret;
	}
	
	/**
	 * Copies this ShortGrid into dest at the nominated position.
	 * If the source grid does not intersect the destination grid, nothing happens.
	 * If the grids intersect partially then all values in dest are cleared before copy.
	 * If the grids intersect completely then no clearing is performed.
	 * @param x 
	 * @param y 
	 * @param dest 
	 */
	public ShortGrid copy(int x, int y, ShortGrid dest) {
		// Simple case; same size and position, a single arraycopy() will do the job
		if (dest.width == width && dest.height == height && x == 0 && y == 0) {
			System.arraycopy(value, 0, dest.value, 0, value.length);
			return dest;
		}

		// More complex situation; dest doesn't match this grid exactly in size or position

		// If there's no intersection then there's nothing to do
		Rectangle thisRect = new Rectangle(0, 0, getWidth(), getHeight());
		Rectangle destRect = new Rectangle(x, y, dest.getWidth(), dest.getHeight());
		
		Rectangle intersection = thisRect.intersection(destRect, null);
		if (intersection.isEmpty()) {
			return dest;
		}

		if (!thisRect.contains(x, y, dest.width, dest.height)) {
			// Not completely contained, so let's clear dest
			dest.clear();
		}

		// Get basic coordinates in source and dest space
		int srcPos = getIndex(intersection.getX(), intersection.getY());

		int dstX = intersection.getX() - x;
		int dstY = intersection.getY() - y;
		int dstPos = dest.getIndex(dstX, dstY);

		for (int iy = 0; iy < intersection.getHeight(); iy++) {
			System.arraycopy(value, srcPos, dest.value, dstPos, intersection.getWidth());
			srcPos += width;
			dstPos += dest.getWidth();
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
	private int getIndex(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		return x + (y * width);
	}

	/**
	 * @param x
	 * @param y
	 * @return boolean
	 */
	public boolean contains(int x, int y) {
		if (getIndex(x, y) != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get a short value at a coordinate on this grid
	 * @param x
	 * @param y
	 * @return short
	 */
	public short getValue(int x, int y) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return 0;
		}
		return value[idx];
	}
	
	/**
	 * Set a short value at a coordinate on this grid
	 * @param x
	 * @param y
	 * @param newValue
	 * @return the previous value that was contained at this coordinate, or 0 if the coordinate is outside the grid
	 */
	public short setValue(int x, int y, short newValue) {
		int idx = getIndex(x, y);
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
	
	public short[] asArray() {
		return value;
	}
}
