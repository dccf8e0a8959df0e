/*
 * Reusable T objects: obtain takes one, release returns one, available gives a count.
 */
package net.telvaza.common;

public interface Pool<T> {
	T obtain();

	boolean release(T obj);

	int available();

}
