package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

public class StreamsTest {

	private static String filterLines(String input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (LineCallbackOutputStream lines = new LineCallbackOutputStream(out) {
			@Override
			protected byte[] onLine(byte[] line) {
				String txt = Text.ascii(line);
				return txt.startsWith("#") ? null : Text.ascii(txt.toUpperCase());
			}
		}) {
			lines.write(Text.ascii(input));
		}
		return Text.ascii(out.toByteArray());
	}

	@Test
	public void lineCallbackCutsUnixWindowsAndMacLines() throws IOException {
		String expected = "A\r\nB\r\nC\r\n";
		assertEquals(expected, filterLines("a\n#drop\nb\nc"));
		assertEquals(expected, filterLines("a\r\n#drop\r\nb\r\nc"));
		assertEquals(expected, filterLines("a\r#drop\rb\rc"));
		assertEquals("A\r\n\r\nB\r\n", filterLines("a\n\nb\n"));
	}

	private static class CloseCounter extends ByteArrayOutputStream {
		int closed;

		@Override
		public void close() {
			closed++;
		}
	}

	@Test
	public void multiOutputWritesToAllAndWrappersForwardOrIgnoreClose() throws IOException {
		CloseCounter a = new CloseCounter(), b = new CloseCounter();
		OutputStream multi = new MultiOutputStream(false, a, new UncloseableOutputStream(b));
		multi.write(Text.ascii("hi"));
		multi.write('!');
		multi.close();
		assertEquals("hi!", a.toString());
		assertEquals("hi!", b.toString());
		assertEquals(1, a.closed);
		assertEquals(0, b.closed);

		boolean[] closed = new boolean[1];
		InputStream source = new ByteArrayInputStream(Text.ascii("xyz")) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		InputStream uncloseable = new UncloseableInputStream(source);
		assertEquals('x', uncloseable.read());
		uncloseable.close();
		assertFalse(closed[0]);
		InputStream wrapping = new WrappingInputStream(source);
		assertEquals("yz", Text.ascii(wrapping.readAllBytes()));
		wrapping.close();
		assertTrue(closed[0]);
	}

	@Test
	public void multiOutputThrowsUnlessIgnoringExceptions() throws IOException {
		OutputStream failing = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("broken");
			}
		};
		ByteArrayOutputStream good = new ByteArrayOutputStream();
		assertThrows(IOException.class, () -> new MultiOutputStream(false, failing, good).write('a'));
		new MultiOutputStream(true, failing, good).write('b');
		assertEquals("ab", good.toString());
	}
}
