package net.telvaza.common;

public interface Factory<T> {
	T createNew();
}
