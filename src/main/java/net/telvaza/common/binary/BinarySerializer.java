package net.telvaza.common.binary;

/**
 * Specifies an object that can be used to read and write a specific class to {@link BinaryInputStream}s and {@link BinaryOutputStream}s. Classes
 * may specify a custom serializer using the {@link BinarySerializable} annotation.
 * @param <T> The type of object being serialized
 */
public interface BinarySerializer<T> {

	/**
	 * Called to serialize an object of this type
	 * @param writer The {@link BinaryOutput} to use
	 * @param obj The object to serialize
	 * @throws Exception if an error occurs
	 */
	public void serialize(BinaryOutput writer, T obj) throws Exception;

	/**
	 * Returns a new object of this type
	 * @param reader The {@link BinaryInput} to use
	 * @param expectedType The expected type of the object
	 * @return an object of the appropriate type
	 * @throws Exception if an error occurs
	 */
	public T deserialize(BinaryInput reader, Class<? extends T> expectedType) throws Exception;

}
