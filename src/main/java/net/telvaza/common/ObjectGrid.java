/*
 * Holds a width×height grid of object references in one flat array, indexed x + y*width. Get and
 * set return null outside the grid. copy fills another grid with the window of this one that
 * starts at (x,y), using lwjgl Rectangle intersection to find the rows to copy. clone and copy
 * copy references only, so both grids share the same elements.
 */
package net.telvaza.common;

import java.io.Serializable;
import java.util.Arrays;

import org.lwjgl.util.Rectangle;

public class ObjectGrid<T> implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;
	private final Object[] value;

	/**
	 * Create a new ObjectGrid
	 */
	public ObjectGrid(int width, int height) {
		this.width = width;
		this.height = height;
		this.value = new Object[width * height];
	}

	@SuppressWarnings("unchecked")
	@Override
	public ObjectGrid<T> clone() {
		ObjectGrid<T> ret = new ObjectGrid<>(width, height);
		System.arraycopy(value, 0, ret.value, 0, value.length);
		return ret;
	}

	public ObjectGrid<T> copy(int x, int y, ObjectGrid<T> dest) {
		// Equal sizes with a zero offset copy the whole array in one call.
		if (dest.width == width && dest.height == height && x == 0 && y == 0) {
			System.arraycopy(value, 0, dest.value, 0, value.length);
			return dest;
		}

		Rectangle thisRect = new Rectangle(0, 0, getWidth(), getHeight());
		Rectangle destRect = new Rectangle(x, y, dest.getWidth(), dest.getHeight());
		Rectangle intersection = thisRect.intersection(destRect, null);
		if (intersection.isEmpty()) {
			return dest;
		}

		// A window that reaches past this grid gets dest cleared first, so cells outside the
		// overlap become null.
		if (!thisRect.contains(x, y, dest.width, dest.height)) {
			dest.clear();
		}

		int srcPos = getIndex(intersection.getX(), intersection.getY());
		int dstX = intersection.getX() - x;
		int dstY = intersection.getY() - y;
		int dstPos = dest.getIndex(dstX, dstY);

		// Each pass copies one overlap row and then steps both positions by their own grid width.
		for (int iy = 0; iy < intersection.getHeight(); iy ++) {
			System.arraycopy(value, srcPos, dest.value, dstPos, intersection.getWidth());
			srcPos += width;
			dstPos += dest.getWidth();
		}

		return dest;
	}

	public void clear() {
		Arrays.fill(value, null);
	}

	public void fill(T newValue) {
		Arrays.fill(value, newValue);
	}

	private int getIndex(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		// For example, width 5 maps (2,3) to 2 + 15 = 17.
		return x + y * width;
	}

	public boolean contains(int x, int y) {
		if (getIndex(x, y) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * A null result means either an empty cell or coordinates outside the grid.
	 */
	@SuppressWarnings("unchecked")
	public T getValue(int x, int y) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return null;
		}
		return (T) value[idx];
	}

	@SuppressWarnings("unchecked")
	public T setValue(int x, int y, T newValue) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return null;
		}

		T ret = (T) value[idx];
		value[idx] = newValue;
		return ret;
	}

	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}

	public Object[] asArray() {
		return value;
	}

}
