/*
 * Reads and rewrites private fields of direct NIO buffers (native address, capacity, parent
 * reference and cleaner) through sun.misc.Unsafe, using field offsets resolved once when the class
 * initializes. Offsets for address and capacity are looked up by name up the superclass chain. The
 * parent offset is found by scanning for the Object field that points back at FIXED, a
 * zero-capacity direct buffer whose duplicates and views also serve as blank buffers to rebind.
 * Every write is preceded by checks that throw IllegalStateException instead of touching a heap
 * buffer, one with a cleaner, or one still tied to a parent.
 */
package riven.classpath;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

@SuppressWarnings("restriction")
public final class UnsafeHackery {
	
	/**
	 * Prints the resolved offsets, then prints whether a float view's parent is the byte buffer it
	 * came from, and whether fb2 reports bb1's address after the cast.
	 */
	public static void main(String[] args) throws Exception {
		
		{
			System.out.println(BYTEBUFFER_ADDRESS_OFFSET);
			System.out.println(SHORTBUFFER_ADDRESS_OFFSET);
			System.out.println(FLOATBUFFER_ADDRESS_OFFSET);
		}
		
		{
			ByteBuffer bb1 = ByteBuffer.allocateDirect(4096);
			ByteBuffer bb2 = ByteBuffer.allocateDirect(4096);
			bb1.order(ByteOrder.nativeOrder());
			bb2.order(ByteOrder.nativeOrder());
			FloatBuffer fb1 = bb1.asFloatBuffer();
			FloatBuffer fb2 = bb2.asFloatBuffer();
			
			System.out.println();
			System.out.println(addr(bb1)+"/"+addr(fb1));
			System.out.println(getParent(fb1));
			System.out.println(getParent(fb1) == bb1);
			
			System.out.println();
			System.out.println(addr(bb2)+"/"+addr(fb2));
			System.out.println(getParent(fb2));
			System.out.println(getParent(fb2) == bb2);
			
			// cast refuses a source that has a cleaner and a target that has a parent, so both
			// links are cut first. fb2 then takes bb1's address and a capacity of 4096 >> 2 = 1024
			// floats.
			removeCleaner(bb1);
			orphan(fb2);
			cast(bb1, fb2);
			
			System.out.println();
			System.out.println(addr(bb1)+"/"+addr(fb2));
			System.out.println(addr(bb1) == addr(fb2));
		}
	}
	
	//	to access the native address or parent of a direct buffer, you can
	//	use addr() and getParent(). there's also setupBuffer(), which
	//	can take a direct buffer and give it a new address, i.e. bind an existing buffer
	//	to a newly malloc'ed region. there is also cast(), which takes one direct
	//	buffer and casts it (in a bit-copying fashion) to another.
	
	public static long addr(ByteBuffer bb) {
		// Reads the raw native address stored in the buffer object; ensureDirect throws first for
		// a heap buffer.
		return UNSAFE.getLong(ensureDirect(bb), BYTEBUFFER_ADDRESS_OFFSET);
	}
	
	public static long addr(ShortBuffer sb) {
		return UNSAFE.getLong(ensureDirect(sb), SHORTBUFFER_ADDRESS_OFFSET);
	}
	
	public static long addr(FloatBuffer fb) {
		return UNSAFE.getLong(ensureDirect(fb), FLOATBUFFER_ADDRESS_OFFSET);
	}
	
	/**
	 * Clears the parent reference so setupBuffer and cast accept the buffer, and returns the same
	 * buffer for chaining.
	 */
	private static ByteBuffer orphan(ByteBuffer bb) {
		UNSAFE.putObject(ensureDirect(bb), BYTEBUFFER_PARENT_OFFSET, null);
		return bb;
	}
	
	private static ShortBuffer orphan(ShortBuffer sb) {
		UNSAFE.putObject(ensureDirect(sb), SHORTBUFFER_PARENT_OFFSET, null);
		return sb;
	}
	
	private static FloatBuffer orphan(FloatBuffer fb) {
		UNSAFE.putObject(ensureDirect(fb), FLOATBUFFER_PARENT_OFFSET, null);
		return fb;
	}
	
