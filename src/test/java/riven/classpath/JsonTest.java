package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class JsonTest {

	enum Color { RED, GREEN }

	@Test
	public void typedValuesSurviveTextRoundTrip() {
		Json json = new Json().put("b", true).put("i", 42).put("l", 1L << 40).put("f", 1.5f).put("s", "text")
				.put("bin", new byte[] { 0, 15, -1 }).put("e", Color.GREEN).put("child", new Json().put("x", 1));
		json.put("ints", new int[] { 1, 2 });
		json.put("strs", new String[] { "a", "b" });
		json.put("enums", new Color[] { Color.GREEN, Color.RED });
		json.put("list", Arrays.asList(new Json().put("n", 1), new Json().put("n", 2)));

		String text = json.toString();
		assertTrue(text.contains("\n"), "pretty printed");
		assertTrue(text.contains("\"000fff\""), "byte[] as hex: " + text);
		Json back = Json.parse(text);

		assertTrue(back.getBoolean("b"));
		assertEquals(42, back.getInt("i"));
		assertEquals(1L << 40, back.getLong("l"));
		assertEquals(1.5f, back.getFloat("f"));
		assertEquals("text", back.getString("s"));
		assertArrayEquals(new byte[] { 0, 15, -1 }, back.getBin("bin"));
		assertEquals(Color.GREEN, back.getEnum("e", Color.class));
		assertEquals(1, back.getObject("child").getInt("x"));
		assertArrayEquals(new int[] { 1, 2 }, back.getIntArray("ints", null));
		assertArrayEquals(new String[] { "a", "b" }, back.getStringArray("strs", null));
		assertArrayEquals(new Color[] { Color.GREEN, Color.RED }, back.getEnumArray("enums", Color.class, null));
		List<Json> list = back.getObjectList("list");
		assertEquals(2, list.get(1).getInt("n"));
		Set<Json> set = back.getObjectSet("list");
		assertEquals(2, set.size());
		assertEquals(back.keys(), json.keys());
	}

	@Test
	public void missingOrMistypedKeysThrowOrGiveDefault() {
		Json json = Json.parse("{\"s\":\"abc\",\"o\":{},\"n\":5}");
		assertThrows(NoSuchElementException.class, () -> json.getInt("missing"));
		assertThrows(NoSuchElementException.class, () -> json.getInt("s"));
		assertThrows(NoSuchElementException.class, () -> json.getObject("n"));
		assertThrows(NoSuchElementException.class, () -> json.getEnum("s", Color.class));
		assertThrows(NoSuchElementException.class, () -> json.getBin("missing"));
		assertEquals(7, json.getInt("s", 7));
		assertEquals("def", json.getString("missing", "def"));
		assertArrayEquals(new byte[] { 1 }, json.getBin("missing", new byte[] { 1 }));
		assertEquals(Color.RED, json.getEnum("s", Color.class, Color.RED));
		assertNull(json.getObjectList("missing"));
	}
}
