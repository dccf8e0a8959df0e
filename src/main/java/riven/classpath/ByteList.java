package riven.classpath;

import java.util.Arrays;

/**
 * A growable list of bytes.
 */
public class ByteList {
	
	private byte[] data = new byte[16];
	private int size;
	
	public void add(byte value) {
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = value;
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
	
	public byte[] toArray() {
		return Arrays.copyOf(data, size);
	}
	
	public void clear() {
		size = 0;
	}
}
