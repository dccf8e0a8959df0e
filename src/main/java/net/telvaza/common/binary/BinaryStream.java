package net.telvaza.common.binary;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class for a binary stream based communications protocol.
 */
public class BinaryStream {

	/** The max array size to allow. Defaults to 1048576. You can change this system prop if you want. */
	public static final int MAX_ARRAY_SIZE = BinaryStreamConstants.MAX_ARRAY_SIZE;

	/** All packages/classes by default: obviously, this is dangerous, so initially it's off */
	private static boolean allowAll;

	/** Set of allowed packages */
	private static final Set<String> ALLOWED_PACKAGES = new LinkedHashSet<String>();

	/** Set of allowed classes */
	private static final Set<Class<?>> ALLOWED_CLASSES = new LinkedHashSet<Class<?>>();

	/**
	 * An implementation that serializes to an immutable map
	 * @param <T> The type of Map
	 */
	public static class UnmodifiableMapSerializer<T extends Map<?, ?>> extends MapSerializer<T> {

		/**
		 * Create a new UnmodifiableMapSerializer using HashMap
		 */
		public UnmodifiableMapSerializer() {
			super(false, true, HashMap.class);
		}

		/**
		 * Create a new UnmodifiableMapSerializer using the specified Map class
		 * @param mapClazz The map implementation class to use
		 */
		public UnmodifiableMapSerializer(Class<T> mapClazz) {
			super(false, true, mapClazz);
		}

	}

	/**
	 * An implementation that serializes to a synchronized map
	 * @param <T> The type of Map
	 */
	public static class SynchronizedMapSerializer<T extends Map<?, ?>> extends MapSerializer<T> {

		/**
		 * Creates a new SynchronizedMapSerializer using HashMap
		 */
		public SynchronizedMapSerializer() {
			super(true, false, HashMap.class);
		}

		/**
		 * Create a new SynchronizedMapSerializer using the specified Map class
		 * @param mapClazz The map implementation class to use
		 */
		public SynchronizedMapSerializer(Class<T> mapClazz) {
			super(true, false, mapClazz);
		}

	}

	/**
	 * An implementation that serializes to an unmodifiable synchronized map
	 * @param <T> The type of Map
	 */
	public static class UnmodifiableSynchronizedMapSerializer<T extends Map<?, ?>> extends MapSerializer<T> {

		/**
		 * Creates a new UnmodifiableSynchronizedMapSerializer using HashMap
		 */
		public UnmodifiableSynchronizedMapSerializer() {
			super(true, true, HashMap.class);
		}

		/**
		 * Creates a new UnmodifiableSynchronizedMapSerializer using the specified Map class
		 * @param mapClazz The Map class to use
		 */
		public UnmodifiableSynchronizedMapSerializer(Class<T> mapClazz) {
			super(true, true, mapClazz);
		}

	}

	/**
	 * An implementation that serializes to an immutable list
	 * @param <T> The type of List
	 */
	public static class UnmodifiableListSerializer<T extends List<?>> extends ListSerializer<T> {

		/**
		 * Creates a new UnmodifiableListSerializer using ArrayList
		 */
		public UnmodifiableListSerializer() {
			super(false, true, ArrayList.class);
		}

		/**
		 * Creates a new UnmodifiableListeSerializer using the specified List class
		 * @param listClazz The List class to use
		 */
		public UnmodifiableListSerializer(Class<T> listClazz) {
			super(false, true, listClazz);
		}

	}

	/**
	 * An implementation that serializes to a synchronized list
	 * @param <T> The type of List
	 */
	public static class SynchronizedListSerializer<T extends List<?>> extends ListSerializer<T> {

		/**
		 * Creates a new SynchronizedListeSerializer using ArrayList
		 */
		public SynchronizedListSerializer() {
			super(true, false, ArrayList.class);
		}

		/**
		 * Creates a new SynchronizedListSerializer using the specified List class
		 * @param listClazz The List class to use
		 */
		public SynchronizedListSerializer(Class<T> listClazz) {
			super(true, false, listClazz);
		}

	}

