/*
 * Turns Serializable objects into Java serialization bytes, either plain or gzip-compressed. Each
 * method remembers, per runtime class, the largest output it has produced and uses that as the
 * starting buffer capacity for the next object of the class. A class seen for the first time
 * starts at 256 bytes. A null input returns null.
 */
package net.telvaza.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Object serializer
 *
 */
public final class Serializer {

	private static final int DEFAULT_SIZE = 256;

	/**
	 * Shared by all callers. An entry never shrinks, because each update stores the larger of the
	 * old hint and the new length.
	 */
	private static Map<Class<?>, Integer> size = new HashMap<>();
	private static Map<Class<?>, Integer> compressedSize = new HashMap<>();

	private Serializer() {
	}

	public static <T extends Serializable> byte[] serialize(T src) throws IOException {
		if (src == null) return null;
		Integer currentSize = size.get(src.getClass());
		int size;
		if (currentSize == null) {
			size = DEFAULT_SIZE;
		} else {
			size = currentSize;
		}

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(size)) {
			try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				oos.writeObject(src);
				// Flushing pushes the object stream's buffered data into baos before its bytes are
				// taken.
				oos.flush();
				byte[] bytes = baos.toByteArray();
				// E.g. a hint of 256 and 300 bytes of output store 300; a later 120-byte result
				// keeps 300.
				size = Math.max(size, bytes.length);
				Serializer.size.put(src.getClass(), size);
				return bytes;
			}
		}
	}

	public static <T extends Serializable> byte[] serializeAndCompress(T src) throws IOException {
		if (src == null) return null;
		Integer currentSize = compressedSize.get(src.getClass());
		int size;
		if (currentSize == null) {
			size = DEFAULT_SIZE;
		} else {
			size = currentSize;
		}

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(size)) {
			try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {
				try (ObjectOutputStream oos = new ObjectOutputStream(gos)) {
					oos.writeObject(src);
					oos.flush();
					// finish writes the remaining compressed data and the gzip trailer, so the
					// bytes taken next form a complete gzip stream.
					gos.finish();
					byte[] compressed = baos.toByteArray();
					size = Math.max(size, compressed.length);
					compressedSize.put(src.getClass(), size);
					return compressed;
				}
			}
		}
	}

}
