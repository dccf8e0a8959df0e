package net.telvaza.common.binary;

import java.io.DataInput;
import java.io.IOException;

public interface BinaryInput extends DataInput {

	/**
	 * @param ret
	 * @throws IOException 
	 * @throws ProtocolException 
	 */
	public void readFields(Object ret) throws IOException;

	/**
	 * @return Object
	 * @throws IOException
	 * @throws ProtocolException
	 */
	public <T> T readObject() throws IOException, ProtocolException;

	/**
	 * Updates the reference to point to obj
	 * @param obj
	 */
	public void update(Object obj);

}
