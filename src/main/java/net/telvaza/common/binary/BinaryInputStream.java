/*
 * Decodes an object graph from a tagged binary stream: after a signature and version check, each
 * value starts with a tag byte that readObject dispatches on. Every referable value gets a slot in
 * the read list in the order it is met, and a REFERENCE tag names a slot, so repeated and cyclic
 * references resolve to one instance. Composite values reserve their slot with a null placeholder
 * before reading their parts and fill it once built. Objects are rebuilt either by a registered
 * BinarySerializer, given a delegate bound to their slot, or by a no-argument constructor followed
 * by readFields.
 */
package net.telvaza.common.binary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.telvaza.common.BooleanGrid;

public class BinaryInputStream extends DataInputStream implements BinaryStreamConstants, BinaryInput {
	
	/**
	 * Handed to a BinarySerializer so that it reads from the same stream position and read list as
	 * the outer stream. Every DataInput call forwards unchanged; only update is tied to one
	 * reserved slot.
	 */
	private class BinaryInputDelegate implements BinaryInput {
		/**
		 * Slot reserved by doReadObject for the object this serializer builds.
		 */
		final int currentIndex;
		boolean updated;
		BinaryInputDelegate(int currentIndex) {
			this.currentIndex = currentIndex;
		}

		/**
		 * @see java.io.DataInput#readFully(byte[])
		 */
		@Override
		public void readFully(byte[] b) throws IOException {
			BinaryInputStream.this.readFully(b);
		}

		/**
		 * @see java.io.DataInput#readFully(byte[], int, int)
		 */
		@Override
		public void readFully(byte[] b, int off, int len) throws IOException {
			BinaryInputStream.this.readFully(b, off, len);
		}

		/**
		 * @see java.io.DataInput#skipBytes(int)
		 */
		@Override
		public int skipBytes(int n) throws IOException {
			return BinaryInputStream.this.skipBytes(n);
		}

		/**
		 * @see java.io.DataInput#readBoolean()
		 */
		@Override
		public boolean readBoolean() throws IOException {
			return BinaryInputStream.this.readBoolean();
		}

		/**
		 * @see java.io.DataInput#readByte()
		 */
		@Override
		public byte readByte() throws IOException {
			return BinaryInputStream.this.readByte();
		}

		/**
		 * @see java.io.DataInput#readUnsignedByte()
		 */
		@Override
		public int readUnsignedByte() throws IOException {
			return BinaryInputStream.this.readUnsignedByte();
		}

		/**
		 * @see java.io.DataInput#readShort()
		 */
		@Override
		public short readShort() throws IOException {
			return BinaryInputStream.this.readShort();
		}

		/**
		 * @see java.io.DataInput#readUnsignedShort()
		 */
		@Override
		public int readUnsignedShort() throws IOException {
			return BinaryInputStream.this.readUnsignedShort();
		}

		/**
		 * @see java.io.DataInput#readChar()
		 */
		@Override
		public char readChar() throws IOException {
			return BinaryInputStream.this.readChar();
		}

		/**
		 * @see java.io.DataInput#readInt()
		 */
		@Override
		public int readInt() throws IOException {
			return BinaryInputStream.this.readInt();
		}

		/**
		 * @see java.io.DataInput#readLong()
		 */
		@Override
		public long readLong() throws IOException {
			return BinaryInputStream.this.readLong();
		}

		/**
		 * @see java.io.DataInput#readFloat()
		 */
		@Override
		public float readFloat() throws IOException {
			return BinaryInputStream.this.readFloat();
		}

		/**
		 * @see java.io.DataInput#readDouble()
		 */
		@Override
		public double readDouble() throws IOException {
			return BinaryInputStream.this.readDouble();
		}

		/**
		 * @see java.io.DataInput#readLine()
		 */
		@Override
		public String readLine() throws IOException {
			return BinaryInputStream.this.readLine();
		}

		/**
		 * @see java.io.DataInput#readUTF()
		 */
		@Override
		public String readUTF() throws IOException {
			return BinaryInputStream.this.readUTF();
		}

		/**
		 * @see net.telvaza.common.binary.BinaryInput#readObject()
		 */
		@Override
		public <T> T readObject() throws IOException, ProtocolException {
			return BinaryInputStream.this.readObject();
		}

