package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class IdsAndCountersTest {

	@Test
	public void uniqueIdsAreSequentialAndUnorderedOnesRandom() {
		Unique a = new Unique(), b = new Unique();
		assertEquals(a.id() + 1, b.id());
		assertNotEquals(a, b);
		assertEquals("Unique#" + a.id(), a.toString());

		UnorderedUnique c = new UnorderedUnique(), d = new UnorderedUnique();
		assertTrue(c.id().matches("[a-zA-Z0-9]{16}"), c.id());
		assertNotEquals(c.id(), d.id());
		assertNotEquals(c, d);
	}

	@Test
	public void intCounterWrapsAndIntKeyMapMapsInts() {
		IntCounter counter = new IntCounter(2, 3);
		assertArrayEquals(new int[] { 2, 0, 1, 2 }, new int[] { counter.next(), counter.next(), counter.next(), counter.next() });

		IntKeyMap<String> map = new IntKeyMap<>();
		assertNull(map.put(5, "five"));
		assertEquals("five", map.put(5, "FIVE"));
		assertEquals("FIVE", map.get(5));
		assertTrue(map.containsKey(5));
		assertFalse(map.containsKey(6));
		assertEquals(1, map.values().size());
	}
}
