package net.telvaza.common.binary;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.telvaza.common.BooleanGrid;

/**
 * Writes {@link BinaryStreamConstants basic types} and arbitrary objects as a binary stream.
 */
public class BinaryOutputStream extends DataOutputStream implements BinaryStreamConstants, BinaryOutput {
	// List of objects already written
	private List<Object> written = new ArrayList<>();
	/**
	 * Keyed by identity, not equals, so two equal but distinct objects are written separately. The
	 * value is the object's position in written, which is the index a REFERENCE token carries.
	 */
	private Map<Object, Integer> writtenMap = new IdentityHashMap<>();

	// List of prototypes
	private Map<Class<?>, Object> prototypes = new HashMap<>();

	// Annotation for the currently being-written field (if any)
	private BinarySerializable currentAnnotation;

	/**
	 * Construct from an existing OutputStream
	 * @param os
	 * @throws IOException
	 */
	public BinaryOutputStream(OutputStream os) throws IOException {
		// Every stream starts with the signature and version. The signature goes through
		// writeString directly, so it has no STRING token and takes no slot in the written list.
		super(os);

		// Write magic number
		writeString(SIGNATURE);
		// Write version
		writeInt(VERSION);
	}

	/**
	 * Adds an object to the list of objects written
	 * @param object
	 */
	private void addWritten(final Object object) {
		final int position = written.size();
		written.add(object);
		writtenMap.put(object, Integer.valueOf(position));
	}

	/**
	 * Get the index of a previously written object in the output stream
	 * @param object
	 * @return The index, or -1 if this object hasn't been written (yet)
	 */
	private int getIndex(Object object) {
		final Integer pos = writtenMap.get(object);
		if (pos == null) {
			return -1;
		}
		final int idx = pos.intValue();
		// The map and the list are only ever filled together in addWritten, so a mismatch here
		// means the two records have drifted apart.
		if (written.get(idx) != object) {
			throw new IllegalStateException("object "+object+" is not the same as "+written.get(idx)+" at idx "+idx);
		}
		return idx;
	}

	/**
	 * Check, for the specified object, if it has already been written to the stream, and if it was, write a special "repeat reference"
	 * token and return true. If not, does nothing, and adds the object to the record of written objects.
	 * @param obj The {@link Object} to check
	 * @return <code>true</code> if this object was already written to the stream
	 * @throws IOException if a write error occurs
	 */
	private boolean checkWritten(final Object obj) throws IOException {
		final int alreadyWrittenIndex = getIndex(obj);
		if (alreadyWrittenIndex != -1) {
			// Reference token
			writeByte(REFERENCE);
			CompactIO.writeInt(alreadyWrittenIndex, this);
			return true;
		}
		// The object is registered before any of its contents are written, so a cycle back to it
		// comes out as a REFERENCE instead of recursing forever. Indices follow first-write order,
		// which the reader must reproduce exactly.
		addWritten(obj);
		return false;
	}

	/**
	 * Write an object or primitive to the stream. This operation is guaranteed to check for duplicate objects and will substitute a reference if
	 * duplicates are found, thus maintaining the identity between appears of the same object in the graph.
	 * @param obj The object to write
	 * @throws IOException if there's a file error
	 */
	@Override
	public void writeObject(final Object obj) throws IOException {
		// Track objects that are written, and for repeated objects just dump a
		// reference instead.
		if (obj == null) {
			// Write null
			writeByte(NULL);
			return;
		}

		// This runs before the type dispatch, so repeated Strings, boxed values and Class objects
		// also become references when the same instance appears again.
		if (checkWritten(obj)) {
			return;
		}

		// Handle basic types
		final Class<?> clazz = obj.getClass();
		if (clazz == Integer.class) {
			writeByte(INTEGER);
			writeInt(((Integer) obj).intValue());
		} else if (clazz == Short.class) {
			writeByte(SHORT);
			CompactIO.writeShort(((Short) obj).shortValue(), this);
		} else if (clazz == Long.class) {
			writeByte(LONG);
			writeLong(((Long) obj).longValue());
		} else if (clazz == Byte.class) {
			writeByte(BYTE);
			writeByte(((Byte) obj).byteValue());
		} else if (clazz == Boolean.class) {
			// The value lives in the token itself; no payload follows.
			writeByte(obj.equals(Boolean.TRUE) ? BOOLEAN_TRUE : BOOLEAN_FALSE);
		} else if (clazz == Float.class) {
			writeByte(FLOAT);
			writeFloat(((Float) obj).floatValue());
		} else if (clazz == Double.class) {
			writeByte(DOUBLE);
			writeDouble(((Double) obj).doubleValue());
		} else if (clazz == String.class) {
			writeByte(STRING);
			writeString((String) obj);
		} else if (clazz == Character.class) {
			writeByte(CHARACTER);
			CompactIO.writeChar(((Character) obj).charValue(), this);
		} else if (clazz.isArray()) {
			writeArray(obj);
		} else if (obj instanceof Enum<?>) {
			writeEnum(obj);
		} else if (obj instanceof Class<?>) {
			writeClass(obj);
		} else {
			// Generic object
			doWriteObject(obj);
		}
	}

