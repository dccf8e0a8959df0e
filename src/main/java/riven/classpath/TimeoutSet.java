/*
 * Holds keys and forgets each one once more than timeout milliseconds pass after it was last
 * added, like the map variant without values. A Slot per key records its add time, slotMap finds
 * it, and the priority queue keeps Slots oldest first. sync, called before most operations, pops
 * expired Slots from the head, removes the key everywhere and calls onTimeout.
 */
package riven.classpath;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class TimeoutSet<K>
{
	private final Set<K> valueSet;
	private final Map<K, Slot> slotMap;
	private final PriorityQueue<Slot> queue;
	private final long timeout;

	private class Slot implements Comparable<Slot>
	{
		public final K key;
		public final long time;

		public Slot(K key)
		{
			this.key = key;
			this.time = now();
		}
		@Override
		public int compareTo(Slot that)
		{
			// A tie in time yields +1, so distinct Slots never compare as 0.
			return this == that ? 0 : time < that.time ? -1 : +1;
		}
	}

	public TimeoutSet(long timeout)
	{
		if(timeout <= 0) {
			throw new IllegalArgumentException();
		}
		valueSet = new HashSet<K>();
		slotMap = new HashMap<K, Slot>();
		queue = new PriorityQueue<Slot>();
		this.timeout = timeout;
	}
	public boolean isEmpty()
	{
		if(size() == 0) {
			return true;
		}
		return false;
	}
	public int size()
	{
		sync();
		return valueSet.size();
	}
	public boolean add(K key)
	{
		sync();
		boolean wasNew = valueSet.add(key);
		// Re-adding an existing key replaces its Slot, so its timeout restarts while the method
		// still returns false.
		if(!wasNew) {
			Slot oldSlot = slotMap.remove(key);
			if(!queue.remove(oldSlot)) {
				throw new IllegalStateException();
			}
		}
		Slot newSlot = new Slot(key);
		slotMap.put(key, newSlot);
		queue.add(newSlot);
		return wasNew;
	}
	public boolean contains(K key)
	{
		sync();
		return valueSet.contains(key);
	}
	public boolean remove(K key)
	{
		sync();
		Slot slot = slotMap.remove(key);
		if(slot != null && !queue.remove(slot)) {
			throw new IllegalStateException();
		}
		return valueSet.remove(key);
	}
	public K firstToTimeout()
	{
		Slot head = queue.peek();
		// Without sync, the key returned may already be past its timeout.
		return head == null ? null : head.key;
	}
	public Collection<K> values()
	{
		sync();
		return Collections.unmodifiableCollection(valueSet);
	}
	public void clear()
	{
		valueSet.clear();
		slotMap.clear();
		queue.clear();
	}
	@Override
	public String toString()
	{
		sync();
		return valueSet.toString();
	}
	// drops every key whose timeout has passed, oldest first
	private void sync()
	{
		long now = now();
		for(;;) {
			Slot head = queue.peek();
			// A key added at 2000 with timeout 300 survives through 2300 and is dropped at 2301.
			if(head != null && head.time + timeout < now) {
				if(queue.poll() != head) {
					throw new IllegalStateException();
				}
				slotMap.remove(head.key);
				valueSet.remove(head.key);
				onTimeout(head.key);
				continue;
			}
			break;
		}
	}
	protected void onTimeout(K key)
	{
	}
	private long now()
	{
		return System.currentTimeMillis();
	}
}
