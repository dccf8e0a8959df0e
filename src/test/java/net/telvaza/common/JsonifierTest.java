package net.telvaza.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import riven.classpath.Json;

public class JsonifierTest {

	public enum Color { RED, GREEN }

	public static class Inner {
		int n;
		String label;

		public Inner() {
		}

		Inner(int n, String label) {
			this.n = n;
			this.label = label;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Inner && ((Inner) obj).n == n && ((Inner) obj).label.equals(label);
		}

		@Override
		public int hashCode() {
			return n;
		}
	}

	public static class Version {
		final int major, minor;

		Version(int major, int minor) {
			this.major = major;
			this.minor = minor;
		}
	}

	public static class VersionParser implements Parser<Version> {
		public Version parse(String str) {
			String[] parts = str.split("\\.");
			return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}

		public String encode(Version value) {
			return value.major + "." + value.minor;
		}
	}

	public static class UuidParser implements Parser<UUID> {
		public UUID parse(String str) {
			return UUID.fromString(str);
		}

		public String encode(UUID value) {
			return value.toString();
		}
	}

	interface Shape {
	}

	static class Square implements Shape {
		int side;
	}

	static class Everything {
		int i;
		long l;
		short sh;
		byte by;
		float f;
		boolean b;
		String s;
		Color color;
		Color[] colors;
		int[] ints;
		byte[] bytes;
		char[] chars;
		Inner inner;
		transient int skipped;
		@JsonMeta(elementType = Inner.class)
		List<Inner> inners;
		@JsonMeta(elementType = Color.class, type = TreeSet.class)
		Set<Color> colorSet;
		@JsonMeta(elementType = Integer.class)
		Map<String, Integer> counts;
		@JsonMeta(elementType = Inner.class)
		Map<String, Inner> byName;
		@JsonMeta(parser = VersionParser.class)
		Version version;
		UUID id;
		@JsonMeta(type = Square.class)
		Shape shape;
		@JsonMeta(parser = VersionParser.class)
		Map<String, Version> versions;
		@JsonMeta(elementType = UUID.class)
		List<UUID> ids;
	}

	@Test
	public void objectSurvivesJsonifyPrintParseAndDejsonify() throws Exception {
		Jsonifier.putParser(UUID.class, UuidParser.class);
		Everything in = new Everything();
		in.i = -7;
		in.l = 1L << 40;
		in.sh = 300;
		in.by = -2;
		in.f = 2.5f;
		in.b = true;
		in.s = "text";
		in.color = Color.GREEN;
		in.colors = new Color[] { Color.GREEN, Color.RED };
		in.ints = new int[] { 1, 2, 3 };
		in.bytes = new byte[] { 0, -1 };
		in.chars = "abc".toCharArray();
		in.inner = new Inner(1, "one");
		in.skipped = 5;
		in.inners = new ArrayList<>(Arrays.asList(new Inner(2, "two"), new Inner(3, "three")));
		in.colorSet = new TreeSet<>(Arrays.asList(Color.RED, Color.GREEN));
		in.counts = new HashMap<>(Map.of("x", 10));
		in.byName = new HashMap<>(Map.of("four", new Inner(4, "four")));
		in.version = new Version(1, 2);
		in.id = UUID.randomUUID();
		Square square = new Square();
		square.side = 9;
		in.shape = square;
		in.versions = new HashMap<>(Map.of("app", new Version(3, 4)));
		in.ids = new ArrayList<>(Arrays.asList(in.id));

		Json json = Jsonifier.jsonify(in);
		assertEquals("1.2", json.getString("version"));
		assertEquals(in.id.toString(), json.getString("id"));
		assertFalse(json.has("skipped"));
		Everything out = Jsonifier.dejsonify(new Everything(), Json.parse(json.toString()));

		assertEquals(in.i, out.i);
		assertEquals(in.l, out.l);
		assertEquals(in.sh, out.sh);
		assertEquals(in.by, out.by);
		assertEquals(in.f, out.f);
		assertEquals(in.b, out.b);
		assertEquals(in.s, out.s);
		assertEquals(in.color, out.color);
		assertArrayEquals(in.colors, out.colors);
		assertArrayEquals(in.ints, out.ints);
		assertArrayEquals(in.bytes, out.bytes);
		assertArrayEquals(in.chars, out.chars);
		assertEquals(in.inner, out.inner);
		assertEquals(0, out.skipped);
		assertEquals(in.inners, out.inners);
		assertEquals(in.colorSet, out.colorSet);
		assertTrue(out.colorSet instanceof TreeSet);
		assertEquals(in.counts, out.counts);
		assertEquals(in.byName, out.byName);
		assertEquals(2, out.version.minor);
		assertEquals(in.id, out.id);
		assertEquals(9, ((Square) out.shape).side);
		assertEquals("3.4", json.getObject("versions").getString("app"));
		assertEquals(4, out.versions.get("app").minor);
		assertEquals(in.ids, out.ids);
	}

	static class Selfish implements Jsonifiable {
		public Json toJSON() {
			return new Json().put("own", "say");
		}
	}

	static class Holder {
		Selfish selfish = new Selfish();
		@JsonMeta(mandatory = true)
		String must;
	}

	@Test
	public void jsonifiableSpeaksForItselfAndMandatoryFieldsAreEnforced() throws Exception {
		assertEquals("say", Jsonifier.jsonify(new Selfish()).getString("own"));
		Holder holder = new Holder();
		assertThrows(IllegalStateException.class, () -> Jsonifier.jsonify(holder));
		holder.must = "here";
		Json json = Jsonifier.jsonify(holder);
		assertEquals("say", json.getObject("selfish").getString("own"));

		json.remove("must");
		assertThrows(IllegalArgumentException.class, () -> Jsonifier.dejsonify(new Holder(), json));
	}
}
