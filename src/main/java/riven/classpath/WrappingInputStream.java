/*
 * Forwards every InputStream call to a backing stream fixed at construction and adds no behaviour
 * of its own. Because the class is not final, a subclass can override single calls and leave the
 * others forwarded.
 */
package riven.classpath;

import java.io.IOException;
import java.io.InputStream;

public class WrappingInputStream extends InputStream {
	
	private final InputStream backing;
	public WrappingInputStream(InputStream backing) {
		// A null backing stream is rejected here, so none of the forwarding methods needs its own
		// null check.
		if (backing == null) throw new NullPointerException();
		this.backing = backing;
	}
	
	@Override public int read() throws IOException {
		return backing.read();
	}
	/**
	 * Forwarded as-is rather than through the three-argument read, so the backing stream's own
	 * overload runs.
	 */
	@Override public int read(byte[] b) throws IOException {
		return backing.read(b);
	}
	@Override public int read(byte[] b, int off, int len) throws IOException {
		return backing.read(b, off, len);
	}
	@Override public synchronized void mark(int readlimit) {
		backing.mark(readlimit);
	}
	@Override public boolean markSupported() {
		return backing.markSupported();
	}
	@Override public synchronized void reset() throws IOException {
		backing.reset();
	}
	@Override public long skip(long n) throws IOException {
		return backing.skip(n);
	}
	@Override public int available() throws IOException {
		return backing.available();
	}
	@Override public void close() throws IOException {
		backing.close();
	}
	
}
