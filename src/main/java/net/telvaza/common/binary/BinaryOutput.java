package net.telvaza.common.binary;

import java.io.DataOutput;
import java.io.IOException;

public interface BinaryOutput extends DataOutput {

	/**
	 * Write an object to the stream. Wildcards will be written if objects are written more than once.
	 * Primitives will always just be inline, except for Strings and all boxed primitives except Boolean,
	 * which will be wildcarded.
	 * 
	 * Supports null references, arbitrarily-sized arrays, strings, and any other Object implementing
	 * BinarySerializable, which offers a readFields()/writeFields() method.
	 * @param obj
	 * @throws IOException
	 */
	public void writeObject(Object obj) throws IOException;

	/**
	 * Looks for and calls all readFields/writeFields methods in all super classes
	 * @param obj
	 * @throws ProtocolException 
	 * @throws IOException 
	 */
	public void writeFields(Object obj) throws IOException, ProtocolException;

	/**
	 * @return annotation, or null if none
	 */
	public BinarySerializable getAnnotation();

}
