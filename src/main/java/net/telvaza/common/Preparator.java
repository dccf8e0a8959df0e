/*
 * Single-method callback that runs a prepare step on an object of type T.
 */
package net.telvaza.common;

public interface Preparator<T> {
	void prepare(T obj);
}
