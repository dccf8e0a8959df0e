package riven.classpath;

import java.io.IOException;
import java.io.InputStream;

/**
 * Delegates to the wrapped stream, but ignores close().
 */
public class UncloseableInputStream extends InputStream
{
	private final InputStream out;
	public UncloseableInputStream(InputStream out)
	{
		this.out = out;
	}
	@Override
	public int read() throws IOException
	{
		return out.read();
	}
	@Override
	public int read(byte[] b) throws IOException
	{
		return out.read(b);
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		return out.read(b, off, len);
	}
	@Override
	public boolean markSupported()
	{
		return out.markSupported();
	}
	@Override
	public int available() throws IOException
	{
		return out.available();
	}
	@Override
	public synchronized void mark(int readlimit)
	{
		out.mark(readlimit);
	}
	@Override
	public synchronized void reset() throws IOException
	{
		out.reset();
	}
	@Override
	public long skip(long n) throws IOException
	{
		return out.skip(n);
	}
	@Override
	public void close() throws IOException
	{
	}
}
