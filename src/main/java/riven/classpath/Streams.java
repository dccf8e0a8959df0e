package riven.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * File and classpath resource reading helpers.
 */
public class Streams {
	
	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
	
	/**
	 * Reads a classpath resource as UTF-8 text.
	 */
	public static String loadResourceAsString(String path) {
		try (InputStream in = Streams.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null)
				throw new IllegalArgumentException("resource not found: " + path);
			return Text.utf8(in.readAllBytes());
		}
		catch (IOException exc) {
			throw new IllegalStateException(exc);
		}
	}
}
