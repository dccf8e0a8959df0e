/*
 * Recycles instances of T. obtain takes the most recently released object, or makes one with the
 * factory when none are pooled, and release returns objects to the pool until an optional cap is
 * reached. Every method that touches the list is synchronized on the pool.
 */
package net.telvaza.common;

import java.util.ArrayList;

/**
 * A synchronized pool implementation that can optionally set an upper bound
 *
 * @param <T>
 */
public class SynchronizedPool<T> implements Pool<T> {
	
	private final Factory<T> factory;
	/**
	 * Zero means no upper bound.
	 */
	private final int maxSize;
	private final Preparator<T> preparator;
	private final ArrayList<T> pool = new ArrayList<T>(4);

	public SynchronizedPool(Factory<T> factory) {
		this(factory, 0, null);
	}
	
	public SynchronizedPool(Factory<T> factory, int maxSize) {
		this(factory, maxSize, null);
	}
	
	public SynchronizedPool(Factory<T> factory, int maxSize, Preparator<T> preparator) {
		this.factory = factory;
		this.maxSize = maxSize;
		this.preparator = preparator;
	}
	
	/**
	 * @see net.telvaza.common.Pool#available()
	 */
	@Override
	public synchronized int available() {
		return pool.size();
	}

	/**
	 * @see net.telvaza.common.Pool#obtain()
	 */
	@Override
	public synchronized T obtain() {
		T result;

		if (pool.size() == 0) {
			result = factory.createNew();
		} else {
			// Taking from the end makes the list a stack, so no elements shift.
			result = pool.remove(pool.size() - 1);
		}
		
		if (preparator != null) {
			// Runs on every object handed out, whether new or reused.
			preparator.prepare(result);
		}

		return result;
	}

	/**
	 * @see net.telvaza.common.Pool#release(java.lang.Object)
	 */
	@Override
	public synchronized boolean release(T obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Can't release null to "+this);
		}

		int len = pool.size();
		for (int i = 0; i < len; i++) {
			assert pool.get(i) != obj : obj + " already present in pool " + this;
		}

		// With maxSize 2 and two objects already pooled, the object is refused and false returned,
		// so the caller still holds it.
		if (maxSize != 0 && pool.size() >= maxSize) {
			return false;
		} else {
			pool.add(obj);
			return true;
		}

	}
}
