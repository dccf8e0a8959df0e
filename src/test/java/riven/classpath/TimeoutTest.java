package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class TimeoutTest {

	@Test
	public void mapAndSetForgetEntriesAfterTheirTimeout() throws InterruptedException {
		List<String> timedOut = new ArrayList<>();
		TimeoutMap<String, Integer> map = new TimeoutMap<String, Integer>(1000) {
			@Override
			protected void onTimeout(String key, Integer val) {
				timedOut.add(key + "=" + val);
			}
		};
		TimeoutSet<String> set = new TimeoutSet<String>(1000) {
			@Override
			protected void onTimeout(String key) {
				timedOut.add(key);
			}
		};
		map.put("a", 1);
		set.add("s");
		assertEquals(Integer.valueOf(1), map.get("a"));
		assertTrue(set.contains("s"));
		assertEquals("a", map.firstToTimeout());
		Thread.sleep(1500);
		assertTrue(map.isEmpty());
		assertTrue(set.isEmpty());
		assertEquals(List.of("a=1", "s"), timedOut);
		assertThrows(IllegalArgumentException.class, () -> new TimeoutMap<String, String>(0));
	}

	@Test
	public void putAgainRestartsTheTimeout() throws InterruptedException {
		TimeoutMap<String, String> map = new TimeoutMap<>(1500);
		TimeoutSet<String> set = new TimeoutSet<>(1500);
		map.put("old", "v");
		map.put("new", "v");
		set.add("old");
		set.add("new");
		Thread.sleep(1000);
		map.put("new", "w");
		set.add("new");
		Thread.sleep(1000);
		assertEquals("{new=w}", map.toString());
		assertEquals("[new]", set.toString());
	}

	@Test
	public void counterCountsUntilIncrementsExpire() throws InterruptedException {
		int[] expired = new int[1];
		TimeoutCounter counter = new TimeoutCounter(1000) {
			@Override
			protected void onTimeout() {
				expired[0]++;
			}
		};
		counter.incr();
		counter.incr();
		counter.incr();
		counter.decr();
		assertEquals(2, counter.size());
		Thread.sleep(1500);
		assertTrue(counter.isEmpty());
		assertEquals(2, expired[0]);
	}

	@Test
	public void timeoutStrategiesAdvanceDifferently() throws InterruptedException {
		Timeout interval = new Timeout(100, Timeout.AdvanceStrategy.INTERVAL);
		Timeout next = new Timeout(100, Timeout.AdvanceStrategy.NEXT_INTERVAL);
		Timeout delay = new Timeout(100, Timeout.AdvanceStrategy.DELAY);
		assertFalse(delay.isReady());
		Thread.sleep(350);
		// INTERVAL catches up on each missed interval, the others fire once
		assertTrue(interval.isReady());
		assertTrue(interval.isReady());
		assertTrue(next.isReady());
		assertFalse(next.isReady());
		assertTrue(delay.isReady());
		assertFalse(delay.isReady());
	}

	@Test
	public void rateMeasurerReportsTicksPerSecond() throws InterruptedException {
		RateMeasurer rate = new RateMeasurer("ticks");
		rate.tick(5);
		assertEquals(0, rate.getFrequency());
		Thread.sleep(1100);
		rate.tick(2);
		assertEquals(7, rate.getFrequency());
		assertThrows(IllegalStateException.class, () -> rate.tick(0));
	}
}
