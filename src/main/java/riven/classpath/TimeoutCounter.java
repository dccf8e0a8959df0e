package riven.classpath;

/**
 * Counts increments that each expire after the given timeout; onTimeout() is
 * called whenever one of them expires.
 */
public class TimeoutCounter
{
	private int counter;
	private final TimeoutSet<Integer> timeoutSet;

	public TimeoutCounter(long timeout)
	{
		this.timeoutSet = new TimeoutSet<Integer>(timeout)
		{
			@Override
			protected void onTimeout(Integer key)
			{
				TimeoutCounter.this.onTimeout();
			}
		};
	}
	public boolean isEmpty()
	{
		return timeoutSet.isEmpty();
	}
	public int size()
	{
		return timeoutSet.size();
	}
	public void incr()
	{
		timeoutSet.add(++counter);
	}
	public void decr()
	{
		timeoutSet.remove(timeoutSet.firstToTimeout());
	}
	public void clear()
	{
		timeoutSet.clear();
	}
	protected void onTimeout()
	{
	}
}
