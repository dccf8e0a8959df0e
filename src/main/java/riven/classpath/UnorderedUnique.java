/*
 * Identifies each instance by a string of ID_LENGTH characters from Text.generateRandomCode, and
 * bases equality, hash and text form on that string rather than on object identity.
 */
package riven.classpath;

/**
 * small object identification handle based on a random code
 */
public class UnorderedUnique
{
	public static final int ID_LENGTH = 16;

	private final String id;

	public UnorderedUnique()
	{
		id = Text.generateRandomCode(ID_LENGTH);
	}

	public final String id()
	{
		return id;
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof UnorderedUnique && ((UnorderedUnique) obj).id.equals(id);
	}

	@Override
	public String toString()
	{
		return toUniqueString();
	}

	public final String toUniqueString()
	{
		// A subclass shows its own simple name before the '#' and the id.
		return getClass().getSimpleName() + '#' + id;
	}
}