		/**
		 * @see net.telvaza.common.binary.BinaryInput#readFields(java.lang.Object)
		 */
		@Override
		public void readFields(Object ret) throws IOException {
			BinaryInputStream.this.readFields(ret);
		}

		/**
		 * @see net.telvaza.common.binary.BinaryInput#update(java.lang.Object)
		 */
		@Override
		public void update(Object obj) {
			// A serializer may publish its instance at most once, for example before reading
			// children that refer back to it; a second call throws.
			if (updated) {
				throw new IllegalStateException("Already updated");
			}
			BinaryInputStream.this.update(currentIndex, obj);
			this.updated = true;
		}
	}

	// List of objects that have read, including placeholders
	private List<Object> read = new ArrayList<>();

	/**
	 * @throws IOException 
	 */
	public BinaryInputStream(InputStream in) throws IOException {
		super(in);
		// The header is a compact-length string followed by a plain int, and any mismatch fails
		// construction before any object is read.
		String signature = readString();
		if (!SIGNATURE.equals(signature)) {
			throw new IOException("Wrong signature: got " + signature + " vs " + SIGNATURE);
		} else {
			int version = readInt();
			if (version != VERSION) {
				throw new IOException("Wrong version: got " + version + " vs " + VERSION);
			}
		}
	}
	
	private int addRead() {
		// The new slot's index is the list size before adding, so slots are numbered 0, 1, 2 in
		// the order values are first met.
		int pos = read.size();
		read.add(null);
		return pos;
	}
	
	/**
	 * Called to update the read list with either a previously referenced object or a newly created object
	 * @param index
	 * @param obj
	 */
	private void update(int index, Object obj) {
		// Null is refused because a null slot means a placeholder, and readObject rejects
		// references to placeholders.
		if (obj == null) {
			throw new IllegalArgumentException("obj cannot be null");
		}
		this.read.set(index, obj);
	}
	
	/**
	 * We can be a BinaryInput delegate so we must anticipate receiving update() calls.
	 * 
	 * However, this method should not be called on a top-level BinaryInputStream for example
	 * @param obj
	 */
	@Override
	public final void update(Object obj) {
		// The top-level stream owns no reserved slot; only a BinaryInputDelegate can publish a
		// partly built object.
		throw new RuntimeException("Can't call update() on top level BinaryInputStream");
	}
	
