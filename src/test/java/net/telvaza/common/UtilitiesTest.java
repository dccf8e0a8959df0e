package net.telvaza.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

public class UtilitiesTest {

	private static List<String> tokens(MoreImprovedStringTokenizer tokenizer) {
		List<String> tokens = new ArrayList<>();
		tokenizer.forEachRemaining(tokens::add);
		return tokens;
	}

	@Test
	public void tokenizerKeepsQuotedPartsWhole() {
		assertEquals(Arrays.asList("a", "b c", "", "d"), tokens(new MoreImprovedStringTokenizer("a \"b c\"  d", " ")));
		assertEquals(Arrays.asList("x", "[1;2]"), tokens(new MoreImprovedStringTokenizer("x;[1;2]", ";", '[', ']', true)));
		MoreImprovedStringTokenizer empty = new MoreImprovedStringTokenizer("", ",");
		assertFalse(empty.hasMoreTokens());
		assertThrows(java.util.NoSuchElementException.class, empty::nextToken);
	}

	@Test
	public void poolReusesReleasedObjectsUpToMaxSize() {
		int[] created = new int[1];
		List<StringBuilder> prepared = new ArrayList<>();
		SynchronizedPool<StringBuilder> pool = new SynchronizedPool<>(() -> {
			created[0]++;
			return new StringBuilder("new");
		}, 1, prepared::add);

		StringBuilder a = pool.obtain(), b = pool.obtain();
		assertEquals(2, created[0]);
		assertTrue(pool.release(a));
		assertFalse(pool.release(b));
		assertEquals(1, pool.available());
		assertSame(a, pool.obtain());
		assertEquals(2, created[0]);
		assertEquals(Arrays.asList(a, b, a), prepared);
		assertThrows(IllegalArgumentException.class, () -> pool.release(null));
	}

	@Test
	public void serializerWritesPlainAndCompressedJavaSerialization() throws Exception {
		ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Serializer.serialize(list)))) {
			assertEquals(list, in.readObject());
		}
		byte[] compressed = Serializer.serializeAndCompress(list);
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(compressed)))) {
			assertEquals(list, in.readObject());
		}
		assertNull(Serializer.serialize(null));
	}
}
