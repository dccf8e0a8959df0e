package riven.classpath;

public class HighLevel {
	
	/**
	 * Sleeps for the given time; an interrupt ends the sleep with an IllegalStateException.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException exc) {
			throw new IllegalStateException(exc);
		}
	}
}
