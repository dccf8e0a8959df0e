package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class SensitiveDataDirTest {

	@Test
	public void readsFilesBelowTheSecureDirectoryOnly() throws Exception {
		File dir = new File("/root/z/");
		assumeTrue(dir.isDirectory() || dir.mkdirs(), "can't create " + dir);
		File secret = new File(dir, "riven-test.txt");
		Files.writeString(secret.toPath(), "s\u00e9cret\n");
		try {
			assertEquals("s\u00e9cret\n", SensitiveDataDir.getFileAsUTF8("riven-test.txt"));
			assertEquals(secret.getCanonicalFile(), SensitiveDataDir.getFile("sub/../riven-test.txt").getCanonicalFile());
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFile("."));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFile("../etc/passwd"));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFile("../zz/secret"));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFileAsUTF8("missing.txt"));
		}
		finally {
			secret.delete();
		}
	}
}
