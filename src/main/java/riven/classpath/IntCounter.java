/*
 * Cyclic counter: next() takes the atomic counter's value and floorMods it into 0..max-1, e.g.
 * first 0, max 3 gives 0,1,2,0.
 */
package riven.classpath;

import java.util.concurrent.atomic.AtomicInteger;

public class IntCounter {
	private final AtomicInteger nextValue;
	private final int max;
	
	public IntCounter(final int first, final int max) {
		this.nextValue = new AtomicInteger(first);
		this.max = max;
	}
	
	public int next() {
		return Math.floorMod(nextValue.getAndIncrement(), max);
	}
}
