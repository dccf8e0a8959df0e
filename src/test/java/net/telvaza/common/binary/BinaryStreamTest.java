package net.telvaza.common.binary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BinaryStreamTest {

	enum Color { RED, GREEN { /* a constant with a body of its own */ } }

	static class Node {
		String name;
		Node next;
		Node other;
		boolean[] flags;
		int after;
		Color color;
		Color[] colors;
		String[] names;
		int[] ints;
		char c;
		short s;
		Object any;
		@BinarySerializable
		String tag;
	}

	@BinarySerializable(PointSerializer.class)
	static class Point {
		int x, y;
	}

	static class PointSerializer implements BinarySerializer<Point> {
		static BinarySerializable annotationSeen;

		public void serialize(BinaryOutput writer, Point obj) throws Exception {
			annotationSeen = writer.getAnnotation();
			writer.writeInt(obj.x * 1000 + obj.y);
		}

		public Point deserialize(BinaryInput reader, Class<? extends Point> expectedType) throws Exception {
			int packed = reader.readInt();
			Point point = new Point();
			point.x = packed / 1000;
			point.y = packed % 1000;
			return point;
		}
	}

	static class Stranger {
		int secret;
	}

	@BeforeAll
	public static void allow() {
		// supertypes and interfaces are checked too, so all of java.* is allowed here
		BinaryStream.addAllowedPackage("java");
		BinaryStream.addAllowedClass(Node.class);
		BinaryStream.addAllowedClass(Point.class);
		BinaryStream.addAllowedClass(Color.class);
	}

	private static byte[] write(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BinaryOutputStream out = new BinaryOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return bytes.toByteArray();
	}

	private static <T> T read(byte[] data) throws IOException {
		try (BinaryInputStream in = new BinaryInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		}
	}

	@Test
	public void objectGraphRoundTripsWithSharedReferences() throws IOException {
		Node a = new Node(), b = new Node();
		a.name = "a";
		b.name = "b";
		a.next = b;
		b.next = a;
		a.other = b;
		a.flags = new boolean[] { true, false, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true };
		a.after = 42;
		a.color = Color.GREEN;
		a.colors = new Color[] { Color.RED, Color.GREEN };
		a.names = new String[] { "x", null, "x" };
		a.ints = new int[] { -1, Integer.MAX_VALUE };
		a.c = '\u20ac';
		a.s = -300;

		Node r = read(write(a));
		assertEquals("a", r.name);
		assertSame(r, r.next.next);
		assertSame(r.next, r.other);
		assertEquals("b", r.next.name);
		assertArrayEquals(a.flags, r.flags);
		assertEquals(42, r.after);
		assertEquals(Color.GREEN, r.color);
		assertArrayEquals(a.colors, r.colors);
		assertArrayEquals(a.names, r.names);
		assertSame(r.names[0], r.names[2]);
		assertArrayEquals(a.ints, r.ints);
		assertEquals('\u20ac', r.c);
		assertEquals(-300, r.s);
		assertNull(r.next.flags);
	}

	@Test
	public void collectionsExceptionsAndCustomSerializers() throws IOException {
		Point point = new Point();
		point.x = 3;
		point.y = 4;
		Map<String, Object> map = new TreeMap<>();
		map.put("list", new ArrayList<>(Arrays.asList(1, "two", 3L)));
		map.put("set", new LinkedHashSet<>(Arrays.asList(Color.RED, 2.5)));
		map.put("map", new HashMap<>(Map.of('k', (byte) 7)));
		map.put("error", new IllegalStateException("boom"));
		map.put("point", point);
		map.put("type", String.class);
		map.put("flags", new boolean[0]);

		Map<String, Object> r = read(write(map));
		assertTrue(r instanceof TreeMap);
		assertEquals(map.get("list"), r.get("list"));
		assertTrue(r.get("set") instanceof LinkedHashSet);
		assertEquals(map.get("set"), r.get("set"));
		assertEquals(map.get("map"), r.get("map"));
		IllegalStateException error = (IllegalStateException) r.get("error");
		assertEquals("boom", error.getMessage());
		Point p = (Point) r.get("point");
		assertEquals(3, p.x);
		assertEquals(4, p.y);
		assertSame(String.class, r.get("type"));
		assertArrayEquals(new boolean[0], (boolean[]) r.get("flags"));

		Node node = new Node();
		node.any = new BinaryStream.UnmodifiableListSerializer<List<String>>();
		assertThrows(IOException.class, () -> write(node));

		// a serializer sees its class's annotation, not one left by an earlier object's field
		node.any = null;
		node.tag = "annotated";
		write(new Object[] { node, point });
		assertSame(Point.class.getAnnotation(BinarySerializable.class), PointSerializer.annotationSeen);
	}

	@Test
	public void classesOutsideTheAllowListAreRefused() throws IOException {
		assertFalse(BinaryStream.isAllowed(Stranger.class));
		IOException exc = assertThrows(IOException.class, () -> write(new Stranger()));
		assertTrue(exc.getMessage().contains(Stranger.class.getName()), exc.getMessage());

		// a class named in the stream is checked on reading too
		Node node = new Node();
		node.any = Stranger.class;
		assertThrows(ProtocolException.class, () -> read(write(node)));
	}

	@Test
	public void corruptOrTruncatedStreamsFail() throws IOException {
		Node node = new Node();
		node.name = "n";
		node.after = 1;
		byte[] data = write(node);

		assertThrows(EOFException.class, () -> read(Arrays.copyOf(data, data.length - 3)));
		byte[] badSignature = data.clone();
		badSignature[1] ^= 1;
		assertThrows(IOException.class, () -> read(badSignature));
		byte[] badEnd = data.clone();
		badEnd[data.length - 1] = 0x33;
		assertThrows(ProtocolException.class, () -> read(badEnd));
		byte[] header = write(null);
		byte[] unknownType = Arrays.copyOf(header, header.length);
		unknownType[header.length - 1] = 0x55;
		assertThrows(ProtocolException.class, () -> read(unknownType));
		byte[] badReference = Arrays.copyOf(header, header.length + 1);
		badReference[header.length - 1] = 1;
		badReference[header.length] = 20;
		assertThrows(ProtocolException.class, () -> read(badReference));
	}

	@Test
	public void compactIoRoundTripsAndRefusesExtremes() throws IOException {
		long[] values = { 0, 1, -1, 63, -64, 64, 300, -300, Integer.MAX_VALUE, Integer.MIN_VALUE, 1L << 61, -(1L << 61) };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (long value : values)
			CompactIO.writeLong(value, out);
		CompactIO.writeInt(-5, out);
		CompactIO.writeShort(Short.MIN_VALUE, out);
		CompactIO.writeChar('\uffff', out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (long value : values)
			assertEquals(value, CompactIO.readLong(in));
		assertEquals(-5, CompactIO.readInt(in));
		assertEquals(Short.MIN_VALUE, CompactIO.readShort(in));
		assertEquals('\uffff', CompactIO.readChar(in));

		ByteArrayOutputStream small = new ByteArrayOutputStream();
		CompactIO.writeInt(63, new DataOutputStream(small));
		assertEquals(1, small.size());
		CompactIO.writeInt(64, new DataOutputStream(small));
		assertEquals(3, small.size());

		assertThrows(IOException.class, () -> CompactIO.writeLong(Long.MAX_VALUE, out));
		assertThrows(IOException.class, () -> CompactIO.writeLong(1L << 62, out));
		assertThrows(IOException.class, () -> CompactIO.writeLong(Long.MIN_VALUE, out));
	}
}
