/*
 * Gives each instance a numeric id from one shared atomic counter starting at 1, and bases
 * equality, hash and text form on that id.
 */
package riven.classpath;

import java.util.concurrent.atomic.AtomicLong;

public class Unique
{
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long id;

	public Unique()
	{
		id = NEXT_ID.getAndIncrement();
	}

	public final long id()
	{
		return id;
	}

	@Override
	public int hashCode()
	{
		return (int) id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof Unique && ((Unique) obj).id == id);
	}

	@Override
	public String toString()
	{
		return toUniqueString();
	}

	public final String toUniqueString()
	{
		// For example, the first instance prints as Unique#1, or with a subclass's simple name in
		// its place.
		return getClass().getSimpleName() + '#' + id;
	}
}
