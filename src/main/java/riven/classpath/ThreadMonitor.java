/*
 * Samples every JVM thread except the calling one in an endless loop, printing each thread's
 * cumulative CPU, user and wait times with the change since that thread's previous sample. A map
 * keyed by thread id keeps the last totals between rounds, and the call never returns.
 */
package riven.classpath;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

public class ThreadMonitor {

  public static void track(long interval) {
    ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

    long currentThreadId = Thread.currentThread().getId();
    String prefix = ThreadMonitor.class.getSimpleName() + ": ";

    // On a thread's first event the stored totals are still zero, so each delta equals the whole
    // total so far.
    class ThreadState {
      long cpuTime;
      long cpuTimeDelta;
      long userTime;
      long userTimeDelta;
      long waitTime;
      long waitTimeDelta;
      public void event(long cpuTime, long userTime, long waitTime) {
        this.cpuTimeDelta = cpuTime - this.cpuTime;
        this.userTimeDelta = userTime - this.userTime;
        this.waitTimeDelta = waitTime - this.waitTime;
        this.cpuTime = cpuTime;
        this.userTime = userTime;
        this.waitTime = waitTime;
      }
    }

    Map<Long, ThreadState> idToState = new HashMap<>();
    while (true) {
      System.out.println();
      for (long id : threadBean.getAllThreadIds()) {
        // Skipping the caller's own id keeps the monitor from reporting on itself.
        if (id != currentThreadId) {
          ThreadState state = idToState.get(id);
          if (state == null) {
            System.out.println(prefix + "found new thread: " + id);
            idToState.put(id, state = new ThreadState());
          }
          ThreadInfo info = threadBean.getThreadInfo(id);
          if (info == null) // the thread has ended
            continue;
          long cpuTime = threadBean.getThreadCpuTime(id);
          long userTime = threadBean.getThreadUserTime(id);
          long waitTime = info.getWaitedTime();
          state.event(cpuTime, userTime, waitTime);
          String text = "T#" + info.getThreadId();
          // CPU and user times arrive in nanoseconds; integer division by one million truncates,
          // so 1,999,999 ns prints as 1ms.
          text += ",\tcpu=" + (state.cpuTime / (1000 * 1000)) + "ms";
          text += ",d=" + (state.cpuTimeDelta / (1000 * 1000)) + "ms";
          text += ",\tuser=" + (state.userTime / (1000 * 1000)) + "ms";
          text += ",d=" + (state.userTimeDelta / (1000 * 1000)) + "ms";
          // Waited time is already in milliseconds, so it is printed unscaled.
          text += ",\twait=" + state.waitTime + "ms";
          text += ",d=" + state.waitTimeDelta + "ms";
          text += ",\tstate=" + info.getThreadState().name().toLowerCase();
          text += ",\tname=" + info.getThreadName();
          System.out.println(text);
        }
      }
      HighLevel.sleep(interval);
    }
  }
}
