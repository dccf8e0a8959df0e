package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

public class ThreadsTest {

	@Test
	public void oneThreadAccessRefusesOtherThreads() throws Exception {
		OneThreadAccess access = new OneThreadAccess();
		access.checkThread();
		assertThrows(IllegalStateException.class, () -> access.checkOtherThread("same thread"));
		ExecutionException exc = assertThrows(ExecutionException.class, () -> CompletableFuture.runAsync(access::checkThread).get());
		assertTrue(exc.getCause() instanceof IllegalStateException);
		CompletableFuture.runAsync(() -> access.checkOtherThread("other")).get();
	}

	@Test
	public void writeLockIsRefusedUnderReadLock() {
		SimpleReadWriteLock lock = new SimpleReadWriteLock(true);
		try (SimpleReadWriteLock.SimpleLock read = lock.readAccess()) {
			assertThrows(IllegalStateException.class, lock::writeAccess);
		}
		try (SimpleReadWriteLock.SimpleLock write = lock.writeAccess()) {
			try (SimpleReadWriteLock.SimpleLock read = lock.readAccess()) {
				// a read lock under the write lock is allowed
			}
		}
		try (SimpleReadWriteLock.SimpleLock write = lock.writeAccess()) {
			// all read locks were released
		}
	}

	@Test
	public void threadMonitorPrintsOtherThreadsUntilInterrupted() throws InterruptedException {
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		Thread monitor = new Thread(() -> ThreadMonitor.track(50));
		Throwable[] ended = new Throwable[1];
		monitor.setUncaughtExceptionHandler((thread, exc) -> ended[0] = exc);
		System.setOut(new PrintStream(captured, true));
		try {
			monitor.start();
			Thread.sleep(500);
			monitor.interrupt();
			monitor.join(5000);
		}
		finally {
			System.setOut(stdout);
		}
		assertFalse(monitor.isAlive());
		assertTrue(ended[0] instanceof IllegalStateException);
		String text = captured.toString();
		assertTrue(text.contains("ThreadMonitor: found new thread: " + Thread.currentThread().getId()), text);
		assertTrue(text.matches("(?s).*T#" + Thread.currentThread().getId() + ",\tcpu=\\d+ms,d=\\d+ms.*name=" + Thread.currentThread().getName() + ".*"), text);
	}
}
