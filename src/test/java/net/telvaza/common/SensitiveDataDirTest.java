package net.telvaza.common;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class SensitiveDataDirTest {

	@Test
	public void readsTrimmedFilesBelowTheSecureDirectoryOnly() throws Exception {
		File dir = new File("/root/z/");
		assumeTrue(dir.isDirectory() || dir.mkdirs(), "can't create " + dir);
		File secret = new File(dir, "telvaza-test.txt");
		Files.writeString(secret.toPath(), "  key\n");
		try {
			assertEquals("key", SensitiveDataDir.getFileAsUTF8("telvaza-test.txt"));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFile(""));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFile("../zz/secret"));
			assertThrows(IllegalStateException.class, () -> SensitiveDataDir.getFileAsUTF8("../z/../../etc/hostname"));
		}
		finally {
			secret.delete();
		}
	}
}
