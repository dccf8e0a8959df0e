package net.telvaza.common.binary;

/**
 * Constants used for the binary stream based communication protocol.
 */
interface BinaryStreamConstants {
	/**
	 * Leading signature...
	 */
	public static final String SIGNATURE = "PUPY";

	/**
	 * The version of this protocol.
	 */
	public static final int VERSION = 1;

	/** The max array size to allow. Defaults to 1048576. You can change this System property if you want. */
	public static final int MAX_ARRAY_SIZE = Integer.getInteger(BinaryStreamConstants.class.getName() + ".MAX_ARRAY_SIZE", 1024*1024);

	/**
	 * Null value or no class
	 */
	public static final int NULL = 0x00;

	/**
	 * Reference to a previous object
	 */
	public static final int REFERENCE = 0x01;

	/**
	 * Object instance
	 */
	public static final int OBJECT = 0x02;


	/**
	 * String
	 */
	public static final int STRING = 0x03;

	/**
	 * Descriptor for a new class
	 */
	public static final int CLASS = 0x04;

	/**
	 * A field declaration
	 */
	public static final int FIELD = 0x05;

	/**
	 * End
	 */
	public static final int END = 0x06;

	/**
	 * Array collection
	 */
	public static final int ARRAY = 0x07;

	/**
	 * Integer
	 */
	public static final int INTEGER = 0x08;

	/**
	 * Short
	 */
	public static final int SHORT = 0x09;

	/**
	 * Long
	 */
	public static final int LONG = 0x0A;

	/**
	 * Byte
	 */
	public static final int BYTE = 0x0B;

	/**
	 * Boolean
	 */
	public static final int BOOLEAN_FALSE = 0x0C;

	/**
	 * Boolean
	 */
	public static final int BOOLEAN_TRUE = 0x0D;

	/**
	 * Float
	 */
	public static final int FLOAT = 0x0E;

	/**
	 * Double
	 */
	public static final int DOUBLE = 0x0F;

	/**
	 * Char
	 */
	public static final int CHARACTER = 0x10;

	/**
	 * Enum
	 */
	public static final int ENUM = 0x11;
}
