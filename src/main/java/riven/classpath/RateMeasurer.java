/*
 * Counts ticks and, whenever the timeout reports ready during a tick, publishes the accumulated
 * count as the frequency and restarts counting from zero; getFrequency and toString read that last
 * published value.
 */
package riven.classpath;

public class RateMeasurer {

  public final String name;
  public final Timeout timeout;

  private int counter;
  private int frequency;

  public RateMeasurer(String name) {
    this.name = name;
    timeout = new Timeout(1000L, Timeout.AdvanceStrategy.DELAY);
  }

  public void tick() {
    tick(1);
  }

  /**
   * Zero or negative counts are rejected, and frequency changes only inside tick, so with no
   * further ticks the last published value stays unchanged.
   */
  public void tick(int num) {
    if (num <= 0) {
      throw new IllegalStateException();
    }
    counter += num;
    if (timeout.isReady()) {
      // update once per second
      frequency = counter;
      counter = 0;
    }
  }

  public int getFrequency() {
    return frequency;
  }

  @Override
  public String toString() {
    return String.valueOf(frequency);
  }
}