	/**
	 * For a view made by asFloatBuffer, main compares this value against the source byte buffer.
	 */
	public static Object getParent(ByteBuffer bb) {
		return UNSAFE.getObject(ensureDirect(bb), BYTEBUFFER_PARENT_OFFSET);
	}
	
	public static Object getParent(ShortBuffer sb) {
		return UNSAFE.getObject(ensureDirect(sb), SHORTBUFFER_PARENT_OFFSET);
	}
	
	public static Object getParent(FloatBuffer fb) {
		return UNSAFE.getObject(ensureDirect(fb), FLOATBUFFER_PARENT_OFFSET);
	}
	
	/**
	 * The cleaner offset comes from FIXED's runtime class, so this reads the same slot in any
	 * direct byte buffer passed in.
	 */
	public static boolean hasCleaner(ByteBuffer bb) {
		if (UNSAFE.getObject(ensureDirect(bb), BYTEBUFFER_CLEANER_OFFSET) != null)
			return true;
		return false;
	}
	
	/**
	 * The state is checked before the write, so calling this twice throws on the second call.
	 */
	public static void removeCleaner(ByteBuffer bb) {
		if (!hasCleaner(bb))
			throw new IllegalStateException("buffer doesn't have a cleaner");
		UNSAFE.putObject(ensureDirect(bb), BYTEBUFFER_CLEANER_OFFSET, null);
	}
	
	/**
	 * Each fake buffer is a fresh duplicate or view of the zero-capacity FIXED with its parent
	 * cleared, ready for setupBuffer or cast.
	 */
	public static ByteBuffer     fakeByteBuffer() {
		return orphan(newOrderedDuplicate());
	}
	public static ShortBuffer    fakeShortBuffer() {
		return orphan(newOrderedDuplicate().asShortBuffer());
	}
	public static FloatBuffer    fakeFloatBuffer() {
		return orphan(newOrderedDuplicate().asFloatBuffer());
	}
	
	/**
	 * The duplicate is not orphaned, so it still refers to FIXED; newBuffer(a, 64) yields position
	 * 0, limit 64 and capacity 64 at address a.
	 */
	public static ByteBuffer newBuffer(long address, int capacity) {
		return setupBuffer(newOrderedDuplicate(), address, capacity);
	}
	
	/**
	 * Rejects a zero or negative address, a negative capacity, and any buffer with a cleaner,
	 * before any field is written.
	 */
	public static ByteBuffer setupBuffer(ByteBuffer buffer, long address, int capacity) {
		if (address <= 0 || capacity < 0)
			preventCorruption();
		if (hasCleaner(buffer))
			preventCorruption();
		UNSAFE.putLong(buffer, BYTEBUFFER_ADDRESS_OFFSET, address);
		// The capacity field is written before limit() is called, because limit() rejects values
		// above the current capacity; FIXED's duplicates start at capacity 0.
		UNSAFE.putInt(buffer, BYTEBUFFER_CAPACITY_OFFSET, capacity);
		buffer.position(0);
		buffer.limit(capacity);
		return buffer;
	}
	
	public static ShortBuffer setupBuffer(ShortBuffer buffer, long address, int capacity) {
		if (address <= 0 || capacity < 0)
			preventCorruption();
		// Short and float buffers are checked for a parent rather than a cleaner, and capacity
		// here counts elements, not bytes.
		if (getParent(buffer) != null)
			preventCorruption();
		UNSAFE.putLong(buffer, SHORTBUFFER_ADDRESS_OFFSET, address);
		UNSAFE.putInt(buffer, SHORTBUFFER_CAPACITY_OFFSET, capacity);
		buffer.position(0);
		buffer.limit(capacity);
		return buffer;
	}
	
	public static FloatBuffer setupBuffer(FloatBuffer buffer, long address, int capacity) {
		if (address <= 0 || capacity < 0)
			preventCorruption();
		if (getParent(buffer) != null)
			preventCorruption();
		UNSAFE.putLong(buffer, FLOATBUFFER_ADDRESS_OFFSET, address);
		UNSAFE.putInt(buffer, FLOATBUFFER_CAPACITY_OFFSET, capacity);
		buffer.position(0);
		buffer.limit(capacity);
		return buffer;
	}
	
