/*
 * Converts T to and from text: parse may throw, and encode writes the value back out.
 */
package net.telvaza.common;

public interface Parser<T> {
	T parse(String str) throws Exception;
	String encode(T value);
}
