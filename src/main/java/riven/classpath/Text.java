package riven.classpath;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Text encoding and splitting helpers.
 */
public class Text {
	
	private static final char[] CODE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
	
	public static String ascii(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}
	
	public static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
	
	public static String utf8(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
	
	/**
	 * Splits the text at each occurrence of the separator, keeping empty parts.
	 */
	public static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int from = 0;
		for (int io; (io = text.indexOf(separator, from)) != -1; from = io + 1)
			parts.add(text.substring(from, io));
		parts.add(text.substring(from));
		return parts;
	}
	
	/**
	 * The text between the first 'open' and the first 'close' after it.
	 */
	public static String between(String text, char open, char close) {
		int io1 = text.indexOf(open);
		int io2 = text.indexOf(close, io1 + 1);
		if (io1 == -1 || io2 == -1)
			throw new IllegalArgumentException("no " + open + "..." + close + " in: " + text);
		return text.substring(io1 + 1, io2);
	}
	
	/**
	 * The text before the first 'end', or all of it when there is none.
	 */
	public static String before(String text, char end) {
		int io = text.indexOf(end);
		return io == -1 ? text : text.substring(0, io);
	}
	
	/**
	 * A random code of letters and digits.
	 */
	public static String generateRandomCode(int length) {
		char[] code = new char[length];
		for (int i = 0; i < length; i++)
			code[i] = CODE_CHARS[RANDOM.nextInt(CODE_CHARS.length)];
		return new String(code);
	}
}
