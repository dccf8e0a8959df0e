/*
 * Wraps a HashMap keyed by boxed Integer, so callers pass plain int keys.
 */
package riven.classpath;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IntKeyMap<V> {
	private final Map<Integer, V> map;
	
	public IntKeyMap() {
		map = new HashMap<>();
	}
	
	public V put(final int key, final V value) {
		return map.put(key, value);
	}
	public V get(final int key) {
		return map.get(key);
	}
	public boolean containsKey(final int key) {
		return map.containsKey(key);
	}
	/**
	 * Returns HashMap's live values view, so map changes show through it.
	 */
	public Collection<V> values() {
		return map.values();
	}
}
