/*
 * Maps keys to values and forgets each entry once more than timeout milliseconds pass after its
 * last put. Each key has a Slot holding its put time. slotMap finds a key's Slot, and the priority
 * queue keeps Slots oldest first. Every public method except firstToTimeout and clear first calls
 * sync, which pops expired Slots from the queue head, removes their entries from both maps and
 * calls onTimeout.
 */
package riven.classpath;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Automatically forgets an entry once it has lived past the timeout period
 * since it was last put.
 * 
 * Not thread-safe.
 */
public class TimeoutMap<K, V> {

	private final Map<K, V> valueMap;
	private final Map<K, Slot> slotMap;
	private final PriorityQueue<Slot> queue;
	private final long timeout;

	private class Slot implements Comparable<Slot> {

		public final K key;
		public final long time;

		public Slot(K key) {
			this.key = key;
			this.time = now();
		}

		@Override
		public int compareTo(Slot that) {
			// queue.remove finds a Slot by equals, which Slot leaves as identity. A tie in time
			// still gives +1, so two distinct Slots never compare as 0.
			return (this == that) ? 0 : this.time<that.time? -1:+1;
		}

	}

	public TimeoutMap(long timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException();
		}
		this.valueMap = new HashMap<K, V>();
		this.slotMap = new HashMap<K, Slot>();
		this.queue = new PriorityQueue<Slot>();
		this.timeout = timeout;
	}
	
	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}
		return false;
	}

	public int size() {
		sync();
		return valueMap.size();
	}

	public V put(K key, V value) {
		sync();
		// Dropping the old Slot before adding a new one restarts the key's timeout and keeps
		// exactly one Slot per key in both slotMap and queue.
		Slot oldSlot = slotMap.remove(key);
		if (oldSlot != null && !queue.remove(oldSlot)) {
			throw new IllegalStateException();
		}

		V old = valueMap.put(key, value);

		Slot newSlot = new Slot(key);
		slotMap.put(key, newSlot);
		queue.add(newSlot);
		return old;
	}

	public V get(K key) {
		sync();
		return valueMap.get(key);
	}
	public boolean contains(K key){
		sync();
		return valueMap.containsKey(key);
	}
	public V remove(K key) {
		sync();
		Slot slot = slotMap.remove(key);
		if (slot != null && !queue.remove(slot)) {
			throw new IllegalStateException();
		}
		return valueMap.remove(key);
	}

	public K firstToTimeout() {
		// No sync runs here, so the returned key may already be past its timeout.
		Slot head = queue.peek();
		return head == null ? null : head.key;
	}

	public Set<K> keySet() {
		sync();
		return Collections.unmodifiableSet(valueMap.keySet());
	}

	public Collection<V> values() {
		sync();
		return Collections.unmodifiableCollection(valueMap.values());
	}

	public Set<Map.Entry<K, V>> entrySet() {
		sync();
		return Collections.unmodifiableSet(valueMap.entrySet());
	}

	public void clear() {
		valueMap.clear();
		slotMap.clear();
		queue.clear();
	}

	@Override
	public String toString() {
		sync();
		return valueMap.toString();
	}

	// drops every entry whose timeout has passed, oldest first
	private void sync() {
		long now = now();
		for (;;) {
			Slot head = queue.peek();
			// The comparison is strict: an entry put at 1000 with timeout 500 is kept through 1500
			// and dropped from 1501.
			if (head != null && head.time + timeout < now) {
				if (queue.poll() != head) {
					throw new IllegalStateException();
				}
				slotMap.remove(head.key);
				V value = valueMap.remove(head.key);
				onTimeout(head.key, value);
				continue;
			}
			break;
		}
	}

	/**
	 * Called from sync after the entry is already gone from both maps; subclasses override it to
	 * react.
	 */
	protected void onTimeout(K key, V val) {
	}

	private long now() {
		return System.currentTimeMillis();
	}
}