	/**
	 * Write a Class
	 * @param obj
	 * @throws IOException
	 */
	private void writeClass(final Object obj) throws IOException {
		writeByte(CLASS);
		writeObject(((Class<?>) obj).getName());
	}

	/**
	 * Write an enumeration object 
	 * @param obj
	 * @throws IOException
	 */
	private void writeEnum(final Object obj) throws IOException {
		writeByte(ENUM);
		writeObject(((Enum<?>) obj).getDeclaringClass());
		writeObject(((Enum<?>) obj).name());
	}

	/**
	 * Writes an array.
	 * @param obj
	 * @throws IOException if a write error occurs
	 */
	private void writeArray(final Object obj) throws IOException {
		writeByte(ARRAY);
		final int length = Array.getLength(obj);
		
		if (length > MAX_ARRAY_SIZE) {
			throw new IOException("Array "+obj+" (length "+length+") exceeds max length "+MAX_ARRAY_SIZE);
		}

		CompactIO.writeInt(length, this);
		final Class<?> elementType = obj.getClass().getComponentType();

		// Primitive arrays carry one element token and then raw values. Their elements are never
		// tracked, so they cannot become references.
		if (elementType.isPrimitive()) {
			// Special version for primitive arrays. We know without having
			// to record the element class or use tokens and references.
			if (elementType == Integer.TYPE) {
				writeByte(INTEGER);
				for (int i = 0; i < length; i++) {
					writeInt(Array.getInt(obj, i));
				}
			} else if (elementType == Short.TYPE) {
				writeByte(SHORT);
				for (int i = 0; i < length; i++) {
					CompactIO.writeShort(Array.getShort(obj, i), this);
				}
			} else if (elementType == Long.TYPE) {
				writeByte(LONG);
				for (int i = 0; i < length; i++) {
					writeLong(Array.getLong(obj, i));
				}
			} else if (elementType == Byte.TYPE) {
				writeByte(BYTE);
				for (int i = 0; i < length; i++) {
					writeByte(Array.getByte(obj, i));
				}
			} else if (elementType == Boolean.TYPE) {
				// Booleans require special handling. We build a bitfield.
				writeByte(BOOLEAN_FALSE);
				// BOOLEAN_FALSE doubles as the marker for a boolean array. The bits are packed
				// into one row of a grid and written as a count of ints followed by the ints, both
				// at full width rather than compact.
				final BooleanGrid grid = new BooleanGrid(length, 1);
				for (int i = 0; i < length; i++) {
					if (Array.getBoolean(obj, i)) {
						grid.set(i, 0);
					}
				}
				final int[] packed = grid.asArray();

				// Write the size of the array
				writeInt(packed.length);

				// Write each packed int
				for (int i = 0; i < packed.length; i++) {
					writeInt(packed[i]);
				}
			} else if (elementType == Float.TYPE) {
				writeByte(FLOAT);
				for (int i = 0; i < length; i++) {
					writeFloat(Array.getFloat(obj, i));
				}
			} else if (elementType == Double.TYPE) {
				writeByte(DOUBLE);
				for (int i = 0; i < length; i++) {
					writeDouble(Array.getDouble(obj, i));
				}
			} else if (elementType == Character.TYPE) {
				writeByte(CHARACTER);
				for (int i = 0; i < length; i++) {
					CompactIO.writeChar(Array.getChar(obj, i), this);
				}
			} else {
				throw new IOException("Can't serialize "+obj);
			}
		} else if (Enum.class.isAssignableFrom(elementType)) {
			writeByte(ENUM);
			// The element class is written once here. Each element still goes through writeObject,
			// so it carries its own ENUM token or a reference, and null elements are allowed.
			writeObject(elementType);
			for (int i = 0; i < length; i++) {
				writeObject(Array.get(obj, i));
			}
		} else {
			// Write the element type, then each element
			writeByte(OBJECT);
			writeObject(elementType);
			for (int i = 0; i < length; i++) {
				writeObject(Array.get(obj, i));
			}
		}
	}

	/**
	 * @return The annotation currently attached to this writer (if any)
	 */
	@Override
	public BinarySerializable getAnnotation() {
		return currentAnnotation;
	}

