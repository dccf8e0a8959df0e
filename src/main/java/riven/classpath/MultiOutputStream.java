/*
 * Sends each write, flush and close to every wrapped stream in array order, and all five overrides
 * share the one array given to the constructor. Each loop keeps going after a failure and
 * remembers only the latest IOException. It rethrows that exception after the loop unless the
 * constructor's flag says to swallow failures.
 */
package riven.classpath;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrap several OutputStreams in one.
 * Write to the MultiOutputStream and you also write to each stream it wraps.
 * Calls to close(), flush() are forwarded to each stream.
 */
public class MultiOutputStream extends OutputStream {
    
    private final boolean ignoreExceptions;
    private final OutputStream[] streams;
    
    public MultiOutputStream(boolean ignoreExceptions, OutputStream... streams) {
        this.ignoreExceptions = ignoreExceptions;
        // Rejects null entries up front so the forwarding loops never meet one; the array is then
        // stored as given, not copied.
        for(OutputStream stream : streams) if(stream == null) throw new NullPointerException();
        this.streams = streams;
    }
    
    @Override
    public void write(int b) throws IOException {
        IOException last = null;
        for(OutputStream stream : streams) {
            try { stream.write(b); }
            catch(IOException exc) { last = exc; }
        }
        // If streams A and B both fail, B's exception is thrown and A's is lost, but B still
        // received the byte.
        if(last != null && !ignoreExceptions) throw last;
    }

    @Override
    public void write(byte[] b) throws IOException {
        IOException last = null;
        for(OutputStream stream : streams) {
            try { stream.write(b); }
            catch(IOException exc) { last = exc; }
        }
        if(last != null && !ignoreExceptions) throw last;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        IOException last = null;
        for(OutputStream stream : streams) {
            try { stream.write(b, off, len); }
            catch(IOException exc) { last = exc; }
        }
        if(last != null && !ignoreExceptions) throw last;
    }
    
    @Override
    public void flush() throws IOException {
        IOException last = null;
        for(OutputStream stream : streams) {
            try { stream.flush(); }
            catch(IOException exc) { last = exc; }
        }
        if(last != null && !ignoreExceptions) throw last;
    }
    
    @Override
    public void close() throws IOException {
        IOException last = null;
        for(OutputStream stream : streams) {
            // Every stream gets its close call even when an earlier one threw, so one failure
            // leaves no sibling open.
            try { stream.close(); }
            catch(IOException exc) { last = exc; }
        }
        if(last != null && !ignoreExceptions) throw last;
    }
    
}