	/**
	 * An implementation that serializes to an unmodifiable synchronized list
	 * @param <T> The type of List
	 */
	public static class UnmodifiableSynchronizedListSerializer<T extends List<?>> extends ListSerializer<T> {

		/**
		 * Creates a new UnmodifiableSynchronizedListSerializer using ArrayList
		 */
		public UnmodifiableSynchronizedListSerializer() {
			super(true, true, ArrayList.class);
		}

		/**
		 * Creates a new UnmodifiableSynchronizedListSerializer using a specified class
		 * @param listClazz The List class to use
		 */
		public UnmodifiableSynchronizedListSerializer(Class<T> listClazz) {
			super(true, true, listClazz);
		}

	}

	/**
	 * An implementation that serializes to an immutable set
	 * @param <T> The type of Set
	 */
	public static class UnmodifiableSetSerializer<T extends Set<?>> extends SetSerializer<T> {

		/**
		 * Create a new UnmodifiableSetSerializer using HashSet
		 */
		public UnmodifiableSetSerializer() {
			super(false, true, HashSet.class);
		}

		/**
		 * Create a new UnmodifiableSetSerializer using the specified Set class
		 * @param setClazz The Set implementation class to use
		 */
		public UnmodifiableSetSerializer(Class<T> setClazz) {
			super(false, true, setClazz);
		}

	}

	/**
	 * An implementation that serializes to a synchronized set
	 * @param <T> The type of Set
	 */
	public static class SynchronizedSetSerializer<T extends Set<?>> extends SetSerializer<T> {

		/**
		 * Creates a new SynchronizedSetSerializer using HashSet
		 */
		public SynchronizedSetSerializer() {
			super(true, false, HashSet.class);
		}

		/**
		 * Create a new SynchronizedSetSerializer using the specified Set class
		 * @param setClazz The Set class to use
		 */
		public SynchronizedSetSerializer(Class<T> setClazz) {
			super(true, false, setClazz);
		}

	}

	/**
	 * An implementation that serializes to an unmodifiable synchronized set
	 * @param <T> The type of Set
	 */
	public static class UnmodifiableSynchronizedSetSerializer<T extends Set<?>> extends SetSerializer<T> {

		/**
		 * Creates a new UnmodifiableSynchronizedSetSerializer using HashSet
		 */
		public UnmodifiableSynchronizedSetSerializer() {
			super(true, true, HashSet.class);
		}

		/**
		 * Creates a new UnmodifiableSynchronizedSetSerializer using the specified Set class
		 * @param setClazz The Set class to use
		 */
		public UnmodifiableSynchronizedSetSerializer(Class<T> setClazz) {
			super(true, true, setClazz);
		}

	}

	/**
	 * A difinition that associates a serializer with its target class.
	 *
	 * @param <T> The type of object serialized by the serializer.
	 */
	private static class SerializerDef<T> {

		final Class<T> clazz;
		final BinarySerializer<? extends T> serializer;

		public SerializerDef(Class<T> clazz, BinarySerializer<? extends T> serializer) {
			this.clazz = clazz;
			this.serializer = serializer;
		}
	}

	private static final List<SerializerDef<?>> SERIALIZERS = new ArrayList<SerializerDef<?>>();