	/**
	 * The address is copied unchanged, so out starts at in's base address, not at in's position;
	 * capacity, limit and position are scaled by the element size (shift 0 here, 1 for shorts, 2
	 * for floats).
	 */
	public static ByteBuffer  cast(ByteBuffer in, ByteBuffer  out) {
		if (hasCleaner(in))
			preventCorruption();
		if (getParent(out) != null)
			preventCorruption();
		if (hasCleaner(out))
			preventCorruption();
		long addr = UNSAFE.getLong(in, BYTEBUFFER_ADDRESS_OFFSET);
		UNSAFE.putLong(out, BYTEBUFFER_ADDRESS_OFFSET, addr);
		UNSAFE.putInt(out, BYTEBUFFER_CAPACITY_OFFSET, in.capacity() >> 0);
		// The limit is set before the position because position() rejects values above the current
		// limit; since in.position() <= in.limit(), the scaled values keep that order.
		out.limit    (in.limit() >> 0);
		out.position (in.position() >> 0);
		return out;
	}
	
	/**
	 * A 4096-byte buffer with limit 4095 and position 3 gives capacity 2048, limit 2047 and
	 * position 1; a trailing odd byte is dropped.
	 */
	public static ShortBuffer cast(ByteBuffer in, ShortBuffer out) {
		if (hasCleaner(in))
			preventCorruption();
		if (getParent(out) != null)
			preventCorruption();
		long addr = UNSAFE.getLong(in, BYTEBUFFER_ADDRESS_OFFSET);
		UNSAFE.putLong(out, SHORTBUFFER_ADDRESS_OFFSET, addr);
		UNSAFE.putInt(out, SHORTBUFFER_CAPACITY_OFFSET, in.capacity() >> 1);
		out.limit    (in.limit() >> 1);
		out.position (in.position() >> 1);
		return out;
	}
	
	/**
	 * A 4096-byte buffer with limit 4090 and position 6 gives capacity 1024, limit 1022 and
	 * position 1.
	 */
	public static FloatBuffer cast(ByteBuffer in, FloatBuffer out) {
		if (hasCleaner(in))
			preventCorruption();
		if (getParent(out) != null)
			preventCorruption();
		long addr = UNSAFE.getLong(in, BYTEBUFFER_ADDRESS_OFFSET);
		UNSAFE.putLong(out, FLOATBUFFER_ADDRESS_OFFSET, addr);
		UNSAFE.putInt(out, FLOATBUFFER_CAPACITY_OFFSET, in.capacity() >> 2);
		out.limit    (in.limit() >> 2);
		out.position (in.position() >> 2);
		return out;
	}
	
	/**
	 * Guards every Unsafe access on a caller's buffer, so a heap buffer fails with an exception
	 * before any field is read or written.
	 */
	private static ByteBuffer ensureDirect(ByteBuffer bb) {
		if (!bb.isDirect()) preventCorruption();
		return bb;
	}
	private static ShortBuffer ensureDirect(ShortBuffer sb) {
		if (!sb.isDirect()) preventCorruption();
		return sb;
	}
	private static FloatBuffer ensureDirect(FloatBuffer fb) {
		if (!fb.isDirect()) preventCorruption();
		return fb;
	}
	
	/**
	 * Never returns, so callers may write `if (...) preventCorruption();` as a guard with no else
	 * branch.
	 */
	private static void preventCorruption() {
		throw new IllegalStateException("dude! you almost crashed the jvm!");
	}
	
	/**
	 * Returns a new object each call, so overwriting its fields never alters FIXED itself.
	 */
	private static ByteBuffer newOrderedDuplicate() {
		return FIXED.duplicate().order(ByteOrder.nativeOrder());
	}
	
	/**
	 * Static fields initialize in textual order, so FIXED and UNSAFE must stay above the offset
	 * fields that use them.
	 */
	private static final ByteBuffer FIXED = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
	private static final Unsafe UNSAFE = getUnsafeInstance();
	