	/**
	 * Writes an object
	 * @param obj
	 * @throws IOException
	 */
	private void doWriteObject(final Object obj) throws IOException {
		final Class<?> clazz = obj.getClass();
		writeByte(OBJECT);
		writeObject(clazz);

		// The annotation of the field holding this object, restored once the object is written
		final BinarySerializable fieldAnnotation = currentAnnotation;
		// A field annotation takes precedence; the class annotation only fills in when the field
		// has none. The saved value is put back on both paths below, so siblings of this object
		// see their own annotation.
		if (currentAnnotation == null) {
			// Check for class annotation and use that as a default
			currentAnnotation = clazz.getAnnotation(BinarySerializable.class);
		}

		// Check for a custom serializer on the class
		final BinarySerializer serializer = BinaryStream.getSerializer(clazz);
		if (serializer != null) {
			// We have a custom serializer
			try {
				serializer.serialize(this, obj);
			} catch (Exception e) {
				throw new IOException("Failed to write a "+obj.getClass().getName()+" due to "+e, e);
			}
			currentAnnotation = fieldAnnotation;
			return;
		}

		// Ah well, handle it generically.... need to reflect. :(
		writeFields(obj);
		currentAnnotation = fieldAnnotation;
	}

	/**
	 * Write object's fields, as many as we can. Object must have a default or parameterless constructor.
	 * @param obj
	 * @throws IOException
	 */
	@Override
	public void writeFields(final Object obj) throws IOException, ProtocolException {
		// Create the prototype
		Class<?> clazz = obj.getClass();
		// One default-constructed prototype is kept per class for the life of this stream. Fields
		// equal to the prototype's are skipped, so the reader must start from a
		// default-constructed object too for the skipped values to come out right.
		Object prototype = prototypes.get(clazz);
		if (prototype == null) {
			try {
				final Constructor<?> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				prototype = ctor.newInstance();
				prototypes.put(clazz, prototype);
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				// If this happens, it's a configuration error
				throw new ProtocolException("Can't create prototype of "+clazz.getName(), e);
			}
		}

		// Now write the fields out, only if they aren't the same as a prototype
		for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
			final Field[] fields = clazz.getDeclaredFields();
			boolean wroteClassName = false;
			for (final Field field : fields) {
				final int modifiers = field.getModifiers();
				field.setAccessible(true);
				if (!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers)) {
					Object ourValue;
					try {
						final Object prototypeValue = field.get(prototype);
						ourValue = field.get(obj);
						// A field is written unless it holds the same reference as the prototype
						// or an equal value. A null where the prototype is non-null is always
						// written.
						if (prototypeValue != ourValue && (ourValue == null || !ourValue.equals(prototypeValue))) {
							// The declaring class is written once per level of the hierarchy, and
							// only if some field at that level differs, so same-named fields in a
							// superclass and a subclass stay distinct.
							if (!wroteClassName) {
								writeByte(CLASS);
								writeObject(clazz);
								wroteClassName = true;
							}
							writeByte(FIELD);
							writeObject(field.getName());
							// Set per field and left in place; doWriteObject restores the outer
							// value after writeFields returns.
							currentAnnotation = field.getAnnotation(BinarySerializable.class);
							writeField(field, ourValue);
						}
					} catch (IllegalAccessException e) {
						// Should never happen
						throw new ProtocolException("Unable to access field "+field.getName(), e);
					}
				}
			}
		}

		// Write end-of-object
		writeByte(END);
	}

	/**
	 * Write a field to the stream
	 * @param field The {@link Field} to write
	 * @param value Its corresponding value
	 * @throws IOException
	 */
	private void writeField(final Field field, final Object value) throws IOException {
		final Class<?> type = field.getType();
		// Field.get returns primitives boxed. No type token is written, since the declared field
		// type tells the reader what follows.
		if (type.isPrimitive()) {
			if (type == Integer.TYPE) {
				writeInt(((Integer) value).intValue());
			} else if (type == Long.TYPE) {
				writeLong(((Long) value).longValue());
			} else if (type == Short.TYPE) {
				CompactIO.writeShort(((Short) value).shortValue(), this);
			} else if (type == Byte.TYPE) {
				writeByte(((Byte) value).byteValue());
			} else if (type == Float.TYPE) {
				writeFloat(((Float) value).floatValue());
			} else if (type == Double.TYPE) {
				writeDouble(((Double) value).doubleValue());
			} else if (type == Character.TYPE) {
				CompactIO.writeChar(((Character) value).charValue(), this);
			} else if (type == Boolean.TYPE) {
				// Good old boolean. Can pack into a byte if we wanted to, but
				// bit-fiddling is not that useful for single values.
				writeBoolean((Boolean) value);
			} else {
				throw new IllegalStateException("Field type "+type.getName()+" not supported");
			}
		} else {
			writeObject(value);
		}
	}

	/**
	 * Writes a string
	 * @param s The string
	 * @throws IOException if a write error occurs
	 */
	private void writeString(final String s) throws IOException {
		// The length counts UTF-16 chars, not bytes, and each char is written through CompactIO.
		final int length = s.length();
		if (length > MAX_ARRAY_SIZE) {
			throw new IOException("String "+s.substring(0, 100)+"... exceeds max length allowed of "+MAX_ARRAY_SIZE);
		}
		CompactIO.writeInt(length, this);
		for (int i = 0; i < length; i++) {
			CompactIO.writeChar(s.charAt(i), this);
		}
	}

}
