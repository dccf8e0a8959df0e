/*
 * Resolves paths relative to a fixed, OS-dependent directory and reads them as UTF-8 text,
 * refusing any path that canonicalizes to that directory itself or to anything outside it. The
 * static block only warns on stderr when the directory is missing, and later calls still go ahead.
 */
package riven.classpath;

import java.io.File;
import java.io.IOException;

public class SensitiveDataDir {

  static {
    if (!getSecureDirectory().isDirectory()) {
      System.err.println("Secure directory does not exist");
    }
  }

  private  static File getSecureDirectory() {
    // An os.name containing Windows selects the drive root; every other OS uses the Unix path.
    if (System.getProperty("os.name").contains("Windows")) {
      return new File("Z:\\");
    } else {
      return new File("/root/z/");
    }
  }

  public static File getFile(String relativePath) throws IOException {
    File dir = getSecureDirectory();
    File file = new File(dir, relativePath);
    // Canonical paths resolve '..' and symbolic links, so 'a/../../etc' becomes /root/etc on Unix,
    // which the element check below rejects.
    final String dirpath = dir.getCanonicalPath();
    final String filepath = file.getCanonicalPath();
    // An empty path or '.' canonicalizes to the directory itself and is refused here.
    if (filepath.equals(dirpath)) {
      throw new IllegalStateException("can't access root directory itself: " + filepath);
    }
    // compare path elements, so a sibling directory sharing the name prefix is rejected
    if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
      throw new IllegalStateException("can't access files outside of root: " + filepath);
    }
    return file;
  }

  public static String getFileAsUTF8(String relativePath) {
    try {
      // An IOException from getFile or from the read is rethrown unchecked.
      byte[] bytes = Streams.readFile(getFile(relativePath));
      return Text.utf8(bytes);
    } catch (IOException exc) {
      throw new IllegalStateException(exc);
    }
  }

}