	/**
	 * Reads an object from this stream
	 * @return Object
	 * @throws IOException 
	 * @throws ProtocolException 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T readObject() throws IOException, ProtocolException {
		T ret;
		// Tag byte selecting how the rest of the value is encoded.
		byte next = readByte();
		switch (next) {
			default:
				throw new ProtocolException("Stream corrupted: invalid next: " + next);
			case NULL:
				// Null takes no slot, so it does not shift later reference numbers.
				return null;
			case REFERENCE: // reference to an object already read
				// Slot number in the read list, compactly encoded. For example, after a String and
				// then an Integer have been read, index 1 yields that same Integer instance.
				int index = CompactIO.readInt(this);
				Object ref = null;
				try {
					ref = read.get(index);
					if (ref == null) {
						// The slot is reserved but not yet filled, such as for an object whose
						// serializer has not called update.
						throw new ProtocolException("Arrgh! Got a placeholder");
					}
					ret = (T) ref;
				}
				catch (IndexOutOfBoundsException e) {
					throw new ProtocolException("Referenced object "+index+" does not exist");
				}
				catch (ClassCastException e) {
					throw new ProtocolException(e);
				}
				break;
			case OBJECT:
				return doReadObject();
			case STRING:
				// Leaf values take their slot only after being read, since nothing nested inside
				// them can refer to them.
				ret = (T) readString();
				// Save as referable object
				read.add(ret);
				break;
			case CLASS:
				// The class, enum, array and object readers manage their own slots.
				return (T) readClass();
			case INTEGER:
				ret = (T) Integer.valueOf(readInt());
				// Save as referable object
				read.add(ret);
				break;
			case SHORT:
				// Shorts and chars use CompactIO's encoding, while int, long, float and double use
				// DataInputStream's fixed sizes.
				ret = (T) Short.valueOf(CompactIO.readShort(this));
				// Save as referable object
				read.add(ret);
				break;
			case LONG:
				ret = (T) Long.valueOf(readLong());
				// Save as referable object
				read.add(ret);
				break;
			case BYTE:
				ret = (T) Byte.valueOf(readByte());
				// Save as referable object
				read.add(ret);
				break;
			case BOOLEAN_FALSE:
				// Both booleans are carried by the tag alone with no payload, but each still takes
				// a slot.
				ret = (T) Boolean.FALSE;
				// Save as referable object
				read.add(ret);
				break;
			case BOOLEAN_TRUE:
				ret = (T) Boolean.TRUE;
				// Save as referable object
				read.add(ret);
				break;
			case FLOAT:
				ret = (T) Float.valueOf(readFloat());
				// Save as referable object
				read.add(ret);
				break;
			case DOUBLE:
				ret = (T) Double.valueOf(readDouble());
				// Save as referable object
				read.add(ret);
				break;
			case CHARACTER:
				ret = (T) Character.valueOf(CompactIO.readChar(this));
				// Save as referable object
				read.add(ret);
				break;
			case ENUM:
				return (T) readEnum();
			case ARRAY:
				return (T) readArray();
		}
		return ret;
	}
	
	private Class<?> readClass() throws IOException {
		// The slot is taken before the name is read, so the class's index precedes that of its
		// name String.
		int pos = this.addRead();
		String className;
		try {
			className = readObject();
		}
		catch (ClassCastException e) {
			throw new ProtocolException("Was expecting a String: " + e);
		}

		Class<?> ret;
		try {
			// Load without initialising: the class must pass the allow-list first
			ret = Class.forName(className, false, BinaryInputStream.class.getClassLoader());
		}
		catch (ClassNotFoundException e) {
			throw new ProtocolException(e);
		}
		Class<?> elementClass = ret;
		// Arrays are checked by their innermost component. For example, String[][] is checked as
		// String, and int[] passes as a primitive.
		while (elementClass.isArray()) {
			elementClass = elementClass.getComponentType();
		}
		if (!elementClass.isPrimitive() && !BinaryStream.isAllowed(elementClass)) {
			throw new ProtocolException("Can't deserialize objects of type " + className);
		}
		
		// Save as referable object
		this.update(pos, ret);
		return ret;
	}

	@SuppressWarnings("unchecked")
	private <T> T readArray() throws IOException, ProtocolException {
		T ret;
		// The length comes before the element-type byte, and the slot is reserved only after both
		// are read.
		int length = CompactIO.readInt(this);
		if (length > MAX_ARRAY_SIZE) {
			throw new ProtocolException("Array (length " + length + ") exceeds max length " + MAX_ARRAY_SIZE);
		}
		byte type = readByte();
		int pos = this.addRead();
		switch (type) {
			default:
				throw new ProtocolException("Unknown array element type " + type);
			// Primitive arrays hold no references, so their slot stays a placeholder until the
			// array is filled and is published at the end.
			case CHARACTER:
				char[] chars = new char[length];
				for (int i = 0; i < length; i++) {
					chars[i] = CompactIO.readChar(this);
				}
				ret = (T) chars;
				break;
			case BYTE:
				byte[] bytes = new byte[length];
				for (int i = 0; i < length; i++) {
					bytes[i] = readByte();
				}
				ret = (T) bytes;
				break;
			case SHORT:
				short[] shorts = new short[length];
				for (int i = 0; i < length; i++) {
					shorts[i] = CompactIO.readShort(this);
				}
				ret = (T) shorts;
				break;
			case DOUBLE:
				double[] doubles = new double[length];
				for (int i = 0; i < length; i++) {
					doubles[i] = readDouble();
				}
				ret = (T) doubles;
				break;
			case FLOAT:
				float[] floats = new float[length];
				for (int i = 0; i < length; i++) {
					floats[i] = readFloat();
				}
				ret = (T) floats;
				break;
			case INTEGER:
				int[] ints = new int[length];
				for (int i = 0; i < length; i++) {
					ints[i] = readInt();
				}
				ret = (T) ints;
				break;
			case LONG:
				long[] longs = new long[length];
				for (int i = 0; i < length; i++) {
					longs[i] = readLong();
				}
				ret = (T) longs;
				break;
			case BOOLEAN_FALSE: // boolean
				// Bitpacked
				int packedLength = readInt();
				if (packedLength > MAX_ARRAY_SIZE) {
					throw new ProtocolException("Maximum packed boolean array size exceeded; " + packedLength + " vs " + MAX_ARRAY_SIZE);
				}
				int[] packed = new int[packedLength];
				for (int i = 0; i < packedLength; i++) {
					packed[i] = readInt();
				}
				BooleanGrid grid = new BooleanGrid(packed, length);
				boolean[] bools = new boolean[length];
				for (int i = 0; i < length; i++) {
					bools[i] = grid.getValue(i, 0);
				}
				ret = (T) bools;
				break;
			case OBJECT: {
				Class elementClass;
				try {
					// The element Class is read after this array's slot, so it takes the following
					// slot.
					elementClass = (Class) readObject();
				}
				catch (ClassCastException e) {
					throw new ProtocolException("Expected a Class");
				}
				Object elements = Array.newInstance(elementClass, length);
				// Published before the elements are read, so an element may refer back to this
				// array.
				update(pos, elements);
				for (int i = 0; i < length; i++) {
					Object obj = readObject();
					try {
						// Array.set fails on an element not assignable to the element class, and
						// that failure is reported as a protocol error.
						Array.set(elements, i, obj);
					} catch (Exception ex) {
						throw new ProtocolException("Failed to read object array: " + ex);
					}
				}
				return (T) elements;
			}
			case ENUM: {
				Class enumClass;
				try {
					enumClass = (Class) readObject();
				}
				catch (ClassCastException e) {
					throw new ProtocolException("Expected a Class");
				}
				Object enums = Array.newInstance(enumClass, length);
				update(pos, enums);
				for (int i = 0; i < length; i++) {
					// Each element is a full tagged value, such as ENUM or REFERENCE.
					Enum e = readObject();
					try {
						Array.set(enums, i, e);
					} catch (Exception ex) {
						throw new ProtocolException("Failed to read enum array: " + ex);
					}
				}
				return (T) enums;
			}
		}
		// Save as referable object
		update(pos, ret);
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	private <T> T readEnum() throws IOException, ProtocolException {
		// The slot is reserved before the class and the constant name, so the enum's index
		// precedes both.
		int pos = this.addRead();
		Class enumClass;
		try {
			enumClass = (Class) readObject();
		}
		catch (ClassCastException e) {
			throw new ProtocolException("Expected a Class");
		}
		String value;
		try {
			value = (String) readObject();
		}
		catch (ClassCastException e) {
			throw new ProtocolException("Expected a String");
		}
		T ret;
		try {
			// An unknown constant name, or a class that is not an enum, throws from valueOf and
			// becomes a ProtocolException.
			ret = (T) Enum.valueOf(enumClass, value);
		} catch (Exception e) {
			throw new ProtocolException("Failed to read enum of class " + enumClass + ": value " + value);
		}

		// Save as referable object
		update(pos, ret);
		return ret;
	}

	@SuppressWarnings("unchecked")
	private <T> T doReadObject() throws IOException, ProtocolException {
		// Create entry in referred list
		int pos = this.addRead();

		Class clazz;
		try {
			clazz = (Class) readObject();
		}
		catch (ClassCastException e) {
			throw new ProtocolException("Expected a Class, got " + e);
		}

		// A registered serializer takes precedence over field-by-field reading.
		BinarySerializer serializer = BinaryStream.getSerializer(clazz);
		if (serializer != null) {
			try {
				// The delegate is bound to this object's slot so that the serializer can publish
				// its instance early.
				T ret = (T) serializer.deserialize(new BinaryInputDelegate(pos), clazz);
				// Fills the slot even if the serializer already did. A null result fails here and
				// is wrapped below.
				this.update(pos, ret);
				return ret;
			} catch (ProtocolException e) {
				// Rethrown as is so nested protocol errors keep their message; other failures are
				// wrapped with the serializer's class name.
				throw e;
			} catch (Exception e) {
				throw new ProtocolException("Failed to decode data for a " + serializer.getClass().getName() + " due to " + e);
			}
		}

		Constructor ctor;
		try {
			// Only a declared no-argument constructor is used, and setAccessible below lets a
			// private one be called.
			ctor = clazz.getDeclaredConstructor();
		}
		catch (NoSuchMethodException | SecurityException e) {
			throw new ProtocolException("Can't deserialize " + clazz.getName() + " due to " + e);
		}

		ctor.setAccessible(true);

		T ret;
		try {
			ret = (T) ctor.newInstance();
			// Published before the fields are read, so a field that refers back to this object,
			// directly or through a cycle, resolves to it.
			this.update(pos, ret);
		}
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new ProtocolException("Can't instantiate " + clazz.getName() + " due to " + e);
		}
		
		readFields(ret);

		return ret;
	}
	
	/**
	 * Reads fields from the current stream and populates the nominated object with them
	 * @param ret
	 * @throws IOException
	 * @throws ProtocolException 
	 */
	@Override
	public void readFields(Object ret) throws IOException {
		// getDeclaredField sees one class's own fields only, so the stream names each class in the
		// hierarchy before its fields.
		Class current = null;
		while (true) {
			// Example sequence: CLASS Sub, FIELD "a" and its value, CLASS Base, FIELD "b" and its
			// value, END.
			byte control = readByte();
			switch (control) {
				case END: // end of fields
					return;
				default:
					throw new ProtocolException("Unknown control byte " + control);
				case CLASS: // class whose fields follow
					current = (Class) readObject();
					break;
				case FIELD: {
					if (current == null) {
						throw new ProtocolException("Class has not yet been specified");
					}
					String fieldName = (String) readObject();
					Field field;
					try {
						field = current.getDeclaredField(fieldName);
					}
					catch (NoSuchFieldException | SecurityException e) {
						throw new ProtocolException("Can't find or access field " + fieldName + " in " + current.getName(), e);
					}
					// Allows private and protected fields to be written.
					field.setAccessible(true);
					try {
						readField(field, ret);
					}
					catch (IllegalArgumentException | IllegalAccessException e) {
						throw new ProtocolException("Can't write to field " + fieldName + " in " + field.getType().getName(), e);
					}
					break;
				}
			}
		}
	}

