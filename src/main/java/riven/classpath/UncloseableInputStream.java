/*
 * Wraps an InputStream so callers can read, skip, mark and reset through it while close() does
 * nothing. Each other overridden method forwards straight to the wrapped stream and returns its
 * result.
 */
package riven.classpath;

import java.io.IOException;
import java.io.InputStream;

/**
 * Delegates to the wrapped stream, but ignores close().
 */
public class UncloseableInputStream extends InputStream
{
	private final InputStream in;
	public UncloseableInputStream(InputStream in)
	{
		this.in = in;
	}
	@Override
	public int read() throws IOException
	{
		return in.read();
	}
	@Override
	public int read(byte[] b) throws IOException
	{
		return in.read(b);
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		return in.read(b, off, len);
	}
	@Override
	public boolean markSupported()
	{
		return in.markSupported();
	}
	@Override
	public int available() throws IOException
	{
		return in.available();
	}
	@Override
	public synchronized void mark(int readlimit)
	{
		in.mark(readlimit);
	}
	@Override
	public synchronized void reset() throws IOException
	{
		in.reset();
	}
	@Override
	public long skip(long n) throws IOException
	{
		return in.skip(n);
	}
	/**
	 * Left empty and never calls in.close(), so the wrapped stream stays open for whoever created
	 * it to close.
	 */
	@Override
	public void close() throws IOException
	{
	}
}
