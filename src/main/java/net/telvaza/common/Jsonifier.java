package net.telvaza.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riven.classpath.Json;

/**
 * A set of static helper methods for converting objects into {@link Json} objects and vice-versa.
 * <p>
 * The heuristic, when converting objects to JSON blobs, is to use the field names as the keys in JSON blobs. This
 * saves us messing around with another set of annotations. It does however mean that you have to be real careful
 * when renaming <em>obfuscated fields</em> or the user data may get scrambled!
 */
public class Jsonifier {

	/**
	 * A {@link Parser} which does absolutely nothing.
	 */
	private static class StringParser implements Parser<String> {

		/**
		 * Identity parser, used as the default map key parser so property names pass through
		 * unchanged.
		 */
		public StringParser() {
		}

		public String encode(String in) {
			return in;
		}

		public String parse(String in) {
			return in;
		}

	}

	/**
	 * Parsers are registered by exact class; lookups also match subclasses and implementors
	 * through findParser. A later putParser for the same class replaces the earlier one.
	 */
	private static final Map<Class<?>, Class<? extends Parser<?>>> DEFAULT_PARSERS = new HashMap<Class<?>, Class<? extends Parser<?>>>();

	/**
	 * Add a parser for the specified node. If there is a current parser, this will overwrite it.
	 */
	public static void putParser(Class<?> root, Class<? extends Parser<?>> parser) {
		DEFAULT_PARSERS.put(root, parser);
	}

	/**
	 * Ctor, you can't touch this
	 */
	private Jsonifier() {
		// nop
	}

	/**
	 * Inputs the fields from the specified JSON blob, parsing field names and values from the JSON blob (according to the heuristics
	 * mentioned earlier).
	 * <p>
	 * Object fields are identified as being Java-initialised or not according to:-
	 * <p>
	 * <ul>
	 * <li>For primitives (ints, booleans etc.) we check if the JSON has definitions for those fields or not.
	 * <li>For strings, we check if the JSON has definitions for those fields or not.
	 * <li>For anything else, we check if the field is non-null or not.
	 * </ul>
	 * <p>
	 * Inputting happens via reflection with <code>setAccessible(true)</code> so object fields are assigned to even if they are private.
	 *
	 * @param &lt;T&gt; Type
	 * @param object The object to apply fields to
	 * @param json The JSON blob
	 * @return object (to allow these things to be chained)
	 * @throws Exception Sorry, nothing I could do about it.
	 */
	public static <T> T dejsonify(T object, Json json) throws Exception {
		if (object == null) {
			throw new IllegalArgumentException("object cannot be null");
		}
		if (json == null) {
			throw new IllegalArgumentException("json cannot be null");
		}

		Class<?> clazz = object.getClass();
		// Walks from the runtime class up to, but not including, Object. Subclass fields come
		// first, and a shadowed field shares one JSON key with its superclass namesake.
		while (clazz != Object.class) {
			for (Field field: clazz.getDeclaredFields()) {
				int m = field.getModifiers();
				// The same three modifiers are skipped in jsonify. Both filters must change
				// together, or written and read fields drift apart.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isVolatile(m)) {
					continue;
				}
				field.setAccessible(true);
				inputField(object, field, json);
			}

			clazz = clazz.getSuperclass();
		}

