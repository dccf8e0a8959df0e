package net.telvaza.common.binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Compactified io routines for saving little space for small values.
 * Based on LEB128, but zigzags signed values.
 *
 */
public class CompactIO {

	/**
	 * Writes a signed value to an output stream using 7-bit chunks
	 * The sign is stored in the lowest bit of the zigzagged value.
	 *
	 * @param value the value to be written
	 * @param dos the {@link DataOutput} to output to
	 * @throws IOException If an I/O error occurs
	 */
	private static void writeSigned(long value, DataOutput dos) throws IOException {
		if (((value >> 63) & 1) != ((value >> 62) & 1)) {
			throw new IOException("cannot compact extremely low/high values");
		} else {
			/* zigzag value */
			long negative = (value >> 63) & 1;
			value *= (value >> 63) | 1; // value = abs(value)
			value <<= 1;
			value |= negative; // value = negative ? value|1 : value

			writeUnsigned(value, dos);
		}
	}

	/**
	 * Writes an unsigned value to an output stream using 7-bit chunks
	 *
	 * @param value the value to be written
	 * @param dos the {@link DataOutput} to output to
	 * @throws IOException If an I/O error occurs
	 */
	private static void writeUnsigned(long value, DataOutput dos) throws IOException {
		if (value < 0) {
			throw new IOException("value must be positive: " + value);
		}
		do {
			// continuation bit set while more than 7 bits remain
			dos.writeByte((byte) (((value) & 0x7F) | (Long.signum(0x7F - value) >>> 31 << 7)));
		} while((value >>= 7) > 0);
	}

	/** @return the value read from the given input stream */
	private static long readUnsigned(DataInput dis) throws IOException {
		long value = 0;
		long octet;
		for (long shift = -7; ;) {
			value |= ((octet = dis.readUnsignedByte()) & 0x7F) << (shift += 7);
			if (octet < 0x80) {
				break;
			}
		}
		return value;
	}

	private static long readSigned(DataInput dis) throws IOException {
		long value = readUnsigned(dis);

		/* zigzag value */
		long absolute = value >> 1;
		long negative = ((value & 1) << 63) >> 63; // 0 or -1
		value = absolute * (negative | 1);

		return value;
	}

	public static void writeLong(long value, DataOutput dos) throws IOException {
		writeSigned(value, dos);
	}

	public static void writeInt(int value, DataOutput dos) throws IOException {
		writeSigned(value, dos);
	}

	public static void writeShort(short value, DataOutput dos) throws IOException {
		writeSigned(value, dos);
	}

	public static void writeChar(char value, DataOutput dos) throws IOException {
		writeUnsigned(value, dos);
	}

	public static long readLong(DataInput dis) throws IOException {
		return readSigned(dis);
	}

	public static short readShort(DataInput dis) throws IOException {
		return (short) readSigned(dis);
	}

	public static int readInt(DataInput dis) throws IOException {
		return (int) readSigned(dis);
	}

	public static char readChar(DataInput dis) throws IOException {
		return (char) readUnsigned(dis);
	}
}
