package riven.classpath;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that receives bytes and forwards them only 
 * after they've been interpreted as whole lines.
 * 
 * You can then decide what to do with those lines, 
 * either forward them to a backing OutputStream 
 * (useful for adding/filtering/replacing lines), 
 * or provide behavior for each line.
 * 
 * Generally you'll want to override onLine(byte[] Line).
 * Don't forget to close the stream at the end, 
 * since the backing stream needs to know when to flush/close.
 * 
 */
public class LineCallbackOutputStream extends OutputStream {
    
    private final ByteList line = new ByteList();
    
    private final OutputStream backing;
    
    public LineCallbackOutputStream(OutputStream backing) {
        this.backing = backing;
        reset();
    }
    
    /**
     * Reset stream state and stream details.
     */
    public void reset() {
        isMacNewline = false;
        prev = -1;
    }
    
    private boolean isMacNewline;
    private int prev;
    @Override
    public void write(int curr) throws IOException {
        // determine if streaming in Unix or MacOS mode,
        // as this will determine how newlines are handled
        if(curr == '\n' || curr == '\r') {
            if(curr == '\n' || curr == prev) {
                writeLine(); // for Unix that is \n, the usual case
            }
            else {
                if(isMacNewline) {
                    writeLine();
                    prev = -1;
                }
            }
        }
        else {
            if(prev == '\r' && !isMacNewline) {
                isMacNewline = true; // a lone \r followed by text: Mac line endings
                writeLine();
            }
            line.add((byte) curr);
        }
        prev = curr;
    }
    
    @Override
    public void flush() throws IOException {
        backing.flush();
    }
    
    @Override
    public void close() throws IOException {
        if(!line.isEmpty()) writeLine();
        reset();
        backing.flush();
        backing.close();
    }
    
    private void writeLine() throws IOException {
        byte[] writeLine = line.toArray();
        line.clear();
        writeLine = onLine(writeLine);
        if(writeLine == null) return;
        backing.write(writeLine);
        backing.write(newline);
    }
    
    /**
     * Process a single line you're filtering.
     * The backing OutputStream will see the newline applied to the end of this line.
     * 
     * You can:
     * 
     * - forward the line, possibly modified: return it
     * 
     * - remove the line: return null
     */
    protected byte[] onLine(byte[] line) {
        return line;
    }
    
    //<editor-fold defaultstate="collapsed" desc=" test ">
    
    private static final byte[] newline = Text.ascii("\r\n");
    
    public static void main(String[] args) throws IOException {
        LineCallbackOutputStream out = new LineCallbackOutputStream(
                new UncloseableOutputStream(System.out)) {
                    @Override protected byte[] onLine(byte[] line) {
                        String txt = Text.ascii(line);
                        if(txt.contains("ell")) return null;
                        else return Text.ascii(txt);
                    }
                };
        System.out.println("--");
        out.write(Text.ascii("hello\nworld\n1\nAA"));
        out.close();
        System.out.println("--");
        out.write(Text.ascii("hello\rworld\r2\rB"));
        out.close();
        System.out.println("--");
        out.write(Text.ascii("hello\r\nworld\r\n3\r\nC"));
        out.close();
        System.out.println("--");
    }
    
    //</editor-fold>
    
}
