/*
 * Resolves and reads files under one fixed directory, chosen by the operating system. Loading the
 * class fails at once if that directory is missing. getFile, which getFileAsUTF8 goes through,
 * refuses names that resolve to the directory itself or to anywhere outside it.
 */
package net.telvaza.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Used for accessing sensitivedata dir
 *
 */
public class SensitiveDataDir {

	static {
		// Throwing during static initialization makes any use of the class fail.
		if (!getSecureDirectory().isDirectory()) {
			throw new RuntimeException("Secure directory does not exist");
		}
	}

	/**
	 * @return the File of the secure directory
	 */
	private static File getSecureDirectory() {
		if (System.getProperty("os.name").contains("Windows")) {
			return new File("Z:\\");
		} else {
			return new File("/root/z/");
		}
	}

	/**
	 * Get a File for a filename
	 */
	public static File getFile(String relativePath) {
		try {
			File dir = getSecureDirectory();
			File file = new File(dir, relativePath);
			final String dirpath = dir.getCanonicalPath();
			final String filepath = file.getCanonicalPath();
			if (filepath.equals(dirpath)) {
				throw new IllegalStateException("can't access root directory itself: " + filepath);
			}
			// Canonical paths have .. and links resolved, so a name like ../other that lands
			// outside the directory is rejected.
			if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
				throw new IllegalStateException("can't access files outside of root: " + filepath);
			}
			return file;
		} catch (IOException ioe) {
			throw new IllegalStateException("Failed to get file " + relativePath + " from sensitive data dir", ioe);
		}
	}

	/**
	 * Read a file relative to the secure directory as trimmed UTF-8 text.
	 */
	public static String getFileAsUTF8(String relativePath) {
		try {
			Path path = getFile(relativePath).toPath();
			byte[] bytes = Files.readAllBytes(path);
			// trim removes leading and trailing whitespace, such as a final newline.
			return new String(bytes, "UTF-8").trim();
		} catch (IOException ioe) {
			throw new IllegalStateException("Failed to read " + relativePath + " from sensitive data dir", ioe);
		}
	}
}
