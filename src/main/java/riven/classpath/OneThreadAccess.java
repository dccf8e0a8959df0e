package riven.classpath;

/**
 * Helper class exposing a method which will throw an Exception
 * if called from any Thread other than the one constructing this Object.
 */
public class OneThreadAccess {
    
    private final Thread exclusive;
    
    public OneThreadAccess() {
        exclusive = Thread.currentThread();
    }
    
    public void checkThread() {
        if(exclusive != Thread.currentThread()) throw new IllegalStateException(
            "must call from thread ["+exclusive+"], " +
            "current thread is ["+Thread.currentThread()+"]");
    }
    
    public void checkOtherThread(String msg) {
        if(exclusive == Thread.currentThread()) {
            throw new IllegalStateException(msg);
        }
    }
    
}