		return object;
	}

	private static void inputField(Object dest, Field field, Json json) throws Exception {
		JsonMeta meta = field.getAnnotation(JsonMeta.class);
		String name = field.getName();
		// The current value is read first so that collections and nested objects can be refilled
		// in place, and so that a missing key writes the same value back.
		Object existing = field.get(dest);
		Object newObject  = input(name, meta, field.getType(), json, existing);
		field.set(dest, newObject);
	}

	/**
	 * An input from JSON operation. Takes a bunch of stuff and spits out an object that has been populated from JSON.
	 *
	 * @param name The key in the JSON blob
	 * @param meta Optional JsonMeta object
	 * @param type The expected type object will end up
	 * @param json The JSON blob that contains the data we want to input
	 * @param existing An existing object of a compatible type (for Collections, Maps etc.), refilled to avoid allocation
	 * @return Object
	 * @throws Exception If the value cannot be read or instantiated
	 */
	public static Object input(String name, JsonMeta meta, Class<?> type, Json json, Object existing) throws Exception {
		// An absent key returns the field's current value, so Java-initialised defaults survive a
		// partial blob. Output skips null fields, which keeps the two sides symmetric.
		if (!json.has(name)) {
			if (meta != null && meta.mandatory()) {
				throw new IllegalArgumentException("Field "+name+" is mandatory but not present in the JSON");
			}
			// Ignore but assume this is a field that has been Java-initialised
			return existing;
		}

		if (type == Integer.TYPE || type == Integer.class) {
			return Integer.valueOf(json.getInt(name));

		} else if (type == Short.TYPE || type == Short.class) {
			// Narrowing cast with no range check: a stored 70000 becomes 4464 (70000 - 65536).
			return Short.valueOf((short) json.getInt(name));

		} else if (type == Byte.TYPE || type == Byte.class) {
			// Narrowing cast with no range check: a stored 300 becomes 44 (300 - 256).
			return Byte.valueOf((byte) json.getInt(name));

		} else if (type == Long.TYPE || type == Long.class) {
			return Long.valueOf(json.getLong(name));

		} else if (type == Float.TYPE || type == Float.class) {
			return Float.valueOf(json.getFloat(name));

		} else if (type == Boolean.TYPE || type == Boolean.class) {
			return Boolean.valueOf(json.getBoolean(name));

		} else if (type == String.class) {
			return json.getString(name);
		} else if (type == Json.class) {
			return json.getObject(name);

		} else if (type.isEnum()) {
			return json.getEnum(name, (Class) type);

		} else if (type.isArray()) {

			if (type.getComponentType() == Integer.TYPE) {
				return json.getIntArray(name, (int[]) null);
			}

			if (type.getComponentType() == Long.TYPE) {
				return json.getLongArray(name, (long[]) null);
			}

			if (type.getComponentType() == Float.TYPE) {
				return json.getFloatArray(name, (float[]) null);
			}

			if (type.getComponentType() == Character.TYPE) {
				// char arrays travel as a single JSON string, matching the output side.
				return json.getString(name).toCharArray();
			}

			if (type.getComponentType() == Byte.TYPE) {
				return json.getBin(name);
			}

			if (type.getComponentType() == String.class) {
				return json.getStringArray(name, (String[]) null);
			}

			if (Enum.class.isAssignableFrom(type.getComponentType())) {
				return json.getEnumArray(name, (Class) type.getComponentType(), null);
			}

			// Object array

			Class<? extends Parser> parserClass = getParser(meta, type, existing);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as an array of Strings
				Parser parser = parserClass.newInstance();
				String[] unparsed = json.getStringArray(name, (String[]) null);
				// A missing or non-array value yields a null field rather than an empty array.
				if (unparsed == null) {
					return null;
				}

				try {
					// The array is typed to the component type, so a parser returning an
					// incompatible object raises ArrayStoreException, rethrown with the field
					// name.
					Object[] data = (Object[]) Array.newInstance(type.getComponentType(), unparsed.length);
					int i = 0;
					for (String up: unparsed) {
						data[i++] = parser.parse(up);
					}
					return data;
				} catch (ArrayStoreException e) {
					throw new IllegalStateException("Can't store stuff in "+name, e);
				}
			}

			// Do the best we can with jsonObjects, assuming that we can store them
			// in the array

			List<Json> unparsed = json.getObjectList(name);

			// I am aware of, and worried about, the danger that unparsed
			// should be of the same type as object.

			try {
				Object[] data = (Object[]) Array.newInstance(type.getComponentType(), unparsed.size());
				// The component type must have a no-arg constructor; setAccessible lets it be
				// private.
				Constructor<?> ctor = type.getComponentType().getDeclaredConstructor();
				ctor.setAccessible(true);

				int i = 0;
				for (Json up: unparsed) {
					Object dest = ctor.newInstance();
					data[i++] = dejsonify(dest, up);
				}
				return data;
			} catch (ArrayStoreException e) {
				throw new IllegalStateException("Can't store stuff in "+name, e);
			}

		} else if (List.class.isAssignableFrom(type)) {
			// This branch reads meta.type() and meta.elementType() without a null check, so a List
			// field needs a JsonMeta annotation naming its element type.
			List<Object> list = (List<Object>) existing;

			if (list == null) {
				// Allocate the collection class
				if (meta.type() == JsonMeta.DefaultClass.class) {
					if (!type.isInterface()) {
						list = (List<Object>) type.newInstance();
					} else {
						list = new ArrayList<Object>();
					}
				} else {
					list = (List<Object>) meta.type().newInstance();
				}
			} else {
				// An existing list is emptied and refilled in place, so references to it elsewhere
				// see the new contents. It is not replaced.
				list.clear();
			}

			Class<?> elementClass = meta.elementType();
			Class<? extends Parser> parserClass = getParser(meta, elementClass, null);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as an array of Strings
				String[] data = json.getStringArray(name, (String[]) null);
				Parser parser = parserClass.newInstance();
				for (String n: data) {
					list.add(parser.parse(n));
				}
				return list;
			}

			// Elements other than Integer, Long, Float, String and enums are read as nested JSON
			// objects.
			if (!isArrayPossible(elementClass)) {
				// Not an array, deal with JSON objects
				List<Json> jsonList = json.getObjectList(name);
				for (Json child: jsonList) {
					// Class.newInstance is used here without setAccessible, so the element class
					// needs an accessible no-arg constructor. The array and plain object paths do
					// override access.
					Object element = elementClass.newInstance();
					list.add(dejsonify(element, child));
				}
				return list;
			}

			// Not an object / json list, deal with array
			if (elementClass == Integer.class) {
				int[] data = json.getIntArray(name, (int[]) null);
				for (int n: data) {
					list.add(Integer.valueOf(n));
				}
			} else if (elementClass == Long.class) {
				long[] data = json.getLongArray(name, (long[]) null);
				for (long n: data) {
					list.add(Long.valueOf(n));
				}
			} else if (elementClass == Float.class) {
				float[] data = json.getFloatArray(name, (float[]) null);
				for (float n: data) {
					list.add(Float.valueOf(n));
				}
			} else if (elementClass == String.class) {
				JsonArray data = json.getArray(name, (JsonArray) null);
				for (int i = 0; i < data.size(); i++) {
					list.add(data.get(i).getAsString());
				}
			} else if (Enum.class.isAssignableFrom(elementClass)) {
				@SuppressWarnings("unchecked")
				Class<Enum> enumType = (Class<Enum>) elementClass;
				JsonArray data = json.getArray(name, (JsonArray) null);
				for (int i = 0; i < data.size(); i++) {
					// Output writes list and set enums lowercased, so names are uppercased back
					// here. This round trip only works for enum constants whose names are all
					// uppercase.
					list.add(Enum.valueOf(enumType, data.get(i).getAsString().toUpperCase()));
				}
			} else {
				// Unreachable while isArrayPossible accepts only the five types tested above.
				assert false;
			}
			return list;

		} else if (Set.class.isAssignableFrom(type)) {
			Set<Object> set = (Set<Object>) existing;

			if (set == null) {
				// Allocate the collection class
				if (meta.type() == JsonMeta.DefaultClass.class) {
					if (!type.isInterface()) {
						set = (Set<Object>) type.newInstance();
					} else {
						set = new HashSet<Object>();
					}
				} else {
					set = (Set<Object>) meta.type().newInstance();
				}
			} else {
				set.clear();
			}

			Class<?> elementClass = meta.elementType();
			Class<? extends Parser> parserClass = getParser(meta, elementClass, null);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as an array of Strings
				String[] data = json.getStringArray(name, (String[]) null);
				Parser parser = parserClass.newInstance();
				for (String n: data) {
					set.add(parser.parse(n));
				}
				return set;
			}

			if (!isArrayPossible(elementClass)) {
				// Not an array, deal with JSON objects
				Set<Json> jsonSet = json.getObjectSet(name);
				for (Json child: jsonSet) {
					Object element = elementClass.newInstance();
					set.add(dejsonify(element, child));
				}
				return set;
			}

			// Not an object / json list, deal with array
			if (elementClass == Integer.class) {
				int[] data = json.getIntArray(name, (int[]) null);
				for (int n: data) {
					set.add(n);
				}
			} else if (elementClass == Long.class) {
				long[] data = json.getLongArray(name, (long[]) null);
				for (long n: data) {
					set.add(n);
				}
			} else if (elementClass == Float.class) {
				float[] data = json.getFloatArray(name, (float[]) null);
				for (float n: data) {
					set.add(n);
				}
			} else if (elementClass == String.class) {
				JsonArray data = json.getArray(name, (JsonArray) null);
				for (int i = 0; i < data.size(); i++) {
					set.add(data.get(i).getAsString());
				}
			} else if (Enum.class.isAssignableFrom(elementClass)) {
				@SuppressWarnings("unchecked")
				Class<Enum> enumType = (Class<Enum>) elementClass;
				JsonArray data = json.getArray(name, (JsonArray) null);
				for (int i = 0; i < data.size(); i++) {
					set.add(Enum.valueOf(enumType, data.get(i).getAsString().toUpperCase()));
				}
			} else {
				assert false;
			}
			return set;

		} else if (Map.class.isAssignableFrom(type)) {
			Map<Object, Object> map = (Map<Object, Object>) existing;

			// Unlike lists and sets, an existing map is not cleared, so entries absent from the
			// JSON stay in it alongside the parsed ones.
			if (map == null) {
				// Allocate the collection class
				if (meta.type() == JsonMeta.DefaultClass.class) {
					if (!type.isInterface()) {
						map = (Map<Object, Object>) type.newInstance();
					} else {
						map = new HashMap<Object, Object>();
					}
				} else {
					map = (Map<Object, Object>) meta.type().newInstance();
				}
			}

			Json child = json.getObject(name);
			Set<String> keys = child.keys();

			// JSON property names are the map keys, so by default they are kept as strings. On
			// output the keys are written with toString(), so a custom key parser must turn that
			// text back into the key.
			Class<? extends Parser> keyParserClass = (meta.keyParser() == JsonMeta.DefaultParserClass.class) ? StringParser.class : meta.keyParser();
			Parser keyParser = keyParserClass.newInstance();

			// Map values default to String when no element type is given.
			Class<?> valueClass = (meta.elementType() == JsonMeta.DefaultClass.class) ? String.class : meta.elementType();
			Class<? extends Parser> valueParserClass = getParser(meta, valueClass, null);

			if (valueParserClass != JsonMeta.DefaultParserClass.class) {
				Parser valueParser = valueParserClass.newInstance();
				for (String key: keys) {
					Object keyObject = keyParser.parse(key);
					Object valueObject = valueParser.parse(child.getString(key));
					map.put(keyObject, valueObject);
				}
				return map;
			}

			if (isArrayPossible(valueClass)) {
				for (String key: keys) {
					Object keyObject = keyParser.parse(key);
					Object valueObject;
					if (valueClass == Integer.class) {
						valueObject = Integer.valueOf(child.getInt(key));
					} else if (valueClass == Long.class) {
						valueObject = Long.valueOf(child.getLong(key));
					} else if (valueClass == Float.class) {
						valueObject = Float.valueOf(child.getFloat(key));
					} else if (valueClass == String.class) {
						valueObject = child.getString(key);
					} else if (Enum.class.isAssignableFrom(valueClass)) {
						valueObject = child.getEnum(key, (Class) valueClass);
					} else {
						valueObject = null;
						assert false;
					}
					map.put(keyObject, valueObject);
				}
				return map;
			}

			for (String key: keys) {
				Object keyObject = keyParser.parse(key);

				Json valueJson = child.getObject(key);
				Object valueObject = valueClass.newInstance();
				map.put(keyObject, dejsonify(valueObject, valueJson));
			}
			return map;

		} else {

			// The parser is looked up from the existing value's class when there is one, otherwise
			// from the declared type.
			Class<? extends Parser> parserClass = getParser(meta, type, existing);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as a string
				Parser parser = parserClass.newInstance();
				return parser.parse(json.getString(name));
			}
			// A present nested object is filled in place and keeps its identity; a fresh one is
			// built only when the field is null.
			if (existing == null) {
				Class<?> clazz;
				// The annotation's type overrides the declared type, which lets interface-typed
				// fields name a concrete class.
				if (meta != null && meta.type() != JsonMeta.DefaultClass.class) {
					clazz = meta.type();
					if (clazz.isInterface()) {
						throw new Exception("Field "+name+" in "+clazz.getName()+" @JsonMeta(type=...) annotation points at an interface but should point to a concrete class");
					}
				} else {
					clazz = type;
					if (clazz.isInterface()) {
						throw new Exception("Field "+name+" in "+clazz.getName()+" is an interface and requires @JsonMeta(type=...) annotation pointing at a concrete class");
					}
				}
				Constructor<?> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				existing = ctor.newInstance();
			}
			dejsonify(existing, json.getObject(name));
			return existing;

		}
	}

	/**
	 * Outputs fields from the specified object into a JSON blob, converting field names into field keys (according to the
	 * heuristics mentioned earlier).
	 *
	 * @param object An object to serialise
	 * @return A new JSON blob
	 */
	public static Json jsonify(Object object) {
		// A null object yields an empty blob, not null.
		if (object == null) {
			return new Json();
		} else if (object instanceof Jsonifiable) {
			return ((Jsonifiable) object).toJSON();
		} else {
			Json ret = new Json();
			Class<?> clazz = object.getClass();
			while (clazz != Object.class) {
				try {
					for (Field field: clazz.getDeclaredFields()) {
						int m = field.getModifiers();
						if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isVolatile(m)) {
							continue;
						}
						field.setAccessible(true);
						outputField(field, field.get(object), ret);
					}

					clazz = clazz.getSuperclass();
				} catch (Exception e) {
					throw new IllegalStateException("Can't jsonify "+object, e);
				}
			}
			return ret;
		}
	}

	private static void outputField(Field field,  Object value, Json json) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		output(field.getName(), field.getAnnotation(JsonMeta.class), value, json);
	}

	/**
	 * An output to JSON operation. Takes in an object and some metadata, let's you input stuff into JSON.
	 * @param name The field name
	 * @param meta The {@link JsonMeta} annotation, or null
	 * @param value The value of the field
	 * @param json The Json object to dump things into
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static void output(String name, JsonMeta meta, Object value, Json json) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// These guys are Java-initialised so we can ignore them
		if (value == null) {
			// A mandatory null fails on output, just as a mandatory missing key fails on input.
			if (meta != null && meta.mandatory()) {
				throw new IllegalStateException("Field "+name+" is mandatory but currently null");
			} else {
				// Ignore but assume this is a field that is uninitialised
				return;
			}
		}

		if (value instanceof Long) {
			json.put(name, ((Long) value).longValue());
		} else if (value instanceof Integer) {
			json.put(name, ((Integer) value).intValue());
		} else if (value instanceof Short) {
			// Short and Byte are widened to int on output and narrowed back on input.
			json.put(name, ((Short) value).intValue());
		} else if (value instanceof Byte) {
			json.put(name, ((Byte) value).intValue());
		} else if (value instanceof Float) {
			json.put(name, ((Float) value).floatValue());
		} else if (value instanceof Boolean) {
			json.put(name, ((Boolean) value).booleanValue());
		} else if (value instanceof String) {
			json.put(name, (String) value);
		} else if (value instanceof Enum) {
			json.put(name, (Enum<?>) value);
		} else if (value instanceof Json) {
			json.put(name, (Json) value);
		} else if (value.getClass().isArray()) {
			// The lookup key here is the array class itself, such as String[], not its component
			// type. Unless a parser is registered for that array class, the walk passes Cloneable
			// and Serializable and ends at Object with the default marker.
			Class<? extends Parser> parserClass = getParser(meta, value.getClass(), value);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				Parser parser = parserClass.newInstance();
				int length = Array.getLength(value);
				String[] output = new String[length];
				for (int i = 0; i < length; i++) {
					output[i] = parser.encode(Array.get(value, i));
				}
				json.put(name, output);
			} else if (value.getClass().getComponentType() == Byte.TYPE) {
				json.put(name, (byte[]) value);
			} else if (value.getClass().getComponentType() == Long.TYPE) {
				json.put(name, (long[]) value);
			} else if (value.getClass().getComponentType() == Integer.TYPE) {
				json.put(name, (int[]) value);
			} else if (value.getClass().getComponentType() == Float.TYPE) {
				json.put(name, (float[]) value);
			} else if (value.getClass().getComponentType() == Character.TYPE) {
				// Written as one string, mirroring toCharArray on input.
				json.put(name, new String((char[]) value));
			} else if (value.getClass().getComponentType() == String.class) {
				json.put(name, (String[]) value);
			} else if (Enum.class.isAssignableFrom(value.getClass().getComponentType())) {
				json.put(name, (Enum<?>[]) value);
			} else {
				// Array of objects
				int size = Array.getLength(value);
				List<Json> jsonList = new ArrayList<Json>(size);

				for (Object o: (Object[]) value) {
					jsonList.add(jsonify(o));
				}
				json.put(name, jsonList);
			}
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			Json child = new Json();

			Class<?> elementClass = meta.elementType();
			Class<? extends Parser> parserClass = getParser(meta, elementClass, null);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as a String map
				Parser parser = parserClass.newInstance();
				for (Map.Entry<?, ?> entry: map.entrySet()) {
					// Keys are written with toString(), so any key type becomes a JSON property
					// name.
					child.put(entry.getKey().toString(), parser.encode(entry.getValue()));
				}
			} else if (isArrayPossible(elementClass)) {
				// Array types
				if (Enum.class.isAssignableFrom(elementClass)) {
					for (Map.Entry<?, ?> entry: map.entrySet()) {
						// Map enum values are written with name() unchanged, unlike list and set
						// enums, which are lowercased.
						child.put(entry.getKey().toString(), ((Enum<?>) entry.getValue()).name());
					}
				} else {
					for (Map.Entry<?, ?> entry: map.entrySet()) {
						child.put(entry.getKey().toString(), entry.getValue().toString());
					}
				}
			} else {
				// Objects
				for (Map.Entry<?, ?> entry: map.entrySet()) {
					child.put(entry.getKey().toString(), jsonify(entry.getValue()));
				}
			}
			json.put(name, child);
		} else if (value instanceof Set) {
			Set<?> set = (Set<?>) value;

			Class<?> elementClass = meta.elementType();
			Class<? extends Parser> parserClass = getParser(meta, elementClass, null);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as an array of Strings
				Parser parser = parserClass.newInstance();
				String[] output = new String[set.size()];
				int i = 0;
				for (Object o: set) {
					output[i++] = parser.encode(o);
				}
				json.put(name, output);
			} else if (isArrayPossible(elementClass)) {
				// Array types
				JsonArray array = new JsonArray();
				for (Object o: set) {
					if (o instanceof Number) {
						Number n = (Number) o;
						array.add(new JsonPrimitive(n));
					} else if (o instanceof Boolean) {
						Boolean b = (Boolean) o;
						array.add(new JsonPrimitive(b));
					} else if (o instanceof String) {
						String s = (String) o;
						array.add(new JsonPrimitive(s));
					} else if (o instanceof Enum<?>) {
						Enum<?> e = (Enum<?>) o;
						// Lowercased here, and uppercased again on input, so the enum constant
						// names must be uppercase to round trip.
						array.add(new JsonPrimitive(e.toString().toLowerCase()));
					} else {
						assert false;
					}
				}
				json.put(name, array);
			} else {
				// Objects
				Set<Json> jsonSet = new HashSet<Json>(set.size());
				for (Object o: set) {
					jsonSet.add(jsonify(o));
				}
				json.put(name, jsonSet);
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;

			Class<?> elementClass = meta.elementType();
			Class<? extends Parser> parserClass = getParser(meta, elementClass, null);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as an array of Strings
				Parser parser = parserClass.newInstance();
				String[] output = new String[list.size()];
				int i = 0;
				for (Object o: list) {
					output[i++] = parser.encode(o);
				}
				json.put(name, output);
			} else if (isArrayPossible(elementClass)) {
				// Array types
				JsonArray array = new JsonArray();
				for (Object o: list) {
					if (o instanceof Number) {
						Number n = (Number) o;
						array.add(new JsonPrimitive(n));
					} else if (o instanceof Boolean) {
						Boolean b = (Boolean) o;
						array.add(new JsonPrimitive(b));
					} else if (o instanceof String) {
						String s = (String) o;
						array.add(new JsonPrimitive(s));
					} else if (o instanceof Enum<?>) {
						Enum<?> e = (Enum<?>) o;
						array.add(new JsonPrimitive(e.toString().toLowerCase()));
					} else {
						assert false;
					}
				}
				json.put(name, array);
			} else {
				// Objects
				List<Json> jsonList = new ArrayList<Json>(list.size());
				for (Object o: list) {
					jsonList.add(jsonify(o));
				}
				json.put(name, jsonList);
			}
		} else {
			// The thing in question is an object
			Class<? extends Parser> parserClass = getParser(meta, value.getClass(), value);
			if (parserClass != JsonMeta.DefaultParserClass.class) {
				// Treat this as a string
				Parser parser = parserClass.newInstance();
				json.put(name, parser.encode(value));
			} else {
				// Just jsonify normally
				json.put(name, jsonify(value));
			}
		}
	}

	/**
	 * Only these five families count as scalar element types; anything else, Boolean included,
	 * takes the nested-object path.
	 */
	private static boolean isArrayPossible(Class<?> clazz) {
		if (Integer.class.isAssignableFrom(clazz) ||
			Long.class.isAssignableFrom(clazz) ||
			Float.class.isAssignableFrom(clazz) ||
			String.class.isAssignableFrom(clazz) ||
			Enum.class.isAssignableFrom(clazz)) {
			return true;
		}
		return false;
	}

	private static Class<? extends Parser> getParser(JsonMeta meta, Class<?> type, Object value) {
		// Either identify the parser from the JsonMeta annotation, or choose one based on the current value, or infer one based on the field type
		if (meta != null && meta.parser() != JsonMeta.DefaultParserClass.class) {
			return meta.parser();
		}
		// The runtime class of a present value is preferred over the declared type, so a subclass
		// instance held in a field of a wider type still finds the parser registered for it or its
		// ancestors.
		Class<?> dataType = (value == null) ? type : value.getClass();
		Class<? extends Parser> found = findParser(dataType);
		// an interface type finds no parser up its hierarchy
		return (found == null) ? JsonMeta.DefaultParserClass.class : found;
	}

	/**
	 * Walk parents to find a parser
	 */
	private static Class<? extends Parser> findParser(Class<?> dataType) {
		if (dataType == null) {
			return null;
		} else if (dataType == Object.class) {
			return JsonMeta.DefaultParserClass.class;
		} else {
			// Lookup order is the exact class, then its interfaces depth-first in declared order,
			// then the superclass. A parser registered for an interface the class implements
			// therefore wins over one registered for its superclass.
			Class<? extends Parser> ret = DEFAULT_PARSERS.get(dataType);
			if (ret == null) {
				for (Class<?> intf: dataType.getInterfaces()) {
					ret = findParser(intf);
					if (ret != null) {
						return ret;
					}
				}
				// Interfaces have a null superclass, so a branch that only climbs interfaces ends
				// at the null case and gives null. A class chain ends at Object and gives the
				// default marker.
				ret = findParser(dataType.getSuperclass());
			}
			return ret;
		}
	}

}
