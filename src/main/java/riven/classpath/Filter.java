/*
 * Single-method predicate: accept returns true for items that pass.
 */
package riven.classpath;

public interface Filter<T> {
	boolean accept(T item);
}
