package riven.classpath;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Delegates to the wrapped stream, but ignores close().
 */
public class UncloseableOutputStream extends OutputStream
{
	private final OutputStream out;
	public UncloseableOutputStream(OutputStream out)
	{
		this.out = out;
	}
	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
	@Override
	public void flush() throws IOException
	{
		out.flush();
	}
	@Override
	public void close() throws IOException
	{
	}
}