	/**
	 * @param field
	 * @param ret
	 * @throws IOException
	 * @throws ProtocolException
	 * @throws IllegalAccessException 
	 */
	private void readField(Field field, Object ret) throws IOException, ProtocolException, IllegalAccessException {
		Class<?> type = field.getType();
		// Primitive fields are inline with no tag and take no slot; shorts and chars use
		// CompactIO.
		if (type.isPrimitive()) {
			if (type == int.class) {
				field.setInt(ret, readInt());
			} else if (type == long.class) {
				field.setLong(ret, readLong());
			} else if (type == short.class) {
				field.setShort(ret, CompactIO.readShort(this));
			} else if (type == byte.class) {
				field.setByte(ret, readByte());
			} else if (type == float.class) {
				field.setFloat(ret, readFloat());
			} else if (type == double.class) {
				field.setDouble(ret, readDouble());
			} else if (type == char.class) {
				field.setChar(ret, CompactIO.readChar(this));
			} else if (type == boolean.class) {
				field.setBoolean(ret, readBoolean());
			} else {
				throw new IllegalStateException("Field type " + type.getName() + " not supported");
			}
		} else {
			Object data;
			try {
				// Reference-typed fields carry a full tagged value, so they may be null or a
				// REFERENCE.
				data = readObject();
			} catch (ProtocolException e) {
				throw new ProtocolException("Failed to read field " + field.getName() + " in " + field.getType().getName() + " of " + ret.getClass().getName(), e);
			}
			// A value of the wrong type makes set throw IllegalArgumentException, which readFields
			// turns into a ProtocolException.
			field.set(ret, data);
		}
	}

	private String readString() throws IOException, ProtocolException {
		// The length counts chars and is capped at MAX_ARRAY_SIZE before the builder is sized;
		// each char uses CompactIO's encoding.
		int length = CompactIO.readInt(this);
		if (length > MAX_ARRAY_SIZE) {
			throw new ProtocolException("String length " + length + " exceeds maximum allowed size of " + MAX_ARRAY_SIZE);
		}
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CompactIO.readChar(this));
		}
		return sb.toString();
	}
}
