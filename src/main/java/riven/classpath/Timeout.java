/*
 * Rate-limits a recurring action: isReady returns true once the scheduled time has passed, and at
 * that point moves the scheduled time forward according to the chosen strategy.
 */
package riven.classpath;

import java.io.Serializable;

public class Timeout implements Serializable
{
	private static final long serialVersionUID = 1;
	
	public static enum AdvanceStrategy
	{
		INTERVAL, NEXT_INTERVAL, DELAY
	}
	
	public final long interval;
	private long nextEvent;
	private final AdvanceStrategy strategy;
	
	public Timeout(long interval, AdvanceStrategy strategy)
	{
		if (interval <= 0) {
			throw new IllegalArgumentException();
		}
		this.interval = interval;
		this.nextEvent = System.currentTimeMillis() + interval;
		this.strategy = strategy;
	}
	
	public boolean isReady()
	{
		long now = System.currentTimeMillis();
		if (now < nextEvent) {
			return false;
		}
		
		// For example, with interval 100, due at 1000 and now 1350: INTERVAL moves it to 1100,
		// NEXT_INTERVAL loops to 1400, and DELAY sets 1450.
		switch(strategy) {
		case INTERVAL:
			nextEvent += interval;
			break;
		case NEXT_INTERVAL:
			do {
				nextEvent += interval;
			} while(nextEvent < now);
			break;
		case DELAY:
			nextEvent = now + interval;
			break;
		default:
			break;
		}
		
		return true;
	}
	
}
