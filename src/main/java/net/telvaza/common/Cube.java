package net.telvaza.common;

/**
 * A box in 3D integer space: the 3D twin of org.lwjgl.util.Rectangle
 */
public class Cube {

	public int x, y, z, w, h, d;

	public Cube(int x, int y, int z, int w, int h, int d) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		this.h = h;
		this.d = d;
	}

	/**
	 * Computes the intersection of this cube with another
	 * @param that
	 * @param dest the cube to fill, or null to create a new one
	 * @return dest
	 */
	public Cube intersection(Cube that, Cube dest) {
		int x1 = Math.max(x, that.x), x2 = Math.min(x + w, that.x + that.w);
		int y1 = Math.max(y, that.y), y2 = Math.min(y + h, that.y + that.h);
		int z1 = Math.max(z, that.z), z2 = Math.min(z + d, that.z + that.d);
		if (dest == null) {
			return new Cube(x1, y1, z1, x2 - x1, y2 - y1, z2 - z1);
		}
		dest.x = x1;
		dest.y = y1;
		dest.z = z1;
		dest.w = x2 - x1;
		dest.h = y2 - y1;
		dest.d = z2 - z1;
		return dest;
	}

	/**
	 * @return true if this cube holds no volume
	 */
	public boolean isEmpty() {
		return w <= 0 || h <= 0 || d <= 0;
	}

	/**
	 * @return true if the given box lies wholly inside this cube
	 */
	public boolean contains(int x, int y, int z, int w, int h, int d) {
		if (isEmpty() || w < 0 || h < 0 || d < 0) {
			return false;
		}
		return x >= this.x && y >= this.y && z >= this.z
			&& x + w <= this.x + this.w && y + h <= this.y + this.h && z + d <= this.z + this.d;
	}
}
