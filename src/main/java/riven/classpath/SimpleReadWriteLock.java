/*
 * Wraps a ReentrantReadWriteLock so that each read or write access is an AutoCloseable handle for
 * try-with-resources. A per-thread counter tracks how many read accesses the current thread holds:
 * readAccess increments it, closing a read handle decrements it, and writeAccess refuses while it
 * is above zero, because ReentrantReadWriteLock cannot upgrade a read hold to a write hold and
 * would wait forever. Taking read access while holding the write lock is allowed.
 */
package riven.classpath;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleReadWriteLock {

  /**
   * Per-thread counter of held read locks.
   */
  static class ThreadLocalCounter extends ThreadLocal<Integer> {
    @Override
    protected Integer initialValue() {
      return 0;
    }

    public int value() {
      return get().intValue();
    }

    public int inc() {
      return adjust(+1);
    }

    public int dec() {
      return adjust(-1);
    }

    /**
     * Touches only the calling thread's value, which starts at 0 through initialValue.
     */
    private int adjust(int diff) {
      int val = value();
      val += diff;
      set(val);
      return val;
    }
  }

  private final SimpleLock readLock;
  private final SimpleLock writeLock;

  private final ThreadLocalCounter readGuard = new ThreadLocalCounter();

  public SimpleReadWriteLock(boolean isFair) {
    ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(isFair);
    readLock = new SimpleLock(readWriteLock.readLock(), readGuard);
    // The write handle gets no counter, so closing it leaves the read count untouched.
    writeLock = new SimpleLock(readWriteLock.writeLock(), null);
  }

  public SimpleLock readAccess() {
    if (readGuard != null) {
      readGuard.inc();
    }
    // Every call returns the same shared read handle, and each close releases one hold; two nested
    // reads take the count to 2, and after both closes it is back at 0.
    return readLock.acquire();
  }

  public SimpleLock writeAccess() {
    // Inside one readAccess block the count is 1, so this throws instead of blocking on a read
    // hold this thread still owns.
    if (readGuard != null && readGuard.value() > 0) {
      throw new IllegalStateException("already holding read-lock");
    }
    return writeLock.acquire();
  }

  public class SimpleLock implements AutoCloseable {

    private final Lock lock;
    private final ThreadLocalCounter counter;

    public SimpleLock(Lock lock, ThreadLocalCounter counter) {
      this.lock = lock;
      this.counter = counter;
    }

    public SimpleLock acquire() {
      lock.lock();
      return this;
    }

    @Override
    public void close() {
      // Unlock comes before the decrement, so if unlock throws IllegalMonitorStateException for a
      // lock that is not held, the count is left as it was.
      lock.unlock();
      if (counter != null) {
        counter.dec();
      }
    }
  }

  public static void main(String[] args) {
    Test.test();
  }

  /**
   * On a single thread this runs nested reads, a read inside a write, and a reentrant write, all
   * of which should succeed.
   */
  static class Test {
    public static void test() {
      SimpleReadWriteLock lock = new SimpleReadWriteLock(true);
      try (SimpleReadWriteLock.SimpleLock lock1 = lock.readAccess()) {
        System.out.println("acquired read lock 1");
        try (SimpleReadWriteLock.SimpleLock lock2 = lock.readAccess()) {
          System.out.println("acquired read lock 2");
        }
      }
      try (SimpleReadWriteLock.SimpleLock lock3 = lock.writeAccess()) {
        System.out.println("acquired write lock");
        try (SimpleReadWriteLock.SimpleLock lock4 = lock.readAccess()) {
          System.out.println("acquired read lock 3");
        }
      }
      try (SimpleReadWriteLock.SimpleLock lock3 = lock.writeAccess()) {
        System.out.println("acquired write lock");
        try (SimpleReadWriteLock.SimpleLock lock4 = lock.writeAccess()) {
          System.out.println("acquired write lock 2");
        }
      }
    }
  }
}