	/**
	 * Looked up on FIXED's concrete class, because the cleaner field is searched from that class
	 * upward rather than from ByteBuffer.
	 */
	private static final long BYTEBUFFER_CLEANER_OFFSET = getObjectFieldOffset(FIXED.getClass(), "cleaner");
	private static final long BYTEBUFFER_PARENT_OFFSET = UNSAFE.objectFieldOffset(getDirectByteBufferParentField());
	private static final long BYTEBUFFER_ADDRESS_OFFSET = getObjectFieldOffset(ByteBuffer.class, "address");
	private static final long BYTEBUFFER_CAPACITY_OFFSET = getObjectFieldOffset(ByteBuffer.class, "capacity");
	
	private static final long SHORTBUFFER_PARENT_OFFSET = UNSAFE.objectFieldOffset(getDirectShortBufferParentField());
	private static final long SHORTBUFFER_ADDRESS_OFFSET = getObjectFieldOffset(ShortBuffer.class, "address");
	private static final long SHORTBUFFER_CAPACITY_OFFSET = getObjectFieldOffset(ShortBuffer.class, "capacity");
	
	private static final long FLOATBUFFER_PARENT_OFFSET = UNSAFE.objectFieldOffset(getDirectFloatBufferParentField());
	private static final long FLOATBUFFER_ADDRESS_OFFSET = getObjectFieldOffset(FloatBuffer.class, "address");
	private static final long FLOATBUFFER_CAPACITY_OFFSET = getObjectFieldOffset(FloatBuffer.class, "capacity");
	
	private static Field getDirectByteBufferParentField() {
		return getBufferParentField(newOrderedDuplicate());
	}
	
	private static Field getDirectShortBufferParentField() {
		return getBufferParentField(FIXED.asShortBuffer());
	}
	
	private static Field getDirectFloatBufferParentField() {
		return getBufferParentField(FIXED.asFloatBuffer());
	}
	
	// the parent field is the non-static Object field that refers back to FIXED
	private static Field getBufferParentField(Buffer buffer) {
		// Walks the buffer's own class and every superclass, so a parent field declared higher up
		// is still found.
		for (Field field : getAllDeclaredFields(buffer.getClass())) {
			if (!field.getType().equals(Object.class))
				continue;
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers))
				continue;
			Object parent;
			try {
				field.setAccessible(true);
				parent = field.get(buffer);
			}
			catch (IllegalAccessException e) {
				continue;
			}
			// Identity comparison: only the slot holding FIXED itself qualifies. A failure here
			// during static initialization stops the class from loading.
			if (parent == FIXED)
				return field;
		}
		throw new UnsupportedOperationException("failed to find parent of buffer");
	}
	
	/**
	 * Tries the given class first, then each superclass; the first class declaring the name wins,
	 * and any lookup failure just moves one level up.
	 */
	private static long getObjectFieldOffset(Class<?> type, String fieldName) {
		if (type == null)
			throw new NullPointerException();
		Class<?> orig = type;
		while (true) {
			try {
				return UNSAFE.objectFieldOffset(type.getDeclaredField(fieldName));
			}
			catch (Throwable t) {
			}
			type = type.getSuperclass();
			if (type == null)
				throw new UnsupportedOperationException("no such field: "+orig.getName()+"."+fieldName);
		}
	}
	
	/**
	 * Takes the first static final field of type Unsafe in Unsafe's hierarchy and reads it with
	 * get(null); an access failure breaks out to the throw.
	 */
	private static Unsafe getUnsafeInstance() {
		for (Field field : getAllDeclaredFields(Unsafe.class)) {
			if (!field.getType().equals(Unsafe.class))
				continue;
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
				continue;
			try {
				field.setAccessible(true);
				return (Unsafe)field.get(null);
			}
			catch (IllegalAccessException e) {
				break;
			}
		}
		throw new UnsupportedOperationException();
	}
	
	/**
	 * The do-while always includes clazz itself; subclass fields come before superclass fields,
	 * statics included.
	 */
	private static List<Field> getAllDeclaredFields(Class<?> clazz) { 
		List<Field> result = new ArrayList<Field>(); 
		do { 
			for (Field field : clazz.getDeclaredFields()) 
				result.add(field);
		}
		while ((clazz = clazz.getSuperclass()) != null);
		return result; 
	}
	
}