	static {
		addSerializer(List.class, new ListSerializer<List<?>>());
		addSerializer(LinkedHashSet.class, new SetSerializer<>(LinkedHashSet.class));
		addSerializer(TreeSet.class, new SetSerializer<>(TreeSet.class));
		addSerializer(Set.class, new SetSerializer<Set<?>>());
		addSerializer(LinkedHashMap.class, new MapSerializer<>(LinkedHashMap.class));
		addSerializer(TreeMap.class, new MapSerializer<>(TreeMap.class));
		addSerializer(Map.class, new MapSerializer<Map<?, ?>>(HashMap.class));

		// Throwable serializer
		addSerializer(Throwable.class, new BinarySerializer<Throwable>() {

			public void serialize(BinaryOutput os, Throwable obj) throws Exception {
				os.writeObject(obj.getMessage());
			}

			public Throwable deserialize(BinaryInput is, Class<? extends Throwable> clazz) throws Exception {
				String message;
				try {
					message = (String) is.readObject();
				} catch (ClassCastException e) {
					throw new ProtocolException("Expected a String");
				}
				Throwable ret;
				try {
					Constructor<? extends Throwable> ctor = clazz.getDeclaredConstructor(String.class);
					ctor.setAccessible(true);
					try {
						ret = ctor.newInstance(message);
						ret.fillInStackTrace();
						StackTraceElement[] elements = ret.getStackTrace();
						if (elements.length > 6) {
							StackTraceElement[] newElements = new StackTraceElement[elements.length - 6];
							System.arraycopy(elements, 6, newElements, 0, newElements.length);
							ret.setStackTrace(newElements);
						}
					} catch (Exception e) {
						throw new ProtocolException("Failed to instantiate exception due to " + e);
					}
				} catch (NoSuchMethodException e) {
					try {
						Constructor<? extends Throwable> ctor = clazz.getDeclaredConstructor();
						ctor.setAccessible(true);
						ret = ctor.newInstance();
					} catch (Exception e1) {
						throw new ProtocolException("Can't instantiate an exception of type " + clazz.getName() + " due to " + e1);
					}
				} catch (SecurityException e) {
					throw new ProtocolException("Can't instantiate an exception of type " + clazz.getName() + " due to " + e);
				}
				is.update(ret);
				return ret;
			}

		});
	}

	/**
	 * Add an allowed package.
	 * @param packageName The package to allow, including its subpackages
	 */
	public static synchronized void addAllowedPackage(String packageName) {
		ALLOWED_PACKAGES.add(packageName);
	}

	/**
	 * Add an allowed class.
	 * @param clazz The class to add
	 */
	public static synchronized void addAllowedClass(Class<?> clazz) {
		if (!isAllowed(clazz)) {
			ALLOWED_CLASSES.add(clazz);
		}
	}

	/**
	 * Add the given serialization mapping.
	 *
	 * @param clazz The class to be handled by the given serializer.
	 * @param serializer The binary serializer implementation.
	 */
	public static synchronized <T> void addSerializer(Class<T> clazz, BinarySerializer<? extends T> serializer) {
		SERIALIZERS.add(new SerializerDef<T>(clazz, serializer));
		addAllowedClass(clazz);
	}

	/**
	 * Removes serializers that handle the given class.
	 *
	 * @param clazz The class whose serializers are removed.
	 */
	public static synchronized <T> void removeSerializer(Class<T> clazz) {
		for (Iterator<SerializerDef<?>> i = SERIALIZERS.iterator(); i.hasNext(); ) {
			SerializerDef<?> serializer = i.next();
			if (serializer.clazz == clazz) {
				i.remove();
			}
		}
	}

	/**
	 * Whether the given class is allowed for binary streams: either it was
	 * explicitly allowed, or it lies in an allowed package or one of its subpackages.
	 * @param clazz
	 * @return boolean
	 */
	public static synchronized boolean isAllowed(Class<?> clazz) {
		if (allowAll) {
			return true;
		}
		for (Class<?> c : ALLOWED_CLASSES) {
			if (c == clazz) {
				return true;
			}
		}

		String packageName = clazz.getPackage().getName();
		for (String allowedPackage : ALLOWED_PACKAGES) {
			if (packageName.equals(allowedPackage)) {
				return true;
			}
			if (packageName.startsWith(allowedPackage + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get a serializer for the given class, walking up its super classes and
	 * implemented interfaces.
	 *
	 * @param clazz The class to search for a serializer.
	 */
	public static synchronized BinarySerializer<?> getSerializer(Class<?> clazz) throws IOException {
		if (clazz == null) {
			return null;
		}

		// Object itself has no serializer
		if (clazz == Object.class) {
			return null;
		}

		if (!isAllowed(clazz)) {
			throw new IOException("Can't serialize objects of type " + clazz.getName());
		}

		for (SerializerDef<?> sd : SERIALIZERS) {
			if (sd.clazz == clazz) {
				return sd.serializer;
			}
		}

		// See if it is annotated for serialization
		BinarySerializable serializationAnnotation = clazz.getAnnotation(BinarySerializable.class);
		if (serializationAnnotation != null) {
			if (serializationAnnotation.value() != BinarySerializable.DefaultBinarySerializer.class) {
				try {
					Constructor<? extends BinarySerializer> ctor = serializationAnnotation.value().getDeclaredConstructor();
					ctor.setAccessible(true);
					BinarySerializer ret = ctor.newInstance();
					addSerializer(clazz, ret);
					return ret;
				} catch (InstantiationException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				} catch (IllegalAccessException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				} catch (NoSuchMethodException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				} catch (SecurityException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				} catch (IllegalArgumentException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				} catch (InvocationTargetException e) {
					throw new IOException("Unable to create the serializer " + serializationAnnotation.value().getName() + " due to " + e);
				}
			}
		}

		// Now walk up the superclasses
		BinarySerializer<?> ret = getSerializer(clazz.getSuperclass());
		if (ret != null) {
			return ret;
		}

		// Now look at the implemented interfaces
		for (Class<?> intf : clazz.getInterfaces()) {
			ret = getSerializer(intf);
			if (ret != null) {
				return ret;
			}
		}

		// There's just no hope for this class
		return null;
	}

	public static void setAllowAll(boolean allowAll) {
		BinaryStream.allowAll = allowAll;
	}

	public static boolean getAllowAll() {
		return allowAll;
	}

	public static class SetSerializer<T extends Set<?>> implements BinarySerializer<T> {

		private final boolean sync;
		private final boolean unmod;
		private boolean useSize;
		private Constructor<? extends Set> ctor;

		public SetSerializer() {
			this(false, false, HashSet.class);
		}

		@SuppressWarnings("unchecked")
		public SetSerializer(Class<? extends Set> setClass) {
			this(false, false, setClass);
		}

		public SetSerializer(boolean sync, boolean unmod, Class<? extends Set> setClass) {
			this.sync = sync;
			this.unmod = unmod;

			try {
				ctor = setClass.getDeclaredConstructor(int.class);
				useSize = true;
			} catch (NoSuchMethodException e) {
				try {
					ctor = setClass.getDeclaredConstructor();
				} catch (NoSuchMethodException e1) {
					throw new RuntimeException(e1);
				}
			}
			ctor.setAccessible(true);
		}

		@SuppressWarnings("unchecked")
		private T createNew(Object... params) throws Exception {
			if (useSize) {
				return (T) ctor.newInstance(((Integer) params[0]).intValue());
			}
			return (T) ctor.newInstance();
		}

		public void serialize(BinaryOutput os, T obj) throws Exception {
			CompactIO.writeInt(obj.size(), os);
			os.writeByte((sync ? 0x01 : 0x00) | (unmod ? 0x02 : 0x00));
			for (Object o : obj) {
				os.writeObject(o);
			}
		}

		@SuppressWarnings("unchecked")
		public T deserialize(BinaryInput is, Class<? extends T> clazz) throws Exception {
			int length = CompactIO.readInt(is);
			if (length > MAX_ARRAY_SIZE) {
				throw new ProtocolException("Set size of " + length + " exceeds maximum allowed of " + MAX_ARRAY_SIZE);
			}
			byte flags = is.readByte();
			Set ret = createNew(length);
			Set dest = ret;
			if ((flags & 0x01) == 0x01) {
				dest = Collections.synchronizedSet(dest);
			}
			if ((flags & 0x02) == 0x02) {
				dest = Collections.unmodifiableSet(dest);
			}
			is.update(dest);

			for (int i = 0; i < length; i++) {
				ret.add(is.readObject());
			}
			return (T) dest;
		}
	}

	public static class ListSerializer<T extends List<?>> implements BinarySerializer<T> {

		private final boolean sync;
		private final boolean unmod;
		private boolean useSize;
		private Constructor<? extends List> ctor;

		public ListSerializer() {
			this(false, false, ArrayList.class);
		}

		@SuppressWarnings("unchecked")
		public ListSerializer(Class<? extends List> listClass) {
			this(false, false, listClass);
		}

		public ListSerializer(boolean sync, boolean unmod, Class<? extends List> listClass) {
			this.sync = sync;
			this.unmod = unmod;

			try {
				ctor = listClass.getDeclaredConstructor(int.class);
				useSize = true;
			} catch (NoSuchMethodException e) {
				try {
					ctor = listClass.getDeclaredConstructor();
				} catch (NoSuchMethodException e1) {
					throw new RuntimeException(e1);
				}
			}
			ctor.setAccessible(true);
		}

		@SuppressWarnings("unchecked")
		private T createNew(Object... params) throws Exception {
			if (useSize) {
				return (T) ctor.newInstance(((Integer) params[0]).intValue());
			}
			return (T) ctor.newInstance();
		}

		public void serialize(BinaryOutput os, T obj) throws Exception {
			CompactIO.writeInt(obj.size(), os);
			os.writeByte((sync ? 0x01 : 0x00) | (unmod ? 0x02 : 0x00));
			for (Object o : obj) {
				os.writeObject(o);
			}
		}

		@SuppressWarnings("unchecked")
		public T deserialize(BinaryInput is, Class<? extends T> clazz) throws Exception {
			int length = CompactIO.readInt(is);
			if (length > MAX_ARRAY_SIZE) {
				throw new ProtocolException("List size of " + length + " exceeds maximum allowed of " + MAX_ARRAY_SIZE);
			}
			byte flags = is.readByte();
			List ret = createNew(length);
			List dest = ret;
			if ((flags & 0x01) == 0x01) {
				dest = Collections.synchronizedList(dest);
			}
			if ((flags & 0x02) == 0x02) {
				dest = Collections.unmodifiableList(dest);
			}
			is.update(dest);

			for (int i = 0; i < length; i++) {
				ret.add(is.readObject());
			}
			return (T) dest;
		}
	}

	public static class MapSerializer<T extends Map<?, ?>> implements BinarySerializer<T> {

		private final boolean sync;
		private final boolean unmod;
		private boolean useSize;
		private Constructor<? extends Map> ctor;

		public MapSerializer() {
			this(false, false, HashMap.class);
		}

		@SuppressWarnings("unchecked")
		public MapSerializer(Class<? extends Map> mapClass) {
			this(false, false, mapClass);
		}

		public MapSerializer(boolean sync, boolean unmod, Class<? extends Map> mapClass) {
			this.sync = sync;
			this.unmod = unmod;

			try {
				ctor = mapClass.getDeclaredConstructor(int.class);
				useSize = true;
			} catch (NoSuchMethodException e) {
				try {
					ctor = mapClass.getDeclaredConstructor();
				} catch (NoSuchMethodException e1) {
					throw new RuntimeException(e1);
				}
			}
			ctor.setAccessible(true);
		}

		@SuppressWarnings("unchecked")
		private T createNew(Object... params) throws Exception {
			if (useSize) {
				return (T) ctor.newInstance(((Integer) params[0]).intValue());
			}
			return (T) ctor.newInstance();
		}

		public void serialize(BinaryOutput os, T obj) throws Exception {
			CompactIO.writeInt(obj.size(), os);
			os.writeByte((sync ? 0x01 : 0x00) | (unmod ? 0x02 : 0x00));
			for (Map.Entry<?, ?> entry : obj.entrySet()) {
				os.writeObject(entry.getKey());
				os.writeObject(entry.getValue());
			}
		}

		@SuppressWarnings("unchecked")
		public T deserialize(BinaryInput is, Class<? extends T> clazz) throws Exception {
			int length = CompactIO.readInt(is);
			if (length > MAX_ARRAY_SIZE) {
				throw new ProtocolException("Map size of " + length + " exceeds maximum allowed of " + MAX_ARRAY_SIZE);
			}
			byte flags = is.readByte();
			Map ret = createNew(length);
			Map dest = ret;
			if ((flags & 0x01) == 0x01) {
				dest = Collections.synchronizedMap(dest);
			}
			if ((flags & 0x02) == 0x02) {
				dest = Collections.unmodifiableMap(dest);
			}
			is.update(dest);

			for (int i = 0; i < length; i++) {
				ret.put(is.readObject(), is.readObject());
			}
			return (T) dest;
		}
	}
}
